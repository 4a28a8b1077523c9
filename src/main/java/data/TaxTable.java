/*
 * Builds per-rate totals for a document as a map from tax rate to net, tax and gross amounts.
 * generate clears the map, then sums item values on one side only: gross when the document uses
 * gross calculation, net otherwise. It then derives the other two amounts for each rate.
 */
package data;

import helpers.Calculations;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

public final class TaxTable extends HashMap<Double, TaxTable.Entry> {

    public final class Entry implements Cloneable, Serializable {

        public BigDecimal net;
        public BigDecimal tax;
        public BigDecimal gross;

        public Entry() {
            net = BigDecimal.ZERO;
            tax = BigDecimal.ZERO;
            gross = BigDecimal.ZERO;
        }

    }

    /**
     * Every call rebuilds the table from scratch, so earlier entries never carry over.
     */
    public void generate(Document document) {

        clear();

        // sum items
        for (Item item : document.getItems()) {

            if (!containsKey(item.taxRate))
                put(item.taxRate, new Entry());

            Entry entry = get(item.taxRate);

            // Only the side matching the calculation mode is summed here; the other two amounts
            // stay zero until the second loop fills them in.
            if (document.grossCalculation)
                entry.gross = entry.gross.add(Calculations.getValue(item.grossPrice, item.quantity,
                        item.returnedQuantity));
            else
                entry.net = entry.net.add(Calculations.getValue(item.netPrice, item.quantity,
                        item.returnedQuantity));

            put(item.taxRate, entry);
        }

        // calculate
        for (double taxRate : this.keySet()) {

            Entry entry = get(taxRate);

            // Zero and negative rates carry no tax: net and gross are set equal and tax stays
            // zero.
            if (taxRate > 0) {

                // Rate turned into an exact ratio, e.g. 23 gives 0.23 and 5.5 gives 0.055.
                BigDecimal taxRatio = BigDecimal.valueOf(taxRate).movePointLeft(2);

                if (document.grossCalculation) {
                    // Net is rounded half-up to two places and tax is taken as the difference, so
                    // net plus tax always equals gross exactly; e.g. gross 123.00 at rate 23 gives
                    // net 100.00 and tax 23.00.
                    entry.net = entry.gross.divide(BigDecimal.ONE.add(taxRatio), 2, RoundingMode.HALF_UP);
                    entry.tax = entry.gross.subtract(entry.net);

                } else {
                    // Tax is rounded half-up to two places and added to net; e.g. net 100.00 at
                    // rate 5.5 gives tax 5.50 and gross 105.50.
                    entry.tax = entry.net.multiply(taxRatio).setScale(2, RoundingMode.HALF_UP);
                    entry.gross = entry.net.add(entry.tax);

                }

            } else {

                if (document.grossCalculation)
                    entry.net = entry.gross;
                else
                    entry.gross = entry.net;
            }

            put(taxRate, entry);
        }
    }
}
