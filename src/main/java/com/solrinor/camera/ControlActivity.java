package com.solrinor.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.solrinor.bean.CameraModelBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.mediaAudio.TalkState;
import com.solrinor.util.Headers;
import com.solrinor.util.MResource;
import com.solrinor.util.NetChannelUtils;
import com.solrinor.util.UtilParam;
import com.solrinor.util.VersionComparison;
import com.solrinor.widgets.RockerView;

import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Many fields used here, including status, sid, controlUDPSocket, controlerTop, controlerBottom,
 * recordTimeWindow, bitRate, isPlayStart, isPermissions, isRecordingVideo and screenWidth, come
 * from MediaActivity and are shared with it.
 */
public class ControlActivity extends MediaActivity implements View.OnClickListener {
    private static final String TAG = ControlActivity.class.getSimpleName();
    /**
     * Message codes for handler. They share one what-space with the literal codes 15, 18, 19, -1,
     * 63 and 99 and with resource ids looked up at runtime such as ITK_VIDEOBITRATE_OK, so a new
     * code must not equal any of them.
     */
    private static final int HIDE_CONTROLER = 5;
    private static final int TALK_START = 8;
    private static final int SHOTSUCC = 9;
    private static final int SHOTFAIL = 10;
    private static final int HIDE_SHOT = 6;
    private static final int Start_Media = 4;
    /**
     * Auto-hide delay in milliseconds; hideControllerDelay posts HIDE_CONTROLER this long after
     * each restart.
     */
    private static final int TIME = 5000;
    Headers header = null;

    /**
     * Whether camera audio playback is on: set true when a "running" audio command is dispatched
     * and false when "pause" is. It starts false, which matches the voice-off icons set in
     * initData.
     */
    private boolean audioState = false;

    private String alarm;
    private String publicStatus;

    private Context context;
    private View controlBarView;
    private LinearLayout cgySurfaceView;
    private ImageView screenshotImg_V, recordVideo_VB_V;

    private View voiceSwitch_LL_V, bitRate_LL_V, parent, shake_LL_V;
    private ImageView voiceImg_V, pushTalkMicImg_V;

    private TextView title_center_txt, time_v_rt_txt, bitRateTv_V;
    private View backBtn_H, titleView;
    private ImageView title_left_img, title_right_img;
    private View title_left_ll, title_right_ll;

    private View controlView = null;
    private View controlTopView = null;
    private View bitRateView = null;

    private PopupWindow extralWindow = null;
    private PopupWindow extralWindow2 = null;
    private PopupWindow bitRateWindow = null;

    private ImageView screenshotImg_H = null;
    private ImageView recordVideo_VB_H = null;

    private View voiceSwitch_LL_H = null;
    private ImageView voiceImg_H = null;
    private ImageView pushTalkMicImg_H = null;

    private View bitRate_LL_H = null;
    private TextView bitRateTv_H = null;

    private View full_LL_H = null;
    private ImageView fullImg_H = null;

    private TextView tvGQ = null, tvBQ = null, tvLC = null;

    /**
     * Read once in initData from NetChannelUtils.getNetChannel. Values below 2 lock the quality
     * label to smooth, and the label refreshes elsewhere run only when it is 2 or more.
     */
    private int netChannel;
    private CameraModelBean cameraModelBean;
    /**
     * Cleared when a quality is chosen and set again by the ITK_VIDEOBITRATE_OK message 5 seconds
     * later. While it is cleared, the quality buttons show a wait toast and
     * showControllerPopWindow no longer recomputes the label from bitRate.
     */
    private boolean isBitRateEnable = true;// true:可设置分辨率 false:不可设置分辨率
    /**
     * Only assigned in this class by message 18, which clears it.
     */
    private boolean isOnLongClick = false;
    /**
     * Set when a talk press pauses playback by itself, and cleared again on release.
     */
    private boolean isAutoPauseVoice = false;

    boolean isTalkPressed = false;
    boolean isHearPressed = false;
//==================================摇杆控制摄像机开始========================================
    private boolean isMove = true;
    /**
     * The command the running TimerTask sends on each tick. It is written on the UI thread by the
     * direction callback and read on the Timer's own thread, so a change of direction takes effect
     * at the next tick without a new timer.
     */
    private String directionStr = "";
    private RockerView rockerView_h;
    private ImageView direction_h_img;
    /**
     * Created by the first accepted direction event and released only by stopDirectionTimer. While
     * directionTimer is non-null, no second timer is started.
     */
    private TimerTask mTimerTask;
    private Timer directionTimer;
    /**
     * Maps the drag distance level to isMove: levels 3 and above enable movement, and levels up to
     * 2 disable it. For example, level 3 sets true and a later level 2 sets false, after which
     * direction() stops updating directionStr.
     */
    private RockerView.OnDistanceLevelListener distanceLevelListener =
            new RockerView.OnDistanceLevelListener() {
                @Override
                public void onDistanceLevel(int level) {
                    if (level > 2) {
                        isMove = true;
                    } else {
                        isMove = false;
                    }
                }
            };

    /**
     * One listener instance is shared by rockerView_h and rockerView, so isMove, directionStr and
     * the timer are shared between the two joysticks.
     */
    private RockerView.OnShakeListener shakeListener = new RockerView.OnShakeListener() {

        @Override
        public void onStart() {
            // Every "v" is removed from the protocol string before comparing, so "v2.5" is
            // compared as "2.5".
            String version = UtilParam.getProtocol().replace("v", "");
            // Holding the joystick cancels auto-hide so the controls stay up; onFinish starts the
            // countdown again.
            cancelDelayHide();
            // Only when checkVersion("3.0", version) returns false is a gesture bracketed with
            // turnStart here and turnEnd in onFinish; otherwise only the repeated direction
            // commands are sent.
            if (!VersionComparison.checkVersion("3.0", version)) {
                if (controlUDPSocket != null) {
                    controlUDPSocket.sendShakeCommand("turnStart");
                }
            }
        }

        /**
         * 摇杆角度
         *
         * @param direction such as RockerView.Direction.DIRECTION_LEFT;
         */
        @Override
        public void direction(RockerView.Direction direction) {
            String version = UtilParam.getProtocol().replace("v", "");
            // Nothing happens while the stick is within distance level 2, and that includes
            // starting the timer.
            if (isMove) {
                // Each direction maps to one of two command spellings, chosen by the same version
                // check as onStart: the "-ing" form when checkVersion returns false and the plain
                // form otherwise. For DIRECTION_LEFT these are "turnLefting" and "turnLeft".
                // DIRECTION_CENTER leaves directionStr as it was.
                if (direction == RockerView.Direction.DIRECTION_LEFT) {
                    if (!VersionComparison.checkVersion("3.0", version)) {
                        directionStr = "turnLefting";
                    } else {
                        directionStr = "turnLeft";
                    }
                } else if (direction == RockerView.Direction.DIRECTION_RIGHT) {
                    if (!VersionComparison.checkVersion("3.0", version)) {
                        directionStr = "turnRighting";
                    } else {
                        directionStr = "turnRight";
                    }
                } else if (direction == RockerView.Direction.DIRECTION_UP) {
                    if (!VersionComparison.checkVersion("3.0", version)) {
                        directionStr = "turnUping";
                    } else {
                        directionStr = "turnUp";
                    }
                } else if (direction == RockerView.Direction.DIRECTION_DOWN) {
                    if (!VersionComparison.checkVersion("3.0", version)) {
                        directionStr = "turnDowning";
                    } else {
                        directionStr = "turnDown";
                    }
                } else if (direction == RockerView.Direction.DIRECTION_CENTER) {
                }
                // Tick period in milliseconds for Timer.schedule. It is 400 when checkVersion
                // returns false; otherwise it is the camera model's shakeInterval string parsed
                // with Long.parseLong, so "300" gives 300 ms. If that string is null, the value
                // stays 0.
                long shakeInterval = 0;

                if (!VersionComparison.checkVersion("3.0", version)) {
                    shakeInterval = 400;
                } else {
                    if (cameraModelBean.getShakeInterval() != null)
                        shakeInterval = Long.parseLong(cameraModelBean.getShakeInterval());
                }
                // Only the first accepted event creates the timer; later events just rewrite
                // directionStr. With a 400 ms period, LEFT at time 0 sends "turnLefting" at 0 and
                // at 400 ms, and a switch to UP at 500 ms makes the 800 ms tick send "turnUping".
                if (directionTimer == null) {
                    directionTimer = new Timer();
                    mTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // 需要做的事:发送消息
                            if (controlUDPSocket != null) {
                                // Runs on the Timer thread. controlUDPSocket is checked on every
                                // tick, so a tick with no socket sends nothing.
                                controlUDPSocket.sendShakeCommand(directionStr);
                            }
                        }
                    };
                    // An initial delay of 0 sends the first command at once. The same period
                    // repeats until stopDirectionTimer cancels both the timer and the task.
                    directionTimer.schedule(mTimerTask, 0, shakeInterval);
                }
            }
        }

        @Override
        public void onFinish() {
            // Stopping the timer is posted as message 99 rather than done inline, so it runs later
            // on the handler's thread; the turnEnd below is sent directly.
            handler.sendEmptyMessage(99);
            String version = UtilParam.getProtocol().replace("v", "");
            if (!VersionComparison.checkVersion("3.0", version)) {
                if (controlUDPSocket != null) {
                    controlUDPSocket.sendShakeCommand("turnEnd");
                }
            }
            // Starts again the 5-second auto-hide that onStart cancelled.
            hideControllerDelay();
        }

    };
//==================================摇杆控制摄像机结束========================================

    private Handler handler = new Handler() {
        // The Handler uses the no-argument constructor, so it is bound to the Looper of the thread
        // that creates the activity, and every branch below runs there in posting order. Delayed
        // work is sent as messages so that it can be withdrawn with removeMessages, as
        // hideControllerDelay and startInterphone do.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HIDE_CONTROLER) {
                // Posted by hideControllerDelay. Only the latest one stays pending, because that
                // method removes earlier ones before posting.
                hideController();
            } else if (msg.what == HIDE_SHOT) {
                // Posted 200 ms after a screenshot dismisses the popups. showControllerPopWindow
                // toggles, and because the popups are no longer showing it takes the show path and
                // starts auto-hide again.
                showControllerPopWindow();
            } else if (msg.what == TALK_START) {
                // Posted 100 ms after a talk press. A release within that time removes it, so a
                // short tap never sets TalkState.isTalking; a 60 ms tap, for example, leaves
                // isTalking false and only the close-mic toast appears.
                pushTalkMicImg_V.setImageResource(MResource.getIdByName(mContext, "mipmap", "itk_vp_portrait_talk_selected"));
                pushTalkMicImg_H.setImageResource(MResource.getIdByName(mContext, "mipmap", "itk_vp_portrait_talk_selected"));
                voiceImg_H.setImageResource(MResource.getIdByName(mContext, "drawable", "itk_selector_voice_off_btn"));
                voiceImg_V.setImageResource(MResource.getIdByName(mContext, "drawable", "itk_selector_voice_off_btn"));
                showCustomToast(MResource.getIdByName(mContext, "string", "itk_media_live_can_speak"), MResource.getIdByName(mContext, "mipmap", "itk_talk"), true);
                TalkState.isTalking = true;
                // 唤醒等待对讲开始的线程
                synchronized (TalkState.talkLock) {
                    // notify must be called while holding talkLock's monitor, or Java throws
                    // IllegalMonitorStateException. It wakes one thread waiting on that lock.
                    TalkState.talkLock.notify();
                }
            } else if (msg.what == SHOTSUCC) {
                // Re-enables the screenshot buttons that onClick disabled while the capture thread
                // ran.
                screenshotImg_H.setEnabled(true);
                screenshotImg_V.setEnabled(true);
                showCustomToast(MResource.getIdByName(mContext, "string", "itk_media_live_screenshot_succeed"), MResource.getIdByName(mContext, "mipmap", "itk_success"));
            } else if (msg.what == SHOTFAIL) {
                // Posted by both the screenshot path and recordVideo when external storage is not
                // mounted. The screenshot buttons have not been disabled on this path.
                showCustomToast(MResource.getIdByName(mContext, "string", "itk_media_live_no_sd_card"), MResource.getIdByName(mContext, "mipmap", "itk_error"));
            } else if (msg.what == MResource.getIdByName(mContext, "id", "ITK_VIDEOBITRATE_OK")) {
                // The what value of this branch is a resource id looked up at runtime, not a
                // constant. The message arrives 5 seconds after a quality choice, with arg1 1, 2
                // or 3 for HD, SD or smooth. It always re-enables switching; any other arg1 leaves
                // the label text unchanged.
                isBitRateEnable = true;
                int level = msg.arg1;
                if (level == 1) {
                    bitRateTv_H.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_hd"));
                    bitRateTv_V.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_hd"));
                } else if (level == 2) {
                    bitRateTv_H.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_sd"));
                    bitRateTv_V.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_sd"));
                } else if (level == 3) {
                    bitRateTv_H.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_smooth"));
                    bitRateTv_V.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_smooth"));
                }
                bitRateTv_H.setEnabled(true);
                bitRateTv_V.setEnabled(true);
            } else if (msg.what == 15) {
                // Posted 15 seconds after rendering starts, when UtilParam.Media_Link_Type is 4.
                showCustomToast(MResource.getIdByName(mContext, "string", "itk_media_live_internet_not_stable"), MResource.getIdByName(mContext, "mipmap", "itk_info"));
            } else if (msg.what == 18) {
                // Turns playback back on: clears the talking state, drops any pending TALK_START
                // and sends "running" on a new thread, so the command is not issued on the
                // handler's thread.
                isOnLongClick = false;
                TalkState.isTalking = false;
                handler.removeMessages(TALK_START);
                showCustomToast(MResource.getIdByName(mContext, "string", "itk_media_live_open_voice"), MResource.getIdByName(mContext, "mipmap", "itk_listen"));
                audioState = true;
                if (controlUDPSocket != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            controlUDPSocket.sendAudioCommand("running");
                        }
                    }).start();
                }
                cancelDelayHide();
                hideControllerDelay();
            } else if (msg.what == 19) {
                // voice_rcd_hint_alert is a MediaActivity view.
                voice_rcd_hint_alert.setVisibility(View.GONE);
            } else if (msg.what == -1) {
                Toast.makeText(mContext,
                        MResource.getIdByName(mContext, "string", "itk_normal_network_anomalies"),
                        Toast.LENGTH_SHORT).show();
            } else if (msg.what == 63) {
                // Posted by screenToSwitch 500 ms after an orientation request, with the requested
                // ActivityInfo orientation in arg1.
                setTipViewLayout(msg.arg1);
            } else if (msg.what == 99) {
                // 停止摇杆方向指令定时器
                stopDirectionTimer();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The intent must carry extras, because the bundle is used without a null check. status
        // and sid are MediaActivity fields, and the status.equals calls in this class need status
        // to be non-null.
        super.onCreate(savedInstanceState);
        context = this;
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setStatusBarTintResource(MResource.getIdByName(mContext, "color", "itk_navigation"));
        Bundle bundle = getIntent().getExtras();
        status = bundle.getString("status");
        sid = bundle.getString("sid");
        String title = bundle.getString("title");
        // cameraModelBean stays null when the extra is missing, but initData calls its getters
        // before any null test, so callers must supply it.
        if (bundle.getSerializable("cameraModelBean") != null) {
            cameraModelBean = (CameraModelBean) bundle.getSerializable("cameraModelBean");
        }

        // Device name, sid and status go into the UserInfoBean singleton. initData reads the name
        // back for both the portrait title and the landscape top bar.
        UserInfoBean.getInstance().setDevName(title);
        UserInfoBean.getInstance().setDevSid(sid);
        UserInfoBean.getInstance().setVideoStatus(status);
        UserInfoBean.getInstance().setPlayBackDate("20131129-18");
        header = Headers.getInstance("init");
        // Type 0 is also the value getVideo sets again before each connection.
        UtilParam.VIDEO_TYPE = 0;
        // Builds the layout and all controls only; the stream itself is requested later from
        // onResume through getVideo.
        initVideoView();
    }

    /**
     * Returns the Wi-Fi MAC address with its colons removed, so six colon-separated pairs become
     * twelve characters. When there is no connection info or no address, it returns a random
     * decimal number from 10000 to 109998, so the result may have five or six digits; for example,
     * Math.random() of 0.5 gives 49999 + 10000 = 59999.
     */
    public static String getLocalMacAddress(Context context) {
        String mac = "";
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        if (info != null && info.getMacAddress() != null) {
            mac = info.getMacAddress().replace(":", "");
        } else {
            mac = "" + ((int) (Math.random() * 99999) + 10000);
        }
        return mac;
    }

    // 实时预览
    private void initVideoView() {

        // viewStatus is a MediaActivity field and is set before the layout is built.
        viewStatus = 1;
        setContentView(MResource.getIdByName(mContext, "layout", "itk_activity_play_video"));
        View title_layout = findViewById(MResource.getIdByName(mContext, "id", "title_layout"));
        // Building the params from the existing ViewGroup.LayoutParams carries over only the width
        // and height.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                title_layout.getLayoutParams());
        // Below API 19 the title keeps no top margin. From API 19 on, it is moved down by the
        // status-bar height that getStatusBarHeight reports.
        if (Build.VERSION.SDK_INT < 19) {
            lp.setMargins(0, 0, 0, 0);
        } else {
            lp.setMargins(0, getStatusBarHeight(), 0, 0);
        }
        title_layout.setLayoutParams(lp);
        // initData looks up views that setContentView inflated above, so it must come after that
        // call.
        initData(0);
    }

    /**
     * Reads the platform's status_bar_height dimension in pixels. getIdentifier returns 0 when the
     * resource is absent, and the method then returns 0.
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        // In landscape, Back first returns to portrait through screenToSwitch; in any other
        // orientation it leaves the activity.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            screenToSwitch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isPermissions is set just before each permission request. The permission dialog pauses
        // and resumes the activity, so this skips one reconnect after the dialog and then clears
        // the flag, and the next resume reconnects through getVideo.
        if (isPermissions == false) {
            getVideo();
        }
        isPermissions = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The joystick timer is stopped before teardown; its thread is not a daemon and would
        // otherwise keep ticking.
        stopDirectionTimer();
        super.onDestroy();
    }

    /**
     * Can be called more than once, since nulling both fields makes later calls do nothing. It
     * also lets the next direction event create a fresh Timer, which is needed because a cancelled
     * Timer accepts no new tasks.
     */
    private void stopDirectionTimer() {
        if (directionTimer != null) {
            directionTimer.cancel();
            directionTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizes the video areas for the new orientation, then repositions the popups once the
        // main message queue next goes idle.
        setPreviewImageLayoutParams();
        addMyIdleHandler();
    }

    @Override
    public void initData(int type) {
        // Called from initVideoView with type 0, after setContentView has inflated the layout.
        super.initData(type);

        cgySurfaceView = (LinearLayout) findViewById(MResource
                .getIdByName(mContext, "id", "my_omnidirectionalScrollView"));
        controlBarView = (View) findViewById(MResource
                .getIdByName(mContext, "id", "controlView_LL"));
        controlBarView.setVisibility(View.VISIBLE);

        bitRate_LL_V = findViewById(MResource.getIdByName(mContext, "id",
                "bitRate_LL_V"));
        bitRateTv_V = (TextView) findViewById(MResource.getIdByName(mContext,
                "id", "bitRateTv_V"));

        voiceSwitch_LL_V = (View) findViewById(MResource.getIdByName(mContext,
                "id", "voiceSwitch_LL_V"));
        voiceImg_V = (ImageView) findViewById(MResource.getIdByName(mContext,
                "id", "voiceImg_V"));

        pushTalkMicImg_V = (ImageView) findViewById(MResource.getIdByName(mContext,
                "id", "pushTalkMicImg_V"));
        screenshotImg_V = (ImageView) findViewById(MResource.getIdByName(
                mContext, "id", "screenshotImg_V"));

        recordVideo_VB_V = (ImageView) findViewById(MResource.getIdByName(
                mContext, "id", "recordView_rt_img_V"));

        shake_LL_V = findViewById(MResource.getIdByName(mContext, "id", "shake_LL_V"));
        // The tag holds a Boolean that says whether controlBar_03 is shown instead of
        // controlBar_02. onClick casts it, so it must be set before any click.
        shake_LL_V.setTag(false);

        previewImg = (ImageView) findViewById(MResource.getIdByName(mContext,
                "id", "previewImg"));
        parent = (View) findViewById(MResource.getIdByName(mContext, "id",
                "video_chat_root"));

        titleView = (View) findViewById(MResource.getIdByName(mContext, "id",
                "title_layout"));
        title_left_img = (ImageView) findViewById(MResource.getIdByName(
                mContext, "id", "title_left_img"));
        title_right_img = (ImageView) findViewById(MResource.getIdByName(
                mContext, "id", "title_right_img"));
        title_left_ll = (View) findViewById(MResource.getIdByName(mContext,
                "id", "title_left_ll"));
        title_right_ll = (View) findViewById(MResource.getIdByName(mContext,
                "id", "title_right_ll"));
        title_center_txt = (TextView) findViewById(MResource.getIdByName(
                mContext, "id", "title_center_txt"));
        time_v_rt_txt = (TextView) findViewById(MResource.getIdByName(mContext,
                "id", "time_v_rt_txt"));

        title_left_img.setImageResource(MResource.getIdByName(mContext,
                "drawable", "itk_selector_title_back_image"));
        title_right_img.setImageResource(MResource.getIdByName(mContext,
                "drawable", "itk_selector_fullscreen_btn"));
        title_left_img.setVisibility(View.VISIBLE);
        title_right_img.setVisibility(View.VISIBLE);

        String title = UserInfoBean.getInstance().getDevName();
        title_center_txt.setText(title);
        View backVideo_LL = (View) findViewById(MResource.getIdByName(mContext,
                "id", "backVideo_LL"));
        backVideo_LL.setVisibility(View.GONE);

        // Shows the last saved snapshot for this device, read from UtilParam.IMGPATH + sid +
        // ".jpg". decodeFile returns null when the file is missing, and the layout's image is then
        // left as it is.
        Bitmap bitmap = BitmapFactory.decodeFile(UtilParam.IMGPATH + sid + ".jpg");
        if (bitmap != null) {
            previewImg.setImageBitmap(bitmap);
        }

        // The idle callback queued here runs later, after the popups below have been created, so
        // its null checks find them set.
        setPreviewImageLayoutParams();
        addMyIdleHandler();

        controlView = (View) getLayoutInflater().inflate(
                MResource.getIdByName(mContext, "layout", "itk_controler_bottom"), null);
        controlTopView = (View) getLayoutInflater().inflate(
                MResource.getIdByName(mContext, "layout", "itk_controler_top"), null);
        bitRateView = (View) getLayoutInflater().inflate(
                MResource.getIdByName(mContext, "layout", "itk_bitrate_select"), null);

        // PopupWindow(View) starts with zero width and height, so these windows need the idle
        // handler to size them before they are shown.
        controlerBottom = new PopupWindow(controlView);
        bitRateWindow = new PopupWindow(bitRateView);
        controlerTop = new PopupWindow(controlTopView);

        // The _H controls are looked up in the popup content views, while the _V controls come
        // from the activity layout; most actions update both copies together.
        fullImg_H = (ImageView) controlTopView.findViewById(MResource
                .getIdByName(mContext, "id", "fullImg_H"));// 右上角
        full_LL_H = controlTopView.findViewById(MResource.getIdByName(
                mContext, "id", "full_LL_H"));
        TextView txtSid = (TextView) controlTopView.findViewById(MResource
                .getIdByName(mContext, "id", "txtSid"));
        txtSid.setText(UserInfoBean.getInstance().getDevName());
        backBtn_H = controlTopView.findViewById(MResource.getIdByName(
                mContext, "id", "imgBtn_back"));

        // 摇杆控制方向
        rockerView_h = (RockerView) findViewById(
                MResource.getIdByName(mContext, "id", "rockerView_h"));
        // rockerView_h and rockerView below get the same callback mode and the same two listeners.
        rockerView_h.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_MOVE);
        rockerView_h.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, shakeListener);
        rockerView_h.setOnDistanceLevelListener(distanceLevelListener);

        direction_h_img = (ImageView) controlView.findViewById(MResource.getIdByName(mContext, "id", "direction_img"));
        // An isShake of "1" shows the joystick toggle button; null or any other value hides it.
        if (cameraModelBean.getIsShake() != null) {
            if (cameraModelBean.getIsShake().equals("1")) {
                direction_h_img.setVisibility(View.VISIBLE);
            } else {
                direction_h_img.setVisibility(View.GONE);
            }
        } else {
            direction_h_img.setVisibility(View.GONE);
        }
        // The button's selected state mirrors the visibility of rockerView_h. The idle handler
        // resets both when the screen is in portrait.
        direction_h_img.setSelected(false);
        direction_h_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tap starts the 5-second auto-hide countdown again.
                cancelDelayHide();
                hideControllerDelay();
                if (direction_h_img.isSelected()) {
                    direction_h_img.setSelected(false);
                    rockerView_h.setVisibility(View.GONE);
                }else{
                    direction_h_img.setSelected(true);
                    rockerView_h.setVisibility(View.VISIBLE);
                }
            }
        });

        screenshotImg_H = (ImageView) controlView.findViewById(MResource
                .getIdByName(mContext, "id", "btnScreen"));// 截图
        recordVideo_VB_H = (ImageView) controlView.findViewById(MResource
                .getIdByName(mContext, "id", "btnRecord"));// 录像
        pushTalkMicImg_H = (ImageView) controlView.findViewById(MResource
                .getIdByName(mContext, "id", "pushTalkMicImg_H"));

        voiceSwitch_LL_H = controlTopView.findViewById(MResource
                .getIdByName(mContext, "id", "voiceSwitch_LL_H"));
        voiceImg_H = (ImageView) controlTopView.findViewById(MResource
                .getIdByName(mContext, "id", "voiceImg_H"));

        bitRate_LL_H = controlTopView.findViewById(MResource.getIdByName(
                mContext, "id", "bitRate_LL_H"));
        bitRateTv_H = (TextView) controlTopView.findViewById(MResource
                .getIdByName(mContext, "id", "bitRateTv_H"));

        // With a channel value below 2, the quality label is fixed to smooth and disabled here.
        // For example, a value of 1 shows smooth, and the later label refreshes in
        // showControllerPopWindow and MyHandleMessage skip it because they require 2 or more.
        netChannel = NetChannelUtils.getNetChannel(context);
        if (netChannel < 2) {
            bitRateTv_H.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_smooth"));
            bitRateTv_H.setEnabled(false);
            bitRateTv_V.setText(MResource.getIdByName(mContext, "string", "itk_media_live_bitrate_smooth"));
            bitRateTv_V.setEnabled(false);
        }

        tvGQ = (TextView) bitRateView.findViewById(MResource.getIdByName(
                mContext, "id", "tv_gq"));
        tvBQ = (TextView) bitRateView.findViewById(MResource.getIdByName(
                mContext, "id", "tv_bq"));
        tvLC = (TextView) bitRateView.findViewById(MResource.getIdByName(
                mContext, "id", "tv_lc"));

        UserInfoBean.getInstance().getCurrentWifiName();
        getInfo();

        voiceImg_V.setImageResource(MResource.getIdByName(mContext, "drawable", "itk_selector_voice_off_btn"));
        voiceImg_H.setImageResource(MResource.getIdByName(mContext, "drawable", "itk_selector_voice_off_btn"));

        recordVideo_VB_V.setImageResource(MResource.getIdByName(mContext, "drawable", "itk_selector_record_btn"));
        recordVideo_VB_H.setImageResource(MResource.getIdByName(mContext, "drawable", "itk_selector_record_btn"));

        pushTalkMicImg_V.setImageResource(MResource.getIdByName(mContext, "drawable", "itk_selector_talk_btn"));
        pushTalkMicImg_H.setImageResource(MResource.getIdByName(mContext, "drawable", "itk_selector_talk_btn"));

        screenshotImg_V.setImageResource(MResource.getIdByName(mContext, "drawable", "itk_selector_screenshot_btn"));
        screenshotImg_H.setImageResource(MResource.getIdByName(mContext, "drawable", "itk_selector_screenshot_btn"));

        // "1".equals is null-safe, so a missing isShake value also hides the portrait joystick
        // button. INVISIBLE keeps its space in the row.
        if ("1".equals(cameraModelBean.getIsShake())) {
            shake_LL_V.setVisibility(View.VISIBLE);
        } else {
            shake_LL_V.setVisibility(View.INVISIBLE);
        }

        // The portrait joystick, wired to the same listeners as rockerView_h.
        RockerView rockerView = (RockerView) findViewById(
                MResource.getIdByName(mContext, "id", "rockerView"));
        rockerView.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_MOVE);
        rockerView.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, shakeListener);
        rockerView.setOnDistanceLevelListener(distanceLevelListener);

        /*
         * 控制台事件初始化
         */
        initEvent();

        // Runs after initEvent, so hidden speaker and microphone controls end up both disabled and
        // hidden. MyHandleMessage repeats these steps after enabling the controls on render start.
        // Both getters are followed by .equals, so neither may return null.
        if (cameraModelBean != null) {
            if (cameraModelBean.getHideSpeaker().equals("1")) {
                voiceSwitch_LL_H.setEnabled(false);
                voiceSwitch_LL_V.setEnabled(false);
                voiceImg_H.setEnabled(false);
                voiceImg_V.setEnabled(false);
                voiceSwitch_LL_H.setVisibility(View.INVISIBLE);
                voiceSwitch_LL_V.setVisibility(View.INVISIBLE);
                voiceImg_H.setVisibility(View.INVISIBLE);
                voiceImg_V.setVisibility(View.INVISIBLE);
            }

            if (cameraModelBean.getHideMicrophone().equals("1")) {
                pushTalkMicImg_V.setEnabled(false);
                pushTalkMicImg_H.setEnabled(false);
                pushTalkMicImg_V.setVisibility(View.GONE);
                pushTalkMicImg_H.setVisibility(View.GONE);
            }
        }
    }

    // 获取实时预览
    private void getVideo() {
        // Clears the progress container, shows proView, tells the MediaActivity handler that a
        // connection is starting, then runs conn_YWServer on a new thread so the connection work
        // stays off the UI thread.
        UtilParam.VIDEO_TYPE = 0;
        RelativeLayout process_view_layout = (RelativeLayout) findViewById(
                MResource.getIdByName(activity, "id", "process_view_layout"));
        // removeAllViewsInLayout removes the children without requesting a layout pass.
        process_view_layout.removeAllViewsInLayout();
        proView.setVisibility(View.VISIBLE);
        getHandler().sendEmptyMessage(MResource.getIdByName(mContext, "id", "ITK_MEDIA_CONNECT_YW"));
        new Thread(conn_YWServer).start();
    }

    /*
     * 控制台事件初始化
     */
    private void initEvent() {
        // The landscape talk button gets no click listener; both talk buttons are driven by the
        // touch listeners below.
        tvGQ.setOnClickListener(this);
        tvBQ.setOnClickListener(this);
        tvLC.setOnClickListener(this);
        bitRate_LL_H.setOnClickListener(this);
        voiceSwitch_LL_H.setOnClickListener(this);
        recordVideo_VB_H.setOnClickListener(this);
        full_LL_H.setOnClickListener(this);
        title_right_ll.setOnClickListener(this);
        screenshotImg_H.setOnClickListener(this);
        screenshotImg_V.setOnClickListener(this);
        recordVideo_VB_V.setOnClickListener(this);
        voiceSwitch_LL_V.setOnClickListener(this);
        bitRate_LL_V.setOnClickListener(this);
        pushTalkMicImg_V.setOnClickListener(this);
        shake_LL_V.setOnClickListener(this);

        // Every playback control starts disabled, and MyHandleMessage enables them when
        // ITK_MEDIA_START_RENDER arrives.
        voiceSwitch_LL_V.setEnabled(false);
        bitRate_LL_V.setEnabled(false);
        voiceImg_V.setEnabled(false);
        bitRateTv_V.setEnabled(false);
        voiceSwitch_LL_H.setEnabled(false);
        bitRate_LL_H.setEnabled(false);
        voiceImg_H.setEnabled(false);
        bitRateTv_H.setEnabled(false);
        pushTalkMicImg_H.setEnabled(false);
        screenshotImg_H.setEnabled(false);
        recordVideo_VB_H.setEnabled(false);
        pushTalkMicImg_V.setEnabled(false);
        screenshotImg_V.setEnabled(false);
        recordVideo_VB_V.setEnabled(false);
        shake_LL_V.setEnabled(false);

        // startInterphone returns true to consume ACTION_DOWN, and that is what lets the matching
        // ACTION_UP reach this listener.
        pushTalkMicImg_V.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean flag = startInterphone(event);
                return flag;
            }
        });
        pushTalkMicImg_H.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean flag = startInterphone(event);
                return flag;
            }
        });

        backBtn_H.setOnClickListener(this);
        title_left_ll.setOnClickListener(this);
    }

    /**
     * Push-to-talk: ACTION_DOWN starts talking and ACTION_UP ends it. Both return false before
     * playback has started, so the gesture is not consumed; any other action returns true and does
     * nothing.
     */
    private boolean startInterphone(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isPlayStart == false) {
                return false;
            }
            // Without RECORD_AUDIO permission, the press only requests it, and isPermissions stops
            // onResume from reconnecting after the dialog.
            String[] perms = {Manifest.permission.RECORD_AUDIO};
            if (EasyPermissions.hasPermissions(this, perms)) {
                // Highlights both buttons, cancels auto-hide, asks the controller's audio handler
                // to prepare talk audio and shows a connecting toast. Talking becomes active only
                // when TALK_START arrives 100 ms later.
                pushTalkMicImg_V.setImageResource(MResource.getIdByName(mContext, "mipmap", "itk_vp_portrait_talk_highlight"));
                pushTalkMicImg_H.setImageResource(MResource.getIdByName(mContext, "mipmap", "itk_vp_portrait_talk_highlight"));
                cancelDelayHide();// 取消延迟隐藏控制栏
                // 重新开启媒体对讲
                controlUDPSocket.getAudioHandler().sendEmptyMessage(MResource.getIdByName(mContext, "id", "ITK_INIT_MEIDA_AUDIO"));
                showCustomToast(MResource.getIdByName(mContext, "string", "itk_media_live_hear_linking"), MResource.getIdByName(mContext, "mipmap", "itk_talk"), true);
                // Playback is paused for the talk only when it was on and UtilParam.isBothWayCall
                // is false; with two-way calling, listening goes on while talking.
                if (audioState) {
                    if (!UtilParam.isBothWayCall) {
                        audioState = false;
                        isAutoPauseVoice = true;
                        if (controlUDPSocket != null) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    controlUDPSocket.sendAudioCommand("pause");
                                }
                            }).start();
                        }
                    }
                }
                // The delay gives a quick release the chance to cancel the start of talking
                // through removeMessages.
                handler.sendEmptyMessageDelayed(TALK_START, 100);
            }else{
                // Marks the coming permission dialog so that onResume does not reconnect when it
                // closes.
                isPermissions = true;
                EasyPermissions.requestPermissions((Activity) mContext, mContext.getString(MResource.getIdByName(mContext, "string", "itk_talkback_perssion")),
                        0, perms);
            }
        }
        // Handled independently of the DOWN block above, since only one action arrives per event.
        if (event.getAction() == MotionEvent.ACTION_UP) {// 直接抬起
            if (isPlayStart == false) {
                return false;
            }

            // Release restores the icons, clears TalkState.isTalking, cancels a TALK_START that
            // has not been delivered yet, and then always turns playback on, even if it was off
            // before the press.
            pushTalkMicImg_V.setImageResource(MResource.getIdByName(mContext, "mipmap", "itk_vp_portrait_talk_normal"));
            pushTalkMicImg_H.setImageResource(MResource.getIdByName(mContext, "mipmap", "itk_vp_portrait_talk_normal"));
            TalkState.isTalking = false;
            handler.removeMessages(TALK_START);
            showCustomToast(MResource.getIdByName(mContext, "string", "itk_media_live_close_mic"), MResource.getIdByName(mContext, "mipmap", "itk_talk_off"));
            voiceImg_H.setImageResource(MResource.getIdByName(mContext, "drawable", "itk_selector_voice_on_btn"));
            voiceImg_V.setImageResource(MResource.getIdByName(mContext, "drawable", "itk_selector_voice_on_btn"));
            audioState = true;
            isAutoPauseVoice = false;
            if (controlUDPSocket != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 重新发送音频采集：running
                        controlUDPSocket.sendAudioCommand("running");
                    }
                }).start();
            }
        }
        // Consuming every other action keeps the rest of the gesture coming to this listener.
        return true;
    }

    /**
     * Queues a one-shot callback on the current thread's MessageQueue. Returning false removes it
     * after its single run, so each call adds exactly one repositioning pass.
     */
    private void addMyIdleHandler() {
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

            @Override
            public boolean queueIdle() {
                // Each popup is dismissed and then given its new size through update, setWidth and
                // setHeight; -2 is ViewGroup.LayoutParams.WRAP_CONTENT. The windows that should be
                // visible are shown again further down.
                if (bitRateWindow != null) {
                    // 隐藏清晰度视图
                    bitRateWindow.dismiss();
                    // 更新清晰度视图位置
                    bitRateWindow.update(0, 0, bitRateWidth, bitRateHeight);
                    bitRateWindow.setWidth(bitRateWidth);// 再设置popwindow的宽高
                    // (和上面的width等同)
                    bitRateWindow.setHeight(bitRateHeight);
                }

                // 更新录像时间位置
                if (recordTimeWindow != null) {
                    recordTimeWindow.dismiss();
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        recordTimeWindow.update(0, 110, -2, -2);
                    } else {
                        recordTimeWindow.update(0, 270, -2, -2);
                    }
                    recordTimeWindow.setWidth(-2);
                    recordTimeWindow.setHeight(-2);
                }

                // The top and bottom bars are stretched to screenWidth only in landscape, and the
                // bottom bar is used only when status is "0".
                if (controlerTop != null
                        && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    controlerTop.dismiss();
                    controlerTop.update(0, 0, screenWidth, -2);
                    controlerTop.setWidth(screenWidth);// 再设置popwindow的宽高(和上面的width等同)
                    controlerTop.setHeight(-2);

                    if (status.equals("0")) {
                        if (controlerBottom != null) {
                            controlerBottom.dismiss();
                            controlerBottom.update(0, 0, screenWidth, -2);
                            controlerBottom.setWidth(screenWidth);// 再设置popwindow的宽高
                            // (和上面的width等同)
                            controlerBottom.setHeight(-2);
                        }
                    }
                }

                // Landscape shows the bars again. Portrait instead hides rockerView_h and
                // deselects its toggle, so the joystick is closed after each rotation back.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    controlerTop.showAtLocation(parent, Gravity.TOP, 0, 0);
                    if (status.equals("0")) {
                        // 显示控制栏Bottom
                        controlerBottom.showAtLocation(parent, Gravity.BOTTOM, 0,
                                0);
                    }
                } else {
                    if (rockerView_h != null){
                        rockerView_h.setVisibility(View.GONE);
                    }
                    if (direction_h_img != null){
                        direction_h_img.setSelected(false);
                    }
                }
                View titleRoot = findViewById(MResource.getIdByName(mContext,
                        "id", "title_root"));
                int offsetX = screenWidth / 2;
                int offsetY = 0;
                // Vertical offset below the title root: its full height in landscape, or one and a
                // half heights in portrait using integer division. A 101-pixel title gives 50 +
                // 101 = 151 in portrait.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    offsetY = titleRoot.getHeight();
                } else {
                    offsetY = titleRoot.getHeight() / 2 + titleRoot.getHeight();
                }

                // 录像计时器
                if (isRecordingVideo) {
                    // The recording timer was dismissed above, so it is shown again only while a
                    // recording is in progress.
                    recordTimeWindow.showAtLocation(titleRoot, Gravity.TOP,
                            0, offsetY);
                }
                // Returning false unregisters this IdleHandler after this single run.
                return false;
            }
        });
    }

    /**
     * Sizes the progress container to screenWidth by screenWidth * 9 / 16, centred; integer
     * arithmetic makes a 1080-pixel width give 1080 * 9 / 16 = 607. The video container gets the
     * same size, centred in landscape, or placed below title_layout in portrait when status is
     * "0". For any other status in portrait, the control bar is hidden and the video wraps its
     * content, centred.
     */
    private void setPreviewImageLayoutParams() {

        int w = screenWidth;
        int h = screenHeight;
        RelativeLayout pro = (RelativeLayout) activity
                .findViewById(MResource.getIdByName(mContext, "id",
                        "process_view_layout"));
        /**宽高比16/9**/
        LayoutParams lp = new LayoutParams(w, w * 9 / 16);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Null when the current layout has no process_view_layout; only the video container is
        // changed then.
        if (pro != null) {
            pro.setLayoutParams(lp);
        }

        // 动态设置图片视图布局
        if (cgySurfaceView != null) {
            if ((this
                    .getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {
                LayoutParams cgyLp = new LayoutParams(screenWidth,
                        screenWidth * 9 / 16);
                cgyLp.addRule(RelativeLayout.CENTER_IN_PARENT);
                cgySurfaceView.setLayoutParams(cgyLp);
            } else {
                if (status.equals("0")) {
                    LayoutParams cgyLp = new LayoutParams(screenWidth,
                            screenWidth * 9 / 16);
                    cgyLp.addRule(RelativeLayout.BELOW, MResource.getIdByName(mContext, "id", "title_layout"));
                    cgySurfaceView.setLayoutParams(cgyLp);
                } else {

                    View controlView_LL = findViewById(MResource.getIdByName(mContext, "id", "controlView_LL"));
                    controlView_LL.setVisibility(View.GONE);

                    LayoutParams cgyLp = new LayoutParams(-2, -2);
                    cgyLp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    cgySurfaceView.setLayoutParams(cgyLp);
                }
            }
        }
    }

    /**
     * 显示可控制器控制栏
     */
    @Override
    public void showControllerPopWindow() {
        // Toggles the controls. If the bar for the current status is showing, every popup is
        // dismissed; otherwise the quality label is refreshed, the bars are shown in landscape,
        // and auto-hide is scheduled.
        if (isFinishing()) {
            return;
        }
        // The bottom bar is the current controller when status is "0"; otherwise the top bar is.
        PopupWindow currentController = status.equals("0") ? controlerBottom : controlerTop;
        // In portrait, an open quality list is closed on every toggle, in either direction.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            if (bitRateWindow.isShowing()) {
                bitRateWindow.dismiss();
            }
        }
        if (currentController.isShowing()) {
            if (controlerBottom.isShowing()) {
                controlerBottom.dismiss();
            }

            if (controlerTop.isShowing()) {
                controlerTop.dismiss();
            }

            if (bitRateWindow.isShowing()) {
                bitRateWindow.dismiss();
            }
        } else {
            // Quality label thresholds on bitRate: below 480000 is smooth, below 1200000 is SD,
            // and anything else is HD. The boundaries fit the values onClick sends, so 88000 reads
            // as smooth, 480000 as SD and 1200000 as HD. This is skipped while a change is
            // pending, so the chosen label is not recomputed from bitRate.
            if (netChannel >= 2) {
                if (isBitRateEnable == true) {
                    if (bitRate < 480000) {
                        tvGQ.setTextColor(getResources().getColor(
                                MResource.getIdByName(mContext, "color", "itk_white")));
                        tvBQ.setTextColor(getResources().getColor(
                                MResource.getIdByName(mContext, "color", "itk_white")));
                        tvLC.setTextColor(getResources().getColor(
                                MResource.getIdByName(mContext, "color", "itk_blue")));
                        bitRateTv_H.setText(MResource.getIdByName(mContext,
                                "string", "itk_media_live_bitrate_smooth"));
                        bitRateTv_V.setText(MResource.getIdByName(mContext,
                                "string", "itk_media_live_bitrate_smooth"));
                    } else if (bitRate < 1200000) {
                        tvGQ.setTextColor(getResources().getColor(
                                MResource.getIdByName(mContext, "color", "itk_white")));
                        tvBQ.setTextColor(getResources().getColor(
                                MResource.getIdByName(mContext, "color", "itk_blue")));
                        tvLC.setTextColor(getResources().getColor(
                                MResource.getIdByName(mContext, "color", "itk_white")));
                        bitRateTv_H.setText(MResource.getIdByName(mContext,
                                "string", "itk_media_live_bitrate_sd"));
                        bitRateTv_V.setText(MResource.getIdByName(mContext,
                                "string", "itk_media_live_bitrate_sd"));
                    } else {
                        tvGQ.setTextColor(getResources().getColor(MResource
                                .getIdByName(mContext, "color", "itk_blue")));
                        tvBQ.setTextColor(getResources().getColor(
                                MResource.getIdByName(mContext, "color", "itk_white")));
                        tvLC.setTextColor(getResources().getColor(
                                MResource.getIdByName(mContext, "color", "itk_white")));
                        bitRateTv_H.setText(MResource.getIdByName(mContext,
                                "string", "itk_media_live_bitrate_hd"));
                        bitRateTv_V.setText(MResource.getIdByName(mContext,
                                "string", "itk_media_live_bitrate_hd"));
                    }
                }
            }

            // The bars are shown only in landscape; in portrait this path only starts the
            // auto-hide countdown again.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                controlerTop.showAtLocation(parent, Gravity.TOP, 0, 0);
                if (status.equals("0")) {
                    // 显示控制栏Bottom
                    controlerBottom.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                }
            }
            hideControllerDelay();// 加载隐藏控制栏
        }

    }

    /**
     * 更新Window界面
     */
    @Override
    public void updateControllerPopWindow() {
        // Does nothing unless the current bar is showing. Otherwise it dismisses the bars and the
        // recording timer, shows the bars again in landscape and starts auto-hide again; the
        // recording timer is not shown again here.
        PopupWindow currentController = status.equals("0") ? controlerBottom : controlerTop;
        if (currentController == null || !currentController.isShowing()) {
            return;
        }
        if (controlerBottom != null && controlerBottom.isShowing()) {
            controlerBottom.dismiss();
        }
        controlerTop.dismiss();
        recordTimeWindow.dismiss();

        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            controlerTop.showAtLocation(parent, Gravity.TOP, 0, 0);
            if (status.equals("0")) {
                // 显示控制栏Bottom
                controlerBottom.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            }
        }
        hideControllerDelay();
    }

    /**
     * 延迟隐藏控制栏5秒
     */
    @Override
    public void hideControllerDelay() {
        // Removing before sending keeps at most one HIDE_CONTROLER pending, so each call starts
        // the full 5-second countdown again.
        handler.removeMessages(HIDE_CONTROLER);
        handler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
    }

    /**
     * 隐藏控制窗口视图
     */
    private void hideController() {
        // Dismisses both bars only when the current status's bar is showing and the activity is
        // not finishing. The quality list is checked separately, so it closes even when the bars
        // are already gone.
        PopupWindow currentController = status.equals("0") ? controlerBottom : controlerTop;
        if (currentController.isShowing()
                && isFinishing() == false) {
            if (controlerBottom.isShowing()) {
                controlerBottom.dismiss();
            }
            if (controlerTop.isShowing()) {
                controlerTop.dismiss();
            }
        }
        // 清晰度切换控制栏
        if (bitRateWindow.isShowing() && isFinishing() == false) {
            bitRateWindow.dismiss();
        }
    }

    /**
     * 取消隐藏控制栏
     */
    private void cancelDelayHide() {
        // Callers that want a new countdown follow this with hideControllerDelay.
        handler.removeMessages(HIDE_CONTROLER);
    }

    /**
     * Hook called with messages handled by MediaActivity; what values that match none of the three
     * branches are ignored.
     */
    @Override
    public void MyHandleMessage(Message msg) {
        // On render start, the portrait audio and quality controls are always enabled, while the
        // remaining buttons, including the joystick row toggle, are enabled only when status is
        // "0".
        if (msg.what == MResource.getIdByName(mContext, "id", "ITK_MEDIA_START_RENDER")) {
            int mLinkType = UtilParam.Media_Link_Type;
            voiceSwitch_LL_V.setEnabled(true);
            voiceImg_V.setEnabled(true);
            bitRate_LL_V.setEnabled(true);
            bitRateTv_V.setEnabled(true);
            if (status.equals("0")) {
                voiceSwitch_LL_H.setEnabled(true);
                bitRate_LL_H.setEnabled(true);
                voiceImg_H.setEnabled(true);
                bitRateTv_H.setEnabled(true);
                pushTalkMicImg_V.setEnabled(true);
                screenshotImg_V.setEnabled(true);
                recordVideo_VB_V.setEnabled(true);
                pushTalkMicImg_H.setEnabled(true);
                screenshotImg_H.setEnabled(true);
                recordVideo_VB_H.setEnabled(true);
                shake_LL_V.setEnabled(true);
            }

            // The hide flags are applied after the enabling above; otherwise the enable calls
            // would switch hidden speaker or microphone controls back on.
            if (cameraModelBean != null) {
                if (cameraModelBean.getHideSpeaker().equals("1")) {
                    voiceSwitch_LL_H.setEnabled(false);
                    voiceSwitch_LL_V.setEnabled(false);
                    voiceImg_H.setEnabled(false);
                    voiceImg_V.setEnabled(false);
                    voiceSwitch_LL_H.setVisibility(View.INVISIBLE);
                    voiceSwitch_LL_V.setVisibility(View.INVISIBLE);
                    voiceImg_H.setVisibility(View.INVISIBLE);
                    voiceImg_V.setVisibility(View.INVISIBLE);
                }
            }

            if (cameraModelBean != null) {
                if (cameraModelBean.getHideMicrophone().equals("1")) {
                    pushTalkMicImg_V.setEnabled(false);
                    pushTalkMicImg_H.setEnabled(false);
                    pushTalkMicImg_V.setVisibility(View.GONE);
                    pushTalkMicImg_H.setVisibility(View.GONE);
                }
            }

            // Same thresholds as in showControllerPopWindow, but applied without checking
            // isBitRateEnable.
            if (netChannel >= 2) {
                if (bitRate < 480000) {
                    tvGQ.setTextColor(getResources().getColor(
                            MResource.getIdByName(mContext, "color", "itk_white")));
                    tvBQ.setTextColor(getResources().getColor(
                            MResource.getIdByName(mContext, "color", "itk_white")));
                    tvLC.setTextColor(getResources().getColor(
                            MResource.getIdByName(mContext, "color", "itk_blue")));
                    bitRateTv_H.setText(MResource.getIdByName(mContext, "string",
                            "itk_media_live_bitrate_smooth"));
                    bitRateTv_V.setText(MResource.getIdByName(mContext, "string",
                            "itk_media_live_bitrate_smooth"));
                } else if (bitRate < 1200000) {
                    tvGQ.setTextColor(getResources().getColor(
                            MResource.getIdByName(mContext, "color", "itk_white")));
                    tvBQ.setTextColor(getResources().getColor(
                            MResource.getIdByName(mContext, "color", "itk_blue")));
                    tvLC.setTextColor(getResources().getColor(
                            MResource.getIdByName(mContext, "color", "itk_white")));
                    bitRateTv_H.setText(MResource.getIdByName(mContext, "string",
                            "itk_media_live_bitrate_sd"));
                    bitRateTv_V.setText(MResource.getIdByName(mContext, "string",
                            "itk_media_live_bitrate_sd"));
                } else {
                    tvGQ.setTextColor(getResources().getColor(
                            MResource.getIdByName(mContext, "color", "itk_blue")));
                    tvBQ.setTextColor(getResources().getColor(
                            MResource.getIdByName(mContext, "color", "itk_white")));
                    tvLC.setTextColor(getResources().getColor(
                            MResource.getIdByName(mContext, "color", "itk_white")));
                    bitRateTv_H.setText(MResource.getIdByName(mContext, "string",
                            "itk_media_live_bitrate_hd"));
                    bitRateTv_V.setText(MResource.getIdByName(mContext, "string",
                            "itk_media_live_bitrate_hd"));
                }
            }
            // For link type 4, message 15 shows the unstable-network toast 15 seconds after
            // rendering starts.
            if (UtilParam.Media_Link_Type == 4) {
                handler.sendEmptyMessageDelayed(15, 15000);
            }
            setTipViewLayout(1);
        } else if (msg.what == MResource.getIdByName(mContext, "id", "ITK_MEDIA_UPDATE_TIME")) {
            // Shows the playVideoInitTime value that MediaActivity keeps.
            time_v_rt_txt.setText(playVideoInitTime);
        } else if (msg.what == 10) {
            // Repeats the quality label refresh from showControllerPopWindow, including its
            // isBitRateEnable check.
            if (netChannel >= 2) {
                if (isBitRateEnable == true) {
                    if (bitRate < 480000) {
                        tvGQ.setTextColor(getResources().getColor(
                                MResource.getIdByName(mContext, "color", "itk_white")));
                        tvBQ.setTextColor(getResources().getColor(
                                MResource.getIdByName(mContext, "color", "itk_white")));
                        tvLC.setTextColor(getResources().getColor(
                                MResource.getIdByName(mContext, "color", "itk_blue")));
                        bitRateTv_H.setText(MResource.getIdByName(mContext,
                                "string", "itk_media_live_bitrate_smooth"));
                        bitRateTv_V.setText(MResource.getIdByName(mContext,
                                "string", "itk_media_live_bitrate_smooth"));
                    } else if (bitRate < 1200000) {
                        tvGQ.setTextColor(getResources().getColor(
                                MResource.getIdByName(mContext, "color", "itk_white")));
                        tvBQ.setTextColor(getResources().getColor(
                                MResource.getIdByName(mContext, "color", "itk_blue")));
                        tvLC.setTextColor(getResources().getColor(
                                MResource.getIdByName(mContext, "color", "itk_white")));
                        bitRateTv_H.setText(MResource.getIdByName(mContext,
                                "string", "itk_media_live_bitrate_sd"));
                        bitRateTv_V.setText(MResource.getIdByName(mContext,
                                "string", "itk_media_live_bitrate_sd"));
                    } else {
                        tvGQ.setTextColor(getResources().getColor(MResource
                                .getIdByName(mContext, "color", "itk_blue")));
                        tvBQ.setTextColor(getResources().getColor(
                                MResource.getIdByName(mContext, "color", "itk_white")));
                        tvLC.setTextColor(getResources().getColor(
                                MResource.getIdByName(mContext, "color", "itk_white")));
                        bitRateTv_H.setText(MResource.getIdByName(mContext,
                                "string", "itk_media_live_bitrate_hd"));
                        bitRateTv_V.setText(MResource.getIdByName(mContext,
                                "string", "itk_media_live_bitrate_hd"));
                    }
                }
            }
        }
    }

    /**
     * Dispatches on view identity through separate if blocks rather than else-if, and several
     * blocks end in return, which also skips the blocks after them.
     */
    @Override
    public void onClick(View v) {
        // HD choice: returns early when either label already reads HD. Otherwise it highlights HD,
        // sends resetBitRate 1200000 on a new thread, locks switching, and posts
        // ITK_VIDEOBITRATE_OK with arg1 1 five seconds later to set the label and unlock.
        if (v == tvGQ) {
            String bh = bitRateTv_H.getText().toString();
            String bv = bitRateTv_V.getText().toString();
            if (bh.equals(getString(MResource.getIdByName(mContext, "string",
                    "itk_media_live_bitrate_hd")))
                    || bv.equals(getString(MResource.getIdByName(mContext,
                    "string", "itk_media_live_bitrate_hd")))) {
                return;
            }
            tvGQ.setTextColor(getResources().getColor(
                    MResource.getIdByName(mContext, "color", "itk_blue")));
            tvBQ.setTextColor(getResources().getColor(
                    MResource.getIdByName(mContext, "color", "itk_white")));
            tvLC.setTextColor(getResources().getColor(
                    MResource.getIdByName(mContext, "color", "itk_white")));
            bitRateWindow.dismiss();
            bitRateTv_H.setText(getString(MResource.getIdByName(mContext,
                    "string", "itk_media_live_bitrate_hd")));
            bitRateTv_V.setText(getString(MResource.getIdByName(mContext,
                    "string", "itk_media_live_bitrate_hd")));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    controlUDPSocket
                            .sendCommand("resetBitRate", "" + 1200000);
                }
            }).start();
            hideControllerDelay();
            isBitRateEnable = false;
            Message video = handler.obtainMessage();
            video.arg1 = 1;
            video.what = MResource.getIdByName(mContext, "id", "ITK_VIDEOBITRATE_OK");
            handler.sendMessageDelayed(video, 5000);
        }

        // SD choice: the same steps with 480000 and arg1 2, returning early when either label
        // already reads SD.
        if (v == tvBQ) {
            String bh = bitRateTv_H.getText().toString();
            String bv = bitRateTv_V.getText().toString();
            if (bh.equals(getString(MResource.getIdByName(mContext, "string",
                    "itk_media_live_bitrate_sd")))
                    || bv.equals(getString(MResource.getIdByName(mContext,
                    "string", "itk_media_live_bitrate_sd")))) {
                return;
            }
            tvGQ.setTextColor(getResources().getColor(
                    MResource.getIdByName(mContext, "color", "itk_white")));
            tvBQ.setTextColor(getResources().getColor(
                    MResource.getIdByName(mContext, "color", "itk_blue")));
            tvLC.setTextColor(getResources().getColor(
                    MResource.getIdByName(mContext, "color", "itk_white")));
            bitRateTv_H.setText(getString(MResource.getIdByName(mContext,
                    "string", "itk_media_live_bitrate_sd")));
            bitRateTv_V.setText(getString(MResource.getIdByName(mContext,
                    "string", "itk_media_live_bitrate_sd")));
            bitRateWindow.dismiss();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    controlUDPSocket
                            .sendCommand("resetBitRate", "" + 480000);
                }
            }).start();
            hideControllerDelay();
            isBitRateEnable = false;
            Message video = handler.obtainMessage();
            video.arg1 = 2;
            video.what = MResource.getIdByName(mContext, "id", "ITK_VIDEOBITRATE_OK");
            handler.sendMessageDelayed(video, 5000);
        }

        // Smooth choice: the same steps with 88000 and arg1 3. Only this branch also sets the
        // landscape label's text colour to white.
        if (v == tvLC) {
            String bh = bitRateTv_H.getText().toString();
            String bv = bitRateTv_V.getText().toString();
            if (bh.equals(getString(MResource.getIdByName(mContext, "string",
                    "itk_media_live_bitrate_smooth")))
                    || bv.equals(getString(MResource.getIdByName(mContext,
                    "string", "itk_media_live_bitrate_smooth")))) {
                return;
            }
            tvGQ.setTextColor(getResources().getColor(
                    MResource.getIdByName(mContext, "color", "itk_white")));
            tvBQ.setTextColor(getResources().getColor(
                    MResource.getIdByName(mContext, "color", "itk_white")));
            tvLC.setTextColor(getResources().getColor(
                    MResource.getIdByName(mContext, "color", "itk_blue")));
            bitRateTv_H.setTextColor(getResources().getColor(
                    MResource.getIdByName(mContext, "color", "itk_white")));
            bitRateTv_H.setText(getString(MResource.getIdByName(mContext,
                    "string", "itk_media_live_bitrate_smooth")));
            bitRateTv_V.setText(getString(MResource.getIdByName(mContext,
                    "string", "itk_media_live_bitrate_smooth")));
            bitRateWindow.dismiss();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    controlUDPSocket
                            .sendCommand("resetBitRate", "" + 88000);
                }
            }).start();
            isBitRateEnable = false;
            Message video = handler.obtainMessage();
            video.arg1 = 3;
            video.what = MResource.getIdByName(mContext, "id", "ITK_VIDEOBITRATE_OK");
            handler.sendMessageDelayed(video, 5000);
            hideControllerDelay();
        }
        // Landscape quality button: auto-hide starts again before the checks, so it does so even
        // when the tap is refused.
        if (v == bitRate_LL_H) {
            hideControllerDelay();
            if (!isPlayStart) {
                return;
            }
            if (isBitRateEnable == false) {
                Toast.makeText(context,
                        MResource.getIdByName(mContext, "string", "itk_normal_wait"),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // When checkVersion("1.1", device version) returns true, the quality list is refused
            // with a toast instead of opening.
            if (VersionComparison.checkVersion("1.1", UserInfoBean
                    .getInstance().getVersion())) {
                showCustomToast(MResource.getIdByName(mContext, "string", "itk_media_live_action_no_open"), MResource.getIdByName(mContext, "mipmap", "itk_error"));
            } else {
                if (bitRateWindow.isShowing()) {
                    bitRateWindow.dismiss();
                } else {
                    // On API 28 and above, the list drops down under the button; on older versions
                    // it is placed at a fixed offset of 350 by 180 pixels from the top right of
                    // parent.
                    if (android.os.Build.VERSION.SDK_INT >= 28) {
                        bitRateWindow.showAsDropDown(bitRate_LL_H);
                    } else {
                        bitRateWindow.showAtLocation(parent, Gravity.RIGHT
                                | Gravity.TOP, 350, 180);
                    }
                }
            }
        }

        if (v == bitRate_LL_V) {
            if (!isPlayStart) {
                return;
            }
            if (isBitRateEnable == false) {
                Toast.makeText(context,
                        MResource.getIdByName(mContext, "string", "itk_normal_wait"),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if (bitRateWindow.isShowing()) {
                bitRateWindow.dismiss();
            } else {
                View view10 = findViewById(MResource.getIdByName(mContext,
                        "id", "controlView_LL"));
                // Drops the list below the portrait control bar, shifted right by the button's x
                // position within its parent and down 5 pixels.
                bitRateWindow.showAsDropDown(view10, (int) bitRate_LL_V.getX(), 5);
            }
        }

        if (v == full_LL_H || v == title_right_ll) {
            screenToSwitch();
        }

        // Voice toggle: when audioState is true it sends "pause"; when false it clears the talking
        // state, cancels a pending TALK_START and sends "running". Commands go out on new threads,
        // while the icons and audioState change at once.
        if (v == voiceSwitch_LL_V || v == voiceSwitch_LL_H) {
            if (!isPlayStart) {
                return;
            }
            if (audioState) {
                audioState = false;
                if (controlUDPSocket != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            controlUDPSocket.sendAudioCommand("pause");
                        }
                    }).start();
                }
                voiceImg_H.setImageResource(MResource.getIdByName(mContext, "drawable", "itk_selector_voice_off_btn"));
                voiceImg_V.setImageResource(MResource.getIdByName(mContext, "drawable", "itk_selector_voice_off_btn"));
                showCustomToast(MResource.getIdByName(mContext, "string", "itk_media_live_close_voice"), MResource.getIdByName(mContext, "mipmap", "itk_no_listen"));
            } else {
                TalkState.isTalking = false;
                handler.removeMessages(TALK_START);
                showCustomToast(MResource.getIdByName(mContext, "string", "itk_media_live_open_voice"), MResource.getIdByName(mContext, "mipmap", "itk_listen"));
                audioState = true;
                if (controlUDPSocket != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 重新发送音频采集：running
                            controlUDPSocket.sendAudioCommand("running");
                        }
                    }).start();
                }
                voiceImg_H.setImageResource(MResource.getIdByName(mContext, "drawable", "itk_selector_voice_on_btn"));
                voiceImg_V.setImageResource(MResource.getIdByName(mContext, "drawable", "itk_selector_voice_on_btn"));
            }
            cancelDelayHide();
            hideControllerDelay();
        }

        // Screenshot: needs playback to have started, storage permission and mounted external
        // storage. The popups are dismissed and brought back by HIDE_SHOT after 200 ms, and both
        // buttons stay disabled until SHOTSUCC re-enables them.
        if (v == screenshotImg_H || v == screenshotImg_V) {
            if (!isPlayStart) {
                return;
            }
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(this, perms)) {
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    // Removing first keeps repeated taps from stacking several no-storage toasts.
                    handler.removeMessages(SHOTFAIL);
                    handler.sendEmptyMessageDelayed(SHOTFAIL, 100);
                    cancelDelayHide();// 取消延迟隐藏控制栏
                    hideControllerDelay();// 加载隐藏控制栏
                    return;
                }
                controlerBottom.dismiss();
                controlerTop.dismiss();
                handler.sendEmptyMessageDelayed(HIDE_SHOT, 200);
                screenshotImg_H.setEnabled(false);
                screenshotImg_V.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a worker thread: grabs a frame from frameRenderer, loads the
                        // watermark bitmap and passes both to screenShot.shoot with
                        // screenShot.getCurrentData(), then posts SHOTSUCC.
                        Bitmap img = controlUDPSocket.frameRenderer.captureFrame();
                        Bitmap waterBitmap = BitmapFactory.decodeResource(getResources(), MResource.getIdByName(mContext, "mipmap", "itk_watermark"));
                        screenShot.shoot(mContext, img, screenShot.getCurrentData(), waterBitmap, getContentResolver(), netChannel);
                        handler.sendEmptyMessageDelayed(SHOTSUCC, 100);
                    }
                }).start();
                handler.removeMessages(SHOTSUCC);
                cancelDelayHide();// 取消延迟隐藏控制栏
                hideControllerDelay();// 加载隐藏控制栏
            } else {
                isPermissions = true;
                EasyPermissions.requestPermissions(
                        this, getString(MResource.getIdByName(mContext, "string", "itk_screen_perssion")),
                        0, perms);
            }
        }

        if (v == backBtn_H) {
            onBackPressed();
        }

        if (v == title_left_ll) {
            onBackPressed();
        }

        // Recording needs storage permission; the request path sets isPermissions like the other
        // permission prompts.
        if (v == recordVideo_VB_V || v == recordVideo_VB_H) {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(this, perms)) {
                recordVideo();
            } else {
                isPermissions = true;
                EasyPermissions.requestPermissions(
                        this, getString(MResource.getIdByName(mContext, "string", "itk_record_perssion")),
                        0, perms);
            }
        }
        // Switches between controlBar_02 and controlBar_03 using the Boolean tag set in initData,
        // and swaps the button background to match.
        if (v == shake_LL_V) {
            if (!(Boolean) shake_LL_V.getTag()) {
                findViewById(MResource.getIdByName(mContext, "id", "controlBar_02")).setVisibility(View.GONE);
                findViewById(MResource.getIdByName(mContext, "id", "controlBar_03")).setVisibility(View.VISIBLE);
                shake_LL_V.setTag(true);
                shake_LL_V.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "itk_selector_white_blue"));
            } else {
                findViewById(MResource.getIdByName(mContext, "id", "controlBar_02")).setVisibility(View.VISIBLE);
                findViewById(MResource.getIdByName(mContext, "id", "controlBar_03")).setVisibility(View.GONE);
                shake_LL_V.setTag(false);
                shake_LL_V.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "itk_selector_blue_white"));
            }
        }
    }

    /**
     * Description 录制视频
     */
    private void recordVideo() {
        // Without mounted external storage, it shows the same toast as a failed screenshot and
        // returns.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            handler.removeMessages(SHOTFAIL);
            handler.sendEmptyMessageDelayed(SHOTFAIL, 100);
            cancelDelayHide();// 取消延迟隐藏控制栏
            hideControllerDelay();// 加载隐藏控制栏
            return;
        }
        // Stop path: both buttons are disabled around closeMp4File and enabled again once it
        // returns.
        if (isRecordingVideo) {
            recordVideo_VB_H.setImageResource(MResource.getIdByName(mContext, "drawable", "itk_selector_record_btn"));
            recordVideo_VB_V.setImageResource(MResource.getIdByName(mContext, "drawable", "itk_selector_record_btn"));
            // 隐藏录像计时器和视图
            recordTimeWindow.dismiss();
            recordVideo_VB_V.setEnabled(false);
            recordVideo_VB_H.setEnabled(false);
            closeMp4File();
            recordVideo_VB_V.setEnabled(true);
            recordVideo_VB_H.setEnabled(true);
        } else {
            recordVideo_VB_H.setImageResource(MResource.getIdByName(mContext, "drawable", "itk_selector_record_stop_btn"));
            recordVideo_VB_V.setImageResource(MResource.getIdByName(mContext, "drawable", "itk_selector_record_stop_btn"));
            // isRecordingVideo is set before createMp4File, and the idle handler reads it after a
            // rotation to show the timer window again.
            isRecordingVideo = true;
            createMp4File();
            // 显示录像计时器和视图
            View titleRoot = findViewById(MResource.getIdByName(mContext, "id", "title_root"));
            int offsetX = screenWidth / 2;
            int offsetY = 0;
            // Same offset formula as the idle handler: the title height in landscape, or 1.5 times
            // it in portrait, so 100 pixels gives 150.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                offsetY = titleRoot.getHeight();
            } else {
                offsetY = titleRoot.getHeight() / 2 + titleRoot.getHeight();
            }
            recordTimeWindow.showAtLocation(titleRoot, Gravity.TOP, 0, offsetY);
        }
    }

    /**
     * 播放窗口的全屏切换
     *
     */
    private void screenToSwitch() {
        // Only these two requested orientations are handled; any other value, such as unspecified,
        // leaves the screen as it is. Each switch posts message 63 500 ms later, carrying the
        // target orientation, so setTipViewLayout runs after the rotation.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Message msg = Message.obtain();
            msg.arg1 = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            msg.what = 63;
            handler.sendMessageDelayed(msg, 500);
            // Portrait brings back the title and the control bar and restores the status-bar tint;
            // landscape hides both and turns the tint off.
            titleView.setVisibility(View.VISIBLE);
            findViewById(MResource.getIdByName(mContext, "id", "controlView_LL")).setVisibility(View.VISIBLE);
            fullScreenChange(true);
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setStatusBarTintResource(MResource.getIdByName(mContext, "color", "itk_navigation"));
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Message msg = Message.obtain();
            msg.arg1 = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            msg.what = 63;
            handler.sendMessageDelayed(msg, 500);
            titleView.setVisibility(View.GONE);
            findViewById(MResource.getIdByName(mContext, "id", "controlView_LL")).setVisibility(View.GONE);
            fullScreenChange(false);
            mTintManager.setStatusBarTintEnabled(false);
        }
    }

    /**
     * 权限回调
     *
     * @param requestCode  requestCode
     * @param permissions  permissions
     * @param grantResults 结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Passes the result unchanged to MediaActivity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void scrollBy(int xOffset, int yOffset) {
        // Forwards both offsets to controlUDPSocket unchanged.
        controlUDPSocket.scrollBy(xOffset, yOffset);
    }
}
