/*
 * Holds a visit code and description read from a database row. Equality and hashing use both
 * fields, and toString joins them as "code. description".
 */
package data;

import android.database.Cursor;
import android.text.TextUtils;

public final class Visit {

    public String code;
    public String description;

    /**
     * Column 0 must be the code and column 1 the description.
     */
    public Visit(Cursor cursor) {
        this.code = cursor.getString(0);
        this.description = cursor.getString(1);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((code == null) ? 0 : code.hashCode());
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj instanceof Visit) {
            // convert obj to Visit
            Visit that = (Visit) obj;
            return TextUtils.equals(this.code, that.code)
                    && TextUtils.equals(this.description, that.description);
        }

        return false;
    }

    @Override
    public String toString() {
        // e.g. code "3" and description "Delivery" give "3. Delivery"; a null field prints as
        // "null".
        return String.format("%1$s. %2$s", code, description);
    }

}
