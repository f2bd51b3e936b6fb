/*
 * Immutable pair of a Double and a String, either of which may be null, fixed by the constructor
 * and read back through the two getters.
 */
package sk.aldadex.gox.expressionlist;

public class DoubleString {

    private final Double doubleValue;
    private final String stringValue;

    public DoubleString(Double doubleValue, String stringValue) {
        this.doubleValue = doubleValue;
        this.stringValue = stringValue;
    }

    public Double getDouble() {
        return doubleValue;
    }

    public String getString() {
        return stringValue;
    }
}
