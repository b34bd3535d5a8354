package hk.com.quavonex.netzhome.Model;

import com.google.gson.annotations.SerializedName;

/**
 * The reply of getDeviceDetails as Gson reads it: the fields that NexusDevice.update does not keep.
 */
public class Device {
    private String features;
    @SerializedName("is_lost")
    private boolean isLost;
    private DeviceFeverData deviceFeverData;
    private SubDevicesFeverData subDevicesFeverData;

    public String getFeatures() {
        return features;
    }

    public boolean getIsLost() {
        return isLost;
    }

    public DeviceFeverData getDeviceFeverData() {
        return deviceFeverData;
    }

    public SubDevicesFeverData getSubDevicesFeverData() {
        return subDevicesFeverData;
    }

    public static class DeviceFeverData {
        /** The device's LAN address, four hex bytes joined by dots ("C0.A8.01.0A"). */
        @SerializedName("I")
        private String i;
        private String key;
        /** The light's colour temperature; null while the light is in RGB mode. */
        private String colorKelvin;

        public String getI() {
            return i;
        }

        public String getKey() {
            return key;
        }

        public String getColorKelvin() {
            return colorKelvin;
        }
    }

    public static class SubDevicesFeverData {
        @SerializedName("00")
        private SubDevicesFeverDataModel s00;
        @SerializedName("01")
        private SubDevicesFeverDataModel s01;
        @SerializedName("02")
        private SubDevicesFeverDataModel s02;

        public SubDevicesFeverDataModel get00() {
            return s00;
        }

        public SubDevicesFeverDataModel get01() {
            return s01;
        }

        public SubDevicesFeverDataModel get02() {
            return s02;
        }
    }
}
