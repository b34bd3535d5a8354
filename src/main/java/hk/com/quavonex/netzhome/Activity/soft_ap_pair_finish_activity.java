/*
 * Runs the last pairing stage as a once-per-second loop on the handler. Each tick advances a
 * counter and progress bar toward 120 and flips a front/back card, and while the phone has a named
 * Wi-Fi connection it asks the server whether the paired MAC address maps to a valid device,
 * keeping its device ID. Every fifth tick, and on every tick from the timeout on, it asks the
 * server to confirm pairing; a confirmed pairing then sets the device time zone and opens the
 * menu. Flags stop server calls from overlapping, and clearing isPairing (back, cancel, pause,
 * stop, success or timeout) makes the next tick finish the activity instead of rescheduling.
 */
package hk.com.quavonex.netzhome.Activity;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class soft_ap_pair_finish_activity extends LocalizationActivity {

    LinearLayout linearLayout;
    ImageView backBtn;
    ProgressBar mProgressBar;
    @SuppressWarnings("FieldCanBeLocal")
    private static final int PAIR_TIMEOUT_TIME_SECOND = 120;
    WifiInfo wifiInfo;

    Bundle bundle;
    boolean factoryReset;
    /**
     * Stays null until the MAC address lookup returns a device; while it is null, each
     * confirmation attempt goes to failPair instead of the server.
     */
    String deviceID = null;

    private android.content.Context mContext;
    private WifiManager wifiMan;
    boolean setTimeZone = false;
    boolean settingTimezone = false;

    Handler handler = new Handler();
    /**
     * Number of ticks run so far; the first tick sets it to 1.
     */
    int pairingStep = 0;
    boolean isPairing = false;

    String pair_mac_address = null;
    TextView pairing_text;
    private AnimatorSet mSetRightOut;
    private android.animation.AnimatorSet mSetLeftIn;
    private android.view.View mCardBackLayout;
    private android.view.View mCardFrontLayout;
    private boolean mIsBackVisible = false;

    void initViews() {

        linearLayout = findViewById(R.id.pair_Layout);
        pairing_text = findViewById(R.id.pairing_text);
        backBtn = findViewById(R.id.pair_page4_backBtn);
        if (null != backBtn) {
            backBtn.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    stopPairing();
                }
            });
        }

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        // With the maximum equal to the time limit, tick 60 fills half the bar.
        mProgressBar.setMax(PAIR_TIMEOUT_TIME_SECOND);

        findViewById(R.id.pair_btnCancel).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                stopPairing();
            }
        });

        mCardBackLayout = findViewById(R.id.card_back);
        mCardFrontLayout = findViewById(R.id.card_front);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pair_page4);

        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = this;
        wifiMan = null;
        wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        if (null == handler) {
            handler = new Handler(android.os.Looper.getMainLooper());
        }

        // Reads the MAC address sent to the device lookup and the factoryReset flag sent with the
        // pairing confirmation.
        if (getIntent() != null) {
            bundle = getIntent().getExtras();
            pair_mac_address = bundle.getString("pair_mac_address");
            factoryReset = bundle.getBoolean("factoryReset");
        }

        // Order matters: initAnimation uses the card views and text found by initViews, and the
        // first tick uses the progress bar and the card animators.
        initViews();
        initAnimation();
        StartPairing();
    }

    void initAnimation() {
        // Pulses the "pairing" text between 40% and 80% opacity, 200 ms each way, reversing
        // without end.
        AlphaAnimation amAnimation = new AlphaAnimation(0.4f, 0.8f);
        amAnimation.setDuration(200);
        amAnimation.setStartOffset(20);
        amAnimation.setRepeatMode(Animation.REVERSE);
        amAnimation.setRepeatCount(Animation.INFINITE);
        mSetRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.out_animation);
        mSetLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.in_animation);

        // Scales the flip's camera distance by screen density so the 3D flip looks the same on
        // each screen, e.g. 8000 × 2.0 = 16000 on a density-2 display.
        final float scale = getResources().getDisplayMetrics().density;
        mCardFrontLayout.setCameraDistance(8000 * scale);
        mCardBackLayout.setCameraDistance(8000 * scale);

        pairing_text.startAnimation(amAnimation);

    }

    /**
     * Each call swaps which card the out and in animators target, so successive ticks flip the
     * card back and forth.
     */
    public void flipCard() {
        if (!mIsBackVisible) {
            mSetRightOut.setTarget(mCardFrontLayout);
            mSetLeftIn.setTarget(mCardBackLayout);
            mSetRightOut.start();
            mSetLeftIn.start();
            mIsBackVisible = true;
        } else {
            mSetRightOut.setTarget(mCardBackLayout);
            mSetLeftIn.setTarget(mCardFrontLayout);
            mSetRightOut.start();
            mSetLeftIn.start();
            mIsBackVisible = false;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            // Drops the pending tick so the loop does not run on a destroyed activity.
            handler.removeCallbacks(pairingRunnable);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen clears isPairing, so the next tick finishes the activity instead of
        // posting another.
        stopPairing();

    }


    @Override
    protected void onStop() {
        stopPairing();
        super.onStop();
    }

    private void stopPairing() {
        isPairing = false;
    }

    /**
     * Ignores failures before the time limit so the loop keeps retrying; from tick 120 on it ends
     * pairing, shows the timeout toast and opens the failure screen. Because isPairing is cleared,
     * the tick that follows finishes this activity.
     */
    void failPair() {
        if (!isPairing) return;
        if (pairingStep < PAIR_TIMEOUT_TIME_SECOND) return;
        stopPairing();
        Toast.makeText(mContext, R.string.timeout, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(mContext, PairFailActivity.class);
        startActivity(intent);
    }

    /**
     * True while a lookup is in flight, and left true after a device is found so no further
     * lookups start.
     */
    private boolean IS_CHECKING_UDID = false;

    Runnable pairingRunnable = new Runnable() {

        public void run() {
            pairingStep++;
            Log.i("Pairing", "Pairing count = " + pairingStep);
            mProgressBar.setProgress(pairingStep);
            flipCard();
            try {
                wifiInfo = wifiMan.getConnectionInfo();
                // Each throw below only skips the lookup for this tick; the empty catch swallows
                // it and the tick still runs the confirmation and rescheduling steps.
                if (wifiInfo.getSSID().contains("unknown ssid")) {
                    throw new Exception();
                }
                if (wifiInfo.getBSSID() == null) {
                    Log.e(getClass().getSimpleName(), "BSSID is null");
                    throw new Exception();
                }

                if (IS_CHECKING_UDID) {
                    throw new Exception();
                }

                IS_CHECKING_UDID = true;
                // The callback runs later. Code "200" with resData holding customer_code, a
                // customer code PairActivity accepts, and product_code stores device_id. Code
                // "403", a missing field or unparsable JSON shows the wrong-QR toast and finishes.
                // Any other code, or a rejected customer code, clears the flag so the next tick
                // retries.
                RetrofitAPI.checkCameraUDIDValid(null, pair_mac_address, new RetrofitAPI.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.get("resCode").equals("200")) {
                                if (jsonObject.isNull("resData")) {
                                    throw new Exception();
                                } else {
                                    JSONObject resData = jsonObject.getJSONObject("resData");
                                    if (resData.isNull("customer_code")) {
                                        throw new Exception();
                                    } else {
                                        if (hk.com.quavonex.netzhome.Activity.PairActivity.check_is_valid_custom_id(resData.getString("customer_code"))) {
                                            if (resData.isNull("product_code")) {
                                                throw new Exception();
                                            } else {
                                                deviceID = resData.getString("device_id");
                                                // device found: leave IS_CHECKING_UDID set so no further lookups start
                                                return;
                                            }
                                        }
                                    }
                                }
                            } else if (jsonObject.get("resCode").equals("403")) {
                                throw new Exception();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, R.string.wrong_qr_code, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        // Reached after a rejected customer code, a result code other than "200"
                        // or "403", or an exception; clearing the flag lets the next tick start a
                        // new lookup.
                        IS_CHECKING_UDID = false;
                    }

                    @Override
                    public void onFail(String error) {
                        // A failed request just clears the flag, so the next tick tries again.
                        IS_CHECKING_UDID = false;
                    }
                });


            } catch (Exception e) {
            }

            // Confirms on ticks 5, 10, 15 and so on; before the time limit, a null device ID makes
            // failPair return without effect.
            if (pairingStep % 5 == 0) checkPairSuccess();

            // Tick 120 is also a multiple of 5, so it calls checkPairSuccess twice. With no device
            // ID, the first call fails the pairing, and the second returns at once because
            // isPairing is already false. With an ID, the in-flight guard stops the second call.
            if (pairingStep >= PAIR_TIMEOUT_TIME_SECOND) {
                checkPairSuccess();
            }

            // Cleared by success, failure, back, cancel, pause or stop; otherwise the next tick is
            // posted one second later.
            if (!isPairing) {
                stopPairing();
                finish();
            } else {
                handler.postDelayed(this, 1000);
            }

        }
    };

    /**
     * Stops a second confirmation request from starting while one is still in flight.
     */
    private boolean checkingPairSuccess = false;

    private void checkPairSuccess() {

        if (deviceID == null) {
            failPair();
            return;
        }

        if (checkingPairSuccess) {
            return;
        }

        checkingPairSuccess = true;
        Log.v("Pair deviceID", deviceID);

        // A confirmed pairing moves on to the time zone step; any failure or bad JSON goes to
        // failPair, which only acts once the time limit is reached.
        RetrofitAPI.confirmPairing(deviceID, factoryReset, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String responseString) {
                checkingPairSuccess = false;
                try {
                    Log.v("Pairing", responseString);
                    if (API_Resources.checkSuccess(new JSONObject(responseString))) {
                        // Pairing is reported as done only after the time zone is stored too.
                        setDeviceTimeZone();

                    } else {
                        failPair();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    failPair();
                }

            }

            @Override
            public void onFail(String error) {
                checkingPairSuccess = false;
                Log.v("Pairing", error);
                failPair();
            }
        });
    }


    private void setDeviceTimeZone() {

        if (deviceID == null) {
            return;
        }

        settingTimezone = true;

        TimeZone tz = TimeZone.getDefault();
        // Converts the raw offset from milliseconds to hours, e.g. 19800000 / 1000 / 3600 = 5.5.
        // The raw offset leaves daylight saving out.
        float offsetHours = (float) tz.getRawOffset() / (float) 1000 / (float) 3600;
        // "%f" gives six decimals, for example "5.500000", always with a dot as the decimal
        // separator.
        String offsetString = String.format(Locale.US, "%f", offsetHours);

        Log.d("Pairing", "Setting timezone : " + deviceID + "  " + offsetString);
        RetrofitAPI.setDeviceTimeZone(deviceID, offsetString, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String responseString) {
                settingTimezone = false;
                try {
                    JSONObject responseObj = new JSONObject(responseString);
                    if (API_Resources.checkSuccess(responseObj)) {
                        // Clearing isPairing makes the next tick finish this activity. The menu is
                        // opened with CLEAR_TOP so it comes back to the top of the stack.
                        isPairing = false;
                        mProgressBar.setProgress(PAIR_TIMEOUT_TIME_SECOND);
                        String tmp = getString(R.string.smartPair_sccess);
                        Toast.makeText(mContext, tmp, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(mContext, hk.com.quavonex.netzhome.Activity.MenuActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                // Nothing else happens here; the loop keeps running, and the next confirmation
                // tick confirms again and retries the time zone.
                settingTimezone = false;
            }
        });

    }


    /**
     * The first tick is posted straight away; later ticks schedule themselves one second apart.
     */
    private void StartPairing() {
        isPairing = true;
        handler.post(pairingRunnable);
    }

}
