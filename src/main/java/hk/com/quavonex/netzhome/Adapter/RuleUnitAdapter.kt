/*
 * Backs a RecyclerView that lists the rule units of one rule. It supports drag-to-reorder and
 * swipe-to-delete, and shows a single "add condition" row when the list is empty. Each bound row
 * looks up its device through DeviceManager by user_device_id, builds an HTML label from unit_key
 * and the device's sensor type, and loads a circular icon with Glide. The adapter-wide flags
 * isClickable and isDragging gate every tap and switch the arrow and drag-handle visibility, so
 * their setters rebind all rows. Reorder and dismiss arrive through ItemTouchHelperAdapter
 * callbacks that change list in place, while a press on a drag handle hands the holder to
 * OnStartDragListener.
 */
package hk.com.quavonex.netzhome.Adapter

import android.content.Context
import android.content.Intent
import android.text.Html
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

import com.bumptech.glide.Glide

import hk.com.quavonex.netzhome.Activity.ChooseDeviceActivity
import hk.com.quavonex.netzhome.Activity.CreateRuleUnitActivity
import hk.com.quavonex.netzhome.Model.DeviceManager
import hk.com.quavonex.netzhome.Model.NexusDevice
import hk.com.quavonex.netzhome.Model.RuleUnit
import hk.com.quavonex.netzhome.R
import hk.com.quavonex.netzhome.Untils.OnSingleClickListener
import hk.com.quavonex.netzhome.utils.CircleTransform
import hk.com.quavonex.netzhome.utils.DeleteDialog
import hk.com.swipeLayout.SwipeLayout

import java.util.ArrayList
import java.util.Collections

/**
 * list is changed in place by moves, dismissals and confirmed deletes, so any caller holding the
 * same ArrayList sees the new order and contents without being told.
 */
class RuleUnitAdapter(val mContext: Context, val rule_id: String?, var list: ArrayList<RuleUnit>, val onStartDragListener: OnStartDragListener) : RecyclerView.Adapter<RuleUnitAdapter.ViewHolder>(), SimpleItemTouchHelperCallback.ItemTouchHelperAdapter {
    /**
     * Starts false, so rows ignore taps and the delete button until setIsClickable(true) is
     * called.
     */
    var isClickable = false

    /**
     * Every row's click gating reads this flag, so the whole list is rebound rather than a single
     * item.
     */
    fun setIsClickable(_isClickable: Boolean) {
        isClickable = _isClickable
        notifyDataSetChanged()
    }

    /**
     * Removes the row straight away, without the confirmation DeleteDialog that the delete button
     * uses.
     */
    override fun onItemDismiss(position: Int) {
        list.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Moves the item by a chain of adjacent swaps, which shifts the items in between by one place
     * instead of exchanging only the two ends.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        if (toPosition < list.size) {
            // Example: with [A,B,C] and a move from 0 to 2, swap(0,1) gives [B,A,C] and swap(1,2)
            // gives [B,C,A].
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

    internal var isDragging = false
    /**
     * Arrow and handle visibility in every row depend on this flag, so all rows are rebound when
     * it changes.
     */
    fun setIsDragging(_isDragging: Boolean) {
        isDragging = _isDragging
        notifyDataSetChanged()
    }

    /**
     * An empty list still reports one item, which onBindViewHolder draws as the "add condition"
     * placeholder row.
     */
    override fun getItemCount(): Int {
        if (list.size == 0) {
            return 1
        }
        return list.size
    }

    override fun getItemId(position: Int): Long {
        // The id must have at least 8 characters. Example: an id ending in "0000001a" gives item
        // id 26. The placeholder row gets 0.
        if (position < list.size) {
            // stable id from the last 8 hex digits of the rule unit id
            return list[position].id!!.substring(list[position].id!!.length - 8, list[position].id!!.length).toLong(16)
        }
        return 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The placeholder case applies only when the list is empty. Any other row binds from list
        // at the holder's current adapter position.
        if (holder.adapterPosition == 0 && list.size == 0) {
            holder.icon.visibility = View.VISIBLE
            // Clearing first stops a Glide load that a recycled holder started earlier from
            // replacing the add icon later.
            Glide.clear(holder.icon)
            holder.icon.setImageResource(R.drawable.add_circle_stroke)
            holder.arrow?.visibility = View.GONE
            holder.drag_handle?.visibility = View.GONE
            holder.textView.visibility = View.VISIBLE
            holder.textView.setText(R.string.rule_setting_add_condition)

            // When tapped, the placeholder opens device selection in create mode and carries the
            // rule_id along.
            holder.linearLayout.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    if (!isDragging && isClickable) {
                        val intent = Intent(mContext, ChooseDeviceActivity::class.java)
                        intent.putExtra("isCreateRuleUnit", true)
                        intent.putExtra("rule_id", rule_id)
                        mContext.startActivity(intent)
                    }
                }
            })

            // Swipe is turned off here so the placeholder cannot reveal the delete button, and
            // turned back on for real rows because holders are recycled.
            holder.swipeLayout.setSwipeEnabled(false)
        } else {
            val deviceManager = DeviceManager.getSharedManager()
            // The device is looked up once per bind. The labels and the edit click listener below
            // share this result, and it may be null.
            val nexusDevice = deviceManager.getDeviceByUserDeviceId(list[holder.adapterPosition].user_device_id)

            holder.icon.visibility = View.VISIBLE

            holder.swipeLayout.setSwipeEnabled(true)
            // Deletion waits for DeleteDialog to confirm. The dialog receives the rule unit id
            // and, through setRuleId, the rule id.
            holder.delete.setOnClickListener {
                if (!isDragging && isClickable) {
                    val deleteDialog = DeleteDialog(mContext, list[holder.adapterPosition].id,
                            DeleteDialog.DELETE_TYPE.RuleUnit, object : DeleteDialog.DialogInterface {
                        override fun onDelete() {
                            // The position is read again when the dialog confirms, so it reflects
                            // any moves made in the meantime. The size check skips removal if that
                            // position is no longer inside list.
                            if (list.size > holder.adapterPosition) {
                                list.removeAt(holder.adapterPosition)
                                notifyDataSetChanged()
                            }
                        }
                    })
                    deleteDialog.setRuleId(rule_id)
                    deleteDialog.show()
                }
            }

            // The arrow marks rows that can be opened for editing. It needs the sensor type's
            // option index to be above 1 and is hidden while dragging.
            holder.arrow?.visibility = if (!isDragging && NexusDevice.getRuleUnitOptionsIndex(nexusDevice?.sensorType) > 1) View.VISIBLE else View.GONE
            holder.drag_handle?.visibility = if (isDragging) View.VISIBLE else View.GONE
            holder.textView.visibility = View.VISIBLE

            holder.linearLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (!isDragging && isClickable) {
                        // This uses the same threshold as the arrow, so a tap does nothing on rows
                        // without an arrow.
                        if (NexusDevice.getRuleUnitOptionsIndex(nexusDevice?.sensorType) > 1) {
                            val intent = Intent(mContext, CreateRuleUnitActivity::class.java)
                            intent.putExtra("isModifyRuleUnit", true)
                            intent.putExtra("rule_id", rule_id)
                            intent.putExtra("rule_unit_id", list[holder.adapterPosition].id)
                            intent.putExtra("user_device_id", list[holder.adapterPosition].user_device_id)
                            intent.putExtra("value", list[holder.adapterPosition].unit_key)
                            // Trigger values are passed only for temperature sensors, still in
                            // their stored form.
                            if (nexusDevice?.sensorType == NexusDevice.SensorType.SensorTemperature) {
                                intent.putExtra("temperatureAbove", list[holder.adapterPosition].F_INTERNAL_TRIGGER_ABOVE)
                                intent.putExtra("temperatureBelow", list[holder.adapterPosition].F_INTERNAL_TRIGGER_BELOW)
                            }
                            mContext.startActivity(intent)
                        }
                    }
                }
            })

            // The label is chosen by unit_key. Each branch renders the device title in bold, then
            // a line break, then the condition text.
            when (list[holder.adapterPosition].unit_key) {
                "OVER_LIMIT" -> {
                    // stored trigger values are shifted by 40 from the Celsius value
                    val celsiusOver = list[holder.adapterPosition].F_INTERNAL_TRIGGER_ABOVE?.let { Integer.parseInt(it) - 40 }.toString()
                    // Example: title "Kitchen" with a stored trigger of "65" gives a second line
                    // of the over-limit text plus " (>25" and the Celsius string and ")".
                    // Html.fromHtml turns &gt; into >.
                    val htmlStr = String.format("<b>%s</b><br></br>%s%s%s%s%s", nexusDevice?.title, mContext.resources.getString(R.string.rule_unit_temp_over), " (&gt;", celsiusOver, mContext.resources.getString(R.string.Celsius), ")")
                    holder.textView.setText(Html.fromHtml(htmlStr))
                }
                "BELOW_LIMIT" -> {
                    // The below-limit case uses the same shift. A stored "30" is shown as "(<-10".
                    val celsius = list[holder.adapterPosition].F_INTERNAL_TRIGGER_BELOW?.let { Integer.parseInt(it) - 40 }.toString()
                    val htmlStr = String.format("<b>%s</b><br></br>%s%s%s%s%s", nexusDevice?.title, mContext.resources.getString(R.string.rule_unit_temp_below), " (&lt;", celsius, mContext.resources.getString(R.string.Celsius), ")")
                    holder.textView.setText(Html.fromHtml(htmlStr))
                }
                "CHANGED_FROM_CLOSE_TO_OPEN" -> {
                    val htmlStr = String.format("<b>%s</b><br></br>%s", nexusDevice?.title, mContext.resources.getString(R.string.rule_unit_door_opened))
                    holder.textView.setText(Html.fromHtml(htmlStr))
                }
                "CHANGED_FROM_OPEN_TO_CLOSE" -> {
                    val htmlStr = String.format("<b>%s</b><br></br>%s", nexusDevice?.title, mContext.resources.getString(R.string.rule_unit_door_closed))
                    holder.textView.setText(Html.fromHtml(htmlStr))
                }
                "CHANGED" -> if (nexusDevice == null) {
                    holder.textView.text = "..."
                } else {
                    // htmlStr stays null for any sensor type not listed below, and the row then
                    // shows the plain rule_unit_default text.
                    var htmlStr: String? = null
                    when (nexusDevice.sensorType) {
                        NexusDevice.SensorType.SensorGSensor -> htmlStr = String.format("<b>%s</b><br></br>%s", nexusDevice.title, mContext.resources.getString(R.string.rule_unit_vibration))
                        NexusDevice.SensorType.SensorPanicButton -> htmlStr = String.format("<b>%s</b><br></br>%s", nexusDevice.title, mContext.resources.getString(R.string.rule_unit_panic_button))
                        NexusDevice.SensorType.SensorPanicKnob -> htmlStr = String.format("<b>%s</b><br></br>%s", nexusDevice.title, mContext.resources.getString(R.string.rule_unit_panic_knob))
                        NexusDevice.SensorType.SensorDoor -> htmlStr = String.format("<b>%s</b><br></br>%s", nexusDevice.title, mContext.resources.getString(R.string.rule_unit_door_change))
                        NexusDevice.SensorType.SensorSoundLevel -> htmlStr = String.format("<b>%s</b><br></br>%s", nexusDevice.title, mContext.resources.getString(R.string.rule_unit_sound))
                        NexusDevice.SensorType.SensorPIR -> htmlStr = String.format("<b>%s</b><br></br>%s", nexusDevice.title, mContext.resources.getString(R.string.rule_unit_pir))
                        // PIR and PIR-with-light sensors share the same motion text.
                        NexusDevice.SensorType.SensorPIRLight -> htmlStr = String.format("<b>%s</b><br></br>%s", nexusDevice.title, mContext.resources.getString(R.string.rule_unit_pir))
                        NexusDevice.SensorType.SensorTemperature -> htmlStr = String.format("<b>%s</b><br></br>%s", nexusDevice.title, mContext.resources.getString(R.string.rule_unit_temp_change))
                        NexusDevice.SensorType.SensorWaterLeak -> htmlStr = String.format("<b>%s</b><br></br>%s", nexusDevice.title, mContext.resources.getString(R.string.rule_unit_water_leak))
                        NexusDevice.SensorType.SensorWaterLevel -> htmlStr = String.format("<b>%s</b><br></br>%s", nexusDevice.title, mContext.resources.getString(R.string.rule_unit_water_level))
                    }
                    if (htmlStr != null) {
                        holder.textView.setText(Html.fromHtml(htmlStr))
                    } else {
                        holder.textView.setText(mContext.resources.getString(R.string.rule_unit_default))
                    }
                }
                "OUT_LIMIT" -> {
                    // An "OUT_LIMIT" unit reuses the temperature-change text rather than a text of
                    // its own.
                    val htmlStr = String.format("<b>%s</b><br></br>%s", nexusDevice?.title, mContext.resources.getString(R.string.rule_unit_temp_change))
                    holder.textView.setText(Html.fromHtml(htmlStr))
                }
            }

            // If the device lookup returns null, the !! throws and the catch clears the icon.
            try {
                val dm = DeviceManager.getSharedManager()
                val realPath = dm.getDeviceByUserDeviceId(list[holder.adapterPosition].user_device_id)?.realPath
                // A device image path is preferred and is decoded to a bitmap scaled to 150 by 150
                // before circle cropping. Otherwise the device's bundled thumbnail resource is
                // loaded.
                if (realPath != null) {
                    Glide.with(mContext).load(dm.getDeviceByUserDeviceId(list[holder.adapterPosition].user_device_id)!!.realPath)
                            .asBitmap().override(150, 150).transform(CircleTransform(mContext)).into(holder.icon)
                } else {
                    val resId = DeviceManager.getSharedManager().getDeviceByUserDeviceId(list[holder.adapterPosition].user_device_id)!!.thumbnailResId
                    Glide.with(mContext).load(resId).transform(CircleTransform(mContext)).into(holder.icon)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Glide.clear(holder.icon)
                holder.icon.setImageDrawable(null)
            }

            // The handle starts a drag only when the touch goes down on it. Long-pressing the rest
            // of the row is not handled here.
            holder.drag_handle!!.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    Log.v("onStartDrag", "onTouch")

                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        Log.v("onStartDrag", "onStartDrag")

                        onStartDragListener.onStartDrag(holder)
                    }
                    // Returning false leaves the touch unconsumed, so the handle's other touch
                    // handling still runs.
                    return false
                }
            })
        }
    }

    /**
     * Real rows and the placeholder share one layout. The placeholder just hides its arrow and
     * drag handle.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.rule_unit_listitem, viewGroup, false)
        return ViewHolder(view)
    }

    /**
     * Child views are looked up once, when the holder is created, and reused across every rebind
     * of a recycled holder.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ItemTouchHelperViewHolder {
        internal var textView: TextView
        internal var swipeLayout: SwipeLayout
        internal var delete: ImageView
        internal var icon: ImageView
        internal var arrow: ImageView?
        internal var drag_handle: ImageView?
        internal var linearLayout: LinearLayout

        init {
            textView = itemView.findViewById<View>(R.id.rule_unit_listitem_text) as TextView
            swipeLayout = itemView.findViewById<View>(R.id.rule_unit_listitem_swipe_layout) as SwipeLayout
            delete = itemView.findViewById<View>(R.id.rule_unit_listitem_delete) as ImageView
            icon = itemView.findViewById<View>(R.id.rule_unit_imageView) as ImageView
            arrow = itemView.findViewById<View>(R.id.rule_unit_arrow) as ImageView
            drag_handle = itemView.findViewById<View>(R.id.drag_handle) as ImageView
            linearLayout = itemView.findViewById<View>(R.id.rule_unit_listitem_itemView) as LinearLayout
        }

        /**
         * Nothing changes visually when the item touch helper selects this row.
         */
        override fun onItemSelected() {
        }

        override fun onItemClear() {
        }
    }

    /**
     * Implemented by the adapter's owner. It is called with the row's holder when that row's drag
     * handle is pressed down.
     */
    interface OnStartDragListener {

        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
    }

    /**
     * Callbacks for a row being selected and released by the item touch helper. This adapter's
     * ViewHolder leaves both empty.
     */
    interface ItemTouchHelperViewHolder {

        fun onItemClear()

        fun onItemSelected()
    }
}
