/*
 * Checked exception without message or cause, so callers must catch or declare it.
 */
package sk.aldadex.gox.expressionlist;

public class DivisionByZeroException extends Exception {
    private static final long serialVersionUID = 2948311790021997927L;

    public DivisionByZeroException() {
        super();
    }
}
