/*
 * Application subclass that enables multidex, points DataManager's storage at the app's internal
 * files directory at start-up, and offers static helpers used elsewhere. The helpers wrap HTML
 * parsing across API levels and read or write four values in the default SharedPreferences: a
 * converted-to-database flag, two visibility filters for found and not-found items, and a sort
 * order. Each setter uses apply, so the disk write is asynchronous, but the next getter already
 * sees the new value in memory. The ACTION_ strings are public constants for other classes to use
 * as action names.
 */
package sk.aldadex.gox;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import sk.aldadex.gox.support.DataManager;

public class ApplicationGox extends MultiDexApplication {
    public static final String ACTION_LOADED_FORMULAS_LIST      = "loadedFormulasList";
    public static final String ACTION_FORMULA_ADDED             = "formulaAdded";
    public static final String ACTION_FORMULA_ADDED_CHECKSUM    = "formulaAddedChecksum";
    public static final String ACTION_FORMULA_UPDATED           = "formulaUpdated";
    public static final String ACTION_FORMULA_DELETED           = "formulaDeleted";
    public static final String ACTION_FORMULA_DELETED_ALL       = "formulaDeletedAll";
    public static final String ACTION_FORMULA_FOUND_CHANGED     = "formulaFoundChanged";
    public static final String ACTION_FORMULA_IMPORTED          = "formulaImported";
    public static final String ACTION_FORMULA_TRANSFORMED_VARIABLES = "formulaTransformedVariables";
    /**
     * Preference keys: changing a key string leaves values already stored under the old key
     * unread.
     */
    private static final String PREF_CONVERTED_TO_DB = "convertedToDb";
    private static final String PREF_SHOW_FOUND = "showFound";
    private static final String PREF_SHOW_NOT_FOUND = "showNotFound";
    private static final String PREF_SORT_BY = "sortBy";
    /**
     * Values stored under PREF_SORT_BY; date order is what getPrefSortBy returns when nothing has
     * been saved.
     */
    public static final int SORT_BY_DATE = 0;
    public static final int SORT_BY_NAME =1;


    @Override
    protected void attachBaseContext(Context base) {
      super.attachBaseContext(base);
      // Installed in attachBaseContext, before onCreate, so classes from secondary dex files can
      // be loaded once the app starts running its own code.
      MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs once per process before any activity is created, so
        // DataManager has its storage directory before other components use it.
        DataManager.INSTANCE.setStorageDir( getFilesDir() );
    }

    public static Spanned fromHtml(String html){
        Spanned result;
        // On N and later, FROM_HTML_MODE_LEGACY keeps the same block-element spacing as the
        // one-argument method used on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result=Html.fromHtml(html);
        }
        return result;
    }

    public static boolean getPrefConvertedToDb(Context context) {
        SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so a fresh install reports that no conversion has been done.
        return (sharedPreferences.getBoolean(PREF_CONVERTED_TO_DB, false));
    }
 
    public static void setPrefConvertedToDb(Context context, boolean value) {
        SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(PREF_CONVERTED_TO_DB,value).apply();
    }

    public static boolean getPrefShowFound(Context context) {
        SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        // Both show filters default to true, so with no saved choice both found and not-found
        // items are shown.
        return (sharedPreferences.getBoolean(PREF_SHOW_FOUND, true));
    }

    public static void setPrefShowFound(Context context, boolean value) {
        SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(PREF_SHOW_FOUND,value).apply();
    }

    public static boolean getPrefShowNotFound(Context context) {
        SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        return (sharedPreferences.getBoolean(PREF_SHOW_NOT_FOUND, true));
    }

    public static void setPrefShowNotFound(Context context, boolean value) {
        SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(PREF_SHOW_NOT_FOUND,value).apply();
    }

    public static int getPrefSortBy(Context context) {
        SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        // Any int written by setPrefSortBy is returned as is, with no check against the two
        // SORT_BY constants.
        return (sharedPreferences.getInt(PREF_SORT_BY, SORT_BY_DATE));
    }

    public static void setPrefSortBy(Context context, int value) {
        SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(PREF_SORT_BY,value).apply();
    }

}
