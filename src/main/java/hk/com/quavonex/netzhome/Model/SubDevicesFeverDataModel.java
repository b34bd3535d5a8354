package hk.com.quavonex.netzhome.Model;

import com.google.gson.JsonElement;

/**
 * One plug of a device's "subDevicesFeverData": its state L ("00" off, "01" on) and its timers.
 */
public class SubDevicesFeverDataModel {
    private String L;
    private JsonElement timers;

    public String getL() {
        return L;
    }

    /** The timers as the text of a JSON array, whether they came as an array or as its text. */
    public String getTimers() {
        if (timers == null || timers.isJsonNull())
            return null;
        return timers.isJsonPrimitive() ? timers.getAsString() : timers.toString();
    }
}
