/*
 * Holds one condition of a rule. Gson field names cover its id, owning rule id, device id, unit
 * key and user id, plus two threshold strings for internal triggers above and below a level. The
 * class only stores and returns these values and does no comparison itself. The string constants
 * name limit conditions and open/close change conditions; each equals its own identifier, for code
 * that compares against them.
 */
package hk.com.quavonex.netzhome.Model;

import com.google.gson.annotations.SerializedName;

public class RuleUnit {
    public static final String OVER_LIMIT = "OVER_LIMIT";
    public static final String BELOW_LIMIT = "BELOW_LIMIT";
    public static final String OUT_LIMIT = "OUT_LIMIT";

    public static final String CHANGED_FROM_OPEN_TO_CLOSE = "CHANGED_FROM_OPEN_TO_CLOSE";
    public static final String CHANGED_FROM_CLOSE_TO_OPEN = "CHANGED_FROM_CLOSE_TO_OPEN";
    public static final String CHANGED = "CHANGED";

    @SerializedName("id")
    String id;
    @SerializedName("rule_id")
    String rule_id;
    @SerializedName("user_device_id")
    String user_device_id;
    @SerializedName("unit_key")
    String unit_key;
    @SerializedName("userId")
    String userId;

    /**
     * Public and also exposed through getters, so it can be read or written either way. It is kept
     * as a string, so any numeric meaning is up to the caller.
     */
    @SerializedName("F_INTERNAL_TRIGGER_ABOVE")
    public String F_INTERNAL_TRIGGER_ABOVE;
    @SerializedName("F_INTERNAL_TRIGGER_BELOW")
    public String F_INTERNAL_TRIGGER_BELOW;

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

    public String getUnit_key() {
        return unit_key;
    }

    public void setUnit_key(String unit_key) {
        this.unit_key = unit_key;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getF_INTERNAL_TRIGGER_ABOVE() {
        return F_INTERNAL_TRIGGER_ABOVE;
    }

    public void setF_INTERNAL_TRIGGER_ABOVE(String f_INTERNAL_TRIGGER_ABOVE) {
        this.F_INTERNAL_TRIGGER_ABOVE = f_INTERNAL_TRIGGER_ABOVE;
    }

    public String getF_INTERNAL_TRIGGER_BELOW() {
        return F_INTERNAL_TRIGGER_BELOW;
    }

    public void setF_INTERNAL_TRIGGER_BELOW(String f_INTERNAL_TRIGGER_BELOW) {
        this.F_INTERNAL_TRIGGER_BELOW = f_INTERNAL_TRIGGER_BELOW;
    }
}
