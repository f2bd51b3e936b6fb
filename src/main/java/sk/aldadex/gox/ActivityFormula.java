/*
 * Shows one stored formula and lets the user edit, share, delete, mark as found, add a checksum to
 * it and view its result locations on a map. The formula, its computed result and its change flags
 * all live in the DataManager.INSTANCE singleton, which both the activity and its fragment read
 * and write. Slow work such as saving, deleting and updating runs through TaskRunner.executeAsync
 * and ends by sending an app-wide broadcast. Receivers registered by the activity and by
 * FragmentFormula then refresh the views or close the screen on the main thread. FragmentFormula
 * puts itself into the activity's fragment field, so the activity can call back into it.
 */
package sk.aldadex.gox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sk.aldadex.gox.expressionlist.Expression;
import sk.aldadex.gox.expressionlist.ExpressionFormatException;
import sk.aldadex.gox.support.DataManager;

/**
 * Hosts FragmentFormula and owns the options menu; menu items are refreshed from DataManager state
 * rather than kept in sync one change at a time.
 */
public class ActivityFormula extends AppCompatActivity {

    /**
     * Set by FragmentFormula.onCreate, not by this class; onStart, checkSettingsChanged and the
     * add-checksum menu action all call through it.
     */
    private FragmentFormula fragment;
    /**
     * The menu item fields stay null until onCreateOptionsMenu runs, which is why every refresh
     * method checks them first.
     */
    private MenuItem menuItemFound;
    private MenuItem menuItemAddChecksum;
    private MenuItem menuItemShowMap;
    /**
     * Count badge inside the map item's custom action view; it is null when that item has no
     * action view.
     */
    private TextView textViewShowMap;
    /**
     * Registered in onCreate and unregistered in onDestroy; it closes the activity once a
     * background delete has finished.
     */
    private ReceiverFormulaDeleted receiverFormulaDeleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing one, and adding another would stack a second copy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formula);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new FragmentFormula())
                    .commit();
        }

        // Clears the formula-changed flag on entry, so the first onStart does not redo a refresh
        // that the fragment's onCreateView already performs.
        DataManager.INSTANCE.resetFormulaChanged();

        // Passes false because the fragment builds its views later and renders the formula itself
        // in onCreateView; here only the settings change is applied.
        checkSettingsChanged(false);

        receiverFormulaDeleted = new ReceiverFormulaDeleted();
        registerReceiver(receiverFormulaDeleted, new IntentFilter(ApplicationGox.ACTION_FORMULA_DELETED));
    }

    /**
     * Refreshne vzhled obrazovky, pokud byla formula nebo nastavení změněna.
     */
    @Override
    public void onStart() {
        // Runs on every return to this screen, for example after editing in ActivityEditFormula or
        // after changing settings.
        super.onStart();

        // Only a set flag triggers the refresh, and the flag is cleared afterwards so the next
        // onStart does not repeat it.
        if (DataManager.INSTANCE.isFormulaChanged()) {
            fragment.refresh();
            refreshOptionsMenu();
            DataManager.INSTANCE.resetFormulaChanged();
        }

        checkSettingsChanged(true);
    }

    /**
     * Applies a pending settings change once; changeSettings is called before the formula text is
     * redrawn, so the redraw uses the new settings.
     */
    private void checkSettingsChanged(boolean refreshUI) {
        if (DataManager.INSTANCE.isSettingsChanged()) {
            DataManager.INSTANCE.changeSettings();

            if (refreshUI) {
                fragment.refreshTextViewFormula();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Grabs the three items whose visibility or title depends on the formula, then sets their
        // first state through refreshOptionsMenu.
        getMenuInflater().inflate(R.menu.activity_formula, menu);

        menuItemShowMap = menu.findItem(R.id.action_map_view);
        menuItemAddChecksum = menu.findItem(R.id.action_add_checksum);
        menuItemFound = menu.findItem(R.id.action_found);

        // The map item uses a custom action view, so taps on it do not reach onOptionsItemSelected
        // and need their own listeners.
        View actionView = menuItemShowMap.getActionView();
        if (actionView != null) {
            textViewShowMap = actionView.findViewById(R.id.textViewCount);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionMapView();
                }
            });
            actionView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press shows how many result locations exist, using a plural string;
                    // for example, 3 coordinates picks the plural form for 3 and puts 3 into it.
                    int count = DataManager.INSTANCE.getResultCoor().size();
                    new ToastGox(ActivityFormula.this, Toast.LENGTH_SHORT, ToastGox.NEUTRAL, getResources()
                            .getQuantityString(R.plurals.activity_formula_locations, count, count)).show();
                    return true;
                }
            });
        }

        refreshOptionsMenu();
        return true;
    }

    /**
     * Safe to call before the menu exists; each helper returns early while its item is still null.
     */
    private void refreshOptionsMenu() {
        refreshOptionsMenuItemShowMap();
        refreshOptionsMenuItemAddChecksum();
        refreshOptionsMenuItemFound();
    }

    /**
     * The map item is shown only while the result has at least one coordinate, and its badge shows
     * that count, for example "2" for two locations.
     */
    private void refreshOptionsMenuItemShowMap() {
        if (menuItemShowMap != null) {
            if (!DataManager.INSTANCE.getResultCoor().isEmpty()) {
                menuItemShowMap.setVisible(true);

                if (textViewShowMap != null) {
                    textViewShowMap.setText(String.valueOf(DataManager.INSTANCE.getResultCoor().size()));
                }
            } else {
                menuItemShowMap.setVisible(false);
            }
        }
    }

    /**
     * A checksum sums the variables, so the item is offered only when there are at least two of
     * them; with one or none it is hidden.
     */
    private void refreshOptionsMenuItemAddChecksum() {
        if (menuItemAddChecksum != null) {
            menuItemAddChecksum.setVisible(DataManager.INSTANCE.getExpression().getVariables().size() > 1);
        }
    }

    /**
     * The same item toggles both ways; its title names the opposite of the current found state.
     */
    private void refreshOptionsMenuItemFound() {
        if (menuItemFound != null) {
            if (DataManager.INSTANCE.getExpression().isFound()) {
                menuItemFound.setTitle(R.string.menu_not_found);
            } else {
                menuItemFound.setTitle(R.string.menu_found);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow just finishes this activity instead of navigating to a parent.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_delete_formula) {
            // The delete is confirmed first; the negative button has no listener, so it only
            // closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.dialog_message_delete_formula);
            builder.setNegativeButton(R.string.button_no, null);
            builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Deletion runs off the UI thread. The activity closes only when the
                    // ACTION_FORMULA_DELETED broadcast reaches ReceiverFormulaDeleted.
                    new TaskRunner().executeAsync(() -> {
                        // The broadcast is sent after deleteExpression returns, so the receiver
                        // never closes the screen before the delete is finished.
                        DataManager.INSTANCE.deleteExpression(ActivityFormula.this);
                        sendBroadcast(new Intent(ApplicationGox.ACTION_FORMULA_DELETED));
                        return null;
                    });
                }
            });
            builder.create().show();
            return true;
        } else if (id == R.id.action_edit_formula) {
            Intent intent = new Intent(this, ActivityEditFormula.class);
            intent.putExtra(ActivityEditFormula.EDIT_EXISTING_FORMULA, true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_share_formula) {
            // The formula file is exposed through a content URI from the FileProvider authority
            // declared for this package, so the receiving app can read it without direct file
            // access.
            Uri fileUri = FileProvider.getUriForFile(this, "sk.aldadex.gox.fileprovider", DataManager.INSTANCE.getExpressionFile());
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            // The wildcard MIME type lets the chooser list any app that accepts a shared stream.
            shareIntent.setDataAndType(fileUri, "*/*");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.dialog_share_formula_caption)));
            return true;
        } else if (id == R.id.action_map_view) {
            actionMapView();
            return true;
        } else if (id == R.id.action_add_checksum) {
            // The checksum dialog needs the fragment's views and context, so the activity hands
            // the work to the fragment.
            fragment.onClickAddChecksum();
            return true;
        } else if (id == R.id.action_settings) {
            Intent intent = new Intent(this, ActivityFormulaSettings.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_found) {
            // The new state is computed on the UI thread, before the task starts, so the
            // background code toggles from the state the user saw.
            final boolean found = !DataManager.INSTANCE.getExpression().isFound();

            new TaskRunner().executeAsync(() -> {
                // Sets the flag in memory, saves it, updates the stored formula entry, and then
                // broadcasts; ReceiverFormulaFoundChanged refreshes the title, the icon and the
                // toast.
                DataManager.INSTANCE.getExpression().setFound(found);
                DataManager.INSTANCE.saveExpression();
                DataManager.INSTANCE.updateFormula(ActivityFormula.this, null, null, found);
                sendBroadcast(new Intent(ApplicationGox.ACTION_FORMULA_FOUND_CHANGED));
                return null;
            });
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void actionMapView() {
        // Shared by the menu entry and by the custom action view's click listener.
        Intent intent = new Intent(this, ActivityMap.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // The receiver is registered in onCreate, so it is unregistered here before the activity
        // is torn down.
        if (receiverFormulaDeleted != null) {
            unregisterReceiver(receiverFormulaDeleted);
        }
        super.onDestroy();
    }

    /**
     * Fragment zobrazovajuci detail zakodovanej formuly.
     */
    public static class FragmentFormula extends FragmentGeneral {
        /**
         * Keys for the UI state kept across recreation; the clicked variable must survive because
         * the camera app may outlive this fragment.
         */
        private static final String VAR_CLICKED_INDEX = "varClickedIndex";
        private static final String VAR_CLICKED_NAME = "varClickedName";
        private static final String SHOW_COMPUTED_FORMULA = "showComputedFormula";
        private static final String FORMULA_IS_SELECTABLE = "formulaIsSelectable";

        private boolean selectable = false;
        private ListView listViewVariables;
        private TextView textViewFormulaCaption;
        private TextView textViewFormulaDatetime;
        private TextView textViewFormula;
        private TextView textViewFormulaOrResult;
        private ImageButton buttonSelectable;
        private ImageButton buttonTransformation;
        private ImageView imageViewFound;
        private int varClickedIndex;
        private String varClickedName;
        private AdapterVariables adapterVariables;
        private ActivityFormula myActivity;
        /**
         * Guards the list's item click so a quick double tap opens only one edit dialog; it is
         * cleared when that dialog is cancelled, dismissed or saved.
         */
        private boolean twiceEventLock = false;
        /**
         * True shows the computed result, false shows the formula as written; tapping the formula
         * text flips it.
         */
        private boolean showComputedFormula = true;
        private ActivityResultLauncher<Intent> activityResultLauncher;
        ReceiverFormulaFoundChanged receiverFormulaFoundChanged;
        ReceiverFormulaAddedChecksum receiverFormulaAddedChecksum;
        ReceiverFormulaTransformedVariables receiverFormulaTransformedVariables;

        @Override
        public void onAttach(Context context) {
            // The Activity Result API requires registration before the fragment is created, so the
            // launcher is registered here, on attach.
            super.onAttach(context);

            activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // A cancelled capture does nothing; an OK result without a URI shows a
                            // toast instead of storing a photo.
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                Intent data = result.getData();

                                if (data != null && data.getData() != null) {
                                    // The photo is stored under the variable that was clicked
                                    // before the camera was launched, as its URI string, then that
                                    // list row is redrawn and the formula saved.
                                    DataManager.INSTANCE.getExpression().setVarPhoto(varClickedName, data.getData().toString());
                                    adapterVariables.notifyItemChanged(varClickedIndex, listViewVariables);
                                    DataManager.INSTANCE.saveExpression();
                                } else {
                                    new ToastGox(myActivity, Toast.LENGTH_LONG, ToastGox.NEGATIVE,
                                            getString(R.string.toast_picture_not_available)).show();
                                }
                            }
                        }
                    });
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Links the fragment to the activity so menu actions and onStart can reach it; this
            // assumes the host is always ActivityFormula.
            myActivity = (ActivityFormula) getActivity();
            myActivity.fragment = this;

            // Restores the toggles and the clicked variable; without a saved state the field
            // initializers apply, which means the result is shown and the text is not selectable.
            if (savedInstanceState != null) {
                showComputedFormula = savedInstanceState.getBoolean(SHOW_COMPUTED_FORMULA, true);
                varClickedIndex = savedInstanceState.getInt(VAR_CLICKED_INDEX, 0);
                varClickedName = savedInstanceState.getString(VAR_CLICKED_NAME, null);
                selectable = savedInstanceState.getBoolean(FORMULA_IS_SELECTABLE, false);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_formula, container, false);
            listViewVariables = rootView.findViewById(R.id.listViewVariables);

            // Adding Header programmatically
            View listHeaderView = inflater.inflate(R.layout.fragment_formula_header, listViewVariables, false);
            // The header is added as not selectable, and it takes list position 0, so every
            // variable's list position is its index plus one.
            listViewVariables.addHeaderView(listHeaderView, null, false);

            textViewFormulaCaption = rootView.findViewById(R.id.textViewCaption);
            textViewFormulaDatetime = rootView.findViewById(R.id.textViewDatetime);
            textViewFormula = rootView.findViewById(R.id.textViewFormula);
            textViewFormulaOrResult = rootView.findViewById(R.id.textViewFormulaOrResult);
            buttonSelectable = rootView.findViewById(R.id.buttonSelectability);
            buttonTransformation = rootView.findViewById(R.id.button_transformation);
            imageViewFound = rootView.findViewById(R.id.imageViewFound);

            // The adapter receives the variables' entry set, so later edits to an entry's value go
            // straight to the expression.
            adapterVariables = new AdapterVariables(this, DataManager.INSTANCE.getExpression().getVariables().entrySet());
            listViewVariables.setAdapter(adapterVariables);
            listViewVariables.setOnItemClickListener(new ListViewVariablesOnClickListener());

            textViewFormula.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the text is selectable a tap is used for selection, so it does not
                    // switch between formula and result.
                    if (!selectable) {
                        showComputedFormula = !showComputedFormula;

                        refreshTextViewFormulaOrResult();
                        refreshTextViewFormula();
                    }
                }
            });

            // Re-applies a selectable state restored from the saved state.
            if (selectable) {
                textViewFormula.setTextIsSelectable(true);
                buttonSelectable.setBackgroundResource(R.drawable.button_inverse);
            }

            buttonSelectable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turning selection off also makes the text clickable again, because
                    // setTextIsSelectable changes its clickable state.
                    selectable = !selectable;
                    textViewFormula.setTextIsSelectable(selectable);

                    if (selectable) {
                        buttonSelectable.setBackgroundResource(R.drawable.button_inverse);
                        new ToastGox(myActivity, Toast.LENGTH_SHORT, ToastGox.NEUTRAL, getString(R.string.toast_selectable_on)).show();
                    } else {
                        textViewFormula.setClickable(true);
                        buttonSelectable.setBackgroundResource(R.drawable.button);
                        new ToastGox(myActivity, Toast.LENGTH_SHORT, ToastGox.NEUTRAL, getString(R.string.toast_selectable_off)).show();
                    }
                }
            });

            buttonTransformation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A short tap only shows the button's content description as a toast; the
                    // transformation itself needs a long press and a confirmation.
                    new ToastGox(myActivity, Toast.LENGTH_LONG, ToastGox.NEUTRAL, v.getContentDescription().toString()).show();
                }
            });

            buttonTransformation.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);

                    builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The variables are transformed in memory on the UI thread; only the
                            // stored update runs in the background, using the HTML of the
                            // transformed expression.
                            DataManager.INSTANCE.transformFormulaVariables();
                            Expression expression = DataManager.INSTANCE.getExpression();

                            new TaskRunner().executeAsync(() -> {
                                DataManager.INSTANCE.updateFormula(myActivity, expression.toHtml(), null, null);
                                // ReceiverFormulaTransformedVariables reacts to this broadcast by
                                // refreshing both the fragment and the activity's menu.
                                myActivity.sendBroadcast(new Intent(ApplicationGox.ACTION_FORMULA_TRANSFORMED_VARIABLES));
                                return null;
                            });
                        }
                    });

                    builder.setNegativeButton(R.string.button_no, null);

                    builder.setMessage(R.string.dialog_confirm_transformation);
                    Dialog dialog = builder.create();

                    Window window = dialog.getWindow();
                    if (window != null) {
                        // Places the confirmation dialog near the top of the screen, lowered by 15
                        // percent of the screen height.
                        WindowManager.LayoutParams windowParams = window.getAttributes();
                        windowParams.gravity = Gravity.TOP;
                        windowParams.verticalMargin = 0.15f; // fraction of screen height
                    }
                    dialog.show();

                    return true;
                }
            });

            // Draws the first state of every view before the receivers are registered, so a
            // broadcast can only refresh views that already exist.
            refreshTextViewFormulaOrResult();
            refreshMetaTextViewsFormula();
            refreshTextViewFormula();
            refreshButtonTransformation();
            refreshImageViewFound();

            // Registered with the activity in onCreateView and unregistered in onDestroyView, so
            // each receiver is active exactly while the views it touches exist.
            receiverFormulaFoundChanged = new ReceiverFormulaFoundChanged();
            myActivity.registerReceiver(receiverFormulaFoundChanged, new IntentFilter(ApplicationGox.ACTION_FORMULA_FOUND_CHANGED));

            receiverFormulaAddedChecksum = new ReceiverFormulaAddedChecksum();
            myActivity.registerReceiver(receiverFormulaAddedChecksum, new IntentFilter(ApplicationGox.ACTION_FORMULA_ADDED_CHECKSUM));

            receiverFormulaTransformedVariables = new ReceiverFormulaTransformedVariables();
            myActivity.registerReceiver(receiverFormulaTransformedVariables, new IntentFilter(ApplicationGox.ACTION_FORMULA_TRANSFORMED_VARIABLES));

            return rootView;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);

            outState.putBoolean(SHOW_COMPUTED_FORMULA, showComputedFormula);
            outState.putInt(VAR_CLICKED_INDEX, varClickedIndex);
            outState.putString(VAR_CLICKED_NAME, varClickedName);
            outState.putBoolean(FORMULA_IS_SELECTABLE, selectable);
        }

        @Override
        public void onDestroyView() {
            // Null checks cover a view that was destroyed before its receivers were created.
            if (receiverFormulaFoundChanged != null) {
                myActivity.unregisterReceiver(receiverFormulaFoundChanged);
            }
            if (receiverFormulaAddedChecksum != null) {
                myActivity.unregisterReceiver(receiverFormulaAddedChecksum);
            }
            if (receiverFormulaTransformedVariables != null) {
                myActivity.unregisterReceiver(receiverFormulaTransformedVariables);
            }

            super.onDestroyView();
        }

        /**
         * Redraws everything that depends on the formula: caption and date, formula text,
         * transformation button and variable list; it does not redraw the found icon or the menu.
         */
        public void refresh() {
            refreshMetaTextViewsFormula();
            refreshTextViewFormula();
            refreshButtonTransformation();
            adapterVariables.setVariables(DataManager.INSTANCE.getExpression().getVariables().entrySet());
        }

        private void refreshButtonTransformation() {
            // The inverse background marks that every variable has a single-letter name.
            buttonTransformation.setBackgroundResource(DataManager.INSTANCE.getExpression().isOneLetterVariables()
                    ? R.drawable.button_inverse : R.drawable.button);
        }

        public void refreshTextViewFormula() {
            // In result mode the computed result is shown as it is; in formula mode the stored
            // HTML is turned into styled text.
            Spanned formulaSpanned = showComputedFormula ? DataManager.INSTANCE.getResultExpr()
                    : ApplicationGox.fromHtml(DataManager.INSTANCE.getExpressionHtml());

            // A null result means the expression is undefined. EC_DIV_BY_ZERO is shown as division
            // by zero and any other code as zero to the power of zero, centered in the view.
            if (formulaSpanned == null) {
                if (DataManager.INSTANCE.getResultErrorCode() == DataManager.EC_DIV_BY_ZERO) {
                    formulaSpanned = ApplicationGox.fromHtml("<b>"
                            + getString(R.string.toast_undefined_expression) + "</b><br/>"
                            + getString(R.string.toast_division_by_zero));
                } else {
                    formulaSpanned = ApplicationGox.fromHtml("<b>"
                            + getString(R.string.toast_undefined_expression) + "</b><br/>"
                            + getString(R.string.toast_zero_to_zero));
                }

                // The error message is centered in the view; a normal formula is aligned to the
                // start.
                textViewFormula.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
            } else {
                textViewFormula.setGravity(Gravity.START);
            }

            textViewFormula.setText(formulaSpanned);
        }

        public void refreshMetaTextViewsFormula() {
            textViewFormulaCaption.setText(DataManager.INSTANCE.getCaptionOfFormula());
            textViewFormulaDatetime.setText(DataManager.INSTANCE.getDatetimeOfFormula());
        }

        private void refreshTextViewFormulaOrResult() {
            // The label above the formula names the current mode, so it must be redrawn whenever
            // showComputedFormula changes.
            textViewFormulaOrResult.setText(showComputedFormula ? R.string.activity_formula_result : R.string.activity_formula_formula);
        }

        private void refreshImageViewFound() {
            imageViewFound.setVisibility(DataManager.INSTANCE.getExpression().isFound() ? View.VISIBLE : View.GONE);
        }

        public void onClickAddChecksum() {
            // Inflated with a null parent because an AlertDialog provides its own container for
            // the view.
            @SuppressLint("InflateParams") final View dialogEditExpression = View.inflate(myActivity, R.layout.dialog_add_checksum, null);
            final EditText editTextValue = dialogEditExpression.findViewById(R.id.editTextValue_dialog);

            AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
            builder.setView(dialogEditExpression);
            builder.setNegativeButton(R.string.button_cancel, null);
            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String value = editTextValue.getText().toString();

                    // An empty value is rejected with a toast, and the dialog still closes,
                    // because this is the builder's own positive button.
                    if (value.isEmpty()) {
                        new ToastGox(myActivity, Toast.LENGTH_SHORT, ToastGox.NEGATIVE, getString(R.string.toast_no_checksum_value)).show();
                    } else {
                        // Builds a condition that sums all variables in the map's key order; for
                        // example, with variables A, B and C and the value 12 this gives
                        // "?(A+B+C)=12".
                        StringBuilder expression = new StringBuilder("?(");
                        for (String varName : DataManager.INSTANCE.getExpression().getVariables().keySet()) {
                            expression.append(varName).append('+');
                        }
                        // Drops the trailing plus sign that the loop leaves after the last name;
                        // the menu offers this only when there are at least two variables.
                        expression = new StringBuilder(expression.substring(0, expression.length() - 1));
                        expression.append(")=").append(value);
                        Spanned spannedFormula = ApplicationGox.fromHtml(DataManager.INSTANCE.getExpressionHtml());
                        // The formula is converted from HTML to plain text so the new condition is
                        // appended to the text as the user reads it.
                        String plainFormula = spannedFormula.toString();

                        try {
                            // editFormula parses the combined text and throws
                            // ExpressionFormatException if it does not parse; in that case nothing
                            // is saved and no broadcast is sent.
                            DataManager.INSTANCE.editFormula(plainFormula + expression,
                                    DataManager.INSTANCE.getCaptionOfFormula(), false);
                            Expression ex = DataManager.INSTANCE.getExpression();

                            new TaskRunner().executeAsync(() -> {
                                // The stored update uses the newly parsed expression;
                                // ReceiverFormulaAddedChecksum redraws the fragment after the
                                // broadcast.
                                DataManager.INSTANCE.updateFormula(myActivity, ex.toHtml(), null, null);
                                myActivity.sendBroadcast(new Intent(ApplicationGox.ACTION_FORMULA_ADDED_CHECKSUM));
                                return null;
                            });
                        } catch (ExpressionFormatException e) {
                            catchExpressionFormatException(e);
                        }
                    }
                }
            });

            AlertDialog dialog = builder.create();
            Window w = dialog.getWindow();
            if (w != null) {
                // Opens the soft keyboard along with the dialog, so the value can be typed at
                // once.
                w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
            dialog.show();
        }

        /**
         * Called from the adapter when a variable's picture is tapped: it opens the existing photo
         * in a viewer, or starts the camera if the variable has none.
         */
        public void onPictureClick(final List<Map.Entry<String, Double>> variables, View v) {
            // Subtracts one for the list header, the same way as the item click listener; the
            // clicked name is kept for the camera result callback.
            varClickedIndex = listViewVariables.getPositionForView(v) - 1;
            varClickedName = variables.get(varClickedIndex).getKey();

            String photoPath = DataManager.INSTANCE.getExpression().getVarPhotoPath(varClickedName);
            if (photoPath != null) {
                Uri uri = Uri.parse(photoPath);

                Intent actionView = new Intent(Intent.ACTION_VIEW);
                actionView.setDataAndType(uri, "image/*");

                startActivity(actionView);
            } else {
                Intent actionImageCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                activityResultLauncher.launch(actionImageCapture);
            }
        }

        /**
         * Opens the dialog to edit one variable's value, note and photo.
         */
        private class ListViewVariablesOnClickListener implements AdapterView.OnItemClickListener {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!twiceEventLock) {
                    twiceEventLock = true;

                    // Position 0 is the header, so the first variable is at position 1; for
                    // example, a tap on position 3 edits variable index 2.
                    varClickedIndex = position - 1;
                    final Map.Entry<String, Double> variable = adapterVariables.getItem(varClickedIndex);
                    varClickedName = variable.getKey();

                    @SuppressLint("InflateParams") final View dialogInputValue = myActivity.getLayoutInflater().inflate(R.layout.dialog_input_value, null);

                    TextView textViewVariableName = dialogInputValue.findViewById(R.id.textViewVarName_dialog);
                    textViewVariableName.setText(myActivity.getString(R.string.dialog_variable, varClickedName));

                    final EditText editTextVarValue = dialogInputValue.findViewById(R.id.editTextVarValue_dialog);
                    // The current value is shown through DataManager.doubleToString so the field
                    // starts with the value in its usual text form.
                    editTextVarValue.setText(DataManager.doubleToString(variable.getValue()));

                    final EditText editTextNote = dialogInputValue.findViewById(R.id.editTextVarNote_dialog);
                    editTextNote.setText(DataManager.INSTANCE.getExpression().getVarNote(varClickedName));

                    final ImageView imageViewPicture = dialogInputValue.findViewById(R.id.imageViewPicture);
                    final ImageView imageViewPictureDrop = dialogInputValue.findViewById(R.id.imageViewPictureDrop);

                    // Without a photo the dialog offers an add-photo icon and hides the drop icon;
                    // with a photo it offers a view icon and the drop icon.
                    if (DataManager.INSTANCE.getExpression().getVarPhotoPath(varClickedName) == null) {
                        imageViewPicture.setImageResource(R.drawable.ic_add_a_photo_black_24dp);
                        imageViewPictureDrop.setVisibility(View.GONE);
                    } else {
                        imageViewPicture.setImageResource(R.drawable.ic_image_black_24dp);
                        imageViewPictureDrop.setVisibility(View.VISIBLE);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
                    builder.setView(dialogInputValue);
                    builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            twiceEventLock = false;
                        }
                    });
                    // The neutral and positive buttons get null listeners here and real ones after
                    // show(), so a tap on them does not close the dialog by itself.
                    builder.setNeutralButton(R.string.button_clear, null);
                    builder.setPositiveButton(R.string.button_ok, null);
                    // Any way of closing the dialog releases the double-tap lock, including a back
                    // press or a dismiss after the camera is launched.
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            twiceEventLock = false;
                        }
                    });

                    AlertDialog dialog = builder.create();
                    Window w = dialog.getWindow();
                    if (w != null) {
                        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    }
                    dialog.show();

                    // The button exists only after show(); replacing its listener keeps the dialog
                    // open when the input is invalid or the result is undefined.
                    final Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String value = editTextVarValue.getText().toString();
                            Double oldVariableValue = null;

                            try {
                                // An empty field clears the variable to null; any other text must
                                // parse as a Double, or NumberFormatException shows an
                                // invalid-value toast and the dialog stays open.
                                Double newValue = value.equals("") ? null : Double.valueOf(value);
                                oldVariableValue = variable.getValue();

                                // Copies the coordinates, result expression and error code before
                                // recomputing, so they can be put back if the new value leaves the
                                // result undefined.
                                ArrayList oldResultCoordinates = new ArrayList<>(DataManager.INSTANCE.getResultCoor());
                                Spanned oldResultExpression = DataManager.INSTANCE.getResultExpr();
                                int oldResultErrorCode = DataManager.INSTANCE.getResultErrorCode();

                                // Writes straight into the map entry that the adapter shows, so
                                // the expression sees the new value before recomputing.
                                variable.setValue(newValue);
                                DataManager.INSTANCE.recomputeResult();

                                // An undefined result, such as division by zero, is refused: the
                                // toast explains the reason, the old value and results are
                                // restored, and the dialog stays open for another try.
                                if (DataManager.INSTANCE.getResultExpr() == null) {
                                    if (DataManager.INSTANCE.getResultErrorCode() == DataManager.EC_DIV_BY_ZERO) {
                                        new ToastGox(myActivity, Toast.LENGTH_SHORT, ToastGox.NEGATIVE,
                                                getString(R.string.toast_undefined_expression), null,
                                                getString(R.string.toast_division_by_zero)).show();
                                    } else {
                                        new ToastGox(myActivity, Toast.LENGTH_SHORT, ToastGox.NEGATIVE,
                                                getString(R.string.toast_undefined_expression), null,
                                                getString(R.string.toast_zero_to_zero)).show();
                                    }

                                    variable.setValue(oldVariableValue);
                                    DataManager.INSTANCE.setOldResultsBack(oldResultCoordinates, oldResultExpression, oldResultErrorCode);
                                } else {
                                    // The note is saved only on success, together with the value;
                                    // after that the list, the map item's badge and the stored
                                    // formula are updated.
                                    DataManager.INSTANCE.getExpression().setVarNote(varClickedName, editTextNote.getText().toString());
                                    refresh();
                                    myActivity.refreshOptionsMenuItemShowMap();
                                    dialog.dismiss();

                                    DataManager.INSTANCE.saveExpression();
                                    twiceEventLock = false;
                                }
                            } catch (NumberFormatException e) {
                                new ToastGox(myActivity, Toast.LENGTH_SHORT, ToastGox.NEGATIVE,
                                        getString(R.string.toast_invalid_value), "\"" + value + "\"").show();
                            }
                        }
                    });
                    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clear empties only the field that has focus; if neither has focus,
                            // it does nothing.
                            if (editTextVarValue.hasFocus()) {
                                editTextVarValue.setText("");
                            } else if (editTextNote.hasFocus()) {
                                editTextNote.setText("");
                            }
                        }
                    });

                    imageViewPicture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String photoPath = DataManager.INSTANCE.getExpression().getVarPhotoPath(varClickedName);
                            // Without a photo the camera is started and the dialog closed; the
                            // result callback then stores the photo under varClickedName, set when
                            // this dialog opened.
                            if (photoPath == null) {
                                Intent actionImageCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                activityResultLauncher.launch(actionImageCapture);
                                dialog.dismiss();
                            } else {
                                Uri uri = Uri.parse(photoPath);

                                Intent actionView = new Intent(Intent.ACTION_VIEW);
                                actionView.setDataAndType(uri, "image/*");

                                startActivity(actionView);
                            }
                        }
                    });

                    imageViewPictureDrop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A short tap only explains, through a toast, that a long press
                            // removes the photo.
                            new ToastGox(myActivity, Toast.LENGTH_SHORT, ToastGox.NEUTRAL, getString(R.string.toast_picture_drop), null).show();
                        }
                    });

                    imageViewPictureDrop.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // Removing the photo clears its stored path, saves the formula,
                            // redraws the list row and switches the dialog icons back to the
                            // add-photo state.
                            DataManager.INSTANCE.getExpression().setVarPhoto(varClickedName, null);
                            DataManager.INSTANCE.saveExpression();

                            adapterVariables.notifyItemChanged(varClickedIndex, listViewVariables);

                            imageViewPicture.setImageResource(R.drawable.ic_add_a_photo_black_24dp);
                            imageViewPictureDrop.setVisibility(View.GONE);

                            return true;
                        }
                    });
                }
            }
        }

        /**
         * Runs after the background found toggle has saved; it updates the menu title, the found
         * icon, and a toast that names the new state.
         */
        private class ReceiverFormulaFoundChanged extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                myActivity.refreshOptionsMenuItemFound();
                refreshImageViewFound();

                int stringRes = DataManager.INSTANCE.getExpression().isFound() ? R.string.toast_marked_found : R.string.toast_marked_not_found;
                new ToastGox(myActivity, Toast.LENGTH_SHORT, ToastGox.NEUTRAL, getString(stringRes)).show();
            }
        }

        /**
         * Redraws the fragment for the formula that now has the checksum added.
         */
        private class ReceiverFormulaAddedChecksum extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
                // The refresh already shows the new formula, so the changed flag is cleared;
                // onStart refreshes only while that flag is set.
                DataManager.INSTANCE.resetFormulaChanged();
            }
        }

        /**
         * Transformation can rename variables, so the options menu is refreshed as well as the
         * fragment.
         */
        private class ReceiverFormulaTransformedVariables extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
                myActivity.refreshOptionsMenu();
            }
        }
    }

    /**
     * Closes the screen once the background delete has broadcast that it is done.
     */
    private class ReceiverFormulaDeleted extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
