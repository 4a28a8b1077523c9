/*
 * Holds one receivable (amount owed on a document) in three forms: built from a Document, read
 * back from a Cursor row, and written out through an SQLiteBinder. Reading and binding both follow
 * the column order of getSqlFields, with the row id read first but never bound. getValue answers
 * lookups by database column name, so callers can read a field without knowing the Java member.
 * Dates travel as "yyyy-MM-dd" text in every direction.
 */
package data;

import android.database.Cursor;

import helpers.DateTime;
import helpers.SQLiteBinder;

import java.util.Date;

public final class Account implements DatabaseObject
{
	/** Deklaracje zmiennych */
	public long uid;
	public String documentId;
	public String documentType;
	public int documentNumber;
	public Date issueDate;
	public Date paymentDate;
	public double value;
	public double initialValue;

	public String erpId;
	public String clientId;
	public boolean created;

	/** Konstruktory */
	public Account(Document document)
	{
		this.erpId = document.id;
		// The payer, when the document names one, owns the debt; otherwise the document's own
		// entity does.
		this.clientId = document.payerId != null ? document.payerId : document.entityId;
		this.documentId = document.id;
		this.documentType = document.type.toString();
		this.documentNumber = document.number;
		this.issueDate = document.created;
		this.paymentDate = document.getPaymentDate();
		this.value = document.grossValue;
		// Both amounts start at the gross value; only value is exposed as the amount still to pay
		// ("DoZaplaty").
		this.initialValue = document.grossValue;

		this.created = true;
	}

	public Account(Cursor cursor)
	{
		// Expected column order is the row id followed by the ten columns of getSqlFields, so a
		// query must select them in exactly that order.
		int i = 0;
		this.uid = cursor.getLong(i++);
		this.erpId = cursor.getString(i++);
		this.clientId = cursor.getString(i++);
		this.documentId = cursor.getString(i++);
		this.documentType = cursor.getString(i++);
		// A null number becomes 0; i is advanced on its own line because the ternary reads index i
		// twice.
		this.documentNumber = cursor.isNull(i) ? 0 : cursor.getInt(i);
		i++;

		this.issueDate = DateTime.parse(cursor.getString(i++), "yyyy-MM-dd");
		this.paymentDate = DateTime.parse(cursor.getString(i++), "yyyy-MM-dd");

		this.value = cursor.getDouble(i++);
		this.initialValue = cursor.isNull(i) ? 0 : cursor.getDouble(i);
		i++;

		// Stored as an integer flag, where any nonzero value means true.
		this.created = cursor.getInt(i++) != 0;
	}

	/** Przeciążone metody */
	public void bindParams(SQLiteBinder binder)
	{
		// Binding order must match getSqlFields and getSqlParams one to one; uid is left out, so
		// the binder fills only the ten listed columns.
		binder.reset();

		binder.bind(this.erpId);
		binder.bind(this.clientId);
		binder.bind(this.documentId);
		binder.bind(this.documentType);
		binder.bind(this.documentNumber);
		binder.bind(DateTime.format(this.issueDate, "yyyy-MM-dd"));
		binder.bind(DateTime.format(this.paymentDate, "yyyy-MM-dd"));
		binder.bind(this.value);
		binder.bind(this.initialValue);
		binder.bind(this.created);
	}

	public Object getValue(String name)
	{
		if (name == null) return null;

		// Names match case-insensitively, dates come back as formatted text rather than Date, and
		// any unknown name yields null.
		if ("IdErp".equalsIgnoreCase(name)) return this.erpId;
		else if ("IdKlienta".equalsIgnoreCase(name)) return this.clientId;
		else if ("IdDokumentu".equalsIgnoreCase(name)) return this.documentId;
		else if ("Typ".equalsIgnoreCase(name)) return this.documentType;
		else if ("Numer".equalsIgnoreCase(name)) return this.documentNumber;
		else if ("DataWyst".equalsIgnoreCase(name)) return DateTime.format(this.issueDate, "yyyy-MM-dd");
		else if ("DataPlat".equalsIgnoreCase(name)) return DateTime.format(this.paymentDate, "yyyy-MM-dd");
		else if ("DoZaplaty".equalsIgnoreCase(name)) return this.value;
		else if ("WartoscPocz".equalsIgnoreCase(name)) return this.initialValue;
		else if ("Nowy".equalsIgnoreCase(name)) return this.created;
		else return null;
	}

	/** Statyczne metody */
	public static String getSqlFields()
	{
		return "IdErp, IdKlienta, IdDokumentu, Typ, Numer, DataWyst, DataPlat, DoZaplaty, WartoscPocz, Nowy";
	}

	public static String getSqlParams()
	{
		return "?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
	}
}
