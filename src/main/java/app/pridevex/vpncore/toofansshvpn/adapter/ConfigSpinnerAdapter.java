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

public class ConfigSpinnerAdapter extends AppCompatActivity implements PrefKeys{

	public View editModeView;
	public DragListView dragListView;
	public EditText searchInput;
	public SwipeItemAdapter listAdapter;
	public ImageView clearIcon;
	public ImageView filterIcon;
	public String listType;
	public SharedPreferences prefs;
	public SharedPreferences.Editor editor;
	public VpnSettings settings;
	public final ArrayList<IndexedEntry> entries = new ArrayList<IndexedEntry>();

	private void onConfirmClicked(View view) {
		String trim = searchInput.getText().toString().trim();
		editor.putString(StringDecoder.decode("", "") + listType, trim).apply();

		if (TextUtils.isEmpty(trim)) {
			listAdapter.filter("");
		} else {
			listAdapter.filter(trim);
		}

		setupList(dragListView, listAdapter);

		InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.decode("", ""));
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public final ArrayList loadItems(String s){
		ArrayList<ItemEntry> filteredListData = new ArrayList<ItemEntry>();
		this.entries.clear();

		try {
			//Filter
			JSONArray filteredServers = null;

			if(Objects.equals(s, StringDecoder.decode("", ""))){
				filteredServers = this.loadConfigEntries();
			}else if(Objects.equals(s, StringDecoder.decode("", ""))){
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

			if (filteredServers.length() >= 2) {
				editor.putBoolean(StringDecoder.decode("", ""), true);
			} else {
				editor.putBoolean(StringDecoder.decode("", ""), false);
			}

			editor.apply();

			return filteredServers;
		}catch (JSONException e){
			editor.putBoolean(StringDecoder.decode("", ""), false);
			editor.putBoolean(StringDecoder.decode("", ""), false).apply();
			editor.apply();
			AppEnvironment.showToast(StringDecoder.decode("", ""), e.getMessage());
			return null;
		}

	}

	public final boolean onEditorAction(View view, TextView textView, int i, KeyEvent keyEvent) {
		String trim = searchInput.getText().toString().trim();
		editor.putString(StringDecoder.decode("", "") + listType, trim).apply();

		if (TextUtils.isEmpty(trim)) {
			listAdapter.filter("");
		} else {
			listAdapter.filter(trim);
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

	public final void onDoneClicked(View view) {
		editor.putBoolean(StringDecoder.decode("", ""), true).apply();
		finish();
	}

	public final void onCancelClicked(View view) {
		finish();
	}

	public final boolean popupItemClicked(boolean z, PopupMenu popupMenu, MenuItem menuItem) {
		if (menuItem.getItemId() == 0) {
			if (z) {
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
		final boolean z = prefs.getBoolean(EDIT_MODE, false);

		PopupMenu popupMenu = new PopupMenu(this, view);
		popupMenu.getMenu().add(0, 0, 0, z ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));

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

		popupMenu.setOnMenuItemClickListener(menuItem -> popupItemClicked(z, popupMenu, menuItem));
		popupMenu.show();
	}

	public final void handleConfigDialogClick(EditText editText, EditText editText2, EditText editText3, EditText editText4,
						TextView textView, String str, AlertDialog aVar, View view) {
		editor.putBoolean(EDIT_MODE, false).apply();

		Animation loadAnimation = AnimationUtils.loadAnimation(this, MotionIds.SHAKE);

		String part1 = editText.getText().toString().trim();
		String part2 = editText2.getText().toString().trim();
		String part3 = editText3.getText().toString().trim();
		String part4 = editText4.getText().toString().trim();

		// The four parts joined together must match the stored template
		String join = part1 + StringDecoder.decode("", "") + part2 + StringDecoder.decode("", "") + part3 + StringDecoder.decode("", "") + part4;

		if (part1.isEmpty()) {

			textView.setText(StringDecoder.decode("", ""));
			textView.startAnimation(loadAnimation);

			AppEnvironment.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

		} else if (part2.isEmpty()) {

			textView.setText(StringDecoder.decode("", ""));
			textView.startAnimation(loadAnimation);

			AppEnvironment.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

		} else if (part3.isEmpty()) {

			textView.setText(StringDecoder.decode("", ""));
			textView.startAnimation(loadAnimation);

			AppEnvironment.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

		} else if (part4.isEmpty()) {

			textView.setText(StringDecoder.decode("", ""));
			textView.startAnimation(loadAnimation);

			AppEnvironment.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

		} else if (!join.equals(str)) {

			setupList(dragListView, listAdapter);
			textView.setText(StringDecoder.decode("", ""));
			textView.startAnimation(loadAnimation);

			AppEnvironment.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

		} else {

			editor.putBoolean(EDIT_MODE, true).apply();

			textView.clearAnimation();
			loadAnimation.cancel();

			setupList(dragListView, listAdapter);

			AppEnvironment.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
			aVar.dismiss();

		}
	}

	public final void closeDialog(AlertDialog aVar, View view) {
		setupList(dragListView, listAdapter);
		aVar.dismiss();
	}

	public final void saveSelection(String selected, int position) {
		try {
			if (Objects.equals(listType, StringDecoder.decode("", ""))) {

				editor.putInt(CONFIG_POSITION, position).apply();

				// The key to store under depends on the current profile type
				String str = Objects.equals(prefs.getInt(StringDecoder.decode("", ""), 0), 0) ? StringDecoder.decode("", "")
						: Objects.equals(prefs.getInt(StringDecoder.decode("", ""), 0), 2) ? StringDecoder.decode("", "")
						: Objects.equals(prefs.getInt(StringDecoder.decode("", ""), 0), 1) ? StringDecoder.decode("", "")
						: Objects.equals(prefs.getInt(StringDecoder.decode("", ""), 0), 3) ? StringDecoder.decode("", "")
						: Objects.equals(prefs.getInt(StringDecoder.decode("", ""), 0), 4) ? StringDecoder.decode("", "")
						: Objects.equals(prefs.getInt(StringDecoder.decode("", ""), 0), 5) ? StringDecoder.decode("", "")
						: Objects.equals(prefs.getInt(StringDecoder.decode("", ""), 0), 6) ? StringDecoder.decode("", "")
						: StringDecoder.decode("", "");

				editor.putString(str, selected).apply();

			} else if (Objects.equals(listType, StringDecoder.decode("", ""))) {

				String str2 = StringDecoder.decode("", "");

				editor.putInt(WEB_POSITION, position).apply();

				if (Objects.equals(prefs.getInt(StringDecoder.decode("", ""), 0), 0)
						|| Objects.equals(prefs.getInt(StringDecoder.decode("", ""), 0), 2)
						|| Objects.equals(prefs.getInt(StringDecoder.decode("", ""), 0), 1)
						|| Objects.equals(prefs.getInt(StringDecoder.decode("", ""), 0), 3)
						|| Objects.equals(prefs.getInt(StringDecoder.decode("", ""), 0), 4)
						|| Objects.equals(prefs.getInt(StringDecoder.decode("", ""), 0), 5)
						|| Objects.equals(prefs.getInt(StringDecoder.decode("", ""), 0), 6)) {
					str2 = WEB_ENTRIES;
				}

				editor.putString(str2, selected).apply();
			}

		} catch (Exception unused) { }
	}

	public final boolean onTextChanged() {
		String str = searchInput.getText().toString().trim();

		filterIcon.setVisibility(searchInput.length() > 0 ? View.VISIBLE : View.GONE);
		clearIcon.setVisibility(searchInput.length() > 0 ? View.VISIBLE : View.GONE);

		if (TextUtils.isEmpty(str)) {
			return true;
		} else {
			listAdapter.filter(str);
			setupList(dragListView, listAdapter);

			return false;
		}
	}

	public final void notifySelection(boolean z, String s) {}

	public final void setupList(DragListView dragListView, SwipeItemAdapter swipeItemAdapter) {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

		boolean z = prefs.getBoolean(EDIT_MODE, false);
		editModeView.setVisibility(z ? View.VISIBLE : View.GONE);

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

	public final void onDialogShown() {
		String str = prefs.getString(PROFILE_TEMPLATE, "");
		if(str.isEmpty()){
			AppEnvironment.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
		}else {

			editModeView.setVisibility(View.GONE);

			View inflate = LayoutInflater.from(this).inflate(LayoutIds.DIALOG_EDIT, null);
			AlertDialog aVar = new AlertDialog.Builder(this, settings.getAccentColor()).create();

			EditText editText = inflate.findViewById(ViewIds.FIELD_A);
			EditText editText2 = inflate.findViewById(ViewIds.FIELD_B);
			EditText editText3 = inflate.findViewById(ViewIds.FIELD_C);
			EditText editText4 = inflate.findViewById(ViewIds.FIELD_D);
			TextView textView = inflate.findViewById(ViewIds.STATUS_TEXT);

			inflate.findViewById(ViewIds.DIALOG_HEADER).setBackgroundColor(settings.getBackgroundColor());
			((TextView) inflate.findViewById(ViewIds.TITLE_TEXT)).setTextColor(settings.getBackgroundColor());
			((TextView) inflate.findViewById(ViewIds.HINT_TEXT)).setTextColor(settings.isDarkTheme() ? Color.BLACK : Color.WHITE);
			textView.setTextColor(settings.isDarkTheme() ? Color.BLACK : Color.WHITE);
			(inflate.findViewById(ViewIds.SAVE_BUTTON)).setBackgroundTintList(ColorStateList.valueOf(settings.getBackgroundColor()));

			editText.setText(prefs.getString(StringDecoder.decode("", ""), ""));
			editText2.setText(prefs.getString(StringDecoder.decode("", ""), ""));
			editText3.setText(prefs.getString(StringDecoder.decode("", ""), ""));
			editText4.setText(prefs.getString(StringDecoder.decode("", ""), ""));

			textView.setText(StringDecoder.decode("", ""));

			((inflate.findViewById(ViewIds.SAVE_BUTTON))).setOnClickListener(view -> handleConfigDialogClick(editText, editText2, editText3, editText4, textView, str, aVar, view));

			((inflate.findViewById(ViewIds.CANCEL_BUTTON))).setOnClickListener(view -> closeDialog(aVar, view));

			editText.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable editable) {
				}

				public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
				}

				public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
					editor.putString(StringDecoder.decode("", ""), editText.getText().toString().trim()).apply();
					if (editText.getText().toString().length() == 1) {
						editText2.requestFocus();
					}
				}
			});

			editText2.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable editable) {
				}

				public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
				}

				public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
					editor.putString(StringDecoder.decode("", ""), editText2.getText().toString().trim()).apply();
					if (editText2.getText().toString().length() == 1) {
						editText3.requestFocus();
					}
				}
			});

			editText3.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable editable) {
				}

				public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
				}

				public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
					editor.putString(StringDecoder.decode("", ""), editText3.getText().toString().trim()).apply();
					if (editText3.getText().toString().length() == 1) {
						editText4.requestFocus();
					}
				}
			});

			editText4.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable editable) {
				}

				public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
				}

				public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
					editor.putString(StringDecoder.decode("", ""), editText4.getText().toString().trim()).apply();
				}
			});

			aVar.setView(inflate);
			aVar.setCancelable(false);
			aVar.getWindow().getAttributes().windowAnimations = AnimIds.ANIM_DIALOG;
			aVar.show();
		}
	}


	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		settings = VpnSettings.getInstance(this);
		prefs = PrideVexApplication.getPreferences();
		editor = prefs.edit();

		setTheme(settings.isDarkTheme() ? AnimIds.THEME_DARK : AnimIds.THEME_LIGHT);
		setContentView(LayoutIds.ACTIVITY_CONFIG);

		Bundle extras = getIntent().getExtras();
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

		listAdapter = new SwipeItemAdapter(ConfigSpinnerAdapter.this, loadItems(listType), LayoutIds.ITEM_LAYOUT, ViewIds.ITEM_HANDLE,

				Integer.parseInt(listType) );

		dragListView.setAdapter(listAdapter, true);
		dragListView.setCanDragHorizontally(false);
		dragListView.setCanDragVertically(true);
		dragListView.setDragListListener(new DragListView.DragListListener() {

			@Override
			public void onItemMoved(int i, int i2) {
				saveSelection(listAdapter.exportItemsJson(), i2);
			}
		});

		filterIcon = findViewById(ViewIds.FILTER_ICON);
		clearIcon = findViewById(ViewIds.CLEAR_ICON);

		RelativeLayout confirmBar = findViewById(ViewIds.CONFIRM_BAR);

		searchInput.setText(prefs.getString(StringDecoder.decode("", "") + listType, ""));

        listAdapter.setListener(new SwipeItemAdapter.ItemCallback() {
            @Override
            public void onItemsChanged(int i) {
                saveSelection(listAdapter.exportItemsJson(), i);
                linearLayoutManager.scrollToPosition(i);

                notifySelection(Objects.equals(listType, StringDecoder.decode("", "")), prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
            }

            @Override
            public void onItemSelected(String str) {
                int i = 0;
                loadItems(listType);
                Iterator<IndexedEntry> it = entries.iterator();
                while (it.hasNext()) {
                    IndexedEntry next = it.next();
                    String name = next.getName();
                    int index = next.getIndex();

                    i = name.equals(str) ? index : i;
                }

                if (Objects.equals(listType, StringDecoder.decode("", ""))) {
                    editor.putInt(CONFIG_POSITION, i).apply();
                    editor.putBoolean(StringDecoder.decode("", ""), false).apply();

                } else if (Objects.equals(listType, StringDecoder.decode("", ""))) {
                    editor.putInt(WEB_POSITION, i).apply();
                }

                finish();
            }
        });

		searchInput.setOnEditorActionListener((textView, i, keyEvent) -> onEditorAction(bottomBar, textView, i, keyEvent));

		searchInput.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int i2, int i3, int i4) {
				String trim = searchInput.getText().toString().trim();
				editor.putString(StringDecoder.decode("", "") + listType, trim).apply();

				filterIcon.setVisibility(searchInput.length() > 0 ? View.VISIBLE : View.GONE);
				clearIcon.setVisibility(searchInput.length() > 0 ? View.VISIBLE : View.GONE);

				if (TextUtils.isEmpty(trim)) {
					listAdapter.filter("");
				} else {
					listAdapter.filter(trim);
				}

				setupList(dragListView, listAdapter);
				bottomBar.setVisibility(prefs.getBoolean(StringDecoder.decode("", ""), false) && Objects.equals(listType, StringDecoder.decode("", "")) && listAdapter.displayItems.size() >= 2 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		filterIcon.setOnClickListener(view -> onClearClicked(linearLayoutManager, view));
		clearIcon.setOnClickListener(view -> onConfirmClicked(view));

		bottomBar.setBackgroundResource(prefs.getBoolean(StringDecoder.decode("", ""), false)
				? DrawableIds.DRAWABLE_ON
				: DrawableIds.DRAWABLE_OFF);

		bottomBar.setOnClickListener(view -> onDoneClicked(view));

		confirmBar.setBackgroundTintList(ColorStateList.valueOf(settings.getBackgroundColor()));
		confirmBar.setOnClickListener(view -> onCancelClicked(view));

		(findViewById(ViewIds.ADD_BUTTON)).setOnClickListener(view -> showPopupMenu(view));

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
