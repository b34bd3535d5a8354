/*
 * Lists the trigger conditions a rule can use for one sensor type as a single-choice RecyclerView
 * list, with a tick on the chosen row. getItemCount and onBindViewHolder both branch on
 * sensorType. Door and temperature sensors get three rows, and every other type gets one row whose
 * label depends on the type. selectedIndex holds the selection: a row tap or setSelectedIndex
 * changes it and rebinds all rows, so only the matching position shows the tick.
 */
package hk.com.quavonex.netzhome.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import hk.com.quavonex.netzhome.Model.NexusDevice
import hk.com.quavonex.netzhome.R

/**
 * onItemClickListener receives each row tap before the selection is updated.
 */
class  RuleUnitOptionsAdapter(val mContext: Context, var sensorType: NexusDevice.SensorType, var onItemClickListener: OnItemClickListener) : RecyclerView.Adapter<RuleUnitOptionsAdapter.ViewHolder>() {
    internal var isDragging = false
    /**
     * Position of the ticked row, 0 until a tap or setSelectedIndex changes it. It is not checked
     * against getItemCount, so a value of 5 with three rows leaves no row ticked.
     */
    internal var selectedIndex: Int = 0
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    interface OnStartDragListener{
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
    }

    /**
     * Holds the title, subtitle and tick views, looked up once per inflated row. Its
     * ItemTouchHelperViewHolder callbacks do nothing.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ItemTouchHelperViewHolder {
        internal var textView1: TextView = itemView.findViewById<View>(R.id.simple_option_listitem_textView1) as TextView
        internal var textView2: TextView = itemView.findViewById<View>(R.id.simple_option_listitem_textView2) as TextView
        internal var tick: ImageView = itemView.findViewById<View>(R.id.rule_unit_options_tick) as ImageView

        override fun onItemSelected() {

        }

        override fun onItemClear() {

        }

    }

    /**
     * The count must match the positions onBindViewHolder handles: door and temperature use
     * positions 0 to 2. Every other type falls through the when to a single row.
     */
    override fun getItemCount(): Int {
        when(sensorType){
            NexusDevice.SensorType.SensorTemperature -> {
                return 3
            }
            NexusDevice.SensorType.SensorDoor -> {
                return 3
            }
        }
        return 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when(sensorType) {
            // The subtitle is made visible first because a recycled holder may have had it hidden;
            // position 2 then hides it again.
            NexusDevice.SensorType.SensorDoor -> {
                holder.textView2.visibility = View.VISIBLE
                if (position == 0) {
                    holder.textView1.setText(R.string.rule_unit_if_door_open)
                    holder.textView2.setText(R.string.rule_unit_if_door_open_sub)
                } else if (position == 1) {
                    holder.textView1.setText(R.string.rule_unit_if_door_close)
                    holder.textView2.setText(R.string.rule_unit_if_door_close_sub)
                }else if(position == 2){
                    holder.textView1.setText(R.string.rule_unit_if_door_change)
                    holder.textView2.visibility = View.GONE
                }
            }
            NexusDevice.SensorType.SensorGSensor -> {
                holder.textView1.setText(R.string.rule_unit_if_vibration)
                holder.textView2.visibility = View.GONE
            }
            NexusDevice.SensorType.SensorPanicButton -> {
                holder.textView1.setText(R.string.rule_unit_if_button_press)
                holder.textView2.visibility = View.GONE
            }
            NexusDevice.SensorType.SensorPanicKnob -> {
                holder.textView1.setText(R.string.rule_unit_if_panic_knob)
                holder.textView2.visibility = View.GONE
            }
            // Only position 2 sets the subtitle visibility here; positions 0 and 1 set just the
            // title.
            NexusDevice.SensorType.SensorTemperature -> {
                if(position == 0){
                    holder.textView1.setText(R.string.rule_unit_if_temp_over)
                }else if(position == 1){
                    holder.textView1.setText(R.string.rule_unit_if_temp_below)
                }else if(position == 2){
                    holder.textView1.setText(R.string.rule_unit_if_temp_out_limit)
                    holder.textView2.visibility = View.GONE
                }
            }
            NexusDevice.SensorType.SensorPIR -> {
                holder.textView1.setText(R.string.rule_unit_if_pir)
                holder.textView2.visibility = View.GONE
            }
            NexusDevice.SensorType.SensorWaterLeak -> {
                holder.textView1.setText(R.string.rule_unit_if_water_leak)
                holder.textView2.visibility = View.GONE
            }
            NexusDevice.SensorType.SensorWaterLevel -> {
                holder.textView1.setText(R.string.rule_unit_if_water_level)
                holder.textView2.visibility = View.GONE
            }
            NexusDevice.SensorType.SensorSoundLevel -> {
                holder.textView1.setText(R.string.rule_unit_sound)
                holder.textView2.visibility = View.GONE
            }
            else -> {
                // Any sensor type without its own branch gets the generic label.
                holder.textView1.setText(R.string.rule_unit_if_default)
                holder.textView2.visibility = View.GONE
            }
        }
        // Both branches set visibility because a recycled holder keeps the previous row's tick
        // state.
        if (selectedIndex == position) {
            holder.tick.visibility = View.VISIBLE
        }else{
            holder.tick.visibility = View.GONE
        }

        // The listener runs before selectedIndex changes, so getSelectedIndex inside it still
        // returns the old choice. For example, if row 0 is ticked and row 2 is tapped, the
        // listener gets 2 while getSelectedIndex is 0, and then the tick moves to row 2.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onItemClickListener.onItemClick(holder.itemView, position)
                selectedIndex = position
                notifyDataSetChanged()
            }
        })
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.rule_unit_options_listitem, viewGroup, false)
        return ViewHolder(view)
    }

    fun getSelectedIndex(): Int {
        return selectedIndex
    }

    /**
     * Setting the selection from code rebinds the rows but never calls onItemClickListener.
     */
    fun setSelectedIndex(index: Int){
        selectedIndex = index
        notifyDataSetChanged()
    }

    /**
     * Callbacks for when a row is picked up or released by a touch helper.
     */
    interface ItemTouchHelperViewHolder {
        fun onItemClear()

        fun onItemSelected()
    }
}
