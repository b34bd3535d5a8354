/*
 * Declares the Retrofit service for the app's cloud backend. Each method maps to one endpoint
 * path, resolved against the base URL that RetrofitClient supplies, and lists its request values
 * by wire name. Most calls POST a URL-encoded form. Two are GETs with query parameters, and two
 * are multipart uploads. Each method returns Call<Object>, so nothing is sent until the caller
 * executes or enqueues it, and the Gson converter parses each response generically into maps,
 * lists, strings, doubles and booleans. Several methods share one path and differ only in the
 * fields or query values they send, and those fields are what tell the calls apart.
 */
package hk.com.quavonex.netzhome.Api;

import java.util.ArrayList;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The interface is package-private, so only code in the Api package can name it when calling
 * Retrofit.create.
 */
interface API_Interface {

    /**
     * AcceptDevice and RejectDevice post to the same path. The only difference is the field name,
     * "accept" here and "reject" there, and both carry the given id.
     */
    @FormUrlEncoded
    @POST("smart/share/acceptShare")
    Call<Object> AcceptDevice(@Field("userId") String userId,
                              @Field("accept") String deviceId);

    @FormUrlEncoded
    @POST("smart/place_group/add")
    Call<Object>AddPlaceGroup(@Field("userId")String userId,
                              @Field("name")String name,
                              @Field("thumbnail")String thumbnail);


    /**
     * The query string written into the path is sent on every call. The room_Type parameter goes
     * out under the field name "type".
     */
    @FormUrlEncoded
    @POST("smart/place_group_room/add?expand=thumnbail")
    Call<Object>AddPlaceGroupRoom(@Field("userId")String userId,
                                  @Field("place_group_id")String place_group_id,
                                  @Field("name")String name,
                                  @Field("type")String room_Type,
                                  @Field("thumbnail")String thumbnail,
                                  @Field("notification_mode")String notification_mode);


    /**
     * deviceCmd is also used by SetDeviceDST, SetDeviceMode, UpdateDeviceRoomId and
     * UpdateDeviceTitle. Only the field names differ, and here they are scene1 and scene2.
     */
    @FormUrlEncoded
    @POST("smart/device/deviceCmd")
    Call<Object>AddSceneToDevice(@Field("userId")String userId,
                                 @Field("deviceId")String deviceId,
                                 @Field("scene1")String scene,
                                 @Field("scene2")String scene2);


    /**
     * Both passwords travel in the form body, not the URL.
     */
    @FormUrlEncoded
    @POST("smart/user/setPwd")
    Call<Object> ChangeUserPassword(@Field("userId") String userId,
                                    @Field("oldpwd") String oldPassword,
                                    @Field("newpwd") String newPassword);

    /**
     * For a list-valued field, Retrofit writes one pair per element in list order. Two MACs a and
     * b give mac_addresses[]=a&mac_addresses[]=b, and an empty list sends no pair at all.
     */
    @FormUrlEncoded
    @POST("smart/device/check")
    Call<Object> CheckCameraListValid(@Field("userId") String userId,
                                      @Field("mac_addresses[]") ArrayList<String> deviceId,
                                      @Field("api_key") String apiKey);

    /**
     * The serialNumber parameter is sent as "deviceId".
     */
    @FormUrlEncoded
    @POST("smart/device/is_activated")
    Call<Object> CheckCameraUDIDValid(@Field("userId") String userId,
                                      @Field("deviceId") String serialNumber,
                                      @Field("mac_address") String macAddress,
                                      @Field("api_key") String apiKey);

    /**
     * This path has no smart/ prefix, but it resolves against the same base URL.
     */
    @FormUrlEncoded
    @POST("userdevice/can-pair")
    Call<Object> CheckDeviceUDIDIsPaired(@Field("userId") String userId,
                                         @Field("deviceId") String serialNumber);

    /**
     * CheckTimezoneSetting and GetDeviceTemperature build identical requests: the same path,
     * expand value and fields. ViewDevice hits the same path with a wider expand.
     */
    @FormUrlEncoded
    @POST("smart/device/getDeviceDetails?expand=deviceFeverData")
    Call<Object> CheckTimezoneSetting(@Field("userId") String userId,
                                          @Field("deviceId") String deviceId);
    @FormUrlEncoded
    @POST("smart/user/isPairing")
    Call<Object> ConfirmPairing(@Field("userId") String userId,
                                @Field("deviceId") String serialNumber,
                                @Field("clear_other") String isClearOther);
    /**
     * The parameters run name first and then userId, unlike the other calls. Both are Strings, so
     * swapped arguments still compile.
     */
    @FormUrlEncoded
    @POST("rule/create")
    Call<Object>CreateRule(@Field("name")String name,
                           @Field("userId")String userId);


    /**
     * actions is one string field, so any structure inside it must already be encoded by the
     * caller.
     */
    @FormUrlEncoded
    @POST("rule-action/create")
    Call<Object>CreateRuleAction(@Field("userId")String userId,
                                 @Field("rule_id")String rule_id,
                                 @Field("user_device_id")String user_device_id,
                                 @Field("actions")String actions);

    /**
     * The trigger thresholds are strings. A null one is left out of the body.
     */
    @FormUrlEncoded
    @POST("ruleunit/create")
    Call<Object>CreateRuleUnit(@Field("userId")String userId,
                               @Field("rule_id")String rule_id,
                               @Field("user_device_id")String user_device_id,
                               @Field("unit_key")String unit_key,
                               @Field("F_INTERNAL_TRIGGER_ABOVE")String f_internal_trigger_above,
                               @Field("F_INTERNAL_TRIGGER_BELOW")String f_internal_trigger_below);

    @FormUrlEncoded
    @POST("scene/create")
    Call<Object>CreateScene(@Field("userId")String userId,
                            @Field("icon")String icon,
                            @Field("name")String name);

    @FormUrlEncoded
    @POST("scene-action/create")
    Call<Object>CreateSceneAction(@Field("userId")String userId,
                                  @Field("scene_id")String scene_id,
                                  @Field("user_device_id")String user_device_id,
                                  @Field("actions")String actions);

    /**
     * Sends the same four fields as ShareCameraWithTarget and differs only in its path.
     */
    @FormUrlEncoded
    @POST("smart/device/special-delete")
    Call<Object>DeleteCameraWithTarget(@Field("userId")String userId,
                                       @Field("target_username")String otherUserId,
                                       @Field("userdevice_ids")String deviceId,
                                       @Field("api_key")String apiKey);
    /**
     * Unbinds a single deviceId. DeleteMultiDevice instead sends userdevice_ids as one string.
     */
    @FormUrlEncoded
    @POST("smart/device/deviceUnbind")
    Call<Object> DeleteDevice(@Field("userId") String userId,
                              @Field("deviceId") String deviceId);

    /**
     * All ids travel in a single string field, unlike the repeated-key lists used elsewhere.
     */
    @FormUrlEncoded
    @POST("smart/device/delete")
    Call<Object>DeleteMultiDevice(@Field("userId")String userId,
                                  @Field("userdevice_ids")String deviceIds);
    @FormUrlEncoded
    @POST("smart/place_group/delete")
    Call<Object>DeletePlaceGroup(@Field("userId")String userId,
                                 @Field("id")String place_group_id);


    /**
     * Each element of id_array is sent as its own id[] pair.
     */
    @FormUrlEncoded
    @POST("smart/place_group_room/delete")
    Call<Object>DeletePlaceGroupRoom(@Field("userId")String userId,
                                     @Field("place_group_id")String placegroup_id,
                                     @Field("id[]")ArrayList<String> id_array);

    /**
     * DeleteRule and DeleteRules post to the same path. This one sends a single "id", while
     * DeleteRules sends repeated "id[]" pairs.
     */
    @FormUrlEncoded
    @POST("rule/delete")
    Call<Object>DeleteRule(@Field("userId")String userId,
                           @Field("id")String rule_ids);

    @FormUrlEncoded
    @POST("rule-action/delete")
    Call<Object>DeleteRuleAction(@Field("userId")String userId,
                                 @Field("id")String rule_action_id,
                                 @Field("rule_id")String rule_id);


    @FormUrlEncoded
    @POST("ruleunit/delete")
    Call<Object>DeleteRuleUnit(@Field("userId")String userId,
                               @Field("id")String rule_unit_id,
                               @Field("rule_id")String rule_id);

    @FormUrlEncoded
    @POST("rule/delete")
    Call<Object>DeleteRules(@Field("userId")String userId,
                            @Field("id[]")ArrayList<String> rule_ids);


    /**
     * Scenes use the key "ids[]", while rules and rooms use "id[]".
     */
    @FormUrlEncoded
    @POST("scene/delete")
    Call<Object>DeleteScene(@Field("userId")String userId,
                            @Field("ids[]")ArrayList<String> scene_ids);

    @FormUrlEncoded
    @POST("scene-action/delete")
    Call<Object>DeleteSceneAction(@Field("userId")String userId,
                                  @Field("scene_id")String scene_id,
                                  @Field("id")String scene_action_id);

    @GET("scene/execute")
    Call<Object>ExecuteScene(@Query("userId")String userId,
                             @Query("id")String scene_id);
    @FormUrlEncoded
    @POST("smart/device/getDeviceDetails?expand=deviceFeverData")
    Call<Object> GetDeviceTemperature(@Field("userId") String userId,
                                      @Field("deviceId") String deviceId);

    /**
     * type picks which stored value is read. SetDeviceTempertureBound writes with the same type
     * field.
     */
    @FormUrlEncoded
    @POST("smart/device/get_user_dependent_data")
    Call<Object>GetDeviceTempertureBound(@Field("userId")String userId,
                                         @Field("deviceId")String deviceId,
                                         @Field("type")String type);

    @FormUrlEncoded
    @POST("smart/share/getShare")
    Call<Object> GetReceivedDevices(@Field("userId") String userId);


    /**
     * Posts only userId to smart/user/update. SetUserNickName and uploadProfilePic use the same
     * path with more data.
     */
    @FormUrlEncoded
    @POST("smart/user/update")
    Call<Object> GetUserInformation(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("smart/user/getAlertMode")
    Call<Object>GetUserMode(@Field("userId")String userId);

    /**
     * subId selects the sub-unit, as it also does in WPSetControl and WPSetTimer.
     */
    @FormUrlEncoded
    @POST("smart/device/getcurrentreadings")
    Call<Object> GetWPCurrentHistory(@Field("userId") String userId,
                                     @Field("deviceId") String serialNumber,
                                     @Field("subId") String subId);

    @FormUrlEncoded
    @POST("smart/device/deviceList")
    Call<Object> ListDevice(@Field("userId") String userId);

    /**
     * Sends only deviceId, with no userId.
     */
    @FormUrlEncoded
    @POST("smart/device/deviceHist")
    Call<Object>ListDeviceHistory(@Field("deviceId")String deviceId);
    @FormUrlEncoded
    @POST("smart/place_group/list")
    Call<Object>ListPlaceGroup(@Field("userId")String userId);

    @FormUrlEncoded
    @POST("smart/place_group_room/list")
    Call<Object>ListPlaceGroupRoom(@Field("userId")String userId,
                                   @Field("place_group_id")String place_group_id);

    /**
     * expand asks the server to include the device ids linked to each rule's actions and units.
     */
    @FormUrlEncoded
    @POST("rule/list?expand=allRuleActionsUserDeviceID,allRuleUnitsUserDeviceID")
    Call<Object>ListRule(@Field("userId")String userId);


    @FormUrlEncoded
    @POST("scene/list")
    Call<Object>ListScene(@Field("userId")String userId);

    /**
     * Seven fields are sent in this order. token, operation_type, api_key_index and platform also
     * reappear in UpdateUserToken.
     */
    @FormUrlEncoded
    @POST("smart/user/login")
    Call<Object> Login(@Field("username") String username,
                       @Field("password") String password,
                       @Field("token") String token,
                       @Field("appId") String appId,
                       @Field("operation_type") String operationType,
                       @Field("api_key_index") String apiKeyIndex,
                       @Field("platform") String platform);

    @FormUrlEncoded
    @POST("smart/user/logout")
    Call<Object> Logout(@Field("userId") String userId,
                        @Field("token") String token);

    /**
     * Every MultiControl_ method posts to multi-device-control and differs only in its action
     * query value. userdevice_ids is one string.
     */
    @FormUrlEncoded
    @POST("smart/device/multi-device-control?action=LIGHT_COLOR")
    Call<Object>MultiControl_Light_Color(@Field("userId")String userId,
                                         @Field("userdevice_ids") String deviceIds,
                                         @Field("value") String color);

    @FormUrlEncoded
    @POST("smart/device/multi-device-control?action=LIGHT_COLOR_BRIGHTNESS")
    Call<Object>MultiControl_Light_Color_Brightness(@Field("userId")String userId,
                                                    @Field("userdevice_ids") String deviceIds,
                                                    @Field("value") String brightness);

    /**
     * The colour is split into three fields. Passing "255", "0", "0" sends
     * value[r]=255&value[g]=0&value[b]=0.
     */
    @FormUrlEncoded
    @POST("smart/device/multi-device-control?action=LIGHT_COLOR_RGB")
    Call<Object>MultiControl_Light_Color_RGB(@Field("userId")String userId,
                                             @Field("userdevice_ids") String deviceIds,
                                             @Field("value[r]") String value_red,
                                             @Field("value[g]") String value_green,
                                             @Field("value[b]") String value_blue);

    @FormUrlEncoded
    @POST("smart/device/multi-device-control?action=LIGHT_COLOR_WHITE_KELVIN")
    Call<Object>MultiControl_Light_Color_White_Kelvin(@Field("userId")String userId,
                                                      @Field("userdevice_ids") String deviceIds,
                                                      @Field("value") String white_kelvin);

    @FormUrlEncoded
    @POST("smart/device/multi-device-control?action=NOTIFICATION")
    Call<Object>MultiControl_Mode(@Field("userId")String userId,
                                  @Field("userdevice_ids") String deviceIds,
                                  @Field("value") String value);

    @FormUrlEncoded
    @POST("smart/device/multi-device-control?action=POWER")
    Call<Object>MultiControl_Power(@Field("userId")String userId,
                                   @Field("userdevice_ids") String deviceIds,
                                   @Field("value") String value);


    @FormUrlEncoded
    @POST("smart/share/acceptShare")
    Call<Object> RejectDevice(@Field("userId") String userId,
                              @Field("reject") String deviceId);

    @FormUrlEncoded
    @POST("smart/user/resendActivation")
    Call<Object> ResendActivationEmail(@Field("appId") String appId,
                                       @Field("email") String email);


    /**
     * lang goes into the URL query while appId and username go into the body. The email parameter
     * is sent as "username".
     */
    @FormUrlEncoded
    @POST("smart/user/resetpwd")
    Call<Object> ResetUserPassword(@Query("lang") String lang,
                                   @Field("appId") String appId,
                                   @Field("username") String email);

    @FormUrlEncoded
    @POST("smart/device/deviceCmd")
    Call<Object> SetDeviceDST(@Field("userId") String userId,
                              @Field("deviceId") String serialNumber,
                              @Field("dst") String value);

    /**
     * Both is_enabled and notice_mode are passed as text exactly as the caller gives them.
     */
    @FormUrlEncoded
    @POST("smart/device/deviceCmd")
    Call<Object> SetDeviceMode(@Field("userId") String userId,
                               @Field("deviceId") String deviceId,
                               @Field("is_enabled") String isNotificationEnabled,
                               @Field("notice_mode") String mode);

    /**
     * The in_alert parameter is sent under the name "not_in_alert".
     */
    @FormUrlEncoded
    @POST("smart/device/set_not_in_alert")
    Call<Object> SetDeviceScheduler(@Field("userId") String userId,
                                    @Field("deviceId") String serialNumber,
                                    @Field("not_in_alert") String in_alert);

    /**
     * commandCodeValueUpdate is shared with SetDeviceTimeZone and the SetWL methods. key names the
     * setting and value carries its new content.
     */
    @FormUrlEncoded
    @POST("smart/device/commandCodeValueUpdate")
    Call<Object>SetDeviceSensitivity(@Field("userId")String userId,
                                     @Field("deviceId")String deviceId,
                                     @Field("key")String key,
                                     @Field("value")String value);

    /**
     * Besides type, this sends saveonly, value and key. GetDeviceTempertureBound reads back with
     * the same type.
     */
    @FormUrlEncoded
    @POST("smart/device/set_user_dependent_data")
    Call<Object> SetDeviceTempertureBound(@Field("userId")String userId,
                                          @Field("deviceId")String deviceId,
                                          @Field("saveonly")String isSaveOnly,
                                          @Field("value")String value,
                                          @Field("key")String key,
                                          @Field("type")String type);

    @FormUrlEncoded
    @POST("smart/device/commandCodeValueUpdate")
    Call<Object>SetDeviceTimeZone(@Field("userId")String userId,
                                  @Field("deviceId")String deviceId,
                                  @Field("value")String value,
                                  @Field("key")String key,
                                  @Field("saveonly")String saveonly);

    @FormUrlEncoded
    @POST("smart/device/setlocalalarm")
    Call<Object>SetLocalAlarm(@Field("userId")String userId,
                              @Field("deviceId")String deviceId,
                              @Field("localalarm")String localalarm);

    @FormUrlEncoded
    @POST("smart/user/update")
    Call<Object> SetUserNickName(@Field("userId") String userId,
                                 @Field("nickname") String nickname);

    /**
     * Like SetDeviceSensitivity, but the value is split into value[r], value[g] and value[b]
     * alongside key.
     */
    @FormUrlEncoded
    @POST("smart/device/commandCodeValueUpdate")
    Call<Object>SetWLColor(@Field("userId") String userId,
                           @Field("deviceId") String deviceId,
                           @Field("value[r]")String value_red,
                           @Field("value[g]")String value_green,
                           @Field("value[b]")String value_blue,
                           @Field("key")String value_key);

    @FormUrlEncoded
    @POST("smart/device/commandCodeValueUpdate")
    Call<Object>SetWLColorTemp(@Field("userId") String userId,
                              @Field("deviceId") String deviceId,
                              @Field("value") String value,
                              @Field("key")String value_key);

    @FormUrlEncoded
    @POST("smart/device/commandCodeValueUpdate")
    Call<Object> SetWLValue(@Field("userId") String userId,
                            @Field("deviceId") String deviceId,
                            @Field("value") String value,
                            @Field("key")String key);
    @FormUrlEncoded
    @POST("smart/device/special-share")
    Call<Object> ShareCameraWithTarget(@Field("userId")String userId,
                                 @Field("target_username")String otherUserId,
                                 @Field("userdevice_ids")String deviceId,
                                 @Field("api_key")String apiKey);

    /**
     * Shares by the other user's email, together with appId, instead of by target username as
     * ShareCameraWithTarget does.
     */
    @FormUrlEncoded
    @POST("smart/share/shareDevice")
    Call<Object> ShareDevice(@Field("userId") String userId,
                             @Field("deviceId") String serialNumber,
                             @Field("email") String otherEmail,
                             @Field("appId") String appId);

    @FormUrlEncoded
    @POST("smart/device/resetChange")
    Call<Object> UpdateAllDevicesChange(@Field("userId") String userId);

    /**
     * The new order travels as one string under "deviceId".
     */
    @FormUrlEncoded
    @POST("smart/device/deviceSeq")
    Call<Object> UpdateDeviceOrdering(@Field("userId") String userId,
                                      @Field("deviceId") String newDeviceIDList);

    @FormUrlEncoded
    @POST("smart/device/deviceCmd")
    Call<Object> UpdateDeviceRoomId(@Field("userId") String userId,
                                    @Field("deviceId") String serialNumber,
                                    @Field("place_group_room_id") String roomId);

    @FormUrlEncoded
    @POST("smart/device/deviceCmd")
    Call<Object> UpdateDeviceTitle(@Field("userId") String userId,
                                   @Field("deviceId") String serialNumber,
                                   @Field("title") String deviceName);

    /**
     * Sends the same name and thumbnail fields as AddPlaceGroup, plus the group's id.
     */
    @FormUrlEncoded
    @POST("smart/place_group/update?expand=thumbnail")
    Call<Object>UpdatePlaceGroup(@Field("userId")String userId,
                                 @Field("id")String place_group_id,
                                 @Field("name")String name,
                                 @Field("thumbnail")String thumbnail);


    /**
     * Because of the leading slash, Retrofit resolves this path from the host root and drops any
     * path part of the base URL. The other reorder calls are relative.
     */
    @FormUrlEncoded
    @POST("/user/reorder-items?type=PLACEGROUP")
    Call<Object> UpdatePlaceGroupOrder(@Field("userId")String userId,
                                       @Field("items[]")ArrayList<String> items);

    @FormUrlEncoded
    @POST("smart/place_group_room/update?expand=thumnbail")
    Call<Object>UpdatePlaceGroupRoom(@Field("userId")String userId,
                                     @Field("id")String room_id,
                                     @Field("place_group_id")String place_group_id,
                                     @Field("name")String name,
                                     @Field("type")String room_type,
                                     @Field("thumbnail")String thumbnail,
                                     @Field("notification_mode")String notification_mode);


    /**
     * Sends the room id plus one items[] pair per entry, in list order.
     */
    @FormUrlEncoded
    @POST("user/reorder-items?type=PLACEGROUPROOM")
    Call<Object> UpdatePlaceGroupRoomOrder(@Field("userId")String userId,
                                           @Field("id")String room_id,
                                           @Field("items[]")ArrayList<String> items);

    /**
     * is_enabled and effective_time are plain strings, and null ones are omitted.
     */
    @FormUrlEncoded
    @POST("rule/update")
    Call<Object>UpdateRule(@Field("userId")String userId,
                           @Field("id")String rule_id,
                           @Field("name")String rule_name,
                           @Field("is_enabled")String is_enabled,
                           @Field("effective_time")String effective_time);

    @FormUrlEncoded
    @POST("rule-action/update")
    Call<Object> UpdateRuleAction(@Field("userId")String userId,
                                  @Field("rule_id")String rule_id,
                                  @Field("id")String actionId,
                                  @Field("actions")String action);

    /**
     * Sends the same fields as CreateRuleUnit plus the id of the unit being changed.
     */
    @FormUrlEncoded
    @POST("ruleunit/update")
    Call<Object>UpdateRuleUnit(@Field("userId")String userId,
                               @Field("id")String unitId,
                               @Field("rule_id")String rule_id,
                               @Field("user_device_id")String user_device_id,
                               @Field("unit_key")String unit_key,
                               @Field("F_INTERNAL_TRIGGER_ABOVE")String f_internal_trigger_above,
                               @Field("F_INTERNAL_TRIGGER_BELOW")String f_internal_trigger_below);

    @FormUrlEncoded
    @POST("scene/update")
    Call<Object>UpdateScene(@Field("userId")String userId,
                            @Field("id")String scene_id,
                            @Field("name")String scene_name,
                            @Field("icon")String scene_icon);

    @FormUrlEncoded
    @POST("scene-action/update")
    Call<Object> UpdateSceneAction(@Field("userId")String userId,
                                   @Field("scene_id")String scene_id,
                                   @Field("id")String actionId,
                                   @Field("actions")String action);


    @FormUrlEncoded
    @POST("user/reorder-items?type=SCENE")
    Call<Object> UpdateSceneOrder(@Field("userId")String userId,
                              @Field("items[]")ArrayList<String> items);

    @FormUrlEncoded
    @POST("smart/user/setAlertMode")
    Call<Object>UpdateUserMode(@Field("userId")String userId,
                               @Field("mode")String mode);
    /**
     * Sends the old and new push tokens together, with the same platform and api_key_index fields
     * that Login uses.
     */
    @FormUrlEncoded
    @POST("smart/user/updateToken")
    Call<Object> UpdateUserToken(@Field("userId") String userId,
                                 @Field("platform") String platform,
                                 @Field("operation_type") String operationType,
                                 @Field("api_key_index") String apiKeyIndex,
                                 @Field("old_token") String oldToken,
                                 @Field("new_token") String newToken);

    /**
     * Uses the widest expand of the getDeviceDetails calls, adding sub-device data and both
     * scenes.
     */
    @FormUrlEncoded
    @POST("smart/device/getDeviceDetails?expand=subDevicesFeverData,deviceFeverData,deviceScene1,deviceScene2")
    Call<Object> ViewDevice(@Field("userId") String userId,
                            @Field("deviceId") String serialNumber);

    @FormUrlEncoded
    @POST("smart/place_group/view?expand=thumbnail")
    Call<Object>ViewPlaceGroup(@Field("userId")String userId,
                               @Field("id")String place_group_id);


    @FormUrlEncoded
    @POST("smart/place_group_room/view?expand=thumbnail")
    Call<Object>ViewPlaceGroupRoom(@Field("userId")String userId,
                                   @Field("id")String room_id,
                                   @Field("place_group_id")String placegroup_id);

    @FormUrlEncoded
    @POST("rule/view?expand=allRuleUnits,allRuleActions")
    Call<Object>ViewRule(@Field("userId")String userId,
                         @Field("id")String rule_id);

    @FormUrlEncoded
    @POST("scene/view?expand=sceneActions")
    Call<Object>ViewScene(@Field("userId")String userId,
                          @Field("id")String scene_id);

    /**
     * The query sends expand=deviceFeverData and a bare subDevicesFeverData key with no value.
     */
    @FormUrlEncoded
    @POST("smart/device/setcontrol?expand=deviceFeverData&subDevicesFeverData")
    Call<Object> WPSetControl(@Field("userId") String userId,
                              @Field("deviceId") String deviceId,
                              @Field("subId") String subId,
                              @Field("control") String control);
    /**
     * timers is one string field, so the caller encodes the whole schedule.
     */
    @FormUrlEncoded
    @POST("smart/device/settimers")
    Call<Object> WPSetTimer(@Field("userId") String userId,
                            @Field("deviceId") String deviceId,
                            @Field("subId") String subId,
                            @Field("timers") String timers);

    /**
     * A GET with appId in the query string and no form body.
     */
    @GET("user/app-versions")
    Call<Object> checkAppMinimumVersion(@Query("appId") String appId);

    /**
     * userId and deviceId go in the query string, and only the file travels as a body part. The
     * caller builds the MultipartBody.Part, including its part name and file name.
     */
    @Multipart
    @POST("smart/user/picUpload")
    Call<Object> uploadImage(@Query("userId") String userID,
                             @Query("deviceId") String deviceId,
                             @Part MultipartBody.Part fileInput);

    /**
     * Uses the same smart/user/update path as GetUserInformation and SetUserNickName, but sends a
     * multipart body.
     */
    @Multipart
    @POST("smart/user/update")
    Call<Object> uploadProfilePic(@Query("userId") String userId,
                                  @Part MultipartBody.Part fileInput);
}
