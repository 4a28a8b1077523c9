package filters;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits a decimal number to a number of digits after its decimal point, and to a single point.
 * The point is '.', the form the text is stored and parsed in; ',' counts as a point as well.
 */
public final class DecimalFilter implements InputFilter
{
    /** Two decimal places, for money. */
    public static final DecimalFilter PRECISION_DOUBLE = new DecimalFilter(2);
    /** Three decimal places, for quantities. */
    public static final DecimalFilter PRECISION_TRIPLE = new DecimalFilter(3);
    
    private final int mDigits;
    
    
    /**
     * digits is the largest number of digits allowed after the point; 0 allows no point at all.
     */
    public DecimalFilter(int digits)
    {
        mDigits = digits;
    }
    
    /**
     * Keeps the longest start of the inserted text that leaves a valid number, so a typed
     * character that would break the rule is refused, and pasted or set text is cut to fit,
     * e.g. "1.2345" becomes "1.23" with two digits. Deletions always pass.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        if (start == end || isValid(source, start, end, dest, dstart, dend))
            return null;
        for (int i = end - 1; i > start; i--)
        {
            if (isValid(source, start, i, dest, dstart, dend))
                return source.subSequence(start, i);
        }
        // Nothing of the insertion fits, so the replaced text is kept as it was.
        return dest.subSequence(dstart, dend);
    }
    
    private boolean isValid(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        StringBuilder text = new StringBuilder(dest.length() + end - start);
        text.append(dest, 0, dstart).append(source, start, end).append(dest, dend, dest.length());
        int point = -1;
        for (int i = 0, length = text.length(); i < length; i++)
        {
            char c = text.charAt(i);
            if (c == '.' || c == ',')
            {
                if (point > -1)
                    return false;
                point = i;
            }
        }
        return point < 0 || (mDigits > 0 && text.length() - point - 1 <= mDigits);
    }
    
}
