/*
 * Wraps a warehouse row, filling the inherited entity fields plus an address, and exposes them by
 * Polish column keys through getValue. The cursor must supply nine columns in the order the
 * constructor reads them.
 */
package data;

import android.database.Cursor;

public final class Warehouse extends DocumentEntity implements DatabaseObject {

    public String address;
    public String zipcode;
    public String city;

    /**
     * Column 8 is read as an integer flag: any nonzero value means locked.
     */
    public Warehouse(Cursor cursor) {
        this.uid = cursor.getLong(0);
        this.id = cursor.getString(1);
        this.abbreviation = cursor.getString(2);
        this.name1 = cursor.getString(3);
        this.name2 = cursor.getString(4);
        this.address = cursor.getString(5);
        this.zipcode = cursor.getString(6);
        this.city = cursor.getString(7);
        this.locked = cursor.getInt(8) != 0;
    }

    /**
     * Keys are case-insensitive and unknown keys give null. uid has no key here, and "Blokada"
     * returns a Boolean rather than the stored integer.
     */
    @Override
    public Object getValue(String key) {
        if (key == null)
            return null;

        if ("Id".equalsIgnoreCase(key))
            return id;

        if ("Skrot".equalsIgnoreCase(key))
            return abbreviation;

        if ("Nazwa1".equalsIgnoreCase(key))
            return name1;

        if ("Nazwa2".equalsIgnoreCase(key))
            return name2;

        if ("Blokada".equalsIgnoreCase(key))
            return locked;

        if ("Adres".equalsIgnoreCase(key))
            return address;

        if ("Kod".equalsIgnoreCase(key))
            return zipcode;

        if ("Miejscowosc".equalsIgnoreCase(key))
            return city;

        return null;
    }

}
