// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.swing.JTextField;

import torn.util.NumberRange;

/** A text field for numbers of one class (Integer, Long, BigInteger, ...). */
public class NumericField extends JTextField {
    private final Class numberClass;
    private NumberRange range;

    public NumericField(Class numberClass, int columns) {
        super(columns);
        this.numberClass = numberClass;
        setHorizontalAlignment(RIGHT);
    }

    public void setRange(NumberRange range) {
        this.range = range;
    }

    /**
     * The number typed, or null when the text is empty or not a number. A number outside the
     * range gives null, or with clamp the nearest bound.
     */
    public Number getValue(boolean clamp) {
        String s = getText().trim();
        if (s.isEmpty())
            return null;
        Number n;
        try {
            n = convert(new BigDecimal(s));
        } catch (RuntimeException e) {
            return null;
        }
        if (range != null && !range.contains(n)) {
            if (!clamp)
                return null;
            Number min = range.getMin();
            n = min != null && new BigDecimal(n.toString()).compareTo(new BigDecimal(min.toString())) < 0 ? min : range.getMax();
            n = convert(new BigDecimal(n.toString()));
        }
        return n;
    }

    public void setValue(Number n) {
        setText(n == null ? "" : n.toString());
    }

    private Number convert(BigDecimal d) {
        if (numberClass == Integer.class)
            return d.intValueExact();
        if (numberClass == Long.class)
            return d.longValueExact();
        if (numberClass == Short.class)
            return d.shortValueExact();
        if (numberClass == Byte.class)
            return d.byteValueExact();
        if (numberClass == BigInteger.class)
            return d.toBigIntegerExact();
        if (numberClass == Double.class)
            return d.doubleValue();
        if (numberClass == Float.class)
            return d.floatValue();
        return d;
    }
}
