/*
 * Shows and edits one rule: its name, its on/off switch, its time window with weekday repeat, and
 * lists of its conditions and actions. onCreate looks the rule up from the "rule_id" extra and
 * builds the views. onResume then starts a poll that fetches the rule again every 7 seconds until
 * onPause cancels it; each fetch replaces the rule, refills both lists in place and redraws the
 * time line. Each edit sends only the changed field through RetrofitAPI.updateRule, changes the
 * local rule and views only on success, and shows a toast on failure.
 */
package hk.com.quavonex.netzhome.Activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.content.Intent
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.akexorcist.localizationactivity.ui.LocalizationActivity

import hk.com.quavonex.netzhome.Adapter.RuleActionAdapter
import hk.com.quavonex.netzhome.Adapter.RuleUnitAdapter
import hk.com.quavonex.netzhome.Api.RetrofitAPI
import hk.com.quavonex.netzhome.Api.RetrofitAPI.RetrofitCallback
import hk.com.quavonex.netzhome.Model.DeviceManager
import hk.com.quavonex.netzhome.Model.NexusWPDevice
import hk.com.quavonex.netzhome.Model.Rule
import hk.com.quavonex.netzhome.Model.RuleAction
import hk.com.quavonex.netzhome.Model.RuleUnit
import hk.com.quavonex.netzhome.R

import java.text.SimpleDateFormat
import java.util.Calendar

class RuleDetailActivity : LocalizationActivity(), DeviceManager.DeviceManagerInterface {

    companion object {
        /**
         * Kept in the companion, so one list is shared by every instance of this activity. The
         * actions adapter holds this same list object, so it must be cleared and refilled in
         * place, never reassigned.
         */
        var ruleActionList: ArrayList<RuleAction> = ArrayList()
    }

    var ruleUnitAdapter: RuleUnitAdapter? = null
    var ruleActionAdapter: RuleActionAdapter? = null

    lateinit var backBtn: ImageView
    lateinit var name_edit: EditText
    lateinit var name_edit_pen: ImageView
    lateinit var activate_button: ImageView
    lateinit var activate_time_button: ImageView // Rule Timer

    lateinit var activity_rule_activate_time_rl: RelativeLayout
    lateinit var activity_rule_activate_time_lineView: View

    lateinit var rule_time_ll: LinearLayout
    lateinit var rule_time: TextView

    lateinit var if_recyclerView: RecyclerView
    lateinit var then_recyclerView: RecyclerView

    var ruleId: String? = ""
    var rule: Rule? = Rule()
    /**
     * The conditions adapter holds this list object; getRuleDetail refills it in place so
     * notifyDataSetChanged shows the new rows.
     */
    private var ruleUnitList: ArrayList<RuleUnit> = ArrayList()

    /**
     * Read from the "ruleIsNull" extra; together with whether a rule was found, onCreate uses it
     * to decide whether to close or to mark the rule enabled.
     */
    var ruleIsNull: Boolean? = false

    /**
     * True until the first successful fetch. Only that fetch overwrites the name field and the
     * switch, so later polls do not replace a name the user is typing.
     */
    var firstInit = true

    lateinit var handler: Handler
    /**
     * Runs once at once from onResume, then reposts itself 7000 ms after each run. Fetches
     * therefore keep coming at that interval whether or not earlier requests have answered, until
     * onPause removes the pending post.
     */
    val runnable = object : Runnable {
        override fun run() {
            getRuleDetail()
            handler.postDelayed(this, 7000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rule_detail)

        handler = Handler(Looper.getMainLooper())

        // If "rule_id" is absent, ruleId becomes null, the lookup below is skipped and rule keeps
        // its default Rule().
        ruleId = intent?.getStringExtra("rule_id")
        ruleIsNull = intent?.getBooleanExtra("ruleIsNull",false)

        ruleId?.let {
            rule = RetrofitAPI.findRuleById(it)
        }

        // No rule found and flag false: close before any view is built. Rule found and flag true:
        // mark it enabled locally only, with no request sent. Every other combination goes on
        // unchanged.
        if (rule == null && ruleIsNull == false){
            finish()
            return
        }else if (rule != null && ruleIsNull == true){
            rule?.isEnabled = true
        }

        initViews()
        setTimeDisplay()
        Log.v("RuleDetailActivity", ruleId)
    }

    /**
     * Builds one HTML line with the seven one-letter weekday names, each coloured active or
     * inactive by bits 0–6 of dayFlag (bit 0 Sunday up to bit 6 Saturday), followed by the start
     * and end times, then sets the timer switch. A default Timer is used when effective_time is
     * null. Example: dayFlag 0x83 (1000 0011) colours Sunday and Monday active and shows the
     * switch on. Needs initViews to have run first.
     */
    fun setTimeDisplay() {
        if (rule == null) return
        lateinit var timer: NexusWPDevice.Timer
        if (rule?.effective_time == null) {
            timer = NexusWPDevice.Timer()
        } else {
            timer = NexusWPDevice.Timer(rule?.effective_time)
        }

        val dayFlag = timer.dayFlag

        val wkDaysString = arrayOf<String?>(
            resources.getString(R.string.weekdays_sun_1digit),
            resources.getString(R.string.weekdays_mon_1digit),
            resources.getString(R.string.weekdays_tue_1digit),
            resources.getString(R.string.weekdays_wed_1digit),
            resources.getString(R.string.weekdays_thu_1digit),
            resources.getString(R.string.weekdays_fri_1digit),
            resources.getString(R.string.weekdays_sat_1digit)
        )

        var strTimerRepeat: String = ""
        for (i in 0..6) {
            if (((dayFlag.toInt() shr i) and 1) == 1) {
                // Masking with 0xFFFFFF drops the alpha byte of the ARGB colour, so %06X yields
                // six hex digits for the font tag; for example 0xFF00AA00 becomes 00AA00.
                strTimerRepeat += String.format("<font color=#%06X>%s</font> ", 0xFFFFFF and resources.getColor(R.color.detail_activity_dayflag_colorActive), wkDaysString[i])
            } else {
                strTimerRepeat += String.format("<font color=#%06X>%s</font> ", 0xFFFFFF and resources.getColor(R.color.detail_activity_dayflag_colorInactive), wkDaysString[i])
            }
        }

        var fromTime: String = "--:--"
        var toTime: String = "--:--"

        // Set the time
        val date = Calendar.getInstance().time
        val timeFormat =
            if (is24Format) SimpleDateFormat(
                "HH:mm",
                getCurrentLanguage()
            ) else SimpleDateFormat("hh:mm a", getCurrentLanguage())

        // An hour or minute of -1 marks that end as unset, and it keeps "--:--". One Date object
        // is reused, so only its hour and minute change, and the format prints just those.
        if (timer.start.hour != -1 && timer.start.minutes != -1) {
            date.hours = timer.start.hour
            date.minutes = timer.start.minutes
            fromTime = timeFormat.format(date)
        }
        if (timer.end.hour != -1 && timer.end.minutes != -1) {
            date.hours = timer.end.hour
            date.minutes = timer.end.minutes
            toTime = timeFormat.format(date)
        }

        val strTime = String.format("  %s - %s", fromTime, toTime)
        strTimerRepeat += strTime

        rule_time.setText(Html.fromHtml(strTimerRepeat))

        // Set enable (bit 7 of dayFlag --> 0 Disable, 1 Enable)
        if (((dayFlag.toInt() shr 7) and 1) == 1) {
            activate_time_button.setImageResource(R.drawable.switch_on)
        } else {
            activate_time_button.setImageResource(R.drawable.switch_off)
        }
    }

    /**
     * Checks the device's 12/24-hour setting on every read, so each redraw picks "HH:mm" or "hh:mm
     * a" in the current app language.
     */
    private val is24Format: Boolean
        get() = DateFormat.is24HourFormat(this)

    /**
     * Binds the views, fills the name field and switch from the current rule, attaches both
     * adapters to the lists (empty until the first fetch) and wires the click handlers. It must
     * run before setTimeDisplay or showActivation, which use these lateinit views.
     */
    fun initViews(){
        name_edit = findViewById(R.id.activity_rule_name)
        name_edit_pen = findViewById(R.id.activity_name_edit_pen)
        activate_button = findViewById(R.id.activity_rule_activate)
        activate_time_button = findViewById(R.id.activity_rule_activate_timer)
        activity_rule_activate_time_rl = findViewById(R.id.activity_rule_activate_time_rl)
        activity_rule_activate_time_lineView = findViewById(R.id.activity_rule_activate_time_lineView)
        rule_time_ll = findViewById(R.id.activity_rule_time_ll)
        rule_time = findViewById(R.id.activity_rule_time)

        if_recyclerView = findViewById(R.id.rules_if_recyclerView)
        then_recyclerView = findViewById(R.id.rules_then_recyclerView)

        backBtn = findViewById(R.id.activity_rule_backBtn)
        backBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        name_edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                println("beforeTextChanged")
            }

            // The pen icon shows only while the text differs from the stored rule name, so it
            // marks an unsaved change. The setText call below also fires this listener and hides
            // the pen when the text matches.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                println("onTextChanged")
                val isSame = name_edit.text.toString() == rule?.name
                if (isSame) {
                    name_edit_pen.visibility = View.INVISIBLE
                } else if (!isSame) {
                    name_edit_pen.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(editable: Editable?) {
                println("afterTextChanged")
            }
        })

        name_edit.setText(rule?.name)

        rule?.let { showActivation(it.isEnabled) }

        val context = this
        // Both drag callbacks are empty, so no drag handling comes from this screen.
        ruleUnitAdapter = RuleUnitAdapter(context, ruleId, ruleUnitList, object : RuleUnitAdapter.OnStartDragListener{
            override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
            }
        })

        if_recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        if_recyclerView.adapter = ruleUnitAdapter
        if_recyclerView.setNestedScrollingEnabled(false)


        ruleActionAdapter = RuleActionAdapter(context, ruleId, ruleActionList, object : RuleActionAdapter.OnStartDragListener{
            override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
            }
        })

        then_recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        then_recyclerView.adapter = ruleActionAdapter
        then_recyclerView.setNestedScrollingEnabled(false)

        name_edit_pen.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Only names of 1 to 20 characters are sent; an empty or longer name just sets an
                // error on the field and sends no request. On success rule.name takes the new
                // text, so text and name match again.
                if (name_edit.text.toString().length <= 20 && name_edit.text.toString().length != 0){
                    RetrofitAPI.updateRule(ruleId, name_edit.text.toString(), null, null, object :RetrofitCallback<String>{
                        override fun onSuccess(result: String) {
                            rule?.name = name_edit.text.toString()
                            name_edit_pen.visibility = View.INVISIBLE
                        }

                        override fun onFail(code: String?) {
                            Toast.makeText(this@RuleDetailActivity, R.string.rule_update_fail, Toast.LENGTH_LONG).show()
                        }
                    })
                }else{
                    name_edit.error = resources.getString(R.string.rule_name_error)
                }
            }

        })

        activate_button.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The new state is the opposite of the current one. It is sent as "1" or "0", and
                // the rule and switch change only after the server answers with success.
                var enable = false

                if (rule?.isEnabled == true) {
                    enable = false
                } else if (rule?.isEnabled == false) {
                    enable = true
                }
                RetrofitAPI.updateRule(ruleId, null, if (enable) "1" else "0", null, object :RetrofitCallback<String>{
                    override fun onSuccess(result: String) {
                        rule?.isEnabled = enable
                        showActivation(rule!!.isEnabled)
                    }

                    override fun onFail(code: String?) {
                        Toast.makeText(this@RuleDetailActivity, R.string.rule_update_fail, Toast.LENGTH_LONG).show()
                    }
                })
            }
        })

        activate_time_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (rule == null) return

                // The toggle works on a Timer built from effective_time, or a default one, and
                // leaves the day bits 0–6 as they are.
                var timer: NexusWPDevice.Timer
                if (rule?.effective_time != null) {
                    timer = NexusWPDevice.Timer(rule?.effective_time)
                    Log.v("effective_time",timer.toRuleTimerString())
                } else {
                    timer = NexusWPDevice.Timer()
                }

                // Toggle the enable bit (bit 7) of dayFlag
                if (timer.isEnable) {
                    // Example: 0x83 and 0x7F gives 0x03 (timer off); 0x03 or 0x80 gives 0x83
                    // (timer on).
                    timer.dayFlag = (timer.dayFlag.toInt() and 0x7F).toByte()
                } else {
                    timer.dayFlag = (timer.dayFlag.toInt() or 0x80).toByte()
                }
                // Only the timer string is sent. After success the local effective_time is set
                // from the same timer and the line is redrawn, so the display matches what was
                // sent.
                RetrofitAPI.updateRule(rule?.id, null ,null, timer.toRuleTimerString(), object :RetrofitCallback<String>{
                    override fun onSuccess(result: String) {
                        rule?.effective_time = timer.toRuleTimerString()
                        setTimeDisplay()
                    }

                    override fun onFail(code: String?) {
                        Toast.makeText(this@RuleDetailActivity, R.string.rule_update_fail, Toast.LENGTH_LONG).show()
                    }
                })
            }
        })

        // Opens the timer editor with the current timer string and rule id. Any change made there
        // shows up through the fetch that onResume starts on return.
        rule_time_ll.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@RuleDetailActivity, RuleTimerActivity::class.java)
                intent.putExtra("timerString",rule?.effective_time)
                intent.putExtra("id",rule?.id)
                intent.putExtra("isRuleTimer",true)
                startActivity(intent)
            }
        })
    }

    /** The switch shows the rule's state; the time rows show only while the rule is enabled. */
    private fun showActivation(enabled: Boolean) {
        activate_button.setImageResource(if (enabled) R.drawable.switch_on else R.drawable.switch_off)
        val rows = if (enabled) View.VISIBLE else View.GONE
        activity_rule_activate_time_rl.visibility = rows
        rule_time_ll.visibility = rows
        activity_rule_activate_time_lineView.visibility = rows
    }

    /**
     * Fetches the rule by id. On a non-null result it replaces rule, refills both lists in place,
     * notifies the adapters and redraws the time line. A failure or a null result leaves the
     * current state as it is.
     */
    private fun getRuleDetail(){
        RetrofitAPI.viewRule(ruleId, object :RetrofitCallback<Rule>{
            override fun onSuccess(result: Rule?) {
                if (result != null){
                    Log.v("ruleAction",result.ruleActions.toString())
                    Log.v("ruleUnits",result.ruleUnits.toString())
                    Log.v("rule",result.toString())
                    rule = result

                    ruleUnitList.clear()
                    ruleUnitList.addAll(result.ruleUnits)
                    Log.v("ruleUnitList",ruleUnitList.toString())
                    ruleUnitAdapter?.notifyDataSetChanged()
                    ruleUnitAdapter?.setIsClickable(true)

                    ruleActionList.clear()
                    // Each action's actions field is parsed before the list is filled, so the
                    // adapter receives parsed actions.
                    for (mRuleAction in result.ruleActions){
                        mRuleAction.parseJson(mRuleAction.actions)
                    }
                    ruleActionList.addAll(result.ruleActions)
                    ruleActionAdapter?.notifyDataSetChanged()
                    ruleActionAdapter?.setIsClickable(true)

                    // Only the first fetch sets the switch and the name field; later polls update
                    // only the lists and the time line.
                    if (firstInit){
                        showActivation(result.isEnabled)
                        name_edit.setText(result.name)
                        firstInit = false
                    }

                    setTimeDisplay()
                }
            }

            override fun onFail(code: String?) {

            }

        })
    }

    /**
     * Fetches at once and schedules the next poll. This pairs with removeCallbacks in onPause, so
     * polling runs only while the screen is resumed, and returning from the timer editor refreshes
     * the rule.
     */
    override fun onResume() {
        super.onResume()
        runnable.run()
    }

    /**
     * Redraws both lists when the device list changes; the list contents stay the same.
     */
    override fun onUpdateDeviceList() {
        ruleUnitAdapter?.notifyDataSetChanged()
        ruleActionAdapter?.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(runnable)
    }
}
