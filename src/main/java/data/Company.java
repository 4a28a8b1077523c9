/*
 * Reads the company header and seller details from one cursor row whose columns follow
 * getSqlFields. Branch and warehouse columns are read and discarded, keeping the index in step
 * with the selected columns without storing them. Changing the column list means changing the read
 * sequence at the same position.
 */
package data;

import android.database.Cursor;

public final class Company
{
	/** Deklaracje zmiennych */
	public String name1, name2;
	public String address1, address2;
	public String taxNumber, regon, bank;

	public String sellerId, sellerFirstName, sellerLastName;

	/** Konstruktor */
	public Company(Cursor cursor)
	{
		int i = 0;
		this.name1 = cursor.getString(i++);
		this.name2 = cursor.getString(i++);
		this.address1 = cursor.getString(i++);
		this.address2 = cursor.getString(i++);
		this.taxNumber = cursor.getString(i++);
		this.regon = cursor.getString(i++);
		this.bank = cursor.getString(i++);
		/* id oddziału */ cursor.getString(i++);
		/* nazwa oddziału */ cursor.getString(i++);
		/* adres oddziału */ cursor.getString(i++);

		this.sellerId = cursor.getString(i++);
		// Surname comes before first name in the column list (AkwNazwisko, AkwImie), hence this
		// order.
		this.sellerLastName = cursor.getString(i++);
		this.sellerFirstName = cursor.getString(i++);
		/* id magazynu */ cursor.getString(i++);
	}

	/** Statyczne metody */
	public static String getSqlFields()
	{
		return "SprNazwa1, SprNazwa2, SprAdres1, SprAdres2, SprNip, SprRegon, SprBank, OddId, OddNazwa, OddAdres, AkwId, AkwNazwisko, AkwImie, MagId";
	}
}
