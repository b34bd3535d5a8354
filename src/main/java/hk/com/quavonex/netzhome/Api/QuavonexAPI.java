/*
 * Wraps server requests for place groups, rooms, device control, scenes and scene actions; each
 * public method passes its arguments to a static RetrofitAPI method along with an anonymous
 * RetrofitCallback. Each reply arrives as a JSON string, and the text of its resCode picks a
 * branch. The outcome goes to the one Callback given to the constructor, tagged with a value of
 * the nested enum, and some scene calls also pass the resData object. List calls rebuild static
 * lists of rooms, place groups and scenes that every instance shares, and lookups such as
 * getRoomById and getPlaceByID read those lists, so a list call must have succeeded before a
 * lookup or a thumbnail view relies on them. View calls decode a base64 thumbnail on an AsyncTask
 * and write it to the model's image path, and they fire the success callback without waiting for
 * the write.
 */
package hk.com.quavonex.netzhome.Api;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.Model.NexusWPDevice;
import hk.com.quavonex.netzhome.Model.PlaceGroup;
import hk.com.quavonex.netzhome.Model.PlaceGroupRoom;
import hk.com.quavonex.netzhome.Model.Scene;
import hk.com.quavonex.netzhome.Model.SceneAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An instance holds only its callback; the UI data lists are static, so a list written through one
 * instance is what getRoomById, getPlaceByID or clearSceneFlag see through any other instance.
 */
public class QuavonexAPI {

    /**
     * Tag used by most Log.v calls in this class; some calls use their own method name as the tag
     * instead.
     */
    private static final String mTag = "API";
    /**
     * Set only by the constructor and never checked for null, so every reply branch that reports
     * an outcome assumes a non-null callback.
     */
    private Callback mCallback;

    /**
     * Keys of the reply envelope: the resCode value is read with getString and compared as text,
     * and resData holds either an array (list calls) or an object (view, create and update calls).
     */
    public static final String INDEX_CODE = "resCode", INDEX_MSG = "resMessage", INDEX_DATA = "resData";
    /**
     * The codes are compared as strings in switch statements, so a resCode of exactly "200"
     * matches CODE_SUCCESS; any text that equals no case falls to default where one exists, and
     * otherwise the reply is dropped without a callback.
     */
    public static final String CODE_SUCCESS = "200", CODE_ERROR_401 = "401", CODE_ERROR_403 = "403", CODE_ERROR_429 = "429", CODE_ERROR_500 = "500"
            ,CODE_ERROR_422 = "422";
    //UI Data
    public static ArrayList<PlaceGroupRoom> placeGroupRooms;
    /**
     * Replaced as a whole by each successful listPlaceGroup; getPlaceByID and the image write in
     * viewPlaceGroup read it, and it stays null until the first successful list.
     */
    public static ArrayList<PlaceGroup> placeGroups;
    /**
     * Null until listScene succeeds or getSceneList creates an empty list; listScene then swaps in
     * a new list, so references taken earlier keep pointing at the old one.
     */
    public static ArrayList<Scene> scenes;
    /**
     * Written only through setSceneActions and read through getSceneActions; no request in this
     * class fills it, so it holds whatever the caller last stored, null included.
     */
    public static ArrayList<SceneAction> sceneActions;

    /**
     * Linear scan that returns the first room whose id equals the argument, or null when none
     * matches. The static room list must already be set by listPlaceGroupRoom, or the loop throws
     * NullPointerException; rooms built there always have a non-null id because it is read with
     * getString.
     */
    public static PlaceGroupRoom getRoomById(String id) {
        for (PlaceGroupRoom placeGroupRoom : placeGroupRooms) {
            if (placeGroupRoom.getId().equals(id))
                return placeGroupRoom;
        }
        return null;
    }

    /**
     * Creates and stores an empty list on first use, so callers can add to it; the same object is
     * returned until listScene replaces the static field with a freshly parsed list.
     */
    public static ArrayList<Scene> getSceneList() {
        if (scenes == null) {
            scenes = new ArrayList<>();
        }
        return scenes;
    }

    /**
     * Unlike getRoomById, this tolerates a null scene list and returns null, as it does when no
     * scene id equals the argument; with duplicate ids the first match in list order wins.
     */
    public static Scene getSceneById(String id) {
        if (scenes != null) {
            for (Scene scene : scenes) {
                if (scene.getId().equals(id)) {
                    return scene;
                }
            }
        }
        return null;
    }

    /**
     * Tags passed back through Callback so a single listener can tell which request finished; each
     * request method reports only its own tag, for example listScene only ever reports
     * onListScene.
     */
    public enum QuavonexAPICallback {
        //Room
        onAddRoom, onDeleteRoom, onListRoom, onUpdateRoom, onViewRoom, onUpdateRoomOrder,
        //Place
        onAddPlace, onDeletePlace, onListPlace, onUpdatePlace, onViewPlace, onUpdatePlaceOrder,
        //Device
        onMultiPowerControl, onMultiLightColorControl, onAddDeviceToRoom,
        //Scene
        onCreateScene, onDeleteScene, onUpdateScene, onListScene, onExecuteScene, onViewScene, onUpdateSceneOrder,
        //Action
        onCreateAction, onDeleteAction, onUpdateAction, onViewAction,
        //Rule
        onCreateRule, onDeleteRule, onUpdateRule, onListRule, onViewRule,
        CreateRuleExceedLimit, CreateActionExceedLimit

    }

    /**
     * All requests made through this instance report to the same callback, so two requests of the
     * same kind in flight can only be told apart by the order in which their replies arrive.
     */
    public QuavonexAPI(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * onSuccess carries only the tag, onSuccessWithJson also carries the resData object (used by
     * createScene, viewScene and updateScene), and onFail marks a failure, though many methods
     * only log some error codes without calling onFail.
     */
    public interface Callback {
        void onSuccess(QuavonexAPICallback quavonexAPICallback);

        void onFail(QuavonexAPICallback quavonexAPICallback);

        void onSuccessWithJson(QuavonexAPICallback quavonexAPICallback, JSONObject jsonObject);
    }

    /**
     * Logs one string field of resData and returns nothing. For example, with resData
     * {"name":"Hall"} and debugString "name" it logs Hall; a missing resData, a non-object resData
     * or a missing key throws inside the try and only prints the stack trace.
     */
    public void getJsonObject(JSONObject jsonObject, String debugString) {
        try {
            Log.v(mTag, jsonObject.getJSONObject(INDEX_DATA).getString(debugString));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

//region Device

    public void addDeviceToRoom(ArrayList<String> selectedDeviceIds, String roomId) {
        // Counts down from the number of ids; each answer, success or failure, decrements it once,
        // and only the answer that brings it to zero reports. The atomic types keep the count and
        // flag correct even if answers arrive on different threads.
        final AtomicInteger remaining = new AtomicInteger(selectedDeviceIds.size());
        // Sticky failure flag: once any request fails it stays true, so a single failure makes the
        // final report onFail.
        final AtomicBoolean failed = new AtomicBoolean(false);
        // One request per device id, all sent without waiting for earlier ones; duplicate ids in
        // the list send duplicate requests and are each counted.
        for (String selectedDeviceId : selectedDeviceIds) {
            RetrofitAPI.updateDeviceRoomId(selectedDeviceId, roomId, new RetrofitAPI.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String json) {
                    finishAddDeviceToRoom(remaining, failed);
                }

                @Override
                public void onFail(String msg) {
                    // Set before the countdown so that, if this answer is the last one,
                    // finishAddDeviceToRoom already sees the failure.
                    failed.set(true);
                    finishAddDeviceToRoom(remaining, failed);
                }
            });
        }
        // With no devices, success is reported at once. Otherwise the outcome is reported after
        // every request has answered, as onFail if any of them failed.
        if (selectedDeviceIds.isEmpty())
            this.mCallback.onSuccess(QuavonexAPICallback.onAddDeviceToRoom);

    }

    /**
     * Reports exactly once, on the answer that drops the count to zero. Example with three ids
     * where the second fails: counts go 3 to 2, 2 to 1 with failed set, then 1 to 0, and onFail is
     * sent. With an empty list this method is never called, so it cannot report twice.
     */
    private void finishAddDeviceToRoom(AtomicInteger remaining, AtomicBoolean failed) {
        if (remaining.decrementAndGet() == 0) {
            if (failed.get())
                mCallback.onFail(QuavonexAPICallback.onAddDeviceToRoom);
            else
                mCallback.onSuccess(QuavonexAPICallback.onAddDeviceToRoom);
        }
    }

    /**
     * Sends one power request for all devices that are not lost; when the reply is 200 it updates
     * the first plug status of each light and socket in the request locally, so the UI can read
     * the new state in its onSuccess handler.
     */
    public void multiPowerControl(final ArrayList<NexusDevice> devices, final String status) {
        final ArrayList<String> deviceIds = new ArrayList<>();

        for (NexusDevice device : devices) {
            // Lost devices are left out of the request, and because the success branch checks
            // deviceIds.contains, their local status is not changed either.
            if (!device.isLost) {//filter lost devices
                deviceIds.add(device.user_device_id);
            }
        }
        // Joins the ids with commas by stripping the list's toString brackets and spaces: ids 12
        // and 34 give "[12, 34]", then "12,34". An empty list gives an empty string, and any
        // spaces inside an id are removed as well.
        final String deviceIdString = deviceIds.toString().replace("[", "").replace("]", "").replace(" ", "");
        Log.v("devices", deviceIdString);
        // The request is sent even when every device was filtered out, carrying an empty id
        // string.
        RetrofitAPI.multiControl_Power(deviceIdString, status, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // getString throws if resCode is missing; the catch below turns that into
                    // onFail.
                    String result = jsonObject.getString(INDEX_CODE);
                    switch (result) {
                        case CODE_SUCCESS:
                            for (NexusDevice nexusDevice : devices) {
                                // Devices with no type or not in the request are skipped; contains
                                // scans the id list, so the check costs devices times ids.
                                if (nexusDevice.deviceType != null && deviceIds.contains(nexusDevice.user_device_id))
                                    switch (nexusDevice.deviceType) {
                                        case DeviceLight:
                                            // Light and socket devices are both handled as
                                            // NexusWPDevice. If a device of these types is not
                                            // one, the cast throws and the catch below reports
                                            // onMultiPowerControl as failed.
                                            NexusWPDevice nexusWPDevice = (NexusWPDevice) nexusDevice;
                                            // Only plug 0 is updated: status "00" sets
                                            // DEVICE_STATUS_OFF and any other value, for example
                                            // "01", sets DEVICE_STATUS_ON. An empty plugs list
                                            // throws here, and the catch then reports onFail even
                                            // though the server answered 200.
                                            nexusWPDevice.plugs.get(0).status =
                                                    status.equals("00") ? NexusDevice.DeviceStatus.DEVICE_STATUS_OFF : NexusDevice.DeviceStatus.DEVICE_STATUS_ON;
                                            break;
                                        // Same update as for lights, with the same cast and plug 0
                                        // rules.
                                        case DeviceSocket:
                                            NexusWPDevice nexusWPDevice1 = (NexusWPDevice) nexusDevice;
                                            nexusWPDevice1.plugs.get(0).status =
                                                    status.equals("00") ? NexusDevice.DeviceStatus.DEVICE_STATUS_OFF : NexusDevice.DeviceStatus.DEVICE_STATUS_ON;
                                            break;
                                    }
                            }
                            // Sent only after every matching device's local status has been
                            // written.
                            mCallback.onSuccess(QuavonexAPICallback.onMultiPowerControl);
                            break;

                        // Every resCode other than 200, including 401, 403 and 500, is reported as
                        // onFail.
                        default:
                            mCallback.onFail(QuavonexAPICallback.onMultiPowerControl);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached on malformed JSON, a missing resCode, a failed cast or an empty plug
                    // list; any local updates made before the exception are kept.
                    mCallback.onFail(QuavonexAPICallback.onMultiPowerControl);
                }
            }

            @Override
            public void onFail(String msg) {
                // Transport failures are reported the same way as a non-200 reply; msg is not
                // passed on.
                mCallback.onFail(QuavonexAPICallback.onMultiPowerControl);
            }
        });
    }

    /**
     * Builds the same comma-joined id string as multiPowerControl, but it keeps lost devices and
     * does not send anything; for example ids 7 and 9 give "7,9". It is suited to feeding
     * multiLightControl, which takes a ready-made string.
     */
    public String getMultiDeviceIdString(ArrayList<NexusDevice> devices) {
        ArrayList<String> deviceIds = new ArrayList<>();
        for (NexusDevice device : devices) {
            deviceIds.add(device.user_device_id);
        }
        final String deviceIdString = deviceIds.toString().replace("[", "").replace("]", "").replace(" ", "");
        return deviceIdString;
    }

    /**
     * Sends deviceIds and status unchanged and reports onMultiLightColorControl only for a 200
     * reply; other codes, unparseable replies and transport failures reach no callback, and no
     * local device state is updated.
     */
    public void multiLightControl(final String deviceIds, final String status) {
        RetrofitAPI.multiControl_Light_Color(deviceIds, status, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String result = jsonObject.getString(INDEX_CODE);
                    switch (result) {
                        case CODE_SUCCESS:
                            mCallback.onSuccess(QuavonexAPICallback.onMultiLightColorControl);

                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }
//endregion

//region Room

    public void addPlaceGroupRoom(String placeGroupId, String roomName, String thumbnailString, String thumbnailModifyTime, String notificationMode) {
        // Creates a room in the given place group and reports onAddRoom on 200. Codes 401, 403 and
        // 500 are only logged, other codes and parse errors are dropped, and the static room list
        // is not changed, so the caller has to list the rooms again to see the new one.
        RetrofitAPI.addPlaceGroupRoom(placeGroupId, roomName, thumbnailString, thumbnailModifyTime, notificationMode, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String result = jsonObject.getString(INDEX_CODE);
                    switch (result) {
                        case CODE_SUCCESS:
                            mCallback.onSuccess(QuavonexAPICallback.onAddRoom);
                            break;

                        case CODE_ERROR_401:
                            Log.v(mTag, CODE_ERROR_401);
                            break;

                        case CODE_ERROR_403:
                            Log.v(mTag, CODE_ERROR_403);
                            break;
                        case CODE_ERROR_500:
                            Log.v(mTag, CODE_ERROR_500);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * Deletes the given room ids in one request; on 200 the callback fires first and resData is
     * logged after it, so a missing resData throws only after onDeleteRoom has already been sent.
     */
    public void deletePlaceGroupRoom(String placeGroupId, ArrayList<String> roomIds) {
        RetrofitAPI.deletePlaceGroupRoom(placeGroupId, roomIds, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String result = jsonObject.getString(INDEX_CODE);
                    switch (result) {
                        case CODE_SUCCESS:
                            mCallback.onSuccess(QuavonexAPICallback.onDeleteRoom);
                            Log.v(mTag, jsonObject.getString(INDEX_DATA));
                            break;

                        case CODE_ERROR_401:
                            Log.v(mTag, CODE_ERROR_401);
                            break;

                        case CODE_ERROR_403:
                            Log.v(mTag, CODE_ERROR_403);
                            break;
                        case CODE_ERROR_500:
                            Log.v(mTag, CODE_ERROR_500);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * Parses the room array into a new list and replaces the static room list only after every
     * entry has parsed, so a bad entry leaves the previous list untouched and reports onFail
     * through the catch.
     */
    public void listPlaceGroupRoom(final String placeGroupId) {
        RetrofitAPI.listPlaceGroupRoom(placeGroupId, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String result = jsonObject.getString(INDEX_CODE);
                    switch (result) {
                        case CODE_SUCCESS:
                            Log.v("listplacegrouproom", jsonObject.toString());
                            JSONArray jsonArray = new JSONArray(jsonObject.getString(INDEX_DATA));
                            ArrayList<PlaceGroupRoom> placeGroupRooms = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectRoom = jsonArray.getJSONObject(i);
                                // Missing or JSON-null optional fields become Java null instead of
                                // the text "null", while a missing id throws and fails the whole
                                // list. Every room gets the placeGroupId that was requested, not a
                                // value from the reply, and the fourth argument is always null
                                // here.
                                PlaceGroupRoom placeGroupRoom = new PlaceGroupRoom(
                                        jsonObjectRoom.getString("id"),
                                        jsonObjectRoom.isNull("name") ? null : jsonObjectRoom.getString("name"),
                                        jsonObjectRoom.isNull("type") ? null : jsonObjectRoom.getString("type"),
                                        null,
                                        jsonObjectRoom.isNull("thumbnail_modify_time") ? null : jsonObjectRoom.getString("thumbnail_modify_time"),
                                        jsonObjectRoom.isNull("notification_mode") ? null : jsonObjectRoom.getString("notification_mode"),
                                        placeGroupId
                                );
                                placeGroupRooms.add(placeGroupRoom);
                            }
                            // A single assignment, so readers holding the old list keep a
                            // consistent copy while new reads see the new one.
                            QuavonexAPI.placeGroupRooms = placeGroupRooms;

                            // Reported only after the static list has been replaced, so onListRoom
                            // handlers can read it.
                            mCallback.onSuccess(QuavonexAPICallback.onListRoom);
                            break;

                        case CODE_ERROR_401:
                            Log.v(mTag, CODE_ERROR_401);
                            break;

                        case CODE_ERROR_403:
                            Log.v(mTag, CODE_ERROR_403);
                            break;
                        case CODE_ERROR_500:
                            Log.v(mTag, CODE_ERROR_500);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors give onFail, while 401, 403 and 500 above are only logged and
                    // leave the caller without any callback.
                    mCallback.onFail(QuavonexAPICallback.onListRoom);
                }
            }

            @Override
            public void onFail(String msg) {
                // Transport failures are only logged here, with no onFail.
                Log.v(mTag, msg);
            }
        });
    }

    /**
     * The RetrofitAPI call takes roomId before placeGroupId, the reverse of this method's
     * parameter order, so keep the argument order when editing either side.
     */
    public void updatePlaceGroupRoom(String placeGroupId, String roomId, String roomName, String thumbnailString, String thumbnailModifyTime, String notificationMode) {
        RetrofitAPI.updatePlaceGroupRoom(roomId, placeGroupId, roomName, thumbnailString, thumbnailModifyTime, notificationMode, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String result = jsonObject.getString(INDEX_CODE);
                    switch (result) {
                        case CODE_SUCCESS:
                            mCallback.onSuccess(QuavonexAPICallback.onUpdateRoom);
                            break;

                        case CODE_ERROR_401:
                            Log.v(mTag, CODE_ERROR_401);
                            break;

                        case CODE_ERROR_403:
                            Log.v(mTag, CODE_ERROR_403);
                            break;
                        case CODE_ERROR_500:
                            Log.v(mTag, CODE_ERROR_500);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * Collects the room ids in list order and reverses them before sending: rooms A, B, C are sent
     * as C, B, A. The reversal works on a copy of the ids, so the caller's list is not reordered.
     */
    public void updatePlaceGroupRoomOrder(String placeGroupId, ArrayList<PlaceGroupRoom> placeGroupRooms) {
        final ArrayList<String> orders = new ArrayList<>();
        for (PlaceGroupRoom placeGroupRoom : placeGroupRooms) {
            orders.add(placeGroupRoom.getId());
        }
        Collections.reverse(orders);
        RetrofitAPI.updatePlaceGroupRoomOrder(placeGroupId, orders, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String result = jsonObject.getString(INDEX_CODE);
                    switch (result) {
                        case CODE_SUCCESS:
                            mCallback.onSuccess(QuavonexAPICallback.onUpdateRoomOrder);
                            break;

                        case CODE_ERROR_401:
                            Log.v(mTag, CODE_ERROR_401);
                            break;

                        case CODE_ERROR_403:
                            Log.v(mTag, CODE_ERROR_403);
                            break;
                        case CODE_ERROR_500:
                            Log.v(mTag, CODE_ERROR_500);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * On 200 it starts a background task that writes the room's thumbnail to disk and reports
     * onViewRoom at once; the file may not exist yet when the callback runs, and write errors are
     * only printed.
     */
    public void viewPlaceGroupRoom(String placeGroupId, final String roomId) {
        RetrofitAPI.viewPlaceGroupRoom(roomId, placeGroupId, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(final String json) {
                try {
                    final JSONObject jsonObject = new JSONObject(json);
                    String result = jsonObject.getString(INDEX_CODE);
                    switch (result) {
                        case CODE_SUCCESS:
                            // The anonymous AsyncTask captures jsonObject and roomId, and its
                            // doInBackground runs off the main thread, reading the reply that was
                            // parsed on the callback's thread.
                            new AsyncTask<String, String, String>() {
                                @Override
                                protected String doInBackground(String... strings) {
                                    //get base64 string and write it to the image file
                                    OutputStream fos = null;
                                    try {
                                        //make dir
                                        File imageFile = new File(PlaceGroupRoom.CACHE_PATH);
                                        if (!imageFile.exists()) {
                                            imageFile.mkdirs();
                                            Log.v("make dir", "make dir");
                                            Log.v("imagePath", imageFile.getAbsolutePath());
                                        }
                                        // A missing or JSON-null thumbnail leaves the image file
                                        // untouched; a missing resData object throws into the
                                        // outer catch.
                                        String base64 = jsonObject.getJSONObject(INDEX_DATA).isNull("thumbnail") ? null :
                                                jsonObject.getJSONObject(INDEX_DATA).getString("thumbnail");
                                        if (base64 != null) {
                                            Log.v("base64", base64);
                                            try {
                                                // Malformed base64 makes decode throw
                                                // IllegalArgumentException, which is caught below,
                                                // and no file is opened.
                                                byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);

                                                Log.v("decode", new String(decodedString));
                                                // The room must be in the static list from
                                                // listPlaceGroupRoom; otherwise getRoomById returns
                                                // null or throws, the catch prints it, and nothing
                                                // is written. An existing file at the path is
                                                // overwritten.
                                                fos = new FileOutputStream(getRoomById(roomId).getImagePath());
                                                fos.write(decodedString);
                                                fos.flush();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            } finally {
                                                // Closes the stream even when the write failed; an
                                                // exception from close is caught by the outer catch.
                                                if (fos != null)
                                                    fos.close();
                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }
                            }.execute();
                            // Sent right after execute returns, without waiting for the thumbnail
                            // write.
                            mCallback.onSuccess(QuavonexAPICallback.onViewRoom);
                            break;

                        // Unlike most room calls, a failed view is reported as onFail (below).
                        case CODE_ERROR_401:
                            Log.v(mTag, CODE_ERROR_401);
                            mCallback.onFail(QuavonexAPICallback.onViewRoom);
                            break;

                        case CODE_ERROR_403:
                            Log.v(mTag, CODE_ERROR_403);
                            mCallback.onFail(QuavonexAPICallback.onViewRoom);
                            break;
                        case CODE_ERROR_500:
                            Log.v(mTag, CODE_ERROR_500);
                            mCallback.onFail(QuavonexAPICallback.onViewRoom);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {
                // Transport failure is reported as onFail, consistent with the error codes above.
                mCallback.onFail(QuavonexAPICallback.onViewRoom);
            }
        });
    }

//endregion

//region Place

    public void addPlaceGroup(String placeGroupName, String thumbnailString) {
        // Creates a place group and reports onAddPlace on 200; 401, 403 and 500 are only logged,
        // and the static place list is not updated until listPlaceGroup runs again.
        RetrofitAPI.addPlaceGroup(placeGroupName, thumbnailString, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String result = jsonObject.getString(INDEX_CODE);
                    switch (result) {
                        case CODE_SUCCESS:
                            mCallback.onSuccess(QuavonexAPICallback.onAddPlace);
                            break;

                        case CODE_ERROR_401:
                            Log.v(mTag, CODE_ERROR_401);
                            break;

                        case CODE_ERROR_403:
                            Log.v(mTag, CODE_ERROR_403);
                            break;
                        case CODE_ERROR_500:
                            Log.v(mTag, CODE_ERROR_500);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * Same flow as deletePlaceGroupRoom: the callback fires before resData is logged, so a missing
     * resData is caught after onDeletePlace has been sent.
     */
    public void deletePlaceGroup(String placeGroupId) {
        RetrofitAPI.deletePlaceGroup(placeGroupId, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String result = jsonObject.getString(INDEX_CODE);
                    switch (result) {
                        case CODE_SUCCESS:
                            mCallback.onSuccess(QuavonexAPICallback.onDeletePlace);
                            Log.v(mTag, jsonObject.getString(INDEX_DATA));
                            break;

                        case CODE_ERROR_401:
                            Log.v(mTag, CODE_ERROR_401);
                            break;

                        case CODE_ERROR_403:
                            Log.v(mTag, CODE_ERROR_403);
                            break;
                        case CODE_ERROR_500:
                            Log.v(mTag, CODE_ERROR_500);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * Rebuilds the static place list from the reply, reports onListPlace, and then requests the
     * thumbnail of each place whose image file is not on disk yet.
     */
    public void listPlaceGroup() {
        RetrofitAPI.listPlaceGroup(new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String result = jsonObject.getString(INDEX_CODE);
                    switch (result) {
                        case CODE_SUCCESS:
                            Log.v(mTag, jsonObject.getString(INDEX_DATA));
                            JSONArray jsonArray = new JSONArray(jsonObject.getString(INDEX_DATA));
                            ArrayList<PlaceGroup> placeGroups = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectPlaceGroup = jsonArray.getJSONObject(i);
                                // Unlike the room list, every field here goes through isNull, so a
                                // place group may have a null id; getPlaceByID and the thumbnail
                                // loop below have to cope with that.
                                PlaceGroup placeGroup = new PlaceGroup(
                                        jsonObjectPlaceGroup.isNull("id") ? null : jsonObjectPlaceGroup.getString("id"),
                                        jsonObjectPlaceGroup.isNull("name") ? null : jsonObjectPlaceGroup.getString("name"),
                                        jsonObjectPlaceGroup.isNull("thumbnail_modify_time") ? null : jsonObjectPlaceGroup.getString("thumbnail_modify_time")
                                );
                                placeGroups.add(placeGroup);
                            }
                            if (QuavonexAPI.placeGroups == null) {
                                QuavonexAPI.placeGroups = new ArrayList<>();
                            }
                            // After this assignment the static field always holds the freshly
                            // parsed list, whatever it held before.
                            QuavonexAPI.placeGroups = placeGroups;
                            // Reported before any thumbnail request starts, so the listener sees
                            // the places before their images are fetched.
                            mCallback.onSuccess(QuavonexAPICallback.onListPlace);

                            //download the place group thumbnail when it is not cached yet
                            for (PlaceGroup placeGroup : QuavonexAPI.placeGroups) {
                                // A thumbnail is fetched only when id and modify time are set and
                                // the time is not the text "null", which covers a server that
                                // sends the word rather than a JSON null.
                                if (placeGroup != null && placeGroup.getId() != null && placeGroup.getThumbnail_modify_time() != null &&
                                        !placeGroup.getThumbnail_modify_time().equals("null")) {
                                    File file = new File(placeGroup.getImagePath());

                                    // Only missing files are fetched; an existing file is never
                                    // refreshed here, even if its modify time has changed.
                                    if (!file.exists()) {
                                        // Calls viewPlaceGroup on the outer instance, so the
                                        // thumbnail replies report to the same callback as this
                                        // list call.
                                        QuavonexAPI.this.viewPlaceGroup(placeGroup.getId());
                                    }
                                }
                            }
                            break;

                        case CODE_ERROR_401:
                            Log.v(mTag, CODE_ERROR_401);
                            break;

                        case CODE_ERROR_403:
                            Log.v(mTag, CODE_ERROR_403);
                            break;
                        case CODE_ERROR_500:
                            Log.v(mTag, CODE_ERROR_500);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * Updates name and thumbnail of a place group and reports onUpdatePlace on 200; other outcomes
     * are logged or dropped without a callback.
     */
    public void updatePlaceGroup(String placeGroupId, String placeGroupName, String thumbnailString) {
        RetrofitAPI.updatePlaceGroup(placeGroupId, placeGroupName, thumbnailString, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String result = jsonObject.getString(INDEX_CODE);
                    switch (result) {
                        case CODE_SUCCESS:
                            mCallback.onSuccess(QuavonexAPICallback.onUpdatePlace);

                            break;

                        case CODE_ERROR_401:
                            Log.v(mTag, CODE_ERROR_401);
                            break;

                        case CODE_ERROR_403:
                            Log.v(mTag, CODE_ERROR_403);
                            break;
                        case CODE_ERROR_500:
                            Log.v(mTag, CODE_ERROR_500);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * Sends the place ids in reverse list order, as updatePlaceGroupRoomOrder does: places P, Q
     * are sent as Q, P. Null ids are passed along unchanged.
     */
    public void updatePlaceGroupOrder(ArrayList<PlaceGroup> places) {
        final ArrayList<String> orders = new ArrayList<>();
        for (PlaceGroup placeGroup : places) {
            orders.add(placeGroup.getId());
        }
        Collections.reverse(orders);
        RetrofitAPI.updatePlaceGroupOrder(orders, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String json) {

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String result = jsonObject.getString(INDEX_CODE);
                    switch (result) {
                        case CODE_SUCCESS:
                            mCallback.onSuccess(QuavonexAPICallback.onUpdatePlaceOrder);
                            break;

                        case CODE_ERROR_401:
                            Log.v(mTag, CODE_ERROR_401);
                            break;

                        case CODE_ERROR_403:
                            Log.v(mTag, CODE_ERROR_403);
                            break;
                        case CODE_ERROR_500:
                            Log.v(mTag, CODE_ERROR_500);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * Always returns null; the result reaches the caller through onViewPlace and through the image
     * file written by the background task.
     */
    public String viewPlaceGroup(final String placeGroupId) {
        RetrofitAPI.viewPlaceGroup(placeGroupId, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String json) {
                try {
                    final JSONObject jsonObjectPlaceGroup = new JSONObject(json);
                    String result = jsonObjectPlaceGroup.getString(INDEX_CODE);

                    switch (result) {
                        case CODE_SUCCESS:
                            // Runs the same decode-and-write steps as viewPlaceGroupRoom, using
                            // the place cache directory and the place's image path.
                            new AsyncTask<String, String, String>() {
                                @Override
                                protected String doInBackground(String... strings) {
                                    //get base64 string and write it to the image file
                                    OutputStream fos = null;
                                    try {
                                        //make dir
                                        File imageFile = new File(PlaceGroup.CACHE_PATH);
                                        if (!imageFile.exists()) {
                                            imageFile.mkdirs();
                                            Log.v("make dir", "make dir");
                                            Log.v("imagePath", imageFile.getAbsolutePath());
                                        }
                                        // A missing or JSON-null thumbnail leaves any existing
                                        // image file as it is.
                                        String base64 = jsonObjectPlaceGroup.getJSONObject(INDEX_DATA).isNull("thumbnail") ? null :
                                                jsonObjectPlaceGroup.getJSONObject(INDEX_DATA).getString("thumbnail");

                                        if (base64 != null) {
                                            Log.v("base64", base64);
                                            try {
                                                byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);

                                                Log.v("decode", new String(decodedString));
                                                // Needs the place in the static list from
                                                // listPlaceGroup; otherwise getPlaceByID returns
                                                // null or throws, the exception is printed, and
                                                // nothing is written.
                                                fos = new FileOutputStream(getPlaceByID(placeGroupId).getImagePath());
                                                fos.write(decodedString);
                                                fos.flush();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            } finally {
                                                if (fos != null)
                                                    fos.close();
                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }
                            }.execute();
                            // Like onViewRoom, this is sent before the background write has
                            // finished.
                            mCallback.onSuccess(QuavonexAPICallback.onViewPlace);
                            break;

                        case CODE_ERROR_401:
                            Log.v(mTag, CODE_ERROR_401);
                            break;

                        case CODE_ERROR_403:
                            Log.v(mTag, CODE_ERROR_403);
                            break;
                        case CODE_ERROR_500:
                            Log.v(mTag, CODE_ERROR_500);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
        return null;
    }
//endregion

    public PlaceGroup getPlaceByID(String id) {
        for (PlaceGroup placeGroup : placeGroups) {
            if (placeGroup.getId().equals(id)) {
                return placeGroup;
            }
        }
        return null;
    }

    /**
     * When the static list is null it returns a new empty list without storing it, so anything
     * added to that list is not kept.
     */
    public ArrayList<PlaceGroup> getPlaceGroups() {
        return placeGroups != null ? placeGroups : new ArrayList<PlaceGroup>();
    }

    /**
     * Same null handling as getPlaceGroups, applied to the static room list.
     */
    public ArrayList<PlaceGroupRoom> getRooms() {
        return placeGroupRooms != null ? placeGroupRooms : new ArrayList<PlaceGroupRoom>();
    }

//region Scene

    public void createScene(final String placeGroupId, String sceneName) {
        RetrofitAPI.createScene(sceneName, placeGroupId, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String result = jsonObject.getString(INDEX_CODE);
                    switch (result) {
                        case CODE_SUCCESS:
                            mCallback.onSuccessWithJson(QuavonexAPICallback.onCreateScene, jsonObject.getJSONObject(INDEX_DATA));
                            break;

                        case CODE_ERROR_403:
                            Log.v("createScene", CODE_ERROR_403);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * Replaces the static scene list with the parsed scenes and reports onListScene; parse errors
     * are only printed and leave the old list in place without a callback.
     */
    public void listScene() {
        RetrofitAPI.listScene(new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String result = jsonObject.getString(INDEX_CODE);
                    switch (result) {
                        case CODE_SUCCESS:
                            Log.v("object", jsonObject.toString());
                            JSONArray jsonArray = new JSONArray(jsonObject.getString(INDEX_DATA));
                            ArrayList<Scene> scenes = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectScene = jsonArray.getJSONObject(i);
                                // id, name and icon are all read with getString, so a missing key
                                // in any entry throws and the whole list is dropped.
                                Scene scene = new Scene(
                                        jsonObjectScene.getString("id"),
                                        jsonObjectScene.getString("name"),
                                        jsonObjectScene.getString("icon")
                                );
                                scenes.add(scene);
                            }
                            QuavonexAPI.scenes = scenes;
                            // Logs the count of the new list, which is zero when resData is an
                            // empty array.
                            Log.v("scenes size", "" + QuavonexAPI.scenes.size());
                            mCallback.onSuccess(QuavonexAPICallback.onListScene);
                            break;

                        case CODE_ERROR_403:
                            Log.v("listScene", CODE_ERROR_403);
                            // A 403 is logged and then reported as onFail.
                            mCallback.onFail(QuavonexAPICallback.onListScene);
                            break;

                        // Any resCode other than 200, such as 401, 403, 422, 429 or 500, comes to
                        // onFail below and is reported as onFail.
                        default:
                            mCallback.onFail(QuavonexAPICallback.onListScene);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {
                mCallback.onFail(QuavonexAPICallback.onListScene);
            }
        });
    }

    /**
     * Fetches one scene; the resData object is handed to the listener as is, and the static scene
     * list is not touched.
     */
    public void viewScene(String sceneId) {
        RetrofitAPI.viewScene(sceneId, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String result = jsonObject.getString(INDEX_CODE);
                    switch (result) {
                        case CODE_SUCCESS:
                            Log.v("viewScene", jsonObject.toString());
                            // When resData is JSON null, the view is reported as onFail.
                            if (!jsonObject.isNull(INDEX_DATA))
                                mCallback.onSuccessWithJson(QuavonexAPICallback.onViewScene, jsonObject.getJSONObject(INDEX_DATA));
                            else
                                mCallback.onFail(QuavonexAPICallback.onViewScene);
                            break;

                        case CODE_ERROR_403:
                            // 403 is treated like every other non-200 code.
                            mCallback.onFail(QuavonexAPICallback.onViewScene);
                            break;

                        default:
                            mCallback.onFail(QuavonexAPICallback.onViewScene);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {
                // Transport failure also reports onFail, so the listener hears back in every case
                // except an unparseable reply.
                mCallback.onFail(QuavonexAPICallback.onViewScene);
            }
        });
    }

    /**
     * On 200 it passes the resData object to onSuccessWithJson; a missing or non-object resData
     * throws into the catch after the code check, and no callback is sent.
     */
    public void updateScene(String sceneId, String sceneName, String sceneIcon) {
        RetrofitAPI.updateScene(sceneId, sceneName, sceneIcon, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    Log.v("object", jsonObject.toString());
                    String result = jsonObject.getString(INDEX_CODE);
                    switch (result) {
                        case CODE_SUCCESS:
                            mCallback.onSuccessWithJson(QuavonexAPICallback.onUpdateScene, jsonObject.getJSONObject(INDEX_DATA));
                            break;

                        case CODE_ERROR_403:
                            Log.v("updateScene", CODE_ERROR_403);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * Passes the Scene objects straight to RetrofitAPI without the id extraction and reversal that
     * room and place ordering use; on 200 it reports onUpdateSceneOrder.
     */
    public void updateSceneOrder(ArrayList<Scene> scenes) {
        RetrofitAPI.updateSceneOrder(scenes, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    Log.v("updateSceneOrder", jsonObject.toString());
                    String result = jsonObject.getString(INDEX_CODE);
                    switch (result) {
                        case CODE_SUCCESS:
                            mCallback.onSuccess(QuavonexAPICallback.onUpdateSceneOrder);
                            break;

                        case CODE_ERROR_403:
                            Log.v("updateSceneOrder", CODE_ERROR_403);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

//endregion

//region Scene Action

    public void createSceneAction(final String sceneId, final String userDeviceId, String command) {
        // Creates an action for one device in a scene. Every non-200 code and every transport
        // failure reports onFail, while an unparseable reply reaches no callback.
        RetrofitAPI.createSceneAction(sceneId, userDeviceId, command, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    Log.v("createAction", jsonObject.toString());
                    String result = jsonObject.getString(INDEX_CODE);
                    switch (result) {
                        case CODE_SUCCESS:
                            mCallback.onSuccess(QuavonexAPICallback.onCreateAction);
                            break;

                        case CODE_ERROR_403:
                            Log.v("createAction", CODE_ERROR_403);
                            mCallback.onFail(QuavonexAPICallback.onCreateAction);
                            break;

                        default:
                            mCallback.onFail(QuavonexAPICallback.onCreateAction);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {
                mCallback.onFail(QuavonexAPICallback.onCreateAction);
            }
        });
    }

    /**
     * Updates the command of an existing action; replies are handled as in createSceneAction, and
     * the whole reply is logged for both 200 and 403.
     */
    public void updateSceneAction(String sceneId, final String actionId, String command) {
        RetrofitAPI.updateSceneAction(sceneId, actionId, command, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String result = jsonObject.getString(INDEX_CODE);
                    switch (result) {
                        case CODE_SUCCESS:
                            Log.v("updateSceneAction", jsonObject.toString());
                            mCallback.onSuccess(QuavonexAPICallback.onUpdateAction);
                            break;

                        case CODE_ERROR_403:
                            Log.v("updateSceneAction", jsonObject.toString());
                            mCallback.onFail(QuavonexAPICallback.onUpdateAction);
                            break;

                        default:
                            mCallback.onFail(QuavonexAPICallback.onUpdateAction);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {
                mCallback.onFail(QuavonexAPICallback.onUpdateAction);
            }
        });
    }

    /**
     * May return null if setSceneActions was never called; the list returned is the static one, so
     * changes to it are seen by every instance.
     */
    public ArrayList<SceneAction> getSceneActions() {
        return sceneActions;
    }

    /**
     * An instance method that writes the static field, so the list it stores is visible through
     * every instance, and a null argument clears it.
     */
    public void setSceneActions(ArrayList<SceneAction> sceneActions) {
        QuavonexAPI.sceneActions = sceneActions;
    }

    /**
     * Clears the selection flag of every scene in place; the static scene list must be set by
     * listScene or getSceneList first, or the loop throws NullPointerException.
     */
    public void clearSceneFlag() {
        for (Scene scene : scenes) {
            scene.setSelected(false);
        }
    }

    /**
     * Clears the selection flag of every listed room; like getRoomById, it needs
     * listPlaceGroupRoom to have filled the static room list first.
     */
    public void clearPlaceGroupRoomFlag() {
        for (PlaceGroupRoom placeGroupRoom : placeGroupRooms) {
            placeGroupRoom.setSelected(false);
        }
    }
}
//endregion
