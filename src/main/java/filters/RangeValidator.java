package filters;

import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;

import helpers.Convert;

/**
 * Keeps a field within its range: an edit that makes the text a number that further typing cannot
 * bring back into the range is undone; a number short of the range is shown in red.
 * Text that is not a number is shown in red; an empty field is not. Each field needs its own
 * validator, since it keeps the field's last text and one span that it sets and removes.
 */
public final class RangeValidator implements TextWatcher
{
    private final double mMin;
    private final double mMax;
    private final ForegroundColorSpan mInvalidSpan = new ForegroundColorSpan(Color.RED);
    private String mBefore;
    private boolean mUndoing;
    
    
    /**
     * A range from 0 to max.
     */
    public RangeValidator(double max)
    {
        this(0.0, max);
    }
    
    /**
     * A range from min to max, both included.
     */
    public RangeValidator(double min, double max)
    {
        mMin = min;
        mMax = max;
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        if (!mUndoing)
            mBefore = s.toString();
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
    
    @Override
    public void afterTextChanged(Editable s)
    {
        double value = Convert.toDouble(s, Double.NaN);
        if (!mUndoing && ((value > mMax && value > 0) || (value < mMin && value < 0)))
        {
            mUndoing = true;
            s.replace(0, s.length(), mBefore);
            mUndoing = false;
            return;
        }
        // NaN fails both comparisons, so text that is not a number counts as out of range.
        if (s.length() > 0 && !(value >= mMin && value <= mMax))
            s.setSpan(mInvalidSpan, 0, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        else
            s.removeSpan(mInvalidSpan);
    }
    
}
