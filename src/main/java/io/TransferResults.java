package io;

/**
 * Files transfer results.
 */
public final class TransferResults
{
    /** Location array. */
    private final TransferLocation[] mLocations;
    /** Results array. */
    private final boolean[] mResults;

    /**
     * Creates a {@link TransferResults} instance.
     */
    public TransferResults(TransferLocation[] locations)
    {
        if (locations == null)
        {
            throw new IllegalArgumentException("Locations is null");
        }

        // The array is kept by reference; the result at index i belongs to locations[i].
        mLocations = locations;
        // All results start as false until they are set.
        mResults = new boolean[locations.length];
    }

    /** Gets the array size. */
    public int size()
    {
        return mResults.length;
    }

    /**
     * Returns the result for the specified index.
     */
    public boolean getResult(int index)
    {
        // An index outside [0, size()) throws ArrayIndexOutOfBoundsException.
        return mResults[index];
    }

    /**
     * Returns the location for the specified index.
     */
    public TransferLocation getLocation(int index)
    {
        return mLocations[index];
    }

    /**
     * Finds the index for a location object.
     *
     * @return The index of the location object or -1 if not found.
     */
    public int findLocation(TransferLocation location)
    {
        for (int i = 0, length = mLocations.length; i < length; ++i)
        {
            // Matches by equals, so an equal but distinct location is found; with duplicates the
            // first index wins.
            if (mLocations[i].equals(location))
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Sets the result for the specified index.
     */
    public void setResult(int index, boolean result)
    {
        mResults[index] = result;
    }

    /**
     * Sets the result of the specified location.
     *
     * @param location The specified location to update.
     * @param result   The result to set.
     */
    public void setResult(TransferLocation location, boolean result)
    {
        int index = findLocation(location);

        // An unknown location gives index -1, so setResult throws ArrayIndexOutOfBoundsException.
        setResult(index, result);
    }
}
