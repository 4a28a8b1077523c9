/*
 * Holds a read-only id/value pair with an optional title that is not part of its identity. equals
 * and hashCode use only id and value, so entries (1, "A", "x") and (1, "B", "x") are equal and
 * collide in hash-based collections.
 */
package data;

import android.text.TextUtils;

public final class StringEntry {

    public final int id;
    public final String title;
    public final String value;

    public StringEntry(int id, String value) {
        this(id, null, value);
    }

    public StringEntry(int id, String title, String value) {
        this.id = id;
        this.title = title;
        this.value = value;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof StringEntry) {
            StringEntry that = (StringEntry) obj;
            return this.id == that.id && TextUtils.equals(this.value, that.value);
        }

        return false;
    }

}
