package helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.mayer.esale.R;

/**
 * Every overload ends in the CharSequence variant, so all toasts use the view_toast layout rather
 * than the platform default.
 */
public final class Toast
{
    /**
     * Displays a toast containing the specified text.
     */
    public static void show(Context context, int textRes)
    {
        show(context, context.getString(textRes), android.widget.Toast.LENGTH_SHORT);
    }

    /**
     * Displays a toast containing the specified text.
     */
    public static void show(Context context, CharSequence text)
    {
        show(context, text, android.widget.Toast.LENGTH_SHORT);
    }

    /**
     * Displays a toast containing the specified text for the specified duration.
     */
    public static void show(Context context, int textRes, int duration)
    {
        show(context, context.getString(textRes), duration);
    }

    /**
     * Displays a toast containing the specified text for the specified duration.
     */
    @SuppressLint("InflateParams")
    public static void show(Context context, CharSequence text, int duration)
    {
        android.widget.Toast toast = new android.widget.Toast(context);
        // Inflated with no parent because the toast window hosts the view; the lint warning about
        // that is suppressed on this method.
        View view = LayoutInflater.from(context).inflate(R.layout.view_toast, null);
        toast.setView(view);
        // Must come after setView, since setText writes into the message text view of the view
        // already set.
        toast.setText(text);
        toast.setDuration(duration);
        toast.show();
    }
}
