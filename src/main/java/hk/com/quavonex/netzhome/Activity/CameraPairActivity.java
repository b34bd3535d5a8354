/*
 * Runs the sound-wave camera pairing screen. It logs into the camera SDK with a stored username,
 * then walks the user through three pages, showing the third after each pairing attempt. The Wi-Fi
 * SSID, password and product code come from intent extras, and the product code picks the
 * instruction animation and the result text. Pressing pair plays the credentials as a sound wave
 * and starts bind checks on the sound-wave and gateway managers, which a 5-second repeating poll
 * also reissues; both managers report into bindCheckHandler. A 10-second timer ends each send, and
 * onStop finishes the activity so that onDestroy stops the managers and clears its handlers.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.solrinor.camera.control.ITHKGatewayBindManager;
import com.solrinor.camera.control.ITHKSWBindManager;
import com.solrinor.camera.control.ITHKStatusListener;
import com.solrinor.camera.control.ITHKUserAccountManager;

import hk.com.quavonex.netzhome.Fragment.CameraFragment;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.AlertDialog;
import hk.com.quavonex.netzhome.utils.MyProgressDialog;
import hk.com.quavonex.netzhome.utils.SPUtils;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class CameraPairActivity extends LocalizationActivity implements View.OnClickListener {

    /**
     * Filled from the intent extras "pairSSID" and "pairPW"; both go into the sound wave and into
     * the gateway bind.
     */
    String SSID,PW;
    ITHKSWBindManager ithkSWBind;
    ITHKGatewayBindManager ithkGWBind;
    ITHKUserAccountManager ithkUserAccountManager;
    Bundle bundle;
    Context mContext;
    TextView pairBtn,nextBtn,page2_top_text,page2_bottom_text,page3_text;
    ImageView nextBtnImage,backBtn;
    Button resend_btn;
    String product_code;
    GifImageView gifImage,instruction;
    LinearLayout page1,page2,page3;
    /**
     * Set when a send starts and cleared only by finishRunnable, so further pair taps during the
     * 10-second send window do nothing.
     */
    boolean isSending;
    Handler pairHandler = new Handler();
    MyProgressDialog progressDialog;
    /**
     * Each run reissues check() and reposts itself 5 seconds later, so bind checks restart every 5
     * seconds until onDestroy removes this runnable.
     */
    Runnable pairingRunnable = new Runnable() {
        @Override
        public void run() {
            check();
            pairHandler.postDelayed(this, 5000);
        }
    };
    /**
     * Background thread started by the latest check(); each new check interrupts the previous one
     * before replacing it.
     */
    Thread check_pair;
    /**
     * Posted 10 seconds after each pair tap. It shows page 3 with the product-specific text,
     * restores the static circle, clears isSending and stops the sound wave and the sound-wave
     * check; the gateway bind and the 5-second poll keep running.
     */
    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    moveToPage3();
                    if(page3_text != null){
                        page3_text.setVisibility(View.VISIBLE);
                        page3_text.setText(getPage3Text(product_code));
                    }

                    clearWaveImage();
                    isSending = false;
                    if (ithkSWBind != null) {
                        ithkSWBind.stopSoundWaveWithSSID();
                        ithkSWBind.stopSWCheckBindStartStatus();
                    }
                }
            });
        }
    };

    Handler handler2;

    /**
     * Shared callback for both bind managers. Result 0 raises CameraFragment.REQUIRED_NEW_LIST,
     * shows a toast and starts MenuActivity with CLEAR_TOP, which closes activities above an
     * existing MenuActivity. Result 3 is ignored, and 4 shows a dialog whose dismissal finishes
     * BeforePairActivity and this activity. Any other value does nothing.
     */
    void bindCheckHandler(int result) {
        Log.i("Camera pair","Result : "+result);
        if (result == 0) {
            CameraFragment.REQUIRED_NEW_LIST = true;
            Toast.makeText(mContext, R.string.smartPair_sccess, Toast.LENGTH_LONG).show();
            Intent intent = new Intent(mContext, MenuActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
            return;
        } else if (result == 3) {
            return;
        } else if (result == 4) {
            AlertDialog alertDialog = new AlertDialog(mContext, R.string.camera_pair_binded);
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    BeforePairActivity.getInstance().finish();
                    finish();
                }
            });
            alertDialog.show();
        }
    }

    private String TAG = getClass().toString();
    /**
     * Passed to the sound-wave player; only messages with what 108 are handled, and their arg1 is
     * logged as soundTime.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 108) {
                int soundTime = msg.arg1;
                Log.e(TAG, "播放声波所需要的事件的时间（毫秒）->" + soundTime);
            }
        }
    };

    private void initCamListener() {
        // Statuses 0 and 9 both mark the camera as initialized in DeviceManager and dismiss the
        // progress dialog. Any other status retries the login 5 seconds later, so retries continue
        // until 0 or 9 arrives or onDestroy clears this handler.
        ithkUserAccountManager.setUserLoginUListener(new ITHKStatusListener() {
            @Override
            public void ithkStatus(int arg0) {
                Log.i("initsss","初始化状态码: " + arg0);
                if (arg0 == 0) {
                    Log.i("初始化SDK","ithkStatus: 》》》初始化成功");
                    DeviceManager.getSharedManager().setIsInitCamera(true);
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                } else if (arg0 == 9) {
                    DeviceManager.getSharedManager().setIsInitCamera(true);
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                } else {
                    // Retry the login after 5 seconds
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initCamSDK();
                        }
                    },5000);
                }
            }
        });
    }

    /**
     * Logs in with the username stored under "USERNAME", an empty password, 0 and Common.pCode;
     * the result arrives through the listener set in initCamListener.
     */
    private void initCamSDK() {
        String username = SPUtils.getString(mContext, "USERNAME");
        ithkUserAccountManager.userLogin(username, "", 0, Common.pCode);
    }

    /**
     * Reuses one dialog instance and makes it non-cancellable, so only a login status of 0 or 9
     * closes it.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new MyProgressDialog(mContext);
        }
        progressDialog.show();
        progressDialog.setProgressBarGone(0);
        progressDialog.changeDialogTitle("");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_pair);

        // Needed because onStop finishes the activity; if the screen turned off, the pairing
        // screen would be closed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = this;
        ithkUserAccountManager = new ITHKUserAccountManager(this);
        ithkSWBind = new ITHKSWBindManager(this);
        // Both managers route into bindCheckHandler, so a success from either path ends pairing in
        // the same way.
        ithkSWBind.setCheckVoiceBindStatusListener(new ITHKStatusListener() {
            @Override
            public void ithkStatus(int arg0) {
                bindCheckHandler(arg0);
            }
        });
        ithkGWBind = new ITHKGatewayBindManager(this);
        ithkGWBind.setCheckBindStatusListener(new ITHKStatusListener() {
            @Override
            public void ithkStatus(int arg0) {
                bindCheckHandler(arg0);
            }
        });
        // The dialog blocks the screen until the SDK login reports 0 or 9.
        showProgressDialog();
        initCamSDK();
        initCamListener();

        handler2 = new Handler();
        // An exception in any of these four steps is only printed; onCreate still schedules the
        // poll below.
        try{
            getData();
            initViews();
            initListener();
            loadPairGif();
        }catch(Exception e){
            e.printStackTrace();
        }
        // The first poll runs 5 seconds after creation whether or not pair has been pressed, so
        // bind checks already start while page 1 is showing.
        pairHandler.postDelayed(pairingRunnable, 5000);

    }

    /**
     * If the intent or its extras are missing, SSID, PW and product_code stay null.
     */
    private void getData(){
        if (getIntent() != null){
            bundle = getIntent().getExtras();
            if(bundle != null){
                SSID = bundle.getString("pairSSID");
                PW = bundle.getString("pairPW");
                product_code = bundle.getString("product_code");
            }
        }
    }

    private void moveToPage2(){
        if(page1 != null){
            page1.setVisibility(View.GONE);
        }
        if(page2 != null){
            page2.setVisibility(View.VISIBLE);
        }
        if(page3 != null){
            page3.setVisibility(View.GONE);
        }
        // Page 2 opens with only the bottom prompt; pairBtnClicked later swaps it for the top
        // "sending" text.
        page2_top_text.setVisibility(View.GONE);
        page2_bottom_text.setVisibility(View.VISIBLE);
        page2_bottom_text.setText(R.string.camera_pair_click);

    }

    private void moveToPage3(){
        if(page1 != null){
            page1.setVisibility(View.GONE);
        }
        if(page2 != null){
            page2.setVisibility(View.GONE);
        }
        if(page3 != null){
            page3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Guards against overlapping sends, switches page 2 to its sending state and shows the looping
     * wave animation. It then plays the sound wave, starts a bind check at once and schedules
     * finishRunnable to end the send after 10 seconds.
     */
    private void pairBtnClicked(){
        if(isSending){
            return;
        }else{
            isSending = true;
        }
        page2_top_text.setText(R.string.camera_pair_sound_wave_sending);
        page2_top_text.setGravity(Gravity.CENTER);
        page2_top_text.setVisibility(View.VISIBLE);
        page2_bottom_text.setText(null);
        page2_bottom_text.setVisibility(View.GONE);
        pairBtn.setText(R.string.camera_pair_sending);
        setWaveImage();
        playSound(SSID,PW,handler);
        check();
        handler2.postDelayed(finishRunnable, 10000);
    }

    /**
     * Joins four strings: a success heading, a success hint, a timeout heading and a timeout hint.
     * For example, "31" yields camera_pair_page_3_success + hear_success_blue +
     * camera_pair_page_3_timeout + hear_timeout_blue.
     */
    private String getPage3Text(String product_code){
        String result = "";
        result += getResources().getString(R.string.camera_pair_page_3_success);
        // Only "31" and "36" pick the blue strings; every other code, listed or not, gets green.
        // The second switch keeps the same colour choice.
        switch (product_code){
            case "30":
                result += getResources().getString(R.string.camera_pair_hear_success_green);
                break;
            case "31":
                result += getResources().getString(R.string.camera_pair_hear_success_blue);
                break;
            case "32":
                result += getResources().getString(R.string.camera_pair_hear_success_green);
                break;
            case "36":
                result += getResources().getString(R.string.camera_pair_hear_success_blue);
                break;
            default:
                result += getResources().getString(R.string.camera_pair_hear_success_green);
        }

        result += getResources().getString(R.string.camera_pair_page_3_timeout);
        switch (product_code){
            case "30":
                result += getResources().getString(R.string.camera_pair_hear_timeout_green);
                break;
            case "31":
                result += getResources().getString(R.string.camera_pair_hear_timeout_blue);
                break;
            case "32":
                result += getResources().getString(R.string.camera_pair_hear_timeout_green);
                break;
            case "36":
                result += getResources().getString(R.string.camera_pair_hear_timeout_blue);
                break;
            default:
                result += getResources().getString(R.string.camera_pair_hear_timeout_green);
        }

        return result;
    }

    private void initListener() {
        pairBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        nextBtnImage.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        resend_btn.setOnClickListener(this);
    }

    private void initViews() {
        pairBtn = (TextView) findViewById(R.id.camera_pair_button);
        gifImage = (GifImageView) findViewById(R.id.activity_camera_pair_gifImage);
        page1 = (LinearLayout)findViewById(R.id.camera_pair_page1);
        page2 = (LinearLayout)findViewById(R.id.camera_pair_page2);
        page3 = (LinearLayout)findViewById(R.id.camera_pair_page3);
        nextBtn = (TextView)findViewById(R.id.camera_pair_page1_nextBtn);
        backBtn = (ImageView)findViewById(R.id.activity_camera_pair_backBtn);
        nextBtnImage = (ImageView)findViewById(R.id.camera_pair_next_image);
        instruction = (GifImageView)findViewById(R.id.camera_pair_instruction_image);
        page2_top_text = (TextView)findViewById(R.id.camera_pair_page2_top_text);
        page2_bottom_text = (TextView)findViewById(R.id.camera_pair_page2_bottom_text);
        resend_btn = (Button)findViewById(R.id.camera_pair_resend_button);
        page3_text = (TextView)findViewById(R.id.camera_pair_page3_text);
    }

    private void loadPairGif(){
        int savedSrC = R.raw.pair_wv04;
        // Codes outside 30–36 keep the default pair_wv04 animation.
        switch(product_code){
            case "30":
                savedSrC = R.raw.pair_wv04;
                break;
            case "31":
                savedSrC = R.raw.pair_wv02;
                break;
            case "32":
                savedSrC = R.raw.pair_wv05;
                break;
            case "33":
                savedSrC = R.raw.pair_wv07;
                break;
            case "34":
                savedSrC = R.raw.pair_wv06;
                break;
            case "35":
                savedSrC = R.raw.pair_wv09;
                break;
            case "36":
                savedSrC = R.raw.pair_wv10;
                break;
        }

        try {

            GifDrawable gifFromResource = new GifDrawable(getResources(),savedSrC);
            // A loop count of 0 makes the instruction animation repeat forever.
            gifFromResource.setLoopCount(0);


            instruction.setImageDrawable(gifFromResource);

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any failure here is printed and ignored, so the screen may keep its previous image.
     */
    private void clearWaveImage(){
        try{
            gifImage.clearAnimation();
            gifImage.setImageResource(R.drawable.circle);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void setWaveImage(){
        try{
            // Looping sound-wave animation shown while a send is in progress; clearWaveImage
            // replaces it when finishRunnable runs.
            GifDrawable gifFromResource = new GifDrawable(getResources(),R.raw.loading_sound);
            gifFromResource.setLoopCount(0);

            gifImage.setImageDrawable(gifFromResource);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The back arrow finishes the activity, and both "next" controls lead to page 2.
        switch (v.getId()) {
            case R.id.activity_camera_pair_backBtn:
                finish();
                break;

            case R.id.camera_pair_next_image:
            case R.id.camera_pair_page1_nextBtn:
                moveToPage2();
                break;

            case R.id.camera_pair_button:
                pairBtnClicked();
                break;

            // Resend returns to page 2 and retries the send. While isSending is still set,
            // pairBtnClicked returns at once, so only the page change happens.
            case R.id.camera_pair_resend_button:
                moveToPage2();
                pairBtnClicked();
                break;

        }
    }

    /**
     * output_type is 1 when the password is empty and 0 otherwise. The SDK receives the pwd
     * argument, not the PW field.
     */
    private void playSound(String ssid, String pwd, Handler handler) {
        int output_type = 0;
        if (PW.isEmpty()) {
            output_type = 1;
            PW = "";
        }

        ithkSWBind.playSoundWaveWithSSID(ssid, pwd, output_type, handler);

        int sbkkk = handler.obtainMessage(108).arg1;
        Log.v("msg", handler.obtainMessage(108).getData() + "");

    }

    /**
     * Starts the sound-wave bind check on a new thread, interrupting the previous one, and also
     * starts the gateway bind with the same SSID and password. It is called once per pair tap and
     * again by every 5-second poll.
     */
    private void check() {
        if (check_pair != null)
            check_pair.interrupt();
        check_pair = new Thread(new Runnable() {
            @Override
            public void run() {
                ithkSWBind.startSWCheckBindStartStatus();
            }
        });
        check_pair.start();
        if (ithkGWBind != null) {
            ithkGWBind.startGateWayBind(SSID, PW);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Finishing here means that leaving the screen for any reason ends pairing and leads to
        // onDestroy's cleanup.
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ithkSWBind != null) {
            ithkSWBind.stopSoundWaveWithSSID();
            ithkSWBind.stopSWCheckBindStartStatus();
        }

        if (ithkGWBind != null) {
            ithkGWBind.stopSmarkLink();
        }
        if (check_pair != null)
            check_pair.interrupt();
        pairHandler.removeCallbacks(pairingRunnable);
        handler.removeCallbacksAndMessages(null);
        handler2.removeCallbacks(finishRunnable);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }
}
