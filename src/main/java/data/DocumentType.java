/*
 * Classifies each kind of document: every constant answers a fixed set of yes/no questions through
 * switch statements. Each default branch silently gives an answer, so a new constant needs a
 * decision in every method. isChangingAmounts and hasLimitedAmounts also read a Profile, so their
 * result follows the settings. getBaseType folds three variants onto their base, getName and
 * getPrefix produce localized text from Android resources, and the two-argument valueOf parses
 * stored names and falls back to a default.
 */
package data;

import android.content.res.Resources;

import com.mayer.esale.R;

import helpers.Profile;

import java.util.Locale;

public enum DocumentType {
    ZA, FK, PR, DD, DZ, DDZ,
    MP, MW, ZP, LI, IN,
    WG,
    KP, KPS,
    KW, KWS,
    WIZ;

    /**
     * True for ZA, FK, PR, DD and DDZ; hasPayer and hasLimits return true for these same five plus
     * further types.
     */
    public boolean isSellingType() {
        switch (this) {
            case ZA:
            case FK:
            case PR:
            case DD:
            case DDZ:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only FK and PR are payable; both are also selling types and both report hasCash.
     */
    public boolean isPayableType() {
        switch (this) {
            case FK:
            case PR:
                return true;
            default:
                return false;
        }
    }

    /**
     * The complement of isCashType with WIZ added: the four cash constants and WIZ return false,
     * and every constant with no case here returns true.
     */
    public boolean isValueType() {
        switch (this) {
            case KP:
            case KPS:
            case KW:
            case KWS:
            case WIZ:
                return false;
            default:
                return true;
        }
    }

    public boolean isCashType() {
        switch (this) {
            case KP:
            case KPS:
            case KW:
            case KWS:
                return true;
            default:
                return false;
        }
    }

    /**
     * MP, MW, ZP, LI and IN; isQuantityBased returns true for these same five plus WG.
     */
    public boolean isWarehouseType() {
        switch (this) {
            case MP:
            case MW:
            case ZP:
            case LI:
            case IN:
                return true;
            default:
                return false;
        }
    }

    public boolean isPrintable() {
        switch (this) {
            case WIZ:
                return false;
            default:
                return true;
        }
    }

    /**
     * Warehouse types plus WG, so WG is quantity based without being a warehouse type.
     */
    public boolean isQuantityBased() {
        switch (this) {
            case MP:
            case MW:
            case ZP:
            case LI:
            case IN:
            case WG:
                return true;
            default:
                return false;
        }
    }

    /**
     * ZA follows the order reservation flag; ZP, WIZ and the four cash types never change amounts;
     * every other type follows the amount reservation flag, so DD with getAmountReservation true
     * returns true. The profile is read only on those two branches, so a null profile throws for
     * ZA or DD but not for ZP or KP.
     */
    public boolean isChangingAmounts(Profile profile) {
        switch (this) {
            case ZA:
                return profile.getOrderReservation();
            case ZP:
            case WIZ:
            case KP:
            case KPS:
            case KW:
            case KWS:
                return false;
            default:
                return profile.getAmountReservation();
        }
    }

    /**
     * Negates a profile flag. ZA is limited unless getOrderNegativeAmounts is true, and FK with
     * getNegativeAmounts false returns true. The nine listed types are never limited, whatever the
     * profile says.
     */
    public boolean hasLimitedAmounts(Profile profile) {
        switch (this) {
            case ZA:
                return !profile.getOrderNegativeAmounts();
            case ZP:
            case IN:
            case DZ:
            case WIZ:
            case KP:
            case KPS:
            case KW:
            case KWS:
            case MP:
                return false;
            default:
                return !profile.getNegativeAmounts();
        }
    }

    /**
     * Selling types plus DZ, which has a payer without being a selling type.
     */
    public boolean hasPayer() {
        switch (this) {
            case ZA:
            case FK:
            case PR:
            case DD:
            case DDZ:
            case DZ:
                return true;
            default:
                return false;
        }
    }

    /**
     * The payable types FK and PR plus the four cash types.
     */
    public boolean hasCash() {
        switch (this) {
            case FK:
            case PR:
            case KP:
            case KPS:
            case KW:
            case KWS:
                return true;
            default:
                return false;
        }
    }

    /**
     * Selling types plus KW and KWS; KP and KPS are not included.
     */
    public boolean hasLimits() {
        switch (this) {
            case ZA:
            case FK:
            case PR:
            case DD:
            case DDZ:
            case KW:
            case KWS:
                return true;
            default:
                return false;
        }
    }

    public boolean hasHistory() {
        switch (this) {
            case ZA:
            case FK:
            case PR:
            case DD:
                return true;
            default:
                return false;
        }
    }

    /**
     * False for six constants; the other eleven return true.
     */
    public boolean hasRepository() {
        switch (this) {
            case DDZ:
            case WIZ:
            case ZP:
            case LI:
            case IN:
            case WG:
                return false;
            default:
                return true;
        }
    }

    /**
     * False only for WIZ, KPS and KWS, so on this question KPS and KWS differ from their base
     * types KP and KW.
     */
    public boolean hasTransactions() {
        switch (this) {
            case WIZ:
            case KPS:
            case KWS:
                return false;
            default:
                return true;
        }
    }

    /**
     * False for ZA, ZP, WIZ and the four cash types; the other ten return true.
     */
    public boolean hasStrictFeatures() {
        switch (this) {
            case ZA:
            case ZP:
            case WIZ:
            case KP:
            case KPS:
            case KW:
            case KWS:
                return false;
            default:
                return true;
        }
    }

    /**
     * Maps DDZ to DD, KPS to KP and KWS to KW, and returns this for every other constant, so
     * applying it twice gives the same result as applying it once.
     */
    public DocumentType getBaseType() {
        switch (this) {
            case DDZ:
                return DD;
            case KPS:
                return KP;
            case KWS:
                return KW;
            default:
                return this;
        }
    }

    /**
     * Each of the 17 constants has a case, so the null default is reached only by a constant
     * without one. The text comes from the Resources passed in, so it follows that object's
     * locale.
     */
    public String getName(Resources resources) {
        switch (this) {
            case ZA:
                return resources.getString(R.string.document_ordering);
            case FK:
                return resources.getString(R.string.document_invoice);
            case PR:
                return resources.getString(R.string.document_receipt);
            case DD:
                return resources.getString(R.string.document_delivery_proof);
            case DDZ:
                return resources.getString(R.string.document_delivery_wizard);
            case WIZ:
                return resources.getString(R.string.document_visit);
            case KP:
                return resources.getString(R.string.document_cash_in);
            case KPS:
                return resources.getString(R.string.document_cash_in_any);
            case KW:
                return resources.getString(R.string.document_cash_out);
            case KWS:
                return resources.getString(R.string.document_cash_out_any);
            case MP:
                return resources.getString(R.string.document_warehouse_in);
            case MW:
                return resources.getString(R.string.document_warehouse_out);
            case ZP:
                return resources.getString(R.string.document_requisition);
            case LI:
                return resources.getString(R.string.document_liquidation);
            case IN:
                return resources.getString(R.string.document_inventory);
            case WG:
                return resources.getString(R.string.document_freeware_delivery);
            case DZ:
                return resources.getString(R.string.document_recovery_evidence);
            default:
                return null;
        }
    }

    /**
     * With specifyPrintType true, joins the prefix and the name with " - ", so prefix "X" and name
     * "Y" give "X - Y"; with false it returns getName(resources).
     */
    public String getName(Resources resources, boolean specifyPrintType) {
        return specifyPrintType ? getPrefix(resources) + " - " + getName(resources) : getName(resources);
    }

    /**
     * Covers the same 17 constants as getName, each mapped to a prefix string resource, and has
     * the same null default.
     */
    public String getPrefix(Resources resources) {
        switch (this) {
            case ZA:
                return resources.getString(R.string.document_prefix_ordering);
            case FK:
                return resources.getString(R.string.document_prefix_invoice);
            case PR:
                return resources.getString(R.string.document_prefix_receipt);
            case DD:
                return resources.getString(R.string.document_prefix_delivery_proof);
            case DDZ:
                return resources.getString(R.string.document_prefix_delivery_wizard);
            case WIZ:
                return resources.getString(R.string.document_prefix_visit);
            case KP:
                return resources.getString(R.string.document_prefix_cash_in);
            case KPS:
                return resources.getString(R.string.document_prefix_cash_in_any);
            case KW:
                return resources.getString(R.string.document_prefix_cash_out);
            case KWS:
                return resources.getString(R.string.document_prefix_cash_out_any);
            case MP:
                return resources.getString(R.string.document_prefix_warehouse_in);
            case MW:
                return resources.getString(R.string.document_prefix_warehouse_out);
            case ZP:
                return resources.getString(R.string.document_prefix_requisition);
            case LI:
                return resources.getString(R.string.document_prefix_liquidation);
            case IN:
                return resources.getString(R.string.document_prefix_inventory);
            case WG:
                return resources.getString(R.string.document_prefix_freeware_delivery);
            case DZ:
                return resources.getString(R.string.document_prefix_recovery_evidence);
            default:
                return null;
        }
    }

    /**
     * Null or empty input returns defaultValue. Any other input is upper-cased and passed to the
     * enum's built-in valueOf, and the IllegalArgumentException it throws for an unknown name is
     * caught, so "fk" gives FK and "xyz" gives defaultValue, which may be null, as in the Item
     * cursor constructor.
     */
    public static DocumentType valueOf(String name, DocumentType defaultValue) {
        if (name == null || name.length() == 0)
            return defaultValue;

        try {
            // Locale.US makes the upper-casing independent of the device locale; under a Turkish
            // default, "wiz" would become "WİZ" and fail to match WIZ.
            return valueOf(name.toUpperCase(Locale.US));
        } catch (IllegalArgumentException exception) {
            return defaultValue;
        }
    }
}
