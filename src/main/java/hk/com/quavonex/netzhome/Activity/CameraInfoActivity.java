/*
 * Shows one camera's settings and lets the user change them. onCreate copies the DeviceBean passed
 * in the intent under "bean" into string fields through putData. initViews then binds the layout
 * and reloadView draws those fields, so putData has to run before any view is filled. Each
 * onResume asks the camera SDK for fresh data and shows a progress dialog; the SDK's device-list
 * callback looks the camera up again by sid, re-runs putData and reloadView, and closes the
 * dialog. Switch rows send commands through the SDK's device manager. The listeners registered in
 * initEvents change the stored state and the switch image only when the reply code is 0.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.solrinor.camera.control.ITHKStatusListener;

import hk.com.quavonex.netzhome.Fragment.CameraFragment;
import hk.com.quavonex.netzhome.ItkCameraSDK;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.bean.DeviceBean;
import hk.com.quavonex.netzhome.utils.ChangeCameraDetailsDialog;
import hk.com.quavonex.netzhome.utils.MyProgressDialog;

public class CameraInfoActivity extends LocalizationActivity implements View.OnClickListener {

    private final String TAG = CameraInfoActivity.class.getSimpleName();
    private Context context;
    private String sid;
    private String name;
    private TextView device_id;
    private String remark;
    private String innerIP;
    private String mac;
    private String ver;
    private String ledStatus;
    private String timezone;

    /**
     * Alarm start and end times parsed by initAlarmTime; when the source string is missing or not
     * an integer, they keep their previous value, which starts at 0.
     */
    private int startTime = 0;
    private int endTime = 0;
    private String soundLeadStatus;
    private String alarmStatus;
    private String alarmSoundStatus;
    private String alarmStartTime;
    private String alarmEndTime;
    private String cloudStatus;
    private String status;
    private String init = "";
    private String type = "";
    private String showAlarm;
    private String showOffLineModel;
    private String offlineModeStatus;
    private String definition;
    private String sdcardTotal;
    private String sdcardAvailable;
    private String sdcardStatus;
    private String storeStatus;
    private String showLocalStore;
    private String isOwner;
    private String seasonStatus;
    private String alarmGrade;


    private MyProgressDialog progressDialog;
    private ImageView flip_switch;
    /**
     * Bean currently shown; the SDK callback replaces it, and reloadView reads the flip settings
     * straight from it rather than from the copied string fields.
     */
    DeviceBean deviceBean;
    ItkCameraSDK itkCameraSDK;

    Handler handler;


    private View title_left_ll;
    private ImageView title_left_img;
    private TextView title_left_txt;
    private TextView title_center_txt;
    private TextView name_tv;
    private TextView timezone_tv;      //时区
    private TextView alarm_tv;
    private TextView video_tv;           //录影
    private TextView workMode_tv;
    private ImageView led_switch;
    private ImageView season_switch;
    private TextView notification_txt;

    private TextView tvRemark;
    private TextView tvIP;
    private TextView tvMAC;
    private TextView tvVer;
    private TextView sd_space;
    private View name_ll;
    private View status_ll;
    private View led_ll;        //LED
    private View alarm_ll;
    private View video_ll;    //录影
    private View sd_ll;
    private View subAccount_ll;
    private View workModel_ll;
    private View init_ll;
    private View delete_ll;
    private View sd_format_ll;
    /**
     * Original backgrounds of the three rows, saved in initViews so reloadView can restore them
     * after greying the rows out for an offline camera.
     */
    private Drawable led_ll_bg;
    private Drawable alarm_ll_bg;
    private Drawable video_ll_bg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        context = this;
        // Handler bound to the main looper, so anything posted to it runs on the UI thread.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        setContentView(R.layout.activity_device_info);
        progressDialog = new MyProgressDialog(context);

        // On each successful device-list load, the callback fetches this camera's bean again by
        // the current sid and redraws the screen from it, then closes the progress dialog that
        // onResume opened.
        itkCameraSDK = new ItkCameraSDK(this, new ItkCameraSDK.DeviceListSuccessfullyCallback() {
            @Override
            public void run() {
                deviceBean = itkCameraSDK.getDeviceBeanBySid(sid);
                putData(deviceBean);
                reloadView();
                progressDialog.dismiss();
            }
        });

        Bundle data = this.getIntent().getExtras();
        // The local variable shadows the field; it is copied into the field before putData so that
        // reloadView, reached through initViews, can read the flip settings from this.deviceBean.
        DeviceBean deviceBean = (DeviceBean) this.getIntent().getSerializableExtra("bean");
        this.deviceBean = deviceBean;
        putData(deviceBean);

        // Order matters: initViews calls reloadView, which reads storeStatus and deviceBean, so
        // both must already be set by putData; initEvents then needs the views that initViews
        // bound.
        initViews();
        initEvents();
        // reloadView has already run initAlarmTime once inside initViews; this call repeats it
        // with the same fields.
        initAlarmTime();
    }

    /**
     * Binds every view, saves the row backgrounds before reloadView can replace them, then shows
     * the owner-only rows only when isOwner is "1"; a null isOwner is handled like a sub-account.
     */
    private void initViews() {
        title_left_ll = (View) findViewById(R.id.title_left_ll);
        title_left_img = (ImageView) findViewById(R.id.title_left_img);
        title_center_txt = (TextView) findViewById(R.id.title_center_txt);
        title_left_txt = (TextView) findViewById(R.id.title_left_txt);

        title_left_img.setImageResource(R.drawable.backward);
        title_center_txt.setText(R.string.camera_info_title);

        name_tv = (TextView) findViewById(R.id.tvDevName);
        timezone_tv = (TextView) findViewById(R.id.tv_timezone);
        alarm_tv = (TextView) findViewById(R.id.tvAlarm);
        video_tv = (TextView) findViewById(R.id.videoStatus);
        workMode_tv = (TextView) findViewById(R.id.workMode_tv);
        device_id = (TextView) findViewById(R.id.camera_device_id);
        notification_txt = (TextView) findViewById(R.id.camera_info_notification_setting_text);

        tvRemark = (TextView) findViewById(R.id.tvRemarks);
        tvIP = (TextView) findViewById(R.id.tvIP);
        tvMAC = (TextView) findViewById(R.id.tvMacAddress);
        tvVer = (TextView) findViewById(R.id.tvFirmware);
        sd_ll = (View) findViewById(R.id.sd_card_ll);
        sd_space = (TextView) findViewById(R.id.sd_card_space);
        sd_format_ll = (View) findViewById(R.id.sd_card_format);

        led_switch = (ImageView) findViewById(R.id.led_switch);
        flip_switch = (ImageView) findViewById(R.id.flip_switch);
        name_ll = (View) findViewById(R.id.devName_ll);
        status_ll = (View) findViewById(R.id.devStatus_ll);
        led_ll = (View) findViewById(R.id.led_LL);
        alarm_ll = (View) findViewById(R.id.alarm_ll);
        video_ll = (View) findViewById(R.id.video_ll);
        subAccount_ll = (View) findViewById(R.id.subAccount_ll);
        workModel_ll = findViewById(R.id.workModel_ll);
        init_ll = findViewById(R.id.init_ll);
        season_switch = (ImageView) findViewById(R.id.season_switch);

        delete_ll = findViewById(R.id.delete_ll);

        // These must be captured before reloadView runs, because reloadView may swap the
        // backgrounds for grey ColorDrawables, and those would be stored instead.
        led_ll_bg = led_ll.getBackground();
        alarm_ll_bg = alarm_ll.getBackground();
        video_ll_bg = video_ll.getBackground();

        reloadView();

        if (this.isOwner != null) {
            init_ll.setVisibility(this.isOwner.equals("1") ? View.VISIBLE : View.GONE);
            video_ll.setVisibility(this.isOwner.equals("1") ? View.VISIBLE : View.GONE);
            led_ll.setVisibility(this.isOwner.equals("1") ? View.VISIBLE : View.GONE);
            notification_txt.setText(this.isOwner.equals("1") ? R.string.camera_info_alert_setting : R.string.camera_info_alert_setting_sub_account);
        } else {
            init_ll.setVisibility(View.GONE);
            video_ll.setVisibility(View.GONE);
            led_ll.setVisibility(View.GONE);
            notification_txt.setText(R.string.camera_info_alert_setting_sub_account);
        }

        if (this.sid != null) {
            device_id.setText(this.sid);
        }

    }

    /**
     * Draws every field that putData copied. It runs once from initViews and again after each SDK
     * refresh, so each branch sets both states of a view rather than relying on layout defaults.
     */
    private void reloadView() {
        if (this.name != null) {
            name_tv.setText(this.name);
        }

        tvRemark.setText(this.remark);
        tvIP.setText(this.innerIP);
        tvMAC.setText(this.mac);
        tvVer.setText(this.ver);
        timezone_tv.setText(this.timezone);

        initAlarmTime();

        // Recording label: storeStatus "0" means off; otherwise definition "1", "2" and "3" map to
        // smooth, normal and HD. Any other value, or a null definition caught below, keeps the
        // normal label.
        String quality = getResources().getString(R.string.camera_info_speed_normal);
        // storeStatus is read without a null check, so this method expects putData to have run
        // first.
        if (storeStatus.equals("0")) {
            quality = getResources().getString(R.string.camera_info_off);
        } else {
            try {
                if (definition.equals("1")) { //流畅
                    quality = getResources().getString(R.string.camera_info_speed_smooth);
                } else if (definition.equals("2")) { //标清
                    quality = getResources().getString(R.string.camera_info_speed_normal);
                } else if (definition.equals("3")) { //高清
                    quality = getResources().getString(R.string.camera_info_speed_hd);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (this.ledStatus != null && this.ledStatus.equals("1")) {
            led_switch.setImageResource(R.drawable.switch_on);
        } else {
            led_switch.setImageResource(R.drawable.switch_off);
        }


        // When the camera reports flip support, the switch image and its tag are set together. The
        // tag holds the drawable id so onClick and the flip listener can tell the current state;
        // otherwise the whole flip row is hidden.
        if (deviceBean.getShowFlipStat().equals("1")) {
            if (deviceBean.getFlipStat().equals("0")) {
                flip_switch.setImageResource(R.drawable.switch_off);
                flip_switch.setTag(R.drawable.switch_off);
            } else {
                flip_switch.setImageResource(R.drawable.switch_on);
                flip_switch.setTag(R.drawable.switch_on);
            }
        } else {
            findViewById(R.id.flip_LL).setVisibility(View.GONE);
        }

        // Season uses inverted values: "0" shows the switch as on, and "1", null or anything else
        // shows it off.
        if (this.seasonStatus != null && this.seasonStatus.equals("0")) {
            season_switch.setImageResource(R.drawable.switch_on);
        } else {
            season_switch.setImageResource(R.drawable.switch_off);
        }

        video_tv.setText(quality);

        if (this.offlineModeStatus != null && !this.offlineModeStatus.equals("")) {//离线模式

            if (this.offlineModeStatus.equals("0")) {
            }
        }

        // Status "0" is the offline case: the LED, alarm and video rows stop taking input and turn
        // light grey; any other status, including null, re-enables them and restores the saved
        // backgrounds.
        if (this.status != null && this.status.equals("0")) {
            led_ll.setEnabled(false);
            led_switch.setEnabled(false);
            alarm_ll.setEnabled(false);
            video_ll.setEnabled(false);
            led_ll.setBackground(new ColorDrawable(getResources().getColor(R.color.lightGrey)));
            alarm_ll.setBackground(new ColorDrawable(getResources().getColor(R.color.lightGrey)));
            video_ll.setBackground(new ColorDrawable(getResources().getColor(R.color.lightGrey)));
        } else {
            led_ll.setEnabled(true);
            led_switch.setEnabled(true);
            alarm_ll.setEnabled(true);
            video_ll.setEnabled(true);
            led_ll.setBackground(led_ll_bg);
            alarm_ll.setBackground(alarm_ll_bg);
            video_ll.setBackground(video_ll_bg);
        }

        if (this.sdcardAvailable != null) {
            Log.v("sdcard", this.sdcardAvailable);
        }
        if (this.sdcardTotal != null) {
            Log.v("sdcard", this.sdcardTotal);
        }
        if (this.sdcardStatus != null) {
            Log.v("sdcard", this.sdcardStatus);
        }


        // The format row appears only when a card is present ("1") and the firmware version parses
        // to at least 1.51. For example, ver "1.50" hides it and "1.6" keeps it; a version that
        // does not parse as a float leaves it visible.
        if (this.sdcardStatus != null && this.sdcardStatus.equals("1")) {
            sd_format_ll.setVisibility(View.VISIBLE);
            try {
                Float verValue = Float.valueOf(Float.parseFloat(this.ver));
                if (verValue < 1.51f) {
                    sd_format_ll.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            sd_format_ll.setVisibility(View.GONE);
        }

        try {
            if (this.sdcardStatus != null) {
                if (this.sdcardStatus.equals("1")) {                                //sd卡存在
                    if (this.sdcardAvailable != null && this.sdcardTotal != null) {


                        // Card sizes arrive as byte counts, possibly wrapped in quotes, which are
                        // stripped before parsing; dividing by 1024 three times gives GB. For
                        // example "\"32212254720\"" becomes 30.00, so a half-free card shows
                        // "15.00 / 30.00 GB".
                        double sdcardAvailable = Double.parseDouble(this.sdcardAvailable.replace("\"", "")) / 1024 / 1024 / 1024;
                        double sdcardTotal = Double.parseDouble(this.sdcardTotal.replace("\"", "")) / 1024 / 1024 / 1024;
                        // String.format uses the default locale, so the decimal separator follows
                        // the device language.
                        String sdcardAvailableStr = String.format("%.2f", sdcardAvailable);
                        String sdcardTotalStr = String.format("%.2f", sdcardTotal);

                        String sdcard = sdcardAvailableStr + " / " + sdcardTotalStr + " GB";
                        if (sd_space != null) {
                            sd_space.setText(sdcard);
                        }
                    }
                } else {
                    // A card status other than "1", or none at all, shows the NO string; with
                    // status "1" but a missing size, the label is left as it was.
                    sd_space.setText(R.string.NO);
                }

            } else {
                sd_space.setText(R.string.NO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes every row to onClick. The season switch gets a click handler only for owners, so
     * sub-accounts see its state but cannot toggle it.
     */
    private void initEvents() {
        title_left_ll.setOnClickListener(this);
        name_ll.setOnClickListener(this);
        status_ll.setOnClickListener(this);
        led_ll.setOnClickListener(this);
        flip_switch.setOnClickListener(this);
        if (this.isOwner != null && this.isOwner.equals("1")) {
            season_switch.setOnClickListener(this);
        }

        alarm_ll.setOnClickListener(this);
        video_ll.setOnClickListener(this);
        subAccount_ll.setOnClickListener(this);
        workModel_ll.setOnClickListener(this);
        delete_ll.setOnClickListener(this);
        sd_format_ll.setOnClickListener(this);

        // SDK status callbacks
        itkCameraSDK.getITKDeviceManager().setSetFlipListener(new ITHKStatusListener() {
            @Override
            public void ithkStatus(final int statusCode) {
                if (statusCode == 0) { //success
                    // The tag was set in reloadView; the flip switch is only reachable when its
                    // row is shown, which is also the only case where the tag is set.
                    int currentImage = (int) flip_switch.getTag();
                    int changedImage = (currentImage == R.drawable.switch_on) ? R.drawable.switch_off : R.drawable.switch_on;
                    flip_switch.setImageResource(changedImage);
                    flip_switch.setTag(changedImage);
                } else {
                    Log.e("CAMERA_INFO", "cannot set flip. error code : " + statusCode);
                }
                progressDialog.dismiss();
            }
        });

        // LED reply: code 0 toggles ledStatus between "1" and "0" along with the switch image; 7
        // reports the camera offline, -1 a timeout, and 1 or 2 are ignored.
        itkCameraSDK.getITKDeviceManager().setChangeDevLedStatusListener(new ITHKStatusListener() {
            @Override
            public void ithkStatus(final int statusCode) {
                Log.v("LED error", statusCode + "");

                if (statusCode == 0) {
                    if ("1".equals(ledStatus)) {
                        ledStatus = "0";
                        led_switch.setImageResource(R.drawable.switch_off);
                    } else {
                        ledStatus = "1";
                        led_switch.setImageResource(R.drawable.switch_on);
                    }

                } else if (statusCode == 1 || statusCode == 2) {
                } else if (statusCode == 7) {
                    Toast.makeText(context, R.string.camera_device_offline, Toast.LENGTH_SHORT).show();
                } else if (statusCode == -1) {
                    Toast.makeText(context, R.string.camera_sub_account_timeout, Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();
            }
        });

        // Season reply follows the same codes as the LED reply. On success seasonStatus is
        // inverted and the image redrawn with the "0" means on rule from reloadView.
        itkCameraSDK.getITKDeviceManager().setSetSeasonListener(new ITHKStatusListener() {
            @Override
            public void ithkStatus(final int statusCode) {
                Log.v("set season", "feedback.");

                if (statusCode == 0) {
                    seasonStatus = seasonStatus.equals("0") ? "1" : "0";
                    if (seasonStatus.equals("0")) season_switch.setImageResource(R.drawable.switch_on);
                    else season_switch.setImageResource(R.drawable.switch_off);


                } else if (statusCode == 1 || statusCode == 2) {
                } else if (statusCode == 7) {
                    Toast.makeText(context, R.string.camera_device_offline, Toast.LENGTH_SHORT).show();
                } else if (statusCode == -1) {
                    Toast.makeText(context, R.string.camera_sub_account_timeout, Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();

            }
        });

        // Format reply: codes 0, 1 and 2 are only logged, 5 reports the device not found and -1 a
        // timeout; the dialog closes whatever the code.
        itkCameraSDK.getITKDeviceManager().setSetSdCardFormatListener(new ITHKStatusListener() {
            @Override
            public void ithkStatus(int statusCode) {
                Log.v("format SD", statusCode + "");

                if (statusCode == 0) {
                    Log.v("format SD", "OK");

                } else if (statusCode == 2) {
                    Log.v("format SD", "ERRORCode");
                } else if (statusCode == 1) {
                    Log.v("format SD", "ERROR");
                } else if (statusCode == 5) {
                    Toast.makeText(context, R.string.camera_device_not_found, Toast.LENGTH_SHORT).show();
                } else if (statusCode == -1) {
                    Toast.makeText(context, R.string.camera_timeout, Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();
            }
        });
    }


    /**
     * Dispatches on the clicked view. The rows that need the camera online (LED, alarm, video,
     * sub-account, SD format) return at once when status is "0", and those guards read status
     * without a null check.
     */
    public void onClick(View v) {
        if (v == title_left_ll) {
            finish();
        } else if (v == name_ll) {
            // After a successful rename, the label is updated at once and the shared device list
            // is reloaded so other screens pick up the new name.
            new ChangeCameraDetailsDialog(context, this.sid, ChangeCameraDetailsDialog.DialogMode.changeDeviceName, new ChangeCameraDetailsDialog.DialogInterface() {
                @Override
                public void onFinish(String value) {
                    name_tv.setText(value);
                    DeviceManager.getSharedManager().updateDeviceList();
                }
            }).show();
        } else if (v == led_ll) {
            if (this.status.equals("0")) return;

            progressDialog.showDialog();
            // ledStatus "1" means on, so the request asks for the opposite; the stored state
            // changes only when the LED listener gets code 0.
            if ("1".equals(this.ledStatus))
                itkCameraSDK.getITKDeviceManager().changeDeviceLedStatusForSid(this.sid, "off");
            else itkCameraSDK.getITKDeviceManager().changeDeviceLedStatusForSid(this.sid, "on");

        } else if(v == season_switch) {
            progressDialog.showDialog();
            // Sends the opposite of the current season value, matching the inverted display;
            // seasonStatus itself changes only in the season listener.
            if (this.seasonStatus.equals("0"))
                itkCameraSDK.getITKDeviceManager().setSeason(this.sid, "1");
            else itkCameraSDK.getITKDeviceManager().setSeason(this.sid, "0");
        }else if (v == alarm_ll) {
            if (this.status.equals("0")) return;

            progressDialog.showDialog();

            // Hands the alarm settings to AlarmSettingsActivity as strings, plus the device id
            // that DeviceManager maps from the camera sid.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("sid", this.sid);
            bundle.putString("alarmStatus", this.alarmStatus);
            bundle.putString("alarmSoundStatus", this.alarmSoundStatus);
            bundle.putString("alarmStartTime", this.alarmStartTime);
            bundle.putString("alarmEndTime", this.alarmEndTime);
            bundle.putString("owner", this.isOwner);
            bundle.putString("alarmGrade", this.alarmGrade);
            bundle.putString("deviceId", DeviceManager.getSharedManager().getDeviceIdByCameraSid(this.sid));
            intent.putExtras(bundle);
            intent.setClass(context, AlarmSettingsActivity.class);
            startActivity(intent);

        } else if (v == video_ll) {
            if (this.status.equals("0")) return;
            //录影

            Intent intent = new Intent();
            intent.setClass(context, VideoSettingsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("sid", this.sid);
            bundle.putString("storeStatus", this.storeStatus);
            bundle.putString("quality", this.definition);
            intent.putExtras(bundle);
            startActivity(intent);

        } else if (v == subAccount_ll) {
            if (this.status.equals("0")) return;

            Intent intent = new Intent();
            intent.setClass(context, SubAccountActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("sid", this.sid);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (v == delete_ll) {
            // Deletion needs the user's device id for this camera. When DeviceManager has none,
            // the user is told of a server error and the list is reloaded so a later try can find
            // it.
            String deviceId = DeviceManager.getSharedManager().getUserDeviceIdByCameraSid(this.sid);
            if (deviceId != null) {
                ChangeCameraDetailsDialog dialog = new ChangeCameraDetailsDialog(context, this.sid, ChangeCameraDetailsDialog.DialogMode.deleteCamera, new ChangeCameraDetailsDialog.DialogInterface() {
                    @Override
                    public void onFinish(String value) {
                        // Flags CameraFragment to fetch a fresh list before this screen closes, so
                        // the deleted camera drops out of it.
                        CameraFragment.REQUIRED_NEW_LIST = true;
                        finish();
                    }
                });
                // The dialog is given the name currently shown, which may come from a rename made
                // on this screen.
                dialog.deviceName = name_tv.getText().toString();
                dialog.setDeviceId(deviceId);

                dialog.show();
            } else {
                Toast.makeText(context, R.string.camera_server_error, Toast.LENGTH_LONG).show();
                DeviceManager.getSharedManager().updateDeviceList();
            }


        } else if (v == sd_format_ll) {
            if (this.status.equals("0")) return;
            new ChangeCameraDetailsDialog(context, this.sid,
                    ChangeCameraDetailsDialog.DialogMode.formatSDCard,
                    new ChangeCameraDetailsDialog.DialogInterface() {
                        @Override
                        public void onFinish(String value) {
                            progressDialog.dismiss();
                        }
                    }).show();
        } else if (v == flip_switch) {
            progressDialog.showDialog();
            // The tag shows the current state: a switch now on asks for flip 0 and one now off
            // asks for 1; the image changes only when the flip listener gets code 0.
            int targetFlip = (((int) v.getTag()) == R.drawable.switch_on) ? 0 : 1;
            itkCameraSDK.getITKDeviceManager().setFlip(this.sid, targetFlip);
        }
    }


    /**
     * Parses the alarm times and sets the alarm label: "0" shows off and any other non-empty value
     * shows on. A null or empty status leaves the label unchanged.
     */
    private void initAlarmTime() {
        try {
            if (this.alarmStartTime != null && !this.alarmStartTime.equals(""))
                this.startTime = Integer.parseInt(this.alarmStartTime);
            if (this.alarmEndTime != null && !this.alarmEndTime.equals(""))
                this.endTime = Integer.parseInt(this.alarmEndTime);
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (this.alarmStatus != null && !this.alarmStatus.equals("")) {
            if (this.alarmStatus.equals("0")) {
                alarm_tv.setText(R.string.camera_info_off);
            } else {
                alarm_tv.setText(getResources().getString(R.string.bubble_on));
            }
        }
    }

    /**
     * Copies the bean into the activity's string fields. The name comes from DeviceManager by sid
     * rather than from the bean, so it reflects the shared device list.
     */
    private void putData(DeviceBean deviceBean) {
        this.sid = deviceBean.getSid();
        this.name = DeviceManager.getSharedManager().getDeviceNameByCameraSid(this.sid);
        this.remark = deviceBean.getRemark();
        this.ver = deviceBean.getVersion();
        this.ledStatus = deviceBean.getLedStatus();
        this.seasonStatus = deviceBean.getSeason();
        this.timezone = deviceBean.getTimeZone();

        this.soundLeadStatus = deviceBean.getSoundLeadStatus();
        this.alarmStatus = deviceBean.getAlarmStatus();
        this.alarmSoundStatus = deviceBean.getAlarmSoundStatus();
        this.alarmStartTime = deviceBean.getAlarmStartTime();
        this.alarmEndTime = deviceBean.getAlarmEndTime();
        this.cloudStatus = deviceBean.getCloudStatus();
        // Concatenating with "" turns the value into a string, which makes the "0" comparisons
        // elsewhere work on it.
        this.status = deviceBean.getStatus() + "";
        this.innerIP = deviceBean.getInnerIP();
        this.mac = deviceBean.getMacAddress();

        this.init = deviceBean.getInit() + "";

        this.type = deviceBean.getType();
        this.showAlarm = deviceBean.getShowAlarm();
        this.showOffLineModel = deviceBean.getShowOffLineModel();
        this.offlineModeStatus = deviceBean.getOfflineModelStatus();

        this.definition = deviceBean.getDefinition();//清晰度

        this.sdcardTotal = deviceBean.getSdcardTotal();//sd卡总量
        this.sdcardAvailable = deviceBean.getSdcardAvailable();//sd卡可用量
        this.sdcardStatus = deviceBean.getSdcardStatus();//sd卡状态
        this.storeStatus = deviceBean.getStoreStatus();//是否开启

        this.showLocalStore = deviceBean.getShowLocalStore();//是否显示录像选项

        // Ownership is derived from init alone: 1 means owner ("1") and every other value means
        // sub-account ("0").
        this.isOwner = (deviceBean.getInit() == 1) ? "1" : "0";//是否时拥有者

        this.alarmGrade = deviceBean.getAlarmGrade();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the SDK for fresh camera data; the callback set up in onCreate redraws the screen
        // and closes the dialog shown next.
        itkCameraSDK.ithkGetCamera();
        progressDialog.showDialog();
    }
}
