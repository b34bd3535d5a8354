/*
 * Models an automation rule. Gson field names cover its id, name, enabled flag, the device ids
 * used by its conditions and actions, and an effective time string. Its condition and action
 * objects are held in the public lists ruleUnits and ruleActions. toString writes a compact JSON
 * object of the identifying fields. getIsTimerEnabled passes the effective time string to
 * NexusWPDevice.Timer to decide whether a timer is on.
 */
package hk.com.quavonex.netzhome.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class Rule {
    @SerializedName("id")
    String id;
    @SerializedName("name")
    String name;
    @SerializedName("is_enabled")
    boolean is_enabled;

    @SerializedName("allRuleUnitsUserDeviceID")
    String[] allRuleUnitsUserDeviceID;

    @SerializedName("allRuleActionsUserDeviceID")
    String[] allRuleActionsUserDeviceID;

    @SerializedName("effective_time")
    String effective_time;

    public ArrayList<RuleUnit> ruleUnits;
    public ArrayList<RuleAction> ruleActions;
    public boolean isSelected;

    public boolean isEnabled() {
        return is_enabled;
    }

    public void setEnabled(boolean enabled) {
        is_enabled = enabled;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getAllRuleUnitsUserDeviceID() {
        return allRuleUnitsUserDeviceID;
    }

    public void setAllRuleUnitsUserDeviceID(String[] allRuleUnitsUserDeviceID) {
        this.allRuleUnitsUserDeviceID = allRuleUnitsUserDeviceID;
    }

    public String[] getAllRuleActionsUserDeviceID() {
        return allRuleActionsUserDeviceID;
    }

    public void setAllRuleActionsUserDeviceID(String[] allRuleActionsUserDeviceID) {
        this.allRuleActionsUserDeviceID = allRuleActionsUserDeviceID;
    }

    /**
     * Writes id, name, is_enabled and the two id arrays. A null becomes an empty string or an
     * empty JSON array, and effective_time and the rule lists are left out. If a put fails, the
     * exception is printed and whatever was already added is returned.
     */
    @Override
    public String toString() {
        JSONObject job = new JSONObject();
        try {
            job.put("id", getId() == null ? "" : getId());
            job.put("name", getName() == null ? "" : getName());
            job.put("is_enabled", isEnabled());
            job.put("allRuleUnitsUserDeviceID", new JSONArray(Arrays.asList(getAllRuleUnitsUserDeviceID() == null ? new String[0] : getAllRuleUnitsUserDeviceID())));
            job.put("allRuleActionsUserDeviceID", new JSONArray(Arrays.asList(getAllRuleActionsUserDeviceID() == null ? new String[0] : getAllRuleActionsUserDeviceID())));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return job.toString();
    }

    /**
     * A rule counts as null when its id is unset, whatever its other fields hold.
     */
    public boolean isNull() {
        return getId() == null;
    }

    /**
     * Returns a fresh empty list when none is set. That list is not stored, so items added to it
     * are lost; call setRuleActions to attach a list.
     */
    public ArrayList<RuleAction> getRuleActions() {
        return ruleActions == null ? new ArrayList<>() : ruleActions;
    }

    public void setRuleActions(ArrayList<RuleAction> ruleActions) {
        this.ruleActions = ruleActions;
    }

    /**
     * Same as getRuleActions: a missing list gives a new empty list that is not kept.
     */
    public ArrayList<RuleUnit> getRuleUnits() {
        return ruleUnits == null ? new ArrayList<>() : ruleUnits;
    }

    public void setRuleUnits(ArrayList<RuleUnit> ruleUnits) {
        this.ruleUnits = ruleUnits;
    }

    public String getEffective_time() {
        return effective_time;
    }

    public void setEffective_time(String effective_time) {
        this.effective_time = effective_time;
    }

    /**
     * False whenever effective_time is null. Otherwise the string is parsed again by
     * NexusWPDevice.Timer on every call, and its enable flag is returned.
     */
    public boolean getIsTimerEnabled() {
        if (effective_time != null) {
            return new NexusWPDevice.Timer(effective_time).getIsEnable();
        }

        return false;
    }
}
