/*
 * Robolectric tests for the saved-config list. screen() builds ConfigSpinnerAdapter, lets it
 * finish, then gives it a SwipeItemAdapter over three entries and a DragListView that the tests
 * drive directly. Each entry is an ItemEntry of an id and JSON text, and the adapter reads its
 * title from that JSON. The adapter listener appends selection and change notices to events; JUnit
 * makes a fresh test instance for each test, so events starts empty every time.
 */
package app.pridevex.vpncore.toofansshvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pridevex.vpncore.toofansshvpn.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.toofansshvpn.view.swipe.DragListView;
import app.pridevex.vpncore.toofansshvpn.view.swipe.SwipeItemAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import unnamed.ItemEntry;
import unnamed.PrefKeys;

@RunWith(RobolectricTestRunner.class)
public class ConfigListTest {
    final List<String> events = new ArrayList<>();

    /**
     * Ids come from items.size() before each add, so alpha, beta and gamma get 0, 1 and 2. The
     * list, drag view and edit-mode view are assigned here so tests can act on them without the
     * screen's own list setup.
     */
    ConfigSpinnerAdapter screen() {
        // Without its list-type extra the screen finishes at once, after reading its settings.
        ConfigSpinnerAdapter screen = Robolectric.buildActivity(ConfigSpinnerAdapter.class).create().get();
        assertTrue(screen.isFinishing());
        ArrayList items = new ArrayList();
        for (String name : new String[]{"alpha", "beta", "gamma"})
            items.add(new ItemEntry((long) items.size(), "{\"\":\"" + name + "\"}"));
        screen.listAdapter = new SwipeItemAdapter(screen, items, R.layout.item_layout, R.id.ITEM_HANDLE, 0);
        screen.listAdapter.setListener(new SwipeItemAdapter.ItemCallback() {
            public void onItemSelected(String choice) {
                events.add("selected " + choice);
            }

            public void onItemsChanged(int position) {
                events.add("changed " + position);
            }
        });
        screen.dragListView = new DragListView(screen, null);
        screen.editModeView = new View(screen);
        return screen;
    }

    /**
     * Filtering matches substrings regardless of case: "ET" matches only beta, because alpha and
     * gamma do not contain "et". Clearing the filter shows all three entries again.
     */
    @Test
    public void searchFiltersByNameAndClearingRestores() {
        SwipeItemAdapter adapter = screen().listAdapter;
        adapter.filter("ET");
        assertEquals(1, adapter.getItemCount());
        assertEquals("beta", adapter.getItemTitle(0));
        adapter.filter("");
        assertEquals(3, adapter.getItemCount());
    }

    /**
     * The list is measured and laid out so that RecyclerView creates view holders; without that,
     * findViewHolderForAdapterPosition returns null. While the filter shows only beta, position 0
     * is beta and menu item 1 deletes it. The adapter then shows alpha and gamma, so deleting does
     * not lose the entries the filter hid.
     */
    @Test
    public void deletingWhileSearchingKeepsTheEntriesTheSearchHides() {
        ConfigSpinnerAdapter screen = screen();
        SwipeItemAdapter adapter = screen.listAdapter;
        RecyclerView list = screen.dragListView.getRecyclerView();
        list.setLayoutManager(new LinearLayoutManager(screen));
        screen.dragListView.setAdapter(adapter, true);
        adapter.filter("ET");
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        ((SwipeItemAdapter.ItemViewHolder) list.findViewHolderForAdapterPosition(0)).handleMenuAction(new RoboMenuItem(1));
        assertEquals(2, adapter.getItemCount());
        assertEquals("alpha", adapter.getItemTitle(0));
        assertEquals("gamma", adapter.getItemTitle(1));
    }

    /**
     * One view holder is reused across binds. Binding alpha makes its note view visible, and
     * rebinding the same holder to the second entry must set the note view GONE rather than keep
     * the earlier state.
     */
    @Test
    public void reusedRowHidesTheNoteOfItsLastItem() {
        ConfigSpinnerAdapter screen = screen();
        ArrayList items = new ArrayList();
        items.add(new ItemEntry(0L, "{\"\":\"alpha\"}"));
        items.add(new ItemEntry(1L, "{\"\":\"\"}"));
        SwipeItemAdapter adapter = new SwipeItemAdapter(screen, items, R.layout.item_layout, R.id.ITEM_HANDLE, 0);
        SwipeItemAdapter.ItemViewHolder row = adapter.onCreateViewHolder(new FrameLayout(screen), 0);
        adapter.bindItemView(row, 0);
        assertEquals(View.VISIBLE, row.noteView.getVisibility());
        adapter.bindItemView(row, 1);
        assertEquals(View.GONE, row.noteView.getVisibility());
    }

    /**
     * Two moves in one drag, 0 to 1 and then 1 to 2, reach the listener as a single pair (0, 2)
     * when the drag ends, and alpha ends at index 2.
     */
    @Test
    public void movingAnItemReordersAndTellsTheListener() {
        ConfigSpinnerAdapter screen = screen();
        screen.dragListView.setAdapter(screen.listAdapter, true);
        List<Integer> moves = new ArrayList<>();
        screen.dragListView.setDragListListener((from, to) -> { moves.add(from); moves.add(to); });
        screen.dragListView.moveItem(0, 1);
        screen.dragListView.moveItem(1, 2);
        screen.dragListView.endDrag();
        assertEquals(List.of(0, 2), moves);
        assertEquals("alpha", screen.listAdapter.getItemTitle(2));
    }

    /**
     * Appending delta puts it at index 3 and calls onItemsChanged with 3 exactly once.
     */
    @Test
    public void addingAppendsAnEntry() throws Exception {
        SwipeItemAdapter adapter = screen().listAdapter;
        adapter.appendItem(new ArrayList(), new JSONObject().put("", "delta"));
        assertEquals(4, adapter.getItemCount());
        assertEquals("delta", adapter.getItemTitle(3));
        assertEquals(List.of("changed 3"), events);
    }

    @Test
    public void editCodeUnlocksOnlyWhenItMatchesTemplate() {
        ConfigSpinnerAdapter screen = screen();
        AlertDialog dialog = new AlertDialog.Builder(screen).create();
        EditText[] parts = new EditText[4];
        for (int i = 0; i < 4; i++) (parts[i] = new EditText(screen)).setText("" + (char) ('a' + i));
        screen.handleConfigDialogClick(parts[0], parts[1], parts[2], parts[3], new TextView(screen), "abcx", dialog, null);
        assertFalse(screen.prefs.getBoolean(PrefKeys.EDIT_MODE, true));
        screen.handleConfigDialogClick(parts[0], parts[1], parts[2], parts[3], new TextView(screen), "abcd", dialog, null);
        assertTrue(screen.prefs.getBoolean(PrefKeys.EDIT_MODE, false));
    }
}
