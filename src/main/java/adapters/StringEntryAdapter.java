/*
 * Lists StringEntry key/value pairs in two-column rows. Each row's binder fills the key view from
 * the entry's title, or from its id when the title is null, and fills the value view from its
 * value.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mayer.esale.R;

import data.StringEntry;

import java.util.List;

public final class StringEntryAdapter extends BindingAdapter<StringEntry> {

    public StringEntryAdapter(Context context, List<StringEntry> data) {
        super(context, R.layout.listitem_details, data);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the entry's own id field, so this needs a non-null list and a position
        // inside it.
        return mObjects.get(position).id;
    }

    @Override
    protected Binder<StringEntry> createBinder(View view) {
        return new StringEntryBinder(view);
    }

    private final class StringEntryBinder implements Binder<StringEntry> {

        private TextView mTextView1;
        private TextView mTextView2;

        public StringEntryBinder(View view) {
            mTextView1 = (TextView) view.findViewById(R.id.txtKey);
            mTextView2 = (TextView) view.findViewById(R.id.txtValue);
        }

        @Override
        public void bind(StringEntry entry) {
            String title = entry.title;
            if (title != null) {
                mTextView1.setText(title);
            } else {
                mTextView1.setText(entry.id);
            }
            mTextView2.setText(entry.value);
        }
    }
}
