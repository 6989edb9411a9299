/*
 * An Android activity that shows one of two kinds of stored JSON entry lists as a draggable,
 * searchable list, chosen by a list type passed in the launching intent. onCreate reads the shared
 * preferences, builds a SwipeItemAdapter from loadItems, and wires the search box, icons, bars and
 * popup menu to the handlers below. Each search change is saved per list type, fed to the
 * adapter's filter, and followed by setupList, which rebuilds the layout and scrolls to the saved
 * position. Reordering or editing items writes the adapter's exported JSON and position back
 * through saveSelection. Edit mode is stored under EDIT_MODE and is switched on only after the
 * four-part dialog's input matches PROFILE_TEMPLATE.
 */
package app.pridevex.vpncore.toofansshvpn.adapter;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.pridevex.vpncore.toofansshvpn.PrideVexApplication;
import app.pridevex.vpncore.toofansshvpn.view.swipe.DragListView;
import app.pridevex.vpncore.toofansshvpn.view.swipe.SwipeItemAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.AnimIds;
import unnamed.ColorIds;
import unnamed.DrawableIds;
import unnamed.IndexedEntry;
import unnamed.LayoutIds;
import unnamed.MotionIds;
import androidx.appcompat.widget.PopupMenu;
import unnamed.PrefKeys;
import unnamed.ItemEntry;
import unnamed.StringDecoder;
import unnamed.AppEnvironment;
import unnamed.ViewIds;
import unnamed.VpnSettings;

/**
 * Although named as an adapter, this is an activity; PrefKeys supplies the shared key constants
 * such as WEB_ENTRIES, EDIT_MODE, CONFIG_POSITION, WEB_POSITION and PROFILE_TEMPLATE.
 */
public class ConfigSpinnerAdapter extends AppCompatActivity implements PrefKeys{

	/**
	 * Shown only while EDIT_MODE is true; setupList and onCreate re-read the flag each time they
	 * run, and onDialogShown hides it while the code dialog is open.
	 */
	public View editModeView;
	public DragListView dragListView;
	public EditText searchInput;
	public SwipeItemAdapter listAdapter;
	public ImageView clearIcon;
	public ImageView filterIcon;
	/**
	 * Taken from the intent extras, parsed as an int for the adapter, compared against decoded
	 * values to pick a branch, and appended to a decoded prefix so each list type keeps its own
	 * saved search text.
	 */
	public String listType;
	public SharedPreferences prefs;
	/**
	 * One editor is shared by every handler; each write calls apply, so changes persist without
	 * blocking the UI thread.
	 */
	public SharedPreferences.Editor editor;
	public VpnSettings settings;
	/**
	 * Rebuilt by every loadItems call as name-to-index pairs; onItemSelected scans it to turn a
	 * tapped title back into a list position.
	 */
	public final ArrayList<IndexedEntry> entries = new ArrayList<IndexedEntry>();

	/**
	 * Bound to clearIcon. Saves the trimmed query for this list type, filters with it (an empty
	 * query becomes an explicit empty filter), rebuilds the list, then hides the keyboard through
	 * the service cast to InputMethodManager.
	 */
	private void onConfirmClicked(View view) {
		String query = searchInput.getText().toString().trim();
		editor.putString(StringDecoder.decode("", "") + listType, query).apply();

		if (TextUtils.isEmpty(query)) {
			listAdapter.filter("");
		} else {
			listAdapter.filter(query);
		}

		setupList(dragListView, listAdapter);

		InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.decode("", ""));
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Clears entries first so repeated calls do not pile up pairs. A type matching neither decoded
	 * value leaves the source null, and the loop then throws; that, any JSON error and any entry
	 * without the name field are all swallowed, and null is returned. Example: three stored
	 * objects give entries (name0,0), (name1,1), (name2,2) and ItemEntry ids 0, 1, 2, each holding
	 * its object's JSON text.
	 */
	public final ArrayList loadItems(String type){
		ArrayList<ItemEntry> filteredListData = new ArrayList<ItemEntry>();
		this.entries.clear();

		try {
			//Filter
			JSONArray filteredServers = null;

			if(Objects.equals(type, StringDecoder.decode("", ""))){
				filteredServers = this.loadConfigEntries();
			}else if(Objects.equals(type, StringDecoder.decode("", ""))){
				filteredServers = this.loadWebEntries();
			}

			for(int i=0; i<filteredServers.length(); i++) {
				String name = filteredServers.getJSONObject(i).getString(StringDecoder.decode("", ""));
				IndexedEntry indexedEntry = new IndexedEntry(name, i);
				entries.add(indexedEntry);
				filteredListData.add(new ItemEntry(Long.valueOf(i), filteredServers.getJSONObject(i).toString()));
			}

			return filteredListData;

		} catch (final Exception e) {

		}
		return null;

	}

	/**
	 * Copies each object of the array stored under WEB_ENTRIES into a new array; a parse failure,
	 * or an element that is not an object, shows a toast with the exception message and returns
	 * null.
	 */
	public JSONArray loadWebEntries(){
		JSONArray filteredServers = null;
		try{
			filteredServers = new JSONArray();
			JSONArray jsonArrayServers = new JSONArray(prefs.getString(WEB_ENTRIES, StringDecoder.decode("", "")));
			for (int i = 0; i < jsonArrayServers.length(); i++)
			{
				filteredServers.put(jsonArrayServers.getJSONObject(i));
			}
			return filteredServers;
		}catch (JSONException e){
			AppEnvironment.showToast(StringDecoder.decode("", ""), e.getMessage());
			return null;
		}
	}

	/**
	 * Reads the stored array and keeps only the objects whose field value fits the current profile
	 * type, read as an int with default 0: type 0 keeps 0, 2 keeps 1, 3 keeps 2, 1 keeps 4, and
	 * types 4, 5 and 6 need two field checks, 3 with 0, 1 or 2 in turn. Any other type, for
	 * example 7, yields an empty array.
	 */
	public JSONArray loadConfigEntries(){
		JSONArray filteredServers = null;
		try{
			filteredServers = new JSONArray();
			// Keep only the entries that belong to the current profile type
			if(prefs.getInt(StringDecoder.decode("", ""), 0) == 0){
				JSONArray jsonArrayServers = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
				for (int i = 0; i < jsonArrayServers.length(); i++){
					if(jsonArrayServers.getJSONObject(i).getInt(StringDecoder.decode("", "")) == 0){
						filteredServers.put(jsonArrayServers.getJSONObject(i));
					}
				}
			}else if(prefs.getInt(StringDecoder.decode("", ""), 0) == 2){
				JSONArray jsonArrayServers = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
				for (int i = 0; i < jsonArrayServers.length(); i++){
					if(jsonArrayServers.getJSONObject(i).getInt(StringDecoder.decode("", "")) == 1){
						filteredServers.put(jsonArrayServers.getJSONObject(i));
					}
				}
			}else if(prefs.getInt(StringDecoder.decode("", ""), 0) == 3){
				JSONArray jsonArrayServers = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
				for (int i = 0; i < jsonArrayServers.length(); i++){
					if(jsonArrayServers.getJSONObject(i).getInt(StringDecoder.decode("", "")) == 2){
						filteredServers.put(jsonArrayServers.getJSONObject(i));
					}
				}
			}else if(prefs.getInt(StringDecoder.decode("", ""), 0) == 1){
				JSONArray jsonArrayServers = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
				for (int i = 0; i < jsonArrayServers.length(); i++){
					if(jsonArrayServers.getJSONObject(i).getInt(StringDecoder.decode("", "")) == 4){
						filteredServers.put(jsonArrayServers.getJSONObject(i));
					}
				}
			}else if(prefs.getInt(StringDecoder.decode("", ""), 0) == 4){
					JSONArray jsonArrayServers = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
					for (int i = 0; i < jsonArrayServers.length(); i++){
						if(jsonArrayServers.getJSONObject(i).getInt(StringDecoder.decode("", "")) == 3 && jsonArrayServers.getJSONObject(i).getInt(StringDecoder.decode("", "")) == 0){
							filteredServers.put(jsonArrayServers.getJSONObject(i));
						}
					}
			}else if(prefs.getInt(StringDecoder.decode("", ""), 0) == 5){
				JSONArray jsonArrayServers = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
				for (int i = 0; i < jsonArrayServers.length(); i++){
					if(jsonArrayServers.getJSONObject(i).getInt(StringDecoder.decode("", "")) == 3 && jsonArrayServers.getJSONObject(i).getInt(StringDecoder.decode("", "")) == 1){
						filteredServers.put(jsonArrayServers.getJSONObject(i));
					}
				}
			}else if(prefs.getInt(StringDecoder.decode("", ""), 0) == 6){
				JSONArray jsonArrayServers = new JSONArray(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
				for (int i = 0; i < jsonArrayServers.length(); i++){
					if(jsonArrayServers.getJSONObject(i).getInt(StringDecoder.decode("", "")) == 3 && jsonArrayServers.getJSONObject(i).getInt(StringDecoder.decode("", "")) == 2){
						filteredServers.put(jsonArrayServers.getJSONObject(i));
					}
				}
			}

			// Stores whether at least two entries survived; for example 5 stored entries of which
			// only 1 matches leave the flag false.
			if (filteredServers.length() >= 2) {
				editor.putBoolean(StringDecoder.decode("", ""), true);
			} else {
				editor.putBoolean(StringDecoder.decode("", ""), false);
			}

			editor.apply();

			return filteredServers;
		}catch (JSONException e){
			// On a parse failure two flags are cleared before the toast, and null is returned so
			// loadItems falls into its own catch.
			editor.putBoolean(StringDecoder.decode("", ""), false);
			editor.putBoolean(StringDecoder.decode("", ""), false).apply();
			editor.apply();
			AppEnvironment.showToast(StringDecoder.decode("", ""), e.getMessage());
			return null;
		}

	}

	/**
	 * Search-key handler: applies the same save-filter-rebuild steps as onConfirmClicked, and then
	 * shows the passed view only when the stored flag is true, listType matches the decoded value,
	 * and at least two items remain after filtering. Returning false leaves the action unconsumed,
	 * so the editor's default handling still runs.
	 */
	public final boolean onEditorAction(View view, TextView textView, int actionId, KeyEvent keyEvent) {
		String query = searchInput.getText().toString().trim();
		editor.putString(StringDecoder.decode("", "") + listType, query).apply();

		if (TextUtils.isEmpty(query)) {
			listAdapter.filter("");
		} else {
			listAdapter.filter(query);
		}

		setupList(dragListView, listAdapter);

		if (prefs.getBoolean(StringDecoder.decode("", ""), false) && Objects.equals(listType, StringDecoder.decode("", "")) && listAdapter.displayItems.size() >= 2) {
			view.setVisibility(View.VISIBLE);
		}else {
			view.setVisibility(View.GONE);
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.decode("", ""));
		imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
		return false;
	}

	/**
	 * Bound to filterIcon. Clearing the text also fires the search watcher; the empty saved query
	 * then makes onTextChanged return true, so the list scrolls back to the position stored for
	 * this list type.
	 */
	public final void onClearClicked(LinearLayoutManager linearLayoutManager, View view) {
		searchInput.getText().clear();
		editor.putString(StringDecoder.decode("", "") + listType, "").apply();

		if (onTextChanged()) {
			if (Objects.equals(listType, StringDecoder.decode("", ""))) {
				linearLayoutManager.scrollToPosition(prefs.getInt(CONFIG_POSITION, 0));

			} else {
				linearLayoutManager.scrollToPosition(prefs.getInt(WEB_POSITION, 0));
			}
		}
	}

	/**
	 * Sets a decoded flag before closing, while onCancelClicked closes without writing anything.
	 */
	public final void onDoneClicked(View view) {
		editor.putBoolean(StringDecoder.decode("", ""), true).apply();
		finish();
	}

	public final void onCancelClicked(View view) {
		finish();
	}

	/**
	 * Item 0 toggles edit mode: when it is on, it is switched off and the list rebuilt so
	 * editModeView hides; when off, the code dialog opens instead. Item 1 adds a simple item or a
	 * normal item depending on the adapter's cycleState, and item 2 adds a special item. The menu
	 * is dismissed in every case.
	 */
	public final boolean popupItemClicked(boolean editMode, PopupMenu popupMenu, MenuItem menuItem) {
		if (menuItem.getItemId() == 0) {
			if (editMode) {
				editor.putBoolean(EDIT_MODE, false).apply();
				setupList(dragListView, listAdapter);
			} else {
				onDialogShown();
			}
		} else if (menuItem.getItemId() == 1) {
			if (listAdapter != null) {
				if (listAdapter.cycleState()) {
					listAdapter.addSimpleItem();
				} else {
					listAdapter.addItem();
				}
			}
		} else if (menuItem.getItemId() == 2) {
			if (listAdapter != null) {
				listAdapter.addSpecialItem();
			}
		}
		popupMenu.dismiss();
		return false;
	}

	public final void showPopupMenu(View view) {
		// Read once when the menu opens and passed to the click handler, so the item 0 title and
		// the action it takes always agree.
		final boolean editMode = prefs.getBoolean(EDIT_MODE, false);

		PopupMenu popupMenu = new PopupMenu(this, view);
		popupMenu.getMenu().add(0, 0, 0, editMode ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));

		// Item 1 is added in every branch with a title that depends on listType; only the middle
		// branch, chosen by profile type 0 or a second mode value, can also add item 2, and only
		// for one list type.
		if(settings.getMode().equals(StringDecoder.decode("", ""))) {
			popupMenu.getMenu().add(1, 1, 1, Objects.equals(listType, StringDecoder.decode("", "")) ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
		}else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 0 || settings.getMode().equals(StringDecoder.decode("", ""))) {
			popupMenu.getMenu().add(1, 1, 1, Objects.equals(listType, StringDecoder.decode("", "")) ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));

			if (Objects.equals(listType, StringDecoder.decode("", ""))) {
				popupMenu.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
			}
		} else {
			popupMenu.getMenu().add(1, 1, 1, Objects.equals(listType, StringDecoder.decode("", "")) ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
		}

		popupMenu.setOnMenuItemClickListener(menuItem -> popupItemClicked(editMode, popupMenu, menuItem));
		popupMenu.show();
	}

	/**
	 * Clears edit mode before checking anything, so every rejected attempt leaves it off. The
	 * parts are checked in order and only the first empty one is reported, with a shake animation
	 * and a toast.
	 */
	public final void handleConfigDialogClick(EditText firstPart, EditText secondPart, EditText thirdPart, EditText fourthPart,
						TextView statusText, String template, AlertDialog dialog, View view) {
		editor.putBoolean(EDIT_MODE, false).apply();

		Animation loadAnimation = AnimationUtils.loadAnimation(this, MotionIds.SHAKE);

		String part1 = firstPart.getText().toString().trim();
		String part2 = secondPart.getText().toString().trim();
		String part3 = thirdPart.getText().toString().trim();
		String part4 = fourthPart.getText().toString().trim();

		// The four parts joined together must match the stored template
		String join = part1 + StringDecoder.decode("", "") + part2 + StringDecoder.decode("", "") + part3 + StringDecoder.decode("", "") + part4;

		if (part1.isEmpty()) {

			statusText.setText(StringDecoder.decode("", ""));
			statusText.startAnimation(loadAnimation);

			AppEnvironment.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

		} else if (part2.isEmpty()) {

			statusText.setText(StringDecoder.decode("", ""));
			statusText.startAnimation(loadAnimation);

			AppEnvironment.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

		} else if (part3.isEmpty()) {

			statusText.setText(StringDecoder.decode("", ""));
			statusText.startAnimation(loadAnimation);

			AppEnvironment.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

		} else if (part4.isEmpty()) {

			statusText.setText(StringDecoder.decode("", ""));
			statusText.startAnimation(loadAnimation);

			AppEnvironment.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

		} else if (!join.equals(template)) {

			// A mismatch rebuilds the list, which also re-shows editModeView from the now cleared
			// flag.
			setupList(dragListView, listAdapter);
			statusText.setText(StringDecoder.decode("", ""));
			statusText.startAnimation(loadAnimation);

			AppEnvironment.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

		} else {

			// Only an exact match turns edit mode on and dismisses the dialog; the rebuild that
			// follows makes editModeView visible.
			editor.putBoolean(EDIT_MODE, true).apply();

			statusText.clearAnimation();
			loadAnimation.cancel();

			setupList(dragListView, listAdapter);

			AppEnvironment.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
			dialog.dismiss();

		}
	}

	/**
	 * Cancel rebuilds the list first so editModeView, hidden when the dialog opened, returns to
	 * match the stored edit mode.
	 */
	public final void closeDialog(AlertDialog dialog, View view) {
		setupList(dragListView, listAdapter);
		dialog.dismiss();
	}

	/**
	 * Stores the exported list JSON and the moved or changed position for the current list type;
	 * any exception is silently ignored.
	 */
	public final void saveSelection(String selected, int position) {
		try {
			if (Objects.equals(listType, StringDecoder.decode("", ""))) {

				editor.putInt(CONFIG_POSITION, position).apply();

				// The key to store under depends on the current profile type
				String key = Objects.equals(prefs.getInt(StringDecoder.decode("", ""), 0), 0) ? StringDecoder.decode("", "")
						: Objects.equals(prefs.getInt(StringDecoder.decode("", ""), 0), 2) ? StringDecoder.decode("", "")
						: Objects.equals(prefs.getInt(StringDecoder.decode("", ""), 0), 1) ? StringDecoder.decode("", "")
						: Objects.equals(prefs.getInt(StringDecoder.decode("", ""), 0), 3) ? StringDecoder.decode("", "")
						: Objects.equals(prefs.getInt(StringDecoder.decode("", ""), 0), 4) ? StringDecoder.decode("", "")
						: Objects.equals(prefs.getInt(StringDecoder.decode("", ""), 0), 5) ? StringDecoder.decode("", "")
						: Objects.equals(prefs.getInt(StringDecoder.decode("", ""), 0), 6) ? StringDecoder.decode("", "")
						: StringDecoder.decode("", "");

				editor.putString(key, selected).apply();

			} else if (Objects.equals(listType, StringDecoder.decode("", ""))) {

				String key = StringDecoder.decode("", "");

				editor.putInt(WEB_POSITION, position).apply();

				// For profile types 0 to 6 the list is written back under WEB_ENTRIES; any other
				// type keeps the decoded default key.
				if (Objects.equals(prefs.getInt(StringDecoder.decode("", ""), 0), 0)
						|| Objects.equals(prefs.getInt(StringDecoder.decode("", ""), 0), 2)
						|| Objects.equals(prefs.getInt(StringDecoder.decode("", ""), 0), 1)
						|| Objects.equals(prefs.getInt(StringDecoder.decode("", ""), 0), 3)
						|| Objects.equals(prefs.getInt(StringDecoder.decode("", ""), 0), 4)
						|| Objects.equals(prefs.getInt(StringDecoder.decode("", ""), 0), 5)
						|| Objects.equals(prefs.getInt(StringDecoder.decode("", ""), 0), 6)) {
					key = WEB_ENTRIES;
				}

				editor.putString(key, selected).apply();
			}

		} catch (Exception unused) { }
	}

	/**
	 * Icons follow the raw length, while the filter test uses the trimmed text: for "  " both
	 * icons show, no filter runs, and true is returned. A true result tells callers to restore the
	 * saved scroll position themselves.
	 */
	public final boolean onTextChanged() {
		String query = searchInput.getText().toString().trim();

		filterIcon.setVisibility(searchInput.length() > 0 ? View.VISIBLE : View.GONE);
		clearIcon.setVisibility(searchInput.length() > 0 ? View.VISIBLE : View.GONE);

		if (TextUtils.isEmpty(query)) {
			return true;
		} else {
			listAdapter.filter(query);
			setupList(dragListView, listAdapter);

			return false;
		}
	}

	public final void notifySelection(boolean z, String s) {}

	/**
	 * Builds a fresh LinearLayoutManager and re-attaches the adapter on each call, which is how
	 * filter results and edit mode changes reach the screen; it then scrolls to the position
	 * stored for the list type. The dragListView parameter shadows the field of the same name.
	 */
	public final void setupList(DragListView dragListView, SwipeItemAdapter swipeItemAdapter) {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

		boolean editMode = prefs.getBoolean(EDIT_MODE, false);
		editModeView.setVisibility(editMode ? View.VISIBLE : View.GONE);

		dragListView.setLayoutManager(linearLayoutManager);
		dragListView.setAdapter(swipeItemAdapter, true);

		dragListView.setCanDragHorizontally(false);
		dragListView.setCanDragVertically(true);

		if (Objects.equals(listType, StringDecoder.decode("", ""))) {

			linearLayoutManager.scrollToPosition(prefs.getInt(CONFIG_POSITION, 0));
		} else {

			linearLayoutManager.scrollToPosition(prefs.getInt(WEB_POSITION, 0));
		}

	}

	/**
	 * With no stored template only a toast is shown. Otherwise the dialog's fields are pre-filled
	 * from saved values, and every keystroke saves its part at once, so the text survives the
	 * dialog being closed.
	 */
	public final void onDialogShown() {
		String template = prefs.getString(PROFILE_TEMPLATE, "");
		if(template.isEmpty()){
			AppEnvironment.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
		}else {

			editModeView.setVisibility(View.GONE);

			View dialogView = LayoutInflater.from(this).inflate(LayoutIds.DIALOG_EDIT, null);
			// The builder's second argument is the theme resource, taken here from the settings
			// accent color value.
			AlertDialog dialog = new AlertDialog.Builder(this, settings.getAccentColor()).create();

			EditText firstPart = dialogView.findViewById(ViewIds.FIELD_A);
			EditText secondPart = dialogView.findViewById(ViewIds.FIELD_B);
			EditText thirdPart = dialogView.findViewById(ViewIds.FIELD_C);
			EditText fourthPart = dialogView.findViewById(ViewIds.FIELD_D);
			TextView statusText = dialogView.findViewById(ViewIds.STATUS_TEXT);

			dialogView.findViewById(ViewIds.DIALOG_HEADER).setBackgroundColor(settings.getBackgroundColor());
			((TextView) dialogView.findViewById(ViewIds.TITLE_TEXT)).setTextColor(settings.getBackgroundColor());
			((TextView) dialogView.findViewById(ViewIds.HINT_TEXT)).setTextColor(settings.isDarkTheme() ? Color.BLACK : Color.WHITE);
			statusText.setTextColor(settings.isDarkTheme() ? Color.BLACK : Color.WHITE);
			(dialogView.findViewById(ViewIds.SAVE_BUTTON)).setBackgroundTintList(ColorStateList.valueOf(settings.getBackgroundColor()));

			firstPart.setText(prefs.getString(StringDecoder.decode("", ""), ""));
			secondPart.setText(prefs.getString(StringDecoder.decode("", ""), ""));
			thirdPart.setText(prefs.getString(StringDecoder.decode("", ""), ""));
			fourthPart.setText(prefs.getString(StringDecoder.decode("", ""), ""));

			statusText.setText(StringDecoder.decode("", ""));

			((dialogView.findViewById(ViewIds.SAVE_BUTTON))).setOnClickListener(view -> handleConfigDialogClick(firstPart, secondPart, thirdPart, fourthPart, statusText, template, dialog, view));

			((dialogView.findViewById(ViewIds.CANCEL_BUTTON))).setOnClickListener(view -> closeDialog(dialog, view));

			firstPart.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				// Focus moves on only when the untrimmed text is exactly one character long:
				// typing "7" advances to the next field, while pasting "78" does not.
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					editor.putString(StringDecoder.decode("", ""), firstPart.getText().toString().trim()).apply();
					if (firstPart.getText().toString().length() == 1) {
						secondPart.requestFocus();
					}
				}
			});

			secondPart.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					editor.putString(StringDecoder.decode("", ""), secondPart.getText().toString().trim()).apply();
					if (secondPart.getText().toString().length() == 1) {
						thirdPart.requestFocus();
					}
				}
			});

			thirdPart.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					editor.putString(StringDecoder.decode("", ""), thirdPart.getText().toString().trim()).apply();
					if (thirdPart.getText().toString().length() == 1) {
						fourthPart.requestFocus();
					}
				}
			});

			fourthPart.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				// The last field only saves its text; no focus move follows it.
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					editor.putString(StringDecoder.decode("", ""), fourthPart.getText().toString().trim()).apply();
				}
			});

			dialog.setView(dialogView);
			// Not cancelable, so only the save and cancel buttons close it, and both of them
			// rebuild the list.
			dialog.setCancelable(false);
			// The window animation is set before show so it applies to the opening of the dialog.
			dialog.getWindow().getAttributes().windowAnimations = AnimIds.ANIM_DIALOG;
			dialog.show();
		}
	}


	/**
	 * Settings and prefs are loaded first because theme, colors and edit mode all read them, and
	 * setTheme runs before setContentView so the layout inflates with that theme.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		settings = VpnSettings.getInstance(this);
		prefs = PrideVexApplication.getPreferences();
		editor = prefs.edit();

		setTheme(settings.isDarkTheme() ? AnimIds.THEME_DARK : AnimIds.THEME_LIGHT);
		setContentView(LayoutIds.ACTIVITY_CONFIG);

		Bundle extras = getIntent().getExtras();
		// Without extras there is no list type, so the activity closes before any view lookups or
		// parsing run.
		if(extras == null) {
			finish();
			return;
		}

		searchInput = findViewById(ViewIds.SEARCH_INPUT);
		dragListView = findViewById(ViewIds.LIST_VIEW);
		TextView emptyView = findViewById(ViewIds.EMPTY_TEXT);
        View bottomBar = findViewById(ViewIds.BOTTOM_BAR);
        editModeView = findViewById(ViewIds.TOGGLE_VIEW);

		searchInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9.0F);

		emptyView.setTextColor(settings.isDarkTheme() ? Color.BLACK : Color.WHITE);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		// This value must be numeric, because Integer.parseInt below throws a
		// NumberFormatException for anything else.
		listType = extras.getString(StringDecoder.decode("", ""));

		if(Objects.equals(listType, StringDecoder.decode("", ""))) {

			emptyView.setText(StringDecoder.decode("", ""));
			bottomBar.setVisibility(View.VISIBLE);

		}else if(Objects.equals(listType, StringDecoder.decode("", ""))) {

			emptyView.setText(StringDecoder.decode("", ""));
			bottomBar.setVisibility(View.GONE);
		}

		dragListView.setBackgroundColor(Color.TRANSPARENT);

		((TextView) findViewById(ViewIds.HEADER_LABEL)).setTextColor(settings.isDarkTheme() ? Color.BLACK : Color.WHITE);
		((TextView) findViewById(ViewIds.SUBTITLE_TEXT)).setTextColor(settings.getTextColor());

		((TextView) findViewById(ViewIds.LABEL_SMALL)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7.0F);
		((TextView) findViewById(ViewIds.LABEL_ALT)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7.0F);

		(findViewById(ViewIds.ROOT_VIEW)).setBackgroundColor(settings.getBackgroundColor());
		(findViewById(ViewIds.DIVIDER)).setBackgroundColor(settings.isDarkTheme() ? getResources().getColor(ColorIds.DARK_BACKGROUND) : Color.WHITE);

		boolean editMode = prefs.getBoolean(EDIT_MODE, false);
		editModeView.setVisibility(editMode ? View.VISIBLE : View.GONE);

		dragListView.getRecyclerView().setVerticalScrollBarEnabled(false);
		dragListView.setLayoutManager(linearLayoutManager);

		// The adapter's initial data comes from loadItems, which also fills entries for later
		// title lookups.
		listAdapter = new SwipeItemAdapter(ConfigSpinnerAdapter.this, loadItems(listType), LayoutIds.ITEM_LAYOUT, ViewIds.ITEM_HANDLE,

				Integer.parseInt(listType) );

		dragListView.setAdapter(listAdapter, true);
		dragListView.setCanDragHorizontally(false);
		dragListView.setCanDragVertically(true);
		dragListView.setDragListListener(new DragListView.DragListListener() {

			@Override
			public void onItemMoved(int fromPosition, int toPosition) {
				// A drag saves the whole reordered list plus the drop position through
				// saveSelection.
				saveSelection(listAdapter.exportItemsJson(), toPosition);
			}
		});

		filterIcon = findViewById(ViewIds.FILTER_ICON);
		clearIcon = findViewById(ViewIds.CLEAR_ICON);

		RelativeLayout confirmBar = findViewById(ViewIds.CONFIRM_BAR);

		// The saved search text is restored before the text watcher is attached, so this setText
		// saves and filters nothing; onTextChanged near the end of onCreate applies it instead.
		searchInput.setText(prefs.getString(StringDecoder.decode("", "") + listType, ""));

        listAdapter.setListener(new SwipeItemAdapter.ItemCallback() {
            @Override
            public void onItemsChanged(int position) {
                saveSelection(listAdapter.exportItemsJson(), position);
                linearLayoutManager.scrollToPosition(position);

                notifySelection(Objects.equals(listType, StringDecoder.decode("", "")), prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
            }

            @Override
            public void onItemSelected(String title) {
                // Reloads entries, then scans all of them; the last name equal to title wins, and
                // no match leaves position 0. Example: entries (a,0), (b,1), (a,2) with title a
                // give 2.
                int position = 0;
                loadItems(listType);
                Iterator<IndexedEntry> it = entries.iterator();
                while (it.hasNext()) {
                    IndexedEntry next = it.next();
                    String name = next.getName();
                    int index = next.getIndex();

                    position = name.equals(title) ? index : position;
                }

                if (Objects.equals(listType, StringDecoder.decode("", ""))) {
                    editor.putInt(CONFIG_POSITION, position).apply();
                    editor.putBoolean(StringDecoder.decode("", ""), false).apply();

                } else if (Objects.equals(listType, StringDecoder.decode("", ""))) {
                    editor.putInt(WEB_POSITION, position).apply();
                }

                finish();
            }
        });

		// The bottom bar is passed along so the search-key handler can update its visibility.
		searchInput.setOnEditorActionListener((textView, i, keyEvent) -> onEditorAction(bottomBar, textView, i, keyEvent));

		searchInput.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String query = searchInput.getText().toString().trim();
				// Each keystroke saves the trimmed query under this list type's key, so reopening
				// the screen restores it.
				editor.putString(StringDecoder.decode("", "") + listType, query).apply();

				filterIcon.setVisibility(searchInput.length() > 0 ? View.VISIBLE : View.GONE);
				clearIcon.setVisibility(searchInput.length() > 0 ? View.VISIBLE : View.GONE);

				if (TextUtils.isEmpty(query)) {
					listAdapter.filter("");
				} else {
					listAdapter.filter(query);
				}

				setupList(dragListView, listAdapter);
				// Uses the same visibility rule for the bottom bar as onEditorAction and the check
				// at the end of onCreate.
				bottomBar.setVisibility(prefs.getBoolean(StringDecoder.decode("", ""), false) && Objects.equals(listType, StringDecoder.decode("", "")) && listAdapter.displayItems.size() >= 2 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// filterIcon clears the search and clearIcon applies it, both only visible while the box
		// has text.
		filterIcon.setOnClickListener(view -> onClearClicked(linearLayoutManager, view));
		clearIcon.setOnClickListener(view -> onConfirmClicked(view));

		// The background is chosen once, at creation, from a stored flag; the later flag writes do
		// not refresh it on this screen.
		bottomBar.setBackgroundResource(prefs.getBoolean(StringDecoder.decode("", ""), false)
				? DrawableIds.DRAWABLE_ON
				: DrawableIds.DRAWABLE_OFF);

		bottomBar.setOnClickListener(view -> onDoneClicked(view));

		confirmBar.setBackgroundTintList(ColorStateList.valueOf(settings.getBackgroundColor()));
		confirmBar.setOnClickListener(view -> onCancelClicked(view));

		(findViewById(ViewIds.ADD_BUTTON)).setOnClickListener(view -> showPopupMenu(view));

		// Applies the restored search; only when it is blank does the list jump to the stored
		// position for this list type.
		if (onTextChanged()) {
			if (Objects.equals(listType, StringDecoder.decode("", ""))) {
				linearLayoutManager.scrollToPosition(prefs.getInt(CONFIG_POSITION, 0));
			} else {
				linearLayoutManager.scrollToPosition(prefs.getInt(WEB_POSITION, 0));
			}
		}

		if (prefs.getBoolean(StringDecoder.decode("", ""), false) && Objects.equals(listType, StringDecoder.decode("", "")) && listAdapter.displayItems.size() >= 2) {
			bottomBar.setVisibility(View.VISIBLE);
		}else {
			bottomBar.setVisibility(View.GONE);
		}
	}

}
