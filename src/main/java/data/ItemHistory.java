/*
 * Holds one history row for a merchandise, read from a cursor; equality covers all seven fields,
 * so identical rows compare equal and hash alike.
 */
package data;

import android.database.Cursor;
import android.text.TextUtils;

import helpers.StringUtils;

import java.util.Locale;

public final class ItemHistory {

    public String documentId;
    public String documentType;
    public String merchId;
    public String unit;
    public double quantity;
    public double netPrice;
    public String date;

    /**
     * Reads columns 0 to 6 by position, so the query must select document id, type, merchandise
     * id, unit, quantity, net price and date in that order. The type stays a raw string and is not
     * parsed into a DocumentType.
     */
    public ItemHistory(Cursor cursor) {
        if (cursor == null)
            throw new IllegalArgumentException("Cursor is null");

        documentId = cursor.getString(0);
        documentType = cursor.getString(1);
        merchId = cursor.getString(2);
        unit = cursor.getString(3);
        quantity = cursor.getDouble(4);
        netPrice = cursor.getDouble(5);
        date = cursor.getString(6);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((documentId == null) ? 0 : documentId.hashCode());
        result = prime * result + ((documentType == null) ? 0 : documentType.hashCode());
        result = prime * result + ((merchId == null) ? 0 : merchId.toLowerCase(Locale.getDefault()).hashCode());
        result = prime * result + ((unit == null) ? 0 : unit.hashCode());
        result = prime * result + ((date == null) ? 0 : date.hashCode());
        long temp = Double.doubleToLongBits(netPrice);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(quantity);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * All seven fields must match. Only merchId goes through StringUtils.equals with true, and
     * hashCode lowercases it too; the other strings must match exactly, and the doubles are
     * compared with ==.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (!(object instanceof ItemHistory))
            return false;

        ItemHistory itemHistory = (ItemHistory) object;
        return TextUtils.equals(documentId, itemHistory.documentId)
                && TextUtils.equals(documentType, itemHistory.documentType)
                && StringUtils.equals(merchId, itemHistory.merchId, true)
                && TextUtils.equals(unit, itemHistory.unit)
                && TextUtils.equals(date, itemHistory.date)
                && netPrice == itemHistory.netPrice
                && quantity == itemHistory.quantity;
    }

}
