package net;

/**
 * One answer of the VIES check of an EU VAT number, as ViesTask reads it from the reply. Fields
 * missing in the reply stay null (or false).
 */
public class ViesResult {
    public String countryCode;
    public String taxNumber;
    public boolean valid;
    public String name;
    public String address;
}
