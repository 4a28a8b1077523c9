/*
 * Mutable settings read by the printer classes: link type, protocol, charset, copies and
 * endpoints.
 */
package fiscal;

public final class FiscalPreferences {
	public int intface;
	public int protocol;
	public String charset;
	public int numberOfCopies;
	public String networkAddress;
	public int networkPort;
	public String address;
	public boolean secure = true;
	public int channel;
}
