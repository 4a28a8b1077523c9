/*
 * Holds one condition row read from a cursor; getFlexibleProgress matches it against items by
 * merchandise id or group, and a null objectId matches any item.
 */
package data;

import android.database.Cursor;

import java.io.Serializable;

public final class PromotionCondition implements Serializable
{
    public String objectId;
    public int objectType;
    public String objectAbbrev;
    public String objectName;

    public PromotionCondition(Cursor cursor)
    {
        cursor.getString(0);

        //Load properties:
        objectId = cursor.getString(1);
        objectType = cursor.getInt(2);
        objectAbbrev = cursor.getString(3);
        objectName = cursor.getString(4);
    }

    /**
     * Shares the merchandise code with PromotionEffect, so both compare objectType against one
     * value.
     */
    public static final int OBJECT_MERCHANDISE = PromotionEffect.OBJECT_MERCHANDISE;
}
