package filters;

import android.text.InputFilter;
import android.widget.EditText;

/**
 * Helpers for the input filters of text fields.
 */
public final class InputFilterUtils
{
    /**
     * Adds filter to the filters of editText. A filter of the same class already there is
     * replaced, so setting a new length or precision twice keeps only the latest one.
     */
    public static void addInputFilter(EditText editText, InputFilter filter)
    {
        InputFilter[] filters = editText.getFilters();
        for (int i = 0; i < filters.length; i++)
        {
            if (filters[i].getClass() == filter.getClass())
            {
                InputFilter[] result = filters.clone();
                result[i] = filter;
                editText.setFilters(result);
                return;
            }
        }
        InputFilter[] result = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, result, 0, filters.length);
        result[filters.length] = filter;
        editText.setFilters(result);
    }
    
}
