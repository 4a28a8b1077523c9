package filters;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a licence key field in the form of a key: hexadecimal digits in upper case, which may be
 * grouped with '-'. Other characters are removed as they are typed. Whether the key is valid is
 * not decided here.
 */
public final class LicenseValidator implements TextWatcher
{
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
        // Each change calls this method again from inside, so the length and characters are read
        // anew on every step; the inner call only ever fixes characters from i on.
        for (int i = 0; i < s.length();)
        {
            char c = s.charAt(i);
            if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || c == '-')
                i++;
            else if (c >= 'a' && c <= 'f')
                s.replace(i, i + 1, String.valueOf(Character.toUpperCase(c)));
            else
                s.delete(i, i + 1);
        }
    }
    
}
