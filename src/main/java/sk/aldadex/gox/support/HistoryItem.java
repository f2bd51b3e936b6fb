/*
 * Holds one serializable history entry built from an Expression: its HTML form, its caption, a
 * minute-precision timestamp and a file name taken from the same clock reading. Formula, caption
 * and found can be changed later, while datetime and fileName are fixed once constructed.
 */
package sk.aldadex.gox.support;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import sk.aldadex.gox.expressionlist.Expression;

public class HistoryItem implements Serializable {
    /**
     * A fixed serial version keeps previously serialized instances readable after compatible
     * changes to the class.
     */
    private static final long serialVersionUID = -7041356787709220723L;

    /**
     * Locale.US fixes the digits and symbols used whatever the device locale. The pattern drops
     * seconds, so two items made in the same minute share a datetime.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    private String datetime;
    private String formula;
    private String caption;
    private String fileName;
    private boolean found;


    public HistoryItem(Expression expression) {
        // The clock is read once so datetime and fileName describe the same instant. found is not
        // set here and stays false.
        final long currentTime = System.currentTimeMillis();

        formula = expression.toHtml();
        datetime = sdf.format(new Date(currentTime));
        caption = expression.getCaption();

        // The file name is "formula_" followed by epoch milliseconds. For example, a time of 1700
        // gives "formula_1700".
        fileName = "formula_" + currentTime;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isFound() {
        return found;
    }

    public void setFound(boolean found) {
        this.found = found;
    }
}
