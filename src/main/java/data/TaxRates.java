/*
 * Maps up to seven tax rate values to letter symbols A to G by their position in the table. Slots
 * that are never filled keep negative placeholder values.
 */
package data;

public final class TaxRates {

    /**
     * Seven slots: the first six default to -2 and the last to -1.
     */
    private double[] mRates = new double[] { -2, -2, -2, -2, -2, -2, -1 };

    public TaxRates() {
        // empty
    }

    public TaxRates(double[] values) {
        this();
        // Copies at most seven values; with a shorter array, the remaining slots keep their
        // defaults.
        System.arraycopy(values, 0, mRates, 0, Math.min(values.length, 7));
    }

    public char getSymbol(double value) {
        // The slot index becomes a letter, so a rate found at index 2 gives 'C'. A missing rate
        // throws.
        return (char) ('A' + this.findValueOrThrow(value));
    }

    public int findValue(double value) {

        for (int i = 0; i < 7; i++) {
            if (mRates[i] == value)
                return i;
        }

        return -1;
    }

    public int findValueOrThrow(double value) {

        int index = this.findValue(value);
        if (index == -1)
            throw new IllegalArgumentException("Value not found: " + value);

        return index;
    }

}
