/*
 * A RecyclerView adapter that lists NexusDevice rows, each with a title, a status label picked by
 * device type, and a round thumbnail; tapping a row opens DeviceDetailActivity. Each bind reads
 * its row through the holder's adapter position. It also looks up the managed device by
 * user_device_id in the shared DeviceManager, for the click intent and the thumbnail. Drag and
 * dismiss callbacks change the backing list in place and notify the adapter. The isClickable and
 * isDragging flags are set from outside, and setting either one rebinds every row.
 */
package hk.com.quavonex.netzhome.Adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import hk.com.quavonex.netzhome.Activity.DeviceDetailActivity
import hk.com.quavonex.netzhome.Model.DeviceManager
import hk.com.quavonex.netzhome.Model.NexusDevice
import hk.com.quavonex.netzhome.Model.NexusWPDevice
import hk.com.quavonex.netzhome.R
import hk.com.quavonex.netzhome.Untils.OnSingleClickListener
import hk.com.quavonex.netzhome.utils.CircleTransform
import hk.com.swipeLayout.SwipeLayout

import java.util.ArrayList
import java.util.Collections

/**
 * The list passed in is kept as the same reference, not copied, so onItemMove and onItemDismiss
 * also reorder and shrink the caller's list.
 */
class AllDeviceAdapter(
    val mContext: Context,
    var list: ArrayList<NexusDevice>,
    val onStartDragListener: OnStartDragListener
) : RecyclerView.Adapter<AllDeviceAdapter.ViewHolder>(),
    SimpleItemTouchHelperCallback.ItemTouchHelperAdapter {

    override fun getItemCount(): Int {
        return list.size
    }

    public var isClickable: Boolean = false

    internal var isDragging = false

    /**
     * notifyDataSetChanged rebinds every visible row, not only the ones the flag affects.
     */
    fun setIsClickable(_isClickable: Boolean) {
        isClickable = _isClickable
        notifyDataSetChanged()
    }

    fun setIsDragging(_isDragging: Boolean) {
        isDragging = _isDragging
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This lookup can return null; the row-click listener below captures this outer device, so
        // a null lookup sends a null DEVICEID extra.
        val device = DeviceManager.getSharedManager().getDeviceByUserDeviceId(list.get(holder.adapterPosition).user_device_id)
        holder.icon.visibility = View.VISIBLE
        // Holders are recycled, so swiping is switched off again on each bind rather than only
        // once at creation.
        holder.swipeLayout.setSwipeEnabled(false)
        holder.delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (!isDragging && isClickable) {
                }
            }
        })
        holder.title.setText(list.get(holder.getAdapterPosition()).title)

        when (list.get(holder.getAdapterPosition()).deviceType) {
            // Wall Plug
            NexusDevice.DeviceType.DeviceSocket -> {
                // Both socket and light rows are cast to NexusWPDevice; a list entry of another
                // class with this type would throw ClassCastException here.
                val device = list.get(holder.getAdapterPosition()) as NexusWPDevice
                if (device.isLost) {
                    holder.status.setText("Offline")
                } else {
                    val plugs : List<NexusWPDevice.WPPlug>?
                    val plug : NexusWPDevice.WPPlug?
                    plugs = device.plugs
                    // Only the first plug decides the label, so a multi-plug device shows on or
                    // off for plug 0 alone; a null plug list shows not_available.
                    plug = if (plugs != null) plugs.get(0) else null
                    if (plug != null) {
                        if (plug.status == NexusDevice.DeviceStatus.DEVICE_STATUS_ON) {
                            holder.status.setText(R.string.bubble_on)
                        } else {
                            holder.status.setText(R.string.bubble_off)
                        }
                    } else {
                        holder.status.setText(R.string.not_available)
                    }
                }
            }
            NexusDevice.DeviceType.DeviceLight -> {
                val device = list.get(holder.getAdapterPosition()) as NexusWPDevice
                if (device.isLost) {
                    holder.status.setText("Offline")
                } else {
                    val plugs : List<NexusWPDevice.WPPlug>?
                    val plug : NexusWPDevice.WPPlug?
                    plugs = device.plugs
                    // Same rule as the socket branch: the first plug's status gives on or off, and
                    // a null plug list gives not_available.
                    plug = if (plugs != null) plugs.get(0) else null

                    if (plug != null) {
                        if (plug.status == NexusDevice.DeviceStatus.DEVICE_STATUS_ON) {
                            holder.status.setText(R.string.bubble_on)
                        } else {
                            holder.status.setText(R.string.bubble_off)
                        }
                    } else {
                        holder.status.setText(R.string.not_available)
                    }
                }
            }
            // Sensor
            NexusDevice.DeviceType.DeviceSensor -> {
                // Door and panic-knob sensors map ON to open, OFF to close and Disable to
                // not_available; every other sensor type only shows Online or Offline from isLost.
                when (list.get(holder.getAdapterPosition()).sensorType) {
                    NexusDevice.SensorType.SensorDoor -> {
                        when (list.get(holder.getAdapterPosition()).status) {
                            NexusDevice.DeviceStatus.DEVICE_STATUS_ON -> holder.status.setText(R.string.history_open)
                            NexusDevice.DeviceStatus.DEVICE_STATUS_OFF -> holder.status.setText(R.string.history_close)
                            NexusDevice.DeviceStatus.DEVICE_STATUS_Disable -> holder.status.setText(R.string.not_available)
                        }
                    }
                    NexusDevice.SensorType.SensorPanicKnob -> {
                        when (list.get(holder.getAdapterPosition()).status) {
                            NexusDevice.DeviceStatus.DEVICE_STATUS_ON -> holder.status.setText(R.string.history_open)
                            NexusDevice.DeviceStatus.DEVICE_STATUS_OFF -> holder.status.setText(R.string.history_close)
                            NexusDevice.DeviceStatus.DEVICE_STATUS_Disable -> holder.status.setText(R.string.not_available)
                        }
                    }
                    else -> {
                        if (list.get(holder.getAdapterPosition()).isLost){
                            holder.status.setText("Offline")
                        }else if (!list.get(holder.getAdapterPosition()).isLost){
                            holder.status.setText("Online")
                        }
                    }
                }
            }
            else -> {
            }
        }

        holder.linearLayout.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View?) {
                // The listener is created on each bind, so it always carries the device found by
                // this bind's lookup, never one from an earlier row.
                val i = Intent(mContext, DeviceDetailActivity::class.java)
                i.putExtra("DEVICEID", device?.id)
                mContext.startActivity(i)
            }
        })

        // A null lookup makes device!! throw; the catch lets binding finish without loading a
        // thumbnail and clears the icon left from the previous row.
        try {
            val device = DeviceManager.getSharedManager().getDeviceByUserDeviceId(list.get(holder.getAdapterPosition()).user_device_id)
            Glide.with(mContext).load(device!!.getThumbnailResId())
                .transform(CircleTransform(mContext)).into(holder.icon)
        } catch (e: Exception) {
            e.printStackTrace()
            Glide.clear(holder.icon)
            holder.icon.setImageDrawable(null)
        }

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.all_device_listitem, viewGroup, false)
        return ViewHolder(view)
    }

    /**
     * The position comes from the touch helper's callback; the list entry is removed before
     * notifyItemRemoved so the adapter's count already matches when the change is announced.
     */
    override fun onItemDismiss(position: Int) {
        list.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Moves one item by swapping neighbours step by step. Example: from 1 to 3 swaps (1,2) and
     * then (2,3), so the item ends at index 3 and the old items at 2 and 3 each move up one. A
     * toPosition at or past list.size skips the swaps, yet the move is still announced and true is
     * returned.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        if (toPosition < list.size) {
            if (fromPosition < toPosition) {
                for (i in fromPosition..toPosition - 1) {
                    Collections.swap(list, i, i + 1)
                }
            } else {
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(list, i, i - 1)
                }
            }
        }
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    /**
     * Looks up each child view once, when the row is inflated, so binding does not search the
     * layout again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        ItemTouchHelperViewHolder {
        internal var title: TextView
        internal var status: TextView
        internal var delete: ImageView
        internal var icon: ImageView
        internal var linearLayout: LinearLayout
        internal var swipeLayout: SwipeLayout

        init {
            title = itemView.findViewById(R.id.all_device_listitem_title)
            status = itemView.findViewById(R.id.all_device_listitem_status)
            delete = itemView.findViewById(R.id.all_device_listitem_delete)
            icon = itemView.findViewById(R.id.all_device_listitem_icon)
            linearLayout = itemView.findViewById(R.id.all_device_listitem_itemView)
            swipeLayout = itemView.findViewById(R.id.all_device_listitem_swipe_layout)
        }

        override fun onItemSelected() {

        }

        override fun onItemClear() {

        }
    }

    /**
     * Hooks a holder can use to react when the touch helper picks up or lets go of its row; this
     * adapter's ViewHolder leaves both empty.
     */
    interface ItemTouchHelperViewHolder {
        fun onItemSelected()

        fun onItemClear()
    }

    interface OnStartDragListener {
        /**
         * * Called when a view is requesting a start of a drag. * *
         * @param viewHolder The holder of the view to drag.
         */
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
    }

    /**
     * Builds the id from the last 8 characters of the string id read as hex. Example: an id ending
     * in "0000001f" gives 31, and eight hex digits give at most 4294967295, so the result is never
     * negative. An id shorter than 8 characters makes substring throw, and non-hex characters make
     * toLong throw NumberFormatException. A position past the end returns 0.
     */
    public override fun getItemId(position: Int): Long {
        if (position < list.size) {
            val id = list.get(position).id
            return id.substring(id.length - 8, id.length).toLong(16).toLong()
        }
        return 0
    }
}
