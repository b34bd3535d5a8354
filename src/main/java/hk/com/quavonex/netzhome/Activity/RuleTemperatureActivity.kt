/*
 * Shows a temperature rule editor built from three number pickers: a direction (over or below), a
 * whole-degree value from -40 to 80, and a single fixed unit. onCreate reads the "isOver" and
 * "temp" extras into fields, falling back to true and 38. It must do this before initView, because
 * initView uses those fields to preselect the first two pickers. Value changes are only logged,
 * and no selection is sent anywhere.
 */
package hk.com.quavonex.netzhome.Activity

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.widget.NumberPicker
import androidx.appcompat.app.AppCompatActivity
import hk.com.quavonex.netzhome.R

class RuleTemperatureActivity : AppCompatActivity() {
    lateinit var numberPicker1: NumberPicker
    lateinit var numberPicker2: NumberPicker
    lateinit var numberPicker3: NumberPicker
    var isOver: Boolean = true
    var temp: Int = 38

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rule_temperature)

        isOver = intent.getBooleanExtra("isOver", true)
        temp = intent.getIntExtra("temp", 38)
        initView()
    }

    fun initView() {
        numberPicker1 = findViewById(R.id.numberPicker1)
        val data1 = arrayOf("over", "below")
        val myValChangedListener1 = NumberPicker.OnValueChangeListener { _, _, newVal ->
            Log.v("Value: ", data1[newVal])
        }
        (numberPicker1 as NumberPicker).apply {
            minValue = 0
            maxValue = 1
            displayedValues = data1
            descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            setOnValueChangedListener(myValChangedListener1)
            // Index 0 shows "over" and index 1 shows "below", so isOver set to false selects
            // "below".
            value = if (isOver) 0 else 1
        }
        numberPicker2 = findViewById(R.id.numberPicker2)
        val arrayList = ArrayList<Int>()
        for (x in -40..80) {
            arrayList.add(x)
        }
        val dataString = arrayList.toString()

        // The list prints as "[-40, -39, ..., 80]", so removing the brackets and splitting on
        // commas gives 121 labels. Every label after the first keeps a leading space, for example
        // " -39".
        val data2 = dataString.replace("[", "").replace("]", "").split(",").toTypedArray()
        val myValChangedListener2 = NumberPicker.OnValueChangeListener { _, _, newVal ->
            Log.v("Value: ", data2[newVal])
        }
        (numberPicker2 as NumberPicker).apply {
            minValue = 0
            // The indices run from 0 to 120. For example, a temp of 38 selects index 78, whose
            // label is "38".
            maxValue = data2.size - 1
            displayedValues = data2
            descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            setOnValueChangedListener(myValChangedListener2)
            // Index 0 of the picker corresponds to -40
            value = temp + 40
        }
        numberPicker3 = findViewById(R.id.numberPicker3)
        val data3 =
            arrayOf(resources.getString(R.string.Celsius))
        val myValChangedListener3 = NumberPicker.OnValueChangeListener { _, _, newVal ->
            Log.v("Value: ", data3[newVal])
        }
        (numberPicker3 as NumberPicker).apply {
            minValue = 0
            // With only one entry and equal min and max, this picker cannot be scrolled to another
            // value.
            maxValue = 0
            displayedValues = data3
            descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            setOnValueChangedListener(myValChangedListener3)
        }

        // All three pickers get the same accent-coloured divider.
        numberPicker1.setDividerDrawable(
            ColorDrawable(
                resources.getColor(
                    R.color.accent
                )
            )
        )
        numberPicker2.setDividerDrawable(
            ColorDrawable(
                resources.getColor(
                    R.color.accent
                )
            )
        )
        numberPicker3.setDividerDrawable(
            ColorDrawable(
                resources.getColor(
                    R.color.accent
                )
            )
        )
    }
}
