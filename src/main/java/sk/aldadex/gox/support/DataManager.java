package sk.aldadex.gox.support;

import android.content.Context;
import android.net.Uri;
import android.text.Spanned;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.room.Room;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import sk.aldadex.gox.ApplicationGox;
import sk.aldadex.gox.coordinates.Coordinates;
import sk.aldadex.gox.coordinates.CoordinatesFormatException;
import sk.aldadex.gox.expressionlist.DivisionByZeroException;
import sk.aldadex.gox.expressionlist.Expression;
import sk.aldadex.gox.expressionlist.ExpressionFormatException;
import sk.aldadex.gox.expressionlist.ZeroToZeroException;

/**
 * dátová aj výkonná trieda pre históriu výrazov a výpočet výsledkov výrazov
 */
public enum DataManager {
  INSTANCE;
  public static final int EC_DIV_BY_ZERO = 0;
  public static final int EC_ZERO_TO_ZERO = 1;

  /** formát dátumu a času pre históriu */
  public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

  /** konštanta že históra sa nezmenila */
  public static final int HISTORY_NO_CHANGE = 0;
  /** konštanta že sa zmenil len zoznam v histórii */
  public static final int HISTORY_CHANGED_LIST = 2;

  /** názov súboru s históriou */
  private static final String historyFileName = "history";

  private File storageDir;
  /** databáza histórie výrazov */
  private volatile AppDatabase appDatabase;

  public List<Formula> getFormulasTmp() {
    return formulasTmp;
  }
  public void loadFormulasTmp(Context context) {
    List<Boolean> filter = new ArrayList<>(2);
    if (ApplicationGox.getPrefShowFound(context))
      filter.add(true);
    if (ApplicationGox.getPrefShowNotFound(context))
      filter.add(false);
    if (ApplicationGox.getPrefSortBy(context) == ApplicationGox.SORT_BY_DATE)
      formulasTmp = getAppDatabase(context).formulaDao().getFilteredSortedByDate(filter);
    else
      formulasTmp = getAppDatabase(context).formulaDao().getFilteredSortedByName(filter);
  }
  private volatile List<Formula> formulasTmp;

  /** aktuálny výraz */
  private Expression expression;
  private Formula formula;
  /** result expression as Spanned */
  private Spanned resultExpr;
  /** výsledok coordinate as a list */
  private List<Coordinates> resultCoor = new ArrayList<>(10);
  /** contains error code */
  private int resultErrorCode;

  /**
   * nastavenie adresára pre súbory výrazov
   */
  public void setStorageDir(File storageDir) {
    this.storageDir = storageDir;
  }

  public AppDatabase getAppDatabase(Context context) {
    if (appDatabase == null) {
      synchronized (this) {
        if (appDatabase == null) {
          appDatabase = Room.databaseBuilder(context, AppDatabase.class, "gox_formulas").build();
        }
      }
    }
    return appDatabase;
  }
  /**
   * prevod histórie zo súboru do databázy
   */
  public void convertToDb(Context context) {
    File file = new File(storageDir, historyFileName);
    List<HistoryItem> history = null;
    if (file.exists()) {
      history = loadObject(file);
    }
    if (history == null) {
      history = new ArrayList<>(0);
    }
    List<Formula> list = new ArrayList<>(history.size());
    for (HistoryItem ph : history) {
      Formula fi = new Formula();
      fi.found = ph.isFound();
      fi.caption = ph.getCaption();
      fi.datetime = ph.getDatetime();
      fi.fileName = ph.getFileName();
      fi.formula = ph.getFormula();
      list.add(fi);
    }
    getAppDatabase(context).formulaDao().insertAll(list);
    if (file.exists()) file.delete();
  }

  /**
   * importovanie novej formule
   * @param context kontext
   * @param uri uri
   */
  public void importFormula(Context context, Uri uri) throws Exception {
    try (InputStream in = context.getContentResolver().openInputStream(uri);
         ObjectInputStream ois = openFormulaStream(in)) {
      expression = (Expression) ois.readObject();
    }
    expression.clearPhotoPaths();
    recomputeResult();

    formula = new Formula(expression);
    // save
    saveExpression();
  }
  /**
   * otvorí stream formule, ktorý pripustí len triedy aplikácie a základné triedy Javy
   * @param in vstupný stream
   * @return object input stream
   */
  private static ObjectInputStream openFormulaStream(InputStream in) throws IOException {
    return new ObjectInputStream(in) {
      @Override
      protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        String name = desc.getName();
        int dims = 0;
        while (dims < name.length() && name.charAt(dims) == '[') dims++;
        String base = name.substring(dims);
        boolean allowed;
        if (dims > 0 && base.length() == 1) {
          allowed = true;
        } else {
          if (dims > 0 && base.startsWith("L") && base.endsWith(";")) {
            base = base.substring(1, base.length() - 1);
          }
          allowed = base.startsWith("sk.aldadex.gox.")
                  || base.startsWith("java.lang.")
                  || base.startsWith("java.util.");
        }
        if (!allowed) {
          throw new InvalidClassException(name, "unexpected class in formula");
        }
        return super.resolveClass(desc);
      }
    };
  }
  /**
   * spracovanie novej formule
   * @param expr výraz
   * @param caption caption
   * @param checkForX príznak predaný konštruktoru Expression
   * @throws ExpressionFormatException
   */
  public void processNewFormula(String expr, String caption, boolean checkForX)
          throws ExpressionFormatException {
    expression = new Expression(expr, checkForX);
    expression.setCaption(caption);
    recomputeResult();
    formula = new Formula(expression);
    // save
    saveExpression();
  }
  public void addNewFormula(Context context) {
    formula.id = getAppDatabase(context).formulaDao().insert(formula);
    historyChanged = HISTORY_CHANGED_LIST;
  }
  /**
   * editovanie formule
   * @param expr výraz
   * @param caption caption
   * @param checkForX príznak predaný konštruktoru Expression
   * @throws ExpressionFormatException
   */
  public void editFormula(String expr, String caption, boolean checkForX)
          throws ExpressionFormatException {
    Expression exprSrc = new Expression(expr, checkForX);

    if (expression.isOneLetterVariables()) {
      exprSrc.transformVariables();
    }

    for (Map.Entry<String, Double> vd : exprSrc.getVariables().entrySet()) {
      vd.setValue(expression.getVariables().get(vd.getKey()));
    }

    exprSrc.setMapVarData(expression.getMapVarData());
    exprSrc.setVisitedCoordinates(expression.getVisitedCoordinates());

    exprSrc.setCaption(caption);
    expression = exprSrc;

    recomputeResult();
    formulaChanged = true;
    // save
    saveExpression();
  }
  public void updateFormula(Context context, String expr, String caption, @Nullable Boolean found) {
    if (expr != null) formula.formula = expr;
    if (caption != null) formula.caption = caption;
    if (found != null) formula.found = found;
    getAppDatabase(context).formulaDao().update(formula);
    historyChanged = HISTORY_CHANGED_LIST;
  }

  /**
   * transformovať premenné výrazu
   */
  public void transformFormulaVariables() {
    expression.transformVariables();
    recomputeResult();
    formulaChanged = true;
    // save
    saveExpression();
  }

  /**
   * informácia o zmene historie
   */
  public int historyChanged = DataManager.HISTORY_NO_CHANGE;
  private boolean formulaChanged = false;

  /**
   * informácia o zmene nastaveni
   */
  private boolean settingsChanged = false;
  /**
   * nastavenia boli zmenené
   */
  public void changeSettings() {
    expression.changeAddExtraZeros();
    if (getResultExpr() != null) {
      this.recomputeCoordinates();
    }
    this.saveExpression();
    this.setSettingsChanged(false);
  }

  /**
   * informácia o zmene formule
   */
  public boolean isFormulaChanged() {
    return formulaChanged;
  }
  /**
   * informácia o zmene nastaveni
   */
  public boolean isSettingsChanged() {
    return settingsChanged;
  }
  /**
   * nastavenie formulaChanged
   */
  public void resetFormulaChanged() {
    formulaChanged = false;
  }
  /**
   * nastavenie settingsChanged
   */
  public void setSettingsChanged(boolean ch) {
    settingsChanged = ch;
  }

  /**
   * vymazanie histórie a súborov históri
   */
  public void clearHistory(Context context) {
    List<Formula> list = getAppDatabase(context).formulaDao().getAll();
    for (Formula fi : list) {
      File file = new File(storageDir, fi.fileName);
      file.delete();
    }
    getAppDatabase(context).formulaDao().deleteAll();
  }

  /**
   * zmazanie formule
   */
  public void deleteExpression(Context context) {
    getExpressionFile().delete();
    historyChanged = HISTORY_CHANGED_LIST;
    getAppDatabase(context).formulaDao().delete(formula);
  }

  /**
   * uloženie výrazu do súboru
   */
  public void saveExpression() {
    saveObject(expression, getExpressionFile());
  }

  /**
   * @return výraz
   */
  public Expression getExpression() {
    return expression;
  }

  /**
   * prepočet výsledku výrazu a súradníc
   */
  public void recomputeResult() {
    try {
      resultExpr = ApplicationGox.fromHtml(expression.evaluateToHtml());
      recomputeCoordinates();
    } catch(DivisionByZeroException e) {
      resultCoor.clear();
      resultExpr = null;
      resultErrorCode = EC_DIV_BY_ZERO;
    } catch(ZeroToZeroException e) {
      resultCoor.clear();
      resultExpr = null;
      resultErrorCode = EC_ZERO_TO_ZERO;
    }
  }
  private void recomputeCoordinates() {
    // process result as coordinates to list
    resultCoor.clear();
    String exprStor = resultExpr.toString();
    String exprLine;
    String title;
    int cnt = 0, ind;
    // blocks are separated by an empty line, leading "#" lines form the title
    blocks:
    while (exprStor.length() > 0) {
      ind = exprStor.indexOf("\n\n");
      if (ind < 0) {
        exprLine = exprStor;
        exprStor = "";
      } else {
        exprLine = exprStor.substring(0, ind);
        exprStor = exprStor.substring(ind + 2);
      }
      title = null;
      try {
        while (exprLine.startsWith("#")) {
          ind = exprLine.indexOf("\n");
          if (ind < 0) {
            cnt++;
            continue blocks;
          }
          title = (title == null ? "" : (title + " ")) + exprLine.substring(1, ind);
          exprLine = exprLine.substring(ind+1);
        }
        cnt++;
        Coordinates coor = new Coordinates(exprLine, title == null ? "#" + cnt : title, expression.isAddExtraZeros());
        resultCoor.add(coor);
      } catch (CoordinatesFormatException e) {
      }
    }
  }

  /**
   * vráti výsledok coordinates
   * @return formatovaný výsledok
   */
  public Spanned getResultExpr() {
    return resultExpr;
  }
  public List<Coordinates> getResultCoor() {
    return resultCoor;
  }
  public int getResultErrorCode() {
    return resultErrorCode;
  }

  /**
   * nastaví späť pôvodné výsledky
   * @param coor list coordinates
   * @param expr výraz
   * @param errc chybový kód
   */
  public void setOldResultsBack(List<Coordinates> coor, Spanned expr, int errc) {
    resultCoor = coor;
    resultExpr = expr;
    resultErrorCode = errc;
  }

  /**
   * vráti HTML aktuálneho výrazu
   * @return výraz
   */
  public String getExpressionHtml() {
    return formula.formula;
  }
  /**
   * vráti caption aktuálnej formule
   * @return caption, or null if not set
   */
  public String getCaptionOfFormula() {
    return expression.getCaption();
  }
  /**
   * Returns a datetime of the formula.
   */
  public String getDatetimeOfFormula() {
    return formula.datetime;
  }
  /**
   * vráti File aktuálneho výrazu
   * @return súbor výrazu
   */
  public File getExpressionFile() {
    return new File(storageDir, formula.fileName);
  }
  /**
   * načítanie výrazu do this.expression-u
   * @param item formula, ktorej výraz sa načíta
   * @throws IOException ke je chyba v IO
   */
  public void loadExpression(Formula item)
          throws IOException {
    formula = item;
    expression = loadObject(getExpressionFile());
    if (expression == null) throw new IOException();
    if (expression.getCaption() == null && item.caption != null) {
      expression.setCaption(item.caption);
      saveExpression();
    }
    recomputeResult();
  }

  /**
   * Load an Object with the specific file.
   * @param file File
   * @param <T> the class
   * @return an Object or null
   */
  @SuppressWarnings("unchecked")
  private static <T> T loadObject(File file) {
    T o = null;
    ObjectInputStream ois = null;
    try {
      ois = new ObjectInputStream(new FileInputStream(file));
      o = (T) ois.readObject();
    } catch (Exception ex) {
      o = null;
      Log.e("load", "loadObject", ex);
    } finally {
      if (ois != null) {
        try {
          ois.close();
        } catch (IOException ex) {
          Log.e("load", "loadObject", ex);
        }
      }
    }
    return o;
  }
  /**
   * save an object to file
   *
   * @param obj object to save
   * @param file file to save
   */
  private static void saveObject(Object obj, File file) {
    ObjectOutputStream oos = null;
    try {
      oos = new ObjectOutputStream(new FileOutputStream(file));
      oos.writeObject(obj);
    } catch (IOException e) {
      Log.e("save", "saveObject", e);
    } finally {
      if (oos != null) {
        try {
          oos.close();
        } catch (IOException e) {
          Log.e("save", "saveObject", e);
        }
      }
    }
  }

  /**
   * doubleToString: zobrazenie double hodnôt v skrátenom formáte
   * @param d hodnota
   * @return string
   */
  public static String doubleToString(Double d) {
    if (d == null) return "";
    return (d == (int) d.doubleValue() ? String.valueOf(d.intValue()) : String.valueOf(d));
  }
}
