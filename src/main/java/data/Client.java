/*
 * Represents a customer record and moves it between the database and code: a Cursor row is read
 * into fields, fields are bound back for insert or update, and getValue exposes them by database
 * column name. The cursor constructor, bindParams, getSqlFields, getSqlParams and
 * getSqlUpdateFields all share one column order, with the row id read first only when loading. Any
 * new column therefore has to be added at the same position in all five places, or values will
 * land in the wrong columns. Some members used here (id, names, abbreviation, locked, uid) come
 * from the parent class.
 */
package data;

import android.database.Cursor;

import helpers.SQLiteBinder;

public final class Client extends DocumentEntity implements DatabaseObject
{
	/** Deklaracje zmiennych */
	public String address, zipCode, city, taxNumber, email, webPage;
	public String group, discountGroup, trace, info1, info2, info3, info4, info5, phone;
	public int priceNumber, paymentTerm, role, permissions, expirationTerm;
	public double discount, debt, debtLimit, expirationLimit;
	public String limitId, discountId, payerId;
	public boolean limited, created;
	public PaymentType paymentType;

	/** Konstruktor bezparametryczny */
	public Client()
	{
		// A new client starts with payment type G, -1 in role, overdue days, overdue limit and
		// debt limit instead of the default 0, and created set, so a fresh record is told apart
		// from one loaded with zeros.
		this.paymentType = PaymentType.G;
		this.expirationTerm = this.role = -1;
		this.expirationLimit = this.debtLimit = -1;
		this.created = true;
	}

	/** Konstruktor bazodanowy */
	public Client(Cursor cursor)
	{
		// Row layout: uid, then the columns exactly as listed in getSqlFields; each read advances
		// i by one.
		int i = 0;
		this.uid = cursor.getLong(i++);
		this.id = cursor.getString(i++);
		this.limitId = cursor.getString(i++);
		this.discountId = cursor.getString(i++);
		this.payerId = cursor.getString(i++);
		this.abbreviation = cursor.getString(i++);
		this.name1 = cursor.getString(i++);
		this.name2 = cursor.getString(i++);

		this.address = cursor.getString(i++);
		this.zipCode = cursor.getString(i++);
		this.city = cursor.getString(i++);
		this.taxNumber = cursor.getString(i++);
		this.email = cursor.getString(i++);

		this.group = cursor.getString(i++);
		this.discountGroup = cursor.getString(i++);
		this.trace = cursor.getString(i++);
		this.discount = cursor.getDouble(i++);

		// Payment type is stored as text and mapped back through PaymentType.valueOf, with G
		// passed as the fallback.
		this.paymentType = PaymentType.valueOf(cursor.getString(i++), PaymentType.G);
		this.paymentTerm = cursor.getInt(i++);
		this.priceNumber = cursor.getInt(i++);

		this.debt = cursor.getDouble(i++);
		this.debtLimit = cursor.getDouble(i++);

		// The three flags are integers in the row; any nonzero value reads as true.
		this.limited = cursor.getInt(i++) != 0;
		this.locked = cursor.getInt(i++) != 0;
		this.created = cursor.getInt(i++) != 0;

		this.info1 = cursor.getString(i++);
		this.info2 = cursor.getString(i++);
		this.info3 = cursor.getString(i++);
		this.info4 = cursor.getString(i++);
		this.info5 = cursor.getString(i++);
		this.phone = cursor.getString(i++);
		// Role, permissions and overdue values are read as plain numbers here, so the -1 defaults
		// of the empty constructor only apply to clients built in code.
		this.role = cursor.getInt(i++);
		this.permissions = cursor.getInt(i++);
		this.expirationTerm = cursor.getInt(i++);
		this.expirationLimit = cursor.getDouble(i++);
		this.webPage = cursor.getString(i++);
	}

	/** Przeciążone metody */
	public Object getValue(String name)
	{
		if (name == null) return null;

		// Lookup is case-insensitive on the database column names; uid has no name here and
		// unknown names return null.
		if ("Id".equalsIgnoreCase(name)) return this.id;
		else if ("IdO".equalsIgnoreCase(name)) return this.limitId;
		else if ("IdR".equalsIgnoreCase(name)) return this.discountId;
		else if ("IdPlatnika".equalsIgnoreCase(name)) return this.payerId;
		else if ("Skrot".equalsIgnoreCase(name)) return this.abbreviation;
		else if ("Nazwa1".equalsIgnoreCase(name)) return this.name1;
		else if ("Nazwa2".equalsIgnoreCase(name)) return this.name2;
		else if ("Adres".equalsIgnoreCase(name)) return this.address;
		else if ("Kod".equalsIgnoreCase(name)) return this.zipCode;
		else if ("Miejscowosc".equalsIgnoreCase(name)) return this.city;
		else if ("Nip".equalsIgnoreCase(name)) return this.taxNumber;
		else if ("Telefon".equalsIgnoreCase(name)) return this.phone;
		else if ("Email".equalsIgnoreCase(name)) return this.email;
		else if ("Link".equalsIgnoreCase(name)) return this.webPage;
		else if ("Grupa".equalsIgnoreCase(name)) return this.group;
		else if ("GrupaR".equalsIgnoreCase(name)) return this.discountGroup;
		else if ("Trasa".equalsIgnoreCase(name)) return this.trace;
		else if ("Rabat".equalsIgnoreCase(name)) return this.discount;
		else if ("Rola".equalsIgnoreCase(name)) return this.role;
		else if ("Zezwolenia".equalsIgnoreCase(name)) return this.permissions;
		else if ("TypPlat".equalsIgnoreCase(name)) return this.paymentType;
		else if ("DniPlat".equalsIgnoreCase(name)) return this.paymentTerm;
		else if ("NumerCeny".equalsIgnoreCase(name)) return this.priceNumber;
		else if ("Dlug".equalsIgnoreCase(name)) return this.debt;
		else if ("LimitDlugu".equalsIgnoreCase(name)) return this.debtLimit;
		else if ("DniPrzeterm".equalsIgnoreCase(name)) return this.expirationTerm;
		else if ("LimitPrzeterm".equalsIgnoreCase(name)) return this.expirationLimit;
		else if ("Ograniczenie".equalsIgnoreCase(name)) return this.limited;
		else if ("Blokada".equalsIgnoreCase(name)) return this.locked;
		else if ("Nowy".equalsIgnoreCase(name)) return this.created;
		else if ("Info1".equalsIgnoreCase(name)) return this.info1;
		else if ("Info2".equalsIgnoreCase(name)) return this.info2;
		else if ("Info3".equalsIgnoreCase(name)) return this.info3;
		else if ("Info4".equalsIgnoreCase(name)) return this.info4;
		else if ("Info5".equalsIgnoreCase(name)) return this.info5;
		else return null;
	}

	public void bindParams(SQLiteBinder binder)
	{
		// Values are bound in getSqlFields order, which is also the order of getSqlUpdateFields,
		// so the same binding serves both an INSERT and an UPDATE.
		binder.reset();

		binder.bind(this.id);
		binder.bind(this.limitId);
		binder.bind(this.discountId);
		binder.bind(this.payerId);
		binder.bind(this.abbreviation);
		binder.bind(this.name1);
		binder.bind(this.name2);
		binder.bind(this.address);
		binder.bind(this.zipCode);
		binder.bind(this.city);
		binder.bind(this.taxNumber);
		binder.bind(this.email);
		binder.bind(this.group);
		binder.bind(this.discountGroup);
		binder.bind(this.trace);
		binder.bind(this.discount);
		// The enum itself is handed to the binder, leaving its conversion to the binder.
		binder.bind(this.paymentType);
		binder.bind(this.paymentTerm);
		binder.bind(this.priceNumber);
		binder.bind(this.debt);
		binder.bind(this.debtLimit);
		binder.bind(this.limited);
		binder.bind(this.locked);
		binder.bind(this.created);
		binder.bind(this.info1);
		binder.bind(this.info2);
		binder.bind(this.info3);
		binder.bind(this.info4);
		binder.bind(this.info5);
		binder.bind(this.phone);
		binder.bind(this.role);
		binder.bind(this.permissions);
		binder.bind(this.expirationTerm);
		binder.bind(this.expirationLimit);
		binder.bind(this.webPage);
	}

	/** Statyczne metody */
	public static String getSqlFields()
	{
		// Column order here drives the cursor constructor and bindParams; Telefon sits near the
		// end, not beside Email.
		return "Id, IdO, IdR, IdPlatnika, Skrot, Nazwa1, Nazwa2, Adres, Kod, Miejscowosc, Nip, Email, Grupa, GrupaR, Trasa, Rabat, TypPlat, DniPlat, NumerCeny, Dlug, LimitDlugu, Ograniczenie, Blokada, Nowy, Info1, Info2, Info3, Info4, Info5, Telefon, Rola, Zezwolenia, DniPrzeterm, LimitPrzeterm, Link";
	}

	public static String getSqlParams()
	{
		// One placeholder per column above, in the same order, for an INSERT ... VALUES clause.
		return "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
	}

	public static String getSqlUpdateFields()
	{
		// Same columns and order as getSqlFields, written as "column = ?" pairs for an UPDATE SET
		// clause, so any WHERE parameters must be bound after these.
		String SQL_UPDATE_FIELDS = "Id = ?, IdO = ?, IdR = ?, IdPlatnika = ?, Skrot = ?, Nazwa1 = ?, Nazwa2 = ?, Adres = ?";
		SQL_UPDATE_FIELDS += ", Kod = ?, Miejscowosc = ?, Nip = ?, Email = ?, Grupa = ?, GrupaR = ?, Trasa = ?, Rabat = ?";
		SQL_UPDATE_FIELDS += ", TypPlat = ?, DniPlat = ?, NumerCeny = ?, Dlug = ?, LimitDlugu = ?, Ograniczenie = ?";
		SQL_UPDATE_FIELDS += ", Blokada = ?, Nowy = ?, Info1 = ?, Info2 = ?, Info3 = ?, Info4 = ?, Info5 = ?";
		SQL_UPDATE_FIELDS += ", Telefon = ?, Rola = ?, Zezwolenia = ?, DniPrzeterm = ?, LimitPrzeterm = ?, Link = ?";
		return SQL_UPDATE_FIELDS;
	}

}
