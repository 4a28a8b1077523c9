/*
 * Holds one document line: a merchandise entry tied to its document, with its quantity, prices,
 * discount and promotion data. A line is built either from a Document and a Merchandise or from a
 * database cursor. It is written back by binding its fields to a statement built from getSqlFields
 * and getSqlParams, so the cursor indices, the field list and the bind order must all follow one
 * 27-column sequence. The price setters keep the net price, gross price, discount and both cuts
 * consistent, and getValue exposes fields by column name so that Sorter can order lines by any of
 * them.
 */
package data;

import android.database.Cursor;
import android.text.TextUtils;

import helpers.Calculations;
import helpers.SQLiteBinder;
import helpers.StringUtils;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Locale;

public final class Item implements Serializable, DatabaseObject {

    /**
     * Orders items by the value getValue returns for one column name. The name matches regardless
     * of case; an unknown name yields null for every item, so all items compare equal.
     */
    public static final class Sorter implements Comparator<Item> {

        private String mColumnName;

        public Sorter(String columnName) {
            mColumnName = columnName;
        }

        @SuppressWarnings("unchecked")
        @Override
        public int compare(Item item1, Item item2) {
            Object value1 = item1.getValue(mColumnName);
            Object value2 = item2.getValue(mColumnName);
            // Nulls sort first: a null against a non-null value gives -1, and two nulls are equal.
            if (value1 == null && value2 == null)
                return 0;
            else if (value1 == null)
                return - 1;
            else if (value2 == null)
                return 1;

            // The boxed numbers, Strings, Booleans and DocumentType values that getValue returns
            // are Comparable, so one column compares naturally; only other values fall back to
            // comparing their toString text.
            if (value1 instanceof Comparable)
                return ((Comparable) value1).compareTo(value2);
            else
                return value1.toString().compareTo(value2.toString());
        }
    }

    public long documentUid;
    public String documentId;
    public DocumentType documentType;
    public String merchId;
    public String merchAbbrev;
    public String merchName;
    public String merchGroup;
    public double taxRate;
    public double quantity;
    public double returnedQuantity;
    public double basePrice;
    public double netPrice;
    public double grossPrice;
    public double purchasePrice;
    public int priceNumber;
    public double discount;
    public double previousPrice;
    public String promotionId;
    public boolean promotionFreebie;
    public String promotionThresholdId;
    public int agreementType;
    public int changeType;
    public String description;
    public String featureId;
    public String featureValue;
    public int packages;
    public double netPriceCut;
    public double grossPriceCut;

    /**
     * Starts a new line with quantity 1 and the base price for the document's price number;
     * netPrice, grossPrice and discount stay 0 until a setter runs.
     */
    public Item(Document document, Merchandise merchandise) {
        documentUid = document.uid;
        documentId = document.id;
        documentType = document.type;
        merchId = merchandise.id;
        featureId = merchandise.featureId;
        merchAbbrev = merchandise.abbrev;
        merchName = merchandise.name;
        merchGroup = merchandise.group;
        taxRate = merchandise.taxRate;
        quantity = 1;
        // Counts the whole packages in the quantity, rounded down: with quantity 1, a package size
        // of 1 gives 1 and a size of 6 gives floor(0.1667) = 0.
        packages = (int) Math.floor(quantity / merchandise.packageSize);
        basePrice = merchandise.getPrice(document.priceNumber);
        purchasePrice = merchandise.purchasePrice;
        priceNumber = document.priceNumber;
    }

    /**
     * Reads columns by position in the order of getSqlFields, so the query must select exactly
     * those columns in that order. returnedQuantity is not among them and stays 0.
     */
    public Item(Cursor cursor) {
        if (cursor == null)
            throw new IllegalArgumentException("Cursor is null");

        documentUid = cursor.getLong(0);
        documentId = cursor.getString(1);
        // An unknown or empty type name gives null rather than an exception.
        documentType = DocumentType.valueOf(cursor.getString(2), null);
        merchId = cursor.getString(3);
        merchAbbrev = cursor.getString(4);
        merchName = cursor.getString(5);
        // A null tax rate becomes -1, which keeps it apart from a real 0 rate; a null previous
        // price below becomes 0.
        taxRate = cursor.isNull(6) ? -1 : cursor.getDouble(6);
        netPriceCut = cursor.getDouble(7);
        grossPriceCut = cursor.getDouble(8);
        discount = cursor.getDouble(9);
        quantity = cursor.getDouble(10);
        basePrice = cursor.getDouble(11);
        netPrice = cursor.getDouble(12);
        grossPrice = cursor.getDouble(13);
        purchasePrice = cursor.getDouble(14);
        priceNumber = cursor.getInt(15);
        description = cursor.getString(16);
        featureId = cursor.getString(17);
        featureValue = cursor.getString(18);
        promotionId = cursor.getString(19);
        promotionThresholdId = cursor.getString(20);
        promotionFreebie = cursor.getInt(21) != 0;
        previousPrice = cursor.isNull(22) ? 0 : cursor.getDouble(22);
        agreementType = cursor.getInt(23);
        changeType = cursor.getInt(24);
        packages = cursor.getInt(25);
        merchGroup = cursor.getString(26);
    }

    /**
     * Hashes the fields equals compares, except featureId, and lowercases merchId, description and
     * featureValue with the default locale. Quantity, the base, net and purchase prices, and the
     * document fields play no part.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((merchId == null) ? 0 : merchId.toLowerCase(Locale.getDefault()).hashCode());
        result = prime * result + ((description == null) ? 0 : description.toLowerCase(Locale.getDefault()).hashCode());
        result = prime * result + ((featureValue == null) ? 0 : featureValue.toLowerCase(Locale.getDefault()).hashCode());
        result = prime * result + ((promotionId == null) ? 0 : promotionId.hashCode());
        result = prime * result + ((promotionThresholdId == null) ? 0 : promotionThresholdId.hashCode());
        result = prime * result + (promotionFreebie ? 1 : 0);
        result = prime * result + priceNumber;
        long temp = Double.doubleToLongBits(grossPrice);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(previousPrice);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * Two lines are equal when their merchandise, description, feature, promotion fields, price
     * number, gross price and previous price match, whatever their quantity or document. The same
     * product at the same price twice therefore counts as one entry in a set. merchId, description
     * and featureValue go through StringUtils.equals with true; the ids and promotion strings must
     * match exactly.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (!(object instanceof Item))
            return false;

        Item item = (Item) object;
        return StringUtils.equals(merchId, item.merchId, true)
                && StringUtils.equals(description, item.description, true)
                && TextUtils.equals(featureId, item.featureId)
                && StringUtils.equals(featureValue, item.featureValue, true)
                && TextUtils.equals(promotionId, item.promotionId)
                && TextUtils.equals(promotionThresholdId, item.promotionThresholdId)
                && promotionFreebie == item.promotionFreebie
                && priceNumber == item.priceNumber
                && grossPrice == item.grossPrice
                && previousPrice == item.previousPrice;
    }

    /**
     * The line value comes from Calculations.getValue applied to netPrice, quantity and
     * returnedQuantity; getGrossValue does the same with grossPrice.
     */
    public double getNetValue() {
        return Calculations.getValue(netPrice, quantity, returnedQuantity).doubleValue();
    }

    public double getGrossValue() {
        return Calculations.getValue(grossPrice, quantity, returnedQuantity).doubleValue();
    }

    /**
     * Recomputes the discount from the current net and base prices instead of returning the stored
     * discount field.
     */
    public double getRealDiscount() {
        return Calculations.getDiscount(netPrice, basePrice).doubleValue();
    }

    /**
     * Column list for insert and select statements. Its order fixes the cursor indices in the
     * constructor and the bind order in bindParams, so a column added here also needs a change in
     * getSqlParams, the cursor constructor and bindParams.
     */
    public static String getSqlFields() {
        return "UIdDokumentu, IdDokumentu, TypDokumentu, IdTowaru, SkrotTowaru, NazwaTowaru, VatStawka, UpustN, UpustB, Rabat, Ilosc, Cena, "
                + "CenaS, CenaB, CenaZ, NumerCeny, Opis, IdCechy, WartoscCechy, IdPromocji, IdProgu, Gratis, CenaP, Uzgodnienie, Zmiana, "
                + "Opakowan, GrupaTowaru";
    }

    /**
     * One placeholder for each column of getSqlFields.
     */
    public static String getSqlParams() {
        return "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
    }

    /**
     * Looks up a field by column name regardless of case and returns it boxed; a null or unknown
     * name returns null. Zwroty, WartoscN and WartoscB are answered even though they are not in
     * getSqlFields, and the last two are recomputed on every call.
     */
    @Override
    public Object getValue(String field) {
        if (field == null)
            return null;

        if ("UIdDokumentu".equalsIgnoreCase(field)) {
            return documentUid;
        } else if ("IdDokumentu".equalsIgnoreCase(field)) {
            return documentId;
        } else if ("TypDokumentu".equalsIgnoreCase(field)) {
            return documentType;
        } else if ("IdTowaru".equalsIgnoreCase(field)) {
            return merchId;
        } else if ("SkrotTowaru".equalsIgnoreCase(field)) {
            return merchAbbrev;
        } else if ("NazwaTowaru".equalsIgnoreCase(field)) {
            return merchName;
        } else if ("GrupaTowaru".equalsIgnoreCase(field)) {
            return merchGroup;
        } else if ("VatStawka".equalsIgnoreCase(field)) {
            return taxRate;
        } else if ("UpustN".equalsIgnoreCase(field)) {
            return netPriceCut;
        } else if ("UpustB".equalsIgnoreCase(field)) {
            return grossPriceCut;
        } else if ("Rabat".equalsIgnoreCase(field)) {
            return discount;
        } else if ("Ilosc".equalsIgnoreCase(field)) {
            return quantity;
        } else if ("Zwroty".equalsIgnoreCase(field)) {
            return returnedQuantity;
        } else if ("Cena".equalsIgnoreCase(field)) {
            return basePrice;
        } else if ("CenaS".equalsIgnoreCase(field)) {
            return netPrice;
        } else if ("CenaB".equalsIgnoreCase(field)) {
            return grossPrice;
        } else if ("CenaZ".equalsIgnoreCase(field)) {
            return purchasePrice;
        } else if ("NumerCeny".equalsIgnoreCase(field)) {
            return priceNumber;
        } else if ("Opis".equalsIgnoreCase(field)) {
            return description;
        } else if ("IdCechy".equalsIgnoreCase(field)) {
            return featureId;
        } else if ("WartoscCechy".equalsIgnoreCase(field)) {
            return featureValue;
        } else if ("IdPromocji".equalsIgnoreCase(field)) {
            return promotionId;
        } else if ("IdProgu".equalsIgnoreCase(field)) {
            return promotionThresholdId;
        } else if ("Gratis".equalsIgnoreCase(field)) {
            return promotionFreebie;
        } else if ("CenaP".equalsIgnoreCase(field)) {
            return previousPrice;
        } else if ("Uzgodnienie".equalsIgnoreCase(field)) {
            return agreementType;
        } else if ("Zmiana".equalsIgnoreCase(field)) {
            return changeType;
        } else if ("Opakowan".equalsIgnoreCase(field)) {
            return packages;
        } else if ("WartoscN".equalsIgnoreCase(field)) {
            return getNetValue();
        } else if ("WartoscB".equalsIgnoreCase(field)) {
            return getGrossValue();
        }
        return null;
    }

    /**
     * Rounds the net price first, then derives the other fields from the rounded value: gross from
     * taxRate, and discount and netPriceCut against basePrice. grossPriceCut is derived from
     * netPriceCut, so netPriceCut must be set before it.
     */
    public void setNetPrice(double price) {
        netPrice = Calculations.round(price).doubleValue();
        grossPrice = Calculations.getGrossPrice(netPrice, taxRate).doubleValue();
        discount = Calculations.getDiscount(netPrice, basePrice).doubleValue();
        netPriceCut = Calculations.getDiscountValue(netPrice, basePrice).doubleValue();
        grossPriceCut = Calculations.getGrossDiscountValue(netPriceCut, taxRate).doubleValue();
    }

    /**
     * Same steps as setNetPrice, but starting from gross: the rounded gross price is kept, and net
     * is derived from it before the discount fields.
     */
    public void setGrossPrice(double price) {
        grossPrice = Calculations.round(price).doubleValue();
        netPrice = Calculations.getNetPrice(grossPrice, taxRate).doubleValue();
        discount = Calculations.getDiscount(netPrice, basePrice).doubleValue();
        netPriceCut = Calculations.getDiscountValue(netPrice, basePrice).doubleValue();
        grossPriceCut = Calculations.getGrossDiscountValue(netPriceCut, taxRate).doubleValue();
    }

    /**
     * Rounds the discount, derives the net price from basePrice, then sets gross and both cuts in
     * the same order as setNetPrice.
     */
    public void setDiscount(double discount) {
        // With a base price of zero or less there is nothing to apply a discount to, so the method
        // returns and leaves every field unchanged.
        if (basePrice <= 0)
            return;

        this.discount = Calculations.round(discount).doubleValue();
        netPrice = Calculations.getPriceFromDiscount(this.discount, basePrice).doubleValue();
        grossPrice = Calculations.getGrossPrice(netPrice, taxRate).doubleValue();
        netPriceCut = Calculations.getDiscountValue(netPrice, basePrice).doubleValue();
        grossPriceCut = Calculations.getGrossDiscountValue(netPriceCut, taxRate).doubleValue();
    }

    /**
     * Binds the 27 fields in exactly the order of getSqlFields and the cursor constructor; if two
     * lines are swapped, values land in the wrong columns without any error whenever their types
     * fit.
     */
    public void bindParams(SQLiteBinder binder) {
        binder.reset();
        binder.bind(documentUid);
        binder.bind(documentId);
        binder.bind(documentType);
        binder.bind(merchId);
        binder.bind(merchAbbrev);
        binder.bind(merchName);
        binder.bind(taxRate);
        binder.bind(netPriceCut);
        binder.bind(grossPriceCut);
        binder.bind(discount);
        binder.bind(quantity);
        binder.bind(basePrice);
        binder.bind(netPrice);
        binder.bind(grossPrice);
        binder.bind(purchasePrice);
        binder.bind(priceNumber);
        binder.bind(description);
        binder.bind(featureId);
        binder.bind(featureValue);
        binder.bind(promotionId);
        binder.bind(promotionThresholdId);
        binder.bind(promotionFreebie);
        binder.bind(previousPrice);
        binder.bind(agreementType);
        binder.bind(changeType);
        binder.bind(packages);
        binder.bind(merchGroup);
    }

    @Override
    public Item clone() {
        try {
            return (Item) super.clone();
        } catch (CloneNotSupportedException exception) {
            throw new AssertionError();
        }
    }

    /**
     * Returns the merchandise name, which can be null if the cursor gave null for that column.
     */
    @Override
    public String toString() {
        return merchName;
    }

}
