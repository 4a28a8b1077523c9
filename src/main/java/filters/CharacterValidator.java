package filters;

import android.text.Editable;
import android.text.TextUtils;

/**
 * Strips unwanted characters from text as it is edited.
 */
public final class CharacterValidator
{
    /**
     * Removes from editable every character found in invalidChars. A null or empty set removes
     * nothing. Each character is deleted on its own, so the cursor stays where it was, and the
     * search starts over after each deletion, since the deletion may run this method again from
     * a TextWatcher.
     */
    public static void removeInvalidChars(Editable editable, CharSequence invalidChars)
    {
        if (editable == null || TextUtils.isEmpty(invalidChars))
            return;
        int index;
        while ((index = indexOfAny(editable, invalidChars)) > -1)
            editable.delete(index, index + 1);
    }
    
    private static int indexOfAny(CharSequence text, CharSequence chars)
    {
        for (int i = 0, length = text.length(); i < length; i++)
        {
            if (TextUtils.indexOf(chars, text.charAt(i)) > -1)
                return i;
        }
        return -1;
    }
    
}
