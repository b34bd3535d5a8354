/*
 * Backs a RecyclerView grid of scenes whose rows act by mode: in normal mode a tap opens a
 * SceneDialog to run or set up the scene, edit mode opens SceneDetailActivity, delete mode toggles
 * each scene's selected flag, and drag mode shows a handle that starts a drag through
 * OnStartDragListener. Each mode setter turns the other two modes off and rebinds every row. Moves
 * reported by SimpleItemTouchHelperCallback land in onItemMove, which reorders the scenes list in
 * place; getScenes and getSelectedScenes then expose the new order and the chosen ids.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import hk.com.quavonex.netzhome.Activity.SceneDetailActivity;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.Scene;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.AlertDialog;
import hk.com.quavonex.netzhome.utils.SceneDialog;

import java.util.ArrayList;
import java.util.Collections;

public class SceneListAdapter extends RecyclerView.Adapter<SceneListAdapter.ViewHolder> implements SimpleItemTouchHelperCallback.ItemTouchHelperAdapter {

    private static int imageWidth;
    private static int imageHeight;
    private Context mContext;
    private ArrayList<Scene> scenes = new ArrayList<Scene>();
    Scene scene = null;

    private boolean isDragging;
    private boolean isDeleting;
    private boolean isEditing;

    private OnStartDragListener mDragStartListener;

    /**
     * Keeps a reference to the caller's list, not a copy, so reorders and removals made here are
     * seen by the caller too; stable ids are switched on before any row is bound, so getItemId
     * must give the same value for a scene wherever it moves.
     */
    public SceneListAdapter(Context context, ArrayList<Scene> sc, OnStartDragListener dragListener) {

        setHasStableIds(true);
        scenes = sc;
        mContext = context;
        mDragStartListener = dragListener;
    }

    /**
     * The drag handle calls this on touch-down, because SimpleItemTouchHelperCallback turns off
     * long-press dragging; the implementer is expected to pass the holder on to its
     * ItemTouchHelper.
     */
    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Removes the scene from the list and notifies only that position, so the other rows slide up
     * without a full rebind.
     */
    public void onItemDismiss(int position) {
        scenes.remove(position);

        notifyItemRemoved(position);
    }

    public boolean onItemMove(int fromPosition, int toPosition) {


        // Moves the item one step at a time with adjacent swaps, so the rows in between shift by
        // one. For example, from 1 to 4 swaps (1,2), (2,3), (3,4): the item ends at 4 and the old
        // items 2 to 4 move to 1 to 3. Going from 4 to 1 does the mirror swaps downwards.
        if (fromPosition < toPosition) {

            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(scenes, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(scenes, i, i - 1);
            }
        }

        Log.v("toPosition", toPosition + "");

        notifyItemMoved(fromPosition, toPosition);

        return true;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty grid rather than throwing.
        return (null != scenes ? scenes.size() : 0);
    }

    @Override
    public SceneListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.room_listitem_grid, parent, false);

        // Each row is sized from the whole screen height, not the parent's height: on a 2000 px
        // tall screen a row is (int)(2000 × 0.14) = 280 px.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int height = (int) (displayMetrics.heightPixels * 0.14f);

        v.getLayoutParams().height = height;

        SceneListAdapter.ViewHolder vh = new SceneListAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final SceneListAdapter.ViewHolder viewHolder, final int position) {
        // Any exception while binding, such as a non-numeric icon string, is printed and the row
        // keeps whatever was bound before that point.
        try {

            scene = scenes.get(position);
            viewHolder.Title.setText(scenes.get(position).getName());


            // The listener captures the position at bind time; every mode change and selection
            // toggle calls notifyDataSetChanged, which rebinds the row and sets a new listener.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // In drag mode a tap does nothing; dragging starts only from the handle's
                    // touch listener.
                    if (isDragging) {
                        return;
                    }

                    if (isDeleting) {
                        Log.v("click", position + "");

                        // Flips the selection and rebinds every row so the tick images show the
                        // new state.
                        scenes.get(position).setSelected(!scenes.get(position).isSelected);
                        notifyDataSetChanged();
                    } else if (isEditing) {

                        Intent intent = new Intent(mContext, SceneDetailActivity.class);
                        intent.putExtra("sceneId", scenes.get(position).getId());
                        mContext.startActivity(intent);

                    } else {
                        Log.v("click", position + "");

                        // The dialog reports back through these callbacks: a confirmation after
                        // activation, opening the detail screen from settings, and separate
                        // messages for a 403 failure and a server error.
                        final SceneDialog sceneDialog = new SceneDialog(mContext, scenes.get(position), new SceneDialog.DialogInterface() {
                            public void onActivate() {

                                String message = String.format(mContext.getResources().getString(R.string.scene_execute), scenes.get(position).getName());
                                new AlertDialog(mContext, message).show();
                            }

                            public void onClickSetting() {
                                Intent intent = new Intent(mContext, SceneDetailActivity.class);
                                intent.putExtra("sceneId", scenes.get(position).getId());
                                mContext.startActivity(intent);
                            }

                            public void onError403(){
                                String message = String.format(mContext.getResources().getString(R.string.scene_execute_fail), scenes.get(position).getName());
                                new AlertDialog(mContext, message).show();
                            }

                            public void onServerError(){
                                new AlertDialog(mContext, R.string.camera_server_error).show();
                            }
                        });

                        sceneDialog.show();
                    }

                }
            });


            // Only one branch runs because the setters keep at most one mode flag set; the tick
            // view is reused as the selection box in delete mode and as a grey forward arrow in
            // edit mode.
            if (isDragging) {
                viewHolder.drag.setVisibility(View.VISIBLE);
                viewHolder.tick.setVisibility(View.GONE);
                viewHolder.tick.setOnClickListener(null);
                viewHolder.tick.setColorFilter(null);
            } else if (isDeleting) {
                viewHolder.tick.setVisibility(View.VISIBLE);
                viewHolder.tick.setColorFilter(null);
                // Replaces the listener set above for delete mode; it only toggles selection and
                // skips the drag check and logging.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        scenes.get(position).setSelected(!scenes.get(position).isSelected);
                        notifyDataSetChanged();
                    }
                });
                // The tick image follows the scene's selected flag, so rebinding after a toggle is
                // what swaps it between ticked and blank.
                viewHolder.tick.setImageResource(scenes.get(position).isSelected   ? R.drawable.select_tick : R.drawable.select_blank);
                viewHolder.drag.setVisibility(View.GONE);
            } else if (isEditing) {
                viewHolder.drag.setVisibility(View.GONE);
                viewHolder.tick.setVisibility(View.VISIBLE);
                // Edit mode tints the arrow grey; the drag and delete branches clear the filter
                // again so a recycled row does not keep the tint.
                viewHolder.tick.setColorFilter(ContextCompat.getColor(mContext, R.color.darkGrey));

                viewHolder.tick.setImageResource(R.drawable.forward_grey);
            } else {
                viewHolder.drag.setVisibility(View.GONE);
                viewHolder.tick.setVisibility(View.GONE);
            }

            // Set in every mode, but the handle is visible only in drag mode. Returning false
            // leaves the touch unconsumed, so the view still gets the rest of the gesture.
            viewHolder.drag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(viewHolder);
                    }
                    return false;
                }
            });


            // The icon field holds a decimal code that Scene.getSceneIcon turns into a drawable
            // id, given to Glide as the placeholder and center-cropped into the thumbnail; scenes
            // without an icon keep whatever the recycled view last showed.
            if (scenes.get(position).getIcon() != null) {

                int iconID = Scene.getSceneIcon(Integer.parseInt(scenes.get(position).getIcon()));
                Glide.with(mContext).load("")
                        .centerCrop()
                        .placeholder(iconID)
                        .into(viewHolder.Thumbnail);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * While any mode is on this returns without rebinding, so an outside refresh does not disturb
     * a drag or a selection in progress; the mode setters do their own rebind.
     */
    public void refresh() {
        if (isDragging) {
            return;
        }

        if (isDeleting) {
            return;
        }

        if (isEditing) {
            return;
        }

        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Reads the first eight characters of the scene id as hexadecimal, for example
        // "000000ff..." gives 255. The id must have at least eight characters and those must be
        // hex digits, or substring or parseInt throws.
        String id_str = scenes.get(position).getId().substring(0, 8);
        int id_int = Integer.parseInt(id_str, 16);

        return id_int;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares the default view type, so SimpleItemTouchHelperCallback.onMove never
        // rejects a move for differing types.
        return super.getItemViewType(position);
    }

    /**
     * Turning one mode on or off also turns the other two off and rebinds all rows, so the handle,
     * tick and click behavior switch together.
     */
    public void setDragging(boolean dragging) {
        isDragging = dragging;
        isDeleting = false;
        isEditing = false;
        notifyDataSetChanged();
    }

    public void setEdit(boolean edit) {
        isEditing = edit;
        isDragging = false;
        isDeleting = false;
        notifyDataSetChanged();
    }

    public void setDelete(boolean delete) {
        isDeleting = delete;
        isDragging = false;
        isEditing = false;
        notifyDataSetChanged();
    }

    /**
     * Shared flags in DeviceManager are cleared only when leaving drag or delete mode, not edit
     * mode or when already in normal mode.
     */
    public void normalMode() {
        if (isDragging || isDeleting) {
            DeviceManager.getSharedManager().clearAllSharedFlag();
        }

        isDragging = false;
        isDeleting = false;
        isEditing = false;
        notifyDataSetChanged();
    }

    public ArrayList<Scene> getScenes() {
        return scenes;
    }

    /**
     * Collects ids in the current list order; gives an empty list when nothing is selected.
     */
    public ArrayList<String> getSelectedScenes() {
        ArrayList<String> ids = new ArrayList<>();
        for (Scene scene : scenes) {
            if (scene.isSelected) {
                ids.add(scene.getId());
            }
        }

        return ids;
    }

    /**
     * Looks up the four child views once per inflated row and starts with only the thumbnail and
     * title shown.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        private ImageView Thumbnail;
        private ImageView drag;
        private TextView Title;
        private ImageView tick;

        public ViewHolder(View itemView) {
            super(itemView);
            Thumbnail = (ImageView) itemView
                    .findViewById(R.id.room_lisitem_thumbnail);

            drag = (ImageView)itemView
                    .findViewById(R.id.room_listitem_drag);
            Title = (TextView) itemView
                    .findViewById(R.id.room_lisitem_title);
            tick = (ImageView) itemView
                    .findViewById(R.id.room_listitem_tick);

            Thumbnail.setVisibility(View.VISIBLE);
            Title.setVisibility(View.VISIBLE);
            drag.setVisibility(View.GONE);
            tick.setVisibility(View.GONE);
        }

        /**
         * Paints the row light grey while it is picked up and resets it to transparent (0) when
         * released.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }

    /**
     * Lets a touch helper give a held row feedback without knowing the adapter's own ViewHolder
     * type.
     */
    public interface ItemTouchHelperViewHolder {


        void onItemSelected();

        void onItemClear();
    }
}
