/*
 * Records one document history row read from a cursor, keeping the document id, type, client id
 * and date, and compares rows by those four strings.
 */
package data;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;

public final class DocumentHistory implements Serializable {

    public String date;
    public String clientId;
    public String documentType;
    public String documentId;

    /**
     * Reads columns 0 to 7 in order; columns 0 and 4 to 6 are read but not kept, which keeps index
     * on the right positions. A null cursor raises IllegalArgumentException.
     */
    public DocumentHistory(Cursor c) {

        if (c == null) {
            throw new IllegalArgumentException("Cursor is null");
        }

        int index = 0;

        c.getLong(index++);
        documentId = c.getString(index++);
        documentType = c.getString(index++);
        clientId = c.getString(index++);
        c.getString(index++);
        c.getString(index++);
        c.getString(index++);
        date = c.getString(index++);
    }

    /**
     * Combines the same four fields that equals compares, using the multiplier 31 and counting a
     * null field as 0.
     */
    public int hashCode() {
        int hashCode = 1;

        hashCode = hashCode * 31 + (documentId == null ? 0 : documentId.hashCode());
        hashCode = hashCode * 31 + (documentType == null ? 0 : documentType.hashCode());
        hashCode = hashCode * 31 + (clientId == null ? 0 : clientId.hashCode());
        hashCode = hashCode * 31 + (date == null ? 0 : date.hashCode());

        return hashCode;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so rows missing the same fields still match.
     */
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o instanceof DocumentHistory) {
            DocumentHistory history = (DocumentHistory) o;
            return TextUtils.equals(documentId, history.documentId) && TextUtils.equals(documentType, history.documentType) && TextUtils.equals(clientId, history.clientId) && TextUtils.equals(date, history.date);
        }

        return false;
    }
}
