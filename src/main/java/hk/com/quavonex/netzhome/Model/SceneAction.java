/*
 * Represents one action inside a scene: the scene and action ids, the target NexusDevice and an
 * actions JSON string. setActions stores the raw string and runs the private parseJson, which
 * copies POWER, COLOR, COLOR_RGB, COLOR_WHITE, SENSOR_MODE, LOCAL_ALARM and SENSITIVITY into typed
 * fields. Unlike RuleAction, it has no PUSH_LOCAL_ALERT field, and setActions is the only way to
 * trigger parsing.
 */
package hk.com.quavonex.netzhome.Model;

import org.json.JSONObject;

public class SceneAction {
    private String sceneId;
    private String actionId;
    private String actions;

    private String powerString;
    private String colorString;
    private String color_rgb_string;
    /**
     * An Integer, so a missing COLOR_WHITE stays null rather than 0.
     */
    private Integer color_white;
    private String localAlertString;
    private String sensorModeString;
    private String sensitivityString;

    /**
     * Attached by callers through setNexusDevice; it is not derived from the actions string.
     */
    private NexusDevice nexusDevice;

    public NexusDevice getNexusDevice() {
        return nexusDevice;
    }

    public void setNexusDevice(NexusDevice nexusDevice) {
        this.nexusDevice = nexusDevice;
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
        return color_rgb_string;
    }

    public Integer getColorWhite() {
        return color_white;
    }

    public void setColorString(String colorString) {
        this.colorString = colorString;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getActions() {
        return actions;
    }

    /**
     * This is the only path that fills the parsed fields. Keys missing from a later string keep
     * their earlier values.
     */
    public void setActions(String actions) {
        this.actions = actions;
        parseJson(actions);
    }

    /**
     * Copies each key only when it is present and not JSON null. Any exception, such as malformed
     * JSON or a non-numeric COLOR_WHITE, is printed and stops parsing, so
     * {"COLOR_WHITE":"x","SENSITIVITY":"LOW"} leaves sensitivityString unchanged.
     */
    private void parseJson(String jsonString) {
        try {
            JSONObject jObj = new JSONObject(jsonString);
            //check json data is null or not
            if (!jObj.isNull("POWER"))
                this.powerString = jObj.getString("POWER");

            if (!jObj.isNull("COLOR"))
                this.colorString = jObj.getString("COLOR");

            if (!jObj.isNull("COLOR_RGB"))
                this.color_rgb_string = jObj.getString("COLOR_RGB");

            if (!jObj.isNull("COLOR_WHITE"))
                this.color_white = jObj.getInt("COLOR_WHITE");

            if (!jObj.isNull("SENSOR_MODE"))
                this.sensorModeString = jObj.getString("SENSOR_MODE");

            if (!jObj.isNull("LOCAL_ALARM"))
                this.localAlertString = jObj.getString("LOCAL_ALARM");

            if (!jObj.isNull("SENSITIVITY"))
                this.sensitivityString = jObj.getString("SENSITIVITY");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
