package io;

import android.text.TextUtils;

/**
 * Transfer location.
 */
public final class TransferLocation
{
    /** Source file path. */
    private final String mSource;
    /** Target file path. */
    private final String mTarget;

    /**
     * Creates a {@link TransferLocation} instance.
     *
     * @param source The source file path.
     * @param target The target file path.
     */
    public TransferLocation(String source, String target)
    {
        // Both paths must be non-null, so hashCode and equals never meet null fields.
        if (source == null)
        {
            throw new IllegalArgumentException("Source is null");
        }

        if (target == null)
        {
            throw new IllegalArgumentException("Target is null");
        }

        mSource = source;
        mTarget = target;
    }

    /**
     * Returns a hash code for this location.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;

        // Order matters: (a, b) and (b, a) usually hash differently. result = 31 × (31 +
        // hash(source)) + hash(target).
        result = prime * result + mSource.hashCode();
        result = prime * result + mTarget.hashCode();

        return result;
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     */
    @Override
    public boolean equals(Object object)
    {
        if (this == object)
        {
            return true;
        }

        // The class is final, so instanceof keeps equals symmetric.
        if (object instanceof TransferLocation)
        {
            TransferLocation o = (TransferLocation)object;

            // Compares contents, not identity; equal locations from different objects match.
            if (!TextUtils.equals(mSource, o.mSource)
                    || !TextUtils.equals(mTarget, o.mTarget))
            {
                return false;
            }

            return true;
        }

        return false;
    }

    /** Gets the source file path. */
    public String getSource()
    {
        return mSource;
    }

    /** Gets the target file path. */
    public String getTarget()
    {
        return mTarget;
    }
}
