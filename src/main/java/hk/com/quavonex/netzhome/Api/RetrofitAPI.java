/*
 * Wraps each backend call in a static helper that builds a Retrofit proxy from one lazily created
 * client, enqueues the request asynchronously and reports back through RetrofitCallback. Every
 * reply is read as an envelope: the body is turned back into JSON text with Gson, parsed into a
 * JSONObject, and its resCode is compared with "200". A matching code hands the data to onSuccess,
 * a different server code goes to onFail, and transport or parse errors are reported as "500".
 * Most helpers share the private callback adapter and pass on the whole body as a JSON string,
 * while createRule, listRule and viewRule read resData themselves. Rules fetched by listRule sit
 * in a static cache that the lookup methods read and createRule extends.
 */
package hk.com.quavonex.netzhome.Api;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.com.quavonex.netzhome.Model.Rule;
import hk.com.quavonex.netzhome.Model.RuleAction;
import hk.com.quavonex.netzhome.Model.RuleUnit;
import hk.com.quavonex.netzhome.Model.Scene;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import static hk.com.quavonex.netzhome.Model.Common.AppID;
import static hk.com.quavonex.netzhome.Model.Common.UserID;
import static hk.com.quavonex.netzhome.Model.Common.api_key_index;
import static hk.com.quavonex.netzhome.Model.Common.camera_API_key;
import static hk.com.quavonex.netzhome.Model.Common.operation_type;

/**
 * Every member is static, so the client, the rule cache and each request helper are shared by the
 * whole process.
 */
public class RetrofitAPI {

    /**
     * Cache of rules from the last successful listRule, or from setRules. It stays null until one
     * of them runs and is replaced as a whole; createRule adds the rule it made to it.
     */
    private static ArrayList<Rule> rules;

    /**
     * Returns the cached list object itself, not a copy, so changes the caller makes alter the
     * cache. It is null until listRule succeeds or setRules is called.
     */
    public static ArrayList<Rule> getRules() {
        return rules;
    }

    /**
     * Replaces the whole cache reference. Passing null clears it, after which getRuleById returns
     * null and findRuleById returns a new empty Rule.
     */
    public static void setRules(ArrayList<Rule> rules) {
        RetrofitAPI.rules = rules;
    }

    /**
     * Scans the cache in order and returns the first rule whose id equals rule_id, so with
     * duplicate ids the earliest one wins. It returns null both when the cache was never filled
     * and when nothing matches. For example, with the cache [r1, r2] and "r2", the second element
     * is returned.
     */
    public static Rule getRuleById(String rule_id){
        if(rules==null){
            return null;
        }
        for (Rule rule : rules){
            if(rule.getId().equals(rule_id)){
                return rule;
            }
        }
        return null;
    }

    /**
     * Does the same scan as getRuleById but never returns null. On a miss or an empty cache it
     * returns a freshly constructed Rule, so callers can call getters without a null check but can
     * only tell a miss apart by that rule's unset fields.
     */
    public static Rule findRuleById(String rule_id){
        if(rules!= null){
            for (Rule rule : rules){
                if(rule.getId().equals(rule_id)){
                    return rule;
                }
            }
        }
        return new Rule();

    }

    /**
     * Keys of the response envelope that every handler here reads: the status code, a message, and
     * the payload.
     */
    public static final String INDEX_CODE = "resCode";
    public static final String INDEX_MSG = "resMessage";
    public static final String INDEX_DATA = "resData";


    /**
     * Codes are compared as strings because resCode is read with getString, so success needs the
     * exact text "200". CODE_ERROR_500 is also produced locally for network failures and parse
     * exceptions, so onFail("500") does not prove the server itself answered 500.
     */
    public static final String CODE_SUCCESS = "200";
    public static final String CODE_ERROR_401 = "401";
    public static final String CODE_ERROR_403 = "403";
    public static final String CODE_ERROR_429 = "429";
    public static final String CODE_ERROR_422 = "422";
    public static final String CODE_ERROR_500= "500";

    /**
     * Built on the first request from RetrofitClient's configuration and reused by every later
     * call.
     */
    private static Retrofit retrofit = null;
    private static Retrofit getRetrofit(){
        if(retrofit == null){
            retrofit = RetrofitClient.getRetrofitClient();
        }
        return retrofit;
    }
    /**
     * onFail receives either the server's resCode, such as "401", or CODE_ERROR_500 for failures
     * raised on the client side.
     */
    public interface RetrofitCallback<T> {
        void onSuccess(T response);
        void onFail(String result);
    }

    /**
     * Sends the new rule's name with the imported UserID. On success it hands resData to the
     * caller as a JSONObject and also appends a Rule parsed from it to the cache.
     */
    public static void createRule(String ruleName, RetrofitCallback<JSONObject> retrofitCallback) {

        getRetrofit().create(API_Interface.class).CreateRule(ruleName,UserID).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                try {
                    // A reply with no body is written by Gson as the JSON literal null, which
                    // JSONObject rejects, so that case ends in the catch below. This method does
                    // not check isSuccessful and relies on that path instead.
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                    String returnCode = jsonObject.getString(INDEX_CODE);
                    switch (returnCode) {
                        case CODE_SUCCESS:
                            JSONObject jsonData = jsonObject.getJSONObject(INDEX_DATA);
                            // The rule is added only when a cache already exists, so a rule
                            // created before any listRule shows up only after the next listRule.
                            // The add runs before onSuccess, so a callback that calls getRules
                            // already sees the new rule.
                            if (rules != null) rules.add(new Gson().fromJson(jsonData.toString(), Rule.class));
                            retrofitCallback.onSuccess(jsonData);
                            break;
                        default:
                            // Forwards the server's own code unchanged, so callers can branch on
                            // values such as "401" or "429".
                            retrofitCallback.onFail(jsonObject.getString(INDEX_CODE));
                            break;
                    }
                } catch (Exception e) {
                    // Any exception inside the try becomes "500". That includes a missing key, a
                    // malformed resData, and an exception thrown by the caller's own onSuccess,
                    // which then also gets an onFail.
                    retrofitCallback.onFail(CODE_ERROR_500);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                retrofitCallback.onFail(CODE_ERROR_500);
            }
        });
    }

    /**
     * Fetches every rule for UserID, replaces the cache with the parsed list, and passes that same
     * list to the caller.
     */
    public static void listRule(RetrofitCallback<ArrayList<Rule>> retrofitCallback) {
        getRetrofit().create(API_Interface.class).ListRule(UserID).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                try {
                    Log.v("listRule", response.raw().toString());
                    // When body() is null, this toString call throws, and the catch reports "500"
                    // before any parsing starts.
                    Log.v("listRule", response.body().toString());
                    Gson gson = new Gson();
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    if (response.isSuccessful()) {
                        switch (jsonObject.getString(INDEX_CODE)) {
                            case CODE_SUCCESS:
                                // This local shadows the static rules field, so only the setRules
                                // call below updates the cache.
                                ArrayList<Rule> rules = new ArrayList<>();
                                // resData is read as text and parsed by Gson with a TypeToken,
                                // because a plain ArrayList class literal would lose the Rule
                                // element type.
                                rules = gson.fromJson(jsonObject.getString(INDEX_DATA), new TypeToken<ArrayList<Rule>>(){}.getType());
                                // The cache is replaced before the callback runs, so code in
                                // onSuccess can use getRuleById at once. Lists obtained earlier
                                // from getRules keep the old contents.
                                setRules(rules);
                                retrofitCallback.onSuccess(rules);
                                break;
                            default:
                                retrofitCallback.onFail(jsonObject.getString(INDEX_CODE));
                        }
                    } else {
                        retrofitCallback.onFail(jsonObject.getString(INDEX_CODE));
                    }

                } catch (Exception e) {
                    retrofitCallback.onFail(CODE_ERROR_500);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Transport failures such as no connection or a timeout are reported as "500", the
                // same code as a parse error.
                retrofitCallback.onFail(CODE_ERROR_500);
                Log.v("listRule", t.getMessage());
            }
        });
    }

    /**
     * Sends the id list with UserID and does not touch the cache, so getRules still holds the
     * deleted rules until the next listRule.
     */
    public static void deleteRules(ArrayList<String> rules, RetrofitCallback<String> callback) {
        getRetrofit().create(API_Interface.class).DeleteRules(UserID, rules).enqueue(callback(callback));
    }

    /**
     * Like deleteRules, this leaves the cached list unchanged.
     */
    public static void deleteRule(String rule_id, RetrofitCallback<String> callback) {
        getRetrofit().create(API_Interface.class).DeleteRule(UserID, rule_id).enqueue(callback(callback));
    }


    /**
     * Fetches one rule's full detail and builds the Rule by hand instead of letting Gson map the
     * whole object. The result goes only to the callback and is not written to the cache.
     */
    public static void viewRule(String rule_id, RetrofitCallback<Rule> retrofitCallback) {
        getRetrofit().create(API_Interface.class).ViewRule(UserID, rule_id).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                try {
                    Gson gson = new Gson();
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    Log.v("viewRule", jsonObject.toString());
                    // When the request was not successful, nothing in this block runs. A null body
                    // has already failed at the parse above and gone to the catch.
                    if (response.isSuccessful()) {
                        switch (jsonObject.getString(INDEX_CODE)) {
                            case CODE_SUCCESS:
                                JSONObject data = jsonObject.getJSONObject(INDEX_DATA);

                                Rule rule = new Rule();
                                // getString, getBoolean and getString on the lists throw when a
                                // key is missing, so an incomplete resData is reported as "500".
                                rule.setId(data.getString("id"));
                                rule.setName(data.getString("name"));
                                rule.setEnabled(data.getBoolean("is_enabled"));
                                // isNull is true for an absent key and for a JSON null. In either
                                // case effective_time keeps the Rule default instead of becoming
                                // the text "null" or throwing.
                                if(!data.isNull("effective_time")){
                                    rule.setEffective_time(data.getString("effective_time"));
                                }

                                ArrayList<RuleAction> ruleActions = new ArrayList<>();
                                // getString returns the array's JSON text, which Gson then parses
                                // into typed RuleAction objects. The same pattern is used for
                                // allRuleUnits below.
                                ruleActions = gson.fromJson(data.getString("allRuleActions"), new TypeToken<ArrayList<RuleAction>>(){}.getType());
                                rule.setRuleActions(ruleActions);
                                Log.v("RuleActions", ruleActions.toString());

                                ArrayList<RuleUnit> ruleUnits = new ArrayList<>();
                                ruleUnits = gson.fromJson(data.getString("allRuleUnits"), new TypeToken<ArrayList<RuleUnit>>(){}.getType());
                                rule.setRuleUnits(ruleUnits);
                                Log.v("RuleUnits", ruleUnits.toString());

                                retrofitCallback.onSuccess(rule);
                                break;
                            default:
                                retrofitCallback.onFail(jsonObject.getString(INDEX_CODE));
                                break;
                        }
                    }


                } catch (Exception e) {
                    retrofitCallback.onFail(CODE_ERROR_500);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                retrofitCallback.onFail(CODE_ERROR_500);
            }

        });
    }

    /**
     * The enabled flag is sent as a String, so the caller chooses its exact text form. The cached
     * Rule is not updated here.
     */
    public static void updateRule(String rule_id, String name, String enabled, String effective_time, RetrofitCallback<String> callback) {
        getRetrofit().create(API_Interface.class).UpdateRule(UserID, rule_id, name, enabled, effective_time).enqueue(callback(callback));
    }

    /**
     * Creates one condition unit under rule_id. The four unit_* values are passed through
     * unchanged, and the caller gets the whole envelope as JSON text.
     */
    public static void createRuleUnit(String rule_id, String unit_type, String unit_value, String unit_operator, String unit_target, RetrofitCallback<String> callback) {
        getRetrofit().create(API_Interface.class).CreateRuleUnit(UserID,rule_id,unit_type,unit_value,unit_operator,unit_target).enqueue(callback(callback));
    }

    public static void deleteRuleUnit(String rule_id, String rule_unit_id, RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).DeleteRuleUnit(UserID,rule_id,rule_unit_id).enqueue(callback(callback));
    }

    /**
     * Sends every unit field again, not only the changed ones. Callers pass the current values for
     * the fields they keep.
     */
    public static void updateRuleUnit(String rule_id,String rule_unit_id,String unit_type,String unit_value, String unit_operator,String unit_target,RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).UpdateRuleUnit(UserID,rule_id,rule_unit_id,unit_type,unit_value,unit_operator,unit_target).enqueue(callback(callback));
    }

    /**
     * actions is passed through as an already formatted string. This class does not build or check
     * its content.
     */
    public static void createRuleAction(String rule_id, String action_type ,String actions , RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).CreateRuleAction(UserID,rule_id,action_type,actions).enqueue(callback(callback));
    }

    public static void updateRuleAction(String rule_id, String rule_action_id ,String actions , RetrofitCallback<String> callback){
        Log.v("rule_id", rule_id);
        Log.v("rule_action_id", rule_action_id);
        Log.v("actions", actions);
        getRetrofit().create(API_Interface.class).UpdateRuleAction(UserID,rule_id,rule_action_id,actions).enqueue(callback(callback));
    }

    /**
     * The ids are handed to DeleteRuleAction in the order shown, action id first and rule id
     * second.
     */
    public static void deleteRuleAction(String rule_id, String rule_action_id, RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).DeleteRuleAction(UserID,rule_action_id,rule_id).enqueue(callback(callback));
    }

    public static void changeUserPassword(String old_password,String new_password, RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).ChangeUserPassword(UserID, old_password, new_password).enqueue(callback(callback));
    }

    /**
     * This call carries AppID and the email instead of UserID, so it can run before a user is
     * signed in.
     */
    public static void resetUserPassword(String new_password, String email, RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).ResetUserPassword(email, AppID, new_password).enqueue(callback(callback));
    }

    public static void login(String email,String password,String fcm_token, RetrofitCallback<String> callback){
        // Adds the imported AppID, operation_type and api_key_index plus the fixed literal "F" to
        // the credentials. The reply goes to the caller as raw JSON, and nothing is stored here.
        getRetrofit().create(API_Interface.class).Login(email,password,fcm_token, AppID, operation_type,api_key_index,"F").enqueue(callback(callback));
    }

    /**
     * The operation_type parameter shadows the statically imported field, so the caller's value is
     * sent, not the one from Common.
     */
    public static void logout(String fcm_token,String operation_type, RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).Logout(fcm_token,operation_type).enqueue(callback(callback));
    }

    public static void getUserInformation(RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).GetUserInformation(UserID).enqueue(callback(callback));
    }

    public static void updateAllDevicesChange(RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).UpdateAllDevicesChange(UserID).enqueue(callback(callback));
    }

    public static void setUserNickName(String NickName,RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).SetUserNickName(UserID,NickName).enqueue(callback(callback));
    }

    public static void checkAppMinimumVersion(RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).checkAppMinimumVersion(AppID).enqueue(callback(callback));
    }

    /**
     * Sends only the filter. Unlike most helpers, no UserID is added.
     */
    public static void listDevice(String filter, RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).ListDevice(filter).enqueue(callback(callback));
    }

    /**
     * Sends the device id and both flags with no UserID.
     */
    public static void setLocalAlarm(String device_id, String isLocalAlarm, String state, RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).SetLocalAlarm(device_id, isLocalAlarm, state).enqueue(callback(callback));
    }




    public static void viewDevice(String device_id, RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).ViewDevice(UserID,device_id).enqueue(callback(callback));
    }

    public static void deleteDevice(String device_id, RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).DeleteDevice(UserID,device_id).enqueue(callback(callback));
    }

    public static void deleteMultiDevice(String device_ids, RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).DeleteMultiDevice(UserID,device_ids).enqueue(callback(callback));
    }

    public static void updateUserToken(String modify_user_token,String platform,RetrofitCallback<String> callback){
        // The three fixed literals are sent as they stand with every call. Only the token and the
        // platform come from the caller.
        getRetrofit().create(API_Interface.class).UpdateUserToken(UserID, "F", "1", "1", modify_user_token, platform).enqueue(callback(callback));
    }

    public static void resendActivationEmail(String type ,RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).ResendActivationEmail(AppID, type).enqueue(callback(callback));
    }

    public static void updateUserMode(String user_mode , RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).UpdateUserMode(UserID, user_mode).enqueue(callback(callback));
    }

    public static void getUserMode(RetrofitCallback<String> callback){
        // Works the same as the other helpers; the Call is only held in a local before it is
        // enqueued.
        Call<Object> stringCall = getRetrofit().create(API_Interface.class).GetUserMode(UserID);
        stringCall.enqueue(callback(callback));
    }

    public static void setDeviceMode(String device_id,String value, String minute, RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).SetDeviceMode(UserID, device_id, value, minute).enqueue(callback(callback));
    }

    public static void wpSetControl(String device_id,String power,String share, RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).WPSetControl(UserID, device_id, power, share).enqueue(callback(callback));
    }

    public static void wpSetTimer(String device_id,String value, String minute, RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).WPSetTimer(UserID, device_id, value, minute).enqueue(callback(callback));
    }


    /**
     * Maps the boolean to the text the request carries: true becomes "1" and false becomes "0".
     */
    public static void confirmPairing(String device_id, boolean isConfirm, RetrofitCallback<String> callback){
        String confirm = "0";
        if(isConfirm){
            confirm = "1";
        }
        getRetrofit().create(API_Interface.class).ConfirmPairing(UserID, device_id, confirm).enqueue(callback(callback));
    }

    public static void getDeviceTemperture(String device_id, RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).GetDeviceTemperature(UserID, device_id).enqueue(callback(callback));

    }

    public static void setDeviceTempertureBound(String device_id, String lowBound,String upBound, RetrofitCallback<String> callback){
        // Sends the fixed literals "1" and "F_ALERT_USERS" along with the two bounds. The getter
        // below sends the same "F_ALERT_USERS" literal.
        getRetrofit().create(API_Interface.class).SetDeviceTempertureBound(UserID, device_id, "1", lowBound, upBound, "F_ALERT_USERS").enqueue(callback(callback));
    }

    public static void getDeviceTempertureBound(String device_id , RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).GetDeviceTempertureBound(UserID, device_id, "F_ALERT_USERS").enqueue(callback(callback));
    }

    public static void setDeviceScheduler(String device_id, String scheduler, RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).SetDeviceScheduler(UserID, device_id, scheduler).enqueue(callback(callback));
    }

    public static void setDeviceTimeZone(String device_id, String timezone_offset, RetrofitCallback<String> callback){
        // Adds the fixed literals "timezone" and "1" after the caller's offset.
        getRetrofit().create(API_Interface.class).SetDeviceTimeZone(UserID, device_id, timezone_offset,"timezone","1").enqueue(callback(callback));
    }

    public static void getWPCurrentHistory(String device_id, String device_type, RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).GetWPCurrentHistory(UserID, device_id, device_type).enqueue(callback(callback));
    }

    public static void checkTimezoneSetting(String device_id, RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).CheckTimezoneSetting(UserID, device_id).enqueue(callback(callback));
    }

    public static void setWLValue(String device_id, String WLBool, RetrofitCallback<String> callback){
        // Uses the same SetWLValue request as setWLBrightnessValue. Only the last argument
        // differs, "N" here and "BRIGHTNESS" there, so that tag decides how the value is read.
        getRetrofit().create(API_Interface.class).SetWLValue(UserID,device_id,WLBool,"N").enqueue(callback(callback));
    }

    public static void setWLBrightnessValue(String device_id, String brightnessValue, RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).SetWLValue(UserID,device_id,brightnessValue,"BRIGHTNESS").enqueue(callback(callback));

    }

    public static void setWLColor(String device_id, String red_value, String green_value,String blue_value, RetrofitCallback<String> callback){
        // The three channel values are sent as separate strings, with the fixed tag "COLOR".
        getRetrofit().create(API_Interface.class).SetWLColor(UserID,device_id,red_value,green_value,blue_value,"COLOR").enqueue(callback(callback));
    }

    public static void setWLColorTemp(String device_id, String colorTempValue, RetrofitCallback<String> callback){
        // Sends the single temperature value with the tag "COLOR_TEMP".
        getRetrofit().create(API_Interface.class).SetWLColorTemp(UserID,device_id,colorTempValue,"COLOR_TEMP").enqueue(callback(callback));

    }

    public static void updateDeviceTitle(String device_id, String nickName, RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).UpdateDeviceTitle(UserID, device_id, nickName).enqueue(callback(callback));

    }

    public static void updateDeviceRoomId(String device_id, String room_id, RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).UpdateDeviceRoomId(UserID, device_id, room_id).enqueue(callback(callback));
    }

    public static void setDeviceDST(String device_id, String Is_DST_Mode,RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).SetDeviceDST(UserID, device_id, Is_DST_Mode).enqueue(callback(callback));

    }


    public static void setDeviceSensitivity( String device_id,String percentage,RetrofitCallback<String> callback){
        // Sends the fixed literal "S" before the caller's percentage.
        getRetrofit().create(API_Interface.class).SetDeviceSensitivity(UserID, device_id,"S",percentage).enqueue(callback(callback));
    }

    public static void listDeviceHistory(String device_id, RetrofitCallback<String> callback){
        // Only the device id is sent; no UserID is added.
        getRetrofit().create(API_Interface.class).ListDeviceHistory(device_id).enqueue(callback(callback));
    }

    public static void updateDeviceOrdering(ArrayList<String> items, RetrofitCallback<String> callback){
        // Turns the list into a comma-joined string. For example, [a1, b2, c3] prints as "[a1, b2,
        // c3]" and becomes "a1,b2,c3". Because every space is removed, any space inside an id is
        // dropped as well.
        String itemIDs = items.toString().replace("[","").replace("]","").replace(" ","");
        getRetrofit().create(API_Interface.class).UpdateDeviceOrdering(UserID,itemIDs).enqueue(callback(callback));
    }

    //Multi Control
    public static void multiControl_Power(String device_ids, String power, RetrofitCallback<String> callback){
        // device_ids is a single string that the caller has already formatted, unlike
        // updateDeviceOrdering, which joins a list itself.
        getRetrofit().create(API_Interface.class).MultiControl_Power(UserID, device_ids, power).enqueue(callback(callback));
    }

    public static void multiControl_Light_Color_RGB(String device_ids, String red, String green,String blue, RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).MultiControl_Light_Color_RGB(UserID, device_ids, red, green, blue).enqueue(callback(callback));
    }

    public static void multiControl_Light_Color(String device_ids, String color, RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).MultiControl_Light_Color(UserID, device_ids, color).enqueue(callback(callback));
    }

    public static void multiControl_Light_Color_Brightness(String device_ids, String brightness, RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).MultiControl_Light_Color_Brightness(UserID, device_ids, brightness).enqueue(callback(callback));
    }

    public static void multiControl_Mode(String device_ids, String mode, RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).MultiControl_Mode(UserID,device_ids,mode).enqueue(callback(callback));
    }

    public static void checkDeviceUDIDIsPaired( String udid,RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).CheckDeviceUDIDIsPaired(UserID, udid).enqueue(callback(callback));
    }

    public static void shareDevice(String device_id, String email_list, RetrofitCallback<String> callback){
        // Adds AppID next to the caller's email list.
        getRetrofit().create(API_Interface.class).ShareDevice(UserID, device_id, email_list, AppID).enqueue(callback(callback));
    }

    public static void multiControl_Light_Color_White_Kelvin(String device_ids, String kelvin,RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).MultiControl_Light_Color_White_Kelvin(UserID, device_ids, kelvin).enqueue(callback(callback));
    }

    public static void getReceivedDevices(RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).GetReceivedDevices(UserID).enqueue(callback(callback));
    }

    public static void acceptReceivedDevice( String device_id,RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).AcceptDevice(UserID,device_id).enqueue(callback(callback));
    }

    public static void rejectReceivedDevice(String device_id,RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).RejectDevice(UserID,device_id).enqueue(callback(callback));
    }

    public static void checkCameraUDIDValid( String UDID,String camera_name,RetrofitCallback<String> callback){
        // Each camera helper appends the imported camera_API_key to its request.
        getRetrofit().create(API_Interface.class).CheckCameraUDIDValid(UserID,UDID,camera_name,camera_API_key).enqueue(callback(callback));

    }

    public static void checkCameraListValid( ArrayList<String> UDIDs,RetrofitCallback<String> callback){
        // The UDID list is passed to the interface as a list and is not joined into a string here.
        getRetrofit().create(API_Interface.class).CheckCameraListValid(UserID, UDIDs, camera_API_key).enqueue(callback(callback));

    }

    public static void shareCameraWithTarget(String camera_id, String emails,RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).ShareCameraWithTarget(UserID, camera_id, emails, camera_API_key).enqueue(callback(callback));

    }

    public static void deleteCameraWithTarget(String camera_id, String emails,RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).DeleteCameraWithTarget(UserID, camera_id, emails, camera_API_key).enqueue(callback(callback));
    }


    /**
     * action_details is passed as preformatted text, and the new scene comes back only inside the
     * raw JSON envelope.
     */
    public static void createScene( String title,String action_details,RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).CreateScene(UserID,title,action_details).enqueue(callback(callback));
    }

    public static void deleteScene( ArrayList<String> sceneIDs,RetrofitCallback<String> callback){
        // The scene ids are sent as a list. No local scene state is kept or updated.
        getRetrofit().create(API_Interface.class).DeleteScene(UserID, sceneIDs).enqueue(callback(callback));
    }

    public static void listScene(RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).ListScene(UserID).enqueue(callback(callback));
    }

    public static void executeScene(String sceneID,RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).ExecuteScene(UserID,sceneID).enqueue(callback(callback));

    }

    public static void updateScene(String sceneID,String name,String data,RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).UpdateScene(UserID,sceneID,name,data).enqueue(callback(callback));
    }

    public static void viewScene(String scene_id,RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).ViewScene(UserID,scene_id).enqueue(callback(callback));
    }

    public static void updateSceneOrder(ArrayList<Scene> scenes,RetrofitCallback<String> callback){
        // Collects the scene ids in the list order and then reverses them. For example, scenes [A,
        // B, C] send the ids [C, B, A].
        ArrayList<String> items= new ArrayList<>();
        for (int i=0; i< scenes.size(); i++){
            items.add(scenes.get(i).getId());
        }

        Collections.reverse(items);
        Log.v("items",items.toString());

        getRetrofit().create(API_Interface.class).UpdateSceneOrder(UserID, items).enqueue(callback(callback));
    }

    public static void addSceneToDevice(String scene_id,String device_id,String isSceneActive,RetrofitCallback<String> callback){
        // isSceneActive is sent as the caller's string.
        getRetrofit().create(API_Interface.class).AddSceneToDevice(UserID,scene_id,device_id,isSceneActive).enqueue(callback(callback));
    }

    public static void createSceneAction(String scene_id,String action_type,String actions,RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).CreateSceneAction(UserID,scene_id,action_type,actions).enqueue(callback(callback));
    }

    public static void deleteSceneAction(String scene_id,String scene_action_id,RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).DeleteSceneAction(UserID,scene_id,scene_action_id).enqueue(callback(callback));
    }

    public static void updateSceneAction(String scene_id,String scene_action_id,String actions,RetrofitCallback<String> callback){
        // Replaces an action's content with the given actions string. The scene and action ids
        // select which one.
        getRetrofit().create(API_Interface.class).UpdateSceneAction(UserID,scene_id,scene_action_id,actions).enqueue(callback(callback));
    }


    //Place Group
    public static void addPlaceGroup(String title,String photo,RetrofitCallback<String> callback){
        // photo is sent as a plain string parameter, not as a multipart file like uploadImage.
        getRetrofit().create(API_Interface.class).AddPlaceGroup(UserID,title,photo).enqueue(callback(callback));
    }

    public static void updatePlaceGroup(String place_group_id,String title,String photo,RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).UpdatePlaceGroup(UserID,place_group_id,title,photo).enqueue(callback(callback));

    }

    public static void deletePlaceGroup(String place_group_id,RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).DeletePlaceGroup(UserID,place_group_id).enqueue(callback(callback));
    }

    public static void listPlaceGroup(RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).ListPlaceGroup(UserID).enqueue(callback(callback));
    }

    public static void viewPlaceGroup(String place_group_id,RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).ViewPlaceGroup(UserID,place_group_id).enqueue(callback(callback));
    }

    public static void updatePlaceGroupOrder(ArrayList<String> items,RetrofitCallback<String> callback){
        // Unlike updateSceneOrder, the id list is sent in the order given, with no reversal.
        getRetrofit().create(API_Interface.class).UpdatePlaceGroupOrder(UserID,items).enqueue(callback(callback));
    }

    //Place Group Room
    public static void addPlaceGroupRoom(String place_group_id,String title,String photo_ver_tab, String placeholder_hor_tab,String photo_hor_tab,RetrofitCallback<String> callback){
        // Passes all three photo or placeholder strings as given. The caller supplies each of
        // them.
        getRetrofit().create(API_Interface.class).AddPlaceGroupRoom(UserID,place_group_id,title,photo_ver_tab,placeholder_hor_tab,photo_hor_tab).enqueue(callback(callback));
    }

    public static void deletePlaceGroupRoom(String place_group_id, ArrayList<String> place_group_rooms, RetrofitCallback<String> callback){
        // Removes the listed rooms from one place group in a single request.
        getRetrofit().create(API_Interface.class).DeletePlaceGroupRoom(UserID,place_group_id,place_group_rooms).enqueue(callback(callback));
    }

    public static void listPlaceGroupRoom(String place_group_id,RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).ListPlaceGroupRoom(UserID,place_group_id).enqueue(callback(callback));
    }

    public static void updatePlaceGroupRoom(String place_group_id,String place_group_room_id, String title,String photo_ver_ta, String placeholder_hor_tab,String photo_hor_tab,RetrofitCallback<String> callback){
        // Like addPlaceGroupRoom, every field is resent, so unchanged values must be passed again.
        getRetrofit().create(API_Interface.class).UpdatePlaceGroupRoom(UserID,place_group_id,place_group_room_id,title,photo_ver_ta,placeholder_hor_tab,photo_hor_tab).enqueue(callback(callback));
    }

    public static void updatePlaceGroupRoomOrder(String place_group_id, ArrayList<String> items,RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).UpdatePlaceGroupRoomOrder(UserID,place_group_id,items).enqueue(callback(callback));
    }

    public static void viewPlaceGroupRoom(String place_group_id,String place_group_room_id,RetrofitCallback<String> callback){
        getRetrofit().create(API_Interface.class).ViewPlaceGroupRoom(UserID,place_group_id,place_group_room_id).enqueue(callback(callback));
    }


    // Checks the response code and hands the raw JSON body to the caller on success.
    private static Callback<Object> callback(RetrofitCallback<String> retrofitCallback){
        // Each helper gets a new adapter bound to its own RetrofitCallback, so no state is shared
        // between requests.
        return new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                try {
                    Gson gson = new Gson();
                    // onSuccess receives this full envelope text, including resCode and
                    // resMessage, not just resData. Callers read resData from it themselves.
                    String result = gson.toJson(response.body());
                    JSONObject jsonObject = new JSONObject(gson.toJson(response.body()));
                    // Retrofit leaves body() null for non-2xx replies, and such replies have
                    // already failed at the parse above.
                    if (response.isSuccessful()) {
                        switch (jsonObject.getString(INDEX_CODE)) {
                            case CODE_SUCCESS:
                                retrofitCallback.onSuccess(result);
                                break;
                            default:
                                retrofitCallback.onFail(jsonObject.getString(INDEX_CODE));
                                break;
                        }
                    }
                } catch (Exception e) {
                    // As in createRule, an exception thrown by the caller's onSuccess is also
                    // caught here and turned into an onFail("500").
                    retrofitCallback.onFail(CODE_ERROR_500);
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                retrofitCallback.onFail(CODE_ERROR_500);
            }

        };
    }

    public static void uploadImage(File file,String device_id, RetrofitCallback<String> callback) {
        // OkHttp reads the file when the request body is written, so the file must still exist
        // when the queued call is sent.
        RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), file);
        // The file goes in the multipart field "picData" under its own file name. uploadProfilePic
        // uses the field "thumbnail" instead.
        MultipartBody.Part body = MultipartBody.Part.createFormData("picData", file.getName(), reqFile);
        getRetrofit().create(API_Interface.class).uploadImage(UserID, device_id, body).enqueue(callback(callback));
    }

    public static void uploadProfilePic(File file, RetrofitCallback<String> callback) {
        // Builds the same kind of image part as uploadImage, with no device id. Only UserID goes
        // with the picture.
        RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("thumbnail", file.getName(), reqFile);
        getRetrofit().create(API_Interface.class).uploadProfilePic(UserID, body).enqueue(callback(callback));
    }



}
