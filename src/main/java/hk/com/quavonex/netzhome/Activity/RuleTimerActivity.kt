/*
 * Edits one weekly timer (a start time, an end time and a set of weekdays) and saves it to a rule,
 * a device's timer list or a camera alarm, depending on the intent flags. onCreate reads the
 * extras, builds the views and pickers, then builds the NexusWPDevice.Timer from the passed string
 * or as a fresh one, and copies its days and times into the pickers. getData must run first
 * because initView branches on isCamera and isRuleTimer. The timer and the timeFlag array are the
 * shared state: each day toggle rewrites timer.dayFlag at once, while picker times reach the timer
 * only through setTimerValue when confirm is pressed. Pickers hold indices, not hours, so the
 * 12-hour layout is mapped to 0-23 on the way in and on the way out.
 */
package hk.com.quavonex.netzhome.Activity

import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast

import com.akexorcist.localizationactivity.ui.LocalizationActivity
import com.solrinor.camera.control.ITHKDeviceManager
import com.solrinor.camera.control.ITHKStatusListener
import hk.com.quavonex.netzhome.R

import hk.com.quavonex.netzhome.Api.RetrofitAPI
import hk.com.quavonex.netzhome.Model.DeviceManager
import hk.com.quavonex.netzhome.Model.NexusDevice
import hk.com.quavonex.netzhome.Model.NexusWPDevice

import java.util.ArrayList
import java.util.Arrays

/**
 * Reads the extras isRuleTimer, isDeviceTimer, isCamera, id, timerId, timerString and deviceSubId,
 * and for cameras also start_time and end_time as whole hours.
 */
class RuleTimerActivity : LocalizationActivity() {
    /**
     * Holds the rule id for rule timers, the device id looked up in DeviceManager for device
     * timers, and the id passed to setAlarmTimeForSid for cameras.
     */
    var id: String? = null
    /**
     * Index of the edited timer in the device's scheduler or plug timer list; device timers need
     * it to parse as a decimal number because confirmClick calls toInt on it, and it is also
     * copied into timer.id.
     */
    var timerId: String? = null
    /**
     * Serialized timer passed in. A null or blank value starts from a fresh Timer, and a non-blank
     * value also decides in parseTimerDayFlag whether an unset side gets cleared.
     */
    var timerString: String? = null
    var isRuleTimer = false
    var isDeviceTimer = false
    var isCamera = false
    /**
     * Index into the light or socket's plugs list whose timers are edited; it defaults to 0.
     */
    private var deviceSubId = 0
    lateinit var titleText: TextView
    lateinit var descriptionText: TextView
    lateinit var pickerStartText: TextView
    lateinit var pickerEndText: TextView
    lateinit var nextDayText: TextView
    lateinit var startHourPicker: NumberPicker
    lateinit var startMinutePicker: NumberPicker
    lateinit var startAMPMPicker: NumberPicker
    lateinit var endHourPicker: NumberPicker
    lateinit var endMinutePicker: NumberPicker
    lateinit var endAMPMPicker: NumberPicker
    lateinit var dayFlagMon: ImageView
    lateinit var dayFlagTue: ImageView
    lateinit var dayFlagWed: ImageView
    lateinit var dayFlagThur: ImageView
    lateinit var dayFlagFri: ImageView
    lateinit var dayFlagSat: ImageView
    lateinit var dayFlagSun: ImageView
    /**
     * True while the start pickers hold a time to save. When it is false, setTimerValue stores an
     * empty Time instead, and checkNextDay compares times only when both flags are true.
     */
    var isEnableStartPicker = false
    var isEnableEndPicker = false
    lateinit var textMon: TextView
    lateinit var textTue: TextView
    lateinit var textWed: TextView
    lateinit var textThur: TextView
    lateinit var textFri: TextView
    lateinit var textSat: TextView
    lateinit var textSun: TextView
    /**
     * Assigned in onCreate after initView and initTextView, so nothing those two call may read it.
     */
    lateinit var timer: NexusWPDevice.Timer
    /**
     * One entry per weekday, with index 0 for Sunday through 6 for Saturday, matching the bit
     * positions of timer.dayFlag.
     */
    var timeFlag = BooleanArray(7)
    lateinit var confirm: Button
    lateinit var cancel: TextView
    lateinit var dayFlag_linear_layout:LinearLayout
    /**
     * Created on the first camera confirm and reused after that.
     */
    var ithkDeviceManager: ITHKDeviceManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rule_timer)
        // Intent extras are read first because initView and initTextView branch on the mode flags.
        getData()
        initView()
        initTextView()
        // A non-blank string is parsed by the Timer constructor; otherwise a default Timer is
        // used.
        timer = if (timerString == null || timerString!!.isBlank()) NexusWPDevice.Timer() else NexusWPDevice.Timer(
            timerString!!
        )
        // Cameras take only whole hours. The extras, which default to 0, overwrite the parsed
        // times, and minutes are forced to 0 to match the single "00" minute entry.
        if (isCamera) {
            val start_time_int = intent.getIntExtra("start_time", 0)
            Log.v("start_time", start_time_int.toString())
            timer.start.hour = start_time_int
            timer.start.minutes = 0
            val end_time_int = intent.getIntExtra("end_time", 0)
            Log.v("end_time", end_time_int.toString())
            timer.end.hour = end_time_int
            timer.end.minutes = 0
        }
        timer.id = timerId
        // Copies the timer into the day toggles and pickers, which also sets confirm's visibility;
        // checkNextDay then sets the next-day label from the loaded values.
        parseTimerDayFlag()
        checkNextDay()
    }
    fun getData() {
        isRuleTimer = intent.getBooleanExtra("isRuleTimer", false)
        isDeviceTimer = intent.getBooleanExtra("isDeviceTimer", false)
        isCamera = intent.getBooleanExtra("isCamera", false)
        id = intent.getStringExtra("id")
        timerId = intent.getStringExtra("timerId")
        timerString = intent.getStringExtra("timerString")
        deviceSubId = intent.getIntExtra("deviceSubId", 0)
    }
    /**
     * Picks the title, description and picker labels by mode, checked in the order device, rule,
     * camera. The fallback sets only the title and labels, so the description keeps its layout
     * text.
     */
    fun initTextView() {
        if (isDeviceTimer) {
            // Lights and sockets share the on/off wording, sensors get mute wording, and any other
            // type only gets a title.
            val device = DeviceManager.getSharedManager().getDeviceByID(id)
            if (device.deviceType != null) {
                when (device.deviceType) {
                    NexusDevice.DeviceType.DeviceLight -> {
                        titleText.setText(resources.getString(R.string.Timer))
                        descriptionText.setText(resources.getString(R.string.timer_description_timer))
                        pickerStartText.setText(resources.getString(R.string.timer_turn_on))
                        pickerEndText.setText(resources.getString(R.string.timer_turn_off))
                    }
                    NexusDevice.DeviceType.DeviceSocket -> {
                        titleText.setText(resources.getString(R.string.Timer))
                        descriptionText.setText(resources.getString(R.string.timer_description_timer))
                        pickerStartText.setText(resources.getString(R.string.timer_turn_on))
                        pickerEndText.setText(resources.getString(R.string.timer_turn_off))
                    }
                    NexusDevice.DeviceType.DeviceSensor -> {
                        titleText.setText(resources.getString(R.string.timer_title_sensor))
                        descriptionText.setText(resources.getString(R.string.timer_description_off_time))
                        pickerStartText.setText(resources.getString(R.string.timer_start_mute))
                        pickerEndText.setText(resources.getString(R.string.timer_stop_mute))
                    }
                    else -> titleText.setText(resources.getString(R.string.off_time))
                }
            } else {
                titleText.setText(resources.getString(R.string.off_time))
            }
        } else if (isRuleTimer) {
            titleText.setText(resources.getString(R.string.rule_setting_activate_time))
            descriptionText.setText(resources.getString(R.string.timer_description_rule))
            pickerStartText.setText(resources.getString(R.string.From))
            pickerEndText.setText(resources.getString(R.string.To))
        }else if (isCamera){
            titleText.setText(resources.getString(R.string.Timer))
            descriptionText.setText(resources.getString(R.string.timer_description_timer))
            pickerStartText.setText(resources.getString(R.string.From))
            pickerEndText.setText(resources.getString(R.string.To))
        } else {
            titleText.setText(resources.getString(R.string.Timer))
            pickerStartText.setText(resources.getString(R.string.From))
            pickerEndText.setText(resources.getString(R.string.To))
        }
    }

    /**
     * Binds the views and wires the listeners. The pickers are filled here before the timer
     * exists, and parseTimerDayFlag later moves them to the loaded time.
     */
    fun initView() {
        titleText = findViewById(R.id.timer_title)
        descriptionText = findViewById(R.id.timer_description)
        pickerStartText = findViewById(R.id.timer_start_text)
        pickerEndText = findViewById(R.id.timer_to_text)
        nextDayText = findViewById(R.id.timer_nextday_text)
        startHourPicker = findViewById(R.id.timer_picker_start_hour)
        startMinutePicker = findViewById(R.id.timer_picker_start_minute)
        startAMPMPicker = findViewById(R.id.timer_picker_start_am_pm)
        endHourPicker = findViewById(R.id.timer_picker_to_hour)
        endMinutePicker = findViewById(R.id.timer_picker_to_minute)
        endAMPMPicker = findViewById(R.id.timer_picker_to_am_pm)
        dayFlagMon = findViewById(com.scs.sentinel.inYourLife.R.id.timer_mon_btn)
        dayFlagTue = findViewById(com.scs.sentinel.inYourLife.R.id.timer_tue_btn)
        dayFlagWed = findViewById(com.scs.sentinel.inYourLife.R.id.timer_wed_btn)
        dayFlagThur = findViewById(com.scs.sentinel.inYourLife.R.id.timer_thur_btn)
        dayFlagFri = findViewById(com.scs.sentinel.inYourLife.R.id.timer_fri_btn)
        dayFlagSat = findViewById(com.scs.sentinel.inYourLife.R.id.timer_sat_btn)
        dayFlagSun = findViewById(com.scs.sentinel.inYourLife.R.id.timer_sun_btn)
        // All seven toggles share one listener, which tells the days apart by view id.
        dayFlagMon.setOnClickListener(dayFlagOnClick)
        dayFlagTue.setOnClickListener(dayFlagOnClick)
        dayFlagWed.setOnClickListener(dayFlagOnClick)
        dayFlagThur.setOnClickListener(dayFlagOnClick)
        dayFlagFri.setOnClickListener(dayFlagOnClick)
        dayFlagSat.setOnClickListener(dayFlagOnClick)
        dayFlagSun.setOnClickListener(dayFlagOnClick)
        textMon = findViewById(com.scs.sentinel.inYourLife.R.id.timer_mon_text)
        textTue = findViewById(com.scs.sentinel.inYourLife.R.id.timer_tue_text)
        textWed = findViewById(com.scs.sentinel.inYourLife.R.id.timer_wed_text)
        textThur = findViewById(com.scs.sentinel.inYourLife.R.id.timer_thur_text)
        textFri = findViewById(com.scs.sentinel.inYourLife.R.id.timer_fri_text)
        textSat = findViewById(com.scs.sentinel.inYourLife.R.id.timer_sat_text)
        textSun = findViewById(com.scs.sentinel.inYourLife.R.id.timer_sun_text)
        confirm = findViewById(R.id.timer_confirm_btn)
        cancel = findViewById(R.id.timer_cancel_btn)
        confirm.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) = confirmClick()
        })
        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        dayFlag_linear_layout = findViewById<LinearLayout>(R.id.dayFlag_linear_layout)
        // Camera timers have no weekdays, so the day row is hidden.
        if(isCamera){
            dayFlag_linear_layout.visibility = View.GONE
        } else {
            dayFlag_linear_layout.visibility = View.VISIBLE
        }

        // Rule timers hide the clear buttons, so both times stay enabled. Other timers can switch
        // each side between an enabled picker and a cleared one.
        if (isRuleTimer) {
            var clear = findViewById<ImageView>(R.id.timer_start_clear)
            clear.visibility = android.view.View.GONE
            clear = findViewById<ImageView>(R.id.timer_to_clear)
            clear.visibility = android.view.View.GONE
        } else {
            val clear = findViewById<ImageView>(R.id.timer_start_clear)
            clear.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Re-enabling rebuilds the pickers; the cleared range of 0..0 has already
                    // pulled the value to index 0, so the earlier choice is not restored.
                    updateStartPicker(!isEnableStartPicker)
                }
            })
            val clear2 = findViewById<ImageView>(R.id.timer_to_clear)
            clear2.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    updateEndPicker(!isEnableEndPicker)
                }
            })
        }
        // Non-camera screens start with confirm hidden, and setDayFlagToTimer shows it once at
        // least one day is picked.
        if(isCamera){
            confirm.visibility = View.VISIBLE
        } else {
            confirm.visibility = View.GONE
        }
        // AM/PM pickers are hidden in 24-hour mode, where the hour picker alone covers 0-23.
        if (getIs24Format() == true) {
            startAMPMPicker.visibility = android.view.View.GONE
            endAMPMPicker.visibility = android.view.View.GONE
        } else {
            startAMPMPicker.visibility = android.view.View.VISIBLE
            endAMPMPicker.visibility = android.view.View.VISIBLE
        }
        setStartPicker()
        setEndPicker()
    }

    /**
     * Used by the clear buttons: true rebuilds the start pickers, and false blanks them to "/".
     */
    fun updateStartPicker(setting_picker: Boolean) {
        isEnableStartPicker = setting_picker
        if (setting_picker) setStartPicker() else clearStartPicker()
    }

    fun updateEndPicker(setting_picker: Boolean) {
        isEnableEndPicker = setting_picker
        if (setting_picker) setEndPicker() else clearEndPicker()
    }

    /**
     * Day bits are read first so that timeFlag matches the timer before setDayFlagToTimer, at the
     * end, writes it back and sets confirm's visibility.
     */
    private fun parseTimerDayFlag() {
        checkRuleTimerFlag(0, dayFlagSun, textSun)
        checkRuleTimerFlag(1, dayFlagMon, textMon)
        checkRuleTimerFlag(2, dayFlagTue, textTue)
        checkRuleTimerFlag(3, dayFlagWed, textWed)
        checkRuleTimerFlag(4, dayFlagThur, textThur)
        checkRuleTimerFlag(5, dayFlagFri, textFri)
        checkRuleTimerFlag(6, dayFlagSat, textSat)
        // A start hour or minute of -1 leaves the picker as initView set it up, enabled and
        // showing its first entry, unless a loaded non-rule timer with the other time set clears it
        // further below.
        if (timer.start.hour != -1) {
            if (timer.start.minutes != -1) {
                // The picker is rebuilt first so its range fits the current format before the hour
                // index is set. In 12-hour mode, hour % 12 picks the label: 13:45 gives index 1
                // ("01"), minute 45 and PM, while 0:00 gives index 0 ("12") and AM.
                setStartPicker()
                Log.v("hour", "${timer.id} : ${timer.start.hour}")
                if (getIs24Format() == true) {
                    startHourPicker.value = timer.start.hour
                } else {
                    startHourPicker.value = timer.start.hour % 12
                }
                startMinutePicker.value = timer.start.minutes
                if (timer.start.hour >= 12) {
                    startAMPMPicker.value = 1
                } else {
                    startAMPMPicker.value = 0
                }
            }
        }
        if (timer.end.hour != -1) {
            if (timer.end.minutes != -1) {
                // Uses the same mapping as the start side; for example, 12:30 gives index 0
                // ("12"), minute 30 and PM.
                setEndPicker()
                Log.v("hour", "${timer.id} : ${timer.end.hour}")
                if (getIs24Format() == true) {
                    endHourPicker.value = timer.end.hour
                } else {
                    endHourPicker.value = timer.end.hour % 12
                }
                endMinutePicker.value = timer.end.minutes
                if (timer.end.hour >= 12) {
                    endAMPMPicker.value = 1
                } else {
                    endAMPMPicker.value = 0
                }
            }
        }
        // Only a loaded non-rule timer with at least one side set gets its unset side blanked. A
        // new timer, or one with both sides unset, keeps both pickers enabled.
        if (!isRuleTimer && !timerString.isNullOrBlank() && (timer.start.hour != -1 || timer.end.hour != -1)) {
            if (timer.start.hour == -1 || timer.start.minutes == -1) clearStartPicker()
            if (timer.end.hour == -1 || timer.end.minutes == -1) clearEndPicker()
        }
        setDayFlagToTimer()
    }

    /**
     * Flips one day, restyles its toggle and rewrites timer.dayFlag straight away, so confirm's
     * visibility follows the selection.
     */
    fun toggleFlag(day: Int, dayFlag: ImageView, dayText: TextView) {
        timeFlag[day] = !timeFlag[day]
        if (timeFlag[day]) {
            dayFlag.setImageResource(R.drawable.lineargradient_circle)
            dayText.setTextColor(resources.getColor(R.color.white))
        } else {
            dayFlag.setImageResource(R.drawable.white_circle)
            dayText.setTextColor(resources.getColor(R.color.darkerGrey))
        }
        setDayFlagToTimer()
    }

    /**
     * shiftLeft serves both as the bit index and as the timeFlag index. toInt sign-extends the
     * byte, which leaves bits 0-6 unchanged, so a flag of 0x8A (bit 7 plus Monday and Wednesday)
     * tests true at shifts 1 and 3.
     */
    private fun checkRuleTimerFlag(shiftLeft: Int, dayFlag: ImageView, dayText: TextView) {
        if (timer.dayFlag.toInt().shr(shiftLeft).and(1) == 1) {
            dayFlag.setImageResource(R.drawable.lineargradient_circle)
            dayText.setTextColor(resources.getColor(R.color.white))
            timeFlag[shiftLeft] = true
        } else {
            dayFlag.setImageResource(R.drawable.white_circle)
            dayText.setTextColor(resources.getColor(R.color.darkerGrey))
            timeFlag[shiftLeft] = false
        }
    }

    /**
     * Fills the start pickers from scratch and marks the start as set. The 12-hour list is "12",
     * "01".."11", so the index is the hour modulo 12 and setTimerValue adds 12 for PM; the 24-hour
     * list is "00".."23", so the index is the hour itself. Cameras get a single "00" minute.
     */
    private fun setStartPicker() {
        isEnableStartPicker = true
        val hours = ArrayList<String>()
        if (getIs24Format() == true) {
            for (i in 0..23) {
                hours.add(String.format("%02d", i))
            }
            val hourList = hours.toTypedArray()
            setPicker(startHourPicker, hourList, 0)
        } else {
            hours.add(12.toString())
            for (i in 1..11) {
                hours.add(String.format("%02d", i))
            }
            val hourList = hours.toTypedArray()
            setPicker(startHourPicker, hourList, 0)
        }
        val minutes = ArrayList<String>()
        if(!isCamera){
            for (i in 0..59) {
                minutes.add(String.format("%02d", i))
            }
        } else {
            minutes.add(String.format("%02d", 0))
        }
        val minuteList = minutes.toTypedArray<String>()
        setPicker(startMinutePicker, minuteList, 0)
        val ampmList = arrayOf<String>(
            resources.getString(R.string.timer_AM),
            resources.getString(R.string.timer_PM)
        )
        setPicker(startAMPMPicker, ampmList, 0)
        val clear = findViewById<ImageView>(R.id.timer_start_clear)
        clear.setImageResource(R.drawable.timer_clear)
        // Rechecks the next-day label, since both sides may now be enabled.
        checkNextDay()
    }

    /**
     * Marks the start as unset and shows "/" in all three pickers. The next-day label is hidden
     * because only one side remains.
     */
    private fun clearStartPicker() {
        isEnableStartPicker = false
        clearPicker(startHourPicker)
        clearPicker(startMinutePicker)
        clearPicker(startAMPMPicker)
        val clear = findViewById<ImageView>(R.id.timer_start_clear)
        clear.setImageResource(R.drawable.timer_add)
        nextDayText.visibility = android.view.View.GONE
    }

    /**
     * Works the same way as setStartPicker, for the end pickers and the end clear button.
     */
    private fun setEndPicker() {
        isEnableEndPicker = true
        val hours = ArrayList<String>()
        if (getIs24Format() == true) {
            for (i in 0..23) {
                hours.add(String.format("%02d", i))
            }
            val hourList = hours.toTypedArray()
            setPicker(endHourPicker, hourList, 0)
        } else {
            hours.add(12.toString())
            for (i in 1..11) {
                hours.add(String.format("%02d", i))
            }
            val hourList = hours.toTypedArray()
            setPicker(endHourPicker, hourList, 0)
        }
        val minutes = ArrayList<String>()
        if(!isCamera){
            for (i in 0..59) {
                minutes.add(String.format("%02d", i))
            }
        } else {
            minutes.add(String.format("%02d", 0))
        }
        val minuteList = minutes.toTypedArray<String>()
        setPicker(endMinutePicker, minuteList, 0)
        val ampmList = arrayOf<String>(
            resources.getString(R.string.timer_AM),
            resources.getString(R.string.timer_PM)
        )
        setPicker(endAMPMPicker, ampmList, 0)
        val clear = findViewById<ImageView>(R.id.timer_to_clear)
        clear.setImageResource(R.drawable.timer_clear)
        checkNextDay()
    }

    /**
     * Works the same way as clearStartPicker, for the end side.
     */
    private fun clearEndPicker() {
        isEnableEndPicker = false
        clearPicker(endHourPicker)
        clearPicker(endMinutePicker)
        clearPicker(endAMPMPicker)
        val clear = findViewById<ImageView>(R.id.timer_to_clear)
        clear.setImageResource(R.drawable.timer_add)
        nextDayText.visibility = android.view.View.GONE
    }

    /**
     * Callers always pass min 0, so the picker's value is the index into array. Displayed values
     * are dropped before the range changes because NumberPicker rejects a label array shorter than
     * its range, which a switch from 60 minute labels down to 1 would otherwise hit. Any earlier
     * listener, including the no-op one from clearPicker, is replaced.
     */
    private fun setPicker(numberPicker: NumberPicker, array: Array<String>, min: Int) {
        numberPicker.displayedValues = null
        numberPicker.minValue = min
        numberPicker.maxValue = array.size - 1
        numberPicker.displayedValues = array
        // Keeps the picker's text field from taking focus, so values change only by scrolling.
        numberPicker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        numberPicker.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
            override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
                Log.v("Value: ", array[newVal])
                checkNextDay()
            }
        })
    }

    /**
     * Shows the next-day label only for rule timers with both sides enabled and an end that is not
     * after the start. Times are compared as HHMM: 22:00 gives 2200 and 6:30 gives 630, so the
     * range crosses midnight. Equal times also count as next day.
     */
    private fun checkNextDay() {
        if (isEnableStartPicker && isEnableEndPicker && isRuleTimer) {
            var start_hour = startHourPicker.value
            val start_minute = startMinutePicker.value
            var end_hour = endHourPicker.value
            val end_minute = endMinutePicker.value
            // In 24-hour mode the picker index already is the hour, so nothing changes here.
            if (getIs24Format() == true) {

            } else {
                val start_AM = startAMPMPicker.value == 0
                val end_AM = endAMPMPicker.value == 0
                // PM adds 12 to the index, so "12" PM (index 0) becomes 12 and "11" PM becomes 23.
                if (start_AM == false) start_hour += 12
                if (end_AM == false) end_hour += 12
            }
            Log.v("Value: ", startHourPicker.value.toString())
            Log.v("Value: ", startMinutePicker.value.toString())
            Log.v("Value: ", endHourPicker.value.toString())
            Log.v("Value: ", endMinutePicker.value.toString())
            val start_time = start_hour * 100 + start_minute
            val end_time = end_hour * 100 + end_minute
            if (end_time <= start_time) {
                nextDayText.visibility = android.view.View.VISIBLE
            } else {
                nextDayText.visibility = android.view.View.GONE
            }
        } else {
            nextDayText.visibility = android.view.View.GONE
        }
    }

    private fun clearPicker(numberPicker: NumberPicker) {
        // a cleared picker only shows "/" and ignores value changes
        val myValChangedListener = NumberPicker.OnValueChangeListener { _, _, _ -> }
        numberPicker.displayedValues = null
        numberPicker.minValue = 0
        numberPicker.maxValue = 0
        numberPicker.displayedValues = arrayOf("/")
        numberPicker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        numberPicker.setOnValueChangedListener(myValChangedListener)
    }

    /**
     * Initialised with the other properties when the activity is constructed, so it exists before
     * initView attaches it. Each branch maps a button to its bit (Sunday 0 through Saturday 6) and
     * looks its views up again by id.
     */
    var dayFlagOnClick =
        View.OnClickListener { v ->
            when (v.id) {
                com.scs.sentinel.inYourLife.R.id.timer_fri_btn -> {
                    val dayFlagFri = findViewById<ImageView>(R.id.timer_fri_btn)
                    val textFri = findViewById<TextView>(R.id.timer_fri_text)
                    toggleFlag(5, dayFlagFri, textFri)
                }
                com.scs.sentinel.inYourLife.R.id.timer_mon_btn -> {
                    val dayFlagMon = findViewById<ImageView>(R.id.timer_mon_btn)
                    val textMon = findViewById<TextView>(R.id.timer_mon_text)
                    toggleFlag(1, dayFlagMon, textMon)
                }
                com.scs.sentinel.inYourLife.R.id.timer_sat_btn -> {
                    val dayFlagSat = findViewById<ImageView>(R.id.timer_sat_btn)
                    val textSat = findViewById<TextView>(R.id.timer_sat_text)
                    toggleFlag(6, dayFlagSat, textSat)
                }
                com.scs.sentinel.inYourLife.R.id.timer_sun_btn -> {
                    val dayFlagSun = findViewById<ImageView>(R.id.timer_sun_btn)
                    val textSun = findViewById<TextView>(R.id.timer_sun_text)
                    toggleFlag(0, dayFlagSun, textSun)
                }
                com.scs.sentinel.inYourLife.R.id.timer_thur_btn -> {
                    val dayFlagThur = findViewById<ImageView>(R.id.timer_thur_btn)
                    val textThur = findViewById<TextView>(R.id.timer_thur_text)
                    toggleFlag(4, dayFlagThur, textThur)
                }
                com.scs.sentinel.inYourLife.R.id.timer_tue_btn -> {
                    val dayFlagTue = findViewById<ImageView>(R.id.timer_tue_btn)
                    val textTue = findViewById<TextView>(R.id.timer_tue_text)
                    toggleFlag(2, dayFlagTue, textTue)
                }
                com.scs.sentinel.inYourLife.R.id.timer_wed_btn -> {
                    val dayFlagWed = findViewById<ImageView>(R.id.timer_wed_btn)
                    val textWed = findViewById<TextView>(R.id.timer_wed_text)
                    toggleFlag(3, dayFlagWed, textWed)
                }
            }
        }

    /**
     * Writes the days and picker times into timer, then runs the action for each mode flag. The
     * flags are checked one by one, so every flag that is set gets its action. The screen closes
     * only from a success callback; failures show a toast and leave it open.
     */
    private fun confirmClick() {
        setDayFlagToTimer()
        setTimerValue()
        Log.v("timer", timer.toRuleTimerString())
        if(isCamera){
            // The listener is set before the request so the reply is caught. Any status closes the
            // screen with result code 999 and the chosen start and end hours.
            if (ithkDeviceManager == null) ithkDeviceManager = ITHKDeviceManager(this)
            ithkDeviceManager?.setSetAlarmTimeListener(object : ITHKStatusListener{
                override fun ithkStatus(status: Int) {
                    val intent = Intent()
                    intent.putExtra("start_time",timer.start.hour)
                    intent.putExtra("end_time",timer.end.hour)
                    setResult(999,intent)
                    finish()
                }
            })
            ithkDeviceManager?.setAlarmTimeForSid(id, timer.start.hour, timer.end.hour)
        }
        if (isRuleTimer) {
            // Sends id and timer.toRuleTimerString() to updateRule. Success finishes the screen,
            // and failure keeps it open with a toast.
            RetrofitAPI.updateRule(
                id,
                null,
                null,
                timer.toRuleTimerString(),
                object : RetrofitAPI.RetrofitCallback<String?> {
                    override fun onSuccess(s: String?) {
                        Log.v("updateRule", s)
                        finish()
                    }

                    override fun onFail(s: String?) {
                        Log.v("updateRule", s)
                        Toast.makeText(this@RuleTimerActivity, R.string.rule_update_fail, Toast.LENGTH_LONG).show()
                    }
                })
        }
        if (isDeviceTimer) {
            val device = DeviceManager.getSharedManager().getDeviceByID(id)
            if (device.deviceType != null) {
                when (device.deviceType) {
                    NexusDevice.DeviceType.DeviceSensor -> {
                        // Sensors keep their timers in scheduler. The entry at index timerId,
                        // which must parse as a number within the list, is replaced, and then
                        // setScheduler is called with callbacks that finish the screen or show a
                        // toast.
                        val scheduler = (device as NexusDevice).scheduler
                        scheduler.set(timerId!!.toInt(), timer)
                        Log.v(
                            "scheduler",
                            Arrays.toString(device.scheduler.toTypedArray()).replace("[", "")
                                .replace("]", "").replace(" ", "")
                        )
                        device.setScheduler(object : NexusDevice.SetTimerInterface {
                            override fun onSuccess() {
                                finish()
                            }

                            override fun onFail() {
                                Toast.makeText(this@RuleTimerActivity, R.string.setFail, Toast.LENGTH_LONG).show()
                            }
                        })
                    }

                    NexusDevice.DeviceType.DeviceLight -> {
                        val nexusLight = device as NexusWPDevice
                        // Lights and sockets store timers per plug. The entry at timerId inside
                        // plugs[deviceSubId] is replaced, and then setTimers is called for that
                        // plug.
                        nexusLight.plugs[deviceSubId].timers[timerId!!.toInt()] = timer
                        nexusLight.setTimers(deviceSubId, object : NexusWPDevice.SetTimerInterface {
                            override fun onSuccess() {
                                finish()
                            }

                            override fun onFail() {
                                Toast.makeText(this@RuleTimerActivity, R.string.setFail, Toast.LENGTH_LONG).show()
                            }
                        })
                        if(nexusLight.plugs != null){
                            Log.d("timers", Arrays.toString(nexusLight.plugs[deviceSubId].timers.toTypedArray()).replace("[","").replace("]","").replace(" ",""))
                        }
                    }

                    // Follows the same steps as the light branch, on the socket's plug list.
                    NexusDevice.DeviceType.DeviceSocket -> {
                        val nexusPlug = device as NexusWPDevice
                        nexusPlug.plugs[deviceSubId].timers[timerId!!.toInt()] = timer
                        nexusPlug.setTimers(deviceSubId, object : NexusWPDevice.SetTimerInterface {
                            override fun onSuccess() {
                                finish()
                            }

                            override fun onFail() {
                                Toast.makeText(this@RuleTimerActivity, R.string.setFail, Toast.LENGTH_LONG).show()
                            }
                        })
                        if(nexusPlug.plugs != null){
                            Log.d("timers", Arrays.toString(nexusPlug.plugs[deviceSubId].timers.toTypedArray()).replace("[","").replace("]","").replace(" ",""))
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the parsed integer, or -1 for a string that does not parse, such as "7a".
     */
    private fun parseTimeString(time: String): Int {
        return try {
            time.toInt()
        } catch (e: Exception) {
            -1
        }
    }

    /**
     * Builds the byte from timeFlag and stores it in timer.dayFlag. With bit 7 set the result is
     * negative as a byte: no days gives exactly 128, which is Byte.MIN_VALUE, and Monday plus
     * Wednesday gives 128 + 2 + 8 = 138, stored as -118.
     */
    private fun setDayFlagToTimer() {
        // bit 7 is always set; bits 0-6 mark Sunday to Saturday
        var dayFlag = 128
        for (i in timeFlag.indices) {
            if (timeFlag[i] == true) {
                dayFlag = dayFlag.or(1.shl(i))
            } else {
                dayFlag = dayFlag.or(0x0.shl(i))
            }
        }
        timer.dayFlag = dayFlag.toByte()
        // Cameras keep confirm visible whatever days are set, so the visibility step is skipped.
        if(isCamera){
            return
        }
        // Any value above Byte.MIN_VALUE means at least one day bit is set, so confirm appears
        // only then.
        if (timer.dayFlag > Byte.MIN_VALUE) {
            confirm.visibility = android.view.View.VISIBLE
        } else {
            confirm.visibility = android.view.View.GONE
        }
    }

    /**
     * Turns picker indices into hours and minutes. In 12-hour mode, index 0 with PM gives 12 and
     * index 5 with PM gives 17. A disabled side is replaced with a fresh Time from the timer.
     */
    private fun setTimerValue() {
        if (isEnableStartPicker) {
            var start_hour = startHourPicker.value
            val start_minute = startMinutePicker.value
            val start_AM = startAMPMPicker.value == 0
            if (getIs24Format() == false && start_AM == false) start_hour += 12
            val start = String.format("%02d%02d", start_hour, start_minute)
            timer.Time(start)
            timer.start.hour = start_hour
            timer.start.minutes = start_minute
        } else {
            timer.start = timer.Time()
        }
        if (isEnableEndPicker) {
            var end_hour = endHourPicker.value
            val end_minute = endMinutePicker.value
            val end_AM = endAMPMPicker.value == 0
            if (getIs24Format() == false && end_AM == false) end_hour += 12
            val end = String.format("%02d%02d", end_hour, end_minute)
            timer.Time(end)
            timer.end.hour = end_hour
            timer.end.minutes = end_minute
        } else {
            timer.end = timer.Time()
        }
    }

    /**
     * Reads the system 24-hour setting on each call, so every picker step follows the device
     * setting at that moment.
     */
    fun getIs24Format(): Boolean {
        return DateFormat.is24HourFormat(this)
    }
}
