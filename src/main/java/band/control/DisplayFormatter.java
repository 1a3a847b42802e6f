/*
 * Formats numbers with at most two decimals, e.g. 3.14159 as 3.14.
 */
package band.control;

import java.text.DecimalFormat;

public class DisplayFormatter {
    public DecimalFormat formatter = new DecimalFormat("#.##");
}
