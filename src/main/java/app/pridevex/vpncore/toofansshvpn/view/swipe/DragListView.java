/*
 * FrameLayout that wraps a RecyclerView and attaches an ItemTouchHelper to it. Long-press dragging
 * is turned off in the helper, so drags start only through BaseSwipeAdapter rows. During a drag,
 * each onMove step moves the adapter's item at once, while dragFrom and dragTo keep the first
 * source position and the latest target. When the helper clears the row at the end of the drag,
 * endDrag reports the overall move once to the DragListListener and resets both values to -1.
 * setAdapter must come before any drag, because moveItem uses adapter and the rows receive the
 * helper from it.
 */
package app.pridevex.vpncore.toofansshvpn.view.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

// A RecyclerView whose rows can be dragged to a new place; the listener hears of each finished move.
public class DragListView extends FrameLayout {
    public interface DragListListener {
        void onItemMoved(int fromPosition, int toPosition);
    }

    public final RecyclerView recyclerView;
    public final ItemTouchHelper touchHelper;
    public DragListListener dragListListener;
    public BaseSwipeAdapter adapter;
    public boolean canDragHorizontally = false;
    public boolean canDragVertically = true;
    /**
     * -1 means no drag is in progress; the first move of a drag sets this value.
     */
    public int dragFrom = -1;
    public int dragTo = -1;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder holder) {
                // Vertical movement only by default, and no swipe directions are allowed, so
                // swiping a row does nothing.
                int flags = (canDragVertically ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0)
                        | (canDragHorizontally ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0);
                return makeMovementFlags(flags, 0);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
                // Returning true tells the helper the move was applied, so the dragged row stays
                // at its new position.
                moveItem(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
            }

            @Override
            public void clearView(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder holder) {
                super.clearView(rv, holder);
                endDrag();
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);
    }

    public void moveItem(int from, int to) {
        // Only the first step of a drag records the origin: dragging row 1 past row 2 to row 3
        // calls moveItem(1, 2) and then moveItem(2, 3), leaving dragFrom at 1 and dragTo at 3.
        if (dragFrom == -1) dragFrom = from;
        dragTo = to;
        adapter.moveItem(from, to);
    }

    // Tells the listener of the finished move, if the row ended up in another place.
    public void endDrag() {
        // A drag that ends where it started, such as 1 to 2 and back to 1, reports nothing even
        // though the adapter moved twice; a drag with no move leaves dragFrom at -1 and also
        // reports nothing.
        if (dragFrom != -1 && dragFrom != dragTo && dragListListener != null)
            dragListListener.onItemMoved(dragFrom, dragTo);
        dragFrom = dragTo = -1;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(BaseSwipeAdapter adapter, boolean hasFixedItemSize) {
        this.adapter = adapter;
        // The helper is handed to the adapter so its rows can start drags; setting the adapter on
        // recyclerView directly would skip this step.
        adapter.touchHelper = touchHelper;
        recyclerView.setHasFixedSize(hasFixedItemSize);
        recyclerView.setAdapter(adapter);
    }

    public void setCanDragHorizontally(boolean canDragHorizontally) {
        this.canDragHorizontally = canDragHorizontally;
    }

    public void setCanDragVertically(boolean canDragVertically) {
        this.canDragVertically = canDragVertically;
    }

    public void setDragListListener(DragListListener listener) {
        this.dragListListener = listener;
    }
}
