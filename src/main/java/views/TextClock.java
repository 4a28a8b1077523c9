/*
 * A text view that shows the current time through a SimpleDateFormat and keeps it current while
 * attached to a window. Updates come from system time broadcasts and, when the pattern contains
 * seconds, from a ticker that reposts itself on the view's handler at each whole second of uptime.
 * mTimeZone fixes the zone. When it is null, the clock follows the system default and rebuilds its
 * calendar on time-zone broadcasts. onFormatChanged keeps the ticker in step with pattern changes,
 * and onTimeChanged renders the text.
 */
package views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class TextClock extends TextView
{
    /**
     * Guards against registering or unregistering the receiver twice.
     */
    protected boolean mAttached;
    protected boolean mHasSeconds;
    /**
     * Calendar in the chosen or the default zone; createTime replaces it rather than adjusting it.
     */
    protected Calendar mTime;
    protected String mTimeZone;
    protected SimpleDateFormat mFormat;
    protected FieldPosition mPosition;
    protected StringBuffer mBuffer;
    private final Runnable mTicker = new Runnable()
        {
            @Override
            public void run()
            {
                onTimeChanged();
                long now = SystemClock.uptimeMillis();
                // Aligns the next run to the next whole second: at uptime 12345 ms the ticker is
                // posted for 13000.
                long next = now + (1000 - now % 1000);
                getHandler().postAtTime(mTicker, next);
            }
        };
    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // A fixed zone ignores time-zone broadcasts; only the default-zone clock takes the
                // new zone from the intent extra.
                if (mTimeZone == null && Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()))
                    createTime(intent.getStringExtra("time-zone"));
                onTimeChanged();
            }
        };
    
    
    public TextClock(Context context)
    {
        this(context, null, android.R.attr.textViewStyle);
    }
    
    public TextClock(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.textViewStyle);
    }
    
    public TextClock(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        mPosition = new FieldPosition(0);
        mBuffer = new StringBuffer(30);
        // mTimeZone is still null here, so the calendar starts in the default zone.
        createTime(mTimeZone);
        // Only sets mHasSeconds; the ticker cannot start before the view is attached.
        onFormatChanged(false);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (!mAttached)
        {
            mAttached = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            getContext().registerReceiver(mIntentReceiver, filter, null, getHandler());
            // Rebuilds the calendar so that a zone change made while the view was detached is
            // picked up.
            createTime(mTimeZone);
            // The ticker renders on its first run. Without seconds, one render here covers the
            // time until the next broadcast.
            if (mHasSeconds)
                mTicker.run();
            else
                onTimeChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (mAttached)
        {
            getContext().unregisterReceiver(mIntentReceiver);
            // Removes a pending ticker so it does not run on a detached view.
            getHandler().removeCallbacks(mTicker);
            mAttached = false;
        }
    }
    
    protected void onTimeChanged()
    {
        mTime.setTimeInMillis(System.currentTimeMillis());
        // format appends to the buffer, so the buffer is emptied first.
        mBuffer.setLength(0);
        // Formats in the calendar's zone so the text follows setTimeZone.
        mFormat.setTimeZone(mTime.getTimeZone());
        setText(mFormat.format(mTime.getTime(), mBuffer, mPosition));
    }
    
    protected void onFormatChanged(boolean updateTicker)
    {
        boolean hadSeconds = mHasSeconds;
        // Any 's' anywhere in the pattern counts as a seconds field.
        mHasSeconds = mFormat.toPattern().indexOf('s') > -1;
        // The ticker changes only while attached and only when seconds appear or disappear;
        // otherwise onAttachedToWindow starts it.
        if (updateTicker && mAttached && hadSeconds != mHasSeconds)
        {
            if (hadSeconds) getHandler().removeCallbacks(mTicker);
            else mTicker.run();
        }
    }
    
    public String getTimeZone()
    {
        return mTimeZone;
    }
    
    public String getFormat()
    {
        return mFormat.toPattern();
    }
    
    public void setFormat(String pattern)
    {
        mFormat.applyPattern(pattern);
        onFormatChanged(true);
        onTimeChanged();
    }
    
    public void setFormat(int dateStyle, int timeStyle)
    {
        // A style below 0 leaves that part out. dateStyle -1 with timeStyle SHORT gives a short
        // time only, and both at -1 give a medium time. Unlike setFormat(String), this replaces
        // mFormat.
        mFormat = (SimpleDateFormat) (dateStyle > -1 && timeStyle > -1 ? DateFormat.getDateTimeInstance(
                dateStyle, timeStyle) : timeStyle > -1 ? DateFormat.getTimeInstance(timeStyle)
                : (dateStyle > -1 ? DateFormat.getDateInstance(dateStyle) : DateFormat
                        .getTimeInstance(DateFormat.MEDIUM)));
        onFormatChanged(true);
        onTimeChanged();
    }
    
    public void setTimeZone(String id)
    {
        // null returns the clock to the default zone and to following time-zone broadcasts.
        mTimeZone = id;
        createTime(id);
        onTimeChanged();
    }

    protected void createTime(String id)
    {
        if (id != null)
            mTime = Calendar.getInstance(TimeZone.getTimeZone(id));
        else
            mTime = Calendar.getInstance();
    }
    
}
