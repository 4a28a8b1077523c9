/*
 * Generic list adapter that shows each item's text in a single TextView, with prefix filtering and
 * optional first-character section indexing. When sections are requested, the constructor scans
 * the list once and records each distinct first character with the position where it first
 * appears, and the SectionIndexer methods map rows to sections and back through those lists. The
 * filter copies the full list into mOriginalObjects on its first run and afterwards filters only
 * that copy, putting the result into mObjects in publishResults. Null items show the empty text
 * set through setEmptyText.
 */
package adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class TextAdapter<T> extends BindingAdapter<T> implements Filterable, SectionIndexer {

    protected CharSequence mEmptyText;
    protected List<T> mOriginalObjects;
    protected TextFilter mFilter;

    protected ArrayList<Character> mSections;
    protected ArrayList<Integer> mSectionsPos;

    public TextAdapter(Context context, int layoutId, List<T> data) {
        this(context, layoutId, data, false);
    }

    public TextAdapter(Context context, int layoutId, List<T> data, boolean showSections) {
        super(context, layoutId, data);
        // Sections are built only for a non-null list; otherwise both section lists stay null and
        // the indexer methods return their defaults.
        if (mObjects != null && showSections) {
            mSections = new ArrayList<Character>(64);
            mSectionsPos = new ArrayList<Integer>(64);
            int i = 0;
            final int n = mObjects.size();
            char first;
            while (i < n) {
                first = getFirstChar(mObjects.get(i));
                // Only the first occurrence of a character opens a section. For "Apple",
                // "Avocado", "Banana", "apricot" the sections are A at 0, B at 2 and a at 3, and
                // an A appearing later would not open a new one.
                if (!mSections.contains(first)) {
                    mSections.add(first);
                    mSectionsPos.add(i);
                }
                i++;
            }
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        if (mSectionsPos != null && !mSectionsPos.isEmpty()) {
            int i = 1;
            int n = mSectionsPos.size();
            while (i < n) {
                // Returns the last section that starts at or before position. With starts [0, 2,
                // 3], position 2 gives 1, and position 5 leaves the loop and gives 2.
                if (position < mSectionsPos.get(i)) {
                    return i - 1;
                }
                i++;
            }
            return n - 1;
        }
        return 0;
    }

    @Override
    public int getPositionForSection(int section) {
        // section is used directly as an index, so when sections exist it must be below their
        // count.
        return mSectionsPos != null ? mSectionsPos.get(section) : 0;
    }

    @Override
    public Filter getFilter() {
        // The filter is created on first use and then reused, so every call returns the same
        // instance.
        if (mFilter == null) {
            mFilter = new TextFilter();
        }
        return mFilter;
    }

    @Override
    public Object[] getSections() {
        return mSections != null ? mSections.toArray() : null;
    }

    public void setEmptyText(int id) {
        setEmptyText(mResources.getText(id));
    }

    public void setEmptyText(CharSequence text) {
        mEmptyText = text;
    }

    @Override
    protected Binder<T> createBinder(View view) {
        return new TextBinder(view);
    }

    private static char getFirstChar(Object value) {
        if (value == null) {
            return 0;
        }
        final CharSequence str;
        if (value instanceof CharSequence) {
            str = (CharSequence) value;
        } else {
            str = value.toString();
        }
        // Null values and empty text both map to the zero character, which then acts as an
        // ordinary section key.
        return str.length() > 0 ? str.charAt(0) : 0;
    }

    private final class TextBinder implements Binder<T> {
        /**
         * Because the reference is weak, bind skips the item once the TextView is no longer held
         * anywhere else.
         */
        private WeakReference<TextView> mTextView;

        public TextBinder(View view) {
            // The view passed to createBinder must itself be a TextView, or this cast throws
            // ClassCastException.
            mTextView = new WeakReference<TextView>((TextView) view);
        }

        public void bind(final T item) {
            final TextView textView = mTextView.get();
            if (textView == null) {
                return;
            }
            if (item == null) {
                textView.setText(mEmptyText);
            } else if (item instanceof CharSequence) {
                textView.setText((CharSequence) item);
            } else {
                textView.setText(item.toString());
            }
        }
    }

    private final class TextFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // The snapshot is taken only on the first run, so later filter passes all work from
            // this copy and not from the already filtered mObjects.
            if (mOriginalObjects == null) {
                synchronized (this) {
                    mOriginalObjects = new ArrayList<T>(mObjects);
                }
            }
            // A null or empty prefix restores the full snapshot.
            if (TextUtils.isEmpty(prefix)) {
                synchronized (this) {
                    results.values = mOriginalObjects;
                    results.count = mOriginalObjects.size();
                }
            } else {
                final List<T> tempList = new ArrayList<T>(mOriginalObjects.size());
                final String prefixString = prefix.toString().toLowerCase(Locale.getDefault());
                String[] words;
                String valueText;
                for (T value : mOriginalObjects) {
                    if (value == null) {
                        continue;
                    }
                    valueText = value.toString().toLowerCase(Locale.getDefault());
                    // Matching ignores case in the default locale. An item matches when its whole
                    // text, or any word split on spaces, starts with the prefix, so "ban" matches
                    // "Banana" and "Green banana" but not "Abandon". Null items are dropped.
                    if (valueText.startsWith(prefixString)) {
                        tempList.add(value);
                    } else {
                        words = valueText.split(" ");
                        for (String word : words) {
                            if (word.startsWith(prefixString)) {
                                tempList.add(value);
                                // Stops at the first matching word so an item is added only once.
                                break;
                            }
                        }
                    }
                }
                results.values = tempList;
                results.count = tempList.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            mObjects = (List<T>) results.values;
            // An empty result signals invalidated instead of changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
