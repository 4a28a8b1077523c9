package data;

import java.util.ArrayList;

import print.Printable;

/**
 * Holds a series of documents as a pool so they can be printed.
 */
public final class DocumentPool implements Printable {

    public final ArrayList<Document> documents;

    /**
     * docs is only the initial capacity; the list is final but can still be changed.
     */
    public DocumentPool(int docs) {
        documents = new ArrayList<Document>(docs);
    }
}
