/*
 * Holds one summary row of a report: a type code plus an optional count and optional net, gross
 * and cash totals read from a cursor. SQL null maps to -1 for the count and to NaN for the totals,
 * and the has methods test for those markers, so callers should check them before showing a value.
 * getName and getTypeName turn the type code into two different localized strings, and the item
 * keeps a link to its Report and an SQL text that callers set and read back.
 */
package data;

import android.content.res.Resources;
import android.database.Cursor;

import com.mayer.esale.R;

import print.Printable;

public final class ReportItem implements Printable
{
    private Report mReport;
    /**
     * Query text stays null until setQuery is called; nothing in this class runs it.
     */
    private String mSql;

    public final int type;
    public final int count;
    public final double net, gross, cash;

    public ReportItem(Report header, Cursor cursor)
    {
        //Load properties:
        type = cursor.getInt(0);
        // -1 stands for a missing count, so hasCount accepts only zero or more.
        count = cursor.isNull(1) ? -1 : cursor.getInt(1);
        // NaN marks a missing total; comparisons with NaN are always false, so use the has methods
        // instead of equality tests.
        net = cursor.isNull(2) ? Double.NaN : cursor.getDouble(2);
        gross = cursor.isNull(3) ? Double.NaN : cursor.getDouble(3);
        // Same null mapping as net and gross, written with the test inverted.
        cash = !cursor.isNull(4) ? cursor.getDouble(4) : Double.NaN;

        mReport = header;
    }

    public boolean hasCount()
    {
        return count >= 0;
    }

    public boolean hasNetValue()
    {
        return !Double.isNaN(net);
    }

    public boolean hasGrossValue()
    {
        return !Double.isNaN(gross);
    }

    public boolean hasCashValue()
    {
        return !Double.isNaN(cash);
    }

    public Report getReport()
    {
        return mReport;
    }

    /**
     * Returns the display name for the row type from the report_item resources, or null for a type
     * outside the constants below.
     */
    public String getName(Resources res)
    {
        switch(type)
        {
            case TYPE_INVOICE:
                return res.getString(R.string.report_item_invoices);
            case TYPE_RECEIPT:
                return res.getString(R.string.report_item_receipts);
            case TYPE_DELIVERY_PROOF:
                return res.getString(R.string.report_item_delivery_proofs);
            case TYPE_RECOVERY_EVIDENCE:
                return res.getString(R.string.report_item_recovery_evidences);
            case TYPE_SALES:
                return res.getString(R.string.report_item_sales);
            case TYPE_ORDER:
                return res.getString(R.string.report_item_orders);
            case TYPE_TURNOVER:
                return res.getString(R.string.report_item_turnover);

            case TYPE_CASH_INCOME:
                return res.getString(R.string.report_item_cash_income);
            case TYPE_CASH_EXPENDITURE:
                return res.getString(R.string.report_item_cash_expenditure);
            case TYPE_CASH:
                return res.getString(R.string.report_item_cash);
            case TYPE_CASH_TOTAL:
                return res.getString(R.string.report_item_cash_total);

            case TYPE_WAREHOUSE_INCOMING:
                return res.getString(R.string.report_item_warehouse_in);
            case TYPE_WAREHOUSE_OUTGOING:
                return res.getString(R.string.report_item_warehouse_out);
            case TYPE_WAREHOUSE_OPERATION:
                return res.getString(R.string.report_item_warehouse_ops);

            default:
                return null;
        }
    }

    /**
     * Draws on a different set of resources than getName, keyed by the same type codes; unknown
     * types also give null.
     */
    public String getTypeName(Resources res)
    {
        switch(type)
        {
            case TYPE_INVOICE:
                return res.getString(R.string.reports_data_FK);
            case TYPE_RECEIPT:
                return res.getString(R.string.reports_data_PR);
            case TYPE_DELIVERY_PROOF:
                return res.getString(R.string.reports_data_DD);
            case TYPE_RECOVERY_EVIDENCE:
                return res.getString(R.string.reports_data_DZ);
            case TYPE_SALES:
                return res.getString(R.string.reports_data_SALES);
            case TYPE_ORDER:
                return res.getString(R.string.reports_data_ZA);
            case TYPE_TURNOVER:
                return res.getString(R.string.reports_data_TURNOVER);

            case TYPE_CASH_INCOME:
                return res.getString(R.string.reports_data_KP);
            case TYPE_CASH_EXPENDITURE:
                return res.getString(R.string.reports_data_KW);
            case TYPE_CASH:
                return res.getString(R.string.reports_data_CASH);
            case TYPE_CASH_TOTAL:
                return res.getString(R.string.reports_data_CASH_TOTAL);

            case TYPE_WAREHOUSE_INCOMING:
                return res.getString(R.string.reports_data_MP);
            case TYPE_WAREHOUSE_OUTGOING:
                return res.getString(R.string.reports_data_MW);
            case TYPE_WAREHOUSE_OPERATION:
                return res.getString(R.string.reports_data_WAREHOUSE_OPS);

            default:
                return null;
        }
    }

    public String getQuery()
    {
        return mSql;
    }

    public void setQuery(String sql)
    {
        mSql = sql;
    }

    /**
     * Document totals use codes 0 to 6, cash totals 7 to 10 and warehouse totals 11 to 13; getName
     * and getTypeName cover every one.
     */
    public static final int TYPE_INVOICE = 0;
    public static final int TYPE_RECEIPT = 1;
    public static final int TYPE_DELIVERY_PROOF = 2;
    public static final int TYPE_RECOVERY_EVIDENCE = 3;
    public static final int TYPE_SALES = 4;
    public static final int TYPE_ORDER = 5;
    public static final int TYPE_TURNOVER = 6;

    public static final int TYPE_CASH_INCOME = 7;
    public static final int TYPE_CASH_EXPENDITURE = 8;
    public static final int TYPE_CASH = 9;
    public static final int TYPE_CASH_TOTAL = 10;

    public static final int TYPE_WAREHOUSE_INCOMING = 11;
    public static final int TYPE_WAREHOUSE_OUTGOING = 12;
    public static final int TYPE_WAREHOUSE_OPERATION = 13;
}
