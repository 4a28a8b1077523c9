/*
 * Shows the items of a Report in a list, one row per ReportItem, with its title, count and net,
 * gross and cash amounts. The constructor and setReport put the report's item list into the
 * inherited mObjects list. createBinder gives each row view a ReportItemBinder, which looks up its
 * five TextViews once and fills them in bind using one shared two-decimal number format.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mayer.esale.R;

import data.Report;
import data.ReportItem;

import helpers.Preferences;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public final class ReportAdapter extends BindingAdapter<ReportItem> {

    protected Report mReport;
    protected NumberFormat mDecimalFormat;

    public ReportAdapter(Context context, Report report) {
        // A null report hands the base class a null list, so the adapter starts with no rows.
        super(context, R.layout.listitem_report, report != null ? report.getItems() : null);
        // Amounts use the region from the app preferences, with exactly two decimals and no
        // grouping separators, so 1234.5 shows as 1234.50 with the region's decimal mark.
        mDecimalFormat = DecimalFormat.getInstance(new Preferences(context).getRegion());
        mDecimalFormat.setMinimumFractionDigits(2);
        mDecimalFormat.setMaximumFractionDigits(2);
        mDecimalFormat.setGroupingUsed(false);
        mReport = report;
    }

    public void setReport(Report report) {
        // Passing the instance already held returns early, so listeners are not notified again.
        if (mReport == report) {
            return;
        }
        mReport = report;
        if (mReport == null) {
            mObjects = null;
            // Clearing the report signals that the data is invalid rather than changed, since
            // there is no list left to show.
            notifyDataSetInvalidated();
        } else {
            mObjects = mReport.getItems();
            notifyDataSetChanged();
        }
    }

    @Override
    protected Binder<ReportItem> createBinder(View view) {
        return new ReportItemBinder(view);
    }

    private final class ReportItemBinder implements Binder<ReportItem> {
        private TextView mTitle;
        private TextView mCount;
        private TextView mNetValue;
        private TextView mGrossValue;
        private TextView mCashValue;

        public ReportItemBinder(View view) {
            mTitle = (TextView) view.findViewById(R.id.txtTitle);
            mCount = (TextView) view.findViewById(R.id.txtCount);
            mNetValue = (TextView) view.findViewById(R.id.txtNet);
            mGrossValue = (TextView) view.findViewById(R.id.txtGross);
            mCashValue = (TextView) view.findViewById(R.id.txtCash);
        }

        @Override
        public void bind(ReportItem item) {
            mTitle.setText(item.getName(mResources));
            mCount.setText(Integer.toString(item.count));
            mCount.setVisibility(item.hasCount() ? View.VISIBLE : View.GONE);
            mNetValue.setText(mDecimalFormat.format(item.net));
            // The amount fields hide with INVISIBLE and keep their space, while the count uses
            // GONE and gives its space up.
            mNetValue.setVisibility(item.hasNetValue() ? View.VISIBLE : View.INVISIBLE);
            mGrossValue.setText(mDecimalFormat.format(item.gross));
            mGrossValue.setVisibility(item.hasGrossValue() ? View.VISIBLE : View.INVISIBLE);
            mCashValue.setText(mDecimalFormat.format(item.cash));
            mCashValue.setVisibility(item.hasCashValue() ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
