/*
 * Shows and controls one device, looked up by the DEVICEID extra: a header with photo, name,
 * signal strength and power or alarm buttons, and a pager of sub-screen fragments chosen by device
 * type and product code. onCreate resets the static direct-control state and finds the views. The
 * refreshDevice runnable polls every REFRESH_FREQ ms. While the device or its fragments are
 * missing, it asks DeviceManager for the device list, whose callback onUpdateDeviceList builds the
 * buttons, tabs and fragments; after that it fetches the device through updateSocket or
 * updateSensor, which update the static device, parse the reply into mDevice and redraw through
 * updateViewsData. Button handlers send commands through RetrofitAPI and then restart polling.
 */
package hk.com.quavonex.netzhome.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.gson.Gson;
import com.theartofdev.edmodo.cropper.CropImage;
import com.viewpagerindicator.UnderlinePageIndicator;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.BuildConfig;
import hk.com.quavonex.netzhome.Fragment.DeviceHistory;
import hk.com.quavonex.netzhome.Fragment.DeviceScheduler;
import hk.com.quavonex.netzhome.Fragment.DeviceSubScreenFragment;
import hk.com.quavonex.netzhome.Fragment.LightColorSetting;
import hk.com.quavonex.netzhome.Fragment.LightColorSetting2;
import hk.com.quavonex.netzhome.Fragment.SetExTempFragment;
import hk.com.quavonex.netzhome.Fragment.SetTempFragment;
import hk.com.quavonex.netzhome.Fragment.SmartButtonFragment;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.Device;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.Model.NexusWPDevice;
import hk.com.quavonex.netzhome.Model.SubDevicesFeverDataModel;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.Untils.NonSwipeableViewPager;
import hk.com.quavonex.netzhome.common.API_Resources;
import hk.com.quavonex.netzhome.common.ImageUtils;
import hk.com.quavonex.netzhome.common.StringUtils;
import hk.com.quavonex.netzhome.utils.MyProgressDialog;
import hk.com.quavonex.netzhome.utils.PermissionCases;
import hk.com.quavonex.netzhome.utils.PermissionCheckDialog;
import hk.com.quavonex.netzhome.utils.RenameDialog;
import hk.com.quavonex.netzhome.utils.SPUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the four tab labels, and as a DeviceManagerInterface so that
 * onUpdateDeviceList is called once the device list has loaded.
 */
public class DeviceDetailActivity extends LocalizationActivity implements View.OnClickListener, DeviceManager.DeviceManagerInterface {
    /**
     * Polling period in milliseconds. Each refreshDevice run reposts itself with this delay, so
     * the device is fetched about every 7 seconds while polling is on.
     */
    public static final int REFRESH_FREQ = 7000;
    /**
     * Only the probe thread in updateSocket sets this true, and only when the device at
     * DIRECT_CONTROL_IP echoes its own id; onCreate resets it to false. Being static, it is shared
     * by every instance.
     */
    public static boolean DIRECT_CONTROL_AVAILABLE = false;
    public static String DIRECT_CONTROL_IP = null;
    /**
     * Replaced by the bytes of the key string from an updateSocket reply. It is non-null from the
     * start, so the null checks in updateSocket and WLpowerBtnClicked pass even before any key has
     * arrived.
     */
    public static byte[] DIRECT_CONTROL_KEY = new byte[16];
    /**
     * Static references to the most recently created instance, assigned in onCreate.
     */
    public static LocalizationActivity detailsAcitivty;
    public static DeviceDetailActivity DeviceDetail;
    /**
     * Set through setEdit. While it is true, refreshDevice skips both the fetch and the redraw.
     */
    public boolean isEditing;
    /**
     * Map a product code to its on and off header images; several codes share one image.
     * setSocketPowerImage falls back to the wp01 images for a code that has no entry.
     */
    static Map<String, Integer> drawable_map_on;
    static Map<String, Integer> drawable_map_off;
    /**
     * The device on screen, held statically: MyAdapter.addFragment reads its id, and onCreate
     * clears it before looking up the new DEVICEID.
     */
    public static NexusDevice device;

    static {
        // Filled once when the class loads; both maps get the same 23 keys.
        drawable_map_on = new HashMap<>();
        drawable_map_on.put("11", R.drawable.wp01_on);
        drawable_map_on.put("91", R.drawable.wp01_on);
        drawable_map_on.put("92", R.drawable.wp02_on);
        drawable_map_on.put("93", R.drawable.wp03_on);
        drawable_map_on.put("94", R.drawable.wp04_on);
        drawable_map_on.put("95", R.drawable.ws_1_gang_on);
        drawable_map_on.put("81", R.drawable.wp81_on);
        drawable_map_on.put("51", R.drawable.ws01_on);
        drawable_map_on.put("52", R.drawable.ws01_on);
        drawable_map_on.put("53", R.drawable.ws01_on);
        drawable_map_on.put("54", R.drawable.ws01_on);
        drawable_map_on.put("55", R.drawable.ws01_on);
        drawable_map_on.put("56", R.drawable.ws01_on);
        drawable_map_on.put("19", R.drawable.wt19_on);
        drawable_map_on.put("20", R.drawable.wl01_on);
        drawable_map_on.put("21", R.drawable.wl01_on);
        drawable_map_on.put("22", R.drawable.wl01_on);
        drawable_map_on.put("24", R.drawable.wl01_on);
        drawable_map_on.put("25", R.drawable.wl01_on);
        drawable_map_on.put("26", R.drawable.wl_a400f_on);
        drawable_map_on.put("27", R.drawable.wl_a400f_on);
        drawable_map_on.put("28", R.drawable.wl_a400f_on);
        drawable_map_on.put("29", R.drawable.wl_a400f_on);

        drawable_map_off = new HashMap<>();
        drawable_map_off.put("11", R.drawable.wp01_off);
        drawable_map_off.put("91", R.drawable.wp01_off);
        drawable_map_off.put("92", R.drawable.wp02_off);
        drawable_map_off.put("93", R.drawable.wp03_off);
        drawable_map_off.put("94", R.drawable.wp04_off);
        drawable_map_off.put("95", R.drawable.ws_1_gang_off);
        drawable_map_off.put("81", R.drawable.wp81_off);
        drawable_map_off.put("51", R.drawable.ws01_off);
        drawable_map_off.put("52", R.drawable.ws01_off);
        drawable_map_off.put("53", R.drawable.ws01_off);
        drawable_map_off.put("54", R.drawable.ws01_off);
        drawable_map_off.put("55", R.drawable.ws01_off);
        drawable_map_off.put("56", R.drawable.ws01_off);
        drawable_map_off.put("19", R.drawable.wt19_off);
        drawable_map_off.put("20", R.drawable.wl01_off);
        drawable_map_off.put("21", R.drawable.wl01_off);
        drawable_map_off.put("22", R.drawable.wl01_off);
        drawable_map_off.put("24", R.drawable.wl01_off);
        drawable_map_off.put("25", R.drawable.wl01_off);
        drawable_map_off.put("26", R.drawable.wl_a400f_off);
        drawable_map_off.put("27", R.drawable.wl_a400f_off);
        drawable_map_off.put("28", R.drawable.wl_a400f_off);
        drawable_map_off.put("29", R.drawable.wl_a400f_off);
    }

    /**
     * Created during construction on the main thread, so the clock loop runs on the main thread.
     */
    Handler refreshTimeHandler = new Handler();
    /**
     * Shows the device's local time, worked out from its timezone and DST flag, in the timer
     * header, then reschedules itself every second. A failure, such as a null device before the
     * list has loaded, is logged and the loop carries on.
     */
    Runnable setTimeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                TextView dstTV = findViewById(R.id.timer_topper_items).findViewById(R.id.dst_time);
                dstTV.setText(DeviceScheduler.getTimeWithTZOffset(mContext,
                        device.timezone, device.dst));
                findViewById(R.id.timer_topper_items).findViewById(R.id.dst_time).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Removing first keeps a single pending copy when run() is called directly, as
            // findViews does, while a post is already queued.
            refreshTimeHandler.removeCallbacks(this);
            refreshTimeHandler.postDelayed(this, 1000);
        }
    };
    /**
     * Tab labels above the pager. Their visibility, set in initTextView, decides which labels
     * setActiveTab counts.
     */
    UnderlinePageIndicator underlinePageIndicator;
    TextView cursorText0;
    TextView cursorText1;
    TextView cursorText2;
    TextView cursorText3;
    float density;
    int height;
    /**
     * Holds the sub-screen fragments. findViews creates it and initFragments fills it.
     */
    MyAdapter adapter;
    int marginLeft;
    DisplayMetrics displayMetrics;
    NonSwipeableViewPager mPager;
    MyProgressDialog progressDialog;
    /**
     * Light color fragment, assigned in updateDataToFragment. setLightPowerImage reads its current
     * color, so the color dot cannot be tinted until a light reply has been processed.
     */
    LightColorSetting2 LightFragment;
    /**
     * Scheduler fragments for timers 0, 1 and 2. Most devices have only the first; product "96"
     * adds the second, and "97" adds the second and third.
     */
    DeviceScheduler deviceScheduler;
    DeviceScheduler deviceScheduler2;
    DeviceScheduler deviceScheduler3;
    /**
     * Set after an uploaded photo returns a picUrl, so the next updateViewsData skips reloading
     * device.realPath once; updateViewsData then clears it.
     */
    boolean dontUpdatePhoto;
    /**
     * Becomes true in initFragments once the device is known. Until then, every refreshDevice run
     * asks DeviceManager for the device list again.
     */
    boolean fragmentAdded;
    /**
     * Last known photo URL: either the upload reply's picUrl or device.realPath as seen by
     * updateViewsData.
     */
    String currentPicUrl = "";
    Bundle savedInstanceState;
    /**
     * Id from the DEVICEID extra. Several methods compare its characters at indexes 5 and 6 with
     * "97" and "96", so an id shorter than 7 characters throws there.
     */
    String deviceId;
    NexusWPDevice.WPPlug plug = null;
    /**
     * Opens RenameDialog for this device. After a rename the new name shows at once, and a refresh
     * is queued 10 ms later so server data follows soon after.
     */
    public View.OnClickListener changeName = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String currentName = device.title;
            final RenameDialog renameDialog = new RenameDialog(mContext, currentName, deviceId,
                    null,RenameDialog.RenameAPIType.NexusDeviceName,
                    new RenameDialog.DialogInterface() {
                        @Override
                        public void onRename(String newName) {
                            holder.detail_name.setText(newName); 
                            if (handler != null) {
                                handler.removeCallbacks(refreshDevice);
                                handler.postDelayed(refreshDevice, 10);
                            }
                        }
                    });
            renameDialog.show();
        }
    };
    /**
     * Main-looper handler that carries refreshDevice; onCreate creates it.
     */
    Handler handler;
    Context mContext;
    private ViewsHolder holder;
    /**
     * Last device reply as parsed by Gson. The sub-device L fields in it drive the switch images;
     * it is null until the first reply has been parsed.
     */
    private Device mDevice;
    /**
     * Top button on sensors. Only the PIR and G-sensor types respond, by stepping the sensitivity;
     * any other sensor type does nothing.
     */
    private View.OnClickListener assistFunctionButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (device == null) return;

            switch (device.sensorType) {
                case SensorPIR:
                case SensorGSensor:
                    setSensitivity();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Opens SocketPlotActivity for this device with sub id "00". FLAG_ACTIVITY_NO_HISTORY keeps
     * the plot out of the back stack once the user leaves it.
     */
    private View.OnClickListener displayPlot = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent plotIntent = new Intent(mContext, SocketPlotActivity.class);
            plotIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            plotIntent.putExtra("DEVICEID", device.id);
            plotIntent.putExtra("SubID", "00");
            startActivity(plotIntent);
        }
    };
    /**
     * Sends the value "01" through setWLValue for this device. A success is only logged, and a
     * failure is ignored.
     */
    private View.OnClickListener offalarm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (device == null) return;
            RetrofitAPI.setWLValue(device.id, "01", new RetrofitAPI.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    Log.v("offalarm", device.id + "offAlar");
                }

                @Override
                public void onFail(String errorMessage) {

                }
            });
        }
    };

    /**
     * Polling always stops here, and it restarts at once only when edit mode is left, so no fetch
     * or redraw runs while editing.
     */
    public void setEdit(boolean isEdit) {
        Log.v("DeviceDetail", "" + isEdit);
        isEditing = isEdit;
        stopRefresh();
        if (!isEdit) startRefresh(0);
    }

    /**
     * Polling step, run on the main handler. It warns when offline but carries on. While the
     * device or its fragments are missing it asks DeviceManager for the list, which leads to
     * onUpdateDeviceList. It then reactivates the visible page, fetches the device unless editing,
     * and reposts itself after REFRESH_FREQ ms.
     */
    private final Runnable refreshDevice = new Runnable() {
        public void run() {
            if (!API_Resources.isOnline(mContext)) {
                Toast.makeText(mContext, R.string.network_not_connected, Toast.LENGTH_LONG).show();
            }

            try {
                // Once initFragments has run with a device, this list request stops. Exceptions
                // are logged so that the repost below still happens.
                if (device == null || !fragmentAdded) {
                    // getSharedManager(Application) is called only to create the manager when none
                    // exists; the call that follows then uses it.
                    if (DeviceManager.getSharedManager() == null) {
                        DeviceManager.getSharedManager(getApplication());
                    }
                    DeviceManager.getSharedManager().updateDeviceList(DeviceDetailActivity.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // getItem indexes the list directly, so the guard makes sure the adapter holds
            // fragments before the visible one is activated.
            if (adapter != null && mPager != null && adapter.getCount() > 0 && adapter.fragments.size() > 0) {
                adapter.getItem(mPager.getCurrentItem()).becomeActive();
                Log.v(getClass().toString(), "adapter active: " + mPager.getCurrentItem());
            }


            if (!isEditing && device != null) {      //not in edit mode
                // Sockets and lights both use updateSocket, which also reads sub-plug data and the
                // direct-control fields; every other device type goes through updateSensor.
                if (device.deviceType != NexusDevice.DeviceType.DeviceSocket && device.deviceType != NexusDevice.DeviceType.DeviceLight) {
                    updateSensor();
                } else {
                    updateSocket();
                }
            }
            // Removing first keeps a single pending refresh even if startRefresh posted one in the
            // meantime.
            if (handler != null) {
                handler.removeCallbacks(refreshDevice);
                handler.postDelayed(refreshDevice, REFRESH_FREQ);
            }
        }
    };
    /**
     * Toggles the device's local alarm, sending DISABLE when it is on and ENABLE when it is off.
     * Only a resCode of "200" flips the local flag and redraws; any other reply shows a failure
     * toast. The progress dialog is dismissed on every path.
     */
    private View.OnClickListener setLocalAlarm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (device == null) return;
            progressDialog.showDialog();
            RetrofitAPI.setLocalAlarm(Common.UserID, device.id,
                    device.localAlarm ? "DISABLE" : "ENABLE",
                    new RetrofitAPI.RetrofitCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jo = new JSONObject(response);
                                if ("200".equals(jo.getString("resCode"))) {
                                    device.localAlarm = !device.localAlarm;
                                    updateViewsData(holder);
                                } else {
                                    Toast.makeText(mContext, R.string.setFail, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onFail(String errorMessage) {
                            Toast.makeText(mContext, R.string.setFail, Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    });
        }
    };
    /**
     * Switches a socket output. Lost devices and devices with no plugs are ignored, and device is
     * cast to NexusWPDevice. Products "97" and "96" send a command for the pressed button; other
     * products flip plug 0.
     */
    private View.OnClickListener powerBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (device == null) return;
            if (device.isLost) return;
            if (((NexusWPDevice) device).plugs.size() == 0) return;
            progressDialog.showDialog();

            // For "97" and "96" the view id picks the sub id: ws_2_2 or ws_3_2 gives "01", ws_3_3
            // gives "02", and ws_3_1, ws_2_1 or any other view gives "00".
            if (device.productCode.equals("97") || device.productCode.equals("96")) {
                String sub_id;
                switch (v.getId()) {
                    case R.id.ws_2_2:
                    case R.id.ws_3_2:
                        sub_id = "01";
                        break;
                    case R.id.ws_3_3:
                        sub_id = "02";
                        break;
                    default:
                        sub_id = "00";
                        break;
                }
                // A selected button is on, so it is switched off with "00"; an unselected one is
                // switched on with "01". The selection flips only after the server accepts the
                // command.
                String status = v.isSelected() ? "00" : "01";
                RetrofitAPI.wpSetControl(device.id, sub_id,status,
                        new RetrofitAPI.RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String response) {
                                v.setSelected(!v.isSelected());
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onFail(String errorMessage) {
                                // On failure the button keeps its state, and a refresh one second
                                // later redraws it from server data.
                                progressDialog.dismiss();
                                startRefresh(1000);
                            }
                        });

            } else {
                // For other products, plug 0's status is flipped before the request, and
                // targetStatus carries the new state: a plug that is ON becomes OFF, and "00" is
                // sent.
                final NexusWPDevice.WPPlug finalSocket = ((NexusWPDevice) device).plugs.get(0);
                final boolean isOn = (finalSocket.status == NexusDevice.DeviceStatus.DEVICE_STATUS_ON);
                String targetStatus = (isOn) ? "00" : "01";
                finalSocket.status = isOn ? NexusDevice.DeviceStatus.DEVICE_STATUS_OFF :
                        NexusDevice.DeviceStatus.DEVICE_STATUS_ON;

                progressDialog.showProgressDialog();
                RetrofitAPI.wpSetControl(device.id, ((NexusWPDevice) device).plugs.get(0).id, targetStatus,
                        new RetrofitAPI.RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String response) {
                                // setSocketPowerImage draws from mDevice, the last polled data,
                                // and startRefresh(0) fetches fresh data at once to bring the
                                // image up to date.
                                progressDialog.dismiss();
                                ((NexusWPDevice) device).plugs.get(0).status = finalSocket.status;
                                setSocketPowerImage();
                                startRefresh(0);
                            }

                            @Override
                            public void onFail(String errorMessage) {
                                // On failure plug 0 keeps its flipped status until the immediate
                                // refresh overwrites it. updateSocket also dismisses the dialog
                                // when that fetch succeeds.
                                startRefresh(0);
                            }
                        });


            }
        }
    };
    /**
     * Power button for lights. It uses the same guards as powerBtnClicked and flips plug 0's
     * status before the request is sent.
     */
    private View.OnClickListener WLpowerBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (device == null) return;
            if (device.isLost) return;
            if (((NexusWPDevice) device).plugs.size() == 0) return;
            progressDialog.showProgressDialog();
            final NexusWPDevice.WPPlug wlPlug = ((NexusWPDevice) device).plugs.get(0);
            final boolean isOn = (wlPlug.status == NexusDevice.DeviceStatus.DEVICE_STATUS_ON);
            String nextState;
            nextState = isOn ? "00" : "01";
            ((NexusWPDevice) device).plugs.get(0).status = isOn ? NexusDevice.DeviceStatus.DEVICE_STATUS_OFF : NexusDevice.DeviceStatus.DEVICE_STATUS_ON;

            // When the direct-control address, key and probe result are all present, the light
            // color fragment is told which power change is under way through
            // setDirect_requesting_mode.
            if (DIRECT_CONTROL_IP != null && DIRECT_CONTROL_KEY != null && DIRECT_CONTROL_AVAILABLE) {
                ((LightColorSetting2) adapter.getFragmentByType(DeviceSubScreenFragment.SubScreenType.SubScreenLightColor))
                        .setDirect_requesting_mode((isOn) ?
                                LightColorSetting2.REQUESTMODE.POWER_OFF : LightColorSetting2.REQUESTMODE.POWER_ON);
            }

            RetrofitAPI.wpSetControl(device.id, ((NexusWPDevice) device).plugs.get(0).id, nextState,
                    new RetrofitAPI.RetrofitCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jo = new JSONObject(response);
                                // Only resCode "200" redraws the icon with the new state (!isOn)
                                // and dismisses the dialog. Another code shows a failure toast,
                                // and a JSON error is only logged.
                                if ("200".equals(jo.getString("resCode"))) {

                                    setLightPowerImage(!isOn);

                                    dismissProgressDialog();
                                } else {
                                    Toast.makeText(mContext, R.string.setFail, Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(String errorMessage) {
                            dismissProgressDialog();
                        }
                    });
        }
    };

    /**
     * Acts only when the device's picUrl contains "default.jpg"; any other URL leaves the view
     * untouched. With BuildConfig.SHOW_DEVICE_ICON the generic photo_default drawable is used.
     * Otherwise Glide loads an empty model into a 640x480 centre crop, with the product's default
     * photo as placeholder. OutOfMemoryError is caught and logged.
     */
    public void setDefaultPhotos(ImageView imageView) {
        try {
            if (device == null) return;
            if (device.picUrl.contains("default.jpg")) {
                if (BuildConfig.SHOW_DEVICE_ICON) {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.photo_default));
                } else {
                    int rid = NexusDevice.getDefaultPhoto(device.productCode);
                    if (imageView != null)
                        Glide.with(mContext)
                                .load("")
                                .override(640, 480)
                                .centerCrop()
                                .placeholder(rid)
                                .into(imageView);
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the product's icon as the placeholder of an empty Glide load, 200x200 and
     * centre-cropped. A null device or view leaves it unchanged.
     */
    public void setImage(ImageView imageView) {
        if (device == null) return;
        int dw = NexusDevice.getIconResId(device.productCode);

        if (imageView != null)
            Glide.with(mContext)
                    .load("")
                    .override(200, 200)
                    .centerCrop()
                    .placeholder(dw)
                    .into(imageView);
    }

    /**
     * Shows a tick with the accent tint when the local alarm is on, and a cross with no tint when
     * it is off.
     */
    public void setAlarmImage() {
        if (device == null) return;
        Drawable tDrawable;
        if (device.localAlarm) {
            tDrawable = ContextCompat.getDrawable(mContext, R.drawable.tick);
            holder.alarm_image.setColorFilter(ContextCompat.getColor(mContext, R.color.accent));
        } else {
            tDrawable = ContextCompat.getDrawable(mContext, R.drawable.cross);

            holder.alarm_image.setColorFilter(null);
        }
        holder.alarm_status.setImageDrawable(tDrawable);
    }

    /**
     * Redraws the header from the static device: name, lost tag, signal bars, type-specific
     * buttons, power images and photo. It is called after each fetch, after the first layout and
     * after local changes. Any exception is caught and logged, so views not yet reached keep their
     * old state.
     */
    private void updateViewsData(final ViewsHolder holder) {
        Log.v("isNull", device == null ? "null" : "not null");
        if (device == null) return;

        try {
            if (device.title != null) holder.detail_name.setText(device.title);
            if (holder.lost_tag != null)
                holder.lost_tag.setVisibility((device.isLost) ? View.VISIBLE : View.GONE);
            // Only for app id "200", a lost device's type icon is greyed with SRC_ATOP, and the
            // filter is cleared when the device is found again.
            if (Common.AppID.equals("200")) {
                if (device.isLost) {
                    holder.type_image.setColorFilter(getResources().getColor(R.color.darkGrey), PorterDuff.Mode.SRC_ATOP);
                } else {
                    holder.type_image.setColorFilter(null);

                }
            }
            // Has its own try, so a strength that is not valid hex only skips the bars, and the
            // rest of the redraw still runs.
            try {
                if (device.signalStrength == null || device.signalStrength.isEmpty()) {
                    holder.signalStrength.setVisibility(View.GONE);
                } else {
                    if (device.isLost) {
                        holder.signalStrength.setVisibility(View.GONE);
                    } else {
                        holder.signalStrength.setVisibility(View.VISIBLE);
                        // The hex value is masked to one unsigned byte b, and db is -(b XOR 255),
                        // which is b - 255, so it ranges from -255 to 0. For example, "B0" is 176,
                        // 176 ^ 255 = 79, so db is -79; that is above -80 and at most -72, which
                        // shows signal_strength_1. "FF" gives 0, which clears the image.
                        int db = 0 - (((Integer.parseInt(device.signalStrength, 16)) & 255) ^ 255);
                        Log.v("strength", "" + db);
                        if (db >= 0)
                            holder.signalStrength.setImageResource(0);
                        else if (db <= -80)
                            holder.signalStrength.setImageResource(R.drawable.signal_strength_0);
                        else if (db <= -72)
                            holder.signalStrength.setImageResource(R.drawable.signal_strength_1);
                        else if (db <= -64)
                            holder.signalStrength.setImageResource(R.drawable.signal_strength_2);
                        else if (db <= -56)
                            holder.signalStrength.setImageResource(R.drawable.signal_strength_3);
                        else holder.signalStrength.setImageResource(R.drawable.signal_strength_4);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sensor "19" is drawn like a socket. Other sensors show the sensitivity button only
            // when there is more than one level. Products "06" and "07" always show that button,
            // with a status image instead.
            switch (device.deviceType) {
                case DeviceSensor:
                    if (device.productCode.equals("19")) {
                        setSocketPowerImage();
                    } else {
                        setAlarmImage();
                        if (device.numberOfLevelSelect > 1) {
                            holder.topButton.setImageResource(device.getSensitivityImage());
                            holder.topButton.setVisibility(View.VISIBLE);
                            Log.v("visibility", "VISIBLE");
                        } else {
                            Log.v("visibility", "GONE");
                            holder.topButton.setVisibility(View.GONE);
                        }
                        if (device.productCode.equalsIgnoreCase("06")
                                || device.productCode.equalsIgnoreCase("07")) {
                            holder.topButton.setImageResource(device.getDetailStatusImage());
                            holder.topButton.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // Sockets show the buzzer icon and local_alert_off. Products "91" and "81" hide
                // the chart button; "51" to "56" hide both chart and off-alarm; "97", "96" and
                // "95" show the top button, selected to match the local alarm. The remaining
                // sockets show chart and off-alarm but hide the top button.
                case DeviceSocket:
                    setAlarmImage();

                    holder.offAlarmButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.wp_buzzer));

                    holder.alarm_image.setImageResource(R.drawable.local_alert_off);
                    // App id "112" with version "68" also hides the chart button, whichever
                    // product-code branch follows.
                    if (Common.AppID.equals("112") && device.version.equals("68")) {
                        holder.botButton.setVisibility(View.GONE);
                    }
                    if (device.productCode.equals("91") ||
                            device.productCode.equals("81")) {
                        holder.botButton.setVisibility(View.GONE);
                    } else if (device.productCode.equals("51") ||
                            device.productCode.equals("52") ||
                            device.productCode.equals("53") ||
                            device.productCode.equals("54") ||
                            device.productCode.equals("55") ||
                            device.productCode.equals("56")
                    ) {
                        holder.botButton.setVisibility(View.GONE);
                        holder.offAlarmButton.setVisibility(View.GONE);
                    } else if (device.productCode.equals("97") ||
                            device.productCode.equals("96") ||
                            device.productCode.equals("95")) {
                        holder.topButton.setSelected(device.localAlarm);
                        holder.topButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.topButton.setVisibility(View.GONE);
                        holder.offAlarmButton.setVisibility(View.VISIBLE);
                        holder.botButton.setVisibility(View.VISIBLE);
                    }

                    setSocketPowerImage();
                    break;
                case DeviceLight:
                    setAlarmImage();
                    holder.topButton.setVisibility(View.GONE);
                    holder.offAlarmButton.setVisibility(View.GONE);
                    holder.botButton.setVisibility(View.GONE);
                    holder.offAlarmButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.wp_buzzer));

                    holder.alarm_image.setImageResource(R.drawable.local_alert_off);
                    break;
            }

            // With a real photo path, Glide loads it as a bitmap unless a fresh upload set
            // dontUpdatePhoto, and the flag is cleared after that one skip. The filter color is
            // applied over a real photo, and over a default photo unless SHOW_DEVICE_ICON is set.
            if (device.realPath != null) {
                if (holder.imageView != null) {
                    if (!dontUpdatePhoto) {
                        Glide.with(mContext)
                                .load(device.realPath)
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        holder.imageView.setImageBitmap(resource);
                                    }
                                });
                    }
                    dontUpdatePhoto = false;
                    currentPicUrl = device.realPath;
                }
                holder.imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.device_image_filter_color));

            } else {
                if (BuildConfig.SHOW_DEVICE_ICON) {
                    holder.imageView.setColorFilter(null);
                } else {
                    holder.imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.device_image_filter_color));
                }
                setDefaultPhotos(holder.imageView);
            }

            holder.topButton.setClickable(true);

            if (device.productCode.equals("1A")) {
                holder.barLayout.setVisibility(View.VISIBLE);
            } else {
                holder.barLayout.setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Steps to the next sensitivity level, wrapping to 0, and sends it as two hex digits. PIR
     * sensors whose hex version is below 0x6E (110), under any app id but "200", cycle 0 to 2;
     * other PIRs cycle 0 to 3; G-sensors cycle below numberOfLevelSelect. For example, an older
     * PIR at level 2 gives 3, which is not below 3, so "00" is sent.
     */
    private void setSensitivity() {
        int sensitivityLevel;
        if (device == null) return;

        if (device.sensorType.equals(NexusDevice.SensorType.SensorPIR)) {
            if (Integer.parseInt(device.version, 16) < Integer.parseInt("6E", 16) && !Common.AppID.equals("200")) {
                if (device.sensitivityLevel + 1 < 3) {
                    sensitivityLevel = device.sensitivityLevel + 1;
                } else {
                    sensitivityLevel = 0;
                }
            } else {
                if (device.sensitivityLevel + 1 < 4) {
                    sensitivityLevel = device.sensitivityLevel + 1;
                } else {
                    sensitivityLevel = 0;
                }
            }
        } else { //SensorGSensor
            if (device.sensitivityLevel + 1 < device.numberOfLevelSelect) {
                sensitivityLevel = device.sensitivityLevel + 1;
            } else {
                sensitivityLevel = 0;
            }
        }
        Log.v("numberOfLevelSelect", device.numberOfLevelSelect + "");
        // %02X pads to two upper-case digits; for example, 10 becomes "0A".
        String sensitivityLevelHex = String.format("%02X", sensitivityLevel);
        RetrofitAPI.setDeviceSensitivity(device.id, sensitivityLevelHex, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    Log.d("setDeviceSensitivity", jo.toString());
                    switch (jo.getString("resCode")) {
                        case "200":
                            Log.v("sensitivityLevel", device.sensitivityLevel + "==0==");
                            // The level the server reports in resData.S replaces the local value,
                            // rather than the level sent, and the button image follows it.
                            device.sensitivityLevel = jo.getJSONObject("resData").getInt("S");
                            Log.v("sensitivityLevel", device.sensitivityLevel + "");
                            holder.topButton.setImageResource(device.getSensitivityImage());
                            holder.topButton.setVisibility(View.VISIBLE);
                            break;
                        default:
                            Toast.makeText(mContext, R.string.setFail, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, R.string.setFail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String errorMessage) {
                Toast.makeText(mContext, R.string.setFail, Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * In an AsyncTask background thread, decodes a 960x720 thumbnail to check the cropped file can
     * be read, then uploads the file for this device id. A success reply stores a thumbnail in
     * device.pic, records any returned picUrl, sets dontUpdatePhoto, and shows the bitmap on the
     * UI thread. A failed request is ignored; an exception while starting it shows the
     * upload-failure toast.
     */
    private void uploadNewPhoto(final String imagePath, final File imageFile) {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String[] strings) {
                Bitmap bm = null;
                // An empty path or a missing file skips the upload; bm stays null and only an
                // error is logged.
                if (!StringUtils.isEmpty(imagePath) && imageFile.exists()) {
                    int targetImageViewW = 960;
                    int targetImageViewH = 720;
                    bm = ImageUtils.loadImgThumbnail(imagePath, targetImageViewW, targetImageViewH);
                } else {
                    Log.e("crop", "Image File not exist!!!");
                }
                if (bm != null) {
                    try {
                        final Bitmap finalBm = bm;
                        RetrofitAPI.uploadImage(imageFile, deviceId, new RetrofitAPI.RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    JSONObject resJo = new JSONObject(response);
                                    Log.v("uploadPhoto", resJo.toString());
                                    if (API_Resources.checkSuccess(resJo)) {
                                        device.pic = ImageUtils.loadImgThumbnail(imagePath, 960, 720);
                                        // isNull is true both for a missing key and for a JSON
                                        // null. In either case currentPicUrl and dontUpdatePhoto
                                        // stay as they were, so the next redraw may load
                                        // device.realPath again.
                                        if (!resJo.getJSONObject("resData").isNull("picUrl")) {
                                            currentPicUrl = resJo.getJSONObject("resData").getString("picUrl");
                                            dontUpdatePhoto = true;
                                        }
                                        // Posted with runOnUiThread because views may only be
                                        // changed on the main thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((ImageView) holder.imageView).setImageBitmap(finalBm);
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(String errorMessage) {

                            }
                        });
                    } catch (final Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, R.string.uploadFail, Toast.LENGTH_SHORT).show();
                            }
                        });
                        e.printStackTrace();
                    }
                } else {
                    Log.e("crop", "load image error");
                }
                return null;
            }
        }.execute();
    }

    /**
     * Fetches the device. On resCode "200" it updates the static device and parses the same data
     * into mDevice. It then reads the direct-control address and key, starts a local probe for
     * direct-control products, pushes plug data to the fragments and redraws. Other codes are
     * ignored, and a "403" failure closes the activity.
     */
    public void updateSocket() {
        RetrofitAPI.viewDevice(deviceId, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject resJo = new JSONObject(response);
                    String resCode = resJo.getString("resCode");
                    switch (resCode) {
                        case "200":
                            JSONObject jobj = resJo.getJSONObject("resData");
                            try {
                                // device.update and the Gson parse share this try. A failure here
                                // is logged, and the redraw below still runs with whatever was
                                // set.
                                device.update(jobj);
                                Gson gson = new Gson();
                                mDevice = gson.fromJson(jobj.toString(), Device.class);

                                String dip = mDevice.getDeviceFeverData().getI();

                                if (dip != null) {
                                    String[] ip = mDevice.getDeviceFeverData().getI().split("\\.");
                                    if (ip.length >= 4) {
                                        DIRECT_CONTROL_IP = String.format("%s.%s.%s.%s", Integer.parseInt(ip[0], 16), Integer.parseInt(ip[1], 16), Integer.parseInt(ip[2], 16), Integer.parseInt(ip[3], 16));
                                        Log.i("TEST", "DIRECT_CONTROL_IP : " + DIRECT_CONTROL_IP);
                                    }
                                }
                                if (mDevice.getDeviceFeverData().getKey() != null) {
                                    // The key string is turned into bytes using the platform
                                    // default charset.
                                    DIRECT_CONTROL_KEY = mDevice.getDeviceFeverData().getKey().getBytes();
                                    Log.i("TEST", "KEY received");
                                }

                                // Both values are static and are only overwritten when a response
                                // carries them; the IP is cleared in onCreate, while the key from
                                // an earlier device can still be set here. The product code check
                                // limits the probe to direct-control products.
                                if (DIRECT_CONTROL_KEY != null && DIRECT_CONTROL_IP != null && ArrayUtils.contains(Common.DIRECT_CONTROL_PRODUCT_CODES, device.productCode)) {
                                    // The probe runs on its own thread, because Android does not
                                    // allow network I/O on the main thread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Connects to port 9999, sends the device id, and
                                            // reads up to 16 bytes within the 2-second read
                                            // timeout. Unread bytes stay zero and trim() removes
                                            // them along with spaces, so a shorter id echoed back
                                            // still matches. Only an exact echo sets
                                            // DIRECT_CONTROL_AVAILABLE true; a mismatch sets it
                                            // false, and an I/O error leaves it unchanged.
                                            try (Socket s = new Socket(DIRECT_CONTROL_IP, 9999)) {
                                                s.setSoTimeout(2000);
                                                s.getOutputStream().write(deviceId.getBytes());
                                                InputStream is = s.getInputStream();
                                                byte buffer[] = new byte[16];

                                                is.read(buffer, 0, 16);
                                                String keyResponse = new String(buffer);
                                                String deviceIdResponse = keyResponse.trim();
                                                if (!deviceIdResponse.equals(deviceId)) {
                                                    DIRECT_CONTROL_AVAILABLE = false;
                                                    return;
                                                }
                                                s.close();

                                                DIRECT_CONTROL_AVAILABLE = true;
                                            } catch (IOException e) {
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The redraw and fragment update run even if parsing failed.
                            // updateDataToFragment throws into the outer catch when mDevice is
                            // null, and that skips the scheduler updates and the dialog dismissal
                            // below.
                            updateViewsData(holder);

                            updateDataToFragment();

                            /**
                             * process data
                             */
                            if (deviceId.substring(5, 7).equals("97")) {
                                // When id characters 5 and 6 are "97", three schedulers and the
                                // DST toggle are refreshed; "96" refreshes two schedulers and the
                                // toggle. Any other id refreshes only the single scheduler, if one
                                // exists.
                                deviceScheduler.updateView();
                                deviceScheduler2.updateView();
                                deviceScheduler3.updateView();
                                View toggle = findViewById(R.id.timer_topper_items).findViewById(R.id.dst_button);
                                toggle.setActivated(device.dst);
                            } else if (deviceId.substring(5, 7).equals("96")) {
                                deviceScheduler.updateView();
                                deviceScheduler2.updateView();
                                View toggle = findViewById(R.id.timer_topper_items).findViewById(R.id.dst_button);
                                toggle.setActivated(device.dst);
                            } else {
                                if (deviceScheduler != null) deviceScheduler.updateView();

                            }
                            // Closes the dialog opened in onCreate or by a power button, now that
                            // data has arrived.
                            dismissProgressDialog();

                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String errorMessage) {
                if (errorMessage.equals("403")) finish();
            }
        });

    }

    /**
     * Copies plug states and timers from mDevice into the static device's plugs. For lights it
     * then passes mDevice to the color fragment and redraws the power image. It throws
     * JSONException when a timers string is not a JSON array.
     */
    void updateDataToFragment() throws JSONException {
        // The top three bits of the features word give the number of sub-plugs, so the result is 0
        // to 7. For example, "60000000" is 0x60000000, and shifted right by 29 that gives 3.
        int plugLen = (int) (Long.parseLong(mDevice.getFeatures(), 16) >>> 29);
        // For "97" and "96", sub-plug i reads sub-device 00, 01 or 02, and any index above 2 falls
        // back to 00. L equal to "00" means off; anything else means on. plugs must hold at least
        // plugLen entries.
        if (deviceId.substring(5, 7).equals("97") || deviceId.substring(5, 7).equals("96")) {
            for (int i = 0; i < plugLen; i++) {
                SubDevicesFeverDataModel socket = mDevice.getSubDevicesFeverData().get00();
                switch (i) {
                    case 1:
                        socket = mDevice.getSubDevicesFeverData().get01();
                        break;
                    case 2:
                        socket = mDevice.getSubDevicesFeverData().get02();
                        break;
                }
                ((NexusWPDevice) device).plugs.get(i).status =
                        socket.getL().equals("00") ? NexusDevice.DeviceStatus.DEVICE_STATUS_OFF : NexusDevice.DeviceStatus.DEVICE_STATUS_ON;
                ((NexusWPDevice) device).plugs.get(i).parseTimerArray(new JSONArray(socket.getTimers()));
            }
        } else {
            /**
             * for common wp plug
             * consider the main (actually only one) plug as example
             */
            if (mDevice.getSubDevicesFeverData().get00() != null && mDevice.getSubDevicesFeverData() != null) {
                // Other products use only sub-device 00. A null L or timers field leaves that part
                // of plug 0 unchanged.
                if (mDevice.getSubDevicesFeverData().get00().getL() != null) {
                    ((NexusWPDevice) device).plugs.get(0).status = (mDevice.getSubDevicesFeverData().get00().getL().equals("00")) ? NexusDevice.DeviceStatus.DEVICE_STATUS_OFF : NexusDevice.DeviceStatus.DEVICE_STATUS_ON;
                }
                if (mDevice.getSubDevicesFeverData().get00().getTimers() != null) {
                    ((NexusWPDevice) device).plugs.get(0).parseTimerArray(new JSONArray(mDevice.getSubDevicesFeverData().get00().getTimers()));
                }
            }

            if (device.deviceType == NexusDevice.DeviceType.DeviceLight) {
                Log.i("Light", "Update Data to fragment");

                // The lookup, cast and update share a try, so any failure is only logged, and the
                // power image below is still drawn.
                try {
                    LightFragment = (LightColorSetting2) adapter.getFragmentByType(DeviceSubScreenFragment.SubScreenType.SubScreenLightColor);
                    LightFragment.updateView(mDevice);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Set Light Brightness", e.getMessage());
                }

                setLightPowerImage(((NexusWPDevice) device).plugs.get(0).status == NexusDevice.DeviceStatus.DEVICE_STATUS_ON);

            }
        }
    }

    /**
     * Fetches a device that is neither socket nor light. On resCode "200" it updates the static
     * device and mDevice, passes the raw resData to each temperature, scheduler and smart-button
     * fragment, dismisses the dialog and redraws. Other codes are ignored, and a "403" failure
     * closes the activity.
     */
    private void updateSensor() {
        RetrofitAPI.viewDevice(deviceId, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject resJo = new JSONObject(response);
                    String resCode = resJo.getString("resCode");
                    switch (resCode) {
                        case "200":
                            JSONObject jobj = resJo.getJSONObject("resData");
                            try {
                                device.update(jobj);

                                Gson gson = new Gson();
                                mDevice = gson.fromJson(jobj.toString(), Device.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (adapter != null) {
                                for (DeviceSubScreenFragment df : adapter.fragments) {
                                    if (df instanceof SetTempFragment) {
                                        SetTempFragment tt = (SetTempFragment) df;
                                        tt.getTemperatureReading(jobj);
                                    }
                                    if (df instanceof SetExTempFragment) {
                                        SetExTempFragment tt = (SetExTempFragment) df;
                                        tt.getTemperatureReading(jobj);
                                    }
                                    if (df instanceof DeviceScheduler) {
                                        df.updateView();
                                    }
                                    if (df instanceof SmartButtonFragment) {
                                        ((SmartButtonFragment) df).updateList(jobj);
                                    }
                                }
                            }
                            dismissProgressDialog();
                            Log.v("device sensitivity", device.status + "");
                            Log.v("device sensitivity", jobj.toString());
                            Log.v("macVer", device.macVer + "");

                            updateViewsData(holder);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String errorMessage) {
                if (errorMessage.equals("403")) finish();
            }
        });

    }

    /**
     * Shows the dialog as soon as it is created. It stays up until a successful fetch calls
     * dismissProgressDialog.
     */
    public void createProgressDialog() {
        progressDialog = new MyProgressDialog(mContext, R.style.progressDialog);
        progressDialog.showProgressDialog();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Polling stops whenever the activity leaves the front, and onResume restarts it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopRefresh();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopRefresh();
    }

    /**
     * Stops polling, opens MenuActivity when no instance of it exists, empties the pager, and
     * removes both pending runnables. onCreate always creates handler before any early finish, so
     * it is set by the time this runs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopRefresh();

        if (MenuActivity.getInstance() == null) {
            openMenuActivity();
        }
        if (adapter != null) {
            adapter.fragments.clear();
            adapter.notifyDataSetChanged();
        }
        handler.removeCallbacks(refreshDevice);
        refreshTimeHandler.removeCallbacks(setTimeRunnable);

    }

    /**
     * Reactivates the visible fragment and posts a refresh at once; the first resume after
     * onCreate starts the polling loop this way.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null && mPager != null && adapter.getCount() > 0 && adapter.fragments.size() > 0) {
            adapter.getItem(mPager.getCurrentItem()).becomeActive();
        }
        startRefresh(0);
    }

    /**
     * Marks every fragment inactive and drops the pending refresh. The one-second clock loop is
     * not affected.
     */
    public void stopRefresh() {
        if (adapter != null && adapter.getCount() > 0) {
            for (DeviceSubScreenFragment f : adapter.fragments) {
                f.becomeInactive();
            }
        }
        if (handler != null) {
            handler.removeCallbacks(refreshDevice);
        }

    }

    /**
     * Activates the current fragment and schedules one refresh, at once for 0 or after waitTime ms
     * otherwise. Any pending refresh is removed first, so calls do not stack up.
     */
    public void startRefresh(int waitTime) {
        if (adapter != null && adapter.fragments.size() > 0) {
            adapter.getCurrentFragment().becomeActive();
        }

        if (handler != null) {
            handler.removeCallbacks(refreshDevice);
            if (waitTime == 0) {
                handler.post(refreshDevice);
            } else {
                handler.postDelayed(refreshDevice, waitTime);
            }
        }
    }

    /**
     * Only the PersistableBundle overload is overridden, and it saves nothing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }


    /**
     * super is not called, so nothing is restored here; onCreate sends a recreated activity to a
     * login screen anyway.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Fills a new ViewsHolder and sets up the pager. Id characters 5 and 6 choose the layout: "97"
     * shows the three-button layout and "96" the two-button one, both with the DST header and
     * clock; any other id shows the single type icon. It needs deviceId, so onCreate calls it
     * after reading the extra.
     */
    private void findViews() {
        holder = new ViewsHolder();
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        density = displayMetrics.scaledDensity;
        height = displayMetrics.heightPixels;
        // The cast applies to density alone, so the density is truncated before multiplying; for
        // example, a scaled density of 2.75 gives 2 * 20 = 40.
        marginLeft = (int) density * 20;

        holder.relativeLayout = findViewById(R.id.Device_detail_RelativeLayout);
        holder.barLayout = findViewById(R.id.detail_activity_bar);
        holder.localalarmLayout = findViewById(R.id.device_detail_localAlarm_layout);
        holder.buttonLayout = findViewById(R.id.device_detail_rightButton_layout);
        holder.type_image = findViewById(R.id.device_type_image);
        findViewById(R.id.ws_3_layout).setVisibility(View.GONE);
        findViewById(R.id.ws_2_layout).setVisibility(View.GONE);
        if (deviceId.substring(5, 7).equals("97") || deviceId.substring(5, 7).equals("96")) {
            if (deviceId.substring(5, 7).equals("97")) {
                findViewById(R.id.ws_3_layout).setVisibility(View.VISIBLE);
                holder.ws_3_1 = findViewById(R.id.ws_3_1);
                holder.ws_3_2 = findViewById(R.id.ws_3_2);
                holder.ws_3_3 = findViewById(R.id.ws_3_3);
                holder.ws_3_3.setOnClickListener(powerBtnClicked);
                holder.ws_3_2.setOnClickListener(powerBtnClicked);
                holder.ws_3_1.setOnClickListener(powerBtnClicked);
                holder.lost_tag = findViewById(R.id.device_type_image_lost_3_gang);
            } else if (deviceId.substring(5, 7).equals("96")) {
                // For "96" the two buttons go into the ws_3_1 and ws_3_2 slots, so later code uses
                // the same holder fields for both layouts.
                findViewById(R.id.ws_2_layout).setVisibility(View.VISIBLE);
                holder.ws_3_1 = findViewById(R.id.ws_2_1);
                holder.ws_3_2 = findViewById(R.id.ws_2_2);
                holder.ws_3_1.setOnClickListener(powerBtnClicked);
                holder.ws_3_2.setOnClickListener(powerBtnClicked);
                holder.lost_tag = findViewById(R.id.device_type_image_lost_2_gang);
            }
            holder.type_image.setVisibility(View.GONE);
            findViewById(R.id.timer_topper_items).setVisibility(View.VISIBLE);
            findViewById(R.id.timer_topper_items).findViewById(R.id.dst_time).setVisibility(View.GONE);
            View toggle = findViewById(R.id.timer_topper_items).findViewById(R.id.dst_button);
            // Sends "1" when the toggle is not activated and "0" when it is. The toggle then
            // follows the dst value in the reply, and a failure leaves it unchanged.
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    String status = v.isActivated() ? "0" : "1";
                    RetrofitAPI.setDeviceDST(device.id, status, new RetrofitAPI.RetrofitCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jo = new JSONObject(response);
                                JSONObject resData = jo.getJSONObject("resData");
                                device.dst = resData.getBoolean("dst");
                                v.setActivated(device.dst);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(String errorMessage) {

                        }
                    });
                }
            });
            // Starts the one-second clock loop, which runs only for "97" and "96".
            setTimeRunnable.run();
        } else {
            findViewById(R.id.timer_topper_items).setVisibility(View.GONE);
            findViewById(R.id.normal_device_icon_layout).setVisibility(View.VISIBLE);
            holder.type_image.setVisibility(View.VISIBLE);
            holder.lost_tag = findViewById(R.id.device_type_image_lost);
        }

        holder.imageView = findViewById(R.id.device_photo);
        holder.detail_name = findViewById(R.id.detail_name);
        holder.detail_id = findViewById(R.id.detail_id);
        holder.detail_name_layout = findViewById(R.id.detail_name_layout);
        holder.light_color_indicator = findViewById(R.id.device_type_image_light_color);

        holder.signalStrength = findViewById(R.id.device_detail_signal_strength);
        holder.change_photo = findViewById(R.id.device_detail_change_photo);

        holder.backButton = findViewById(R.id.Device_detail_backBtn);
        // Opened from a notification, back goes to MenuActivity on its device page; otherwise the
        // activity simply finishes.
        holder.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getIntent().getBooleanExtra("isNotification", false)) {
                    openMenuActivity();
                } else {
                    finish();
                }
            }
        });
        holder.topButton = findViewById(R.id.button_top);
        holder.botButton = findViewById(R.id.button_bottom);
        holder.offAlarmButton = findViewById(R.id.button_offAlarm);
        holder.alarm_image = findViewById(R.id.alarm_image);
        holder.alarm_status = findViewById(R.id.alarm_status);

        cursorText0 = findViewById(R.id.cursor_text0);
        cursorText1 = findViewById(R.id.cursor_text1);
        cursorText2 = findViewById(R.id.cursor_text2);
        cursorText3 = findViewById(R.id.cursor_text3);

        mPager = findViewById(R.id.device_detail_pager);
        underlinePageIndicator = findViewById(R.id.cursor);
        if (underlinePageIndicator != null)
            //noinspection deprecation
            underlinePageIndicator.setSelectedColor(getResources().getColor(R.color.accent));

        adapter = new MyAdapter(getSupportFragmentManager());

        if (mPager != null) {
            // The pager consumes every touch, so pages change only through the tab labels in
            // onClick.
            mPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            mPager.setAdapter(adapter);
            underlinePageIndicator.setViewPager(mPager);
            // This listener only recolours the tab labels; the listener added in initFragments
            // switches fragment activity.
            mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    setActiveTab(position);
                }
            });
        }
    }

    /**
     * Starts MenuActivity on its device page, clearing activities above it. A deviceType extra
     * comes from the device type; an unknown type counts as Socket, and a null device sends no
     * deviceType.
     */
    private void openMenuActivity() {
        Intent intent = new Intent(this, MenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("page", "device");

        if (device != null) {
            switch (device.deviceType) {
                case DeviceSocket:
                    intent.putExtra("deviceType", "Socket");
                    break;
                case DeviceSensor:
                    intent.putExtra("deviceType", "Sensor");
                    break;
                case DeviceLight:
                    intent.putExtra("deviceType", "Light");
                    break;
                default:
                    intent.putExtra("deviceType", "Socket");
                    break;
            }
        }

        startActivity(intent);
    }

    /**
     * DeviceManager calls this once the list requested by refreshDevice is ready. It picks this
     * device by id and finishes the activity when the device is missing or is a SolrinorCamera. It
     * wires the buttons and header, alarm icons, tabs and fragments, redraws, and starts polling.
     * Exceptions are logged.
     */
    @Override
    public void onUpdateDeviceList() {
        Log.v("onUpdateDeviceList", "onupdate");
        try {
            device = DeviceManager.getSharedManager().getDeviceByID(deviceId);
            if (device == null) finish();
            else if (device.deviceType.equals(NexusDevice.DeviceType.SolrinorCamera)) {
                finish();
            }

            Log.v("device", deviceId);
            init();
            InitImageView(holder);
            initTextView();
            initFragments();
            updateViewsData(holder);
            // Polling starts last, once initFragments has filled the pager, so startRefresh can
            // activate the current page.
            startRefresh(0);
            if (holder.barLayout != null)
                //noinspection deprecation
                holder.barLayout.setBackgroundColor(getResources().getColor(R.color.lighterGrey));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the layout, the main-thread handler and session values. A non-null savedInstanceState
     * means the activity was recreated; it then opens a login screen (LoginActivity2 for app ids
     * "102" and "200", LoginActivity otherwise) and finishes. Otherwise a missing or empty
     * DEVICEID finishes at once; if present, views are found, the device is looked up and the
     * progress dialog is shown. Polling begins in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);
        mContext = this;
        detailsAcitivty = this;
        // The handler is created before any early finish, so onDestroy can always remove callbacks
        // from it.
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        // Session values are reloaded from SPUtils into the static Common fields each time the
        // activity is created.
        Common.UserID = SPUtils.getString(getApplication(), "USERID");
        Common.PW_Session = SPUtils.getString(getApplication(), "PW_SESSION");

        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        DeviceDetail = this;
        // The static device, direct-control flag and address are cleared, so values left by an
        // earlier instance are not used before this id is looked up and probed.
        device = null;
        DIRECT_CONTROL_AVAILABLE = false;
        DIRECT_CONTROL_IP = null;
        // getExtras() must not be null here; an intent with no extras throws.
        deviceId = getIntent().getExtras().getString("DEVICEID");
        this.savedInstanceState = savedInstanceState;

        if (savedInstanceState != null) {
            Intent intent;
            switch (Common.AppID) {
                case "102":
                case "200":
                    intent = new Intent(this, LoginActivity2.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                default:
                    intent = new Intent(this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            if (deviceId == null || deviceId.isEmpty()) {
                finish();
                return;
            }

            findViews();
            if (DeviceManager.getSharedManager() == null) {
                DeviceManager.getSharedManager(getApplication());
            }
            // The device may still be null here; refreshDevice then requests the list and
            // onUpdateDeviceList assigns it.
            device = DeviceManager.getSharedManager().getDeviceByID(deviceId);

            createProgressDialog();
        }
    }

    /**
     * Photo change in two steps: the chooser result starts the cropper, and the crop result is
     * uploaded. Any result other than RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
            if (mContext == null) {
                return;
            }
            Uri imageUri = CropImage.getPickImageResultUri(mContext, data);
            startCropImageActivity(imageUri);
            Log.v("crop", "start");
        }

        // handle result of CropImageActivity
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            Uri resultUri = result.getUri();
            File imageFile = new File(resultUri.getPath());
            uploadNewPhoto(resultUri.getPath(), imageFile);
            Log.v("crop", "upload");
        }
    }

    /**
     * Crops at a fixed 4:3 ratio and asks for 960x720 output, the same size uploadNewPhoto
     * decodes.
     */
    private void startCropImageActivity(Uri imageUri) {
        if (mContext == null) {
            return;
        }
        int socketImageWidth = 960;
        int socketImageHeight = 720;
        CropImage.activity(imageUri)
                .setRequestedSize(socketImageWidth, socketImageHeight)
                .setAspectRatio(4, 3)
                .start((Activity) mContext);
    }

    /**
     * The layout listener fires after the next layout pass and removes itself, so it runs once. It
     * sets the photo, sensor icon, name and "id Version.x" text, the rename click, and then does a
     * full redraw. The change-photo button asks for camera and storage permission before the
     * picker opens. Button visibility and handlers are then chosen by device type and product
     * code.
     */
    private void init() {
        holder.relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // Without a real photo path the default photo is set; with one, Glide
                        // loads it as a bitmap.
                        if (device == null || (device != null && device.realPath == null)) {
                            setDefaultPhotos(holder.imageView);
                        } else if (device != null && device.realPath != null) {
                            if (holder.imageView != null)
                                Glide.with(mContext)
                                        .load(device.realPath)
                                        .asBitmap()
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource,
                                                                        GlideAnimation<? super Bitmap> glideAnimation) {
                                                holder.imageView.setImageBitmap(resource);
                                            }
                                        });
                        }

                        if (device != null) {
                            if (device.deviceType == NexusDevice.DeviceType.DeviceSensor) {
                                if (!device.productCode.equals("19") && holder.type_image != null) {
                                    setImage(holder.type_image);
                                }
                            }
                            if (device != null && holder.detail_name != null) {
                                holder.detail_name.setText(device.title);
                                holder.detail_name.setVisibility(View.VISIBLE);
                            }
                            if (holder.detail_id != null && device != null) {
                                // For example, id "ABC" with version "68" shows "ABC Version.68".
                                String name = device.id + " Version." + device.version;
                                holder.detail_id.setText(name);
                                holder.detail_id.setVisibility(View.VISIBLE);
                            }
                        }

                        if (holder.detail_name_layout != null)
                            holder.detail_name_layout.setOnClickListener(changeName);

                        holder.relativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        updateViewsData(holder);
                    }
                });
        if (holder.change_photo != null)
            holder.change_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionCheckDialog.OnPermissionResult onPermissionResult = new PermissionCheckDialog.OnPermissionResult() {
                        @Override
                        public void onGranted() {
                            CropImage.startPickImageActivity(DeviceDetailActivity.this);
                        }

                        @Override
                        public void onDenied() {

                        }
                    };

                    PermissionCheckDialog.Companion.showDialog(DeviceDetailActivity.this, getSupportFragmentManager(), PermissionCases.CameraAndReadExternalStorage, onPermissionResult);
                }
            });
        if (device != null)
            switch (device.deviceType) {
                // Sensor "19" is switched from its type icon like a socket; other sensors get the
                // sensitivity top button. The chart and off-alarm buttons are hidden for every
                // sensor.
                case DeviceSensor: {
                    if (device.productCode.equals("19")) {
                        holder.topButton.setVisibility(View.GONE);
                        holder.type_image.setOnClickListener(powerBtnClicked);
                        setSocketPowerImage();
                    } else {
                        holder.topButton.setOnClickListener(assistFunctionButtonClicked);
                        holder.topButton.setVisibility(View.VISIBLE);
                    }
                    holder.botButton.setVisibility(View.GONE);
                    holder.offAlarmButton.setVisibility(View.GONE);
                    break;
                }
                case DeviceSocket: {
                    holder.type_image.setOnClickListener(powerBtnClicked);
                    holder.botButton.setImageResource(R.drawable.socket_chart);
                    holder.offAlarmButton.setImageResource(R.drawable.wp_buzzer);
                    // && binds tighter than ||, so the condition is (app "112" and version "68")
                    // or product "91" or "81". It hides the chart button; "81" also hides
                    // off-alarm, while the others keep off-alarm bound to offalarm.
                    if (Common.AppID.equals("112") && device.version.equals("68") || device.productCode.equals("91") || device.productCode.equals("81")) {
                        holder.botButton.setVisibility(View.GONE);
                        if (device.productCode.equals("81")) {
                            holder.offAlarmButton.setVisibility(View.GONE);
                        } else {
                            holder.offAlarmButton.setVisibility(View.VISIBLE);
                            holder.offAlarmButton.setOnClickListener(offalarm);
                        }
                    } else if (device.productCode.equals("51") ||
                            device.productCode.equals("52") ||
                            device.productCode.equals("53") ||
                            device.productCode.equals("54") ||
                            device.productCode.equals("55") ||
                            device.productCode.equals("56")
                    ) {
                        holder.botButton.setVisibility(View.VISIBLE);
                        holder.offAlarmButton.setVisibility(View.VISIBLE);
                    } else if (device.productCode.equals("97") ||
                            device.productCode.equals("96") || device.productCode.equals("95")
                    ) {
                        // Products "97", "96" and "95" use the top button, with the
                        // ws_led_selector image, to toggle the local alarm, and show the
                        // right-hand button layout.
                        holder.topButton.setImageResource(R.drawable.ws_led_selector);
                        holder.topButton.setOnClickListener(setLocalAlarm);
                        holder.offAlarmButton.setVisibility(View.GONE);
                        holder.topButton.setVisibility(View.VISIBLE);
                        holder.botButton.setVisibility(View.GONE);
                        holder.buttonLayout.setVisibility(View.VISIBLE);
                    } else {
                        // All other sockets get the chart button, which opens SocketPlotActivity,
                        // and the off-alarm button.
                        holder.botButton.setVisibility(View.VISIBLE);
                        holder.botButton.setOnClickListener(displayPlot);
                        holder.offAlarmButton.setVisibility(View.VISIBLE);
                        holder.offAlarmButton.setOnClickListener(offalarm);
                    }
                    setSocketPowerImage();
                    break;
                }
                // Lights switch from the type icon through WLpowerBtnClicked; the chart and
                // off-alarm buttons stay hidden.
                case DeviceLight: {
                    holder.type_image.setOnClickListener(WLpowerBtnClicked);
                    holder.botButton.setVisibility(View.GONE);
                    holder.offAlarmButton.setVisibility(View.GONE);
                    holder.offAlarmButton.setOnClickListener(offalarm);
                    holder.offAlarmButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.wp_buzzer));
                    break;
                }
            }
    }

    /**
     * Shows both alarm views and makes each one toggle the local alarm. Sensors get the
     * set_local_alert_off icon, and every other type gets local_alert_off.
     */
    private void InitImageView(ViewsHolder holder) {
        holder.alarm_image.setVisibility(View.VISIBLE);
        holder.alarm_status.setVisibility(View.VISIBLE);
        if (device != null)
            switch (device.deviceType) {
                case DeviceSensor: {
                    holder.alarm_image.setImageResource(R.drawable.set_local_alert_off);
                    break;
                }
                default:
                    holder.alarm_image.setImageResource(R.drawable.local_alert_off);
                    break;
            }
        holder.alarm_image.setOnClickListener(setLocalAlarm);
        holder.alarm_status.setOnClickListener(setLocalAlarm);
    }

    /**
     * Labels up to four tabs by device type and product code, hiding unused ones. The labels
     * follow the page order initFragments builds; for example, a product "18" sensor that is not a
     * SmartButton gets internal temperature, external temperature, history and off-time tabs,
     * matching SetTempFragment, SetExTempFragment, DeviceHistory and DeviceScheduler.
     */
    private void initTextView() {
        cursorText0.setOnClickListener(this);
        cursorText1.setOnClickListener(this);
        cursorText2.setOnClickListener(this);
        cursorText3.setOnClickListener(this);
        if (device != null) {
            switch (device.deviceType) {
                case DeviceSocket:
                    // Socket tabs depend on id characters 5 and 6: "97" gets Timer 1 to 3, "96"
                    // gets Timer 1 and 2, and any other id gets a single Timer tab.
                    if (deviceId.substring(5, 7).equals("97")) {
                        cursorText0.setText(String.format("%s 1", getString(R.string.Timer)));
                        cursorText0.setVisibility(View.VISIBLE);
                        cursorText1.setText(String.format("%s 2", getString(R.string.Timer)));
                        cursorText1.setVisibility(View.VISIBLE);
                        cursorText2.setText(String.format("%s 3", getString(R.string.Timer)));
                        cursorText2.setVisibility(View.VISIBLE);
                        cursorText3.setVisibility(View.GONE);
                    } else if (deviceId.substring(5, 7).equals("96")) {
                        cursorText0.setText(String.format("%s 1", getString(R.string.Timer)));
                        cursorText0.setVisibility(View.VISIBLE);
                        cursorText1.setText(String.format("%s 2", getString(R.string.Timer)));
                        cursorText1.setVisibility(View.VISIBLE);
                    } else {
                        cursorText0.setText(R.string.Timer);
                        cursorText0.setVisibility(View.VISIBLE);
                        cursorText1.setVisibility(View.GONE);
                        cursorText2.setVisibility(View.GONE);
                        cursorText3.setVisibility(View.GONE);
                    }

                    break;
                case DeviceLight:
                    cursorText0.setText(R.string.Setting);
                    cursorText0.setVisibility(View.VISIBLE);
                    cursorText1.setText(R.string.Timer);
                    cursorText1.setVisibility(View.VISIBLE);
                    cursorText2.setVisibility(View.GONE);
                    cursorText3.setVisibility(View.GONE);

                    break;
                case DeviceSensor:
                    switch (device.productCode) {
                        case "08":
                        case "14":
                            cursorText0.setVisibility(View.VISIBLE);
                            cursorText0.setText(R.string.internal_temp);
                            cursorText1.setText(R.string.History);
                            cursorText1.setVisibility(View.VISIBLE);
                            cursorText2.setText(R.string.off_time);
                            cursorText2.setVisibility(View.VISIBLE);
                            cursorText3.setVisibility(View.GONE);
                            break;
                        case "1A":
                            cursorText0.setVisibility(View.VISIBLE);
                            cursorText0.setText(R.string.Setting);
                            cursorText1.setVisibility(View.VISIBLE);
                            cursorText1.setText(R.string.History);
                            cursorText2.setVisibility(View.VISIBLE);
                            cursorText2.setText(R.string.off_time);
                            cursorText3.setVisibility(View.GONE);
                            break;
                        case "18":
                            cursorText0.setVisibility(View.VISIBLE);
                            cursorText0.setText(R.string.internal_temp);
                            cursorText1.setText(R.string.external_temp);
                            cursorText1.setVisibility(View.VISIBLE);
                            cursorText2.setText(R.string.History);
                            cursorText2.setVisibility(View.VISIBLE);
                            cursorText3.setText(R.string.off_time);
                            cursorText3.setVisibility(View.VISIBLE);
                            break;
                        default:
                            cursorText0.setText(R.string.History);
                            cursorText0.setVisibility(View.VISIBLE);
                            cursorText1.setText(R.string.off_time);
                            cursorText1.setVisibility(View.VISIBLE);
                            cursorText2.setVisibility(View.GONE);
                            cursorText3.setVisibility(View.GONE);
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Called after the labels are set, since setActiveTab counts only visible labels.
            setActiveTab(0);
        }
    }

    /**
     * Adds the sub-screen fragments, mostly after a getFragmentByType check, so repeated
     * onUpdateDeviceList calls do not add the same page twice; it then sets fragmentAdded. Sockets
     * get one scheduler per output, lights get a color screen and a scheduler, and sensors get a
     * smart-button or temperature pages, then history, then a scheduler. The underline indicator
     * shows only for "97" and "96".
     */
    private void initFragments() {

        if (device != null) {
            switch (device.deviceType) {

                case DeviceSocket:   //WP
                    if ((adapter.getFragmentByType(DeviceSubScreenFragment.SubScreenType.SubScreenScheduler) == null) && adapter != null) {
                        deviceScheduler = new DeviceScheduler(0);
                        adapter.addFragment(deviceScheduler);
                        if (device.productCode.equals("97")) {
                            deviceScheduler2 = new DeviceScheduler(1);
                            deviceScheduler3 = new DeviceScheduler(2);
                            adapter.addFragment(deviceScheduler2);
                            adapter.addFragment(deviceScheduler3);
                            underlinePageIndicator.setVisibility(View.VISIBLE);
                        } else if (device.productCode.equals("96")) {
                            deviceScheduler2 = new DeviceScheduler(1);
                            adapter.addFragment(deviceScheduler2);
                            underlinePageIndicator.setVisibility(View.VISIBLE);
                        } else {
                            underlinePageIndicator.setVisibility(View.GONE);
                        }
                    }
                    break;
                case DeviceLight:

                    if (adapter != null) {
                        if ((adapter.getFragmentByType(DeviceSubScreenFragment.SubScreenType.SubScreenLightColor) == null)) {
                            // Product codes listed in Common.NEW_LIGHT_BULBS get
                            // LightColorSetting2; all other lights get LightColorSetting.
                            if (ArrayUtils.contains(Common.NEW_LIGHT_BULBS, device.productCode)) {
                                adapter.addFragment(LightColorSetting2.Companion.newInstance());
                            } else {
                                adapter.addFragment(new LightColorSetting());
                            }
                        }
                        if ((adapter.getFragmentByType(DeviceSubScreenFragment.SubScreenType.SubScreenScheduler) == null)) {
                            deviceScheduler = new DeviceScheduler(0);
                            if (adapter != null) {
                                adapter.addFragment(deviceScheduler);
                            }
                        }
                    }
                    break;
                case DeviceSensor:   //Sensor Fragment Part
                    if (adapter != null) {
                        if (device.sensorType.equals(NexusDevice.SensorType.SmartButton)) {
                            if ((adapter.getFragmentByType(DeviceSubScreenFragment.SubScreenType.SubScreenSmartButton) == null)) {
                                adapter.addFragment(new SmartButtonFragment());
                                adapter.addFragment(new DeviceHistory());
                            }
                        } else {
                            if ((adapter.getFragmentByType(DeviceSubScreenFragment.SubScreenType.SubScreenTemperature) == null)) {
                                switch (device.productCode) {

                                    case "14":
                                        adapter.addFragment(new SetTempFragment());
                                        break;
                                    case "18":
                                        adapter.addFragment(new SetTempFragment());
                                        adapter.addFragment(new SetExTempFragment());
                                        break;
                                    case "08":
                                        adapter.addFragment(new SetTempFragment());
                                        break;
                                }
                            }
                            if ((adapter.getFragmentByType(DeviceSubScreenFragment.SubScreenType.SubScreenHistory) == null)) {
                                adapter.addFragment(new DeviceHistory());
                            }
                        }
                        if ((adapter.getFragmentByType(DeviceSubScreenFragment.SubScreenType.SubScreenScheduler) == null)) {
                            deviceScheduler = new DeviceScheduler(0);
                            adapter.addFragment(deviceScheduler);
                        }
                    }
                    break;
            }

            // Set even when no fragment was added, and this stops refreshDevice from requesting
            // the device list again.
            fragmentAdded = true;
        }
        // notifyDataSetChanged makes the pager pick up the pages added above.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (adapter.fragments.size() > 0 && adapter.getCount() > 0) {
                //Set current gragment
                adapter.getCurrentFragment().becomeActive();
                if (mPager != null) {
                    // The listener is added in a post, after the pager has taken the new pages. On
                    // each selection it deactivates all fragments, activates the chosen one, and
                    // records its index for getCurrentFragment.
                    mPager.post(new Runnable() {
                        @Override
                        public void run() {
                            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int i, float v, int i1) {
                                }

                                @Override
                                public void onPageSelected(int position) {
                                    for (DeviceSubScreenFragment f : adapter.fragments) {
                                        f.becomeInactive();
                                    }
                                    adapter.getItem(position).becomeActive();
                                    adapter.setCurrentIndex(position);
                                }

                                @Override
                                public void onPageScrollStateChanged(int i) {

                                }
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * Draws on/off state from mDevice's sub-device L fields, where "01" means on, so mDevice must
     * already hold a reply. "97" selects three buttons and "96" two. Other products pick the type
     * icon from the on or off map, falling back to the wp01 images for codes not in it.
     */
    private void setSocketPowerImage() {
        if (deviceId.substring(5, 7).equals("97")) {
            holder.ws_3_1.setSelected(mDevice.getSubDevicesFeverData().get00().getL().equals("01"));
            holder.ws_3_2.setSelected(mDevice.getSubDevicesFeverData().get01().getL().equals("01"));
            holder.ws_3_3.setSelected(mDevice.getSubDevicesFeverData().get02().getL().equals("01"));
        } else if (deviceId.substring(5, 7).equals("96")) {
            holder.ws_3_1.setSelected(mDevice.getSubDevicesFeverData().get00().getL().equals("01"));
            holder.ws_3_2.setSelected(mDevice.getSubDevicesFeverData().get01().getL().equals("01"));
        } else {

            if (mDevice.getSubDevicesFeverData().get00().getL().equals("01")) {
                if (drawable_map_on.get(device.productCode) != null) {
                    holder.type_image.setImageResource(drawable_map_on.get(device.productCode));
                } else {
                    holder.type_image.setImageResource(R.drawable.wp01_on);
                }
            } else {
                if (drawable_map_off.get(device.productCode) != null) {
                    holder.type_image.setImageResource(drawable_map_off.get(device.productCode));
                } else {
                    holder.type_image.setImageResource(R.drawable.wp01_off);
                }
            }
        }
    }

    /**
     * Redraws the light icon and color dot on the UI thread, since network callbacks call it.
     * Direct-control products choose images by the second character of device.id: '5' and '6' have
     * their own off images and '6' hides the dot, while '4' or any other character uses the
     * product's off image with the a400f overlay. Other products use the on or off image for
     * is_on.
     */
    public void setLightPowerImage(final Boolean is_on) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ArrayUtils.contains(Common.DIRECT_CONTROL_PRODUCT_CODES, device.productCode)) {
                    switch (device.id.getBytes()[1]) {
                        case '4':
                        default:
                            holder.type_image.setImageResource((drawable_map_off.get(device.productCode)));
                            holder.light_color_indicator.setImageResource(R.drawable.color_overlay_a400f);
                            break;
                        case '5':
                            holder.type_image.setImageResource((R.drawable.wl_a500f_off));
                            holder.light_color_indicator.setImageResource(R.drawable.color_overlay_a500f);
                            break;
                        case '6':
                            holder.type_image.setImageResource((R.drawable.wl_a600f_off));
                            holder.light_color_indicator.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    holder.type_image.setImageResource((is_on) ? drawable_map_on.get(device.productCode) :
                            drawable_map_off.get(device.productCode));
                }
                holder.type_image.setVisibility(View.VISIBLE);

                // The dot is tinted only when the light is on and not lost: with the fragment's
                // RGB color when there is no Kelvin value, and with the color converted from
                // Kelvin otherwise. OR-ing 0xff000000 forces full alpha, so 0x00FF8800 becomes
                // 0xFFFF8800. Errors, such as no light fragment yet, are swallowed and leave the
                // dot as it was.
                if (is_on && !mDevice.getIsLost()) {
                    try {
                        if (mDevice.getDeviceFeverData().getColorKelvin() == null) {
                            holder.light_color_indicator.setColorFilter(0xff000000 | LightFragment.getMColorResponse().getColorRGB(), PorterDuff.Mode.SRC_IN);
                            holder.light_color_indicator.setVisibility((is_on & !mDevice.getIsLost()) ? View.VISIBLE : View.GONE);
                        }else{
                            holder.light_color_indicator.setColorFilter(0xff000000 | LightFragment.getMColorResponse().getRGBFromKelvin(), PorterDuff.Mode.SRC_IN);
                            holder.light_color_indicator.setVisibility((is_on & !mDevice.getIsLost()) ? View.VISIBLE : View.GONE);
                        }
                    }catch (Exception e){

                    }


                }else{
                    holder.light_color_indicator.setVisibility(View.GONE);
                }

            }
        });
    }

    public NexusDevice getNexusDevice() {
        return device;
    }

    /**
     * Greys every label, then darkens the one at index, which counts visible labels only.
     */
    private void setActiveTabTextColor(int index, ArrayList<TextView> textViews) {
        for (TextView tv : textViews) {
            //noinspection deprecation
            tv.setTextColor(getResources().getColor(R.color.Grey));
        }
        //noinspection deprecation
        textViews.get(index).setTextColor(getResources().getColor(R.color.darkerGrey));
    }

    /**
     * Collects the visible labels in order, so position 1 means the second visible label, not
     * necessarily cursorText1.
     */
    private void setActiveTab(int position) {
        ArrayList<TextView> textViews = new ArrayList<>();
        if (cursorText0.getVisibility() == View.VISIBLE)
            textViews.add(cursorText0);
        if (cursorText1.getVisibility() == View.VISIBLE)
            textViews.add(cursorText1);
        if (cursorText2.getVisibility() == View.VISIBLE)
            textViews.add(cursorText2);
        if (cursorText3.getVisibility() == View.VISIBLE)
            textViews.add(cursorText3);

        setActiveTabTextColor(position, textViews);
    }

    /**
     * Each tab label maps directly to pager page 0 to 3; initTextView hides labels whose page does
     * not exist.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cursor_text0:
                mPager.setCurrentItem(0);
                break;
            case R.id.cursor_text1:
                mPager.setCurrentItem(1);
                break;
            case R.id.cursor_text2:
                mPager.setCurrentItem(2);
                break;
            case R.id.cursor_text3:
                mPager.setCurrentItem(3);
                break;
            default:
                break;
        }
    }

    /**
     * View references filled in findViews. ws_3_1 to ws_3_3 hold the switch buttons for both the
     * three-button and two-button layouts, and lost_tag points at the lost marker of whichever
     * layout is shown.
     */
    private class ViewsHolder {
        private ImageView type_image;
        private TextView detail_name;
        private TextView detail_id;
        private LinearLayout detail_name_layout;
        private ImageView light_color_indicator;
        private ImageView signalStrength;
        private ImageView lost_tag;
        private LinearLayout barLayout;
        private ImageView imageView;
        private ImageView alarm_image;
        private ImageView alarm_status;
        private RelativeLayout relativeLayout;
        private LinearLayout localalarmLayout;
        private ImageButton backButton;
        private ImageButton topButton;
        private ImageButton botButton;
        private ImageButton offAlarmButton;
        private ImageView change_photo;
        private LinearLayout buttonLayout;
        private ImageView ws_3_1;
        private ImageView ws_3_2;
        private ImageView ws_3_3;
    }

    /**
     * Pager adapter over an ordered list of sub-screen fragments, where page i is
     * fragments.get(i). As a static class, it reads the static device when building fragment
     * arguments.
     */
    public static class MyAdapter extends FragmentPagerAdapter {
        private ArrayList<DeviceSubScreenFragment> fragments = new ArrayList<>();
        /**
         * Index of the selected page, set by the listener in initFragments; it starts at 0.
         */
        int currentIndex;

        MyAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Gives the fragment its page index, which is the list size before adding, and a deviceID
         * argument from the static device. Any exception, such as a null device, is swallowed, and
         * the fragment is then not added.
         */
        void addFragment(DeviceSubScreenFragment fragment) {
            try {
                fragment.position = fragments.size();
                Bundle mBundle = new Bundle();
                mBundle.putString("deviceID", device.id);
                fragment.setArguments(mBundle);
                fragments.add(fragment);
            } catch (Exception ex) {
            }
        }

        /**
         * Throws on an empty list, so callers check the size first.
         */
        DeviceSubScreenFragment getCurrentFragment() {
            return fragments.get(currentIndex);
        }

        /**
         * Scans every fragment and returns the last one of the given type, or null when none
         * match.
         */
        DeviceSubScreenFragment getFragmentByType(DeviceSubScreenFragment.SubScreenType type) {
            DeviceSubScreenFragment fragment = null;
            for (DeviceSubScreenFragment f : fragments) {
                if (f.getType() == type) {
                    fragment = f;
                }
            }
            return fragment;
        }

        public int getCurrentIndex() {
            return currentIndex;
        }

        void setCurrentIndex(int index) {
            currentIndex = index;
        }

        /**
         * The page count is the list size, so notifyDataSetChanged has to follow any change to the
         * list before the pager uses it.
         */
        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public DeviceSubScreenFragment getItem(int position) {
            return fragments.get(position);
        }
    }


}
