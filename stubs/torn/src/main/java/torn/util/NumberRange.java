// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.util;

/** A range of numbers, bounds included; a null bound leaves that side open. */
public class NumberRange {
    private final Number min;
    private final Number max;

    public NumberRange(Number min, Number max) {
        this.min = min;
        this.max = max;
    }

    public Number getMin() {
        return min;
    }

    public Number getMax() {
        return max;
    }

    public boolean contains(Number n) {
        return (min == null || compare(n, min) >= 0) && (max == null || compare(n, max) <= 0);
    }

    private static int compare(Number a, Number b) {
        return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
    }
}
