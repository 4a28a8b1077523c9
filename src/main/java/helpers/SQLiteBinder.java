/*
 * Binds values to an SQLite statement's parameters in order. It keeps a 1-based position that
 * reset and setStatement restore after clearing old bindings.
 */
package helpers;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteProgram;

public final class SQLiteBinder {
    private SQLiteProgram mProg;
    private int mIndex;

    public SQLiteBinder() {
        this(null);
    }

    public SQLiteBinder(SQLiteProgram program) {
        setStatement(program);
    }

    public void setStatement(SQLiteProgram program) {
        mProg = program;
        reset();
    }

    public void reset() {
        if (mProg != null) {
            mProg.clearBindings();
        }
        mIndex = 1;
    }

    /**
     * Uses the counter, then advances it; the indexed overload leaves the counter alone.
     */
    public void bind(Object value) {
        bind(mIndex++, value);
    }

    public void bind(int index, Object value) {
        DatabaseUtils.bindObjectToProgram(mProg, index, value);
    }
}
