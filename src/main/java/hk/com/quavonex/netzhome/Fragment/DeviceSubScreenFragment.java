/*
 * Base for the device sub-screen fragments: each one supplies a title and a SubScreenType, may
 * override updateView to refresh its data, and becomeActive/becomeInactive flip the protected
 * isActivate flag.
 */
package hk.com.quavonex.netzhome.Fragment;

import androidx.fragment.app.Fragment;

abstract public class DeviceSubScreenFragment extends Fragment {

    public enum SubScreenType {
        SubScreenSetting,
        SubScreenHistory,
        SubScreenScheduler,
        SubScreenTemperature,
        SubScreenLightColor,
        SubScreenSmartButton
    }

    protected boolean isActivate;
    public int position;

    public abstract String getTitle();
    public abstract SubScreenType getType();


    public String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Empty by default, so callers can call it on any sub-screen, whether or not that screen
     * refreshes.
     */
    public void updateView() {
    }

    public void becomeActive()
    {
        isActivate = true;
    }

    public void becomeInactive()
    {
        isActivate = false;
    }
}
