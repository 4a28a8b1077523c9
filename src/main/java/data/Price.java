/*
 * Pairs a display name with a price number. toString returns the name, and equality and hashing
 * use both fields, with two null names counted as equal.
 */
package data;

import android.database.Cursor;
import android.text.TextUtils;

public final class Price
{
    public int number;
    public String name;

    public Price(String name, int number)
    {
        // Both bounds are inclusive, so -3 and 9 pass and 10 throws; the cursor constructor
        // performs no such check.
        if(number < -3 || number > 9)
            throw new IllegalArgumentException("Index must be between -3 and 9");

        this.number = number;
        this.name = name;
    }

    public Price(Cursor cursor)
    {
        // Expects the number in column 0 and the name in column 1.
        number = cursor.getInt(0);
        name = cursor.getString(1);
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + number;
        return result;
    }

    @Override
    public boolean equals(Object object)
    {
        if(object == this)
            return true;
        else if(!(object instanceof Price))
            return false;
        else
        {
            Price price = (Price) object;

            return TextUtils.equals(name, price.name) && number == price.number;
        }
    }

    @Override
    public String toString()
    {
        return name;
    }
}
