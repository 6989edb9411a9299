/*
 * Shows a list of saved entries, each stored as a JSON object string inside an ItemEntry, in a
 * swipeable RecyclerView, and lets the user search, add, edit and delete them. The adapter keeps
 * two lists: allItems holds every entry, and displayItems holds the rows a search leaves; itemList
 * in the base adapter is what is drawn. Every add, edit or delete works the same way. It exports
 * the drawn rows to a JSONArray, changes that array, rebuilds every ItemEntry with its index as
 * id, refills both the adapter and allItems, redraws, and reports the touched index through
 * ItemCallback. The mode field picks which dialogs and which row layout rules apply; mode 0 is one
 * branch and every other value takes the other.
 */
package app.pridevex.vpncore.toofansshvpn.view.swipe;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.pridevex.vpncore.toofansshvpn.PrideVexApplication;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnimIds;
import unnamed.ConfigDialog;
import unnamed.SpecialConfigDialog;
import unnamed.DrawableIds;
import unnamed.ItemEntry;
import androidx.appcompat.widget.PopupMenu;
import unnamed.PrefKeys;
import unnamed.ProfileEditorDialog;
import unnamed.AppEnvironment;
import unnamed.StringDecoder;
import unnamed.ViewIds;
import unnamed.VpnSettings;

/**
 * Adapter for one list screen; mode 0 and any other mode share this class but differ in dialogs,
 * row binding, highlight preference and the result of cycleState.
 */
public class SwipeItemAdapter extends BaseSwipeAdapter implements PrefKeys {

        /**
         * Menu item ids compared in handleMenuAction; they double as the item id passed to
         * PopupMenu.add.
         */
        private static final int MENU_EDIT = 0;
        private static final int MENU_DELETE = 1;
        /**
         * Layout resource inflated for every row in onCreateViewHolder.
         */
        public final int layoutId;
        /**
         * 0 selects the simple editor, the mode-0 binding and SELECTED_INDEX_MODE0; any other
         * value selects the typed dialogs and the other binding, while highlighting only checks
         * mode 1.
         */
        public final int mode;
        /**
         * Passed to every view holder's base constructor; the constructor always sets it to false.
         */
        public final boolean dragOnLongPress;
        /**
         * Id of the drag handle view inside each row, forwarded to the base view holder.
         */
        public final int handleViewId;
        /**
         * The very list passed to the constructor; filter clears and refills it with the matching
         * entries and hands it to setItemList.
         */
        public final ArrayList displayItems;
        /**
         * Independent copy of every entry, used as the source for filter and for finding a row's
         * true index on delete; it must be refilled after each rebuild or searches would show
         * stale data.
         */
        public final ArrayList allItems;
        public final Context context;
        public final VpnSettings theme;
        /**
         * True while a non-empty search is active; bindItemView hides each row's overlay while it
         * is set.
         */
        public boolean filtering = false;
        public final SharedPreferences prefs;
        /**
         * One editor created up front and reused by cycleState for every write.
         */
        public final SharedPreferences.Editor prefsEditor;
        /**
         * Receives row clicks and change notifications; it is not null-checked, so setListener
         * must be called before any row is clicked or any list change is made.
         */
        public ItemCallback listener;

        /**
         * Holds the views of one row and carries out that row's click, menu, edit and delete
         * actions against the enclosing adapter.
         */
        public class ItemViewHolder extends BaseSwipeAdapter.SwipeViewHolder {
                public TextView titleView;
                public ImageView iconView;
                public TextView subtitleView;
                public TextView noteView;
                public TextView statusView;
                public RelativeLayout overlayLayout;
                public LinearLayout contentLayout;
                public RelativeLayout backgroundLayout;

                public ItemViewHolder(View itemView) {
                        // handleViewId and dragOnLongPress are outer fields, so they must be set
                        // before any holder is created, which the constructor guarantees.
                        super(itemView, handleViewId, dragOnLongPress);
                        contentLayout = itemView.findViewById(ViewIds.CONTENT_LAYOUT);
                        backgroundLayout = itemView.findViewById(ViewIds.BACKGROUND_LAYOUT);
                        titleView = itemView.findViewById(ViewIds.TITLE);
                        statusView = itemView.findViewById(ViewIds.STATUS);
                        subtitleView = itemView.findViewById(ViewIds.SUBTITLE);
                        noteView = itemView.findViewById(ViewIds.NOTE);
                        iconView = itemView.findViewById(ViewIds.ICON);
                        overlayLayout = itemView.findViewById(ViewIds.OVERLAY_LAYOUT);
                        // The SHOW_ACTIONS preference is read only when a holder is created, so
                        // changing it affects rows only after their holders are recreated.
                        itemView.findViewById(ViewIds.MENU_BUTTON).setVisibility((prefs.getBoolean(PrefKeys.SHOW_ACTIONS, false)) ? View.VISIBLE : View.GONE);
                        titleView.setTextColor(theme.getTextColor());
                        subtitleView.setTextColor(theme.isDarkTheme() ? Color.BLACK : Color.WHITE);
                        noteView.setTextColor(theme.getBackgroundColor());
                        // Sizes use COMPLEX_UNIT_DIP, so these texts keep a fixed density-scaled
                        // size and do not follow the user's font scale setting.
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                        statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
                        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
                        itemView.findViewById(ViewIds.MENU_BUTTON).setOnClickListener(view -> showPopupMenu(view));
                }

                @Override
                public void onItemClick(View view) {
                        // Sends the title of the clicked row as shown now, which during a search
                        // is the filtered row, not the row at the same index in allItems.
                        listener.onItemSelected(getItemTitle(getAdapterPosition()));
                }

                @Override
                public boolean onItemLongClick(View view) {
                        // Returning true marks the long press as handled without doing anything
                        // else.
                        return true;
                }

                /**
                 * Dispatches a popup menu choice; every branch returns true, so the menu always
                 * treats the click as consumed.
                 */
                public final boolean handleMenuAction(MenuItem item) {
                        switch (item.getItemId()) {
                                case MENU_EDIT:
                                        try {
                                                // Mode 0 always uses the simple editor; other modes
                                                // pick a dialog from the entry's integer type field.
                                                if (mode == 0) {
                                                        openSimpleEditDialog();
                                                } else {
                                                        // The entry is read from a fresh export of the drawn
                                                        // rows, so getAdapterPosition must index those rows.
                                                        JSONObject entry = new JSONArray(exportItemsJson()).getJSONObject(getAdapterPosition());
                                                        // types 3, 4 and 5 use the special dialog
                                                        boolean specialType = entry.getInt(StringDecoder.decode("", "")) == 3 || entry.getInt(StringDecoder.decode("", "")) == 4 || entry.getInt(StringDecoder.decode("", "")) == 5;
                                                        if (specialType) {
                                                                openSpecialEditDialog();
                                                        } else {
                                                                openEditDialog();
                                                        }
                                                }
                                        } catch (Exception e) {
                                                // Any failure while opening a dialog, including a
                                                // missing type field, ends here as a toast with the
                                                // exception message.
                                                AppEnvironment.showToast(StringDecoder.decode("", ""), e.getMessage());
                                        }
                                        break;
                                case MENU_DELETE:
                                        try {
                                                // delete from the whole list, not from the rows a search left
                                                int position = allItems.indexOf(itemList.get(getAdapterPosition()));
                                                // Clearing the search makes exportItemsJson below
                                                // return every entry, so the index found in allItems
                                                // is valid in the exported array.
                                                SwipeItemAdapter.this.filter("");
                                                ArrayList items = new ArrayList();
                                                JSONArray array = new JSONArray(exportItemsJson());
                                                array.remove(position);
                                                allItems.clear();
                                                SwipeItemAdapter.this.clearItems();
                                                for (int i = 0; i < array.length(); i++) {
                                                        // Ids are renumbered from 0, so every entry after
                                                        // the deleted one gets an id one lower than before.
                                                        items.add(new ItemEntry(Long.valueOf(i), array.getJSONObject(i).toString()));
                                                }
                                                allItems.addAll(items);
                                                SwipeItemAdapter.this.setItemList(items);
                                                SwipeItemAdapter.this.notifyDataSetChanged();
                                                // A delete always reports index 0, unlike edits,
                                                // which report the edited index.
                                                listener.onItemsChanged(0);
                                        } catch (Exception e) {
                                                AppEnvironment.showToast(StringDecoder.decode("", ""), e.getMessage());
                                        }
                                        return true;
                        }
                        return true;
                }

                /**
                 * Builds a popup anchored on the row's menu button; it adds a single item, whose
                 * id is MENU_DELETE.
                 */
                public final void showPopupMenu(View anchorView) {
                        PopupMenu menu = new PopupMenu(context, anchorView);
                        menu.getMenu().add(1, MENU_DELETE, 1, StringDecoder.decode("", ""));
                        menu.setOnMenuItemClickListener(item -> handleMenuAction(item));
                        menu.show();
                }

                /**
                 * Opens the general config dialog filled from the row's JSON; on save the dialog's
                 * result is merged back through applyFullEdit.
                 */
                public final void openEditDialog() {
                        int position = getAdapterPosition();
                        ConfigDialog dialog = new ConfigDialog(context);
                        try {
                                JSONArray array = new JSONArray(exportItemsJson());
                                ArrayList items = new ArrayList();
                                // array and position are captured by the save callback below, so
                                // the edit is applied to the snapshot taken when the dialog
                                // opened, not to the list at save time.
                                dialog.loadFromJson(array.getJSONObject(position));
                                dialog.bindButtons(json -> applyFullEdit(array, position, items, json));
                                dialog.show();
                        } catch (JSONException e) {
                                AppEnvironment.showToast(StringDecoder.decode("", ""), e.getMessage());
                        }
                }

                /**
                 * Same flow as openEditDialog but for entry types 3 to 5, using the special dialog
                 * and applyShortEdit.
                 */
                public final void openSpecialEditDialog() {
                        int position = getAdapterPosition();
                        SpecialConfigDialog dialog = new SpecialConfigDialog(context);
                        try {
                                JSONArray array = new JSONArray(exportItemsJson());
                                ArrayList items = new ArrayList();
                                dialog.bindFromJson(array.getJSONObject(position));
                                dialog.bindClickListeners(json -> applyShortEdit(array, position, items, json));
                                dialog.show();
                        } catch (JSONException e) {
                                AppEnvironment.showToast(StringDecoder.decode("", ""), e.getMessage());
                        }
                }

                /**
                 * Mode-0 editor; its result is merged back through applyLongEdit.
                 */
                public final void openSimpleEditDialog() {
                        int position = getAdapterPosition();
                        ProfileEditorDialog dialog = new ProfileEditorDialog(context);
                        try {
                                JSONArray array = new JSONArray(exportItemsJson());
                                ArrayList items = new ArrayList();
                                dialog.loadFromJson(array.getJSONObject(position));
                                dialog.bindButtons(json -> applyLongEdit(array, position, items, json));
                                dialog.show();
                        } catch (JSONException e) {
                                AppEnvironment.showToast(StringDecoder.decode("", ""), e.getMessage());
                        }
                }

                /**
                 * Replaces one entry's fields with the dialog result and rebuilds the whole list
                 * from the edited array.
                 */
                public final void applyFullEdit(JSONArray array, int position, ArrayList items, JSONObject json) {
                        try {
                                allItems.clear();
                                SwipeItemAdapter.this.clearItems();
                                String[] keys = {StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
                                // Entries that already contain one particular field use a key set
                                // one longer, so that field is cleared and rewritten too.
                                if (array.getJSONObject(position).has(StringDecoder.decode("", ""))) {
                                        keys = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
                                }
                                for (String key : keys) {
                                        // Removing every key first means fields the dialog no
                                        // longer returns do not linger from the old entry.
                                        array.getJSONObject(position).remove(key);
                                }
                                // Copies keys in array order for as many keys as the result object
                                // holds. A result with 15 fields fills the first 15 keys. A key
                                // missing from the result makes getString throw JSONException,
                                // which lands in the catch below.
                                for (int i = 0; i < json.length(); i++) {
                                        // Values are stored with getString, so every field is
                                        // written back as a string whatever type it had before.
                                        array.getJSONObject(position).put(keys[i], json.getString(keys[i]));
                                }
                                for (int i = 0; i < array.length(); i++) {
                                        items.add(new ItemEntry(Long.valueOf(i), array.getJSONObject(i).toString()));
                                }
                                allItems.addAll(items);
                                SwipeItemAdapter.this.setItemList(items);
                                SwipeItemAdapter.this.notifyDataSetChanged();
                                // Reports the edited index so the listener can react to that
                                // entry.
                                listener.onItemsChanged(position);
                        } catch (JSONException e) {
                                AppEnvironment.showToast(StringDecoder.decode("", ""), e.getMessage());
                        }
                }

                /**
                 * Same merge as applyFullEdit, with the shorter key sets used by the special
                 * dialog: 12 keys, or 13 when the entry already has the extra field.
                 */
                public final void applyShortEdit(JSONArray array, int position, ArrayList items, JSONObject json) {
                        try {
                                allItems.clear();
                                SwipeItemAdapter.this.clearItems();
                                String[] keys = {StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
                                if (array.getJSONObject(position).has(StringDecoder.decode("", ""))) {
                                        keys = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
                                }
                                for (String key : keys) {
                                        array.getJSONObject(position).remove(key);
                                }
                                for (int i = 0; i < json.length(); i++) {
                                        array.getJSONObject(position).put(keys[i], json.getString(keys[i]));
                                }
                                for (int i = 0; i < array.length(); i++) {
                                        items.add(new ItemEntry(Long.valueOf(i), array.getJSONObject(i).toString()));
                                }
                                allItems.addAll(items);
                                SwipeItemAdapter.this.setItemList(items);
                                SwipeItemAdapter.this.notifyDataSetChanged();
                                listener.onItemsChanged(position);
                        } catch (JSONException e) {
                                AppEnvironment.showToast(StringDecoder.decode("", ""), e.getMessage());
                        }
                }

                /**
                 * Same merge as applyFullEdit, with the key sets used by the mode-0 editor: 24
                 * keys, or 25 when the entry already has the extra field.
                 */
                public final void applyLongEdit(JSONArray array, int position, ArrayList items, JSONObject json) {
                        try {
                                allItems.clear();
                                SwipeItemAdapter.this.clearItems();
                                String[] keys = {StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
                                if (array.getJSONObject(position).has(StringDecoder.decode("", ""))) {
                                        keys = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
                                }
                                for (String key : keys) {
                                        array.getJSONObject(position).remove(key);
                                }
                                for (int i = 0; i < json.length(); i++) {
                                        array.getJSONObject(position).put(keys[i], json.getString(keys[i]));
                                }
                                for (int i = 0; i < array.length(); i++) {
                                        items.add(new ItemEntry(Long.valueOf(i), array.getJSONObject(i).toString()));
                                }
                                allItems.addAll(items);
                                SwipeItemAdapter.this.setItemList(items);
                                SwipeItemAdapter.this.notifyDataSetChanged();
                                listener.onItemsChanged(position);
                        } catch (JSONException e) {
                                AppEnvironment.showToast(StringDecoder.decode("", ""), e.getMessage());
                        }
                }
        }

        /**
         * Reads preferences and theme once and keeps them for the adapter's life. It copies the
         * given entries into allItems, while the given list itself becomes displayItems and the
         * first drawn list.
         */
        public SwipeItemAdapter(Context context, ArrayList items, int layoutId, int handleViewId, int mode) {
                this.context = context;
                prefs = PrideVexApplication.getPreferences();
                prefsEditor = prefs.edit();
                theme = VpnSettings.getInstance(context);
                allItems = new ArrayList();
                this.mode = mode;
                this.layoutId = layoutId;
                this.handleViewId = handleViewId;
                this.dragOnLongPress = false;
                this.displayItems = items;
                allItems.addAll(items);
                setItemList(items);
        }

        @Override
        public long getItemId(int position) {
                // Ids are the Long index assigned at the last rebuild, so they match the row's
                // position in the array exported at that time.
                return (Long) ((ItemEntry) itemList.get(position)).id;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // attachToRoot is false because the RecyclerView adds the row view itself.
                View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                return new ItemViewHolder(view);
        }

        /**
         * Opens an empty config dialog and, on save, appends its result through appendItem; the
         * list passed along starts empty and is filled by the rebuild.
         */
        public void addItem() {
                ArrayList items = new ArrayList();
                ConfigDialog dialog = new ConfigDialog(context);
                dialog.initViews();
                dialog.bindButtons(json -> appendItem(items, json));
                dialog.show();
        }

        /**
         * Same as addItem for the special dialog, appending through appendTypedItem.
         */
        public void addSpecialItem() {
                ArrayList items = new ArrayList();
                SpecialConfigDialog dialog = new SpecialConfigDialog(context);
                dialog.createView();
                dialog.bindClickListeners(json -> appendTypedItem(items, json));
                dialog.show();
        }

        /**
         * Same as addItem for the mode-0 editor, appending through appendSimpleItem.
         */
        public void addSimpleItem() {
                ArrayList items = new ArrayList();
                ProfileEditorDialog dialog = new ProfileEditorDialog(context);
                dialog.inflateView();
                dialog.bindButtons(json -> appendSimpleItem(items, json));
                dialog.show();
        }

        /**
         * Case-insensitive substring search on one string field of each entry, using the default
         * locale for both sides. For example, the query "DE" becomes "de" and matches a field
         * "Germany-de".
         */
        public void filter(String query) {
                try {
                        String filter = query.toLowerCase(Locale.getDefault());
                        displayItems.clear();
                        clearItems();
                        // An empty query restores every entry and clears the filtering flag, which
                        // re-shows the row overlays.
                        if (filter.isEmpty()) {
                                filtering = false;
                                displayItems.addAll(allItems);
                        } else {
                                filtering = true;
                                for (ItemEntry item : (ArrayList<ItemEntry>) allItems) {
                                        // Each entry's JSON is parsed anew on every search; an
                                        // entry without the field throws, and the catch then shows
                                        // a toast with the rows cleared so far.
                                        if (new JSONObject((String) item.json).getString(StringDecoder.decode("", "")).toLowerCase(Locale.getDefault()).contains(filter)) {
                                                displayItems.add(item);
                                        }
                                }
                        }
                        setItemList(displayItems);
                        notifyDataSetChanged();
                } catch (Exception e) {
                        AppEnvironment.showToast(StringDecoder.decode("", ""), e.getMessage());
                }
        }

        /**
         * Returns null when the row cannot be read or lacks the title field, so callers must
         * accept null.
         */
        public String getItemTitle(int position) {
                try {
                        return new JSONObject((String) ((ItemEntry) itemList.get(position)).json).getString(StringDecoder.decode("", ""));
                } catch (Exception e) {
                        return null;
                }
        }

        /**
         * Serialises the rows currently drawn, not allItems, into one JSON array string; on any
         * parse error it shows a toast and returns null.
         */
        public String exportItemsJson() {
                try {
                        JSONArray array = new JSONArray();
                        for (ItemEntry item : (List<ItemEntry>) getItemList()) {
                                array.put(new JSONObject((String) item.json));
                        }
                        return array.toString();
                } catch (Exception e) {
                        AppEnvironment.showToast(StringDecoder.decode("", ""), e.getMessage());
                        return null;
                }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The cast holds because onCreateViewHolder only ever creates ItemViewHolder
                // instances.
                bindItemView((ItemViewHolder) holder, position);
        }

        /**
         * Callback to the hosting screen: onItemSelected carries the clicked row's title, and
         * onItemsChanged carries the index touched by an add, edit or delete.
         */
        public interface ItemCallback {
                void onItemSelected(String choice);

                void onItemsChanged(int position);
        }

        public void setListener(ItemCallback listener) {
                this.listener = listener;
        }

        /**
         * Appends a new entry at the end and rebuilds the list; the index reported is the new last
         * index. For example, with 3 entries it reports 3.
         */
        public final void appendItem(ArrayList items, JSONObject json) {
                try {
                        JSONArray array = new JSONArray(exportItemsJson());
                        array.put(json);
                        allItems.clear();
                        clearItems();
                        for (int i = 0; i < array.length(); i++) {
                                items.add(new ItemEntry(Long.valueOf(i), array.getJSONObject(i).toString()));
                        }
                        allItems.addAll(items);
                        setItemList(items);
                        notifyDataSetChanged();
                        listener.onItemsChanged(array.length() - 1);
                } catch (JSONException e) {
                        AppEnvironment.showToast(StringDecoder.decode("", ""), e.getMessage());
                }
        }

        /**
         * Same append and rebuild as appendItem, used by the special dialog.
         */
        public final void appendTypedItem(ArrayList items, JSONObject json) {
                try {
                        JSONArray array = new JSONArray(exportItemsJson());
                        array.put(json);
                        allItems.clear();
                        clearItems();
                        for (int i = 0; i < array.length(); i++) {
                                items.add(new ItemEntry(Long.valueOf(i), array.getJSONObject(i).toString()));
                        }
                        allItems.addAll(items);
                        setItemList(items);
                        notifyDataSetChanged();
                        listener.onItemsChanged(array.length() - 1);
                } catch (JSONException e) {
                        AppEnvironment.showToast(StringDecoder.decode("", ""), e.getMessage());
                }
        }

        /**
         * Same append and rebuild as appendItem, used by the mode-0 editor; it catches any
         * Exception, not only JSONException.
         */
        public final void appendSimpleItem(ArrayList items, JSONObject json) {
                try {
                        JSONArray array = new JSONArray(exportItemsJson());
                        array.put(json);
                        allItems.clear();
                        clearItems();
                        for (int i = 0; i < array.length(); i++) {
                                items.add(new ItemEntry(Long.valueOf(i), array.getJSONObject(i).toString()));
                        }
                        allItems.addAll(items);
                        setItemList(items);
                        notifyDataSetChanged();
                        listener.onItemsChanged(array.length() - 1);
                } catch (Exception e) {
                        AppEnvironment.showToast(StringDecoder.decode("", ""), e.getMessage());
                }
        }

        /**
         * Fills one row from its JSON. Any exception inside, from parsing, a missing field or an
         * asset that cannot be opened, is shown in the title text instead of the entry name.
         */
        public void bindItemView(ItemViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                try {
                        JSONObject item = new JSONObject((String) ((ItemEntry) itemList.get(position)).json);
                        holder.titleView.setText(item.getString(StringDecoder.decode("", "")));
                        holder.itemView.setTag(itemList.get(position));
                        // The note is hidden first because rows are recycled; it is shown again
                        // below only when the field is present and non-empty.
                        holder.noteView.setVisibility(View.GONE);
                        InputStream stream;
                        if (mode == 0) {
                                holder.backgroundLayout.setBackgroundTintList(ColorStateList.valueOf(theme.getBackgroundColor()));
                                if (item.has(StringDecoder.decode("", "")) && !item.getString(StringDecoder.decode("", "")).isEmpty()) {
                                        holder.noteView.setText(item.getString(StringDecoder.decode("", "")));
                                        holder.noteView.setVisibility(View.VISIBLE);
                                }
                                // Only entries with the time field get the expiry display; others
                                // show the plain label and no status.
                                if (item.has(StringDecoder.decode("", ""))) {
                                        Animation blink = AnimationUtils.loadAnimation(context.getApplicationContext(), AnimIds.BLINK);
                                        String dateStr = formatRemainingTime(item);
                                        // formatRemainingTime returns an empty string for a zero
                                        // timestamp, which hides the status text.
                                        holder.statusView.setVisibility(dateStr.isEmpty() ? View.GONE : View.VISIBLE);
                                        boolean expired = isExpired(item);
                                        if (expired) {
                                                holder.statusView.setTextColor(Color.RED);
                                                holder.subtitleView.setText(StringDecoder.decode("", ""));
                                                holder.statusView.setText(StringDecoder.decode("", ""));
                                                holder.backgroundLayout.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(StringDecoder.decode("", ""))));
                                                // Expired rows blink; the else branch clears the
                                                // animation, because a recycled row could still be
                                                // running it from another entry.
                                                holder.contentLayout.startAnimation(blink);
                                        } else {
                                                blink.cancel();
                                                holder.statusView.setTextColor(Color.parseColor(theme.isDarkTheme() ? StringDecoder.decode("", "") : StringDecoder.decode("", "")));
                                                holder.subtitleView.setText(formatLabel(item));
                                                holder.statusView.setText(dateStr);
                                                holder.contentLayout.clearAnimation();
                                        }
                                } else {
                                        holder.subtitleView.setText(formatLabel(item));
                                        holder.statusView.setVisibility(View.GONE);
                                }
                                // The icon comes from an asset whose path is a fixed prefix, a
                                // field of the entry and a fixed suffix; a missing asset throws
                                // and falls into the catch.
                                stream = context.getAssets().open(StringDecoder.decode("", "") + item.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
                        } else {
                                // Padding is in pixels, not density-scaled units.
                                holder.iconView.setPadding(10, 10, 10, 10);
                                holder.subtitleView.setText(formatSummary(item));
                                if (item.has(StringDecoder.decode("", "")) && !item.getString(StringDecoder.decode("", "")).isEmpty()) {
                                        holder.noteView.setText(item.getString(StringDecoder.decode("", "")));
                                        holder.noteView.setVisibility(View.VISIBLE);
                                }
                                stream = context.getAssets().open(StringDecoder.decode("", "") + item.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
                                // Every branch of this chain hides backgroundLayout; only the
                                // middle one also sets its tint.
                                if (theme.getMode().equals(StringDecoder.decode("", ""))) {
                                        holder.backgroundLayout.setVisibility(View.GONE);
                                } else if (!theme.getMode().equals(StringDecoder.decode("", ""))) {
                                        holder.backgroundLayout.setVisibility(View.GONE);
                                        holder.backgroundLayout.setBackgroundTintList(ColorStateList.valueOf(theme.getBackgroundColor()));
                                } else
                                        holder.backgroundLayout.setVisibility(View.GONE);
                        }
                        // Overlays show only on the unfiltered list.
                        holder.overlayLayout.setVisibility((!filtering) ? View.VISIBLE : View.GONE);
                        // The highlighted row is compared with a stored index, so during a search
                        // the highlight falls on whatever row sits at that position. In mode 0, a
                        // boolean preference picks the default drawable over the highlight even
                        // for the selected row.
                        if (position == prefs.getInt(PrefKeys.SELECTED_INDEX_MODE0, 0) && mode == 0) {
                                holder.contentLayout.setBackgroundResource(prefs.getBoolean(StringDecoder.decode("", ""), false) ? DrawableIds.BG_DEFAULT : DrawableIds.BG_HIGHLIGHT);
                        } else if (position == prefs.getInt(PrefKeys.SELECTED_INDEX_MODE1, 0) && mode == 1) {
                                holder.contentLayout.setBackgroundResource(DrawableIds.BG_HIGHLIGHT);
                        } else
                                holder.contentLayout.setBackgroundResource(DrawableIds.BG_DEFAULT);
                        // The stream is decoded into a drawable before closing it, since the
                        // drawable needs its data first.
                        holder.iconView.setImageDrawable(Drawable.createFromStream(stream, null));
                        stream.close();
                } catch (Exception e) {
                        holder.titleView.setText(e.getMessage());
                }
        }

        /**
         * Picks a summary for the non-zero modes from the entry's integer type field: values 0 to
         * 6 each have their own text, and anything else gets a fallback. Type 0 further depends on
         * whether either of two string fields contains a given substring and, if so, whether a
         * third field is empty.
         */
        private String formatSummary(JSONObject json) throws JSONException {
                boolean hasSeparator = json.getString(StringDecoder.decode("", "")).contains(StringDecoder.decode("", ""))
                        || json.getString(StringDecoder.decode("", "")).contains(StringDecoder.decode("", ""));
                String description;
                if (json.getInt(StringDecoder.decode("", "")) == 0) {
                        if (hasSeparator) {
                                if (json.getString(StringDecoder.decode("", "")).isEmpty()) {
                                        description = StringDecoder.decode("", "");
                                } else {
                                        description = StringDecoder.decode("", "");
                                }
                        } else {
                                description = StringDecoder.decode("", "");
                        }
                } else if (json.getInt(StringDecoder.decode("", "")) == 1) {
                        description = StringDecoder.decode("", "");
                } else if (json.getInt(StringDecoder.decode("", "")) == 2) {
                        description = StringDecoder.decode("", "");
                } else if (json.getInt(StringDecoder.decode("", "")) == 3) {
                        description = StringDecoder.decode("", "");
                } else if (json.getInt(StringDecoder.decode("", "")) == 4) {
                        description = StringDecoder.decode("", "");
                } else if (json.getInt(StringDecoder.decode("", "")) == 5) {
                        description = StringDecoder.decode("", "");
                } else if (json.getInt(StringDecoder.decode("", "")) == 6) {
                        description = StringDecoder.decode("", "");
                } else {
                        description = StringDecoder.decode("", "");
                }
                return description;
        }

        /**
         * Mode-0 subtitle chosen by the integer type field: 0, 1 and 2 have their own text, and
         * every other value shares the last one.
         */
        private String formatLabel(JSONObject json) throws JSONException {
                if (json.getInt(StringDecoder.decode("", "")) == 0) {
                        return StringDecoder.decode("", "");
                }
                if (json.getInt(StringDecoder.decode("", "")) == 1) {
                        return StringDecoder.decode("", "");
                }
                if (json.getInt(StringDecoder.decode("", "")) == 2) {
                        return StringDecoder.decode("", "");
                }
                return StringDecoder.decode("", "");
        }

        /**
         * The time field holds two parts split by a separator: a millisecond timestamp and a
         * suffix appended to the result. Days left use integer division, so a timestamp 2.5 days
         * ahead yields 2 and one 0.5 days in the past yields 0. A zero timestamp, or an entry
         * without the field, gives an empty string.
         */
        public final String formatRemainingTime(JSONObject json) throws JSONException {
                if (json.has(StringDecoder.decode("", ""))) {
                        long mark = Long.parseLong(json.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[0]);
                        String optional = json.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[1];
                        if (mark != 0) {
                                Calendar calendar = Calendar.getInstance();
                                long now = calendar.getTimeInMillis();
                                calendar.setTimeInMillis(now + TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS));
                                Format formatter = DateFormat.getDateInstance();
                                long days = (mark - now) / 1000 / 60 / 60 / 24;
                                String result = String.format(StringDecoder.decode("", ""), days, formatter.format(mark));
                                // A first formatting of the day count and date is checked for a
                                // leading text, which decides which of two formats builds the
                                // returned string; the suffix is appended in both cases.
                                return result.startsWith(StringDecoder.decode("", "")) ?
                                        (String.format(StringDecoder.decode("", ""), days, formatter.format(mark)) + optional) :
                                        (String.format(StringDecoder.decode("", ""), days, formatter.format(mark)) + optional);
                        }
                }
                return "";
        }

        /**
         * True only for a positive timestamp that is not in the future. Any parse problem, such as
         * a non-numeric first part, counts as not expired.
         */
        private boolean isExpired(JSONObject json) {
                try {
                        if (json.has(StringDecoder.decode("", ""))) {
                                long time = Long.parseLong(json.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[0]);
                                if (time > 0 && isPast(time)) {
                                        return true;
                                }
                        }
                } catch (Exception ignored) {
                }
                return false;
        }

        private boolean isPast(long time) {
                if (time == 0) return false;
                // The comparison uses >=, so a timestamp equal to the current millisecond already
                // counts as past. For example, time 1000 with now 1000 returns true.
                return Calendar.getInstance().getTime().getTime() >= time;
        }

        /**
         * Reads an integer preference and writes mapped values back, with the value read deciding
         * what is written. In mode 0, for example, a stored 4 writes 3 along with a second value
         * of 0, and a stored 1 writes 4. Values outside 0 to 6 write nothing. Mode 0 always
         * returns true and every other mode always returns false, whatever was stored.
         */
        public boolean cycleState() {
                if (mode == 0) {
                        if (prefs.getInt(StringDecoder.decode("", ""), 0) == 0) {
                                // apply writes asynchronously, so a read right after may still see
                                // the old value only if it comes from a different preferences
                                // object; this shared instance sees it at once.
                                prefsEditor.putInt(StringDecoder.decode("", ""), 0).apply();
                                return true;
                        }
                        if (prefs.getInt(StringDecoder.decode("", ""), 0) == 2) {
                                prefsEditor.putInt(StringDecoder.decode("", ""), 1).apply();
                                return true;
                        }
                        if (prefs.getInt(StringDecoder.decode("", ""), 0) == 3) {
                                prefsEditor.putInt(StringDecoder.decode("", ""), 2).apply();
                                return true;
                        }
                        if (prefs.getInt(StringDecoder.decode("", ""), 0) == 4) {
                                // Two keys are changed in one apply, so the pair is committed
                                // together.
                                prefsEditor.putInt(StringDecoder.decode("", ""), 3).putInt(StringDecoder.decode("", ""), 0).apply();
                                return true;
                        }
                        if (prefs.getInt(StringDecoder.decode("", ""), 0) == 5) {
                                prefsEditor.putInt(StringDecoder.decode("", ""), 3).putInt(StringDecoder.decode("", ""), 1).apply();
                                return true;
                        }
                        if (prefs.getInt(StringDecoder.decode("", ""), 0) == 6) {
                                prefsEditor.putInt(StringDecoder.decode("", ""), 3).putInt(StringDecoder.decode("", ""), 2).apply();
                                return true;
                        }
                        if (prefs.getInt(StringDecoder.decode("", ""), 0) == 1) {
                                prefsEditor.putInt(StringDecoder.decode("", ""), 4).apply();
                                return true;
                        }
                        return true;
                } else {
                        // The other mode uses its own mapping: 2 writes 0, 3 writes 2, 0 and 1
                        // write back the same value, and 4 to 6 write 3 together with a second
                        // value of 0 to 2.
                        if (prefs.getInt(StringDecoder.decode("", ""), 0) == 0) {
                                prefsEditor.putInt(StringDecoder.decode("", ""), 0).apply();
                                return false;
                        }
                        if (prefs.getInt(StringDecoder.decode("", ""), 0) == 2) {
                                prefsEditor.putInt(StringDecoder.decode("", ""), 0).apply();
                                return false;
                        }
                        if (prefs.getInt(StringDecoder.decode("", ""), 0) == 3) {
                                prefsEditor.putInt(StringDecoder.decode("", ""), 2).apply();
                                return false;
                        }
                        if (prefs.getInt(StringDecoder.decode("", ""), 0) == 1) {
                                prefsEditor.putInt(StringDecoder.decode("", ""), 1).apply();
                                return false;
                        }
                        if (prefs.getInt(StringDecoder.decode("", ""), 0) == 4) {
                                prefsEditor.putInt(StringDecoder.decode("", ""), 3).putInt(StringDecoder.decode("", ""), 0).apply();
                                return false;
                        }
                        if (prefs.getInt(StringDecoder.decode("", ""), 0) == 5) {
                                prefsEditor.putInt(StringDecoder.decode("", ""), 3).putInt(StringDecoder.decode("", ""), 1).apply();
                                return false;
                        }
                        if (prefs.getInt(StringDecoder.decode("", ""), 0) == 6) {
                                prefsEditor.putInt(StringDecoder.decode("", ""), 3).putInt(StringDecoder.decode("", ""), 2).apply();
                                return false;
                        }
                }
                // Reached only in the non-zero mode when the stored value matched no branch.
                return false;
        }
}
