/*
 * Lets the user type or scan a formula with an optional caption, then either replaces the current
 * formula or adds a new one through DataManager. The activity owns the launchers for the camera
 * permission and text scanning, while MyFragment holds the input fields, stores itself in the
 * activity's fragment field in onCreateView, and does the work behind the menu's done item. Saving
 * parses the formula on the UI thread, stores it on a TaskRunner background task, and then
 * broadcasts an action. The fragment's own receivers catch that action and finish the activity, so
 * the screen closes only after the store has run.
 */
package sk.aldadex.gox;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.NoSuchElementException;

import sk.aldadex.gox.expressionlist.Expression;
import sk.aldadex.gox.expressionlist.ExpressionFormatException;
import sk.aldadex.gox.support.DataManager;

public class ActivityEditFormula extends AppCompatActivity {

    /**
     * Intent extra key. When true, the fields are pre-filled from DataManager's current expression
     * and a save replaces it; when absent it defaults to false, meaning a new formula is added.
     */
    public static final String EDIT_EXISTING_FORMULA = "editExistingFormula";
    private boolean editExistingFormula;
    private MyFragment fragment;
    /**
     * Launched by the scan button when camera permission is missing. If the user grants it,
     * scanning starts at once through the fragment stored in fragment; a denial does nothing.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
        if (isGranted) {
            fragment.scanText();
        }
    });

    /**
     * Receives the result from ActivityScanText and puts the scanned text into the formula field,
     * replacing whatever was typed there.
     */
    private ActivityResultLauncher<Intent> activityScanTextResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Only RESULT_CODE_SUCCESS carries scanned text; any other result code, including
            // RESULT_OK and RESULT_CANCELED, leaves the formula unchanged.
            if (result.getResultCode() == ActivityScanText.RESULT_CODE_SUCCESS) {
                // Get text from ActivityScanText
                String text = result.getData().getStringExtra(ActivityScanText.RESULT_VALUE);
                fragment.setText(text);
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_formula);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        // The fragment reads this field in onCreateView, so it has to be set before the fragment's
        // view is created.
        editExistingFormula = intent.getBooleanExtra(EDIT_EXISTING_FORMULA, false);

        // Set title of activity (ActionBar)
        if (!editExistingFormula) {
            // Only a new formula gets a title here; when editing, the action bar title is left as
            // it is.
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.title_activity_new_formula);
            }
        }

        // On recreation the fragment manager restores the existing MyFragment, so adding one here
        // again would put a second copy into the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new MyFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_edit_formula, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Delegates to the fragment, which ignores repeated taps and may show the x dialog instead
        // of saving at once.
        if (id == R.id.action_done_formula) {
            fragment.buttonOK();
            return true;

        } else if (id == R.id.action_cancel_formula) {
            // Leaves without calling buttonOK, so this item never starts a parse or a save.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A fragment containing a simple view.
     */
    public static class MyFragment extends FragmentGeneral {

        private ActivityEditFormula myActivity;
        private EditText editTextFormula;
        private EditText editTextCaption;
        /**
         * Set on the first OK tap and cleared only when parsing fails or the x dialog is
         * cancelled. On success it stays set while the background save runs, so further taps
         * cannot start a second save before the broadcast finishes the activity.
         */
        private boolean twiceEventLock = false;

        ReceiverFormulaUpdated receiverFormulaUpdated;
        ReceiverFormulaAdded receiverFormulaAdded;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_edit_formula, container, false);
            editTextFormula = rootView.findViewById(R.id.editTextFormula);
            editTextCaption = rootView.findViewById(R.id.editTextCaption);

            View buttonProcessHtml = rootView.findViewById(R.id.buttonProcessHtml);
            buttonProcessHtml.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processHtml();
                }
            });

            View buttonScanText = rootView.findViewById(R.id.buttonScanText);
            buttonScanText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Check for camera permission
                    if (ContextCompat.checkSelfPermission(myActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        scanText();
                    } else {
                        myActivity.requestPermissionLauncher.launch(Manifest.permission.CAMERA);
                    }
                }
            });

            // Both the receiver registration and the pre-filling below use myActivity. Setting
            // myActivity.fragment is what the activity's launchers and menu handler depend on.
            myActivity = (ActivityEditFormula) getActivity();
            myActivity.fragment = this;

            // Receiver to finish activity when formula is updated
            receiverFormulaUpdated = new ReceiverFormulaUpdated();
            // Registered on the activity, so onDestroyView has to unregister them from that same
            // activity.
            myActivity.registerReceiver(receiverFormulaUpdated, new IntentFilter(ApplicationGox.ACTION_FORMULA_UPDATED));

            // Receiver to finish activity and open ActivityFormula when new formula is added
            receiverFormulaAdded = new ReceiverFormulaAdded();
            myActivity.registerReceiver(receiverFormulaAdded, new IntentFilter(ApplicationGox.ACTION_FORMULA_ADDED));

            // Turns the stored expression's HTML back into displayed text with fromHtml before
            // showing it.
            if (myActivity.editExistingFormula) {
                editTextFormula.setText(ApplicationGox.fromHtml(DataManager.INSTANCE.getExpressionHtml()));
                editTextCaption.setText(DataManager.INSTANCE.getCaptionOfFormula());
            }
            return rootView;
        }

        // Destruct broadcast receivers
        @Override
        public void onDestroyView() {
            // Each receiver is unregistered only if it was created, because onCreateView creates
            // and registers them.
            if (receiverFormulaUpdated != null)
                myActivity.unregisterReceiver(receiverFormulaUpdated);
            if (receiverFormulaAdded != null)
                myActivity.unregisterReceiver(receiverFormulaAdded);
            super.onDestroyView();
        }

        /**
         * Parses on the calling thread, so format errors are reported at once; the background
         * store starts only after parsing succeeds. With checkForX true the parser may raise
         * X_IN_FORMULA, which lets the user decide how a letter x is read.
         */
        private void editFormula(@NonNull final String formula, @Nullable final String caption, final boolean checkForX) {
            try {
                if (myActivity.editExistingFormula) { // if editing existing formula
                    DataManager.INSTANCE.editFormula(formula, caption, checkForX);
                    // Update formula in SQLite database on background thread
                    // First get current application data from DataManager
                    final Expression expression = DataManager.INSTANCE.getExpression();
                    new TaskRunner().executeAsync(() -> {
                        DataManager.INSTANCE.updateFormula(myActivity, expression.toHtml(), expression.getCaption(), null);
                        // Sent from the background thread after the update; ReceiverFormulaUpdated
                        // then finishes the activity.
                        myActivity.sendBroadcast(new Intent(ApplicationGox.ACTION_FORMULA_UPDATED));
                        return null;
                    });
                } else { // if adding new formula
                    DataManager.INSTANCE.processNewFormula(formula, caption, checkForX);
                    // Add formula to SQLite database on background thread
                    new TaskRunner().executeAsync(() -> {
                        DataManager.INSTANCE.addNewFormula(myActivity);
                        // ReceiverFormulaAdded reacts by opening ActivityFormula and finishing
                        // this screen.
                        myActivity.sendBroadcast(new Intent(ApplicationGox.ACTION_FORMULA_ADDED));
                        return null;
                    });
                }
            } catch (ExpressionFormatException efe) {
                int code = efe.getCode();
                // Only this code gets the three-button dialog. twiceEventLock stays set while the
                // dialog is shown, and each button either retries with checkForX false or clears
                // the lock.
                if (code == ExpressionFormatException.X_IN_FORMULA) {
                    // Information dialog (replacing x with *)
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.dialog_message_x_in_formula);

                    builder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked "no" button, formula is parsed without replacing x -> retry
                            editFormula(formula, caption, false);
                        }
                    });

                    builder.setNeutralButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel dialog with no action, unlock twiceEventLock
                            twiceEventLock = false;
                        }
                    });

                    builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Replace 'x' with asterisk ('*')
                            String formulaChanged = formula.replace('x', '*');
                            // The field shows the changed text too, so a failing retry leaves the
                            // user correcting what was actually parsed; for example "2x3" becomes
                            // "2*3", while an uppercase X is left as it is.
                            editTextFormula.setText(formulaChanged);
                            // Call ourselves with replaced x
                            editFormula(formulaChanged, caption, false);
                        }
                    });
                    // Back presses and outside taps cannot close the dialog. One of the three
                    // buttons must run, and each one either retries or clears twiceEventLock.
                    builder.setCancelable(false);

                    AlertDialog dialog = builder.create();
                    dialog.show();

                } else {
                    // Other format codes get the shared error report instead of a dialog.
                    catchExpressionFormatException(efe);
                    // Unlock OK button to enable entering formula again
                    twiceEventLock = false;
                }

            } catch (NoSuchElementException e) {
                // A NoSuchElementException thrown while parsing or storing is shown as a generic
                // invalid-formula toast.
                new ToastGox(myActivity, Toast.LENGTH_LONG, ToastGox.NEGATIVE, getString(R.string.toast_invalid_unknown)).show();
                // Unlock OK button to enable entering formula again
                twiceEventLock = false;
            }
        }

        /**
         * Ignored while an earlier save or x dialog is still pending. checkForX starts as true, so
         * the x question can be asked on the first attempt.
         */
        public void buttonOK() {
            if (!twiceEventLock) {
                twiceEventLock = true;
                String caption = editTextCaption.getText().toString();
                if (caption.isEmpty()) // replace empty string with null caption
                    caption = null;
                editFormula(editTextFormula.getText().toString(), caption, true);
            }
        }

        public void processHtml() {
            String text = editTextFormula.getText().toString();
            // Only text containing both '<' and '>' is treated as HTML and replaced by its
            // fromHtml rendering. For example, "a<sup>2</sup>" is converted, while "a<2" only
            // shows the toast.
            if (text.contains("<") && text.contains(">"))
                editTextFormula.setText(ApplicationGox.fromHtml(text));
            else {
                // Information toast - no html formula to be processed
                new ToastGox(myActivity, Toast.LENGTH_SHORT, ToastGox.NEUTRAL, getString(R.string.toast_no_html_formula)).show();
            }
        }

        /**
         * Private, but reachable from the enclosing activity's permission callback because it is a
         * nested class.
         */
        private void scanText() {
            Intent intent = new Intent(myActivity, ActivityScanText.class);
            // Clear activities above an existing ActivityScanText instead of stacking a new one on top
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myActivity.activityScanTextResultLauncher.launch(intent);
        }

        /**
         * Called from the scan result callback. It replaces the whole field instead of inserting
         * at the cursor.
         */
        public void setText(String text) {
            editTextFormula.setText(text);
        }

        /**
         * Registered for ACTION_FORMULA_UPDATED, which the edit path sends after the background
         * update.
         */
        private class ReceiverFormulaUpdated extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Close activity
                myActivity.finish();
            }
        }

        /**
         * Registered for ACTION_FORMULA_ADDED. ActivityFormula is started through the fragment
         * before the activity finishes, so the new formula's screen follows this one.
         */
        private class ReceiverFormulaAdded extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Start ActivityFormula
                Intent newIntent = new Intent(myActivity, ActivityFormula.class);
                startActivity(newIntent);

                // Close this activity
                myActivity.finish();
            }
        }
    }
}
