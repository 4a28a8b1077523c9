/*
 * Reads user profile settings from the Android preferences file named "profile" and turns each
 * into a typed value with a built-in default. Every public getter goes through one of the four
 * private readers at the bottom. Those readers return the default both when the key is missing and
 * when the stored value cannot be read as the requested type. List settings are stored as
 * comma-separated names and parsed into PaymentType or DocumentType lists. Some of these fall back
 * to preset lists and others to an empty list.
 */
package helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import data.DocumentType;
import data.PaymentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public final class Profile {
    /**
     * Set once in the constructor and read by every getter, so this class caches nothing and each
     * call reads the currently stored value.
     */
    private SharedPreferences mPrefs;

    public Profile(Context context) {
        // MODE_MULTI_PROCESS makes the framework reload the file when another process has changed
        // it on disk, so settings written outside this process can still be seen.
        mPrefs = context.getSharedPreferences("profile", Context.MODE_MULTI_PROCESS);
    }

    /**
     * Parses payment-types into PaymentType values in stored order; when the key is absent the
     * list is G, P and K.
     */
    public ArrayList<PaymentType> getPaymentTypes() {
        ArrayList<PaymentType> result = new ArrayList<>(5);
        String types = getString("payment-types", null);
        if (types != null) {
            // Splits on commas and swallows whitespace around them: "G , K,,P" gives "G", "K", ""
            // and "P". Whitespace before the first name or after the last one is kept, and the
            // empty piece is skipped by the check below.
            String[] values = types.split("\\s*[,]\\s*");
            for (String value : values) {
                if (!TextUtils.isEmpty(value)) {
                    // Whenever valueOf returns null the entry is dropped, so the result can be
                    // shorter than the stored list; duplicates are kept as given.
                    PaymentType type = PaymentType.valueOf(value, null);
                    if (type != null) {
                        result.add(type);
                    }
                }
            }
        } else {
            // The fallback applies only when the key is missing; a stored value with no usable
            // names yields an empty list.
            Collections.addAll(result, PaymentType.G, PaymentType.P, PaymentType.K);
        }
        return result;
    }

    /**
     * Same parsing for document-types; an absent key yields every DocumentType constant in
     * declaration order.
     */
    public ArrayList<DocumentType> getDocumentTypes() {
        ArrayList<DocumentType> result = new ArrayList<>(13);
        String types = getString("document-types", null);
        if (types != null) {
            String[] values = types.split("\\s*[,]\\s*");
            for (String value : values) {
                if (!TextUtils.isEmpty(value)) {
                    DocumentType type = DocumentType.valueOf(value, null);
                    if (type != null) {
                        result.add(type);
                    }
                }
            }
        } else {
            Collections.addAll(result, DocumentType.values());
        }
        return result;
    }

    /**
     * Realization types default to FK, PR and DD when unset.
     */
    public ArrayList<DocumentType> getRealizationTypes() {
        ArrayList<DocumentType> result = new ArrayList<>(3);
        String types = getString("realization-types", null);
        if (types != null) {
            String[] values = types.split("\\s*[,]\\s*");
            for (String value : values) {
                if (!TextUtils.isEmpty(value)) {
                    DocumentType type = DocumentType.valueOf(value, null);
                    if (type != null) {
                        result.add(type);
                    }
                }
            }
        } else {
            Collections.addAll(result, DocumentType.FK, DocumentType.PR, DocumentType.DD);
        }
        return result;
    }

    /**
     * Gross types default to the single entry PR.
     */
    public ArrayList<DocumentType> getGrossDocumentTypes() {
        ArrayList<DocumentType> result = new ArrayList<>(1);
        String types = getString("gross-types", null);
        if (types != null) {
            String[] values = types.split("\\s*[,]\\s*");
            for (String value : values) {
                if (!TextUtils.isEmpty(value)) {
                    DocumentType type = DocumentType.valueOf(value, null);
                    if (type != null) {
                        result.add(type);
                    }
                }
            }
        } else {
            result.add(DocumentType.PR);
        }
        return result;
    }

    /**
     * Editable types fall back to all DocumentType constants, like document and removable types.
     */
    public ArrayList<DocumentType> getEditableDocumentTypes() {
        ArrayList<DocumentType> result = new ArrayList<>(13);
        String types = getString("editable-types", null);
        if (types != null) {
            String[] values = types.split("\\s*[,]\\s*");
            for (String value : values) {
                if (!TextUtils.isEmpty(value)) {
                    DocumentType type = DocumentType.valueOf(value, null);
                    if (type != null) {
                        result.add(type);
                    }
                }
            }
        } else {
            Collections.addAll(result, DocumentType.values());
        }
        return result;
    }

    public ArrayList<DocumentType> getRemovableDocumentTypes() {
        ArrayList<DocumentType> result = new ArrayList<>(13);
        String types = getString("removable-types", null);
        if (types != null) {
            String[] values = types.split("\\s*[,]\\s*");
            for (String value : values) {
                if (!TextUtils.isEmpty(value)) {
                    DocumentType type = DocumentType.valueOf(value, null);
                    if (type != null) {
                        result.add(type);
                    }
                }
            }
        } else {
            Collections.addAll(result, DocumentType.values());
        }
        return result;
    }

    /**
     * Service types fall back to a fixed subset instead of all constants.
     */
    public ArrayList<DocumentType> getServiceDocumentTypes() {
        ArrayList<DocumentType> result = new ArrayList<>(13);
        String types = getString("service-types", null);
        if (types != null) {
            String[] values = types.split("\\s*[,]\\s*");
            for (String value : values) {
                if (!TextUtils.isEmpty(value)) {
                    DocumentType type = DocumentType.valueOf(value, null);
                    if (type != null) {
                        result.add(type);
                    }
                }
            }
        } else {
            Collections.addAll(result, DocumentType.ZA, DocumentType.FK, DocumentType.PR, DocumentType.DD, DocumentType.DZ, DocumentType.DDZ);
        }
        return result;
    }

    /**
     * Feature types have no fallback: a missing key and a key with no usable names both give an
     * empty list.
     */
    public ArrayList<DocumentType> getFeatureDocumentTypes() {
        ArrayList<DocumentType> result = new ArrayList<>();
        String types = getString("feature-types", null);
        if (types != null) {
            String[] values = types.split("\\s*[,]\\s*");
            for (String value : values) {
                if (!TextUtils.isEmpty(value)) {
                    DocumentType type = DocumentType.valueOf(value, null);
                    if (type != null) {
                        result.add(type);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Promotional types follow the feature-type rule and are empty when unset.
     */
    public ArrayList<DocumentType> getPromotionalDocumentTypes() {
        ArrayList<DocumentType> result = new ArrayList<>();
        String types = getString("promotional-types", null);
        if (types != null) {
            String[] values = types.split("\\s*[,]\\s*");
            for (String value : values) {
                if (!TextUtils.isEmpty(value)) {
                    DocumentType type = DocumentType.valueOf(value, null);
                    if (type != null) {
                        result.add(type);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Agreement types are also empty when unset.
     */
    public ArrayList<DocumentType> getAgreementDocumentTypes() {
        ArrayList<DocumentType> result = new ArrayList<>();
        String types = getString("agreement-types", null);
        if (types != null) {
            String[] values = types.split("\\s*[,]\\s*");
            for (String value : values) {
                if (!TextUtils.isEmpty(value)) {
                    DocumentType type = DocumentType.valueOf(value, null);
                    if (type != null) {
                        result.add(type);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Tax-number types are empty when unset; this list is separate from the tax-number-control and
     * tax-number-verification settings further down.
     */
    public ArrayList<DocumentType> getTaxNumberDocumentTypes() {
        ArrayList<DocumentType> result = new ArrayList<>();
        String types = getString("tax-number-types", null);
        if (types != null) {
            String[] values = types.split("\\s*[,]\\s*");
            for (String value : values) {
                if (!TextUtils.isEmpty(value)) {
                    DocumentType type = DocumentType.valueOf(value, null);
                    if (type != null) {
                        result.add(type);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns an SQL CASE expression that picks a hex color per row of the named table. A stored
     * color-column-<table> value can replace the built-in expression.
     */
    public String getColorColumn(String table) {
        if (table == null) {
            // Checked first because the name is lower-cased and put into the key below.
            throw new IllegalArgumentException("Table is null");
        }
        // Locale.US keeps lower-casing independent of the device locale. Under a Turkish default
        // locale, "KLIENCI" would lower to a dotless-i form and miss its key
        // "color-column-klienci".
        String name = table.toLowerCase(Locale.US);
        String value = null;
        if ("DOKUMENTY".equalsIgnoreCase(name)) {
            // WHEN branches are tried in order and the first true one wins, so a row matching both
            // the flag test and the date test gets '#808080'. Table names not listed leave value
            // null, so they return null unless their key is stored.
            value = "CASE WHEN flagi & 9 THEN '#808080' WHEN date(utworzony) < CURRENT_DATE THEN '#FF8800' ELSE '#000000' END";
        } else if ("KLIENCI".equalsIgnoreCase(name))
            value = "CASE WHEN blokada THEN '#CC0000' WHEN limitdlugu > 0 AND dlug >= limitdlugu THEN '#FF8800' WHEN nowy THEN '#0099CC' ELSE '#000000' END";
        else if ("MAGAZYNY".equalsIgnoreCase(name))
            value = "CASE WHEN blokada THEN '#CC0000' ELSE '#000000' END";
        else if ("TOWARY".equalsIgnoreCase(name))
            value = "CASE WHEN blokada THEN '#CC0000' WHEN stan <= 0 THEN '#808080' WHEN promocja THEN '#669900' ELSE '#000000' END";
        else if ("ROZRACHUNKI".equalsIgnoreCase(name))
            value = "CASE WHEN dozaplaty == 0 THEN '#808080' WHEN dnipoterminie > 0 THEN '#CC0000' WHEN nowy THEN '#0099CC' ELSE '#000000' END";
        // The built-in expression is used only when the key is absent or not readable as a string.
        return getString("color-column-" + name, value);
    }

    /**
     * Fiscal and photo columns default to "Id"; the other column-name settings below default to
     * null.
     */
    public String getFiscalNameColumn() {
        return getString("fiscal-field", "Id");
    }

    public String getClientMessageColumn() {
        return getString("client-message-field", null);
    }

    public String getMerchandiseMessageColumn() {
        return getString("merch-message-field", null);
    }

    public String getItemTagColumn() {
        return getString("item-tag-field", null);
    }

    public String getItemSortColumn() {
        return getString("item-sort-field", null);
    }

    public String getClientIdColumn() {
        return getString("client-id-field", null);
    }

    public String getMerchandiseIdColumn() {
        return getString("merch-id-field", null);
    }

    public String getMerchandisePhotoColumn() {
        return getString("merch-photo-field", "Id");
    }

    /**
     * Integer settings are returned as stored. Defaults differ per key (-1, 0, 1 or 2), so an
     * unset key does not always read as zero.
     */
    public int getModules() {
        return getInt("modules", -1);
    }

    public int getAccessType() {
        return getInt("access-type", -1);
    }

    public int getClientAccessType() {
        return getInt("client-access-type", -1);
    }

    public int getExtraPrices() {
        return getInt("extra-prices", 0);
    }

    public int getMarginType() {
        return getInt("margin", 0);
    }

    public int getTradeConditionsEntity() {
        return getInt("trade-conditions-entity", 0);
    }

    /**
     * Unlike the other control settings here, limit-control defaults to 1.
     */
    public int getLimitControlType() {
        return getInt("limit-control", 1);
    }

    public int getMileageControlType() {
        return getInt("mileage-control", 0);
    }

    public int getTaxNumberControlType() {
        return getInt("tax-number-control", 0);
    }

    public int getClientEdit() {
        return getInt("client-edit", 0);
    }

    public int getClientControlType() {
        return getInt("client-control", 0);
    }

    public int getClientLockType() {
        return getInt("client-lock-type", 2);
    }

    public int getOrderRealization() {
        return getInt("order-realization", 0);
    }

    public int getOrderRealizationPriceNumber() {
        return getInt("order-realization-price", -1);
    }

    public int getMaxSendDays() {
        return getInt("max-send-days", -1);
    }

    public int getMaxReceiveDays() {
        return getInt("max-receive-days", -1);
    }

    public int getMaxItems() {
        return getInt("max-items", 0);
    }

    /**
     * Defaults to 1, not 0 like max-items above.
     */
    public int getMaxSettlements() {
        return getInt("max-settlements", 1);
    }

    public int getMaxLimitTerm() {
        return getInt("max-limit-term", -1);
    }

    public int getMaxPaymentTerm() {
        return getInt("max-payment-term", -1);
    }

    /**
     * Only four kinds of document have a minimum-number setting. KP and KPS share one key, as do
     * KW and KWS, and every other type gets 1. A null type throws NullPointerException when the
     * switch reads it.
     */
    public int getDocumentMinNumber(DocumentType type) {
        switch (type) {
            case DD:
                return getInt("min-delivery-note-number", 1);
            case DZ:
                return getInt("min-return-note-number", 1);
            case KP:
            case KPS:
                return getInt("min-cash-in-number", 1);
            case KW:
            case KWS:
                return getInt("min-cash-out-number", 1);
            default:
                return 1;
        }
    }

    /**
     * Values are stored as floats and widened to double on return. A stored 0.1f comes back as
     * 0.10000000149011612, and the infinity default stays infinite after widening.
     */
    public double getMaxLimit() {
        return getFloat("max-limit", Float.POSITIVE_INFINITY);
    }

    public double getMaxDiscount() {
        return getFloat("max-discount", 100);
    }

    public double getMinDiscount() {
        // With negative infinity as the default, every finite value compares greater than the
        // unset minimum.
        return getFloat("min-discount", Float.NEGATIVE_INFINITY);
    }

    public double getMinMargin() {
        return getFloat("min-margin", Float.NEGATIVE_INFINITY);
    }

    /**
     * Six boolean settings default to true: quick-sale, discountable-promotional,
     * order-negative-amounts, amount-reservation, client-creation and tax-number-verification. All
     * the others default to false.
     */
    public boolean getQuickSale() {
        return getBoolean("quick-sale", true);
    }

    public boolean getDiscountablePromotional() {
        return getBoolean("discountable-promotional", true);
    }

    public boolean getDiscountableHistory() {
        return getBoolean("discountable-history", false);
    }

    public boolean getShowPayerAccounts() {
        return getBoolean("show-payer-accounts", false);
    }

    public boolean getShowPayerHistory() {
        return getBoolean("show-payer-history", false);
    }

    public boolean getEditableNewClientId() {
        return getBoolean("editable-id", false);
    }

    public boolean getIntegerAmounts() {
        return getBoolean("integer-amounts", false);
    }

    public boolean getNegativeAmounts() {
        return getBoolean("negative-amounts", false);
    }

    public boolean getOrderNegativeAmounts() {
        return getBoolean("order-negative-amounts", true);
    }

    public boolean getAmountReservation() {
        return getBoolean("amount-reservation", true);
    }

    public boolean getOrderReservation() {
        return getBoolean("order-reservation", false);
    }

    /**
     * Combines two settings into a code. It is 0 when amount reservation is off, otherwise 1 if
     * negative amounts are allowed and 2 if not. With both keys unset it returns 2, because
     * amount-reservation defaults to true and negative-amounts to false.
     */
    public int getAmountChangeType() {
        return getAmountReservation() ? (getNegativeAmounts() ? 1 : 2) : 0;
    }

    /**
     * Same coding for orders. Unset keys give 0, since order-reservation defaults to false even
     * though order-negative-amounts defaults to true.
     */
    public int getOrderAmountChangeType() {
        return getOrderReservation() ? (getOrderNegativeAmounts() ? 1 : 2) : 0;
    }

    public boolean getInstantCashPayment() {
        return getBoolean("instant-cash-payment", false);
    }

    public boolean getShowPromotional() {
        return getBoolean("show-promotional", false);
    }

    public boolean getPreserveSentDocuments() {
        return getBoolean("preserve-sent", false);
    }

    public boolean getFiscalControl() {
        return getBoolean("fiscal-control", false);
    }

    public boolean getMarginControl() {
        return getBoolean("margin-control", false);
    }

    public boolean getDiscountControl() {
        return getBoolean("discount-control", false);
    }

    public boolean getMinPriceControl() {
        return getBoolean("min-price-control", false);
    }

    public boolean getPriceControl() {
        return getBoolean("price-control", false);
    }

    public boolean getZeroPriceControl() {
        return getBoolean("zero-price", false);
    }

    public boolean getGpsTagging() {
        return getBoolean("gps-tagging", false);
    }

    public boolean getHistoricalPriceDefault() {
        return getBoolean("historical-price-default", false);
    }

    public boolean getPrioritizedDiscounts() {
        return getBoolean("prioritized-discounts", false);
    }

    public boolean getClientCreation() {
        return getBoolean("client-creation", true);
    }

    public boolean getRequireClientGroup() {
        return getBoolean("require-client-group", false);
    }

    public boolean getRequireClientTrace() {
        return getBoolean("require-client-trace", false);
    }

    public boolean getRealDiscounts() {
        return getBoolean("real-discounts", false);
    }

    public boolean getOrderRealizationRemoval() {
        return getBoolean("order-reservation-removal", false);
    }

    public boolean getTaxNumberVerification() {
        return getBoolean("tax-number-verification", true);
    }

    /**
     * All four readers share one rule. SharedPreferences throws ClassCastException when a key
     * holds another type, and any exception here is printed and replaced by the default, so a
     * mistyped setting behaves as if unset.
     */
    private String getString(String key, String defaultValue) {
        try {
            return mPrefs.getString(key, defaultValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * A key stored as a long or a string lands in the catch and yields the default.
     */
    private int getInt(String key, int defaultValue) {
        try {
            return mPrefs.getInt(key, defaultValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Values stored as ints or strings are not converted; they fall back to the default.
     */
    private float getFloat(String key, float defaultValue) {
        try {
            return mPrefs.getFloat(key, defaultValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * A "true" stored as a string is not parsed; the default is returned instead.
     */
    private boolean getBoolean(String key, boolean defaultValue) {
        try {
            return mPrefs.getBoolean(key, defaultValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defaultValue;
    }
}
