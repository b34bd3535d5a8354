package hk.com.quavonex.netzhome.Adapter;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Sends drag moves to the adapter. Both built-in gestures are off, so a drag begins only when the
 * adapter's listener starts it.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    public static final float ALPHA_FULL = 1.0f;

    private final ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false; //disable default long-press drag
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false; //disable default swipe-left/right
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        // A grid has neighbours sideways as well, so it allows all four directions; other layouts
        // move only vertically. Swiping is off in both.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP
                    | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            final int dragFlags = ItemTouchHelper.UP
                    | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder src, RecyclerView.ViewHolder dest) {
        // Items of different view types never trade places; returning false leaves the dragged
        // item where it is.
        if (src.getItemViewType() != dest.getItemViewType()) {
            return false;
        }

        // Uses the current adapter positions of both holders; returning true tells ItemTouchHelper
        // the move took effect.
        mAdapter.onItemMove(src.getAdapterPosition(), dest.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = ALPHA_FULL - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // We only want the active item to change
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof RecyclerAdapter.ItemTouchHelperViewHolder) {
                // Let the view holder know that this item is being moved or dragged
                RecyclerAdapter.ItemTouchHelperViewHolder itemViewHolder = (RecyclerAdapter.ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }
        // The base class runs after the highlight for every state, including idle.
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Alpha is reset because swipe drawing changes it on a view that may be reused.
        viewHolder.itemView.setAlpha(ALPHA_FULL);
        if (viewHolder instanceof RecyclerAdapter.ItemTouchHelperViewHolder) {
            // Tell the view holder it's time to restore the idle state
            RecyclerAdapter.ItemTouchHelperViewHolder itemViewHolder = (RecyclerAdapter.ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

    public interface ItemTouchHelperAdapter {
        /**
         * Called when an item has been dismissed by a swipe.
         *
         * @param position
         *            The position of the item dismissed
         */
        void onItemDismiss(int position);

        /**
         * Called when an item has been moved.
         *
         * @param fromPosition
         *            The starting position before the move.
         * @param toPosition
         *            The new position of the item.
         */
        boolean onItemMove(int fromPosition, int toPosition);
    }


}
