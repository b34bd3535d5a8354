/*
 * Binds a list of Rule objects into RecyclerView rows, each showing the rule name, an on/off
 * switch, a timer icon, one device image from the rule's first unit and up to five device images
 * from its actions, plus a "+N" count for the rest. Two flags switch rows between normal mode,
 * where a tap opens RuleDetailActivity with the rule id, and selection mode, where a tap toggles
 * Rule.isSelected and selectedItems collects the chosen ids. The switch button calls
 * RetrofitAPI.updateRule and, on success, copies the new state into both this adapter's rule and
 * the matching rule from RetrofitAPI.getRules(). Device images are looked up through DeviceManager
 * and loaded by Glide as circles.
 */
package hk.com.quavonex.netzhome.Adapter

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import hk.com.quavonex.netzhome.Activity.RuleDetailActivity
import hk.com.quavonex.netzhome.Api.RetrofitAPI
import hk.com.quavonex.netzhome.Model.DeviceManager
import hk.com.quavonex.netzhome.Model.Rule
import hk.com.quavonex.netzhome.R
import hk.com.quavonex.netzhome.Untils.OnSingleClickListener
import hk.com.quavonex.netzhome.utils.CircleTransform

/**
 * Adapter of the rules list
 */
class RulesListAdapter(
  private val mContext: Context,
  val rules: ArrayList<Rule>) :
    RecyclerView.Adapter<RulesListAdapter.ViewHolder>(),
    SimpleItemTouchHelperCallback.ItemTouchHelperAdapter {

  /**
   * setEdit and setDelete keep at most one of these true. Either one puts every row into the same
   * selection mode.
   */
  private var isEditing: Boolean = false
  private var isDeleting: Boolean = false


  /**
   * With stable ids on, RecyclerView relies on getItemId giving each rule a distinct id that stays
   * the same across rebinds.
   */
  init {
    // Item ids are derived from the rule ids, see getItemId
    setHasStableIds(true)
  }

  /**
   * Looks up every row view once. The casts throw if rules_listitem lacks any of these ids or uses
   * a different view type.
   */
  class ViewHolder(itemView: View) :
      RecyclerView.ViewHolder(itemView), ItemTouchHelperViewHolder {

    internal var rule_title: TextView = itemView.findViewById<View>(R.id.rules_listitem_title) as TextView
    internal var switch_image: ImageView = itemView.findViewById<View>(R.id.rules_listitem_switch) as ImageView
    internal var left_image: ImageView = itemView.findViewById<View>(R.id.rules_listitem_left_image) as ImageView
    internal var right_image1: ImageView = itemView.findViewById<View>(R.id.rules_listitem_right_image1) as ImageView
    internal var right_image2: ImageView = itemView.findViewById<View>(R.id.rules_listitem_right_image2) as ImageView
    internal var right_image3: ImageView = itemView.findViewById<View>(R.id.rules_listitem_right_image3) as ImageView
    internal var right_image4: ImageView = itemView.findViewById<View>(R.id.rules_listitem_right_image4) as ImageView
    internal var right_image5: ImageView = itemView.findViewById<View>(R.id.rules_listitem_right_image5) as ImageView
    internal var arrows: ImageView = itemView.findViewById<View>(R.id.rules_listitem_arrows) as ImageView
    internal var bottom_view: RelativeLayout = itemView.findViewById<View>(R.id.rules_listitem_bottom_view) as RelativeLayout
    internal var extra_count: TextView = itemView.findViewById<View>(R.id.rules_listitem_extra_count) as TextView
    internal var tick: ImageView = itemView.findViewById<View>(R.id.rules_listitem_tick) as ImageView

    /**
     * Tinted with the accent colour only while the rule is both enabled and timer-enabled, and
     * hidden in selection mode.
     */
    internal var timerEnabled: ImageView = itemView.findViewById<View>(R.id.rules_listitem_timer_enable) as ImageView

    /**
     * Highlights the row in light grey while it is being dragged. onItemClear puts back a
     * transparent background.
     */
    override fun onItemSelected() {
      itemView.setBackgroundColor(Color.LTGRAY)
    }

    override fun onItemClear() {
      itemView.setBackgroundColor(0)
    }
  }

  /**
   * Only tells the RecyclerView about the removal. The rule itself stays in rules.
   */
  override fun onItemDismiss(position: Int) {
    notifyItemRemoved(position)
  }

  /**
   * Returning true accepts the move. The rules list keeps its order, because only the RecyclerView
   * is notified.
   */
  override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
    Log.v("toPosition", "" + toPosition)
    notifyItemMoved(fromPosition, toPosition)
    return true
  }

  override fun getItemCount(): Int {
    return rules.size
  }

  override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
    val v = LayoutInflater.from(mContext).inflate(R.layout.rules_listitem, viewGroup, false)

    // Set the height of View to dynamic size
    val lp = v.layoutParams
    // The row height is 14% of the full screen height in pixels. For example, a 2000 px screen
    // gives rows 280 px high, whatever the parent's height.
    val desiredHeight = (Resources.getSystem().displayMetrics.heightPixels * 0.14f).toInt()
    lp.height = desiredHeight

    return ViewHolder(v)
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    // A new listener is set on each bind. It reads holder.adapterPosition when clicked, so it acts
    // on the row's position at that moment.
    holder.itemView
        .setOnClickListener(object : OnSingleClickListener() {
          override fun onSingleClick(v: View) {
            if (isEditing || isDeleting) {
              rules[holder.adapterPosition].isSelected = !rules[holder.adapterPosition]
                  .isSelected

              // Every row is rebound so that its tick icon follows the new isSelected value.
              notifyDataSetChanged()
            } else {
              val detailIntent = Intent(mContext, RuleDetailActivity::class.java)
              val rule = rules[holder.adapterPosition]
              // Only the rule id is passed, under the "rule_id" key, and not the Rule object.
              detailIntent.putExtra("rule_id", rule.id)
              mContext.startActivity(detailIntent)
            }
          }
        })

    // Selection mode swaps the switch and timer icon for a tick that shows isSelected. Normal mode
    // puts them back.
    if (isEditing || isDeleting) {
      holder.switch_image.visibility = View.GONE
      holder.tick.visibility = View.VISIBLE
      if (rules[holder.adapterPosition].isSelected == true) {
        holder.tick.setImageResource(R.drawable.select_tick)
      } else if (rules[holder.adapterPosition].isSelected == false) {
        holder.tick.setImageResource(R.drawable.select_blank)
      }
      holder.timerEnabled.visibility = View.GONE
    } else {
      holder.switch_image.visibility = View.VISIBLE
      holder.tick.visibility = View.GONE
      holder.timerEnabled.visibility = View.VISIBLE
    }
    if (rules[holder.adapterPosition].isEnabled && rules[holder.adapterPosition].isTimerEnabled) {
      holder.timerEnabled.setColorFilter(mContext.resources
          .getColor(R.color.accent), PorterDuff.Mode.SRC_ATOP)
    } else {
      holder.timerEnabled.colorFilter = null
    }

    holder.rule_title.text = rules[holder.adapterPosition].name
    holder.switch_image
        .setImageResource(if (rules[holder.adapterPosition].isEnabled) R.drawable.switch_on else R
            .drawable.switch_off)
    holder.arrows
        .setImageResource(if (rules[holder.adapterPosition].isEnabled) R.drawable
            .rules_arrow_on else R.drawable.rules_arrow_off)

    holder.switch_image.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        // Checks that the row's position still lies within rules before reading the rule.
        if (rules.size > holder.adapterPosition) {
          val rule = rules[holder.adapterPosition]
          val id = rule.id
          // The status sent is the opposite of the current state. An enabled rule sends "0" to
          // turn off, and a disabled one sends "1".
          val status = if (rules[holder.adapterPosition].isEnabled) "0" else "1"

          RetrofitAPI.updateRule(id, null, status, null, object : RetrofitAPI.RetrofitCallback<String> {
            override fun onSuccess(result: String) {
              Log.v("switch", result)
              // The new state comes from the status that was sent, not from the server's result
              // string.
              val on = status == "1"
              rule.isEnabled = on


              // Change rule.isEnabled accordingly
              val lastRules = RetrofitAPI.getRules()
              var theRule: Rule? = null

              // Find Rule with same id from RetrofitAPI static rules
              for (lastRule in lastRules) {
                if (lastRule.id == id) {
                  theRule = lastRule
                  break
                }
              }

              theRule?.isEnabled = on
              // Rebinds every row so the switch and arrow images show the new isEnabled.
              notifyDataSetChanged()
            }

            // On failure the error is only logged. isEnabled is left as it was, so the switch
            // keeps its old image.
            override fun onFail(code: String) {
              Log.v("switch", code)
            }
          })
        }
      }
    })

    // Only the first rule unit is shown. A null or empty list gives a plain grey fill.
    val ruleUnitList = rules[holder.adapterPosition].allRuleUnitsUserDeviceID
    if (!ruleUnitList.isNullOrEmpty()) {
      setImageView(holder.left_image, ruleUnitList[0])
    } else {
      holder.left_image
          .setImageDrawable(ColorDrawable(mContext.resources
              .getColor(R.color.Grey)))
    }

    if (rules[holder.adapterPosition].allRuleActionsUserDeviceID != null) {
      val ruleActionList = rules[holder.adapterPosition].allRuleActionsUserDeviceID


      // Slots 0 to 4 map to right_image1 to right_image5. With 3 actions, images 1 to 3 are loaded
      // and 4 to 5 are hidden. With none, image 1 turns grey and the others are hidden.
      // setImageView makes a slot visible again, so recycled rows get their images back.
      for (i in 0..4) {
        if (ruleActionList!!.size > i) {
          Log.v("ruleActionList", ruleActionList!!.size.toString() + " i : " + i)

          when (i) {
                    0 -> setImageView(holder.right_image1, ruleActionList!![0])
                    1 -> setImageView(holder.right_image2, ruleActionList!![1])
                    2 -> setImageView(holder.right_image3, ruleActionList!![2])
                    3 -> setImageView(holder.right_image4, ruleActionList!![3])
                    4 -> setImageView(holder.right_image5, ruleActionList!![4])
                }
        } else {
          when (i) {

                    0 -> holder.right_image1.setImageDrawable(ColorDrawable(mContext.resources
                            .getColor(R.color.Grey)))
                    1 -> holder.right_image2.visibility = View.INVISIBLE
                    2 -> holder.right_image3.visibility = View.INVISIBLE
                    3 -> holder.right_image4.visibility = View.INVISIBLE
                    4 -> holder.right_image5.visibility = View.INVISIBLE
                }
        }
      }

      // Each action past the fifth is counted in the badge, so 7 actions show "+2". The first
      // image is also tinted grey beneath the badge.
      if (ruleActionList!!.size > 5) {

        holder.extra_count.text = "+" + (ruleActionList!!.size - 5)
        holder.extra_count.visibility = View.VISIBLE
        holder.right_image1
            .setColorFilter(mContext.resources.getColor(R.color.Grey), PorterDuff.Mode.SRC_ATOP)
      } else {
        holder.extra_count.visibility = View.INVISIBLE
        holder.right_image1.colorFilter = null

      }
    } else {
      // A null action list is drawn the same way as an empty one: image 1 grey, the other slots
      // hidden, and no count.
      holder.extra_count.visibility = View.INVISIBLE
      holder.right_image1
          .setImageDrawable(ColorDrawable(mContext.resources
              .getColor(R.color.Grey)))
      holder.right_image2.visibility = View.INVISIBLE
      holder.right_image3.visibility = View.INVISIBLE
      holder.right_image4.visibility = View.INVISIBLE
      holder.right_image5.visibility = View.INVISIBLE
      holder.extra_count.visibility = View.INVISIBLE
    }


  }

  /**
   * Parses the first 10 characters of the rule id as hexadecimal. For example, "0000000abc" gives
   * 2748. Ten hex digits fit easily in a Long. An id shorter than 10 characters, or one that is
   * not hex, throws.
   */
  override fun getItemId(position: Int): Long {
    // Stable id from the first 10 hex digits of the rule id
    val id_item = rules[position]
    val longstring = id_item.id.substring(0, 10)
    return java.lang.Long.parseLong(longstring, 16)
  }

  /**
   * Makes the view visible, then loads the device's realPath as a 150x150 circular bitmap when it
   * has one. Failing that, it loads the device's thumbnailResId as a circle. If no device matches,
   * it clears any pending Glide load on the recycled view and fills it grey. A null id skips the
   * realPath step. Any exception is printed and the view is left as it stands.
   */
  fun setImageView(imageView: ImageView, user_device_id: String?) {
    try {
      imageView.visibility = View.VISIBLE
      if (user_device_id != null) {
        val path = DeviceManager.getSharedManager().getDeviceByUserDeviceId(user_device_id)
        if (path?.realPath != null) {
          Glide.with(mContext).load(DeviceManager.getSharedManager().getDeviceByUserDeviceId(user_device_id)!!.realPath).asBitmap().override(150, 150).transform(CircleTransform(mContext)).into(imageView)
          return
        }
      }

      if (DeviceManager.getSharedManager().getDeviceByUserDeviceId(user_device_id) == null) {
        Glide.clear(imageView)
        imageView.setImageDrawable(ColorDrawable(mContext.resources.getColor(R.color.Grey)))
      } else {
        Glide.with(mContext).load(DeviceManager.getSharedManager().getDeviceByUserDeviceId(user_device_id)!!.thumbnailResId).transform(CircleTransform(mContext)).into(imageView)
      }

    } catch(e: Exception) {
      e.printStackTrace()
    }

  }

  /**
   * Turning editing on or off always turns deleting off, then redraws every row.
   */
  fun setEdit(edit: Boolean) {
    this.isEditing = edit
    this.isDeleting = false
    notifyDataSetChanged()
  }

  /**
   * Mirrors setEdit: deleting is set and editing is always cleared.
   */
  fun setDelete(delete: Boolean) {
    this.isDeleting = delete
    this.isEditing = false
    notifyDataSetChanged()
  }

  /**
   * DeviceManager's shared flags are cleared only when leaving editing or deleting. Both modes end
   * either way.
   */
  fun normalMode() {
    if (isEditing || isDeleting) {
      DeviceManager.getSharedManager().clearAllSharedFlag()
    }

    this.isEditing = false
    this.isDeleting = false

    notifyDataSetChanged()
  }

  fun refresh() {

  }

  /**
   * Builds a new list on each read, holding the ids of selected rules in list order. It is empty
   * when nothing is selected.
   */
  val selectedItems: ArrayList<String>
    get() {

      val selected_things_list = ArrayList<String>()

      for (i in 0..rules.size - 1) {
        if (rules[i].isSelected) {
          selected_things_list.add(rules[i].id)
        }
      }

      return selected_things_list


    }

  /**
   * Listener that requires others call it when a drag is starting.
   */
  interface OnStartDragListener {

    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
  }

  /**
   * Listener for when a item in ItemTouchHelper is on drag or clear
   * Implement this in ViewHolder class
   */
  interface ItemTouchHelperViewHolder {
    fun onItemSelected()
    fun onItemClear()
  }
}
