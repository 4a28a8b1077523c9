/*
 * Holds a start and end date that the constructor checks once: a null start becomes the epoch, a
 * null end becomes the largest Date, and a start after the end throws. Equal start and end are
 * allowed. Equality and hash compare both dates, and the getters return the stored Date objects
 * themselves rather than copies.
 */
package data;

import java.io.Serializable;
import java.util.Date;

public final class DateRange implements Serializable, Cloneable
{
	public static final Date MIN_DATE = new Date(0);
	/**
	 * Long.MAX_VALUE milliseconds, the largest instant a Date can hold, so a range without an end
	 * covers any later date.
	 */
	public static final Date MAX_DATE = new Date(Long.MAX_VALUE);

	/** Deklaracje zmiennych */
	protected final Date mStart;
	protected final Date mEnd;

	/** Konstruktor */
	public DateRange(Date start, Date end)
	{
		if (start == null) start = MIN_DATE;
		if (end == null) end = MAX_DATE;

		// Sprawdź prawidłowość zakresu
		if (start.after(end)) throw new IllegalArgumentException("Starting date is after ending date");

		// Zapisz zmienne
		this.mStart = start;
		// The caller's Date objects are kept as given, so changing them later changes this range
		// as well.
		this.mEnd = end;
	}

	/** Przeciążone metody */
	public int hashCode()
	{
		final int PRIME = 31;
		int result = 1;

		result = PRIME * result + (this.mStart.hashCode());
		result = PRIME * result + (this.mEnd.hashCode());
		return result;
	}

	public boolean equals(Object that)
	{
		if (this == that) return true;
		if (that instanceof DateRange)
		{
			DateRange range = (DateRange) that;
			return this.mStart.equals(range.mStart) && this.mEnd.equals(range.mEnd);
		}

		return false;
	}

	public Date getStart()
	{
		return mStart;
	}

	public Date getEnd()
	{
		return mEnd;
	}
}
