package hk.com.quavonex.netzhome.Fragment

import android.graphics.Color
import hk.com.quavonex.netzhome.Model.Common
import hk.com.quavonex.netzhome.Model.Device

/**
 * The colour page of the bulbs in Common.NEW_LIGHT_BULBS: LightColorSetting's page, keeping the
 * colour the server last reported for the detail screen's colour mark.
 */
class LightColorSetting2 : LightColorSetting() {

    enum class REQUESTMODE { POWER_ON, POWER_OFF }

    /** The power change the detail screen is making while the bulb answers on the LAN. */
    var direct_requesting_mode: REQUESTMODE? = null

    var mColorResponse: ColorResponse? = null
        private set

    /** Reads the colour value N ("02", then red, green, blue, brightness, white) and the colour temperature. */
    fun updateView(device: Device) {
        val n = device.deviceFeverData.colorValue
        fun channel(i: Int) = Integer.parseInt(n.substring(2 + 4 * i, 6 + 4 * i), 16) * 255 / 22222
        mColorResponse = ColorResponse(Color.rgb(channel(0), channel(1), channel(2)),
                device.deviceFeverData.colorKelvin?.toInt())
    }

    class ColorResponse(val colorRGB: Int, private val kelvin: Int?) {
        fun getRGBFromKelvin(): Int = Common.getKelvinDisplayColor(kelvin!!)
    }

    companion object {
        fun newInstance() = LightColorSetting2()
    }
}
