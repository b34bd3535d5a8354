/*
 * A single shared listener that ignores the picker and both values, and logs the same "/" string
 * on every change.
 */
package hk.com.quavonex.netzhome.Activity

import android.util.Log
import android.widget.NumberPicker

internal object RuleTimerValueChangedListener : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        // Cleared picker: always logs a placeholder
        val data1 = "/"
        Log.v("Value: ", data1)
    }
}
