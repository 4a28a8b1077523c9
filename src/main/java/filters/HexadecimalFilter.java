package filters;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * Lets only hexadecimal digits into the text, in upper case: "1b x2" is entered as "1B2".
 */
public final class HexadecimalFilter implements InputFilter
{
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        StringBuilder result = new StringBuilder(end - start);
        for (int i = start; i < end; i++)
        {
            char c = Character.toUpperCase(source.charAt(i));
            if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F'))
                result.append(c);
        }
        // null keeps the source as it is, with its spans.
        return TextUtils.equals(result, source.subSequence(start, end)) ? null : result;
    }
    
}
