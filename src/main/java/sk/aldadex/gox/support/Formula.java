/*
 * Room entity that is also Serializable, holding one saved formula's stored HTML, caption, found
 * flag, timestamp and name of its expression file.
 */
package sk.aldadex.gox.support;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.Date;

import sk.aldadex.gox.expressionlist.Expression;

@Entity
public class Formula implements Serializable {
  private static final long serialVersionUID = 1L;
  /**
   * With autoGenerate, an id of 0 tells Room to assign a new key on insert.
   */
  @PrimaryKey(autoGenerate=true)
  public long id;
  public String datetime;
  public boolean found;
  public String fileName;
  public String formula;
  public String caption;

  public Formula() {}
  public Formula(Expression expr) {
    long time = System.currentTimeMillis();
    this.formula = expr.toHtml();
    this.datetime = DataManager.sdf.format(new Date(time));
    this.caption = expr.getCaption();
    this.found = false;
    // The file name reuses the same millisecond time as datetime, so time 1000 gives formula_1000.
    this.fileName = "formula_" + time;
  }
}
