/*
 * Shows the extra-zeros option of the current expression, with the formula's caption as subtitle.
 * The checkbox value is never written to the expression here; onPause only records in DataManager
 * whether it differs from the value the expression currently uses.
 */
package sk.aldadex.gox;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CheckBox;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import sk.aldadex.gox.support.DataManager;

public class ActivityFormulaSettings extends AppCompatActivity {

    // Graphic interface
    private CheckBox checkBoxExtraZeros;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formula_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Enable Up button
        ActionBar actionBar = getSupportActionBar();
        // The toolbar set above should provide an action bar; without one, creation fails at once.
        if (actionBar != null) {
            actionBar.setSubtitle(DataManager.INSTANCE.getCaptionOfFormula());
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else
            throw new IllegalArgumentException("ActionBar is missing!");

        checkBoxExtraZeros = findViewById(R.id.checkBoxAddExtraZeros);
        // On recreation the checkbox keeps its restored state instead of being reset from the
        // expression.
        if (savedInstanceState == null) {
            checkBoxExtraZeros.setChecked(DataManager.INSTANCE.getExpression().isAddExtraZeros());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on every pause, including leaving through Up, so the flag is recomputed each time. A
     * box toggled twice, back to its original state, sets settingsChanged to false.
     */
    @Override
    protected void onPause() {
        // If checkboxExtraZeros is checked in contrast to currently used value => settingsChanged = true (indicates changes in expression)
        DataManager.INSTANCE.setSettingsChanged(checkBoxExtraZeros.isChecked() != DataManager.INSTANCE.getExpression().isAddExtraZeros());
        super.onPause();
    }
}
