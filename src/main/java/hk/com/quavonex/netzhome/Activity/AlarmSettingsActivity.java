/*
 * Shows and edits a camera's alarm settings: the master alarm switch, alarm sound, active hour
 * window, motion sensitivity and notification mode. Starting values arrive as string extras on the
 * launching intent, and onCreate binds the views, registers click handlers and device status
 * listeners, then paints the mode toggles, row shading and switches in that order. Alarm, sound,
 * time and sensitivity changes go to the camera through ITHKDeviceManager, whose listeners dismiss
 * the progress dialog and, on status 0, update the shared fields and redraw. Notification mode
 * changes go through RetrofitAPI instead. Alarm, sound, time and sensitivity edits need the owner
 * extra to be "1", while the mode toggles respond for any user.
 */
package hk.com.quavonex.netzhome.Activity;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.solrinor.camera.control.ITHKDeviceManager;
import com.solrinor.camera.control.ITHKStatusListener;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Fragment.CameraTimerFragment;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.MyProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The activity is its own click listener, so onClick tells the controls apart by comparing the
 * clicked view with each stored view field.
 */
public class AlarmSettingsActivity extends LocalizationActivity implements View.OnClickListener {

    private final String TAG = AlarmSettingsActivity.class.getSimpleName();

    private View title_left_ll;
    private ImageView title_left_img;
    private TextView title_center_txt;

    private ImageView alarm_switch,cam_sense_high,cam_sense_mid,cam_sense_low;
    private ImageView alarmSound_switch;
    private TextView alarmTime_tv;
    private TextView mode_text;

    private ImageView toggle_alert,toggle_chime, toggle_off, toggle_silent;

    private TextView alertSound_txt,alert_status_txt,alert_sound_status_txt,alertTime_txt,alert_notification_mode_txt,master_txt,cam_sense_txt;

    private View  alarmTime_ll,alarm_ll,alarmSound_ll,sensitivity_ll,sensitivity_icon_ll;

    private Context context;

    /**
     * The two status strings use "1" for on, and any other value is drawn as off. The listeners
     * change them only after the device reports status 0. sid addresses the camera in
     * ITHKDeviceManager calls, while deviceId is used for DeviceManager lookups and RetrofitAPI.
     */
    private String alarmStatus,alarmSoundStatus,sid,deviceId,alarmStartTime,alarmEndTime;

    private ITHKDeviceManager ithkDeviceManager;
    private MyProgressDialog progressDialog;
    /**
     * The alarm window is stored as whole hours fed to Calendar.HOUR_OF_DAY. When both values are
     * equal, the full-day text is shown instead of a range.
     */
    int start_time,end_time;
    /**
     * Holds "1" for low, "2" for mid or "3" for high sensitivity. setSensitivity writes it before
     * the request goes out, and the grade listener redraws from it on success.
     */
    String alarmGrade;
    String isOwner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        setContentView(R.layout.activity_alarm_settings);
        // Created before initEvents so that the status listeners have a manager to attach to.
        ithkDeviceManager = new ITHKDeviceManager(context);

        // Every setting arrives as a string extra. alarmStartTime and alarmEndTime must hold
        // integers, because initViews parses them.
        Bundle bundle = getIntent().getExtras();
        sid = bundle.getString("sid");
        deviceId = bundle.getString("deviceId");
        alarmStatus = bundle.getString("alarmStatus");
        alarmSoundStatus = bundle.getString("alarmSoundStatus");

        alarmStartTime = bundle.getString("alarmStartTime");
        alarmEndTime = bundle.getString("alarmEndTime");
        isOwner = bundle.getString("owner");
        alarmGrade = bundle.getString("alarmGrade");

        // initViews must run first, since every later step reads the view fields it binds.
        initViews();
        initEvents();
        setNotificationModeImage();
        setClickEnable();
        setButtonStatus();

    }

    /**
     * Only shades the rows; whether a click does anything is decided in initEvents and onClick.
     * For an owner the master row keeps its background and the dependent rows go white, then turn
     * grey if the alarm is off. For any other user, every row including the master row is greyed.
     */
    private void setClickEnable() {
        if (isOwner != null && isOwner.equals("1")) {
            alarmTime_ll.setBackgroundColor(getResources().getColor(R.color.white));
            alarmSound_ll.setBackgroundColor(getResources().getColor(R.color.white));
            sensitivity_ll.setBackgroundColor(getResources().getColor(R.color.white));
            sensitivity_icon_ll.setBackgroundColor(getResources().getColor(R.color.white));
            alarmSound_switch.setEnabled(true);
            // Only the exact value "0" greys the rows. Any other status leaves them white.
            if (alarmStatus.equals("0")) {
                alarmTime_ll.setBackgroundColor(getResources().getColor(R.color.lightGrey));
                alarmSound_ll.setBackgroundColor(getResources().getColor(R.color.lightGrey));
                sensitivity_ll.setBackgroundColor(getResources().getColor(R.color.lightGrey));
                sensitivity_icon_ll.setBackgroundColor(getResources().getColor(R.color.lightGrey));

            }
        } else {
            alarm_ll.setBackgroundColor(getResources().getColor(R.color.lightGrey));
            alarmTime_ll.setBackgroundColor(getResources().getColor(R.color.lightGrey));
            alarmSound_ll.setBackgroundColor(getResources().getColor(R.color.lightGrey));
            sensitivity_ll.setBackgroundColor(getResources().getColor(R.color.lightGrey));
            sensitivity_icon_ll.setBackgroundColor(getResources().getColor(R.color.lightGrey));
        }
    }

    /**
     * Maps the device's stored mode to the toggle index used by setActiveMode: alert 0, safe 1,
     * silent 2, off 3. Any exception from the lookup or the switch is printed, and the toggles are
     * left as they were.
     */
    private void setNotificationModeImage() {
        if (deviceId != null){
            try {
                switch (DeviceManager.getSharedManager().getDeviceByID(deviceId).individualMode){
                    case DEVICE_INDIVIDUAL_MODE_ALERT:
                        setActiveMode(0);
                        break;
                    case DEVICE_INDIVIDUAL_MODE_SAFE:
                        setActiveMode(1);
                        break;
                    case DEVICE_INDIVIDUAL_MODE_SILENT:
                        setActiveMode(2);
                        break;
                    case DEVICE_INDIVIDUAL_MODE_OFF:
                        setActiveMode(3);
                        break;
                }

            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * All three icons are reset to their disabled images first, so exactly one lights up per call.
     * Any grade other than "1", "2" or "3" leaves all three disabled and clears the label.
     */
    private void setAlarmGradeImage(String alarmGrade) {
        cam_sense_high.setImageResource(R.drawable.cam_sense_high_disable);
        cam_sense_mid.setImageResource(R.drawable.cam_sense_mid_disable);
        cam_sense_low.setImageResource(R.drawable.cam_sense_low_disable);
        switch (alarmGrade) {
            case "1":
                cam_sense_low.setImageResource(R.drawable.cam_sense_low);
                cam_sense_txt.setText(R.string.camera_alarm_setting_sensitivity_low);
                break;
            case "2":
                cam_sense_mid.setImageResource(R.drawable.cam_sense_mid);
                cam_sense_txt.setText(R.string.camera_alarm_setting_sensitivity_mid);
                break;
            case "3":
                cam_sense_high.setImageResource(R.drawable.cam_sense_high);
                cam_sense_txt.setText(R.string.camera_alarm_setting_sensitivity_high);
                break;
            default:
                cam_sense_txt.setText(null);
                break;

        }

    }

    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Binds the views, chooses whether the sound row is visible, and fills in the time window and
     * the sensitivity icons from the extras.
     */
    private void initViews() {

        title_left_ll = (View) findViewById(R.id.title_left_ll);
        title_left_img = (ImageView) findViewById(R.id.title_left_img);
        title_center_txt = (TextView) findViewById(R.id.title_center_txt);

        title_left_img.setImageResource(R.drawable.backward);
        title_center_txt.setText(R.string.camera_alarm_setting_title);

        mode_text = (TextView) findViewById(R.id.camera_alarm_setting_notification_mode_text);
        alarm_switch = (ImageView) findViewById(R.id.alarm_switch);
        alarmSound_switch = (ImageView) findViewById(R.id.alarmSound_switch);
        alarmTime_tv = (TextView) findViewById(R.id.time);
        alertTime_txt  = (TextView) findViewById(R.id.alert_time_txt);
        alertSound_txt = (TextView) findViewById(R.id.alarm_sound_txt);
        alert_notification_mode_txt = (TextView) findViewById(R.id.camera_notification_mode_txt);

        master_txt = (TextView) findViewById(R.id.camera_alarm_setting_master_text);
        alarm_ll = (View) findViewById(R.id.alarm_ll);
        alarmSound_ll = (View) findViewById(R.id.alarmSound_ll);
        // the model code inside the device id decides whether the alarm sound row is shown
        if (deviceId != null) {
            // Reads the two characters at index 5 and 6 of the id. Codes 32 and 33 hide the row,
            // and every other code, listed or not, shows it.
            switch (deviceId.substring(5, 7)) {
                case  "30":case  "31":case  "34":
                    alarmSound_ll.setVisibility(View.VISIBLE);
                    break;
                case "32":
                case "33":
                    alarmSound_ll.setVisibility(View.GONE);
                    break;
                default:
                    alarmSound_ll.setVisibility(View.VISIBLE);
                    break;
            }
        }

        alarmTime_ll = (View) findViewById(R.id.alarmTime_ll);

        alert_status_txt = (TextView) findViewById(R.id.alert_status_txt);
        alert_sound_status_txt = (TextView) findViewById(R.id.alert_sound_status_txt);

        toggle_alert = (ImageView) findViewById(R.id.camera_mode_alert);
        toggle_chime = (ImageView) findViewById(R.id.camera_mode_chime);
        toggle_silent = (ImageView) findViewById(R.id.camera_mode_silent);
        toggle_off      = (ImageView) findViewById(R.id.camera_mode_off);

        // For example, the extras "22" and "6" give 22 and 6, which setTimeString then renders as
        // a range that crosses midnight.
        start_time = Integer.parseInt(alarmStartTime);
        end_time = Integer.parseInt(alarmEndTime);

        if (start_time == end_time){
            alarmTime_tv.setText(R.string.camera_alarm_setting_time_full);
        }
        else{
            setTimeString();
        }

        cam_sense_txt = (TextView) findViewById(R.id.alarm_sensitivity_status_txt);
        cam_sense_high = (ImageView) findViewById(R.id.camera_sensitivty_high);
        cam_sense_mid = (ImageView) findViewById(R.id.camera_sensitivty_mid);
        cam_sense_low = (ImageView) findViewById(R.id.camera_sensitivty_low);
        sensitivity_ll = (View) findViewById(R.id.alarm_sensitivity_ll);
        sensitivity_icon_ll = (View) findViewById(R.id.alarm_sensitivity_icon_ll);

        // Has to come after the three sensitivity icons and their label are bound just above.
        setAlarmGradeImage(alarmGrade);

    }

    /**
     * Owners get tappable switch images; other users get read-only on/off text in the same place.
     * Each status is on only when it equals "1".
     */
    private void setButtonStatus() {
        //show alarm_switch if self is owner
        if (isOwner != null && isOwner.equals("1")) {

            alarm_switch.setVisibility(View.VISIBLE);
            alert_status_txt.setVisibility(View.GONE);
            alarmSound_switch.setVisibility(View.VISIBLE);
            alert_sound_status_txt.setVisibility(View.GONE);
            alarm_switch.setImageResource((alarmStatus != null && alarmStatus.equals("1")) ? R.drawable.switch_on : R.drawable.switch_off);
            alarmSound_switch.setImageResource((alarmSoundStatus != null && alarmSoundStatus.equals("1")) ? R.drawable.switch_on : R.drawable.switch_off);
            master_txt.setText(R.string.camera_alarm_master_setting);

        } else {

            //is user, not owner
            alarm_switch.setVisibility(View.GONE);
            alert_status_txt.setVisibility(View.VISIBLE);
            alarmSound_switch.setVisibility(View.GONE);
            alert_sound_status_txt.setVisibility(View.VISIBLE);
            alert_status_txt.setText((alarmStatus != null && alarmStatus.equals("1")) ? R.string.bubble_on : R.string.bubble_off);
            alert_sound_status_txt.setText((alarmSoundStatus != null && alarmSoundStatus.equals("1")) ? R.string.bubble_on : R.string.bubble_off);
            master_txt.setText(R.string.camera_alarm_master_setting2);
        }

    }

    private void initEvents() {
        title_left_ll.setOnClickListener(this);
        // The three setting rows get listeners only for an owner. The mode toggles and sensitivity
        // icons are always registered, and onClick checks ownership for the sensitivity icons
        // itself.
        if (isOwner != null && isOwner.equals("1")) {
            alarm_ll.setOnClickListener(this);
            alarmSound_ll.setOnClickListener(this);
            alarmTime_ll.setOnClickListener(this);
        }
        toggle_alert.setOnClickListener(this);
        toggle_chime.setOnClickListener(this);
        toggle_silent.setOnClickListener(this);
        toggle_off.setOnClickListener(this);
        cam_sense_high.setOnClickListener(this);
        cam_sense_mid.setOnClickListener(this);
        cam_sense_low.setOnClickListener(this);

        // Handles the result of changeDeviceAlarmStatusForSid, which is sent from onClick.
        ithkDeviceManager.setChangeDeviceAlarmStatusListener(new ITHKStatusListener() {
            @Override
            public void ithkStatus(int i) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // On success the stored status is flipped. For example, "1" becomes "0" and the
                // switch turns off, while "0" becomes "1" and the sound status is also forced to
                // "1" with its switch shown on.
                if (i ==0) {
                    if (alarmStatus.equals("1")) {
                        alarmStatus = "0";
                        alarm_switch.setImageResource(R.drawable.switch_off);
                    } else {
                        alarmStatus = "1";
                        alarmSoundStatus = "1";
                        alarmSound_switch.setImageResource(R.drawable.switch_on);
                        alarm_switch.setImageResource(R.drawable.switch_on);
                    }
                    // Redraws the toggles, shading and switches, because the dependent rows change
                    // with the alarm status.
                    setNotificationModeImage();
                    setClickEnable();
                    setButtonStatus();
                }
                else if (i== 2){
                    Log.v("报警开关","-> 合作厂商代码错误");
                }else if (i== 1){
                    Log.v("报警开关","-> 提交参数错误");
                }else if (i== 7){
                    Log.v("报警开关","-> 设备离线");
                }else if (i== -1){
                    Log.v("报警开关","-> 网络超时");
                }
            }
        });

        // Handles the result of changeDeviceAlarmSoundStatusForSid.
        ithkDeviceManager.setChangeDeviceAlarmSoundStatusListener(new ITHKStatusListener() {
            @Override
            public void ithkStatus(int i) {
                Log.v("摄像机报警响铃",""+i);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (i == 0) {
                    // Flips the sound flag only on status 0, then redraws the switches from it.
                    alarmSoundStatus = alarmSoundStatus.equals("1") ? "0" : "1";
                    Log.v("摄像机报警响铃",""+alarmSoundStatus);
                    setButtonStatus();
                }
                else if (i== 2){
                    Log.v("摄像机报警响铃","-> 合作厂商代码错误");
                }else if (i== 1){
                    Log.v("摄像机报警响铃","-> 提交参数错误");
                }else if (i== 7){
                    Log.v("摄像机报警响铃","-> 设备离线");
                }else if (i== -1){
                    Log.v("摄像机报警响铃","-> 网络超时");
                }
            }
        });

        // Handles the result of setAlarmTimeForSid. It relies on setAlarmTime having stored
        // start_time and end_time before the request was sent.
        ithkDeviceManager.setSetAlarmTimeListener(new ITHKStatusListener() {
            @Override
            public void ithkStatus(int i) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (i == 0) {
                    Log.v("setAlarmTime","ok");
                    alarm_switch.setImageResource(R.drawable.switch_on);
                    // popBackStack matches entries by name, and POP_BACK_STACK_INCLUSIVE also
                    // removes the matched entry, not just those above it.
                    getFragmentManager().popBackStack(CameraTimerFragment.class.toString(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    if (start_time == end_time){
                        alarmTime_tv.setText(R.string.camera_alarm_setting_time_full);
                    }
                    else{
                        // The range text is posted with runOnUiThread, while the full-day branch
                        // above sets its text directly.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setTimeString();
                            }
                        });
                    }
                }
                else if (i== 2){
                    Log.v("修改报警时间段","-> 合作厂商代码错误");
                }else if (i== 1){
                    Log.v("修改报警时间段","-> 提交的参数信息错误");
                }else if (i== 7){
                    Log.v("修改报警时间段","-> 摄像机离线");
                }else if (i== -1){
                    Log.v("修改报警时间段","-> 网络超时");
                }
            }
        });


        // Handles the result of setAlarmGrade. On status 0 the icons are redrawn from alarmGrade;
        // any other status only dismisses the dialog.
        ithkDeviceManager.setSetAlarmGradeListener(new ITHKStatusListener() {
            @Override
            public void ithkStatus(int i) {
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                if (i==0) {
                    Log.v("alarmGrade",alarmGrade + " : ok");
                    setAlarmGradeImage(alarmGrade);
                }
            }
        });


    }

    /**
     * Follows the user's system-wide 12/24-hour clock setting.
     */
    private Boolean getIs24Format() {
        return DateFormat.is24HourFormat(getApplicationContext());
    }

    /**
     * Builds the range label from start_time and end_time. For example, 8 and 20 give
     * "08:00~20:00" on a 24-hour device and "08:00 AM~08:00 PM" otherwise, because Locale.ENGLISH
     * is used.
     */
    private void setTimeString() {
        SimpleDateFormat sdf;
        // time view format
        if(getIs24Format()) {
            // The minutes are the literal text "00", so only the hour field of the calendar
            // affects the output.
            sdf = new SimpleDateFormat("HH:00", Locale.ENGLISH);
        }else{
            sdf = new SimpleDateFormat("hh:00 a", Locale.ENGLISH);
        }

        // The calendar keeps today's date and only its hour is replaced, with minutes and seconds
        // zeroed, so the label depends only on the two hour values.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY,start_time);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND, 0);
        String temp = "";
        temp += sdf.format(calendar.getTime());
        calendar.set(Calendar.HOUR_OF_DAY,end_time);
        temp += "~"+sdf.format(calendar.getTime());
        alarmTime_tv.setText(temp);
    }

    /**
     * Each branch is a separate if rather than an else-if. The guard returns leave the whole
     * method.
     */
    @Override
    public void onClick(View view) {
        if (view == title_left_ll) {
            finish();
        }
        if (view == alarm_ll) {
            if (isOwner!=null && isOwner.equals("1")){
                showProgressDialog();
                // Sends the opposite of the current status. The stored status changes only when
                // the alarm listener reports success.
                String opercode = alarmStatus.equals("1") ? "off" : "on";
                ithkDeviceManager.changeDeviceAlarmStatusForSid(sid, opercode);
            }
        }
        if (view == alarmSound_ll) {
            // The sound row only acts when the master alarm is on and the user is the owner.
            if (!alarmStatus.equals("1")||!isOwner.equals("1")){
                return;
            }
            showProgressDialog();
            if (alarmSoundStatus.equals("1")) {
                ithkDeviceManager.changeDeviceAlarmSoundStatusForSid(sid, "off");
            } else {
                ithkDeviceManager.changeDeviceAlarmSoundStatusForSid(sid, "on");
            }
        }
        if (view == alarmTime_ll) {
            if (!alarmStatus.equals("1")||!isOwner.equals("1")){
                return;
            }
            // The window chosen in RuleTimerActivity comes back through onActivityResult under
            // request code 999.
            Intent intent = new Intent(context, RuleTimerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id",sid);
            bundle.putInt("start_time",start_time);
            bundle.putInt("end_time",end_time);
            bundle.putBoolean("isCamera",true);
            intent.putExtras(bundle);
            startActivityForResult(intent,999);


        }
        // The mode toggles have no owner or alarm-status check and go straight to setMode.
        if (view == toggle_alert) {
            setMode("ALERT",0);
        }

        if (view == toggle_chime) {
            setMode("SAFE",1);
        }

        if (view == toggle_silent) {
            setMode("SILENT",2);
        }

        if (view == toggle_off) {
            setMode("OFF",3);
        }
        // Grades 3, 2 and 1 match the high, mid and low cases in setAlarmGradeImage. Each icon has
        // the same alarm-on and owner guard.
        if (view == cam_sense_high) {
            if (!alarmStatus.equals("1") || !isOwner.equals("1")) {
                return;
            }

            setSensitivity(3);
        }
        if (view == cam_sense_mid) {
            if (!alarmStatus.equals("1") || !isOwner.equals("1")) {
                return;
            }
            setSensitivity(2);

        }
        if (view == cam_sense_low) {
            if (!alarmStatus.equals("1") || !isOwner.equals("1")) {
                return;
            }

            setSensitivity(1);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned data is accepted, whatever the result code. getIntExtra falls back to the
        // current hour when an extra is absent; for example, returning only end_time 18 keeps the
        // old start. This path only updates the label and sends nothing to the device.
        if (requestCode == 999 && data!=null){
            start_time = data.getIntExtra("start_time",start_time);
            end_time = data.getIntExtra("end_time",end_time);
            if (start_time == end_time){
                alarmTime_tv.setText(R.string.camera_alarm_setting_time_full);
            }else{
                setTimeString();
            }
        }
    }

    /**
     * index must match the position setActiveMode expects for that mode name.
     */
    void setMode(String mode,int index) {
        // Only "OFF" sends status "0"; the other three modes send "1".
        String statusOpt = mode.equals("OFF") ? "0" : "1";
        RetrofitAPI.setDeviceMode(deviceId, statusOpt, mode, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // A response counts as success only when resCode is "200". A parse error is
                    // printed, and onFail does nothing, so in both cases the toggles stay as they
                    // were.
                    if (new JSONObject(result).getString("resCode").equals("200")) {
                        // The shared device list is refreshed before the chosen toggle is
                        // highlighted.
                        DeviceManager.getSharedManager().updateDeviceList();
                        setActiveMode(index);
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
     * Stores the grade first, so the grade listener can redraw from alarmGrade once the device
     * replies.
     */
    void setSensitivity(int grade){
        alarmGrade = Integer.toString(grade);
        ithkDeviceManager.setAlarmGrade(sid, grade);
        showProgressDialog();
    }

    /**
     * All four toggles are reset to their disabled images before one is lit. An index outside 0 to
     * 3 leaves all four disabled and keeps the old mode text.
     */
    void setActiveMode(int index) {

        toggle_alert.setImageResource(R.drawable.toggle_alert_disable);
        toggle_silent.setImageResource(R.drawable.toggle_silent_disable);
        toggle_chime.setImageResource(R.drawable.toggle_chime_disable);
        toggle_off.setImageResource(R.drawable.toggle_off_disable);
        switch (index){
            case 0:
                toggle_alert.setImageResource(R.drawable.toggle_alert);
                mode_text.setText(R.string.bubble_alert);
                break;
            case 1:
                toggle_chime.setImageResource(R.drawable.toggle_chime);
                mode_text.setText(R.string.bubble_chime);
                break;
            case 2:
                toggle_silent.setImageResource(R.drawable.toggle_silent);
                mode_text.setText(R.string.bubble_silent);
                break;
            case 3:
                toggle_off.setImageResource(R.drawable.toggle_off);
                mode_text.setText(R.string.bubble_off);
                break;
        }
    }


    /**
     * Stores the hours before sending them, because the time listener builds its label from these
     * fields on success.
     */
    public void setAlarmTime(int st,int et) {
        start_time = st;
        end_time = et;
        ithkDeviceManager.setAlarmTimeForSid(sid, st, et);
        showProgressDialog();
    }


    /**
     * A new dialog is made on every call and the field then points only to it, so the listeners
     * dismiss the latest one. It can be cancelled with back but not by touching outside it.
     */
    private void showProgressDialog() {
        progressDialog =new MyProgressDialog(context);
        progressDialog.show();
        progressDialog.setProgressBarGone(0);
        progressDialog.changeDialogTitle("");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
    }

}
