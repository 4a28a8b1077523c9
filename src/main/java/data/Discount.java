/*
 * Holds the values of one discount row, built either blank from a DiscountType or from a database
 * Cursor row. Nullable numeric columns become sentinels (NaN for doubles, Integer.MIN_VALUE for
 * ints, Long.MAX_VALUE for the id), so callers must test for those rather than for zero. For four
 * base types the cursor constructor narrows the type by which of clientId and merchandiseId are
 * empty. compareTo sorts by priority, then by id.
 */
package data;

import android.database.Cursor;
import android.text.TextUtils;

import data.DiscountType.DiscountBaseType;
import data.DiscountType.DiscountSubType;

public final class Discount implements Comparable<Discount> {

    public DiscountBaseType baseType;
    public String clientId;
    public String merchandiseId;
    public double price;
    public double discount;
    public int priceNumber;
    public double priceCut;
    public int priority;
    public int linkingType;
    public boolean isLast;
    public long id;
    public DiscountSubType subType; 

    /**
     * Starts every numeric field at its absent sentinel; clientId and merchandiseId stay null and
     * linkingType stays 0.
     */
    public Discount(DiscountType type) {
	this.price = Double.NaN;
	this.discount = Double.NaN;
	this.priceCut = Double.NaN;
	this.priceNumber = Integer.MIN_VALUE;
	this.priority = Integer.MIN_VALUE;
	this.baseType = type.getBaseType();
	this.subType = type.getSubType();
	this.id = Long.MAX_VALUE;
    }

    /**
     * Reads columns by fixed index 0 to 10, so the query must select them in that order; subType
     * is not set here and stays null.
     */
    public Discount(Cursor cursor, DiscountBaseType baseType) {
	this.clientId = cursor.getString(0);
	this.merchandiseId = cursor.getString(1);
	this.price = cursor.isNull(2) ? Double.NaN : cursor.getDouble(2);
	this.discount = cursor.isNull(3) ? Double.NaN : cursor.getDouble(3);
	this.priceNumber = cursor.isNull(4) ? Integer.MIN_VALUE : cursor.getInt(4);
	this.priceCut = cursor.isNull(5) ? Double.NaN : cursor.getDouble(5);
	// column 6 is read but its value is not kept
	cursor.getInt(6);
	this.priority = cursor.isNull(7) ? Integer.MIN_VALUE : cursor.getInt(7);
	this.linkingType = cursor.isNull(8) ? 0 : cursor.getInt(8);
	this.isLast = cursor.getInt(9) != 0;
	this.id = cursor.isNull(10) ? Long.MAX_VALUE : cursor.getLong(10);
	// TextUtils.isEmpty treats null and empty strings alike; e.g. KGT with an empty clientId and a
	// set merchandiseId gives WKGT, and both empty gives WKWGT.
	switch (baseType) {
	case GKGT: {
	    if (TextUtils.isEmpty(this.clientId) && TextUtils.isEmpty(this.merchandiseId))
		this.baseType = DiscountBaseType.WGKWGT;
	    else if (TextUtils.isEmpty(this.clientId))
		this.baseType = DiscountBaseType.WGKGT;
	    else if (TextUtils.isEmpty(this.merchandiseId))
		this.baseType = DiscountBaseType.GKWGT;
	    else
		this.baseType = DiscountBaseType.GKGT;
	    break;
	}
	case KGT: {
	    if (TextUtils.isEmpty(this.clientId) && TextUtils.isEmpty(this.merchandiseId))
		this.baseType = DiscountBaseType.WKWGT;
	    else if (TextUtils.isEmpty(this.clientId))
		this.baseType = DiscountBaseType.WKGT;
	    else if (TextUtils.isEmpty(this.merchandiseId))
		this.baseType = DiscountBaseType.KWGT;
	    else
		this.baseType = DiscountBaseType.KGT;
	    break;
	}
	case GKT: {
	    if (TextUtils.isEmpty(this.clientId) && TextUtils.isEmpty(this.merchandiseId))
		this.baseType = DiscountBaseType.WGKWT;
	    else if (TextUtils.isEmpty(this.clientId))
		this.baseType = DiscountBaseType.WGKT;
	    else if (TextUtils.isEmpty(this.merchandiseId))
		this.baseType = DiscountBaseType.GKWT;
	    else
		this.baseType = DiscountBaseType.GKT;
	    break;
	}
	case KT: {
	    if (TextUtils.isEmpty(this.clientId) && TextUtils.isEmpty(this.merchandiseId))
		this.baseType = DiscountBaseType.WKWT;
	    else if (TextUtils.isEmpty(this.clientId))
		this.baseType = DiscountBaseType.WKT;
	    else if (TextUtils.isEmpty(this.merchandiseId))
		this.baseType = DiscountBaseType.KWT;
	    else
		this.baseType = DiscountBaseType.KT;
	    break;
	}
	// Any other base type is kept as passed.
	default:
	    this.baseType = baseType;
	}
    }

    @Override
    public int compareTo(Discount another) {
	// Compares rather than subtracts, so the Integer.MIN_VALUE sentinel cannot overflow; a row
	// with no id (Long.MAX_VALUE) sorts after others of equal priority, and priorities 2 and 5 put
	// the 2 first.
	if (this.priority == another.priority) {
	    if (this.id > another.id)
		return 1;
	    else if (this.id < another.id)
		return -1;
	    else
		return 0;
	}
	if (this.priority > another.priority)
	    return 1;
	return -1;
    }

}
