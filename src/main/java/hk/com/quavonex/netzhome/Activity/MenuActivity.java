/*
 * Main screen after login: it hosts one of five tab fragments in a single container and keeps the
 * tab index in activatedButton (0 scene, 1 room, 2 rules, 3 device grid, 4 profile). onCreate
 * loads the stored user ID and session and builds the bottom bar. It then asks the shared
 * DeviceManager and the server for data and opens a tab chosen from saved state, the launch
 * intent's "page"/"deviceType" extras, or Common.AppID. While the activity is in front, a Handler
 * reruns a refresh task every seven seconds; the task shows or dismisses a progress dialog by
 * network state and refreshes whatever currentFrag holds, and onStop cancels it. The activity also
 * sends the Firebase token to the server, logs out by clearing the stored account and restarting
 * the process, and saves a camera thumbnail after any activity result.
 */
package hk.com.quavonex.netzhome.Activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.solrinor.bean.ImageBean;
import com.jakewharton.processphoenix.ProcessPhoenix;

import hk.com.quavonex.netzhome.Api.QuavonexAPI;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Fragment.AllDeviceFragment;
import hk.com.quavonex.netzhome.Fragment.CameraFragment;
import hk.com.quavonex.netzhome.Fragment.GridFragment;
import hk.com.quavonex.netzhome.Fragment.GridViewFragment;
import hk.com.quavonex.netzhome.Fragment.ProfileFragment;
import hk.com.quavonex.netzhome.Fragment.RoomFragment;
import hk.com.quavonex.netzhome.Fragment.RulesFragment;
import hk.com.quavonex.netzhome.Fragment.SceneFragment;
import hk.com.quavonex.netzhome.Fragment.Tag_fragment_base;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.Rule;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;
import hk.com.quavonex.netzhome.utils.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuActivity extends LocalizationActivity implements View.OnClickListener {
    /**
     * Request code for the Google Play services error dialog; onActivityResult ignores request
     * codes, so any result goes to saveCameraImage.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST =  9000;
    /**
     * Static, so the refresh task and onBackPressed pick their action from the runtime type of the
     * tab fragment last recorded here by the open methods.
     */
    public static Fragment currentFrag;
    /**
     * Replaced with the activity itself at the start of onCreate; toasts, SPUtils calls and the
     * refresh task all read this field.
     */
    public Context mContext = getBaseContext();
    public boolean mode_select_open;
    /**
     * Static and shared with the refresh task: onCreate sets it to null and creates it only when
     * offline at launch, so the task shows or dismisses it only when it exists.
     */
    public static ProgressDialog progressDialog;
    /**
     * Each tab fragment is created on its first open and then reused, so later visits put the same
     * instance back in the container with fresh arguments merged in.
     */
    Fragment roomFragment, sceneFragment, rulesFragment,
    gridViewFragment, profileFragment;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run there
     * and may touch views and toasts.
     */
    Handler handler = new Handler();

    /**
     * Milliseconds between refresh runs: 7 * 1000 = 7000, which is seven seconds.
     */
    long appInterval = 7 * 1000;

    /**
     * Self-rescheduling poll: onResume posts it first after 200 ms, and each run posts itself
     * again after appInterval until onStop removes it.
     */
    private final Runnable refreshDataRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (mContext != null) {
                    // When offline, a toast appears on every run, so it repeats every seven
                    // seconds until the network comes back.
                    if (!API_Resources.isOnline(mContext)) {
                        Toast.makeText(mContext, R.string.network_not_connected, Toast.LENGTH_LONG).show();
                        if (progressDialog != null)
                            progressDialog.show();
                    } else {
                        // When back online, the dialog is dismissed but the field keeps the
                        // reference, so a later offline run can show it again.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }

                if (currentFrag != null) {
                    // 分別用什麼method作refresh
                    if (currentFrag instanceof GridFragment) {
                        // The grid and camera tabs only ask the manager to reload; no callback is
                        // passed, so the fragment is not told when the list arrives.
                        deviceManager.updateDeviceList();
                    } else if (currentFrag instanceof ProfileFragment) {
                        // The profile tab's refresh is a server request whose reply updates the
                        // received-device count.
                        getRecevicedDeviceCount();
                    } else if (currentFrag instanceof RoomFragment) {
                        ((RoomFragment) roomFragment).refresh();
                    } else if (currentFrag instanceof CameraFragment) {
                        deviceManager.updateDeviceList();
                    } else if (currentFrag instanceof SceneFragment) {
                        ((SceneFragment) currentFrag).refresh();
                    } else if (currentFrag instanceof RulesFragment) {
                    	  ((RulesFragment) currentFrag).refresh();
                    } else if (currentFrag instanceof AllDeviceFragment) {
                        // The callback checks currentFrag again because the update finishes later,
                        // and the user may have switched tabs by then.
                        deviceManager.updateDeviceList(new DeviceManager.DeviceManagerInterface() {
                            @Override
                            public void onUpdateDeviceList() {
                                if (currentFrag instanceof AllDeviceFragment) {
                                    ((AllDeviceFragment) currentFrag).refresh();
                                }
                            }
                        });
                    }
                }
                // Removing before posting leaves exactly one pending run, even if onResume has
                // also just posted the task.
                handler.removeCallbacks(refreshDataRunnable);
                handler.postDelayed(refreshDataRunnable, appInterval);

            } catch (NullPointerException ignored) {
                // A NullPointerException thrown before the reschedule lines skips them, so polling
                // stays stopped until onResume posts the task again.
                ignored.printStackTrace();
            }

        }
    };
    /**
     * Latest Firebase instance ID token received in getTokenInBackground.
     */
    String token;
    private FragmentManager fragmentMgr;
    private DeviceManager deviceManager;
    /**
     * Index into the ViewHolder arrays and the switch in onCreate. It is saved in
     * onSaveInstanceState and decides which bottom button is highlighted.
     */
    private int activatedButton = 0;
    private ViewHolder viewHolder;

    /**
     * Set in onCreate; getInstance returns null until the first onCreate and then the most
     * recently created activity.
     */
    private static MenuActivity instance;

    public static MenuActivity getInstance() {
        return instance;
    }

    /**
     * The same steps appear in every open method: record the index, create the fragment if needed,
     * merge arguments, replace the container, then record currentFrag. None of them recolours the
     * bar; onClick and onResume call setActivatedButtonColor.
     */
    public void openSceneFragment() {
        activatedButton = 0;
        if (sceneFragment == null)
            sceneFragment = new SceneFragment();

        // Arguments are merged before the transaction, so the fragment can read them when it is
        // attached.
        putArgsTofragments(sceneFragment);
        setFragment(sceneFragment);
        currentFrag = sceneFragment;

    }

    public void openRoomFragment() {
        activatedButton = 1;
        if (roomFragment == null)
            roomFragment = new RoomFragment();
        putArgsTofragments(roomFragment);
        setFragment(roomFragment);
        currentFrag = roomFragment;

    }

    public void openRulesFragment() {
        activatedButton = 2;
        if (rulesFragment == null)
            rulesFragment = new RulesFragment();

        putArgsTofragments(rulesFragment);
        setFragment(rulesFragment);
        currentFrag = rulesFragment;
    }

    /**
     * No "deviceType" is added; because merging only adds keys, a type stored by an earlier
     * openGridViewFragment(String) call stays in the reused fragment's arguments.
     */
    public void openGridViewFragment() {
        activatedButton = 3;
        if (gridViewFragment == null)
            gridViewFragment = new GridViewFragment();
        putArgsTofragments(gridViewFragment);
        setFragment(gridViewFragment);
    }

    /**
     * Same as the no-argument version, but the fragment's arguments also get "deviceType";
     * onCreate passes "Socket", "Light", "Sensor" or "Camera".
     */
    public void openGridViewFragment(String deviceType) {
        activatedButton = 3;
        if (gridViewFragment == null)
            gridViewFragment = new GridViewFragment();
        putArgsTofragments(gridViewFragment, deviceType);
        setFragment(gridViewFragment);
    }

    public void openProfileFragment() {
        activatedButton = 4;
        if (profileFragment == null)
            profileFragment = new ProfileFragment();
        putArgsTofragments(profileFragment);
        setFragment(profileFragment);
        currentFrag = profileFragment;

    }

    /**
     * ProgressDialog.show displays the dialog at once as indeterminate. Making it non-cancelable
     * means back cannot dismiss it, so only the refresh task closes it, once the device is online.
     * The transparent window and custom layout replace the default frame.
     */
    private void createProgressDialog() {
        progressDialog = ProgressDialog.show(MenuActivity.this, null, null, true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(null);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progressdialog_trans);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        Log.v("MenuActivity", "onCreate");
        // Must come before any use of mContext below, since the field initializer ran before the
        // activity had a context.
        mContext = this;
        instance = this;
        fragmentMgr = getSupportFragmentManager();


        // Copies the stored login into static Common fields so any code that reads Common sees
        // this user.
        Common.UserID = SPUtils.getString(getApplication(), "USERID");
        Common.PW_Session = SPUtils.getString(getApplication(), "PW_SESSION");

        initView();

        // check device/scenes data
        try {
            // Clears a dialog left in the static field by an earlier activity instance, so the
            // refresh task only handles one created here.
            progressDialog = null;
            if (!API_Resources.isOnline(mContext)) {
                createProgressDialog();
            }

            deviceManager = DeviceManager.getSharedManager(getApplication());
            deviceManager.updateDeviceList();


            // The rule list is requested on every create, but both callbacks are empty, so this
            // class does nothing with the result.
            RetrofitAPI.listRule(new RetrofitAPI.RetrofitCallback<ArrayList<Rule>>() {
                @Override
                public void onSuccess(ArrayList<Rule> response) {

                }

                @Override
                public void onFail(String message) {

                }
            });


            // Restores the tab after recreation; any unknown saved index falls back to the scene
            // tab. The return leaves onCreate, so checkPwSession, the camera flag and the scene
            // listing below are skipped in this case.
            if (savedInstanceState != null) {
                activatedButton = savedInstanceState.getInt("activatedButton");
                switch (activatedButton) {
                    case 0:
                        this.openSceneFragment();
                        break;
                    case 1:
                        this.openRoomFragment();
                        break;
                    case 2:
                        this.openRulesFragment();
                        break;
                    case 3:
                        this.openGridViewFragment();
                        break;
                    case 4:
                        this.openProfileFragment();
                        break;
                    default:
                        this.openSceneFragment();
                        break;
                }
                return;
            } else {


                // Any non-null "page" opens the device grid. Only "device" with a known
                // "deviceType" adds a filter: for example, page "device" with deviceType "Light"
                // calls openGridViewFragment("Light"), while deviceType "Fan", an empty string or
                // null opens it unfiltered.
                String page = getIntent().getStringExtra("page");


                if (page != null) {
                    String deviceType ;
                    switch (getIntent().getStringExtra("page")) {
                        case "device":
                            deviceType = getIntent().getStringExtra("deviceType");
                            Log.v("deviceTypeMenuActivity", deviceType + "");
                            if (deviceType != null && !deviceType.isEmpty()){
                                switch (deviceType) {
                                    case "Socket":
                                        this.openGridViewFragment("Socket");
                                        break;
                                    case "Light":
                                        this.openGridViewFragment("Light");
                                        break;
                                    case "Sensor":
                                        this.openGridViewFragment("Sensor");
                                        break;
                                    case "Camera":
                                        this.openGridViewFragment("Camera");
                                        break;
                                    default:
                                        this.openGridViewFragment();
                                        break;
                                }
                            }else {
                                this.openGridViewFragment();
                            }
                            break;

                        default:
                            this.openGridViewFragment();
                            break;
                    }
                } else {

                    // With no "page" extra, the tab depends on the app ID: "111", "112", "115",
                    // "110" and "200" open the device grid; "102" and every other value open
                    // scenes. A null AppID makes the string switch throw, and the outer catch then
                    // skips the rest of this block.
                    switch (Common.AppID) {
                        case "111":
                            this.openGridViewFragment();
                            break;
                        case "112":
                            this.openGridViewFragment();
                            break;
                        case "115":
                            this.openGridViewFragment();
                            break;
                        case "102":
                            this.openSceneFragment();
                            break;
                        case "110":
                            this.openGridViewFragment();
                            break;
                        case "200":
                            this.openGridViewFragment();
                            break;
                        default:
                            this.openSceneFragment();
                            break;

                    }
                }

                // Runs after a tab is opened, so the nickname reply can reach sceneFragment or
                // profileFragment if it exists by then.
                checkPwSession();

                try{
                    // The camera-init flag is set for every app ID except "110", "112" and "115";
                    // its own try keeps a failure here away from the outer catch.
                    if (!Common.AppID.equals("110") && !Common.AppID.equals("112") && !Common.AppID.equals("115"))
                    DeviceManager.getSharedManager().setIsInitCamera(true);
                }catch(Exception e){
                    e.printStackTrace();
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Asks the server for the scene list on each fresh create; every callback is empty, so
        // nothing here uses the reply.
        QuavonexAPI quavonex = new QuavonexAPI(new QuavonexAPI.Callback() {
            @Override
            public void onSuccess(QuavonexAPI.QuavonexAPICallback callback) {

            }

            @Override
            public void onSuccessWithJson(QuavonexAPI.QuavonexAPICallback callback, JSONObject json) {

            }

            @Override
            public void onFail(QuavonexAPI.QuavonexAPICallback callback) {

            }
        });
        quavonex.listScene();

    }

    /**
     * Stops polling while the activity is not visible; onResume posts the task again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(refreshDataRunnable);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Back is handed to the tab fragment's own handler for grid, room, scene and rules; any other
     * tab, or none, finishes the activity. Since super is not called, back never pops the entries
     * that setFragment adds. GridFragment is cast to Tag_fragment_base, so it must be a subclass
     * of it.
     */
    @Override
    public void onBackPressed() {
        if (currentFrag instanceof GridFragment) {
            ((Tag_fragment_base) currentFrag).onBackPress();
        } else if (currentFrag instanceof RoomFragment) {
            ((RoomFragment) currentFrag).onBackPress();
        } else if (currentFrag instanceof SceneFragment) {
            ((SceneFragment) currentFrag).onBackPress();
        } else if (currentFrag instanceof RulesFragment) {
            ((RulesFragment) currentFrag).onBackPress();
        } else {
            finish();
        }

    }

    /**
     * Each time the activity comes to the front, it refreshes the push token, restores the button
     * highlight and starts polling after 200 ms, then at the 7000 ms interval.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.v("MenuActivity", "onResume");
        getTokenInBackground();
        if (deviceManager == null) {
            deviceManager = DeviceManager.getSharedManager(getApplication());
        }
        setActivatedButtonColor();
        handler.removeCallbacks(refreshDataRunnable);
        handler.postDelayed(refreshDataRunnable, 200);
    }

    /**
     * The fragment's class string (for example "class ...SceneFragment") is used as both the tag
     * and the back-stack name, and each switch adds one back-stack entry.
     */
    public void setFragment(Fragment fragment) {
        fragmentMgr
                .beginTransaction()
                .replace(R.id.container, fragment,
                        fragment.getClass().toString())
                .addToBackStack(fragment.getClass().toString()).commit();
    }

    /**
     * initBotBtns must run before setActivatedButtonColor, which reads the arrays it fills.
     */
    private void initView() {
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
        }
        initBotBtns();
        setActivatedButtonColor();
    }

    /**
     * Array index i is the same tab as activatedButton == i. All five layouts are made visible,
     * and the bar container is asked to measure again.
     */
    private void initBotBtns() {
            viewHolder.bottomBtnLayouts[0] = (LinearLayout) findViewById(R.id.menu_scene_layout);
            viewHolder.bottomBtnLayouts[1] = (LinearLayout) findViewById(R.id.menu_group_layout);
            viewHolder.bottomBtnLayouts[2] = (LinearLayout) findViewById(R.id.menu_rules_layout);
            viewHolder.bottomBtnLayouts[3] = (LinearLayout) findViewById(R.id.menu_device_layout);
            viewHolder.bottomBtnLayouts[4] = (LinearLayout) findViewById(R.id.menu_profile_layout);

            viewHolder.bottomBtnLayouts[0].setVisibility(View.VISIBLE);
            viewHolder.bottomBtnLayouts[1].setVisibility(View.VISIBLE);
            viewHolder.bottomBtnLayouts[2].setVisibility(View.VISIBLE);
            viewHolder.bottomBtnLayouts[3].setVisibility(View.VISIBLE);
            viewHolder.bottomBtnLayouts[4].setVisibility(View.VISIBLE);

            ((LinearLayout) findViewById(R.id.bottom_container)).requestLayout();


            viewHolder.bottomBtnText[0] = (TextView) findViewById(R.id.menu_scene_text);
            viewHolder.bottomBtnText[1] = (TextView) findViewById(R.id.menu_group_text);
            viewHolder.bottomBtnText[2] = (TextView) findViewById(R.id.menu_rules_text);
            viewHolder.bottomBtnText[3] = (TextView) findViewById(R.id.menu_device_text);
            viewHolder.bottomBtnText[4] = (TextView) findViewById(R.id.menu_profile_text);
            viewHolder.bottomBtns[0] = (ImageView) findViewById(R.id.menu_scene);
            viewHolder.bottomBtns[1] = (ImageView) findViewById(R.id.menu_group);
            viewHolder.bottomBtns[2] = (ImageView) findViewById(R.id.menu_rules);
            viewHolder.bottomBtns[3] = (ImageView) findViewById(R.id.menu_device);
            viewHolder.bottomBtns[4] = (ImageView) findViewById(R.id.menu_profile);



        // The listener goes on the whole layout, not on the icon or text, which is why onClick
        // switches on the layout IDs.
        for (LinearLayout linearLayout : viewHolder.bottomBtnLayouts) {
            if (linearLayout != null) {
                linearLayout.setOnClickListener(this);
                Log.v("layout",linearLayout.isClickable()+"");
                Log.v("layout",linearLayout.isEnabled()+"");
                Log.v("layout",linearLayout.isPressed()+"");
            }

        }
    }

    /**
     * Counts the entries in resData.deviceid: for example, {"resData":{"deviceid":["a","b","c"]}}
     * gives 3. The count is pushed only if checkSuccess accepts the reply and the profile fragment
     * exists; failures are ignored.
     */
    private void getRecevicedDeviceCount() {

        RetrofitAPI.getReceivedDevices(new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (API_Resources.checkSuccess(jsonObject)) {
                        JSONArray array = jsonObject.getJSONObject("resData").getJSONArray("deviceid");
                        if (profileFragment != null)
                            ((ProfileFragment) profileFragment).setReceivedDeivceCount(array.length());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String message) {


            }
        });

    }

    /**
     * Gathers stored user values as strings under fixed keys, plus the app's version name from its
     * package info.
     */
    void putArgsTofragments(Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("USERID", SPUtils.getString(mContext, "USERID"));
        bundle.putString("APPINTERVAL", SPUtils.getString(mContext, "APPINTERVAL"));
        bundle.putString("TOKEN", SPUtils.getString(mContext, "TOKEN"));
        bundle.putString("USERNAME", SPUtils.getString(mContext, "USERNAME"));
        bundle.putString("PASSWORD", SPUtils.getString(mContext, "PASSWORD"));
        bundle.putString("SAVED_DEVICE_LIST", SPUtils.getString(mContext, "SAVED_DEVICE_LIST"));
        bundle.putString("NICKNAME", SPUtils.getString(mContext, "NICKNAME"));
        // only the keys are logged, the bundle holds credentials
        Log.v("globaldata", bundle.keySet().toString());
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            bundle.putString("APPVERSION", versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // When the fragment already has arguments, putAll overwrites matching keys and keeps the
        // others; otherwise the new bundle becomes the arguments.
        if (fragment.getArguments() != null && !fragment.getArguments().isEmpty()) {
            fragment.getArguments().putAll(bundle);
        } else {
            fragment.setArguments(bundle);
        }
    }

    /**
     * Same as the overload above, with "deviceType" added before the bundle is merged.
     */
    void putArgsTofragments(Fragment fragment, String deviceType) {


        Bundle bundle = new Bundle();
        bundle.putString("USERID", SPUtils.getString(mContext, "USERID"));
        bundle.putString("APPINTERVAL", SPUtils.getString(mContext, "APPINTERVAL"));
        bundle.putString("TOKEN", SPUtils.getString(mContext, "TOKEN"));
        bundle.putString("USERNAME", SPUtils.getString(mContext, "USERNAME"));
        bundle.putString("PASSWORD", SPUtils.getString(mContext, "PASSWORD"));
        bundle.putString("SAVED_DEVICE_LIST", SPUtils.getString(mContext, "SAVED_DEVICE_LIST"));
        bundle.putString("NICKNAME", SPUtils.getString(mContext, "NICKNAME"));
        bundle.putString("deviceType", deviceType);
        // only the keys are logged, the bundle holds credentials
        Log.v("globaldata", bundle.keySet().toString());

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            bundle.putString("APPVERSION", versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (fragment.getArguments() != null && !fragment.getArguments().isEmpty()) {
            fragment.getArguments().putAll(bundle);
        } else {
            fragment.setArguments(bundle);
        }
    }

    /**
     * Resets every label to the normal colour, then highlights the active one. For app ID "200",
     * every icon is set to its "off" drawable and the active one to "on". Otherwise, colour
     * filters are cleared and the active icon is tinted.
     */
    private void setActivatedButtonColor() {

        for (TextView textView : viewHolder.bottomBtnText) {
            if (textView != null) {
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.bottom_btn_text_color));
            }
        }
        // The length check keeps an out-of-range index, such as one restored from a bundle, from
        // throwing; valid values are 0 to 4.
        if (viewHolder.bottomBtnText.length > activatedButton && viewHolder.bottomBtnText[activatedButton] != null) {
            viewHolder.bottomBtnText[activatedButton].setTextColor(ContextCompat.getColor(mContext, R.color.bottom_btn_text_color_activated));
        }

        for (ImageView imageView : viewHolder.bottomBtns) {

            // Filters are cleared only for apps other than "200", which uses drawable swaps
            // instead of tinting.
            if (!Common.AppID.equals("200")&&imageView != null) {
                imageView.setColorFilter(null);
            }
        }

        if (Common.AppID.equals("200")){
            viewHolder.bottomBtns[0].setImageDrawable(getResources().getDrawable(R.drawable.scene_off));
            viewHolder.bottomBtns[1].setImageDrawable(getResources().getDrawable(R.drawable.home_off));
            viewHolder.bottomBtns[2].setImageDrawable(getResources().getDrawable(R.drawable.auto_off));
            viewHolder.bottomBtns[3].setImageDrawable(getResources().getDrawable(R.drawable.devices_off));
            viewHolder.bottomBtns[4].setImageDrawable(getResources().getDrawable(R.drawable.profile_off));
            switch (activatedButton) {
                case 0:
                    viewHolder.bottomBtns[0].setImageDrawable(getResources().getDrawable(R.drawable.scene_on));
                    break;
                case 1:
                    viewHolder.bottomBtns[1].setImageDrawable(getResources().getDrawable(R.drawable.home_on));
                    break;
                case 2:
                    viewHolder.bottomBtns[2].setImageDrawable(getResources().getDrawable(R.drawable.auto_on));
                    break;
                case 3:
                    viewHolder.bottomBtns[3].setImageDrawable(getResources().getDrawable(R.drawable.devices_on));
                    break;
                case 4:
                    viewHolder.bottomBtns[4].setImageDrawable(getResources().getDrawable(R.drawable.profile_on));
                    break;
                default:
                    break;
            }

        }else {
            if (viewHolder.bottomBtns.length > activatedButton && viewHolder.bottomBtns[activatedButton] != null) {
                // SRC_ATOP draws the tint colour over the icon's visible pixels only, keeping its
                // shape.
                viewHolder.bottomBtns[activatedButton].setColorFilter(ContextCompat.getColor(
                        mContext, R.color.button_tint_color_on), PorterDuff.Mode.SRC_ATOP);
            }
        }


    }

    /**
     * Tapping the tab that is already active returns early, so the fragment is not put in the
     * container again and no back-stack entry is added.
     */
    @Override
    public void onClick(View v) {

        Log.v("class",v.getClass()+""+v.getId());
        switch (v.getId()) {
            case R.id.menu_scene_layout:
                if (activatedButton == 0) {
                    return;
                }
                this.openSceneFragment();
                this.setActivatedButtonColor();

                break;
            case R.id.menu_group_layout:
                if (activatedButton == 1) {
                    return;
                }
                this.openRoomFragment();
                this.setActivatedButtonColor();
                // Every tab switch except the one to scenes sets this static flag, which
                // SceneFragment reads.
                SceneFragment.quitEditMode = true;

                break;
            case R.id.menu_rules_layout:
                if (activatedButton == 2) {
                    return;
                }
                this.openRulesFragment();
                this.setActivatedButtonColor();
                SceneFragment.quitEditMode = true;

                break;
            case R.id.menu_device_layout:
                if (activatedButton == 3) {
                    return;
                }
                this.openGridViewFragment();
                this.setActivatedButtonColor();
                SceneFragment.quitEditMode = true;
                break;
            case R.id.menu_profile_layout:
                if (activatedButton == 4) {
                    return;
                }
                this.openProfileFragment();
                this.setActivatedButtonColor();
                SceneFragment.quitEditMode = true;
                break;
            default:
                break;
        }
    }

    /**
     * The saved index is read back both in onCreate and in onRestoreInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("activatedButton", activatedButton);
    }

    /**
     * Runs after onStart, following onCreate, which has already read the same key; super is not
     * called here.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            activatedButton = savedInstanceState.getInt("activatedButton");
        }
    }

    /**
     * Returns true only when Play services reports SUCCESS. For user-recoverable errors it also
     * shows the system resolution dialog, and any failure means no token is fetched this time.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.i("token", "Get token error.");
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Log.i("token", "This device is NOT supported.");
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * On every resume, the Firebase token is fetched and sent to the server along with the stored
     * "TOKEN". The new token is saved only if the server accepts it, so a failed update sends the
     * same old value next time. If the task failed, getResult throws, and the catch ends the
     * attempt.
     */
    private void getTokenInBackground() {
        if (checkPlayServices()) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(this, new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            try {
                                final String newToken = task.getResult().getToken();
                                token = newToken;

                                RetrofitAPI.updateUserToken(SPUtils.getString(mContext, "TOKEN"), newToken, new RetrofitAPI.RetrofitCallback<String>() {
                                    @Override
                                    public void onSuccess(String response) {
                                        SPUtils.putString(mContext, "TOKEN", newToken);

                                    }

                                    @Override
                                    public void onFail(String message) {

                                    }
                                });

                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

        }
    }

    /**
     * The stored user ID and token are sent to the server. The local logout runs only when resCode
     * is "200"; any other code, bad JSON or a request failure shows the same error toast.
     */
    public void callLogout() {
        RetrofitAPI.logout(SPUtils.getString(mContext, "USERID"),
                SPUtils.getString(mContext, "TOKEN"),
                new RetrofitAPI.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject resultJO = new JSONObject(response);
                            if (resultJO.getString("resCode").equals("200")) {
                                logout();
                            } else {
                                Toast.makeText(mContext, R.string.logout_error_msg, Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            Toast.makeText(mContext, R.string.logout_error_msg, Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        Toast.makeText(mContext, R.string.logout_error_msg, Toast.LENGTH_LONG).show();

                    }
                });
    }

    /**
     * If the server's pw_session differs from the stored one, a logout starts. The nickname is
     * still stored and pushed to the scene and profile fragments, because nothing returns after
     * the logout call.
     */
    private void checkPwSession() {
        RetrofitAPI.getUserMode(new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject resultJO = new JSONObject(response);
                    if (resultJO.getString("resCode").equals("200")) {
                        String pw_session = resultJO.getJSONObject("resData").getString("pw_session");
                        if (!pw_session.equals(SPUtils.getString(mContext, "PW_SESSION")))
                            callLogout();
                        if (!resultJO.getJSONObject("resData").isNull("nickname")) {
                            String nickname = resultJO.getJSONObject("resData").getString("nickname");
                            Log.v("nickname", nickname);
                            SPUtils.putString(mContext, "NICKNAME", nickname);
                            if (sceneFragment != null)
                                ((SceneFragment) sceneFragment).updateNickName();
                            if (profileFragment != null)
                                ((ProfileFragment) profileFragment).updateNickName();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    /**
     * Clears every notification and the stored account, sets the two flags to false, then restarts
     * the whole process with ProcessPhoenix, which drops all static state such as currentFrag and
     * progressDialog.
     */
    private void logout() {
        // clear all notifications
        NotificationManager nMgr = (NotificationManager) mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nMgr != null) {
            nMgr.cancelAll();
        }
        SPUtils.clearAccount(mContext);
        SPUtils.putBoolean(mContext, "FIRSTOPEN", false);
        SPUtils.putBoolean(mContext, "REMIND_LOCAL_ALERT", false);
        ProcessPhoenix.triggerRebirth(mContext);


    }


    /**
     * Runs for every request and result code, including cancelled results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        saveCameraImage();
    }

    /**
     * Reads the pending camera snapshot from the shared ImageBean; for example, sid "abc" is
     * written as "thumbnail_abc.png". Nothing is saved unless both sid and bitmap are present.
     */
    private void saveCameraImage() {
        try {
            String sid;
            Bitmap bitmap;
            sid = ImageBean.getInstance().getSid();
            bitmap = ImageBean.getInstance().getBitmap();
            if (sid != null && bitmap != null) {
                String fileName = "thumbnail_" + sid + ".png";
                saveBitmap(fileName, bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the cache folder if it does not exist and overwrites any file with the same name.
     * PNG is lossless, so the quality value 80 has no effect. The stream is closed in finally,
     * even when compression throws.
     */
    private void saveBitmap(String fileName, Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            File folder = new File(Common.CAM_CACHE_PATH);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            Log.v("CAM_CACHE_PATH+filename", Common.CAM_CACHE_PATH + fileName);
            fos = new FileOutputStream(Common.CAM_CACHE_PATH + fileName);
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Three parallel arrays of five views, one slot per tab, indexed the same way as
     * activatedButton.
     */
    private class ViewHolder {
        LinearLayout[] bottomBtnLayouts = new LinearLayout[5];
        ImageView[] bottomBtns = new ImageView[5];
        TextView[] bottomBtnText = new TextView[5];

    }

}
