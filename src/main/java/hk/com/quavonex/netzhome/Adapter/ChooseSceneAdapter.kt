/*
 * Shows a list of scenes plus one trailing "add scene" row. Tapping a scene row sends that scene's
 * id to the device through RetrofitAPI.addSceneToDevice, into the first or second scene slot
 * chosen by number, and reports success to apiCallback. Tapping the add row calls
 * onItemClickInterface instead. Both row taps work only while isClickable is true and isDragging
 * is false. In drag mode, rows show a drag handle, and onItemMove and onItemDismiss reorder or
 * remove entries in the same ArrayList the caller passed in.
 */
package hk.com.quavonex.netzhome.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import hk.com.quavonex.netzhome.Api.RetrofitAPI
import hk.com.quavonex.netzhome.Model.Scene
import hk.com.quavonex.netzhome.R
import hk.com.swipeLayout.SwipeLayout

import java.util.Collections

class ChooseSceneAdapter(val mContext : Context, val deviceId : String, val number : Int, var list : ArrayList<Scene>, val apiCallback : APICallback, val onItemClickInterface : ChooseSceneAdapterInterface)
    : RecyclerView.Adapter<ChooseSceneAdapter.ViewHolder>(), SimpleItemTouchHelperCallback.ItemTouchHelperAdapter {
    // number : 1 -> scene id is sent as the first scene argument, 2 -> as the second one

    internal var isDragging = false
    /**
     * Starts false, so neither the scene rows nor the add row react to taps until
     * setIsClickable(true) is called.
     */
    var isClickable = false
    interface ChooseSceneAdapterInterface{
        fun onItemClick()
    }

    interface APICallback{
        fun onSuccess()
    }

    interface OnStartDragListener{
        fun onStartDrag(viewHolder : RecyclerView.ViewHolder)
    }

    interface ItemTouchHelperViewHolder{
        fun onItemClear()

        fun onItemSelected()
    }

    fun setIsClickable(_isClickable : Boolean){
        isClickable = _isClickable
        notifyDataSetChanged()
    }

    /**
     * The drag handle's visibility is set only while binding, so every row must be rebound to show
     * or hide it when drag mode changes.
     */
    fun setIsDragging(_isDragging : Boolean){
        isDragging = _isDragging
        notifyDataSetChanged()
    }

    // one extra row at the end for the "add scene" item
    override fun getItemCount(): Int {
        return list.size + 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A position equal to list.size is the trailing add row. With 3 scenes, positions 0 to 2
        // are scenes and position 3 is the add row.
        if(holder.adapterPosition == list.size){
            holder.icon.visibility = View.VISIBLE
            holder.icon.setImageResource(R.drawable.add_circle_stroke)

            holder.arrow?.visibility = View.GONE
            holder.drag_handle?.visibility = View.GONE
            holder.textView.visibility = View.VISIBLE
            holder.textView.setText(R.string.add_scene)
            holder.linearLayout.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    if (!isDragging && isClickable)
                        onItemClickInterface.onItemClick()
                }
            })
            holder.swipeLayout.setSwipeEnabled(false)
        } else{
            holder.icon.visibility = View.VISIBLE
            holder.icon.setImageResource(list.get(holder.adapterPosition).sceneIcon)

            holder.swipeLayout.setSwipeEnabled(false)
            holder.delete.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    if (!isDragging && isClickable){

                    }
                }
            })



            // Whenever arrow is non-null, the second assignment replaces this one, so the tick's
            // visibility ends up following the scene's isSelected flag.
            holder.arrow?.visibility = if(isDragging) View.GONE else View.VISIBLE
            holder.arrow?.setImageResource(R.drawable.tick)
            if (holder.arrow != null)
                holder.arrow?.visibility = if (list.get(position).isSelected) View.VISIBLE else View.GONE
            holder.drag_handle?.visibility = if(isDragging) View.VISIBLE else View.GONE
            holder.textView.visibility = View.VISIBLE
            holder.textView.text = list.get(holder.adapterPosition).name

            holder.linearLayout.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    if (!isDragging && isClickable){
                        // Any number other than 1 or 2 matches no branch, so the tap sends
                        // nothing.
                        when(number) {
                            1 -> {
                                // The scene is looked up by adapterPosition when the tap happens,
                                // so it matches the row's current place even after moves made
                                // since binding.
                                RetrofitAPI.addSceneToDevice(deviceId, list.get(holder.adapterPosition).id, null, object : RetrofitAPI.RetrofitCallback<String> {
                                    override fun onFail(message: String) {

                                    }

                                    // Only a successful call reaches apiCallback, and the response
                                    // string is not used.
                                    override fun onSuccess(data: String) {
                                        apiCallback.onSuccess()
                                    }

                                })
                            }
                            2 -> {
                                RetrofitAPI.addSceneToDevice(deviceId, null, list.get(holder.adapterPosition).id, object : RetrofitAPI.RetrofitCallback<String> {
                                    override fun onFail(message: String) {

                                    }

                                    override fun onSuccess(data: String) {
                                        apiCallback.onSuccess()
                                    }

                                })
                            }
                        }
                    }
                }

            })

        }
    }

    /**
     * Scene rows and the add row are inflated from the same layout, and viewType is not used;
     * onBindViewHolder alone decides how each row looks.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
    val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.scene_listitem_horizontal, viewGroup, false)
        return ViewHolder(v)
    }

    /**
     * Removes the entry from the caller's own ArrayList, so the caller sees the removal too.
     */
    override fun onItemDismiss(position: Int) {
        list.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Any target at or past list.size is refused, so no scene can be dropped onto or after the add
     * row. Moving from 0 to 2 swaps (0,1) and then (1,2), so the item lands at index 2 and the
     * items between shift up by one.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        if (toPosition < list.size) {
            if (fromPosition < toPosition) {
                for (i in fromPosition .. toPosition - 1)
                    Collections.swap(list, i, i+1)
            }else{
                for (i in fromPosition downTo toPosition + 1)
                    Collections.swap(list, i, i-1)
            }
            notifyItemMoved(fromPosition, toPosition)
            return true
        }
        return false
    }



    // stable id taken from the last 8 hex digits of the scene id
    override fun getItemId(position: Int): Long {
        // Needs each scene id to be at least 8 characters long and to end in hex digits. For
        // example, an id ending in "0000001f" gives 31. The add row always gets id 0.
        return if(position < list.size) list.get(position).id.substring(list.get(position).id.length-8, list.get(position).id.length).toLong(16) else 0
    }

    /**
     * Looks up each child view once when the holder is created. The ItemTouchHelperViewHolder
     * callbacks leave the row unchanged when a drag starts or ends.
     */
    class ViewHolder : RecyclerView.ViewHolder, ItemTouchHelperViewHolder{
        internal var textView : TextView
        internal var arrow : ImageView?
        internal var drag_handle : ImageView?
        internal var delete : ImageView
        internal var icon : ImageView
        internal var linearLayout : LinearLayout
        internal var swipeLayout : SwipeLayout

        constructor(itemView : View) : super(itemView){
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
}
