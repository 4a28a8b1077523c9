/*
 * Holds one effect or freebie row of a promotion, read from a cursor in fixed column order.
 * Promotion uses objectId and objectType to pick items, type and value to reprice them, and
 * quantity to size the items it adds.
 */
package data;

import android.database.Cursor;

import java.io.Serializable;

public final class PromotionEffect implements Serializable
{
    public String promotionId;
    public String thresholdId;
    public String objectId;
    public int objectType;
    public String objectAbbrev;
    public String objectName;
    public int type;
    public double quantity;
    public double value;
    public boolean grossSpec;

    public PromotionEffect(Cursor cursor)
    {
        //Load properties:
        promotionId = cursor.getString(0);
        thresholdId = cursor.getString(1);
        objectId = cursor.getString(2);
        objectType = cursor.getInt(3);
        objectAbbrev = cursor.getString(4);
        objectName = cursor.getString(5);
        type = cursor.getInt(6);
        quantity = cursor.getDouble(7);
        value = cursor.getDouble(8);
        // Any nonzero integer in the flag column means the value applies to the gross price.
        grossSpec = cursor.getInt(9) != 0;
    }

    /**
     * Effect kinds handled in setEffect: discount, percentage or fixed price.
     */
    public static final int TYPE_DISCOUNT = 0;
    public static final int TYPE_PERCENT = 1;
    public static final int TYPE_VALUE = 2;

    /**
     * Also used as Promotion.thresholdType values.
     */
    public static final int THRESHOLD_QUANTITY = 0;
    public static final int THRESHOLD_PRICE_NET = 1;
    public static final int THRESHOLD_PRICE_GROSS = 2;

    public static final int OBJECT_MERCHANDISE = 1;
}
