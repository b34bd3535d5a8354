/*
 * Shows the scenes assigned to one smart button in a RecyclerView, with a single "add scene" row
 * standing in when the list is empty. Tapping that row opens ChooseSceneActivity, and tapping a
 * scene opens its detail screen when the scene is cached locally. Rows can be swiped open to
 * reveal a delete button, and they can be reordered by dragging a handle, with the touch-helper
 * callbacks editing the shared list in place. The isClickable and isDragging flags gate every tap
 * and decide which row controls are visible. Each flag setter rebinds all rows.
 */
package hk.com.quavonex.netzhome.Adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.MotionEventCompat
import androidx.recyclerview.widget.RecyclerView

import hk.com.quavonex.netzhome.Activity.ChooseSceneActivity
import hk.com.quavonex.netzhome.Activity.SceneDetailActivity
import hk.com.quavonex.netzhome.Api.QuavonexAPI
import hk.com.quavonex.netzhome.Model.Scene
import hk.com.quavonex.netzhome.R
import hk.com.quavonex.netzhome.utils.DeleteDialog
import hk.com.swipeLayout.SwipeLayout

import java.util.Collections

import org.json.JSONObject

// adapter for the scenes assigned to a smart button
class SmartButtonListAdapter(val mContext: Context, val deviceId: String?, val number: Int, var list: ArrayList<Scene>, val onStartDragListener: OnStartDragListener) : RecyclerView.Adapter<SmartButtonListAdapter.ViewHolder>(), SimpleItemTouchHelperCallback.ItemTouchHelperAdapter {

    /**
     * Starts false, so no row responds to taps until setIsClickable(true) is called; the setter
     * rebinds every row so the change shows at once.
     */
    var isClickable = false
    fun setIsClickable(_isClickable: Boolean){
        isClickable = _isClickable
        notifyDataSetChanged()
    }
    /**
     * While true, taps on rows and delete buttons are ignored, the arrow is hidden and the drag
     * handle is shown in its place.
     */
    internal var isDragging = false
    fun setIsDragging(_isDragging: Boolean){
        isDragging = _isDragging
        notifyDataSetChanged()
    }

    /**
     * Reports one row for an empty list so the placeholder can be drawn, so 0 scenes gives 1 row
     * and 3 scenes give 3 rows.
     */
    override fun getItemCount(): Int {
        if(list.size == 0){
            return 1
        }
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The placeholder branch is chosen only when the list is empty, which by getItemCount
        // means this is the sole row.
        if(holder.adapterPosition == 0 && list.size == 0){
            holder.icon.visibility = View.VISIBLE
            holder.icon.setImageResource(R.drawable.add_circle_stroke)
            holder.arrow?.visibility = View.GONE
            holder.drag_handle?.visibility = View.GONE
            holder.textView.visibility =  View.VISIBLE
            holder.textView.setText( R.string.add_scene)

            // Passes the button's deviceId and number on, so the chooser knows which button slot
            // the new scene belongs to.
            holder.linearLayout.setOnClickListener {
                if(!isDragging && isClickable) {
                    val selectSceneIntent = Intent(mContext, ChooseSceneActivity::class.java)
                    selectSceneIntent.putExtra("deviceId", deviceId)
                    selectSceneIntent.putExtra("number", number)
                    mContext.startActivity(selectSceneIntent)
                }
            }

            // Holders are recycled between the two branches, so each branch sets swipe, visibility
            // and listeners itself; the placeholder cannot be swiped to reveal delete.
            holder.swipeLayout.setSwipeEnabled(false)

        } else {
            holder.icon.visibility = View.VISIBLE

            holder.swipeLayout.setSwipeEnabled(true)

            holder.delete.setOnClickListener {
                if(!isDragging && isClickable) {
                    // ask before removing this item from the smart button
                    val dialog = DeleteDialog(mContext, deviceId, DeleteDialog.DELETE_TYPE.SmartButtonItem, object : DeleteDialog.DialogInterface{
                        override fun onDelete(){
                            // The position is read when the dialog confirms, not when it opened,
                            // and the removal only happens if that position still lies inside the
                            // list.
                            if(list.size > holder.adapterPosition){
                                list.remove(list[holder.adapterPosition])
                                // Rebinds everything, so removing the last scene drops the count
                                // to one and brings back the placeholder row.
                                notifyDataSetChanged()
                            }
                        }
                    })
                    // The dialog receives the button number as its index, alongside the deviceId
                    // given to its constructor.
                    dialog.setIndex(number)
                    dialog.show()
                }
            }

            holder.arrow?.visibility = if (isDragging) View.GONE else View.VISIBLE
            holder.drag_handle?.visibility = if (isDragging) View.VISIBLE else View.GONE
            holder.textView.visibility =  View.VISIBLE

            holder.linearLayout.setOnClickListener {
                if(!isDragging && isClickable) {
                    // Looks the scene up by its Id at tap time, using the current adapter position
                    // so the result stays correct after rows have been moved.
                    val scene = QuavonexAPI.getSceneById(list[holder.adapterPosition].Id)
                    if(scene == null){
                        // fetch online
                        QuavonexAPI(object : QuavonexAPI.Callback {
                            override fun onSuccess(successCode: QuavonexAPI.QuavonexAPICallback) {
                            }

                            override fun onSuccessWithJson(successCode: QuavonexAPI.QuavonexAPICallback, jsonObject: JSONObject) {
                            }

                            override fun onFail(failCode: QuavonexAPI.QuavonexAPICallback) {
                            }

                        }).listScene()
                    }else {
                        // launch activity
                        val intent = Intent(mContext, SceneDetailActivity::class.java)
                        intent.putExtra("sceneId", list[holder.adapterPosition].Id)
                        mContext.startActivity(intent)
                    }
                }
            }

            // Text and icon come from the bound position, while the click listeners read
            // adapterPosition later, when the tap happens.
            holder.textView.setText(list[position].name)
            holder.icon.setImageResource(list[position].sceneIcon)

            // A press on the handle hands this holder to the listener to begin a drag; returning
            // false leaves the touch unconsumed for other handlers.
            holder.drag_handle!!.setOnTouchListener { v, event ->
                Log.v("onStartDrag","onTouch")
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    Log.v("onStartDrag","onStartDrag")
                    // Notify the listener that the drag started
                    onStartDragListener.onStartDrag(holder)
                }
                false
            }
        }

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.scene_listitem_horizontal, viewGroup, false)

        return ViewHolder(view)
    }

    /**
     * Looks up each row's views once per inflation. The ItemTouchHelperViewHolder hooks are empty,
     * so selecting or releasing a row changes nothing on screen.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ItemTouchHelperViewHolder {

        var textView: TextView
        var arrow: ImageView?
        var drag_handle: ImageView?
        var delete: ImageView
        var icon: ImageView
        var linearLayout: LinearLayout
        var swipeLayout: SwipeLayout

        init {
            textView = itemView.findViewById<View>(R.id.scene_listitem_horizontal_text) as TextView
            arrow = itemView.findViewById<View>(R.id.scene_listitem_horizontal_arrow) as ImageView
            drag_handle = itemView.findViewById<View>(R.id.drag_handle) as ImageView
            delete = itemView.findViewById<View>(R.id.scene_listitem_horizontal_delete) as ImageView
            icon = itemView.findViewById<View>(R.id.scene_listitem_horizontal_imageView) as ImageView
            linearLayout = itemView.findViewById<View>(R.id.scene_listitem_horizontal_itemView) as LinearLayout
            swipeLayout = itemView.findViewById<View>(R.id.scene_listitem_horizontal_swipe_layout) as SwipeLayout
        }

        override fun onItemSelected() {
        }

        override fun onItemClear() {
        }
    }
    // remove and notify
    override fun onItemDismiss(position: Int) {
        // Removes exactly one row, so only that row's removal is animated rather than the whole
        // list being rebound.
        list.removeAt(position)
        notifyItemRemoved(position)
    }
    // swap scenes and notify
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // The list is only reordered when the target lies inside it. The item is moved by adjacent
        // swaps so the rows in between keep their order, for example moving from 0 to 2 in [A,B,C]
        // swaps (0,1) then (1,2), giving [B,C,A].
        if(toPosition < list.size){
            if (fromPosition < toPosition) {
                for (i in fromPosition until toPosition) {
                    Collections.swap(list, i, i + 1)
                }
            } else {
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(list, i, i - 1)
                }
            }
        }
        notifyItemMoved(fromPosition, toPosition)
        // Returning true reports the move as accepted to the touch helper.
        return true
    }

    /**
     * Called from a drag handle's touch-down with that row's holder.
     */
    interface OnStartDragListener {

        /**
         * Called when a view is requesting a start of a drag.
         *
         * @param viewHolder The holder of the view to drag.
         */
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)

    }

    interface ItemTouchHelperViewHolder {

        /**
         * Called when the [ItemTouchHelper] first registers an item as being moved or swiped.
         * Implementations should update the item view to indicate it's active state.
         */
        fun onItemSelected()


        /**
         * Called when the [ItemTouchHelper] has completed the move or swipe, and the active item
         * state should be cleared.
         */
        fun onItemClear()
    }

    /**
     * Builds a stable id by reading the last 8 characters of the scene's id as hex, for example an
     * id ending in 0000001f gives 31. This requires at least 8 hex characters, and any position
     * past the list, such as the placeholder row, gets 0.
     */
    override fun getItemId(position: Int): Long {
        if(position < list.size) {
            // last 8 hex digits of the scene id as a number
            return list[position].id.substring(list[position].id.length - 8, list[position].id.length).toLong(16)
        }
        return 0
    }

}
