/*
 * Represents a settlement that links a document to one account entry. It is filled either from a
 * Document and an Account, or from a database row, and it goes back out through keyed lookup
 * (getValue) or positional binding (bindParams). The Cursor constructor, getSqlFields,
 * getSqlParams and bindParams all use the same ten columns in the same order, so adding or moving
 * a column means changing all four together. The issue date travels as a "yyyy-MM-dd" string in
 * both directions.
 */
package data;

import android.database.Cursor;

import helpers.Calculations;
import helpers.DateTime;
import helpers.SQLiteBinder;

import java.io.Serializable;
import java.util.Date;

public final class Settlement implements Serializable, DatabaseObject {

    public long documentUid;
    public long accountUid;
    public String documentId;
    public DocumentType documentType;
    public String erpId;
    public String accountId;
    public String accountType;
    public int accountNumber;
    public Date accountIssueDate;
    public double value;

    /**
     * Either argument may be null; the fields it would have supplied then keep their Java defaults
     * (0, null or 0.0).
     */
    public Settlement(Document document, Account account) {
        if (document != null) {
            documentUid = document.uid;
            documentId = document.id;
            documentType = document.type;
        }

        if (account != null) {
            accountUid = account.uid;
            erpId = account.erpId;
            accountId = account.documentId;
            accountType = account.documentType;
            accountNumber = account.documentNumber;
            accountIssueDate = account.issueDate;
            // The stored amount is always non-negative and rounded by Calculations.round, so an
            // account value of -12.345 becomes a positive rounded amount.
            value = Calculations.round(Math.abs(account.value)).doubleValue();
        }
    }

    /**
     * Reads columns 0 to 9 in the order getSqlFields lists them, so the query that produced the
     * cursor must select them in that order.
     */
    public Settlement(Cursor cursor) {
        documentUid = cursor.getLong(0);
        // A NULL account uid, like a NULL number below, is stored as 0 rather than failing on
        // getLong.
        accountUid = cursor.isNull(1) ? 0 : cursor.getLong(1);
        documentId = cursor.getString(2);
        documentType = DocumentType.valueOf(cursor.getString(3), null);
        erpId = cursor.getString(4);
        accountId = cursor.getString(5);
        accountType = cursor.getString(6);
        accountNumber = cursor.isNull(7) ? 0 : cursor.getInt(7);
        // The issue date must be stored in the same "yyyy-MM-dd" form that bindParams and getValue
        // write.
        accountIssueDate = DateTime.parse(cursor.getString(8), "yyyy-MM-dd");
        value = cursor.getDouble(9);
    }

    //region DatabaseObject implementation

    @Override
    public Object getValue(String key) {
        // Keys match case-insensitively, so "kwota" and "KWOTA" both return value; an unknown key
        // gives null.
        if (key == null)
            return null;

        if ("UIdDokumentu".equalsIgnoreCase(key))
            return documentUid;

        if ("UIdRoz".equalsIgnoreCase(key))
            return accountUid;

        if ("IdDokumentu".equalsIgnoreCase(key))
            return documentId;

        if ("Typ".equalsIgnoreCase(key))
            return documentType;

        if ("IdErp".equalsIgnoreCase(key))
            return erpId;

        if ("IdRoz".equalsIgnoreCase(key))
            return accountId;

        if ("TypRoz".equalsIgnoreCase(key))
            return accountType;

        if ("NumerRoz".equalsIgnoreCase(key))
            return accountNumber;

        if ("DataWystRoz".equalsIgnoreCase(key))
            return DateTime.format(accountIssueDate, "yyyy-MM-dd");

        if ("Kwota".equalsIgnoreCase(key))
            return value;

        return null;
    }

    /**
     * The binder is reset first so the ten values fill positions from the start; the bind order
     * must match getSqlFields.
     */
    public void bindParams(SQLiteBinder binder) {
        binder.reset();
        binder.bind(documentUid);
        binder.bind(accountUid);
        binder.bind(documentId);
        binder.bind(documentType);
        binder.bind(erpId);
        binder.bind(accountId);
        binder.bind(accountType);
        binder.bind(accountNumber);
        binder.bind(DateTime.format(accountIssueDate, "yyyy-MM-dd"));
        binder.bind(value);
    }

    //endregion

    public static String getSqlFields() {
        return "UIdDokumentu, UIdRoz, IdDokumentu, Typ, IdErp, IdRoz, TypRoz, NumerRoz, DataWystRoz, Kwota";
    }

    /**
     * Gives one placeholder per column in getSqlFields, for use in an INSERT alongside that field
     * list.
     */
    public static String getSqlParams() {
        return "?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
    }

}
