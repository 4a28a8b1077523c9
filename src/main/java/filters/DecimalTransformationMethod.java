package filters;

import android.text.method.ReplacementTransformationMethod;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Shows the '.' of a stored decimal number as the decimal separator of a region, e.g. ',' for
 * Poland, while the text itself keeps the '.' it is parsed with.
 */
public final class DecimalTransformationMethod extends ReplacementTransformationMethod
{
    private static final char[] ORIGINAL = { '.' };
    
    private final char[] mReplacement;
    
    
    public DecimalTransformationMethod(Locale region)
    {
        mReplacement = new char[] { DecimalFormatSymbols.getInstance(region).getDecimalSeparator() };
    }
    
    @Override
    protected char[] getOriginal()
    {
        return ORIGINAL;
    }
    
    @Override
    protected char[] getReplacement()
    {
        return mReplacement;
    }
    
}
