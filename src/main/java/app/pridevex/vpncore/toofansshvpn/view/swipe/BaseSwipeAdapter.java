/*
 * Base RecyclerView adapter for DragListView. It keeps the rows in a raw List and reorders them as
 * rows are dragged. DragListView.setAdapter stores its ItemTouchHelper in touchHelper, and each
 * bind copies that helper into the row's SwipeViewHolder, whose handle touch or long press then
 * calls startDrag. Rows must be SwipeViewHolder instances, because onBindViewHolder casts to that
 * type. An override of onBindViewHolder that skips super leaves its rows without a helper, so
 * those rows cannot start a drag.
 */
package app.pridevex.vpncore.toofansshvpn.view.swipe;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

// Adapter of a DragListView: holds the rows and lets a row's handle start a drag.
public abstract class BaseSwipeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List itemList = new ArrayList();
    public ItemTouchHelper touchHelper;

    public void setItemList(ArrayList list) {
        // Stores the caller's list itself, not a copy, so later changes to that list show in the
        // adapter; no change notification is sent here.
        itemList = list;
    }

    public List getItemList() {
        return itemList;
    }

    public void clearItems() {
        itemList.clear();
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    // Hands the list's touch helper to the row, so that its handle can start a drag.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SwipeViewHolder) holder).touchHelper = touchHelper;
    }

    public void moveItem(int from, int to) {
        // Remove followed by insert shifts the rows in between: moving 0 to 2 in [A, B, C] gives
        // [B, C, A].
        itemList.add(to, itemList.remove(from));
        notifyItemMoved(from, to);
    }

    public static class SwipeViewHolder extends RecyclerView.ViewHolder {
        public ItemTouchHelper touchHelper;

        public SwipeViewHolder(View itemView, int handleResId, boolean dragOnLongPress) {
            super(itemView);
            itemView.setOnClickListener(this::onItemClick);
            // A long press starts a drag only when dragOnLongPress is set; in either case, the
            // result of onItemLongClick decides whether the press is consumed.
            itemView.setOnLongClickListener(view -> {
                if (dragOnLongPress) startDrag();
                return onItemLongClick(view);
            });
            View handle = itemView.findViewById(handleResId);
            // A drag starts on the first finger-down on the handle; returning false leaves the
            // event to the view's other touch handling.
            if (handle != null) handle.setOnTouchListener((view, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) startDrag();
                return false;
            });
        }

        public void startDrag() {
            // Does nothing until a bind has handed the helper to this row.
            if (touchHelper != null) touchHelper.startDrag(this);
        }

        public void onItemClick(View view) {
        }

        public boolean onItemLongClick(View view) {
            return false;
        }
    }
}
