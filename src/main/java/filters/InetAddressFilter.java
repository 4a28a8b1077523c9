package filters;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets into the text only the characters of a host name or an IP address: ASCII letters and
 * digits, '.', '-', and ':' for IPv6. Spaces and anything else are dropped.
 */
public final class InetAddressFilter implements InputFilter
{
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        StringBuilder result = new StringBuilder(end - start);
        for (int i = start; i < end; i++)
        {
            char c = source.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '-' || c == ':')
                result.append(c);
        }
        // null keeps the source as it is, with its spans.
        return result.length() == end - start ? null : result;
    }
    
}
