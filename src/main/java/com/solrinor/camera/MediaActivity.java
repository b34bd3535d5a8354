/*
 * Base activity for playing a device video stream. It sets up the window, screen metrics, a
 * record-time popup and a one-button tip dialog, and subclasses supply the controls through the
 * abstract hooks. One Handler receives message codes, most looked up by name through MResource,
 * and uses them to step a connection progress percentage, show error dialogs, refresh bitrate text
 * every second and track recording time. Background runnables detect the NAT type and then post a
 * signed request to the business server. On success the handler opens a ControlUdpSocket with the
 * returned server info. Exit, and pause unless isPermissions is set, tear down the socket, the
 * timers and the countdown thread on a worker thread.
 */
package com.solrinor.camera;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrinor.bean.ImageBean;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.ServerInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.camera.baseView.CustomDialog;
import com.solrinor.camera.baseView.OnScreenHint;
import com.solrinor.camera.baseView.SystemBarTintManager;
import com.solrinor.mediaVideo.PlaybackManager;
import com.solrinor.mediaVideo.MatrixState;
import com.solrinor.mediaVideo.StreamManager;
import com.solrinor.mediaVideo.VideoFrame;
import com.solrinor.net.ControlUdpSocket;
import com.solrinor.net.NetRequest;
import com.solrinor.util.CheckNatType;
import com.solrinor.util.MResource;
import com.solrinor.util.NetChannelUtils;
import com.solrinor.util.SHA1Util;
import com.solrinor.util.ScreenShot;
import com.solrinor.util.UtilParam;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses must implement the five abstract hooks at the end. MyHandleMessage sees every handler
 * message before the base class handles it.
 */
public abstract class MediaActivity extends Activity {

    public static int Surface_width;
    public static int Surface_height;
    public static Object render_Lock = new Object();
    private String TAG = MediaActivity.class.getSimpleName();
    public static final int UPDATA_CAMERA_PARAM = 10;
    /**
     * Screen size in pixels, read in onCreate and again on each orientation change; getScreenSize
     * derives the control and bitrate sizes below from it.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int vedio_width;
    public static int vedio_height;
    public Context mContext;
    private Context rContext;
    /**
     * Static reference to the most recently created instance; showTipPopup checks this activity's
     * finishing state, not only its own.
     */
    public static Activity activity;
    public ImageView imageAlert;
    public TextView tvAlert;
    public MatrixState myMatrixState = new MatrixState();
    /**
     * Layout sizes computed in getScreenSize, all as fractions of the current screen size.
     */
    public static int controlHeight = 0;
    public static int shotRightHeight = 0;
    public static int bitRateHeight = 0;
    public static int bitRateWidth = 0;
    public static int bitRateX = 0;
    public static int bitRateY = 0;
    public ImageView previewImg;
    public LinearLayout voice_rcd_hint_alert;
    public static float x_scale = 1.0f;
    public static float y_scale = 1.0f;
    public static boolean video_playback = false;
    public static int playbackGap = 0;
    /**
     * Small plain constants compared directly with msg.what, alongside the codes that are resolved
     * by resource name.
     */
    private static final int Network__ERROR = -2;
    private static final int YWServer__ERROR = -1;
    private static final int ZZServer_Response_ERROR = 3;
    public static int bitRate = 0;
    public static String playVideoInitTime = "0";
    private static final int request_Success = 0;
    private static final int request_Fail = 1;
    /**
     * Built on every business-server request, either from a fixed prefix or from uid and pcode,
     * and then signed into the token.
     */
    private static String UMAC = "";
    public static boolean isPlay = false;
    // 每次转发时长，分钟为单位
    public static int transitTime = -1;
    public PopupWindow controlerBottom = null;
    public PopupWindow controlerTop = null;
    public PopupWindow controlerBottomV = null;
    /**
     * Set to true only when the server reports the device as not online.
     */
    boolean isOffLine = false;// 设备不在线
    public boolean isPlayEnd = false;
    /**
     * Set when rendering starts; exitApp hands back a snapshot bitmap only when this is true.
     */
    public boolean isPlayStart = false; // 是否已经在播放数据了
    /**
     * Session id; goes into the request, into the HMAC input and into ImageBean on exit.
     */
    public String sid = "";
    public int viewStatus = -1;

    /**
     * Written by conn_YWServer on its worker thread and read by the request_Success branch after
     * that message is posted.
     */
    ServerInfoBean serverBean = null;
    /**
     * Set by initData; a value of 0 makes controlHeight one sixth of the screen height instead of
     * one quarter.
     */
    private int videoStatus = -1;
    /**
     * Counters saved at the previous one-second tick, so each tick shows only the change since
     * then; onResume resets both to 0.
     */
    private int oldRenderFrames = 0;
    private int oldReceiveByteCount = 0;
    private MovingAverage kbpsStatistics = new MovingAverage();
    private MovingAverage framesStatistics = new MovingAverage();

    /**
     * Elapsed-realtime mark from onCreate, used for the "played seconds" figure in the debug text.
     */
    long startTime;

    //录制视频相关
    public TextView video_record_time_txt;
    public boolean isRecordingVideo = false;
    /**
     * Seconds counted by the record timer on its own thread; reset to 0 only once a save finishes.
     */
    public int recordTotalTime = 0; // 记录秒
    public View recordTimeView = null;
    public PopupWindow recordTimeWindow = null;
    private ImageView record_img;
    private Timer recordTimer;

    /**
     * Initially "0", then copied from UserInfoBean's video status on each update tick;
     * conn_YWServer reads this field to choose the UMAC form.
     */
    public String status = "0";
    //自定义toast .
    private OnScreenHint mOnScreenHint;

    protected SystemBarTintManager mTintManager;
    public boolean isZoomIn = false;

    public boolean isExitPlay = false;
    public boolean isPermissions = false;
    /**
     * Set by onPause once teardown has started.
     */
    private boolean isOnStop = false;

    private boolean isShowZoomTip = false;
    /**
     * Created when the activity object is built, so it runs on that thread's looper. Each message
     * first goes to the subclass's MyHandleMessage and then down this chain. The chain resolves
     * every resource-named code again on each comparison.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MyHandleMessage(msg);
            if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_ZOOM_TIP")) {
                if (isPlay && !isShowZoomTip) {

                }
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_ZOOM_IN_OR_OUT")) {
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_BACKVIDEO_END")) {
                // This and the error branches below show the one-button tip dialog; its OK button
                // exits the activity.
                showTipPopup(getString(MResource.getIdByName(rContext, "string", "itk_media_video_play_end")));
            } else if (msg.what == YWServer__ERROR) {
                showTipPopup(getString(MResource.getIdByName(rContext, "string", "itk_normal_network_anomalies")));
            } else if (msg.what == Network__ERROR) {
                showTipPopup(getString(MResource.getIdByName(rContext, "string", "itk_media_video_net_error")));
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_NET_CHECK_START")) {
                // setText receives a string resource id here, so the resource text is shown and
                // not a number.
                proTv.setText(MResource.getIdByName(rContext, "string", "itk_media_init_net_status"));
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_YW")) {
                // Each connection phase re-posts itself to add 1% per step up to that phase's cap.
                // For example, CONNECT_YW adds 1% every 30 ms, so from 0 it reaches 30% in about
                // 0.9 s. Later phases cap at 60, 65, 70, 85, 95 and 99.
                if (progress < 30) {
                    progress++;
                    handler.sendEmptyMessageDelayed(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_YW"), 30);
                }
                proTv.setText(progress + "%");
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_NWZL")) {
                // Cancels the earlier phase's pending step so that only one ramp moves the
                // percentage at a time.
                handler.removeMessages(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_YW"));
                if (progress < 60) {
                    progress++;
                    handler.sendEmptyMessageDelayed(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_NWZL"), 100);
                }
                proTv.setText(progress + "%");
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_DKYS")) {
                handler.removeMessages(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_YW"));
                if (progress < 65) {
                    progress++;
                    handler.sendEmptyMessageDelayed(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_DKYS"), 100);
                }
                proTv.setText(progress + "%");
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_DD")) {
                handler.removeMessages(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_YW"));
                if (progress < 70) {
                    progress++;
                    handler.sendEmptyMessageDelayed(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_DD"), 100);
                }
                proTv.setText(progress + "%");
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_ZZ")) {
                handler.removeMessages(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_YW"));
                if (progress < 85) {
                    progress++;
                    handler.sendEmptyMessageDelayed(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_ZZ"), 100);
                }
                proTv.setText(progress + "%");
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_CAMERA")) {
                // The camera phase stops all four intermediate ramps, whichever of them is
                // running.
                handler.removeMessages(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_NWZL"));
                handler.removeMessages(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_DKYS"));
                handler.removeMessages(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_DD"));
                handler.removeMessages(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_ZZ"));
                if (progress < 95) {
                    progress++;
                    handler.sendEmptyMessageDelayed(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_CAMERA"), 100);
                }
                proTv.setText(progress + "%");
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_LOADING_DATA")) {
                // Loading data adds 1% per second up to 99%; only START_RENDER cancels it.
                handler.removeMessages(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_CAMERA"));
                if (progress < 99) {
                    progress++;
                    handler.sendEmptyMessageDelayed(MResource.getIdByName(rContext, "id", "ITK_MEDIA_LOADING_DATA"), 1000);
                }
                proTv.setText(progress + "%");
            } else if (msg.what == request_Success) {
                // Runs on the handler's thread after conn_YWServer has filled serverBean, so the
                // socket connects with the server info just received.
                controlUDPSocket = new ControlUdpSocket(MediaActivity.this);
                controlUDPSocket.connect(serverBean, true);
                String videoStatus = UserInfoBean.getInstance().getVideoStatus();
                // In status "0" the shown start time is taken from screenShot's current-data
                // string.
                if (videoStatus != null && videoStatus.equals("0")) {
                    playVideoInitTime = screenShot.getCurrentData();
                }
            } else if (msg.what == request_Fail) {
                showTipPopup(getString(MResource.getIdByName(rContext, "string", "itk_media_live_loading_failed")));
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_NOT_ONLINE")) {
                showTipPopup(getString(MResource.getIdByName(rContext, "string", "itk_media_live_dev_offline")));
                // Marks the device offline after showing the tip.
                isOffLine = true;
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_BACKVIDEO_FILE_EMPTY")) {
                showTipPopup(getString(MResource.getIdByName(rContext, "string", "itk_media_video_no_file")));
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_NO_SDCARD")) {
                showTipPopup(getString(MResource.getIdByName(rContext, "string", "itk_dev_list_video_no_sd_card")));
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_NODEV")) {
                showTipPopup(getString(MResource.getIdByName(rContext, "string", "itk_media_live_not_find_dev")));
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_ERROR")) {
                showTipPopup(getString(MResource.getIdByName(rContext, "string", "itk_media_live_data_error")));
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_UPDATE_TIME")) {
                // Posted every second by MyTimerTask while rendering; it works out bitrate and
                // frame rate from the socket's cumulative counters.
                if (isPlay) {
                    String conn = "";
                    // Link types 1 to 5 map to labels for the debug text; any other value leaves
                    // the label empty.
                    switch (UtilParam.Media_Link_Type) {
                        case 1:
                            conn = "离线";
                            break;
                        case 2:
                            conn = "内网";
                            break;
                        case 3:
                            conn = "端口映射";
                            break;
                        case 4://NAT打洞
                            conn = "NAT";
                            break;
                        case 5://中转
                            conn = "中转";
                            break;
                    }
                    MediaActivity.this.status = UserInfoBean.getInstance().getVideoStatus();
                    // Returning here leaves the old counters in place, so the next tick's change
                    // covers two seconds.
                    if (null == MediaActivity.this.status) {
                        return;
                    }
                    // Byte change times 8, divided by 1000, then by 8, with integer division at
                    // each step. A change of 50000 bytes gives 400000, then 400, then 50, shown as
                    // "50k/s"; a change of 900 bytes gives 0.
                    int kbpsValue = (controlUDPSocket.receiver.receiveByteCount - oldReceiveByteCount) * 8 / 1000 / 8;
                    // Frames rendered since the last tick go into the ten-sample moving average.
                    int fps = controlUDPSocket.renderer.renderFrameCount - oldRenderFrames;

                    framesStatistics.add(fps);
                    int avgFrames = framesStatistics.average();

                    String kbps = kbpsValue + "k/s\n";
                    // The baselines must be saved after both changes are computed, or the next
                    // tick would measure from the wrong point.
                    oldRenderFrames = controlUDPSocket.renderer.renderFrameCount;
                    oldReceiveByteCount = controlUDPSocket.receiver.receiveByteCount;

                    System.out.println(TAG + "--playVideoInitTime-->" + playVideoInitTime);
                    if (UtilParam.isShowParametersInfo) {
                        // Detailed text: start time, rate, transport and link type, network
                        // channel, target address, drawing method and seconds since onCreate.
                        String show = playVideoInitTime + "\n" + kbps + (UtilParam.USE_TCP_UDP ? "TCP" : "UDP") + "/" + conn + "\n\r网络类型：" + NetChannelUtils.CHANNEL_NAME + "\n\r目标：" + UtilParam.Aim_ip + ":" + UtilParam.Aim_port + "\n\r绘画方式：" + (UtilParam.isSupportOpengl20 ? "opengl20" : "canvas") + "\n\r已播放 " + (SystemClock.elapsedRealtime() - startTime) / 1000 + " 秒";
                        txtTime.setText(show);
                    } else {
                        txtTime.setText(kbps);
                    }
                    if (status.equals("0"))
                        playVideoInitTime = screenShot.getCurrentData();
                }
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_COUNTDOWN")) {
                if (isPlay)
                    txtCountDown.setText((msg.arg1 < 10 ? ("0" + msg.arg1) : (msg.arg1 + "")) + ":" + (msg.arg2 < 10 ? ("0" + msg.arg2) : (msg.arg2 + "") + ""));
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_COUNTDOWN_EXIT")) {
                exitActivity();
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_CHECK_NET_FINISH")) {//检测完NAT
                // After the NAT check finishes, the first progress ramp starts and the
                // business-server request runs on a new thread so the UI thread never waits on the
                // network.
                handler.sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_MEDIA_CONNECT_YW"));
                new Thread(conn_YWServer).start();
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_START_RENDER")) {
                // A new Timer fires the update tick at once and then every 1000 ms; the loading
                // ramp, the progress view and the preview image are then removed.
                task = new MyTimerTask();
                timer = new Timer();
                timer.schedule(task, 0, 1000);
                txtTime.setVisibility(View.VISIBLE);
                isPlayStart = true;
                handler.removeMessages(MResource.getIdByName(rContext, "id", "ITK_MEDIA_LOADING_DATA"));
                dismissDialog();
                hideControllerDelay();
                if (null != previewImg) {
                    previewImg.setVisibility(View.GONE);

                }
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_SHOW_CONTROL_BAR")) {
                showControllerPopWindow();
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_MEDIA_SEND_SCROLL")) {
                scrollBy(msg.arg1, msg.arg2);
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_VIDEO_UPDATE_RECORD_TIME")) {
                updateRecordTime();
            } else if (msg.what == 19) {
                voice_rcd_hint_alert.setVisibility(View.GONE);
            } else if (msg.what == 100) {
                exitApp();
            } else if (msg.what == MResource.getIdByName(rContext, "id", "ITK_SAVE_MP4_OK")) {
                // The save finished on its worker thread; the duration is cleared and the success
                // toast replaces the progress hint.
                recordTotalTime = 0;
                showCustomToast(MResource.getIdByName(rContext, "string", "itk_video_record_saved"), MResource.getIdByName(rContext, "mipmap", "itk_success"));
            }
        }
    };

    private TextView titleTvDialog, contextTvDialog;
    private Button okBtnDialog, cancelBtnDialog;
    private CustomDialog callDialog;
    private View line1;

    /**
     * Replaced on each START_RENDER and cancelled in onPause and unInit.
     */
    Timer timer;
    MyTimerTask task;

    /**
     * Runs on the Timer thread and only posts a message, so all view updates happen on the
     * handler's thread.
     */
    public class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_MEDIA_UPDATE_TIME"));
        }
    }

    /**
     * Sliding average over the last ten added values, with the sum kept up to date on each add.
     */
    private class MovingAverage {
        public final int windowSize = 10;
        ArrayList<Integer> samples;
        private int count = 0;
        private int sum = 0;

        private MovingAverage() {
            samples = new ArrayList<Integer>();
        }

        /**
         * Once there are more than ten samples the oldest is removed from the sum and count stays
         * at 10. Adding 1 through 11 leaves the sum of 2..11 = 65 and count 10, so average gives
         * 6.
         */
        private void add(int val) {

            samples.add(val);
            sum += val;

            if (samples.size() > windowSize) {
                sum -= samples.remove(0);
            } else {
                ++count;
            }
        }

        /**
         * Integer division; with no samples count is forced to 1, so the result is 0 and no
         * division by zero occurs.
         */
        private int average() {
            if (count == 0) {
                count = 1;
            }
            int avg = sum / count;
            return avg;
        }
    }

    public enum STYLE {
        STYLE_0,
        STYLE_1,
    }

    /**
     * Static layout style shared by all instances; it starts as STYLE_0.
     */
    public static STYLE layout_style = STYLE.STYLE_0;

    TextView txtTime, txtCountDown;

    public ScreenShot screenShot;

    /**
     * Must run after setContentView, because it looks up views. videoStatus is set first, because
     * getScreenSize reads it and then calls the subclass's updateControllerPopWindow.
     */
    public void initData(int p) {
        videoStatus = p;
        getScreenSize();
        txtTime = (TextView) findViewById(MResource.getIdByName(rContext, "id", "txt_video_timer"));
        txtTime.setVisibility(View.VISIBLE);
        // A colour with alpha 0 makes the timer text's background fully transparent.
        txtTime.setBackgroundColor(Color.argb(0, 0, 0, 0));
        txtCountDown = (TextView) findViewById(MResource.getIdByName(rContext, "id", "txt_countDown"));
        initProgressBarDialogView();
    }

    public int progress = 0;
    public TextView proTv;
    public View proView;

    /**
     * findViewById returns null when the layout has no such id, which is why dismissDialog checks
     * proView.
     */
    private void initProgressBarDialogView() {
        proTv = (TextView) findViewById(MResource.getIdByName(rContext, "id", "proTv"));
        proView = findViewById(MResource.getIdByName(rContext, "id", "proView"));

    }

    private void dismissDialog() {

        if (proView != null)
            proView.setVisibility(View.GONE);

    }

    /**
     * rContext is assigned first because every MResource lookup below takes it. The layout is set
     * before the dialog and popup views are built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        rContext = this;
        activity = this;

        // From API 23 the content is laid out behind the status bar.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(option);
        }
        // Keeps the screen on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(MResource.getIdByName(rContext, "layout", "itk_activity_play_video"));


        if (android.os.Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);    //设置状态栏透明
        }

        mTintManager = new SystemBarTintManager(this);

        // Called here for its side effect; the returned channel is not kept.
        NetChannelUtils.getNetChannel(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        startTime = SystemClock.elapsedRealtime();

        // The record-time popup is inflated once and reused; its timer text and blinking image are
        // kept for updateRecordTime.
        recordTimeView = getLayoutInflater().inflate(MResource.getIdByName(rContext, "layout", "itk_video_record_time"), null);
        recordTimeWindow = new PopupWindow(recordTimeView);
        video_record_time_txt = (TextView) recordTimeView.findViewById(MResource.getIdByName(rContext, "id", "video_record_time_txt"));
        record_img = (ImageView) recordTimeView.findViewById(MResource.getIdByName(rContext, "id", "record_img"));

        screenShot = new ScreenShot();
        inticallDialog();

        // Stored in a shared UtilParam flag that the debug text shows as opengl20 or canvas.
        UtilParam.isSupportOpengl20 = detectOpenGLES20();
    }

    /**
     * reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means 2.0; a device
     * reporting 0x30000 also passes.
     */
    private boolean detectOpenGLES20() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return (info.reqGlEsVersion >= 0x20000);
    }

    /**
     * Adds the draw-system-bar-backgrounds flag and a light status bar. The translucent-status bit
     * is then set or cleared through the attributes, depending on on, and written back by
     * setAttributes.
     */
    private void setTranslucentStatus(boolean on) {
        if (Build.VERSION.SDK_INT >= 19) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        }
    }


    /**
     * Looks up a platform-variant layout-params class and its dark-mode flag by reflection. Where
     * the class or method is absent, the exception is printed and the window is left as it was.
     */
    public void setStatusBarDarkMode(boolean darkMode, Activity activity) {
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            int darkModeFlag = 0;
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(activity.getWindow(), darkMode ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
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

    /**
     * Back goes through exitApp, which saves any recording and hands back the snapshot before
     * finishing.
     */
    @Override
    public void onBackPressed() {
        exitActivity();
    }

    /**
     * Zeroes the per-second baselines and resumes the socket if one exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        oldRenderFrames = 0;
        oldReceiveByteCount = 0;
        if (controlUDPSocket != null)
            controlUDPSocket.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Teardown is skipped when isPermissions is true. Otherwise the timers stop and the socket
        // pauses, and the socket is closed and the players released on a new thread so the main
        // thread does not wait for them.
        if (!isPermissions) {
            if (task != null)
                task.cancel();
            if (timer != null)
                timer.cancel();
            if (controlUDPSocket != null) {
                controlUDPSocket.pause();
            }
            isOnStop = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    unInit(false);
                }
            }).start();
        }
    }

    /**
     * Dismisses the dialog and the top and bottom popups so that no window stays attached to the
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (callDialog != null) {
            callDialog.dismiss();
        }
        if (controlerBottom != null)
            controlerBottom.dismiss();
        if (controlerTop != null)
            controlerTop.dismiss();
        dismissDialog();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            com.solrinor.log.LogUtil.log(TAG, "屏幕布局模式为横排时！！！！！！");
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            com.solrinor.log.LogUtil.log(TAG, "屏幕布局模式为竖屏时！！！！！！");
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;

        } else {
            return;
        }
        getScreenSize();
        if (controlUDPSocket != null)
            controlUDPSocket.onScreenSizeChanged();
        isZoomIn = false;
    }

    /**
     * Copies the view's current size into margin params with left and top set to x and y, and
     * right and bottom set to x plus width and y plus height. For x=10, y=20 and a 100x50 view the
     * margins are 10, 20, 110, 70. The result is applied as RelativeLayout params.
     */
    private void setLayout(View view, int x, int y) {
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
                view.getLayoutParams());
        margin.setMargins(x, y, x + margin.width, y + margin.height);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                margin);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Created in the request_Success branch; used from the handler, the lifecycle callbacks and
     * the worker threads that run unInit.
     */
    ControlUdpSocket controlUDPSocket;

    public void unInit() {
        unInit(true);
    }

    /**
     * The isExit flag is not read. The socket is closed first, then the timers stop. The countdown
     * flag is cleared before the interrupt so that a sleeping countdown wakes and leaves its loop.
     * Finally both player singletons are released.
     */
    public void unInit(boolean isExit) {
        if (controlUDPSocket != null) {
            controlUDPSocket.close();
        }

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        if (task != null) {
            task.cancel();
            task = null;
        }


        countDownRun_run = false;
        if (countDownRun != null) {
            countDownRun.interrupt();
        }

        PlaybackManager.getInstance().release();
        StreamManager.getInstance().release();

    }

    /**
     * With screenHeight 1080, videoStatus 0 gives controlHeight 180 and any other value gives 270.
     * A landscape 1920x1080 screen gives bitRateHeight 360, bitRateWidth 320 and bitRateX 960.
     */
    void getScreenSize() {
        int height = videoStatus == 0 ? 6 : 4;
        controlHeight = screenHeight / height;
        shotRightHeight = screenHeight / 2;

        {
            if (screenWidth > screenHeight) {
                bitRateHeight = screenHeight / 3;
                bitRateWidth = screenWidth / 6;
                bitRateX = screenWidth / 2;

            } else {
                bitRateX = screenWidth / 2;
                bitRateHeight = screenHeight / 6;
                bitRateWidth = screenWidth / 4;
            }
        }
        updateControllerPopWindow();
    }


    void exitActivity() {
        exitApp();
    }

    /**
     * Any recording is closed first so that its file is saved. unInit runs on its own thread while
     * this method goes on, so finish can happen before teardown ends. A snapshot goes back through
     * ImageBean, with RESULT_OK, only when rendering had started and a bitmap and sid exist;
     * otherwise ImageBean is cleared.
     */
    private void exitApp() {
        if (isRecordingVideo) {
            isRecordingVideo = false;
            closeMp4File();
        }
        destroyToast();
        new Thread(new Runnable() {
            @Override
            public void run() {
                unInit();
            }
        }).start();

        isExitPlay = true;

        Bitmap b;
        if (isPlayStart) {
            if (controlUDPSocket != null && controlUDPSocket.renderer != null) {
                b = controlUDPSocket.renderer.getBitmap();
            } else {
                b = null;
            }
            if (b != null && sid != null) {
                ImageBean.getInstance().setBitmap(b);
                ImageBean.getInstance().setSid(sid);
                Bundle bundle = new Bundle();
                setResult(RESULT_OK, this.getIntent().putExtras(bundle));
            } else {
                ImageBean.getInstance().setBitmap(null);
                ImageBean.getInstance().setSid(null);
            }
        } else {
            ImageBean.getInstance().setBitmap(null);
            ImageBean.getInstance().setSid(null);
        }
        finish();
    }

    /**
     * The isAlive check only prevents starting the thread a second time while it is still running.
     */
    public void startCountDown() {
        if (!countDownRun.isAlive()) {
            countDownRun.start();
        }
    }

    /**
     * Cleared by unInit to stop the countdown loop.
     */
    boolean countDownRun_run = true;

    Thread countDownRun = new Thread() {
        @Override
        public void run() {
            // With transitTime 2 the count starts at 120 and posts 2:00 down to 0:00, 121 messages
            // about a second apart. The default -1 makes it 3.
            int time = transitTime * 60;
            if (time <= 0)
                time = 3;
            int m = 0, s = 0;
            for (; time >= 0 && countDownRun_run; time--) {

                // For time 125 this gives minute 2 and second 5.
                m = (int) Math.floor((double) time / 60); // 分
                s = (int) Math.floor((double) time % 60); // 秒
                Message msg = handler.obtainMessage();
                msg.arg1 = m;
                msg.arg2 = s;
                msg.what = MResource.getIdByName(rContext, "id", "ITK_MEDIA_COUNTDOWN_UPDATE_TIME");
                handler.sendMessage(msg);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // 倒计时走完才退出，被中止时不退出
            if (time <= 0)
                handler.sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_MEDIA_COUNTDOWN_EXIT"));
        }
    };

    public Handler getHandler() {
        return handler;
    }

    /***
     * 检测NAT
     **/
    Runnable CheckNatTypeRun = new Runnable() {
        @Override
        public void run() {
            CheckNatType.firstIP = ServerInfoBean.getInstance().getFirstDetectionIP();
            CheckNatType.firstTcpPort = ServerInfoBean.getInstance().getFirstDetectionPortTcp();
            CheckNatType.firstUdpPort = ServerInfoBean.getInstance().getFirstDetectionPortUdp();
            CheckNatType.secondIP = ServerInfoBean.getInstance().getSecondDetectionIP();
            CheckNatType.secondUdpPort = ServerInfoBean.getInstance().getSecondDetectionPortUdp();
            int natType = CheckNatType.checgNatType(MediaActivity.this);
            int status = CheckNatType.CheckTcp();
            CheckNatType.closeRec();
            UserInfoBean.getInstance().setTcpType(status);
            UserInfoBean.getInstance().setNatType(natType);
            UserInfoBean.getInstance().setCurrentWifiName(getInfo());
            UserInfoBean.getInstance().setNetCheckFinish(true);
            handler.sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_CHECK_NET_FINISH"));
        }
    };

    /***
     * 连接业务服务器
     **/
    Runnable conn_YWServer = new Runnable() {
        @Override
        public void run() {
            UserInfoBean userInfoBean = UserInfoBean.getInstance();
            String video = userInfoBean.getVideoStatus();
            String time = userInfoBean.getPlayBackDate();
            String localIP = CheckNatType.getLocalIP(MediaActivity.this);    //获取本地内网IP
            String pcode = UserInfoBean.getInstance().getPcode();    //获取设备码
            String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;    //账号+设备码
            UserInfoBean.getInstance().getUid();
            // status here is the activity's String field, because the local int status is declared
            // further down. Status "2" or "3" selects the fixed-prefix form of UMAC.
            if (status.equals("2") || status.equals("3")) {
                UMAC = "13800138000," + userInfoBean.getMacAddress();
            } else {
                UMAC = uid + "," + userInfoBean.getMacAddress();
            }

            int netChannel = NetChannelUtils.getNetChannel(MediaActivity.this); //获取网络类型
            String DN = "YOUR_HMAC_KEY";
            // Hex HMAC-SHA1 of sid followed by UMAC, sent as the token parameter.
            String token = SHA1Util.hex_hmac_sha1(DN, sid + UMAC);
            //调融合接口需要的参数
            int natType = userInfoBean.getNatType();
            // From here on, status is the local TCP-type result from the NAT check and shadows the
            // field.
            int status = userInfoBean.getTcpType();
            Map<String, String> valuePairs = new HashMap<String, String>();
            // The extra "test" parameter is sent only when the info name is exactly
            // "solrinor_Network".
            if (UtilParam.getInfoName(mContext).equals("solrinor_Network")) {
                valuePairs.put("test", "android");
            }
            valuePairs.put("uid", uid);
            valuePairs.put("sid", sid);
            valuePairs.put("umac", UMAC);
            valuePairs.put("pcode", pcode);
            valuePairs.put("net", netChannel + "");     //网络方式
            valuePairs.put("status", status + "");  //TCP /UDP
            valuePairs.put("type", natType + "");    //NAT类型
            valuePairs.put("inner", localIP);    // 内网ip
            valuePairs.put("play", video);
            valuePairs.put("date", time);
            valuePairs.put("token", token);
            SolrinorJsonBean json = NetRequest.post(mContext, "partnerCurrent.do", valuePairs);
            // A null reply is reported as a business-server error.
            if (json == null) {
                handler.sendEmptyMessage(YWServer__ERROR);
                return;
            }

            // On "OK" the biz payload is decoded with the returned sk. The server's detection,
            // link and relay endpoints are stored before request_Success is posted, so the handler
            // branch sees them.
            if (json.getStatus().trim().equalsIgnoreCase("OK")) {
                String sk = json.getSk();
                SolrinorJsonBean dto = NetRequest.decode(json.getBiz(), sk, "partnerCurrent.do");
                serverBean = dto.getServerBean();
                if (serverBean != null) {
                    // Sets the countdown length in minutes for later countdown runs.
                    transitTime = serverBean.getTransVideoLong(); //每次转发时长
                    video = serverBean.getVideoStatus();

                    CheckNatType.firstIP = serverBean.getFirstDetectionIP();
                    CheckNatType.firstTcpPort = serverBean.getFirstDetectionPortTcp();
                    CheckNatType.firstUdpPort = serverBean.getFirstDetectionPortUdp();
                    CheckNatType.secondIP = serverBean.getSecondDetectionIP();
                    CheckNatType.secondUdpPort = serverBean.getSecondDetectionPortUdp();

                    userInfoBean.setCL_server_ip(serverBean.getLinkIP());
                    userInfoBean.setCL_server_tcp_port(serverBean.getLinkPort());

                    userInfoBean.setZZ_server_ip(serverBean.getTranIP());
                    userInfoBean.setZZ_server_tcp_port(serverBean.getTranPortTcp());
                    userInfoBean.setZZ_server_udp_port(serverBean.getTranPortUdp());
                    handler.sendEmptyMessage(request_Success);
                } else {
                    handler.sendEmptyMessage(request_Fail);
                }

            } else if (json.getStatus().trim().equalsIgnoreCase("ERROR")) {
                String errorMsg = json.getErrorMsg();
                if (errorMsg == null) {
                    handler.sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_MEDIA_ERROR"));
                    return;
                }
                if (errorMsg.equals("NO-VIDEO")) {
                    handler.sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_BACKVIDEO_FILE_EMPTY"));
                } else if (errorMsg.equals("NO-SDCARD")) {
                    handler.sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_MEDIA_NO_SDCARD"));
                } else if (errorMsg.equals("NOT-ONLINE")) {
                    handler.sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_MEDIA_NOT_ONLINE"));

                } else if (errorMsg.equals("NODEV")) {
                    handler.sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_MEDIA_NODEV"));
                } else if (errorMsg.equals("ERROR-DATA") || errorMsg.equals("NOREL") || errorMsg.equals("ERROR-TOKEN")) {
                    handler.sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_MEDIA_ERROR"));
                } else if (errorMsg.equals("TIME-OUT")) {
                    handler.sendEmptyMessage(request_Fail);
                } else {
                    handler.sendEmptyMessage(request_Fail);
                }
            } else {
                handler.sendEmptyMessage(request_Fail);
            }
        }
    };

    /**
     * A true argument clears fullscreen and stores false under "fullScreen"; false sets fullscreen
     * and stores true. commit writes the preference synchronously.
     */
    public void fullScreenChange(boolean full) {
        SharedPreferences mprefs = PreferenceManager.getDefaultSharedPreferences(this);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        System.out.println("fullScreen的值:" + full);
        if (full) {
            // 非全屏
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(params);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            mprefs.edit().putBoolean("fullScreen", false).commit();
        } else {
            // 全屏
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            mprefs.edit().putBoolean("fullScreen", true).commit();
        }
    }

    public void saveData(byte[] data) {
    }

    /**
     * Time keeps months from 0, so 1 is added; month and day are not padded. Hour, minute and
     * second are zero-padded (hour 9 becomes "09"). The result has the form year-month-day HH:MM
     * SS, with a space before the seconds.
     */
    public static String getVideoBackData(int second, int minute, int hour, int monthDay, int month, int year) {
        Time t = new Time();
        t.set(second, minute, hour, monthDay, month, year);
        String h = t.year + "-";
        String m0 = (t.month + 1) + "-";
        String m1 = t.monthDay + " ";
        String m2 = (t.hour < 10 ? ("0" + t.hour) : (t.hour + "") + "") + ":";
        String m3 = (t.minute < 10 ? ("0" + t.minute) : (t.minute + "") + "") + " ";
        String m4 = (t.second < 10 ? ("0" + t.second) : (t.second + "") + "") + "";
        return h + m0 + m1 + m2 + m3 + m4;
    }

    /**
     * Returns the SSID from WifiManager's current connection info, as that call reports it.
     */
    String getInfo() {
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiMgr.getConnectionInfo().getSSID();
    }

    /*** 录制视频部分 **/
    private String mp4Path = "";
    private String mp4Name = "";
    private boolean isFirstWriteData = true;

    /**
     * Takes frame rate, size, SPS and PPS from UserInfoBean and the audio sample rate from
     * UtilParam, and creates a new MP4 under ScreenShotPath with a generated name.
     */
    public void createMp4File() {
        UserInfoBean bean = UserInfoBean.getInstance();
        int fps = bean.getFrame();
        int width = bean.getVideoWidth();
        int heigth = bean.getVideoHeight();
        byte[] sps = bean.getSps();
        byte[] pps = bean.getPps();
        int aud_SampleRate = UtilParam.audioSampleRateInHz;
        mp4Path = UtilParam.ScreenShotPath;
        mp4Name = com.solrinor.capture.video.Mp4Recorder.newFileName();
        com.solrinor.capture.video.Mp4Recorder.create(mp4Path, mp4Name, fps, width, heigth, sps, pps, sps.length, pps.length, aud_SampleRate);
    }

    public void dismissFailDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    Dialog dialog;

    /**
     * Leading P-frames are dropped until the first I-frame, which also starts the record timer.
     * For the order P, P, I, P the first two are skipped and the last two are written.
     */
    public void writeMp4Data(VideoFrame recvframe) {
        int i_flag = recvframe.getbIFrame() ? 1 : 0;

        if (isFirstWriteData && (i_flag == 0)) {
            // 第一次数据为 P 时，过掉
            return;
        }
        if (isFirstWriteData && (i_flag == 1)) {
            // 第一次数据为 I 后，开始计时
            starteRecordTimer();
        }
        isFirstWriteData = false;
        com.solrinor.capture.video.Mp4Recorder.writeVideo(recvframe.getData(), recvframe.getData().length, i_flag);

    }

    /**
     * readResult is passed as the byte count to write from buffer.
     */
    public void writeAudioData(byte[] buffer, int readResult) {
        com.solrinor.capture.video.Mp4Recorder.writeAudio(buffer, readResult);
    }

    /**
     * With more than one counted second the file is closed on a worker thread, with the duration
     * in milliseconds (5 s gives 5000). Otherwise the failure toast is shown and the recorder is
     * closed with true and 0.
     */
    public void closeMp4File() {
        canceRecordTimer();
        isFirstWriteData = true; // 使下次创建时再能丢掉P帧
        if (recordTotalTime > 1) { // 时间不超过1s 就不保存
            showCustomToastProgress(getString(MResource.getIdByName(rContext, "string", "itk_saving")));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    com.solrinor.capture.video.Mp4Recorder.close(mContext, false, recordTotalTime * 1000L);
                    handler.sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_SAVE_MP4_OK"));
                }
            }).start();
        } else {
            showCustomToast(MResource.getIdByName(rContext, "string", "itk_video_record_failed"), MResource.getIdByName(rContext, "mipmap", "itk_error"));
            com.solrinor.capture.video.Mp4Recorder.close(mContext, true, 0L);
        }
        isRecordingVideo = false;

    }


    /**
     * Makes a micro-kind video thumbnail and crops it to 96x96; the option frees the first bitmap.
     */
    private Bitmap getVideoThumbnail(String filePath) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, 96, 96, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        filePath.replace(".mp4", "temp.png");
        return bitmap;
    }

    /**
     * The first tick runs at once, so the count is one ahead of whole seconds elapsed. About one
     * second in it reads 2, which is enough for closeMp4File to save.
     */
    public void starteRecordTimer() {
        recordTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                recordTotalTime++;
                handler.sendEmptyMessage(MResource.getIdByName(rContext, "id", "ITK_VIDEO_UPDATE_RECORD_TIME"));
            }
        };
        recordTimer.schedule(timerTask, 0, 1000);
    }

    /**
     * Stops the tick and resets the shown time to "00:00:00".
     */
    public void canceRecordTimer() {   // 取消录制定时器，并清空录制时间显示
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        video_record_time_txt.setText("00:00:00");
    }

    /**
     * Each tick while recording shows the elapsed time and toggles the red-dot image, making it
     * blink once per second.
     */
    public void updateRecordTime() {
        if (isRecordingVideo) {
            String s = cal(recordTotalTime);
            video_record_time_txt.setText(s);
            if (record_img.getVisibility() == View.VISIBLE) {
                record_img.setVisibility(View.INVISIBLE);
            } else {
                record_img.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 销毁提示信息
     */
    public void destroyToast() {
        if (mOnScreenHint != null) {
            mOnScreenHint.cancel1();
        }
    }

    /**
     * 显示提示信息
     */
    public void showCustomToast(String explain) {
        if (this.isFinishing())
            return;
        if (mOnScreenHint != null) {
            mOnScreenHint.cancel1();
        }
        mOnScreenHint = OnScreenHint.makeText(mContext, explain);
        mOnScreenHint.setDelayed(1500);
        mOnScreenHint.mGravity = Gravity.CENTER;
        mOnScreenHint.show();
    }

    /**
     * 显示提示信息
     */
    public void showCustomToastProgress(String explain) {
        if (this.isFinishing())
            return;
        if (mOnScreenHint != null) {
            mOnScreenHint.cancel1();
        }
        mOnScreenHint = OnScreenHint.makeProgressText(mContext, explain);
        // 3600000 ms is one hour, so the saving hint stays until the next hint replaces it.
        mOnScreenHint.setDelayed(3600000);
        mOnScreenHint.mGravity = Gravity.CENTER;
        mOnScreenHint.show();
    }

    /**
     * 显示提示信息
     */
    public void showCustomToast(int textResource, int iconResource) {
        if (this.isFinishing())
            return;
        if (mOnScreenHint != null) {
            mOnScreenHint.cancel1();
        }
        mOnScreenHint = OnScreenHint.makeText(mContext, textResource, iconResource);
        mOnScreenHint.setDelayed(1500);
        mOnScreenHint.mGravity = Gravity.CENTER;
        mOnScreenHint.show();
    }

    /**
     * 显示提示信息
     */
    public void showCustomToast(String text, int iconResource) {
        if (this.isFinishing())
            return;
        if (mOnScreenHint != null) {
            mOnScreenHint.cancel1();
        }
        mOnScreenHint = OnScreenHint.makeText(mContext, text, iconResource);
        mOnScreenHint.setDelayed(1500);
        mOnScreenHint.mGravity = Gravity.CENTER;
        mOnScreenHint.show();
    }

    /**
     * 显示提示信息
     */
    public void showCustomToast(int textResource, int iconResource, boolean islong) {
        if (this.isFinishing())
            return;
        if (mOnScreenHint != null) {
            mOnScreenHint.cancel1();
        }
        mOnScreenHint = OnScreenHint.makeText(mContext, textResource, iconResource);
        mOnScreenHint.mGravity = Gravity.CENTER;
        // islong gives 1800000 ms, or thirty minutes; otherwise OnScreenHint's own default delay
        // applies.
        if (islong)
            mOnScreenHint.setDelayed(1800000);
        mOnScreenHint.show();
    }

    /**
     * Does nothing unless external storage is mounted and the bitmap is non-null. It creates the
     * IMGPATH directory and replaces any existing file at path. PNG is lossless, so the quality
     * value 90 has no effect.
     */
    private void saveLastBitmap(String path, Bitmap m) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File f = null;
            FileOutputStream fos = null;
            if (m == null) {
                return;
            }
            File dir = new File(UtilParam.IMGPATH);
            if (!dir.exists()) // 目标目录不存在时，创建
                dir.mkdirs();
            f = new File(path);
            if (f.exists())
                f.delete();
            try {
                fos = new FileOutputStream(f);
                m.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    public void setTipViewLayout(int i) {
    }

    /**
     * RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, which halves memory. The stream is
     * closed in finally even if decoding throws.
     */
    public Bitmap readBitMap(int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = mContext.getResources().openRawResource(resId);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Formats seconds as zero-padded HH:MM:SS. For 3725: h=1 leaves 125, then d=2 and s=5, giving
     * "01:02:05". 59 gives "00:00:59" and 3600 gives "01:00:00". Hours of 100 or more print three
     * digits.
     */
    public String cal(int time) {
        int h = 0;
        int d = 0;
        int s = time;
        // Hours are only split off from 3600 on.
        if (time >= 60 * 60) {
            h = time / 3600;
            time = time % 3600;
            if (time != 0) {
                if (time >= 60) {
                    d = time / 60;
                    time = time % 60;
                    if (time != 0) {
                        s = time;
                    } else {
                        s = 0;
                    }
                } else {
                    d = 0;
                    s = time;
                }
            } else {
                d = 0;
                s = 0;
            }
        } else {// 不超过一小时
            d = time / 60;
            time = time % 60;
            if (time != 0) {
                s = time;
            } else {
                s = 0;
            }
        }
        String result = (h >= 10 ? h : ("0" + h)) + ":"
                + (d >= 10 ? d : ("0" + d)) + ":"
                + (s >= 10 ? s : ("0" + s));
        return result;
    }

    /**
     * Sets the same layout in the constructor and on the window, full width and wrapped height,
     * centred.
     */
    private void inticallDialog() {
        callDialog = new CustomDialog(this, MResource.getIdByName(rContext, "style", "itk_dialog_custom"), MResource.getIdByName(rContext, "layout", "itk_dialog_title_content_button"));
        Window window = callDialog.getWindow();
        window.setContentView(MResource.getIdByName(rContext, "layout", "itk_dialog_title_content_button"));

        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        callDialog.setCancelable(false); //这样设置，在点击返回键时，Dialog也不会消失
        initTipDialogView(window);
    }

    /**
     * The cancel button only dismisses; the OK listener is attached by whichever method shows the
     * dialog.
     */
    private void initTipDialogView(Window window) {
        titleTvDialog = (TextView) window.findViewById(MResource.getIdByName(rContext, "id", "tvTitle"));
        contextTvDialog = (TextView) window.findViewById(MResource.getIdByName(rContext, "id", "tvInfo_1"));
        okBtnDialog = (Button) window.findViewById(MResource.getIdByName(rContext, "id", "btnOK"));
        cancelBtnDialog = (Button) window.findViewById(MResource.getIdByName(rContext, "id", "btnNo"));
        line1 = (View) window.findViewById(MResource.getIdByName(rContext, "id", "btn_line"));

        titleTvDialog.setText(MResource.getIdByName(rContext, "string", "itk_dialog_tip"));
        okBtnDialog.setText(MResource.getIdByName(rContext, "string", "itk_dialog_back"));
        cancelBtnDialog.setText(MResource.getIdByName(rContext, "string", "itk_dialog_cancel"));
        cancelBtnDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                callDialog.dismiss();
            }
        });

    }

    /**
     * The message text is set only when the dialog was not already showing, but the OK listener is
     * replaced on every call.
     */
    private void ashowExitTipPopup(String explain) {
        if (!callDialog.isShowing()) {
            callDialog.show();
            contextTvDialog.setText(explain);
        }
        okBtnDialog.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                callDialog.dismiss();
                exitActivity();
            }
        });
    }

    /**
     * While the dialog is showing, later tips are dropped and the first message stays. The dialog
     * is shown with one button, and OK dismisses it and exits.
     */
    public void showTipPopup(String explain) {
        if (!callDialog.isShowing() && !activity.isFinishing()) {
            cancelBtnDialog.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            okBtnDialog.setText(MResource.getIdByName(rContext, "string", "itk_dialog_back"));
            callDialog.show();
            contextTvDialog.setText(explain);
            okBtnDialog.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    callDialog.dismiss();
                    exitActivity();
                }
            });
        }
    }

    /**
     * Called first for every handler message, including those the base class handles afterwards.
     */
    public abstract void MyHandleMessage(Message msg);

    /**
     * Called for ITK_MEDIA_SHOW_CONTROL_BAR.
     */
    public abstract void showControllerPopWindow();

    /**
     * Called at the end of every getScreenSize, after the control sizes are recomputed.
     */
    public abstract void updateControllerPopWindow();

    /**
     * Called once rendering starts.
     */
    public abstract void hideControllerDelay();


    /**
     * Receives arg1 and arg2 of ITK_MEDIA_SEND_SCROLL as x and y.
     */
    public abstract void scrollBy(int x, int y);

}
