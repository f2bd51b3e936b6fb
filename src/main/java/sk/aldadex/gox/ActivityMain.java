/*
 * Drives the main screen: a fragment lists the stored formulas and offers buttons to add, import,
 * change settings, clear history and open help. Loading, importing and clearing run through
 * TaskRunner and report back by broadcast. Receivers registered in onCreateView then take the list
 * from DataManager.INSTANCE.getFormulasTmp() and rebuild the adapter through resetLayout. The list
 * survives recreation by being serialized into the saved state. The twiceEventLock flag ignores
 * repeated taps on list items and on the clear action until onResume, a failed load or the
 * dialog's dismissal clears it.
 */
package sk.aldadex.gox;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Callable;

import sk.aldadex.gox.support.DataManager;
import sk.aldadex.gox.support.Formula;

public class ActivityMain extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The fragment is added only on first creation, because after recreation the fragment
		// manager restores it, and adding it again would stack a second copy in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new MyFragment())
					.commit();
		}
	}

	public static class MyFragment extends FragmentGeneral {

		/**
		 * Bundle key under which onSaveInstanceState stores the list and onCreate reads it back.
		 */
		private static final String DATA_FORMULAS_LIST = "formulasList";

		/**
		 * Current list shown in the ListView; it is null until a restore or the first broadcast
		 * from a load, import or clear replaces it.
		 */
		private List<Formula> formulas;

		private ActivityMain myActivity;
		private ListView listViewHistory;
		private TextView textViewNumOfFormulas;

		private ReceiverLoadFormulas receiverLoadFormulas;
		private ReceiverFormulaImported receiverFormulaImported;
		private ReceiverFormulaDeletedAll receiverFormulaDeletedAll;

		/**
		 * Set when an item is opened or the clear dialog is shown; cleared in onResume, after a
		 * failed load and when the clear dialog is dismissed.
		 */
		private boolean twiceEventLock = false;
		
		private ActivityResultLauncher<Intent> activityResultLauncher;

		@Override
		public void onAttach(Context context) {
			super.onAttach(context);
			// The launcher is registered in onAttach, which comes before the fragment is created,
			// as registerForActivityResult requires. Only RESULT_OK is handled, so a cancelled
			// picker does nothing.
			activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					if (result.getResultCode() == RESULT_OK) {
						final Intent resultIntent = result.getData();
						// The picker can return RESULT_OK without a Uri; that case shows an error
						// toast instead of importing.
						if ((resultIntent != null) && (resultIntent.getData() != null)) {
							Uri selectedFilePath = resultIntent.getData();
							importFormula(selectedFilePath);
						} else {
							new ToastGox(myActivity, Toast.LENGTH_LONG, ToastGox.NEGATIVE, getString(R.string.toast_file_chooser_no_data)).show();
						}
					}
				}
			});
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// The activity is kept as the context for receivers, broadcasts, preferences and
			// background tasks.
			myActivity = (ActivityMain) getActivity();

			// Extract saved data
			if (savedInstanceState != null) {
				// Restores the list stored by onSaveInstanceState; if null was stored, formulas
				// stays null and no load is started in onCreateView.
				formulas = (List<Formula>) savedInstanceState.getSerializable(DATA_FORMULAS_LIST);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.fragment_main, container, false);
			View headerView = inflater.inflate(R.layout.fragment_main_header, listViewHistory, false);

			listViewHistory = rootView.findViewById(R.id.listViewHistory);
			// The header is added as non-selectable and takes list position 0, so every formula
			// row is shifted by one, which the click listener subtracts.
			listViewHistory.addHeaderView(headerView, null, false);
			textViewNumOfFormulas = rootView.findViewById(R.id.textViewNumOfFormulas);

			listViewHistory.setOnItemClickListener(new ListViewHistoryOnClickListener());

			ImageView imageViewAddNewFormula = rootView.findViewById(R.id.imageViewAddNewFormula);
			imageViewAddNewFormula.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					createNewFormula();
				}
			});
			imageViewAddNewFormula.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					new ToastGox(myActivity, Toast.LENGTH_SHORT, ToastGox.NEUTRAL, getString(R.string.toast_add_new_formula)).show();
					return true;
				}
			});

			ImageView imageViewImportFormula = rootView.findViewById(R.id.imageViewImportFormula);
			imageViewImportFormula.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intentChooseFile;
					Intent intentInner;
					// ACTION_GET_CONTENT with any MIME type and CATEGORY_OPENABLE offers only
					// files that can be opened as a stream; the chosen Uri comes back to the
					// callback registered in onAttach.
					intentChooseFile = new Intent(Intent.ACTION_GET_CONTENT);
					intentChooseFile.setType("*/*");
					intentChooseFile.addCategory(Intent.CATEGORY_OPENABLE);

					intentInner = Intent.createChooser(intentChooseFile, getString(R.string.dialog_import_formula_caption));
					activityResultLauncher.launch(intentInner);
				}
			});
			imageViewImportFormula.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					new ToastGox(myActivity, Toast.LENGTH_SHORT, ToastGox.NEUTRAL, getString(R.string.toast_import_formula)).show();
					return true;
				}
			});

			ImageView imageViewSettings = rootView.findViewById(R.id.imageViewSettings);
			imageViewSettings.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The settings dialog is pre-filled from the stored preferences, and they are
					// written back only when OK is pressed.
					LayoutInflater inflater = myActivity.getLayoutInflater();
					View dialogLayout = inflater.inflate(R.layout.dialog_settings, null);

					final CheckBox checkboxShowFound = dialogLayout.findViewById(R.id.checkboxShowFound);
					final CheckBox checkboxShowNotFound = dialogLayout.findViewById(R.id.checkboxShowNotFound);
					final RadioButton radioButtonByDate = dialogLayout.findViewById(R.id.radioButtonByDate);
					final RadioButton radioButtonByName = dialogLayout.findViewById(R.id.radioButtonByName);

					boolean preference;
					preference = ApplicationGox.getPrefShowFound(myActivity);
					checkboxShowFound.setChecked(preference);
					preference = ApplicationGox.getPrefShowNotFound(myActivity);
					checkboxShowNotFound.setChecked(preference);
					int preferenceSortBy = ApplicationGox.getPrefSortBy(myActivity);
					// If the stored sort value is neither constant, neither radio button is
					// checked, and pressing OK then saves SORT_BY_NAME, because anything other
					// than "by date" maps to name.
					radioButtonByDate.setChecked(preferenceSortBy == ApplicationGox.SORT_BY_DATE);
					radioButtonByName.setChecked(preferenceSortBy == ApplicationGox.SORT_BY_NAME);

					AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
					builder.setView(dialogLayout);
					builder.setNegativeButton(R.string.button_cancel, null);
					builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							ApplicationGox.setPrefShowFound(myActivity, checkboxShowFound.isChecked());
							ApplicationGox.setPrefShowNotFound(myActivity, checkboxShowNotFound.isChecked());
							// Sort order is stored as SORT_BY_DATE or SORT_BY_NAME. The reload
							// applies the new filters and order to the list.
							ApplicationGox.setPrefSortBy(myActivity, (radioButtonByDate.isChecked() ? ApplicationGox.SORT_BY_DATE : ApplicationGox.SORT_BY_NAME));
							new TaskRunner().executeAsync(new TaskLoadFormulas());
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			});
			imageViewSettings.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					new ToastGox(myActivity, Toast.LENGTH_SHORT, ToastGox.NEUTRAL, getString(R.string.toast_settings)).show();
					return true;
				}
			});

			ImageView imageViewDeleteHistory = rootView.findViewById(R.id.imageViewDeleteHistory);
			// A short tap only shows a hint; clearing needs a long press followed by confirmation
			// in actionClearHistory.
			imageViewDeleteHistory.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					new ToastGox(myActivity, Toast.LENGTH_SHORT, ToastGox.NEUTRAL, getString(R.string.toast_clear_history)).show();
				}
			});
			imageViewDeleteHistory.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					actionClearHistory();
					return true;
				}
			});

			ImageView imageViewHelp = rootView.findViewById(R.id.imageViewHelp);
			imageViewHelp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent;
					// Start activity
					intent = new Intent(myActivity, ActivityInfo.class);
					// With FLAG_ACTIVITY_CLEAR_TOP, an ActivityInfo already in the task is brought
					// forward and the activities above it are finished, instead of another
					// instance being stacked.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
			imageViewHelp.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					new ToastGox(myActivity, Toast.LENGTH_SHORT, ToastGox.NEUTRAL, getString(R.string.toast_help)).show();
					return true;
				}
			});

			// Register BroadcastReceiver
			receiverLoadFormulas = new ReceiverLoadFormulas();
			// Each receiver is created and registered on the activity together with the view, and
			// onDestroyView unregisters the same objects, so registrations stay paired across view
			// recreation.
			myActivity.registerReceiver(receiverLoadFormulas, new IntentFilter(ApplicationGox.ACTION_LOADED_FORMULAS_LIST));
			receiverFormulaImported = new ReceiverFormulaImported();
			myActivity.registerReceiver(receiverFormulaImported, new IntentFilter(ApplicationGox.ACTION_FORMULA_IMPORTED));
			receiverFormulaDeletedAll = new ReceiverFormulaDeletedAll();
			myActivity.registerReceiver(receiverFormulaDeletedAll, new IntentFilter(ApplicationGox.ACTION_FORMULA_DELETED_ALL));

			// Reset historyChanged
			DataManager.INSTANCE.historyChanged = DataManager.HISTORY_NO_CHANGE;

			// Refresh layout
			resetLayout();

			// If this fragment was just created...
			if (savedInstanceState == null) {
				// Load list of expressions to history
				if (formulas == null) {
					// A load starts only for a fresh fragment with no list; after recreation the
					// restored list is shown by resetLayout without reading the database.
					new TaskRunner().executeAsync(new TaskLoadFormulas());  // Load data
				}
			}

			return rootView;
		}

		@Override
		public void onStart() {
			super.onStart();

			// Only HISTORY_CHANGED_LIST triggers a reload here. The flag is reset at once, while the
			// reload itself still runs in the background.
			if (DataManager.INSTANCE.historyChanged == DataManager.HISTORY_CHANGED_LIST) {
				new TaskRunner().executeAsync(new TaskLoadFormulas());  // Load data
				DataManager.INSTANCE.historyChanged = DataManager.HISTORY_NO_CHANGE;
			}
		}

		/**
		 * Returning to this screen, for example from an opened formula, re-enables taps, so the
		 * lock lasts from the click until the started activity is left.
		 */
		@Override
		public void onResume() {
			super.onResume();
			// Reset twiceEventLock
			twiceEventLock = false;
		}

		private void resetLayout() {

			// A new adapter is built from the current list on every refresh; the header text uses
			// its count as both the plural selector and the format argument, so a count of 3 picks
			// the plural form for 3 and shows 3.
			final AdapterFormulas adapter = new AdapterFormulas(formulas);
			listViewHistory.setAdapter(adapter);
			int count = adapter.getCount();
			textViewNumOfFormulas.setText(getResources().getQuantityString(R.plurals.activity_main_history, count, count));
		}

		/**
		 * Loads formulas in the background
		 */
		private class TaskLoadFormulas implements Callable<Void> {
			/**
			 * The result reaches the UI only through the ACTION_LOADED_FORMULAS_LIST broadcast,
			 * which ReceiverLoadFormulas turns into a list refresh.
			 */
			@Override
			public Void call() {
				// Convert saved expressions to database (runs only first time)
				if (!ApplicationGox.getPrefConvertedToDb(myActivity)) {
					// The converted flag is set only after convertToDb returns, so if conversion
					// throws, the flag stays false and conversion is attempted again on the next
					// load.
					DataManager.INSTANCE.convertToDb(myActivity);
					ApplicationGox.setPrefConvertedToDb(myActivity, true);
				}

				// Load formulas to temporary list
				DataManager.INSTANCE.loadFormulasTmp(myActivity);

				// Notify listeners
				myActivity.sendBroadcast(new Intent(ApplicationGox.ACTION_LOADED_FORMULAS_LIST));

				// Callable<Void> still needs a return value, so null is returned.
				return null;
			}
		}

		/**
		 * Formulas loaded listener
		 */
		public class ReceiverLoadFormulas extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The field is replaced by the list DataManager filled during the load, not merged
				// with the old one.
				formulas = DataManager.INSTANCE.getFormulasTmp();
				resetLayout();
			}
		}

		/**
		 * Import formula from chosen URI
		 *
		 * @param uri File URI
		 */
		private void importFormula(Uri uri) {
			try {
				// The file is imported synchronously on the calling thread, so a read failure
				// reaches the catch and shows the error toast before any background work is
				// queued.
				DataManager.INSTANCE.importFormula(myActivity, uri);
				// The background work adds the imported formula, reloads the list and then
				// broadcasts ACTION_FORMULA_IMPORTED; ReceiverFormulaImported refreshes the list
				// and opens ActivityFormula.
				new TaskRunner().executeAsync(() -> {
					// Add new formula to the history
					DataManager.INSTANCE.addNewFormula(myActivity);

					// Reload list of formulas to temporary object
					DataManager.INSTANCE.loadFormulasTmp(myActivity);
					// The list was just reloaded here, so the flag is cleared to keep onStart from
					// starting a second reload.
					DataManager.INSTANCE.historyChanged = DataManager.HISTORY_NO_CHANGE;

					// Notify listeners
					myActivity.sendBroadcast(new Intent(ApplicationGox.ACTION_FORMULA_IMPORTED));
					return null;
				});
			} catch (Exception e) {
				new ToastGox(myActivity, Toast.LENGTH_LONG, ToastGox.NEGATIVE, getString(R.string.toast_import_formula_failed), null, getString(R.string.toast_import_formula_failed_subtitle)).show();
			}
		}

		/**
		 * Formula imported listener
		 */
		private class ReceiverFormulaImported extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Inform user
				new ToastGox(myActivity, Toast.LENGTH_SHORT, ToastGox.POSITIVE, getString(R.string.toast_import_formula_successful)).show();

				// Update ListView
				formulas = DataManager.INSTANCE.getFormulasTmp();
				resetLayout();

				// Start activity
				Intent intentFormula = new Intent(myActivity, ActivityFormula.class);
				// ActivityFormula is opened only after the list is refreshed, so returning to this
				// screen shows the imported entry.
				startActivity(intentFormula);
			}
		}

		/**
		 * Formula deleted all listener
		 */
		private class ReceiverFormulaDeletedAll extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Update ListView
				formulas = DataManager.INSTANCE.getFormulasTmp();
				resetLayout();
			}
		}

		public void createNewFormula() {
			// Start activity
			Intent intent = new Intent(myActivity, ActivityEditFormula.class);
			// False tells ActivityEditFormula that a new formula is being created rather than an
			// existing one edited.
			intent.putExtra(ActivityEditFormula.EDIT_EXISTING_FORMULA, false);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		/**
		 * ListView onItemClick listener
		 */
		private class ListViewHistoryOnClickListener implements AdapterView.OnItemClickListener {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Prevent double click event
				if (!twiceEventLock) {
					// The lock is set before loading, so a second tap arriving before
					// ActivityFormula opens is ignored; on success it stays set until onResume.
					twiceEventLock = true;

					// The header makes positions one-based for formulas: tapping the first formula
					// row gives position 1, which reads index 0 of the list.
					try {
						// Load formula to the memory (position 0 is the header)
						DataManager.INSTANCE.loadExpression(formulas.get(position - 1));

						// Start activity
						Intent intentFormula = new Intent(myActivity, ActivityFormula.class);
						startActivity(intentFormula);
					} catch (IOException e) {
						// A failed load clears the lock so that the user can tap again.
						new ToastGox(myActivity, Toast.LENGTH_SHORT, ToastGox.NEGATIVE, getString(R.string.toast_expression_load_failed)).show();

						// Reset twiceEventLock
						twiceEventLock = false;
					}
				}
			}
		}

		public void actionClearHistory() {
			// The lock is held while the confirmation dialog is open; the dismiss listener clears
			// it whether Yes, No or Back closed the dialog.
			if (!twiceEventLock) {
				twiceEventLock = true;

				AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
				builder.setMessage(R.string.dialog_message_clear_history);
				builder.setNegativeButton(R.string.button_no, null);
				builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Delete formulas' data
						new TaskRunner().executeAsync(() -> {
							// After clearing, the list is reloaded into DataManager before the
							// broadcast, so ReceiverFormulaDeletedAll shows the reloaded list.
							DataManager.INSTANCE.clearHistory(myActivity);

							// Reload list of formulas to temporary object
							DataManager.INSTANCE.loadFormulasTmp(myActivity);

							// Notify listeners
							myActivity.sendBroadcast(new Intent(ApplicationGox.ACTION_FORMULA_DELETED_ALL));

							return null;
						});
					}
				});
				builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Reset twiceEventLock
						twiceEventLock = false;
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}

		/**
		 * Save instance state and data
		 */
		@Override
		public void onSaveInstanceState(Bundle outState) {
			// The list is saved so that onCreate can restore it without a reload; the cast
			// succeeds only when the list object is Serializable.
			outState.putSerializable(DATA_FORMULAS_LIST, (Serializable) formulas);
			super.onSaveInstanceState(outState);
		}

		/**
		 * Unregister receivers of destroyed view
		 */
		@Override
		public void onDestroyView() {
			// Unregister BroadcastReceiver
			if (receiverLoadFormulas != null) {
				// The null checks cover a view that was never created, since the receivers are
				// assigned only in onCreateView; they are unregistered from the same activity they
				// were registered on.
				myActivity.unregisterReceiver(receiverLoadFormulas);
			}
			if (receiverFormulaImported != null) {
				myActivity.unregisterReceiver(receiverFormulaImported);
			}
			if (receiverFormulaDeletedAll != null) {
				myActivity.unregisterReceiver(receiverFormulaDeletedAll);
			}
			super.onDestroyView();
		}
	}
}
