/*
 * Holds one document's header data, loads it from a database cursor in a short or a full column
 * layout, and writes it back through an SQLiteBinder whose column list and placeholders come from
 * getSqlFields and getSqlParams for the document's type. Items and settlements live in lazily
 * created lists, and getItems and getSettlements hand out only the one that suits the type: items
 * for non-cash types, settlements for cash types. evaluate recomputes the stored net, gross, tax,
 * margin and cash totals from those lists and a cached tax table. It must therefore run after the
 * lists change and before the totals are bound or read.
 */
package data;

import android.database.Cursor;

import helpers.Calculations;
import helpers.DateTime;
import helpers.Profile;
import helpers.SQLiteBinder;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import print.Printable;

public final class Document implements Serializable, Printable, DatabaseObject {

    /**
     * Read from column 0 of the full cursor layout; bindParams never writes it.
     */
    public long uid;
    public String id;
    public String entityId;
    public long entityOid;
    public String payerId;
    public String sellerId;
    public DocumentType type;
    public int number;
    public int flags;
    public Date created;
    public Date modified;
    public Date approved;
    public double mileage;
    public String tag;
    /**
     * NaN marks a missing coordinate: the cursor constructor turns SQL NULL into NaN and
     * bindParams turns NaN back into NULL, so the absent state survives a round trip.
     */
    public double latitude;
    public double longitude;
    public Date tagged;
    public PaymentType paymentType;
    /**
     * Counted in days after created; with paymentType G, a term of 0 makes the document count as
     * paid at once.
     */
    public int paymentTerm;
    public DocumentType realizationType;
    public int realizationTerm;
    public int priceNumber;
    public double discount;
    public int conditionsEntity;
    /**
     * These totals are rounded to two decimals when evaluate writes them; the cursor constructor
     * stores them as read, with 0 for NULL.
     */
    public double taxValue;
    public double netValue;
    public double grossValue;
    public double marginValue;
    public double cashValue;
    public String visitCode;
    public boolean grossCalculation;

    /**
     * Created on the first call to getItems, so null means the list was never requested; the has
     * and total methods treat null and empty alike.
     */
    private ArrayList<Item> mItems;
    private ArrayList<Settlement> mSettlements;
    /**
     * Built by evaluate and reused by getTaxTable until evaluate runs again.
     */
    private TaxTable mTaxTable;

    /**
     * Starts with created set to now, priceNumber -1 and no coordinates; every other field keeps
     * its Java default.
     */
    public Document() {
        created = new Date();
        priceNumber = -1;
        latitude = Double.NaN;
        longitude = Double.NaN;
    }

    /**
     * Reads the full 31-column layout.
     */
    public Document(Cursor cursor) {
        this(cursor, false);
    }

    /**
     * With minimal true it expects eight columns: id, entityId, type, created, modified and three
     * totals. With minimal false it expects the 31 columns read below. In minimal mode uid, the
     * terms and the other fields keep Java defaults, so priceNumber is 0 there, not -1.
     */
    public Document(Cursor cursor, boolean minimal) {

        if (minimal) {

            id = cursor.getString(0);
            entityId = cursor.getString(1);
            type = DocumentType.valueOf(cursor.getString(2), null);

            // created accepts either a date-time or a bare date, while modified accepts only a
            // date-time.
            created = DateTime.parse(cursor.getString(3), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
            modified = DateTime.parse(cursor.getString(4), "yyyy-MM-dd HH:mm:ss");

            // NULL totals become 0 instead of being read as a number.
            netValue = cursor.isNull(5) ? 0 : cursor.getDouble(5);
            grossValue = cursor.isNull(6) ? 0 : cursor.getDouble(6);
            cashValue = cursor.isNull(7) ? 0 : cursor.getDouble(7);

        } else {
            uid = cursor.getLong(0);
            id = cursor.getString(1);
            entityId = cursor.getString(2);
            sellerId = cursor.getString(3);
            type = DocumentType.valueOf(cursor.getString(4), null);
            number = cursor.getInt(5);
            flags = cursor.getInt(6);
            created = DateTime.parse(cursor.getString(7), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
            modified = DateTime.parse(cursor.getString(8), "yyyy-MM-dd HH:mm:ss");

            paymentType = PaymentType.valueOf(cursor.getString(9), null);
            paymentTerm = cursor.isNull(10) ? 0 : cursor.getInt(10);
            realizationType = DocumentType.valueOf(cursor.getString(11), null);
            realizationTerm = cursor.isNull(12) ? 0 : cursor.getInt(12);
            // A NULL price number becomes 0 here, unlike the -1 set by the no-argument
            // constructor.
            priceNumber = cursor.isNull(13) ? 0 : cursor.getInt(13);
            discount = cursor.isNull(14) ? 0 : cursor.getDouble(14);
            taxValue = cursor.isNull(15) ? 0 : cursor.getDouble(15);
            netValue = cursor.isNull(16) ? 0 : cursor.getDouble(16);
            grossValue = cursor.isNull(17) ? 0 : cursor.getDouble(17);
            marginValue = cursor.isNull(18) ? 0 : cursor.getDouble(18);
            visitCode = cursor.getString(19);
            mileage = cursor.getDouble(20);
            // Stored as an integer; any nonzero value means true.
            grossCalculation = cursor.getInt(21) != 0;
            tag = cursor.getString(22);
            cashValue = cursor.isNull(23) ? 0 : cursor.getDouble(23);
            latitude = cursor.isNull(24) ? Double.NaN : cursor.getDouble(24);
            longitude = cursor.isNull(25) ? Double.NaN : cursor.getDouble(25);
            tagged = DateTime.parse(cursor.getString(26), "yyyy-MM-dd HH:mm:ss");

            entityOid = cursor.getLong(27);
            approved = DateTime.parse(cursor.getString(28), "yyyy-MM-dd HH:mm:ss");
            payerId = cursor.getString(29);
            conditionsEntity = cursor.getInt(30);
        }
    }

    /**
     * Returns id, which may be null.
     */
    public String toString() {
        return id;
    }

    /**
     * True only for payment type G with a term of 0 days; evaluate uses this to give FK and PR
     * documents a cash value equal to their gross total.
     */
    public boolean isInstantlyPaid() {
        return paymentType == PaymentType.G && paymentTerm == 0;
    }

    public boolean hasItems() {
        return mItems != null && !mItems.isEmpty();
    }

    public boolean hasSettlements() {
        return mSettlements != null && !mSettlements.isEmpty();
    }

    /**
     * Reports whether any item carries a promotion id; false when items were never requested.
     */
    public boolean hasActivePromotions() {
        if (mItems == null) {
            return false;
        }

        for (Item i : mItems) {
            if (i.promotionId != null) {
                return true;
            }
        }

        return false;
    }

    // Custom client ids are wrapped in \u00FF markers.
    public boolean hasCustomClient() {
        return entityId != null && entityId.startsWith("\u00FF") && entityId.endsWith("\u00FF");
    }

    /**
     * Counts days from created. ZA documents add both the realization and the payment term:
     * created on the 1st with terms 3 and 14, the date falls on the 18th. Other types add only the
     * payment term. Returns null without a type and expects created to be set.
     */
    public Date getPaymentDate() {
        if (type == null) {
            return null;
        }

        Calendar c = Calendar.getInstance();
        c.setTime(created);

        if (type == DocumentType.ZA) {
            c.add(Calendar.DAY_OF_YEAR, realizationTerm + paymentTerm);
        } else {
            c.add(Calendar.DAY_OF_YEAR, paymentTerm);
        }

        return c.getTime();
    }

    /**
     * Returns created plus realizationTerm days, or null without a type.
     */
    public Date getRealizationDate() {
        if (type == null) {
            return null;
        }

        Calendar c = Calendar.getInstance();
        c.setTime(created);
        c.add(Calendar.DAY_OF_YEAR, realizationTerm);

        return c.getTime();
    }

    /**
     * Adds Calculations.getValue of net price, quantity and returned quantity for each item;
     * evaluate uses this as the selling value for margins, separately from the tax table's net
     * total.
     */
    public BigDecimal getTotalNetValue() {
        if (mItems == null) {
            return BigDecimal.ZERO;
        }

        BigDecimal total = BigDecimal.ZERO;

        for (Item i : mItems) {
            total = total.add(Calculations.getValue(i.netPrice, i.quantity, i.returnedQuantity));
        }

        return total;
    }

    /**
     * Same sum over purchase prices, used as the purchase side of the margin.
     */
    public BigDecimal getTotalNetPurchaseValue() {
        if (mItems == null) {
            return BigDecimal.ZERO;
        }

        BigDecimal total = BigDecimal.ZERO;

        for (Item i : mItems) {
            total = total.add(Calculations.getValue(i.purchasePrice, i.quantity, i.returnedQuantity));
        }

        return total;
    }

    /**
     * Each settlement value goes through Calculations.round before it is added, so the total is a
     * sum of rounded amounts.
     */
    public BigDecimal getTotalCashValue() {
        if (mSettlements == null) {
            return BigDecimal.ZERO;
        }

        BigDecimal total = BigDecimal.ZERO;

        for (Settlement s : mSettlements) {
            total = total.add(Calculations.round(s.value));
        }

        return total;
    }

    /**
     * Returns null for no type or a non-payable type. It evaluates only when no table is cached,
     * so after items change, call evaluate to refresh the table. The result can still be null when
     * evaluate builds no table, for example for a type that is not a value type or with no item
     * list.
     */
    public TaxTable getTaxTable(Profile profile) {

        if (type == null || !type.isPayableType()) {
            return null;
        }
        if (mTaxTable == null) {
            evaluate(profile);
        }

        return mTaxTable;
    }

    /**
     * Returns null when the type is missing or is a cash type, so callers must check. Otherwise it
     * creates the list on the first call, with room for 30 items, and returns that same list
     * afterwards for callers to fill in place.
     */
    public ArrayList<Item> getItems() {

        if (type == null || type.isCashType()) {
            return null;
        }
        if (mItems == null) {
            mItems = new ArrayList<Item>(30);
        }

        return mItems;
    }

    /**
     * Only cash types get a settlement list; it is created on the first call with room for 5
     * entries.
     */
    public ArrayList<Settlement> getSettlements() {

        if (type == null || !type.isCashType()) {
            return null;
        }

        if (mSettlements == null) {
            mSettlements = new ArrayList<Settlement>(5);
        }

        return mSettlements;
    }

    public int getTotalPackages() {
        int packages = 0;

        if (mItems == null) {
            return packages;
        }

        for (Item i : mItems) {
            packages += i.packages;
        }

        return packages;
    }

    /**
     * Recomputes the totals in place and does nothing without a type; profile is read only when
     * the value branch runs.
     */
    public void evaluate(Profile profile) {

        if (type == null) {
            return;
        }

        BigDecimal totalNetValue = BigDecimal.ZERO;
        BigDecimal totalGrossValue = BigDecimal.ZERO;
        BigDecimal totalTaxValue = BigDecimal.ZERO;
        BigDecimal totalMarginValue = BigDecimal.ZERO;
        BigDecimal totalCashValue = BigDecimal.ZERO;

        // Value types without an item list skip this block, so net, gross, tax and margin keep
        // their previous values.
        if (type.isValueType() && mItems != null) {
            // Compile tax table:
            if (mTaxTable == null) {
                mTaxTable = new TaxTable();
            }

            // Regenerated on every call so the table reflects the current items.
            mTaxTable.generate(this);

            // Calculate totals from the tax table:
            for (Map.Entry<Double, TaxTable.Entry> en : mTaxTable.entrySet()) {
                TaxTable.Entry e = en.getValue();

                totalNetValue = totalNetValue.add(e.net);
                totalGrossValue = totalGrossValue.add(e.gross);
            }

            // Tax is taken as gross minus net before rounding, not summed per rate.
            totalTaxValue = totalGrossValue.subtract(totalNetValue);

            // Calculate cash value based on the gross value and paid documents:
            if ((type == DocumentType.FK || type == DocumentType.PR) && isInstantlyPaid()) {
                totalCashValue = totalGrossValue;
            }

            // Calculate margin value:
            BigDecimal sellingValue = getTotalNetValue();
            BigDecimal purchaseValue = getTotalNetPurchaseValue();
            BigDecimal marginAmount = sellingValue.subtract(purchaseValue);

            // Margin type 0 is relative to the purchase value, 1 to the selling value.
            switch (profile.getMarginType()) {
                // Margin on purchase: selling 120 and purchase 100 give 20 * 100 / 100 = 20.00; a
                // zero purchase value gives 0.
                case 0: {
                    if (purchaseValue.signum() != 0) {
                        totalMarginValue = marginAmount.multiply(Calculations.HUNDRED).divide(purchaseValue, 2, BigDecimal.ROUND_HALF_UP);
                    } else {
                        totalMarginValue = BigDecimal.ZERO;
                    }
                }

                break;
                // Margin on selling value: the same figures give 2000 / 120 = 16.67 with half-up
                // rounding; a zero selling value gives 100.
                case 1: {
                    if (sellingValue.signum() != 0) {
                        totalMarginValue = marginAmount.multiply(Calculations.HUNDRED).divide(sellingValue, 2, BigDecimal.ROUND_HALF_UP);
                    } else {
                        totalMarginValue = Calculations.HUNDRED;
                    }
                }

                break;
            }

            // Each total is rounded to two decimals half-up before it is stored as a double.
            netValue = totalNetValue.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            grossValue = totalGrossValue.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            taxValue = totalTaxValue.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            marginValue = totalMarginValue.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

            marginAmount.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        }

        // For cash types the settlement sum replaces any cash value set above.
        if (type.isCashType()) {
            totalCashValue = getTotalCashValue();
        }

        // Assigned on every call with a type, so a document that is neither an instantly paid
        // FK/PR nor a cash type ends with cashValue 0.
        cashValue = totalCashValue.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Looks up a field by column name, ignoring case. Dates come back as formatted strings and
     * numbers boxed; unknown or null names give null. uid, entityOid and conditionsEntity have no
     * name here.
     */
    public Object getValue(String name) {

        if (name == null) {
            return null;
        }

        if ("Id".equalsIgnoreCase(name)) {
            return id;
        } else if ("IdKlienta".equalsIgnoreCase(name)) {
            return entityId;
        } else if ("IdPlatnika".equalsIgnoreCase(name)) {
            return payerId;
        } else if ("IdAkwizytora".equalsIgnoreCase(name)) {
            return sellerId;
        } else if ("Typ".equalsIgnoreCase(name)) {
            return type;
        } else if ("Numer".equalsIgnoreCase(name)) {
            return number;
        } else if ("Flagi".equalsIgnoreCase(name)) {
            return flags;
        } else if ("Utworzony".equalsIgnoreCase(name)) {
            return DateTime.format(created, "yyyy-MM-dd HH:mm:ss");
        } else if ("Zmodyfikowany".equalsIgnoreCase(name)) {
            return DateTime.format(modified, "yyyy-MM-dd HH:mm:ss");
        } else if ("Zatwierdzony".equalsIgnoreCase(name)) {
            return DateTime.format(approved, "yyyy-MM-dd HH:mm:ss");
        } else if ("TypPlat".equalsIgnoreCase(name)) {
            return paymentType;
        } else if ("DniPlat".equalsIgnoreCase(name)) {
            return paymentTerm;
        } else if ("TypReal".equalsIgnoreCase(name)) {
            return realizationType;
        } else if ("DniReal".equalsIgnoreCase(name)) {
            return realizationTerm;
        } else if ("NumerCeny".equalsIgnoreCase(name)) {
            return priceNumber;
        } else if ("Rabat".equalsIgnoreCase(name)) {
            return discount;
        } else if ("Vat".equalsIgnoreCase(name)) {
            return taxValue;
        } else if ("Netto".equalsIgnoreCase(name)) {
            return netValue;
        } else if ("Brutto".equalsIgnoreCase(name)) {
            return grossValue;
        } else if ("Marza".equalsIgnoreCase(name)) {
            return marginValue;
        } else if ("KodWiz".equalsIgnoreCase(name)) {
            return visitCode;
        } else if ("Licznik".equalsIgnoreCase(name)) {
            return mileage;
        } else if ("OdBrutta".equalsIgnoreCase(name)) {
            return grossCalculation;
        } else if ("Komentarz".equalsIgnoreCase(name)) {
            return tag;
        } else if ("Kasa".equalsIgnoreCase(name)) {
            return cashValue;
        } else if ("GpsSzerokosc".equalsIgnoreCase(name)) {
            return latitude;
        } else if ("GpsDlugosc".equalsIgnoreCase(name)) {
            return longitude;
        } else if ("GpsCzasUtc".equalsIgnoreCase(name)) {
            return DateTime.format(tagged, "yyyy-MM-dd HH:mm:ss");
        } else {
            return null;
        }
    }

    /**
     * Binds values in exactly the column order of getSqlFields for the same type: the 16 common
     * values first, then the type's own values. The binder is reset before the first value.
     * Nothing is bound without a type.
     */
    public void bindParams(SQLiteBinder binder) {
        if (type == null) {
            return;
        }

        binder.reset();

        binder.bind(id);
        binder.bind(entityId);
        binder.bind(entityOid);
        binder.bind(payerId);
        binder.bind(sellerId);
        binder.bind(type);
        binder.bind(number);
        binder.bind(flags);
        binder.bind(DateTime.format(created, "yyyy-MM-dd HH:mm:ss"));
        binder.bind(DateTime.format(modified, "yyyy-MM-dd HH:mm:ss"));
        binder.bind(DateTime.format(approved, "yyyy-MM-dd HH:mm:ss"));
        binder.bind(mileage);
        binder.bind(tag);
        // NaN is bound as NULL.
        binder.bind(Double.isNaN(latitude) ? null : latitude);
        binder.bind(Double.isNaN(longitude) ? null : longitude);
        binder.bind(DateTime.format(tagged, "yyyy-MM-dd HH:mm:ss"));

        // Types without a case bind only the 16 common values.
        switch (type) {
            // Only ZA binds realizationType; FK and PR leave it out and add cashValue, and DD and
            // DZ also leave out realizationTerm.
            case ZA: {
                binder.bind(paymentType);
                binder.bind(paymentTerm);
                binder.bind(realizationType);
                binder.bind(realizationTerm);
                binder.bind(priceNumber);
                binder.bind(discount);
                binder.bind(conditionsEntity);
                binder.bind(taxValue);
                binder.bind(netValue);
                binder.bind(grossValue);
                binder.bind(marginValue);
                binder.bind(grossCalculation);
            }

            break;
            case WIZ: {
                binder.bind(visitCode);
            }

            break;
            case KW:
            case KWS: {
                binder.bind(cashValue);
            }

            break;
            case KP:
            case KPS: {
                binder.bind(cashValue);
            }

            break;
            case FK:
            case PR: {
                binder.bind(paymentType);
                binder.bind(paymentTerm);
                binder.bind(realizationTerm);
                binder.bind(priceNumber);
                binder.bind(discount);
                binder.bind(conditionsEntity);
                binder.bind(taxValue);
                binder.bind(netValue);
                binder.bind(grossValue);
                binder.bind(marginValue);
                binder.bind(cashValue);
                binder.bind(grossCalculation);
            }

            break;
            case DD:
            case DZ: {
                binder.bind(paymentType);
                binder.bind(paymentTerm);
                binder.bind(priceNumber);
                binder.bind(discount);
                binder.bind(conditionsEntity);
                binder.bind(taxValue);
                binder.bind(netValue);
                binder.bind(grossValue);
                binder.bind(marginValue);
                binder.bind(cashValue);
                binder.bind(grossCalculation);
            }

            break;
            case LI:
            case MP:
            case MW:
            case IN:
            case WG: {
                binder.bind(priceNumber);
                binder.bind(taxValue);
                binder.bind(netValue);
                binder.bind(grossValue);
            }

            break;
        }
    }

    /**
     * Builds the column list that bindParams must follow value for value, common columns first and
     * type columns after. A null type makes the switch throw NullPointerException.
     */
    public static String getSqlFields(DocumentType type) {
        String fields = "Id, IdKlienta, OIdPodmiotu, IdPlatnika, IdAkwizytora, Typ, Numer, Flagi, Utworzony, Zmodyfikowany, Zatwierdzony, Licznik, Komentarz, GpsSzerokosc, GpsDlugosc, GpsCzasUtc";

        switch (type) {
            case ZA: {
                fields += ", TypPlat, DniPlat, TypReal, DniReal, NumerCeny, Rabat, PodmiotWarHandl, Vat, Netto, Brutto, Marza, OdBrutta";
            }

            break;
            case WIZ: {
                fields += ", KodWiz";
            }

            break;
            case KW:
            case KWS: {
                fields += ", Kasa";
            }

            break;
            case KP:
            case KPS: {
                fields += ", Kasa";
            }

            break;
            case FK:
            case PR: {
                fields += ", TypPlat, DniPlat, DniReal, NumerCeny, Rabat, PodmiotWarHandl, Vat, Netto, Brutto, Marza, Kasa, OdBrutta";
            }

            break;
            case DD:
            case DZ: {
                fields += ", TypPlat, DniPlat, NumerCeny, Rabat, PodmiotWarHandl, Vat, Netto, Brutto, Marza, Kasa, OdBrutta";
            }

            break;
            case LI:
            case MP:
            case MW:
            case IN:
            case WG: {
                fields += ", NumerCeny, Vat, Netto, Brutto";
            }

            break;
        }

        return fields;
    }

    /**
     * The placeholder count must equal the column count from getSqlFields: 16 common, 28 for ZA,
     * FK and PR, 27 for DD and DZ, 17 for WIZ and the KW/KP types, and 20 for LI, MP, MW, IN and
     * WG. Any change to a column list needs a matching change here.
     */
    public static String getSqlParams(DocumentType type) {
        switch (type) {
            case ZA:
            case FK:
            case PR:
                return "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
            case DD:
            case DZ:
                return "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
            case WIZ:
            case KW:
            case KWS:
            case KP:
            case KPS:
                return "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
            case LI:
            case MP:
            case MW:
            case IN:
            case WG:
                return "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
            default:
                return "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
        }
    }
}
