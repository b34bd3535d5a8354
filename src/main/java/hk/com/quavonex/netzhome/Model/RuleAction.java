/*
 * Represents one action of a rule: the target device id, the owning rule id and an actions JSON
 * string. setActions keeps the raw string and calls parseJson, which copies the recognized keys
 * (POWER, COLOR, COLOR_RGB, COLOR_WHITE, SENSOR_MODE, LOCAL_ALARM, PUSH_LOCAL_ALERT and
 * SENSITIVITY) into typed fields read by the getters. toString turns only the four raw fields back
 * into JSON, so the parsed fields are derived state and are not carried with it.
 */
package hk.com.quavonex.netzhome.Model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class RuleAction {
    @SerializedName("id")
    String id;
    @SerializedName("rule_id")
    String rule_id;
    @SerializedName("user_device_id")
    String user_device_id;
    /**
     * When Gson fills this field through the annotation, it is set directly and parseJson does not
     * run, so the parsed getters stay null until setActions or parseJson is called.
     */
    @SerializedName("actions")
    String actions;

    /**
     * Filled only by parseJson or its setter; null means the key was absent or was JSON null.
     */
    private String powerString;
    private String colorString;
    private String colorRGBString;
    /**
     * An Integer rather than an int, so an absent COLOR_WHITE stays null instead of reading as 0.
     */
    private Integer color_white;
    private String localAlertString;
    private String sensorModeString;
    private String sensitivityString;
    private String pushLocalAlertString;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRule_id() {
        return rule_id;
    }

    public void setRule_id(String rule_id) {
        this.rule_id = rule_id;
    }

    public String getUser_device_id() {
        return user_device_id;
    }

    public void setUser_device_id(String user_device_id) {
        this.user_device_id = user_device_id;
    }

    public String getActions() {
        return actions;
    }

    /**
     * Parsing merges into the existing fields: a key missing from the new string leaves the value
     * from an earlier call in place.
     */
    public void setActions(String actions) {
        this.actions = actions;
        parseJson(actions);
    }

    public String getPowerString() {
        return powerString;
    }

    public void setPowerString(String powerString) {
        this.powerString = powerString;
    }

    public String getSensitivityString() {
        return sensitivityString;
    }

    public void setSensitivityString(String sensitivityString) {
        this.sensitivityString = sensitivityString;
    }

    public String getLocalAlertString() {
        return localAlertString;
    }

    public void setLocalAlertString(String localAlertString) {
        this.localAlertString = localAlertString;
    }

    public String getSensorModeString() {
        return sensorModeString;
    }

    public void setSensorModeString(String sensorModeString) {
        this.sensorModeString = sensorModeString;
    }

    public String getColorString() {
        return colorString;
    }

    public String getColorRGBString() {
        return colorRGBString;
    }

    public Integer getColorWhite() {
        return color_white;
    }

    public void setColorString(String colorString) {
        this.colorString = colorString;
    }

    public String getPushLocalAlertString() {
        return pushLocalAlertString;
    }

    public void setPushLocalAlertString(String pushLocalAlertString) {
        this.pushLocalAlertString = pushLocalAlertString;
    }

    /**
     * Each key is copied only if it is present and not JSON null. Keys are read in order, so
     * {"POWER":"ON","COLOR_WHITE":"x","SENSITIVITY":"HIGH"} sets powerString to "ON", then getInt
     * throws on "x". The exception is printed, and sensitivityString keeps its earlier value.
     */
    public void parseJson(String jsonString) {
        try {
            JSONObject jObj = new JSONObject(jsonString);
            //check json data is null or not
            if (!jObj.isNull("POWER"))
                this.powerString = jObj.getString("POWER");

            if (!jObj.isNull("COLOR"))
                this.colorString = jObj.getString("COLOR");

            if (!jObj.isNull("COLOR_RGB"))
                this.colorRGBString = jObj.getString("COLOR_RGB");

            // getInt also accepts numeric strings such as "50"; anything else throws and ends
            // parsing.
            if (!jObj.isNull("COLOR_WHITE"))
                this.color_white = jObj.getInt("COLOR_WHITE");

            if (!jObj.isNull("SENSOR_MODE"))
                this.sensorModeString = jObj.getString("SENSOR_MODE");

            if (!jObj.isNull("LOCAL_ALARM"))
                this.localAlertString = jObj.getString("LOCAL_ALARM");

            if (!jObj.isNull("PUSH_LOCAL_ALERT"))
                this.pushLocalAlertString = jObj.getString("PUSH_LOCAL_ALERT");

            if (!jObj.isNull("SENSITIVITY"))
                this.sensitivityString = jObj.getString("SENSITIVITY");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * org.json drops a key whose value is null, so unset fields are left out of the output rather
     * than written as null.
     */
    @Override
    public String toString() {
        JSONObject job = new JSONObject();
        try {
            job.put("id", id);
            job.put("rule_id", rule_id);
            job.put("user_device_id", user_device_id);
            job.put("actions", actions);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return job.toString();
    }
}
