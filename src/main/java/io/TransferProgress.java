package io;

import android.os.SystemClock;

/**
 * Transfer progress.
 */
public final class TransferProgress
{
    /** Progress of the transfer. */
    private int mProgress;
    /** Last update in ms (SystemClock.uptimeMillis()). */
    private long mLastUpdated;

    /**
     * Creates a {@link TransferProgress} instance.
     *
     * @param location The location being transfered.
     * @param progress The progress of the transfering.
     */
    public TransferProgress(TransferLocation location, int progress)
    {
        // mLastUpdated starts at 0, so the first change normally notifies.
        super();

        mProgress = progress;
    }

    /**
     * Gets the progress of the transfering.
     *
     * @return Progress of the transfer.
     */
    public int getProgress()
    {
        return mProgress;
    }

    /**
     * Sets the transfer progress.
     *
     * @return True if the listener should be notified,
     *         false otherwise.
     */
    public boolean setProgress(int progress)
    {
        // Setting the same value again never notifies.
        if (mProgress != progress)
        {
            // Stored even when the notification is throttled, so getProgress always returns the
            // latest value.
            mProgress = progress;

            final long time = SystemClock.uptimeMillis();

            // Filters notifications that occur too often
            if (time - mLastUpdated >= 200)
            {
                mLastUpdated = time;

                // Notify the listener
                return true;
            }
        }

        return false;
    }
}
