package filters;

import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;

import helpers.Convert;

/**
 * Flags a number out of its range by showing the text in red. Text that is not a number is
 * flagged too; an empty field is not. Each field needs its own validator, since the red mark is
 * one span that the validator sets and removes.
 */
public final class RangeValidator implements TextWatcher
{
    private final double mMin;
    private final double mMax;
    private final ForegroundColorSpan mInvalidSpan = new ForegroundColorSpan(Color.RED);
    
    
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
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
    
    @Override
    public void afterTextChanged(Editable s)
    {
        double value = Convert.toDouble(s, Double.NaN);
        // NaN fails both comparisons, so text that is not a number counts as out of range.
        if (s.length() > 0 && !(value >= mMin && value <= mMax))
            s.setSpan(mInvalidSpan, 0, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        else
            s.removeSpan(mInvalidSpan);
    }
    
}
