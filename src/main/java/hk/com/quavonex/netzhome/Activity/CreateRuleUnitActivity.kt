/*
 * Lets the user choose the condition that triggers one unit of a rule for a device, then creates
 * or updates that unit on the server. onCreate reads the rule, unit and device ids, a modify flag
 * and any stored condition from the Intent, then resolves the device through DeviceManager,
 * closing at once if no device is found. initViews builds one of two editors: three NumberPickers
 * for temperature sensors, or an option list from RuleUnitOptionsAdapter for any other sensor
 * type. The Next button calls createRuleUnit or updateRuleUnit, which turn the editor state into a
 * condition string plus over and below bounds and finish the activity on success.
 * getValueFromIndex and getIndexFromValue convert between list positions and condition strings.
 */
package hk.com.quavonex.netzhome.Activity

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.akexorcist.localizationactivity.ui.LocalizationActivity

import hk.com.quavonex.netzhome.Adapter.RuleUnitOptionsAdapter
import hk.com.quavonex.netzhome.Api.RetrofitAPI
import hk.com.quavonex.netzhome.Model.DeviceManager
import hk.com.quavonex.netzhome.Model.NexusDevice
import hk.com.quavonex.netzhome.R

class CreateRuleUnitActivity : LocalizationActivity() {

    /**
     * Set in onCreate before any other use; it always refers to this activity.
     */
    lateinit var mContext: Context
    lateinit var recyclerView: RecyclerView
    /**
     * Stays null for temperature sensors, which never build the adapter, so only the
     * non-temperature branches may dereference it.
     */
    var rulesUnitOptionsAdapter: RuleUnitOptionsAdapter? = null

    lateinit var next: ImageView
    lateinit var back: ImageView

    /**
     * These defaults are replaced in onCreate by getStringExtra, so they become null whenever an
     * extra is absent.
     */
    var ruleId: String? = ""
    var rule_unit_id: String? = ""
    var user_device_id: String? = ""
    /**
     * Resolved once in onCreate; initViews and both network calls rely on it being set.
     */
    var nexusDevice: NexusDevice? = null

    lateinit var temp_picker_ll: LinearLayout
    lateinit var tempOverbelowPicker: NumberPicker
    lateinit var tempValuePicker: NumberPicker
    lateinit var tempUnitPicker: NumberPicker



    /**
     * Nullable, so it is compared with == true and == false; a null value takes the create path on
     * Next but skips the single-option auto-create in initViews.
     */
    var isModifyRuleUnit: Boolean? = false
    /**
     * Without an OVER_LIMIT or BELOW_LIMIT value, these defaults leave the pickers on "over" and
     * 45.
     */
    var isOver: Boolean = true
    var value: String? = ""
    var tempStr = "45"
    /**
     * Picker-scale temperature in Celsius; initViews adds 20 to it to get the picker index.
     */
    var temp = tempStr.toInt()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_rule_unit)
        mContext = this


        // A new unit arrives without rule_unit_id or value, so both stay null and only
        // updateRuleUnit reads rule_unit_id.
        ruleId = intent?.getStringExtra("rule_id")
        rule_unit_id = intent?.getStringExtra("rule_unit_id")
        user_device_id = intent?.getStringExtra("user_device_id")
        isModifyRuleUnit = intent?.getBooleanExtra("isModifyRuleUnit", false)
        value = intent?.getStringExtra("value")


        // Any other value, including null, keeps the default direction and temperature.
        when(value){
            "OVER_LIMIT" -> {
                isOver = true;
                // If the value is OVER_LIMIT, this extra must be present and hold an integer.
                // Otherwise !! or toInt() throws and the activity crashes. It is the stored bound,
                // shifted by 40 from the Celsius value as RuleUnitAdapter shows it.
                tempStr = intent?.getStringExtra("temperatureAbove")!!
                // Example: a stored bound of "85" gives temp 45, which initViews shows at picker
                // index 65.
                temp = tempStr.toInt() - 40
            }
            "BELOW_LIMIT" -> {
                isOver = false;
                tempStr = intent?.getStringExtra("temperatureBelow")!!
                temp = tempStr.toInt() - 40
            }

        }

        // The device list is looked up by user_device_id; a null id skips the lookup and falls
        // into the early exit below.
        if(user_device_id != null){
            nexusDevice =
                DeviceManager.getSharedManager()?.getDeviceByUserDeviceId(user_device_id!!)
        }
        if (nexusDevice == null) {
            // The device list is refreshed and the screen closed before initViews, so initViews
            // never runs without a device.
            DeviceManager.getSharedManager().updateDeviceList()
            finish()
            return
        }

        //require nexusDevice

        initViews()
    }

    /**
     * Must run after nexusDevice is set, since the sensor type decides which editor is shown.
     */
    fun initViews() {

        temp_picker_ll = findViewById(R.id.temp_picker_ll)
        tempOverbelowPicker = findViewById(R.id.temp_picker_over_below)
        tempValuePicker = findViewById(R.id.temp_picker_value)
        tempUnitPicker = findViewById(R.id.temp_picker_unit)
        recyclerView = findViewById(R.id.activity_create_rule_unit_recyclerView)
        next = findViewById(R.id.header_next)
        back = findViewById(R.id.webview_back)

        next.visibility = View.VISIBLE
        // The same button serves both modes; isModifyRuleUnit picks the request to send.
        next.setOnClickListener {
            if (isModifyRuleUnit == true) {
                updateRuleUnit()
            } else {
                createRuleUnit()
            }
        }

        back.setOnClickListener {
            finish()
        }

        // nexusDevice is non-null here because onCreate returns before calling initViews when the
        // lookup fails.
        when(nexusDevice!!.sensorType){

            NexusDevice.SensorType.SensorTemperature -> {

                // Temperature sensors use only the pickers, so the option list is hidden.
                recyclerView.visibility = View.GONE

                // Part for the over/below picker
                val czValues = java.util.ArrayList<String>()
                czValues.add(resources.getString(R.string.rule_unit_over))
                czValues.add(resources.getString(R.string.rule_unit_below))
                val czarray = czValues.toTypedArray()
                // Index 0 means over and index 1 means below; createRuleUnit and updateRuleUnit
                // test these same indexes.
                tempOverbelowPicker.minValue = 0
                tempOverbelowPicker.maxValue = czarray.size - 1
                tempOverbelowPicker.displayedValues = czarray
                // Blocking descendant focus stops the picker's inner text field from taking focus,
                // so values are chosen by scrolling rather than typed.
                tempOverbelowPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                tempOverbelowPicker.setOnValueChangedListener { picker, oldVal, newVal ->
                    Log.v("Value: ", czarray.get(newVal))
                }
                if(isOver){
                    tempOverbelowPicker.value = 0
                } else {
                    tempOverbelowPicker.value = 1
                }

                // Part for temp value picker

                val tempValues = ArrayList<Int>() //a list of all selectable temperatures
                // 81 entries, so picker indexes 0 to 80 stand for -20 to 60 degrees.
                for (i in -20..60) { //-20 and 60 are our boundaries here
                    tempValues.add(i) //add each temperature to the list
                }

                // List toString gives a bracketed, comma-separated text; removing the brackets and
                // splitting on commas yields one display string per temperature.
                val datesString = tempValues.toString()

                val datesStringCompat = datesString.replace("[", "")
                    .replace("]", "")
                    .split(",")
                    .toTypedArray()

                // The picker works on indexes, and the displayed strings supply the temperatures;
                // index i shows i - 20.
                tempValuePicker.setMinValue(0) //from array first value
                tempValuePicker.setMaxValue(datesStringCompat.size - 1) //to array last value
                tempValuePicker.setDisplayedValues(datesStringCompat)
                tempValuePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);


                tempValuePicker.setOnValueChangedListener { picker, oldVal, newVal ->
                    //Log the newly selected value from picker
                    Log.v("Value: ", datesStringCompat.get(newVal))
                }

                // index 0 shows -20
                tempValuePicker.value = temp + 20



                // Part for temp unit picker

                val unitValues = java.util.ArrayList<String>()
                // Only one unit is offered, so this picker can only ever show Celsius.
                unitValues.add(resources.getString(R.string.Celsius))
                val unitValuesarray = unitValues.toTypedArray()
                tempUnitPicker.minValue = 0
                tempUnitPicker.maxValue = unitValuesarray.size - 1
                tempUnitPicker.displayedValues = unitValuesarray
                tempUnitPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                tempUnitPicker.setOnValueChangedListener { picker, oldVal, newVal ->
                    Log.v("Value: ", unitValuesarray.get(newVal))
                }


                tempOverbelowPicker.setDividerDrawable(ColorDrawable(this.getResources().getColor(R.color.accent)))
                tempValuePicker.setDividerDrawable(ColorDrawable(this.getResources().getColor(R.color.accent)))
                tempUnitPicker.setDividerDrawable(ColorDrawable(this.getResources().getColor(R.color.accent)))







            }

            else -> {
                temp_picker_ll.visibility = View.GONE
                // Options are listed top to bottom in a single column.
                recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                rulesUnitOptionsAdapter =
                    RuleUnitOptionsAdapter(
                        this,
                        nexusDevice!!.sensorType,
                        object : RuleUnitOptionsAdapter.OnItemClickListener {
                            override fun onItemClick(view: View, position: Int) {
                                // value is updated on each tap, while createRuleUnit and
                                // updateRuleUnit read the adapter's selectedIndex instead.
                                Log.v("item", getValueFromIndex(position, nexusDevice!!.sensorType))
                                value = getValueFromIndex(position, nexusDevice!!.sensorType)
                            }
                        })

                recyclerView.adapter = rulesUnitOptionsAdapter
                // Preselects the stored condition; a null or unknown value selects index 0.
                rulesUnitOptionsAdapter?.selectedIndex =
                    getIndexFromValue(value, nexusDevice?.sensorType)

                if (isModifyRuleUnit == false) {

                    // With only one possible option there is nothing to choose, so a new unit is
                    // created at once, still inside onCreate.
                    if(rulesUnitOptionsAdapter?.itemCount == 1){
                        createRuleUnit()
                    }
                }
            }

        }
    }


    /**
     * Bounds not in use are sent as the text "NULL", not as null values.
     */
    private fun createRuleUnit(){
        var deprecatedValue = ""
        var deprecatedOverValue = "NULL"
        var deprecatedBelowValue = "NULL";
        when(nexusDevice!!.sensorType){
            NexusDevice.SensorType.SensorTemperature -> {
                    if(tempOverbelowPicker.value == 0){

                    deprecatedValue = "OVER_LIMIT"
                    // Converts the picker index back to Celsius, e.g. index 65 gives "45"; the 40
                    // offset removed in onCreate is not added here.
                    deprecatedOverValue = (tempValuePicker.value - 20).toString()


                } else if (tempOverbelowPicker.value == 1){

                    deprecatedValue = "BELOW_LIMIT"
                    deprecatedBelowValue = (tempValuePicker.value - 20).toString()


                } else {
                    deprecatedValue = "CHANGED"
                }

            }
            else -> {
                // Non-temperature sensors send the string for the selected list position, with no
                // bounds.
                deprecatedValue = getValueFromIndex(rulesUnitOptionsAdapter!!.selectedIndex, nexusDevice!!.sensorType)
            }
        }




        // The activity closes only on success, so the user can retry after a failure.
        RetrofitAPI.createRuleUnit(ruleId,
            user_device_id, deprecatedValue, deprecatedOverValue, deprecatedBelowValue,
            object : RetrofitAPI.RetrofitCallback<String> {
                override fun onSuccess(result: String?) {

                    finish()
                }

                override fun onFail(code: String?) {

                    // A failure code of "422" shows the over-limit message; any other code, or
                    // null, shows the generic failure message.
                    if (code == "422") {
                        Toast.makeText(
                            this@CreateRuleUnitActivity,
                            R.string.rule_unit_create_over_limit,
                            Toast.LENGTH_LONG
                        ).show()

                    } else {
                        Toast.makeText(
                            this@CreateRuleUnitActivity,
                            R.string.rule_unit_create_fail,
                            Toast.LENGTH_LONG
                        ).show()

                    }

                }
            })
    }

    /**
     * Builds the same condition and bounds as createRuleUnit, then sends them together with
     * rule_unit_id.
     */
    private fun updateRuleUnit() {

        var deprecatedValue = ""
        var deprecatedOverValue = "NULL"
        var deprecatedBelowValue = "NULL";
        when(nexusDevice!!.sensorType){
            NexusDevice.SensorType.SensorTemperature -> {
                if(tempOverbelowPicker.value == 0){

                    deprecatedValue = "OVER_LIMIT"
                    deprecatedOverValue = (tempValuePicker.value - 20).toString()


                } else if (tempOverbelowPicker.value == 1){

                    deprecatedValue = "BELOW_LIMIT"
                    deprecatedBelowValue = (tempValuePicker.value - 20).toString()


                } else {
                    deprecatedValue = "CHANGED"
                }

            }
            else -> {
                deprecatedValue = getValueFromIndex(rulesUnitOptionsAdapter!!.selectedIndex, nexusDevice!!.sensorType)
            }
        }

        RetrofitAPI.updateRuleUnit(
            rule_unit_id,
            ruleId,
            user_device_id,
            deprecatedValue, deprecatedOverValue, deprecatedBelowValue,
            object : RetrofitAPI.RetrofitCallback<String> {
                override fun onSuccess(result: String?) {

                    finish()
                }

                override fun onFail(code: String?) {
                    // Every update failure shows the same message, whatever the code, and the
                    // screen stays open.
                    Toast.makeText(
                        this@CreateRuleUnitActivity,
                        R.string.rule_unit_update_fail,
                        Toast.LENGTH_LONG
                    ).show()
                }
            })
    }


    /**
     * Door sensors map 0 and 1 to the two transitions, and temperature sensors map 0 to 2 to over,
     * below and out of limit; every other index or sensor type gives "CHANGED".
     */
    private fun getValueFromIndex(index: Int, sensorType: NexusDevice.SensorType): String {
        when (sensorType) {
            NexusDevice.SensorType.SensorDoor -> {
                if (index == 0) {
                    return "CHANGED_FROM_CLOSE_TO_OPEN"
                } else if (index == 1) {
                    return "CHANGED_FROM_OPEN_TO_CLOSE"
                }

            }
            NexusDevice.SensorType.SensorTemperature -> {
                if (index == 0) {
                    return "OVER_LIMIT"
                } else if (index == 1) {
                    return "BELOW_LIMIT"
                } else if (index == 2) {
                    return "OUT_LIMIT"
                }
            }
            else -> {
                return "CHANGED"
            }
        }

        return "CHANGED"
    }

    /**
     * Inverse of getValueFromIndex; "CHANGED" maps back to 2 for doors, which getValueFromIndex
     * turns into "CHANGED" again by falling through.
     */
    private fun getIndexFromValue(value: String?, sensorType: NexusDevice.SensorType?): Int {

        sensorType?.let {
            when (sensorType) {
                NexusDevice.SensorType.SensorDoor -> {
                    when (value) {
                        "CHANGED_FROM_CLOSE_TO_OPEN" -> {
                            return 0
                        }
                        "CHANGED_FROM_OPEN_TO_CLOSE" -> {
                            return 1
                        }
                        "CHANGED" -> {
                            return 2
                        }
                    }
                }
                NexusDevice.SensorType.SensorTemperature -> {
                    when (value) {
                        "OVER_LIMIT" -> {
                            return 0
                        }
                        "BELOW_LIMIT" -> {
                            return 1
                        }
                        "OUT_LIMIT" -> {
                            return 2
                        }
                    }
                }
                else -> {
                }
            }
        }
        // A null sensor type, an unknown value or an unhandled sensor type all select index 0.
        return 0
    }

}
