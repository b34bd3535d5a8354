/*
 * Keeps one shared device list in static state and rebuilds it from the server. updateDeviceList
 * fetches the user's devices and reuses and updates device objects whose id is already known. For
 * unknown ids it builds a new object from a product code cut out of the id. It then swaps the
 * whole list in place, broadcasts DeviceListUpdated and optionally calls back. Reorder, delete and
 * alarm-reset requests each run that reload after a successful reply. The other methods filter the
 * current list by type, room, product code, scene or rule use, camera mac address or the shared
 * flag, or set and count that flag.
 */
package hk.com.quavonex.netzhome.Model;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import hk.com.quavonex.netzhome.Activity.MenuActivity;
import hk.com.quavonex.netzhome.Activity.RuleDetailActivity;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A singleton reached through getSharedManager. Its device list, images and application are
 * static, so every caller sees the same state whichever instance it holds.
 */
public class DeviceManager {

    /**
     * Public flag read and written by isInitCamera and setIsInitCamera; nothing else in this class
     * reads it.
     */
    public boolean isInitCamera;

    /**
     * Private, so instances come only from getSharedManager. Each construction replaces the static
     * devices list with a new empty one, so a list reference taken from an earlier manager stops
     * receiving updates.
     */
    private DeviceManager(Application application) {

        //get app context
        this.application = application;

        //set prop
        this.devices = new ArrayList<>();

        // The images are decoded on each construction and kept in static fields. application must
        // be assigned before initImage runs, because initImage reads the static application field.
        this.DefaultImage = BitmapFactory.decodeResource(application.getResources(), R.drawable.wt04_grid);
        this.AddDeviceImage = BitmapFactory.decodeResource(this.application.getResources(), R.drawable.add);
        this.initImage();
    }


    /**
     * Creates the manager on the first call only. Later calls keep the existing list and images
     * but still replace the static application, which the broadcasts in updateDeviceList send
     * through.
     */
    public static DeviceManager getSharedManager(Application application) {
        if (manager == null)
            manager = new DeviceManager(application);

        DeviceManager.application = application;
        return manager;
    }

    /**
     * Returns null until the Application overload has run once, and again after
     * distorySharedManager.
     */
    public static DeviceManager getSharedManager() {
        return manager;
    }

    /**
     * Drops only the manager reference. devices, the images and application stay set until a new
     * construction replaces devices.
     */
    public static void distorySharedManager() {
        manager = null;
    }

    public boolean isInitCamera() {
        return isInitCamera;
    }

    public void setIsInitCamera(boolean initCamera) {
        isInitCamera = initCamera;
    }

    /**
     * Shared by all callers and set in the constructor, so every manager instance overwrites the
     * same bitmaps.
     */
    public static Bitmap DefaultImage;
    public static Bitmap AddDeviceImage;

    public static Bitmap photo_default;

    private void initImage() {
        photo_default = BitmapFactory.decodeResource(application.getResources(), R.drawable.photo_default_wt06);
    }

    /**
     * Lets a caller learn when updateDeviceList(callback) has replaced the list; it is called
     * after the broadcast is sent.
     */
    public interface DeviceManagerInterface {
        void onUpdateDeviceList();
    }

    public static Application application;
    public static DeviceManager manager;
    /**
     * Static and refilled in place with clear and addAll on each refresh, so anyone holding this
     * list sees new contents without fetching it again.
     */
    public static ArrayList<NexusDevice> devices;
    /**
     * Set to false by the first reply whose resCode is 200; no code in this class reads it.
     */
    public boolean firstLoad = true;

    /* Common Settings */
    public static final String BroadcastFilterDeviceListUpdated = "DeviceListUpdated";


    /**
     * Reloads the list, then calls callback on success if it is not null. The reply needs resCode
     * "200" and a resData value that parses as a JSON array. With any other resCode, or on a
     * JSONException, tmpAry holds only the devices parsed so far. The list is still replaced, the
     * broadcast is still sent and the callback still runs.
     */
    public void updateDeviceList(final DeviceManagerInterface callback) {
        RetrofitAPI.listDevice(Common.UserID, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Entries are collected here first so the shared list changes in one step after
                // parsing ends.
                ArrayList<NexusDevice> tmpAry = new ArrayList<NexusDevice>();
                try {
                    JSONObject object = new JSONObject(response);
                    Log.d("JSON: ", response);
                    // resCode is compared as text, so a numeric 200 is accepted only because
                    // getString renders it as "200".
                    if (object.getString("resCode").equals("200")) {
                        if (MenuActivity.progressDialog != null) {
                            MenuActivity.progressDialog.cancel();
                        }
                        if (firstLoad) {
                            firstLoad = false;
                        }
                        // resData is read as text and then parsed again as its own JSONArray.
                        response = object.getString("resData");
                        Log.d("JSON: ", response);

                        JSONArray arr = new JSONArray(response);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            String did = obj.getString("id");
                            // A known id (compared ignoring case) keeps its existing object, which
                            // is updated in place, so screens holding that object see the new
                            // values.
                            NexusDevice dm = getDeviceByID(did);
                            if (dm == null) {
                                //recreate a device here for ui auxiliary
                                //check if it is WP or WL
                                String ps = obj.getString("id");
                                // Ids of 7 characters or fewer are skipped and drop out of the
                                // list. The characters at index 5 and 6 form the product code. A
                                // made-up id "ABCDE24XYZ" gives "24", which maps to DeviceLight
                                // and builds a NexusWPDevice.
                                if (ps.length() > 7) {
                                    String product_code = ps.substring(5, 7);
                                    // Sockets, lights and code "19" get a NexusWPDevice, and every
                                    // other code, cameras included, gets a plain NexusDevice. Code
                                    // "19" needs its own test because checkDeviceTypeByProductCode
                                    // maps it to DeviceSensor.
                                    if (checkDeviceTypeByProductCode(product_code).equals(NexusDevice.DeviceType.DeviceSocket)) {
                                        dm = new NexusWPDevice(obj);
                                    } else if (checkDeviceTypeByProductCode(product_code).equals(NexusDevice.DeviceType.DeviceLight)) {
                                        dm = new NexusWPDevice(obj);
                                    } else if (product_code.equals("19")) {
                                        dm = new NexusWPDevice(obj);
                                    } else {
                                        dm = new NexusDevice(obj);
                                    }
                                } else {
                                    continue;
                                }
                            } else {
                                dm.update(obj);
                            }
                            tmpAry.add(dm);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("JSON", e.getMessage());
                }

                // Clearing and refilling the same list keeps its identity for everyone who holds
                // devices.
                devices.clear();
                devices.addAll(tmpAry);

                // The action and the extra's key and value are all the same string. Receivers
                // filter on this action, and the intent is sent through the static application.
                Intent intent = new Intent(BroadcastFilterDeviceListUpdated);
                intent.putExtra(BroadcastFilterDeviceListUpdated, BroadcastFilterDeviceListUpdated);
                application.sendBroadcast(intent);

                // Runs last, after the list is swapped and the broadcast is sent, so the callback
                // reads the new list.
                if (callback != null)
                    callback.onUpdateDeviceList();
            }

            // A failed request leaves the list untouched. No broadcast is sent and the callback is
            // not called. On 401 (unknown user) the user is logged out.
            @Override
            public void onFail(String errmsg) {
                if (errmsg.equals("401")) MenuActivity.getInstance().callLogout();
            }
        });
    }

    /**
     * The same reload as the callback version, but with no callback. resetDeviceAlarm,
     * updateListOrder and deleteDevice call this one after their requests succeed.
     */
    public void updateDeviceList() {

        RetrofitAPI.listDevice(Common.UserID, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                ArrayList<NexusDevice> tmpAry = new ArrayList<NexusDevice>();
                try {
                    JSONObject object = new JSONObject(response);
                    Log.d("JSON: ", response);
                    if (object.getString("resCode").equals("200")) {
                        if (MenuActivity.progressDialog != null) {
                            MenuActivity.progressDialog.cancel();
                        }
                        if (firstLoad) {
                            firstLoad = false;
                        }
                        response = object.getString("resData");
                        Log.d("JSON: ", response);

                        JSONArray arr = new JSONArray(response);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            String did = obj.getString("id");
                            NexusDevice dm = getDeviceByID(did);
                            if (dm == null) {
                                //recreate a device here for ui auxiliary
                                //check if it is WP or WL
                                String ps = obj.getString("id");
                                if (ps.length() > 7) {
                                    String product_code = ps.substring(5, 7);
                                    if (checkDeviceTypeByProductCode(product_code).equals(NexusDevice.DeviceType.DeviceSocket)) {
                                        dm = new NexusWPDevice(obj);
                                    } else if (checkDeviceTypeByProductCode(product_code).equals(NexusDevice.DeviceType.DeviceLight)) {
                                        dm = new NexusWPDevice(obj);
                                    } else if (product_code.equals("19")) {
                                        dm = new NexusWPDevice(obj);
                                    } else {
                                        dm = new NexusDevice(obj);
                                    }
                                } else continue;
                            } else {
                                dm.update(obj);
                            }
                            tmpAry.add(dm);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("JSON", e.getMessage());
                }

                devices.clear();
                devices.addAll(tmpAry);

                Intent intent = new Intent(BroadcastFilterDeviceListUpdated);
                intent.putExtra(BroadcastFilterDeviceListUpdated, BroadcastFilterDeviceListUpdated);
                application.sendBroadcast(intent);

            }

            @Override
            public void onFail(String errmsg) {
                // errmsg is compared by value, so it must be non-null. On "401",
                // MenuActivity.getInstance() must return a live instance.
                if (errmsg.equals("401")) MenuActivity.getInstance().callLogout();
            }
        });

    }

    /**
     * Sends updateAllDevicesChange and reloads the list when API_Resources.checkSuccess accepts
     * the reply. Failures are ignored, and replies that cannot be parsed are only printed.
     */
    public void resetDeviceAlarm() {

        RetrofitAPI.updateAllDevicesChange(new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A reply that checkSuccess rejects leaves the list unchanged, and no
                    // broadcast is sent.
                    if (API_Resources.checkSuccess(object)) {
                        updateDeviceList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String errmsg) {

            }
        });
    }

    /**
     * Sends the ids in the order given, then reloads so that devices follows the server's order.
     * ids must not be null, because it is logged before the request.
     */
    public void updateListOrder(ArrayList<String> ids) {
        Log.d("order", ids.toString());

        RetrofitAPI.updateDeviceOrdering(ids, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject object = new JSONObject(response);
                    Log.d("order", object.toString());
                    if (API_Resources.checkSuccess(object)) {
                        updateDeviceList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String errmsg) {

            }
        });
    }

    /**
     * Any successful reply reloads the list without checking the reply's content; a failed delete
     * leaves the list as it is.
     */
    public void deleteDevice(String deviceID) {
        RetrofitAPI.deleteDevice(deviceID, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String Response) {
                updateDeviceList();
            }

            @Override
            public void onFail(String errmsg) {

            }
        });
    }

    /**
     * Linear scan that compares ids ignoring case and returns the first match, or null if none
     * matches. Every entry's id must be non-null.
     */
    public NexusDevice getDeviceByID(String id) {
        NexusDevice mDevice = null;
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).id.equalsIgnoreCase(id)) {
                mDevice = devices.get(i);
                break;
            }
        }

        return mDevice;
    }

    /**
     * Returns sensors in room rid whose productCode and roomId are non-null, leaving out
     * SmartButton sensors and product codes 19 and 51 to 56. Room ids compare ignoring case, and a
     * null rid matches nothing.
     */
    public ArrayList<NexusDevice> wtRoomDefined(String rid) {
        ArrayList<NexusDevice> inRoom = new ArrayList<NexusDevice>();

        if (devices != null) {
            for (NexusDevice wt : devices) {
                if ((wt.productCode != null) && (wt.roomId != null)) {
                    if (wt.deviceType.equals(NexusDevice.DeviceType.DeviceSensor)) {
                        if (wt.roomId.equalsIgnoreCase(rid)) {
                            if (!wt.sensorType.equals(NexusDevice.SensorType.SmartButton)
                                    && !wt.productCode.equals("19")
                                    && !wt.productCode.equals("51")
                                    && !wt.productCode.equals("52")
                                    && !wt.productCode.equals("53")
                                    && !wt.productCode.equals("54")
                                    && !wt.productCode.equals("55")
                                    && !wt.productCode.equals("56")) {
                                inRoom.add(wt);
                            }

                        }
                    }
                }
            }
        }
        return inRoom;
    }

    /**
     * Returns sockets in room rid with non-null productCode and roomId; no product-code exclusions
     * apply here.
     */
    public ArrayList<NexusDevice> wpRoomDefined(String rid) {
        ArrayList<NexusDevice> inRoom = new ArrayList<NexusDevice>();

        if (devices != null) {
            for (NexusDevice mdevice : devices) {
                if ((mdevice.productCode != null) && (mdevice.roomId != null)) {
                    if (mdevice.deviceType.equals(NexusDevice.DeviceType.DeviceSocket)) {
                        if (mdevice.roomId.equalsIgnoreCase(rid)) {
                            inRoom.add(mdevice);
                        }
                    }
                }
            }
        }
        return inRoom;
    }

    /**
     * Same test as wpRoomDefined, applied to DeviceLight.
     */
    public ArrayList<NexusDevice> wlRoomDefined(String rid) {
        ArrayList<NexusDevice> inRoom = new ArrayList<NexusDevice>();

        if (devices != null) {
            for (NexusDevice mdevice : devices) {
                if ((mdevice.productCode != null) && (mdevice.roomId != null)) {
                    if (mdevice.deviceType.equals(NexusDevice.DeviceType.DeviceLight)) {
                        if (mdevice.roomId.equalsIgnoreCase(rid)) {
                            inRoom.add(mdevice);
                        }
                    }
                }
            }
        }
        return inRoom;
    }

    /**
     * A sensor counts as unassigned when roomId is null, the text "null" in any case, or empty.
     * The same SmartButton and product-code exclusions as in wtRoomDefined apply.
     */
    public ArrayList<NexusDevice> wtUndefined() {
        ArrayList<NexusDevice> inRoom = new ArrayList<NexusDevice>();

        if (devices != null) {
            for (NexusDevice wt : devices) {
                if (wt.deviceType.equals(NexusDevice.DeviceType.DeviceSensor)) {
                    if ((wt.roomId == null) || wt.roomId.equalsIgnoreCase("null") || wt.roomId.isEmpty()) {
                        if (!wt.sensorType.equals(NexusDevice.SensorType.SmartButton)
                                && !wt.productCode.equals("19")
                                && !wt.productCode.equals("51")
                                && !wt.productCode.equals("52")
                                && !wt.productCode.equals("53")
                                && !wt.productCode.equals("54")
                                && !wt.productCode.equals("55")
                                && !wt.productCode.equals("56")) {

                            inRoom.add(wt);
                        }
                    }
                }
            }
        }
        return inRoom;
    }

    /**
     * Returns sockets with no room, using the same null, "null" or empty test as wtUndefined.
     * Unlike the room queries, it does not check devices for null.
     */
    public ArrayList<NexusDevice> wpUndefined() {
        Iterator<NexusDevice> iterator = devices.iterator();
        ArrayList<NexusDevice> unassigned = new ArrayList<NexusDevice>();
        while (iterator.hasNext()) {
            NexusDevice mDevice = iterator.next();
            if (mDevice.deviceType.equals(NexusDevice.DeviceType.DeviceSocket)) {
                if ((mDevice.roomId == null) || mDevice.roomId.equalsIgnoreCase("null") || mDevice.roomId.isEmpty()) {
                    unassigned.add(mDevice);
                }
            }
        }
        Log.v("wpUndefined", "" + unassigned.size());
        return unassigned;
    }

    /**
     * Same unassigned test as wpUndefined, applied to DeviceLight.
     */
    public ArrayList<NexusDevice> wlUndefined() {
        Iterator<NexusDevice> iterator = devices.iterator();
        ArrayList<NexusDevice> unassigned = new ArrayList<NexusDevice>();
        while (iterator.hasNext()) {
            NexusDevice mDevice = iterator.next();
            if (mDevice.deviceType.equals(NexusDevice.DeviceType.DeviceLight)) {
                if ((mDevice.roomId == null) || mDevice.roomId.equalsIgnoreCase("null") || mDevice.roomId.isEmpty()) {
                    unassigned.add(mDevice);
                }
            }
        }
        Log.v("wlUndefined", "" + unassigned.size());
        return unassigned;
    }

    /**
     * Returns devices of deviceType that no entry in actionLists uses yet, compared by id, leaving
     * out SmartButton and codes 19 and 51 to 56. A null actionLists gives an empty list rather
     * than every device. The contains check keeps the same object from being added twice.
     */
    public ArrayList<NexusDevice> SceneUndefined(NexusDevice.DeviceType deviceType, ArrayList<SceneAction> actionLists) {
        ArrayList<NexusDevice> inRoom = new ArrayList<NexusDevice>();

        if (devices != null) {
            for (NexusDevice wt : devices) {
                if (wt.deviceType.equals(deviceType)) {
                    if (actionLists != null) {
                        boolean isAdd = true;
                        for (SceneAction sceneAction : actionLists) {
                            if (sceneAction.getNexusDevice().id.equals(wt.id)) {
                                isAdd = false;
                                break;
                            }
                        }
                        if (isAdd && !inRoom.contains(wt)) {
                            if (!wt.sensorType.equals(NexusDevice.SensorType.SmartButton)
                                    && !wt.productCode.equals("19")
                                    && !wt.productCode.equals("51")
                                    && !wt.productCode.equals("52")
                                    && !wt.productCode.equals("53")
                                    && !wt.productCode.equals("54")
                                    && !wt.productCode.equals("55")
                                    && !wt.productCode.equals("56")) {

                                inRoom.add(wt);
                            }
                        }
                    }
                }
            }
        }
        return inRoom;
    }

    /**
     * Returns devices of device_type other than SmartButton and codes 19 and 51 to 56. When rule
     * rid is found and RuleDetailActivity's action list is non-empty, it drops devices whose
     * user_device_id already appears in an action. Otherwise it keeps every match.
     */
    public ArrayList<NexusDevice> devices_filter_rule(String rid, NexusDevice.DeviceType device_type) {
        ArrayList<NexusDevice> lstForFilter = new ArrayList<NexusDevice>();
        Rule r = RetrofitAPI.getRuleById(rid);
        for (NexusDevice device : devices) {
            if (!device.sensorType.equals(NexusDevice.SensorType.SmartButton)
                    && !device.productCode.equals("19")
                    && !device.productCode.equals("51")
                    && !device.productCode.equals("52")
                    && !device.productCode.equals("53")
                    && !device.productCode.equals("54")
                    && !device.productCode.equals("55")
                    && !device.productCode.equals("56")) {

                if (device.deviceType.equals(device_type)) {
                    //Lets remove the used device
                    if (r != null && (RuleDetailActivity.Companion.getRuleActionList() != null) && (RuleDetailActivity.Companion.getRuleActionList().size() > 0)) {
                        boolean isAdd = true;
                        for (RuleAction ra : RuleDetailActivity.Companion.getRuleActionList()) {
                            if (ra.user_device_id.equals(device.user_device_id))
                                isAdd = false;
                        }
                        if (isAdd) {
                            lstForFilter.add(device);
                        }
                    } else {
                        lstForFilter.add(device);
                    }
                }
            }
        }

        return lstForFilter;
    }

    /**
     * Returns every sensor except SmartButton and codes 19 and 51 to 56, whatever its room.
     */
    public ArrayList<NexusDevice> wtDevices_without_wt21_wt19() {
        Iterator<NexusDevice> iterator = devices.iterator();
        ArrayList<NexusDevice> withouts = new ArrayList<NexusDevice>();
        while (iterator.hasNext()) {
            NexusDevice mDevice = iterator.next();
            if (mDevice.deviceType == NexusDevice.DeviceType.DeviceSensor && !mDevice.sensorType.equals(NexusDevice.SensorType.SmartButton)
                    && !mDevice.productCode.equals("19")
                    && !mDevice.productCode.equals("51")
                    && !mDevice.productCode.equals("52")
                    && !mDevice.productCode.equals("53")
                    && !mDevice.productCode.equals("54")
                    && !mDevice.productCode.equals("55")
                    && !mDevice.productCode.equals("56"))
                withouts.add(mDevice);

        }
        Log.v("wtUndefined", "" + withouts.size());
        return withouts;
    }

    /**
     * Returns every sensor, with no exclusions.
     */
    public ArrayList<NexusDevice> wtDevices() {
        Iterator<NexusDevice> iterator = devices.iterator();
        ArrayList<NexusDevice> withouts = new ArrayList<NexusDevice>();
        while (iterator.hasNext()) {
            NexusDevice mDevice = iterator.next();
            if (mDevice.deviceType == NexusDevice.DeviceType.DeviceSensor)
                withouts.add(mDevice);

        }
        Log.v("wtUndefined", "" + withouts.size());
        return withouts;
    }

    /**
     * The cast relies on each DeviceSocket entry being a NexusWPDevice, as updateDeviceList builds
     * for new socket ids. Any other class here throws ClassCastException.
     */
    public ArrayList<NexusWPDevice> wpDevices() {
        Iterator<NexusDevice> iterator = devices.iterator();
        ArrayList<NexusWPDevice> withouts = new ArrayList<NexusWPDevice>();
        while (iterator.hasNext()) {
            NexusDevice mDevice = iterator.next();
            if (mDevice.deviceType == NexusDevice.DeviceType.DeviceSocket)
                withouts.add((NexusWPDevice) mDevice);
        }

        return withouts;
    }

    /**
     * Same cast rule as wpDevices, applied to DeviceLight.
     */
    public ArrayList<NexusWPDevice> wlDevices() {
        Iterator<NexusDevice> iterator = devices.iterator();
        ArrayList<NexusWPDevice> includes = new ArrayList<>();
        while (iterator.hasNext()) {
            NexusDevice mDevice = iterator.next();
            if (mDevice.deviceType == NexusDevice.DeviceType.DeviceLight)
                includes.add((NexusWPDevice) mDevice);
        }

        return includes;
    }

    /**
     * Maps a two-digit product code to a device type; any code not listed, "19" included, falls to
     * DeviceSensor. For example, "24" gives DeviceLight, "33" gives SolrinorCamera and "05" gives
     * DeviceSensor. A null code makes the string switch throw a NullPointerException.
     */
    public static NexusDevice.DeviceType checkDeviceTypeByProductCode(String product_code) {

        NexusDevice.DeviceType deviceTypeResult;
        switch (product_code) {

            // Codes 51 to 56 map to DeviceSocket here, while the list filters above leave them out
            // by productCode.
            case "90":
            case "11":
            case "91":
            case "92":
            case "93":
            case "94":
            case "95":
            case "96":
            case "97":
            case "98":
            case "99":
            case "51":
            case "52":
            case "53":
            case "54":
            case "55":
            case "56":
            case "81":
                deviceTypeResult = NexusDevice.DeviceType.DeviceSocket;
                break;

            // Light codes run from 20 to 29 except 23, which falls to DeviceSensor.
            case "20":
            case "22":
            case "21":
            case "24":
            case "25":
            case "26":
            case "27":
            case "28":
            case "29":
                deviceTypeResult = NexusDevice.DeviceType.DeviceLight;
                break;

            // Camera codes are the full range 30 to 39.
            case "30":
            case "31":
            case "32":
            case "33":
            case "34":
            case "35":
            case "36":
            case "37":
            case "38":
            case "39":
                deviceTypeResult = NexusDevice.DeviceType.SolrinorCamera;
                break;

            default:
                deviceTypeResult = NexusDevice.DeviceType.DeviceSensor;
                break;

        }

        return deviceTypeResult;
    }

    /**
     * Returns a new list, so callers may delete or reload while iterating over it.
     */
    public ArrayList<NexusDevice> solrinorCameras() {
        Iterator<NexusDevice> iterator = devices.iterator();
        ArrayList<NexusDevice> includes = new ArrayList<NexusDevice>();
        while (iterator.hasNext()) {
            NexusDevice mDevice = iterator.next();
            if (mDevice.deviceType.equals(NexusDevice.DeviceType.SolrinorCamera))
                includes.add(mDevice);
        }

        return includes;
    }

    /**
     * solrinorCameras returns a new list, so refreshes that clear devices do not disturb this loop.
     * Each successful delete starts its own reload, so n cameras cause n list requests.
     */
    public void deleteAllNexusCameraUDID() {
        ArrayList<NexusDevice> lstNexusCameras = solrinorCameras();
        try {
            // A thrown exception ends the loop and leaves the remaining cameras undeleted.
            for (NexusDevice nd : lstNexusCameras) {
                DeviceManager.getSharedManager().deleteDevice(nd.id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches cameraSID against mac_address exactly, with case counting; "" means no camera
     * matched.
     */
    public String getDeviceNameByCameraSid(String cameraSID) {
        ArrayList<NexusDevice> lstNexusCameras = solrinorCameras();
        for (NexusDevice nd : lstNexusCameras) {
            if (nd.mac_address != null && (nd.mac_address.equals(cameraSID))) {
                return nd.title;
            }
        }
        return "";
    }

    public String getDeviceIdByCameraSid(String cameraSID) {
        ArrayList<NexusDevice> lstNexusCameras = solrinorCameras();
        for (NexusDevice nd : lstNexusCameras) {
            if (nd.mac_address != null && (nd.mac_address.equals(cameraSID))) {
                return nd.id;
            }
        }
        return "";
    }

    /**
     * Unlike the two lookups above, a miss here returns null, not "".
     */
    public String getUserDeviceIdByCameraSid(String cameraSID) {
        ArrayList<NexusDevice> lstNexusCameras = solrinorCameras();
        if (lstNexusCameras != null && lstNexusCameras.size() > 0) {
            for (NexusDevice nd : lstNexusCameras) {
                if (nd.mac_address != null && nd.mac_address.equals(cameraSID)) {
                    return nd.user_device_id;
                }
            }
        }
        return null;
    }

    /**
     * Every entry's user_device_id must be non-null; a miss returns "".
     */
    public String getDeviceNameByUserDeviceId(String user_device_id) {
        if (devices != null && devices.size() > 0) {
            for (NexusDevice nd : devices) {
                if (nd.user_device_id.equals(user_device_id)) {
                    return nd.title;
                }
            }
        }
        return "";
    }

    /**
     * Same match as getDeviceNameByUserDeviceId, but returns the device object, or null on a miss.
     */
    public NexusDevice getDeviceByUserDeviceId(String user_device_id) {
        if (devices != null && devices.size() > 0) {
            for (NexusDevice nd : devices) {
                if (nd.user_device_id.equals(user_device_id)) {
                    return nd;
                }
            }
        }
        return null;
    }

    /**
     * The shared flag marks selected devices for getSharedCount and the two getSelected methods,
     * and this resets that selection.
     */
    public void clearAllSharedFlag() {
        for (NexusDevice nd : devices) {
            nd.shared = false;
        }
    }

    public int getSharedCount() {
        int count = 0;
        for (NexusDevice nd : devices) {
            if (nd.shared) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the ids of selected devices in list order, or an empty list when none is selected.
     */
    public ArrayList<String> getSelectedDevice() {
        ArrayList<String> lsts = new ArrayList<>();
        for (NexusDevice nd : devices) {
            if (nd.shared) {
                lsts.add(nd.id);
            }
        }
        return lsts;
    }

    /**
     * Returns the first selected device in list order, or null.
     */
    public NexusDevice getSelectedOneDevice() {
        NexusDevice rtn = null;
        for (NexusDevice nd : devices) {
            if (nd.shared) {
                rtn = nd;
                break;
            }
        }

        return rtn;
    }
}
