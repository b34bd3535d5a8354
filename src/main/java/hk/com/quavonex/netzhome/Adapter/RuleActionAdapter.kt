/*
 * Drives a RecyclerView that lists a rule's actions, followed by one trailing row for adding a new
 * action. Each action row looks up its device in DeviceManager and shows the device picture, a
 * power and siren summary, and a colour swatch. Tapping a row opens ChooseDeviceActivity or
 * SceneActionActivity with the rule id in the intent, and the delete control goes through
 * DeleteDialog. Reordering starts when the drag handle reports to OnStartDragListener, and the
 * touch-helper callback then calls onItemMove or onItemDismiss, which change the shared list in
 * place. The isClickable and isDragging flags gate the click listeners and switch between arrows
 * and drag handles; their setters redraw every row.
 */
package hk.com.quavonex.netzhome.Adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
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
import hk.com.quavonex.netzhome.Activity.SceneActionActivity
import hk.com.quavonex.netzhome.Model.Common
import hk.com.quavonex.netzhome.Model.DeviceManager
import hk.com.quavonex.netzhome.Model.NexusDevice
import hk.com.quavonex.netzhome.Model.RuleAction
import hk.com.quavonex.netzhome.R
import hk.com.quavonex.netzhome.Untils.OnSingleClickListener
import hk.com.quavonex.netzhome.utils.CircleTransform
import hk.com.quavonex.netzhome.utils.DeleteDialog
import hk.com.swipeLayout.SwipeLayout

import java.util.ArrayList
import java.util.Collections

/**
 * ruleId is put into every intent and the delete dialog. The list is changed in place by moves,
 * swipes and deletes. A null list counts only as the add row, but binding, moving, dismissing and
 * id lookup all use it with !!, so they need it to be non-null.
 */
class RuleActionAdapter(internal var mContext: Context, var ruleId: String?, internal var list: ArrayList<RuleAction>?, private val mDragStartListener: OnStartDragListener)
    : RecyclerView.Adapter<RuleActionAdapter.ViewHolder>(), SimpleItemTouchHelperCallback.ItemTouchHelperAdapter {
    /**
     * Both row click listeners read this flag when tapped, so while it is false, taps on the add
     * row and on action rows do nothing; it starts false.
     */
    var isClickable: Boolean = false

    /**
     * While true, action rows hide the arrow, show the drag handle, and ignore taps.
     */
    internal var isDragging: Boolean = false
    interface OnStartDragListener {

        /**
         * Called when a view is requesting a start of a drag.
         *
         * @param viewHolder The holder of the view to drag.
         */
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
    }

    /**
     * With stable ids on, getItemId must give each action a distinct value; the add row always
     * reports 0.
     */
    init {
        setHasStableIds(true)
    }

    /**
     * Redraws every row after the flag changes; the listeners themselves read the field at tap
     * time.
     */
    fun setIsClickable(_isClickable: Boolean) {
        this.isClickable = _isClickable
        notifyDataSetChanged()
    }

    /**
     * Redraws every row, so each action row swaps the visibility of its arrow and drag handle for
     * the new mode.
     */
    fun setIsDragging(_isDragging: Boolean) {
        this.isDragging = _isDragging
        notifyDataSetChanged()
    }

    /**
     * Adds one row after the actions for the add button, so a null list gives 1 and three actions
     * give 4.
     */
    override fun getItemCount(): Int {
        var i = 1
        if (this.list != null) {
            i += this.list!!.size
        }
        return i
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // There are three cases. The row just past the last action is the add row if its position
        // is below 16. Any row at 16 or beyond is hidden. Every other row is an action. With 15
        // actions the add row sits at 15 and shows; with 16 actions it sits at 16 and is hidden.
        if (holder.adapterPosition == this.list!!.size && holder.adapterPosition < 16) {
            holder.itemView.visibility = View.VISIBLE
            holder.icon!!.visibility = View.VISIBLE
            holder.icon!!.setImageResource(R.drawable.add_circle_stroke)
            if (holder.arrow != null) holder.arrow!!.visibility = View.GONE
            if (holder.drag_handle != null) holder.drag_handle!!.visibility = View.GONE
            holder.textView!!.visibility = View.VISIBLE
            // Opens the device picker in create mode for this rule, but only when the list is
            // clickable and not in drag mode.
            holder.linearLayout!!.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    if (!isDragging && isClickable) {
                        val intent = Intent(this@RuleActionAdapter.mContext, ChooseDeviceActivity::class.java)
                        intent.putExtra("isCreateRuleAction", true)
                        intent.putExtra("rule_id", this@RuleActionAdapter.ruleId)
                        this@RuleActionAdapter.mContext.startActivity(intent)
                    }
                }
            })

            // Swiping is turned off here and turned back on for action rows, because recycled
            // holders move between the two kinds of row.
            if (holder.swipeLayout != null) holder.swipeLayout!!.isSwipeEnabled = false
            if (holder.textView != null) {
                holder.textView!!.setText(R.string.rule_setting_add_action)
            }
            if (holder.color != null) {
                holder.color!!.visibility = View.GONE
            }
        } else if (holder.adapterPosition >= 16) {
            // The row is hidden rather than removed, because getItemCount still counts it.
            holder.itemView.visibility = View.GONE
        } else {
            holder.itemView.visibility = View.VISIBLE
            if (holder.swipeLayout != null) holder.swipeLayout!!.isSwipeEnabled = true
            if (holder.positionText != null) {
                // The index shown starts at 1, so the action at position 0 reads "1".
                holder.positionText!!.setText((holder.adapterPosition + 1).toString())
            }
            // The lookup can return null for an unknown user_device_id; the steps below reach the
            // device only through safe calls or null checks.
            val nexusDevice = DeviceManager.getSharedManager().getDeviceByUserDeviceId(this.list?.get(holder.adapterPosition)?.user_device_id)
            if (holder.icon != null) holder.icon!!.visibility = View.VISIBLE

            try {
                // A device with a realPath loads from that path as a 150 by 150 bitmap; otherwise
                // its thumbnail resource is loaded. Both are cropped by CircleTransform, and any
                // exception is printed while binding carries on.
                if (nexusDevice?.realPath != null) {
                    Glide.with(mContext).load(nexusDevice!!.realPath).asBitmap().override(150, 150).transform(CircleTransform(mContext)).into(holder.icon!!)
                } else {
                    Glide.with(mContext).load(DeviceManager.getSharedManager().getDeviceByUserDeviceId(this.list?.get(holder.adapterPosition)?.user_device_id)?.thumbnailResId).transform(CircleTransform(mContext)).into(holder.icon)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (holder.arrow != null) {
                holder.arrow!!.visibility = if (isDragging) View.GONE else View.VISIBLE
            }

            if (holder.drag_handle != null) {
                holder.drag_handle!!.visibility = if (isDragging) View.VISIBLE else View.GONE
            }

            if (holder.textView != null) {
                holder.textView!!.visibility = View.VISIBLE
                // Both summaries start as "label: /" and change only for the codes checked below.
                val temp = String.format("%s: /", mContext.getResources().getString(R.string.scene_action_power))
                val tempAlert = String.format("%s: /", mContext.getResources().getString(R.string.rule_action_siren))
                var finalString = temp
                var finalAlert = tempAlert
                // A power code of "01" shows the on label and "00" shows the off label; any other
                // value keeps "/".
                if (this.list?.get(holder.adapterPosition)?.powerString != null) {
                    if (this.list?.get(holder.adapterPosition)?.powerString.equals("01")) {
                        finalString = String.format("%s: %s", mContext.getResources().getString(R.string.scene_action_power), mContext.getResources().getString(R.string.scene_action_power_on))
                    } else if (this.list?.get(holder.adapterPosition)?.powerString.equals("00")) {
                        finalString = String.format("%s: %s", mContext.getResources().getString(R.string.scene_action_power), mContext.getResources().getString(R.string.scene_action_power_off))
                    }
                }
                // The siren reads on when localAlertString is "01" or pushLocalAlertString is "1".
                // There is no off case, so any other value keeps "/".
                if (this.list?.get(holder.adapterPosition)?.localAlertString != null) {
                    if (this.list?.get(holder.adapterPosition)?.localAlertString.equals("01")) {
                        finalAlert = String.format("%s: %s", mContext.getResources().getString(R.string.rule_action_siren), mContext.getResources().getString(R.string.scene_action_power_on))
                    }
                }

                if (this.list?.get(holder.adapterPosition)?.pushLocalAlertString != null) {
                    if (this.list?.get(holder.adapterPosition)?.pushLocalAlertString.equals("1")) {
                        finalAlert = String.format("%s: %s", mContext.getResources().getString(R.string.rule_action_siren), mContext.getResources().getString(R.string.scene_action_power_on))
                    }
                }

                // Text is set only for socket and light devices, as the bold title, a line break,
                // then the power and siren summaries. For other types or a missing device, this
                // step leaves the text view unchanged.
                if (nexusDevice != null && nexusDevice.deviceType != null) {
                    when (nexusDevice.deviceType!!) {
                        NexusDevice.DeviceType.DeviceSocket -> {
                            if (holder.textView != null) {
                                holder.textView!!.setText(Html.fromHtml(String.format("<b>%s</b><br></br>%s     %s", nexusDevice!!.title, finalString, finalAlert)))
                            }
                        }
                        NexusDevice.DeviceType.DeviceLight -> {
                            if (holder.textView != null) {
                                holder.textView!!.setText(Html.fromHtml(String.format("<b>%s</b><br></br>%s     %s", nexusDevice!!.title, finalString, finalAlert)))
                            }
                        }
                        else -> {
                        }
                    }
                }
            }

            if (holder.linearLayout != null) {
                // Opens the action editor in modify mode with the rule id, device id, action id,
                // the action's actions payload and the device name. The position is read at tap
                // time, so the intent follows earlier moves.
                holder.linearLayout!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (!isDragging && isClickable) {
                            val intent = Intent(this@RuleActionAdapter.mContext, SceneActionActivity::class.java)
                            intent.putExtra("isModifyRuleAction", true)
                            intent.putExtra("rule_id", this@RuleActionAdapter.ruleId)
                            intent.putExtra("user_device_id", nexusDevice?.user_device_id)
                            intent.putExtra("rule_action_id", this@RuleActionAdapter.list?.get(holder.adapterPosition)?.id)
                            intent.putExtra("actions", this@RuleActionAdapter.list?.get(holder.adapterPosition)?.actions)
                            intent.putExtra("device_name", nexusDevice?.title)
                            this@RuleActionAdapter.mContext.startActivity(intent)
                        }
                    }
                })
            }

            if (holder.delete != null) {
                holder.delete!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The dialog gets the action id and the RuleAction delete type. On
                        // confirmation, onDelete removes the entry at the holder's current
                        // position and redraws the whole list, which also moves the add row up by
                        // one.
                        val deleteDialog = DeleteDialog(this@RuleActionAdapter.mContext, this@RuleActionAdapter.list?.get(holder.adapterPosition)?.id, DeleteDialog.DELETE_TYPE.RuleAction, object : DeleteDialog.DialogInterface {
                            override fun onDelete() {
                                if (this@RuleActionAdapter.list != null) {
                                    this@RuleActionAdapter.list!!.removeAt(holder.adapterPosition)
                                }
                                notifyDataSetChanged()
                            }
                        })
                        deleteDialog.setRuleId(this@RuleActionAdapter.ruleId)
                        deleteDialog.show()
                    }
                })
            }

            // The swatch source is chosen in order, and the first match wins: colorString, then
            // the colorRGBString hex value, then colorWhite through Common.getKelvinDisplayColor.
            // If none is set, the swatch is hidden and its filter cleared, so a recycled holder
            // keeps no old tint.
            if (holder.color != null && this.list?.get(holder.adapterPosition)?.colorString != null) {
                holder.color!!.visibility = View.VISIBLE
                holder.color!!.setImageResource(R.drawable.circle_with_border)
                holder.color!!.setColorFilter(Color.parseColor(parseColorString(this.list?.get(holder.adapterPosition)?.colorString)), PorterDuff.Mode.DST_ATOP)

                Log.v("parseColor", this.list?.get(holder.adapterPosition)?.colorString)
                Log.v("parseColor", parseColorString(this.list?.get(holder.adapterPosition)?.colorString))
            } else if (holder.color != null && this.list!![position].colorRGBString != null) {
                holder.color!!.visibility = View.VISIBLE

                holder.color!!.setImageResource(R.drawable.circle_with_border)
                // The hex string is read as a number and the alpha is then forced to full. For
                // example, "FF8000" becomes 0xFF8000 and then 0xFFFF8000.
                val intColor = this.list!![position].colorRGBString.toLong(16).toInt()
                holder.color!!.setColorFilter((0xFF000000 or intColor.toLong()).toInt(), PorterDuff.Mode.DST_ATOP)

            } else if (holder.color != null && this.list!![position].colorWhite != null) {
                holder.color!!.visibility = View.VISIBLE

                holder.color!!.setImageResource(R.drawable.circle_with_border)
                var intColor = Common.getKelvinDisplayColor(this.list!![position].colorWhite)
                // An exact 0xFFFFFF result is replaced by the fixed value 0xFFFEF5E7 before the
                // alpha is applied.
                if (intColor == 0xFFFFFF) {
                    intColor = 0xFFFEF5E7.toInt()
                }
                holder.color!!.setColorFilter((0xFF000000 or intColor.toLong()).toInt(), PorterDuff.Mode.DST_ATOP)
            } else if (holder.color != null) {
                holder.color!!.visibility = View.GONE
                holder.color!!.colorFilter = null
            }

            if (holder.drag_handle != null) {
                // Pressing the handle (ACTION_DOWN) asks the listener to start a drag for this
                // holder. Returning false leaves the event unconsumed.
                holder.drag_handle!!.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        Log.v("onStartDrag", "onTouch")
                        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                            Log.v("onStartDrag", "onStartDrag")
                            mDragStartListener.onStartDrag(holder)
                        }
                        return false
                    }
                })
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RuleActionAdapter.ViewHolder {
        // All rows, including the add row, inflate the same layout; the adapter has a single view
        // type.
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.rule_action_listitem, viewGroup, false)
        return ViewHolder(v)
    }

    /**
     * Removes the swiped action and notifies only that position, so the add row after it moves up
     * by one.
     */
    override fun onItemDismiss(position: Int) {
        this.list!!.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Swaps neighbours one step at a time, so the moved item lands at toPosition and the items
     * between shift by one. For example, moving 0 to 2 on [A,B,C] gives [B,A,C] and then [B,C,A].
     * A target at or past list.size (the add row) leaves the list and the rows unchanged.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        if (toPosition < this.list!!.size) {
            if (fromPosition < toPosition) {
                for (i in fromPosition..toPosition - 1) {
                    Collections.swap(this.list, i, i + 1)
                }
            } else if (fromPosition >= toPosition + 1) {
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(this.list, i, i - 1)
                }
            }
            // When fromPosition equals toPosition, both loops are skipped, but the move is still
            // reported and true is returned.
            notifyItemMoved(fromPosition, toPosition)
            return true
        }
        return false
    }

    override fun getItemId(position: Int): Long {
        if (position < this.list!!.size)
            // The id is the action id's last 8 characters parsed as hex; an id ending in
            // "0000001a" gives 26. The id must be at least 8 characters long with a hex tail, and
            // two actions that share those 8 characters get the same id.
            return java.lang.Long.parseLong(StringBuilder().append(this.list!![position].id!!.substring(this.list!![position].id!!.length - 8, this.list!![position].id!!.length)).toString(), 16)
        else return 0
    }

    private fun setImageGrid(image: ImageView, nexusDevice: NexusDevice) {
        Glide.with(mContext).load(nexusDevice.thumbnailResId).transform(CircleTransform(mContext)).into(image)
    }

    /**
     * A 22-character string has its first 2 characters skipped. The next 12 are split into red,
     * green and blue groups of four hex digits, each scaled as 255 * value / 22222 with integer
     * division, and the last 8 characters are not read. For example, "2B67" is 11111, which gives
     * 127 and "7F", while "56CE" is 22222, which gives 255 and "FF". Any other length, or three
     * zero results, returns "#FFFFFF".
     */
    private fun parseColorString(colorString: String?): String {
        var finalString = "#FFFFFF"

        if (colorString != null && colorString.length == 22) {
            val colorRGString = colorString.substring(2, 22)
            val rString = colorRGString.substring(0, 4)
            val gString = colorRGString.substring(4, 8)
            val bString = colorRGString.substring(8, 12)
            val rColorInt = Integer.parseInt(rString, 16)
            val gColorInt = Integer.parseInt(gString, 16)
            val bColorInt = Integer.parseInt(bString, 16)
            val rInt = 255 * rColorInt / 22222
            val gInt = 255 * gColorInt / 22222
            val bInt = 255 * bColorInt / 22222
            if (rInt != 0 || gInt != 0 || bInt != 0) {
                val rIntString = String.format("%02X", rInt)
                val gIntString = String.format("%02X", gInt)
                val bIntString = String.format("%02X", bInt)
                finalString = "#" + rIntString + gIntString + bIntString
            }
        }

        return finalString
    }

    /**
     * Looks up its views once when created. Each lookup is a non-null cast, so
     * rule_action_listitem must contain every one of these ids.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), RuleActionAdapter.ItemTouchHelperViewHolder {

        internal var textView: TextView? = null
        internal var positionText: TextView? = null
        internal var arrow: ImageView? = null
        internal var drag_handle: ImageView? = null
        internal var delete: ImageView? = null
        internal var icon: ImageView? = null
        internal var color: ImageView? = null
        internal var linearLayout: LinearLayout? = null
        internal var swipeLayout: SwipeLayout? = null

        init {
            this.textView = itemView.findViewById<View>(R.id.rule_action_listitem_text) as TextView
            this.positionText = itemView.findViewById<View>(R.id.rule_action_listitem_position) as TextView
            this.arrow = itemView.findViewById<View>(R.id.rule_action_arrow) as ImageView
            this.drag_handle = itemView.findViewById<View>(R.id.drag_handle) as ImageView
            this.delete = itemView.findViewById<View>(R.id.rule_action_listitem_delete) as ImageView
            this.icon = itemView.findViewById<View>(R.id.rule_action_imageView) as ImageView
            this.color = itemView.findViewById<View>(R.id.rule_action_color) as ImageView
            this.linearLayout = itemView.findViewById<View>(R.id.rule_action_listitem_itemView) as LinearLayout
            this.swipeLayout = itemView.findViewById<View>(R.id.rule_action_listitem_swipe_layout) as SwipeLayout
        }

        override fun onItemSelected() {

        }

        override fun onItemClear() {

        }
    }

    /**
     * ViewHolder implements both callbacks with empty bodies, so selecting or releasing a row
     * changes nothing in this adapter.
     */
    interface ItemTouchHelperViewHolder {

        fun onItemSelected()


        fun onItemClear()
    }
}
