/*
 * Holds a report's start and end dates and an initially empty list of ReportItem rows, which
 * getItems exposes directly so callers fill it.
 */
package data;

import java.util.ArrayList;
import java.util.Date;

import print.Printable;

public final class Report implements Printable
{
    private Date mStart, mEnd;
    private ArrayList<ReportItem> mItems;

    public Report(Date start, Date end)
    {
        mStart = start;
        mEnd = end;

        mItems = new ArrayList<ReportItem> (10);
    }

    public Date getStart()
    {
        return mStart;
    }

    public Date getEnd()
    {
        return mEnd;
    }

    public ArrayList<ReportItem> getItems()
    {
        return mItems;
    }
}
