/*
 * Collects the Wi-Fi SSID and password and a device ID, which is typed in or scanned from a QR
 * code, then validates the ID and opens the next pairing screen. onCreate wires the back button,
 * the views and the scanner. onResume applies the chosen locale, registers a Wi-Fi receiver that
 * closes the screen when Wi-Fi is not connected, and requires GPS before it refreshes the views.
 * Both the Next button and the scan callback call checkUDID, which saves the Wi-Fi details and
 * routes by ID length. A 15-character device ID goes to PairInstructionActivity, sometimes after a
 * server pairing check, while 16- and 31-character camera IDs are verified by the server before
 * CameraPairActivity opens. Most failure paths show a toast and swap the live scanner back to its
 * placeholder image.
 */
package hk.com.quavonex.netzhome.Activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.Untils.AppUnity;
import hk.com.quavonex.netzhome.utils.PermissionCases;
import hk.com.quavonex.netzhome.utils.PermissionCheckDialog;
import hk.com.quavonex.netzhome.utils.SPUtils;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class PairActivity extends LocalizationActivity {
    /**
     * Tag for this class's Log calls, taken from the runtime class name.
     */
    final String LogTag = getClass().getSimpleName();
    LinearLayout linearLayout;
    DecoratedBarcodeView barcodeView;
    ImageView barcodeImageView;
    EditText deviceIDEditText;
    ImageView nextBtn;
    ImageView show_pw;
    ImageView backBtn;
    /**
     * True while mWifiStateChangedReceiver is registered, so the receiver is registered only once
     * and only unregistered when registered.
     */
    boolean isRegisterWifiStateChange;
    TextView pair_ssid_text;
    EditText pair_pw_edit_text;
    /**
     * The ID being validated. It is set from the trimmed text field by Next or from the decoded
     * text by the scanner, and read again inside the async pairing-check callback.
     */
    String deviceID = null;

    private Context mContext;
    /**
     * Kept so buildAlertMessageNoGps can reshow the GPS prompt and onResume can dismiss it once
     * GPS is on.
     */
    AlertDialog mAlertGPS;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.pair_page2);
        mContext = PairActivity.this;

        // All setup is in one try, so an exception in initViews or initQRScan is only printed and
        // leaves the remaining views unwired.
        try{
            backBtn = findViewById(R.id.pair_page2_backBtn);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            initViews();
            initQRScan();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        /*language change */
        Locale locale = getCurrentLanguage();
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.accent));
        // onPause clears the flag after it unregisters the receiver. Both actions are sticky
        // broadcasts, so the receiver also runs at once with the current Wi-Fi state.
        if(!isRegisterWifiStateChange) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            registerReceiver(mWifiStateChangedReceiver, filter);
            isRegisterWifiStateChange = true;
        }
        // With GPS off, statusCheck shows the prompt and the views are not refreshed. After the
        // user returns from location settings with GPS on, the prompt is closed and initViews
        // reloads the SSID and the saved password.
        if(statusCheck()){
            if(mAlertGPS != null) {
                if (mAlertGPS.isShowing()) {
                    mAlertGPS.dismiss();
                }
            }
            initViews();
        }

    }

    /**
     * Returns true when the GPS provider is enabled or no LocationManager is available. Otherwise
     * it shows the GPS prompt and returns false.
     */
    public boolean statusCheck() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if(manager != null)
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
            return false;
        }
        return true;
    }

    private void buildAlertMessageNoGps() {

        // A dialog that was already built but is now hidden is shown again instead of building a
        // new one.
        if(mAlertGPS != null && !mAlertGPS.isShowing()) {
            mAlertGPS.show();
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(PairActivity.this);
        builder.setMessage(R.string.enable_gps_request)
                .setCancelable(false)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // OK opens the system location settings, and onResume checks GPS again
                        // when the user comes back.
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        // Cancelling closes this screen. This happens through the Cancel button, and, because
        // setCancelable(true) below replaces the earlier false, also through Back or a tap
        // outside.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.setCancelable(true);
        mAlertGPS = builder.create();
        mAlertGPS.show();

    }



    @Override
    protected void onPause() {
        super.onPause();
        // Stops the camera and brings the placeholder image back, so the user must tap again to
        // scan after returning.
        barcodeView.pause();
        barcodeImageView.setVisibility(View.VISIBLE);
        barcodeView.setVisibility(View.GONE);
        // The flag is cleared only if unregisterReceiver succeeds; an exception is just printed.
        if(isRegisterWifiStateChange) {
            try {
                unregisterReceiver(mWifiStateChangedReceiver);
                isRegisterWifiStateChange = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Stores the details under WIFINAME and WIFIPASS. initViews restores the password only when
     * the current SSID equals the stored name.
     */
    private void saveWifiInfoToSP(String name, String pass){
        if(name != null && pass != null) {
            SPUtils.putString(mContext, "WIFINAME", name);
            SPUtils.putString(mContext, "WIFIPASS", pass);
        } else
            Log.i(LogTag, "Save Wifi info to SP failed. SSID or Password is null");
    }

    private void initViews() {
        Log.d("flow", getLocalClassName() + "  initView");
        // The current SSID fills the SSID field and is compared with the last saved one.
        String currentSSID = getSSID();
        String previousSSID = SPUtils.getString(mContext, "WIFINAME");

        Log.i(LogTag, "AP info : " + previousSSID);
        Log.i(LogTag, "GET SSID : " + currentSSID);

        linearLayout = findViewById(R.id.pair_Layout);
        barcodeView = findViewById(R.id.compoundBarcodeView);
        barcodeImageView = findViewById(R.id.barcode_imageView);
        deviceIDEditText = findViewById(R.id.PAIR_ID);
        nextBtn = findViewById(R.id.pair_page_nextBtn);
        show_pw = findViewById(R.id.pair_page2_show_password);
        pair_ssid_text = findViewById(R.id.PAIR_SSID);
        pair_pw_edit_text= findViewById(R.id.PAIR_PW);

        pair_ssid_text.setText(currentSSID);
        // The password is prefilled only for the same network. For example, saved "HomeNet" and
        // current "HomeNet" restores the password; any other SSID leaves the field unchanged.
        if(currentSSID.equals(previousSSID)){
            pair_pw_edit_text.setText(SPUtils.getString(mContext, "WIFIPASS"));
        }

        DisplayMetrics outMetrics = new DisplayMetrics();
        android.view.Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);
        if(barcodeView != null){
            // Tapping the scanner view hides the soft keyboard.
            barcodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUnity.hideKeyboard(mContext, v);
                }
            });
        }
        if(nextBtn != null){
            nextBtn.setOnClickListener(next_page);
        }
        if(show_pw != null){
            show_pw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // HIDE_PASSWORD is a persisted preference that each tap flips. The field
                    // switches between plain text and password input, and the icon is tinted grey
                    // while the password is hidden.
                    if (SPUtils.getBoolean(mContext, "HIDE_PASSWORD")) {
                        pair_pw_edit_text.setInputType(InputType.TYPE_CLASS_TEXT);
                        SPUtils.putBoolean(mContext, "HIDE_PASSWORD", false);
                        show_pw.setColorFilter(null);
                    } else {
                        pair_pw_edit_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        SPUtils.putBoolean(mContext, "HIDE_PASSWORD", true);
                        show_pw.setColorFilter(ContextCompat.getColor(PairActivity.this, R.color.Grey));
                    }
                }
            });
        }
        // Applies the stored HIDE_PASSWORD state on every init, so the field and the icon match
        // the preference after a resume.
        if(SPUtils.getBoolean(mContext, "HIDE_PASSWORD")){
            pair_pw_edit_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            show_pw.setColorFilter(ContextCompat.getColor(PairActivity.this, R.color.Grey));
        }else{
            pair_pw_edit_text.setInputType(InputType.TYPE_CLASS_TEXT);
            show_pw.setColorFilter(null);
        }

    }


    /**
     * Returns the connected network's SSID with all double quotes removed, because WifiInfo
     * reports UTF-8 SSIDs wrapped in quotes.
     */
    public String getSSID(){
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getSSID().replace("\"","");
    }

    public String getBSSID(){
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getBSSID().replace("\"","");
    }

    @Override
    protected void onStop() {
        // Pauses the camera preview on stop as well as in onPause.
        barcodeView.pause();
        super.onStop();
    }

    private void initQRScan() {
        barcodeView = findViewById(R.id.compoundBarcodeView);
        // Null status text clears the scanner's default prompt; it is set to a blank space when
        // scanning starts.
        barcodeView.setStatusText(null);
        barcodeImageView = findViewById(R.id.barcode_imageView);
        // Scanning starts only from the placeholder image, after the camera permission check.
        barcodeImageView.setOnClickListener(barcodePress);
    }

    private View.OnClickListener next_page = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            AppUnity.hideKeyboard(PairActivity.this, v);
            // Typed IDs are trimmed before validation; scanned IDs are used exactly as decoded.
            deviceID = deviceIDEditText.getText().toString().trim();
            checkUDID();
        }
    };

    private View.OnClickListener barcodePress = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            PermissionCheckDialog.OnPermissionResult onPermissionResult = new PermissionCheckDialog.OnPermissionResult(){
                @Override
                public void onGranted() {
                    // With permission granted, the placeholder is swapped for the live view, and
                    // decodeSingle delivers one result to callback.
                    barcodeImageView.setVisibility(View.GONE);
                    barcodeView.setVisibility(View.VISIBLE);
                    barcodeView.decodeSingle(callback);
                    barcodeView.resume();
                    barcodeView.setStatusText(" ");
                    AppUnity.hideKeyboard(PairActivity.this, getWindow().getDecorView());
                }

                @Override
                public void onDenied() {

                }
            };
            PermissionCheckDialog.Companion.showDialog(PairActivity.this, getSupportFragmentManager(), PermissionCases.Camera, onPermissionResult);

        }
    };

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            try {
                // Pausing first stops the camera after the single decode. If result is null,
                // deviceID keeps its previous value and that value is checked again.
                barcodeView.pause();
                if (result != null) {
                    deviceID = result.getText();
                }
                // Any exception from checkUDID here is printed and does not propagate to the
                // scanner.
                checkUDID();
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Asks the server whether the 15-character ID can still be paired. The reply decides between
     * opening the instructions, showing an already-paired toast, or showing an error toast.
     */
    private void checkDeviceUDIDIsPaired(String deviceID){
        RetrofitAPI.checkDeviceUDIDIsPaired(deviceID, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try{
                    JSONObject jsonObject=new JSONObject(response);
                    // resCode is compared with the string "200", and resData must be non-null.
                    // Anything else, including a missing can_pair, falls through to the
                    // internal-server toast below.
                    if(jsonObject.get("resCode").equals("200") && !jsonObject.isNull("resData")){
                        JSONObject resData = jsonObject.getJSONObject("resData");
                        if(!resData.isNull("can_pair")) {
                            if (resData.getBoolean("can_pair")) {
                                // The switch has only a default branch, so every pairable ID opens
                                // PairInstructionActivity. It reads the field deviceID, which
                                // holds the same value as the parameter when called from
                                // checkUDID.
                                switch (PairActivity.this.deviceID.substring(5, 7)) {
                                    default: {
                                        Intent instruction = new Intent(mContext, PairInstructionActivity.class);
                                        instruction.putExtra("deviceID", PairActivity.this.deviceID);
                                        instruction.putExtra("pairSSID", pair_ssid_text.getText().toString());
                                        instruction.putExtra("pairPW", pair_pw_edit_text.getText().toString());
                                        startActivity(instruction);
                                        overridePendingTransition(0, 0);
                                    }
                                    break;
                                }
                            } else {
                                Toast.makeText(mContext, R.string.device_isPaired, Toast.LENGTH_SHORT).show();
                                barcodeImageView.setVisibility(View.VISIBLE);
                                barcodeView.setVisibility(View.GONE);
                            }

                            // Returning here stops a decided can_pair result from reaching the
                            // server-error toast.
                            return;
                        }
                    }

                }catch (Exception e) {
                    // A reply that fails JSON parsing or type access is reported as a wrong QR
                    // code.
                    e.printStackTrace();
                    Toast.makeText(mContext, R.string.wrong_qr_code, Toast.LENGTH_SHORT).show();
                    barcodeImageView.setVisibility(View.VISIBLE);
                    barcodeView.setVisibility(View.GONE);
                    return;
                }
                Toast.makeText(mContext, R.string.login_fail_internal_server, Toast.LENGTH_SHORT).show();
                barcodeImageView.setVisibility(View.VISIBLE);
                barcodeView.setVisibility(View.GONE);
            }

            @Override
            public void onFail(String errorCode) {
                // A 403 is reported as a wrong QR code and any other failure as a server error;
                // both restore the placeholder image.
                if(errorCode.equals("403")) {
                    Toast.makeText(mContext, R.string.wrong_qr_code, Toast.LENGTH_SHORT).show();
                    barcodeImageView.setVisibility(View.VISIBLE);
                    barcodeView.setVisibility(View.GONE);
                }
                else{
                    Toast.makeText(mContext, R.string.login_fail_internal_server, Toast.LENGTH_SHORT).show();
                    barcodeImageView.setVisibility(View.VISIBLE);
                    barcodeView.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Returns true for "A8888". Otherwise it compares the ID with "A2013" after overwriting the
     * second byte of each with '_', so the second character is ignored: "A3013" becomes "A_013"
     * and matches. A string under two bytes throws ArrayIndexOutOfBoundsException.
     */
    public static boolean check_is_valid_custom_id(String customer_id){
        if(customer_id.equals("A8888")){
            return true;
        }else {
            byte[] id = customer_id.getBytes();
            id[1] = (byte) '_';
            String new_customer_id = new String(id);

            byte[] Blinkhoo_id = "A2013".getBytes();
            Blinkhoo_id[1] = (byte) '_';
            String new_Blinkhoo_id = new String(Blinkhoo_id);
            return new_Blinkhoo_id.equals(new_customer_id);
        }
    }

    /**
     * Verifies a camera ID with the server. custom_id is the first 15 characters of a 31-character
     * code, or null for a bare 16-character sid.
     */
    private void checkCameraId(String custom_id, String sid){
        Log.v("sid", sid);
        RetrofitAPI.checkCameraUDIDValid(custom_id, sid, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A "200" resCode with resData, a customer_code that passes
                    // check_is_valid_custom_id, and a product_code opens CameraPairActivity. A
                    // "200" with resData that fails those checks shows the wrong-QR toast. Any
                    // other resCode only restores the placeholder.
                    if (jsonObject.get("resCode").equals("200")) {
                        if (!jsonObject.isNull("resData")) {
                            JSONObject resData = jsonObject.getJSONObject("resData");
                            if (!resData.isNull("customer_code") && check_is_valid_custom_id(resData.getString("customer_code"))) {
                                if (!resData.isNull("product_code")) {
                                    String product_code = resData.getString("product_code");
                                    Intent instruction = new Intent(mContext, CameraPairActivity.class);
                                    instruction.putExtra("product_code", product_code);
                                    instruction.putExtra("pairSSID", pair_ssid_text.getText().toString());
                                    String pw = pair_pw_edit_text.getText().toString();
                                    if (!pw.isEmpty())
                                        instruction.putExtra("pairPW", pw);
                                    else
                                        instruction.putExtra("pairPW", "");
                                    startActivity(instruction);
                                    return;
                                }
                            }
                            Toast.makeText(mContext, R.string.wrong_qr_code, Toast.LENGTH_SHORT).show();
                            barcodeImageView.setVisibility(View.VISIBLE);
                            barcodeView.setVisibility(View.GONE);
                        }
                    } else {
                        barcodeImageView.setVisibility(View.VISIBLE);
                        barcodeView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Parse errors, and a customer_code too short for check_is_valid_custom_id,
                    // end up here as a wrong QR code.
                    e.printStackTrace();
                    Toast.makeText(mContext, R.string.wrong_qr_code, Toast.LENGTH_SHORT).show();
                    barcodeImageView.setVisibility(View.VISIBLE);
                    barcodeView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(String errorCode) {
                // As for a device, a 403 means the ID was rejected: a bad QR code.
                Toast.makeText(mContext, errorCode.equals("403") ? R.string.wrong_qr_code : R.string.login_fail_internal_server, Toast.LENGTH_SHORT).show();
                barcodeImageView.setVisibility(View.VISIBLE);
                barcodeView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Saves the current Wi-Fi details, shows the ID in the text field, then routes by the ID's
     * length and prefix.
     */
    private void checkUDID(){
        saveWifiInfoToSP(pair_ssid_text.getText().toString(), pair_pw_edit_text.getText().toString());
        deviceIDEditText.setText(deviceID);
        // An empty ID only restores the placeholder, with no toast.
        if(deviceID.isEmpty()){
            barcodeImageView.setVisibility(View.VISIBLE);
            barcodeView.setVisibility(View.GONE);
        } else {
            // A 15-character ID whose first five characters pass check_is_valid_custom_id is
            // treated as a device. A 15-character ID that fails the check reaches the wrong-QR
            // toast, because it is neither 31 nor 16 characters long.
            if (deviceID.length() == 15 && check_is_valid_custom_id(deviceID.substring(0,5))) {
                AppUnity.hideKeyboard(mContext, getWindow().getDecorView());
                // When Common.AppID is "200" the server pairing check runs first; otherwise the
                // instructions open directly.
                if(Common.AppID.equals("200")){
                    checkDeviceUDIDIsPaired(deviceID);
                }else {
                    switch (deviceID.substring(5, 7)) {
                        default: {
                            Intent instruction = new Intent(mContext, PairInstructionActivity.class);
                            instruction.putExtra("deviceID", deviceID);
                            instruction.putExtra("pairSSID", pair_ssid_text.getText().toString());
                            instruction.putExtra("pairPW", pair_pw_edit_text.getText().toString());
                            startActivity(instruction);
                            overridePendingTransition(0, 0);
                        }
                        break;
                    }
                }
            } else {
                // A 31-character code splits into 15 + 16 characters: substring(0,15) is the
                // customer ID and substring(15,31) is the sid. A 16-character code is the sid
                // alone.
                if(deviceID.length() == 31) {
                    checkCameraId(deviceID.substring(0,15), deviceID.substring(15, 31));
                }else if (deviceID.length() == 16){
                    checkCameraId(null, deviceID);
                } else {
                    Toast.makeText(mContext, R.string.wrong_qr_code, Toast.LENGTH_SHORT).show();
                    barcodeImageView.setVisibility(View.VISIBLE);
                    barcodeView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Runs on each Wi-Fi state or network change. If the Wi-Fi network is not connected, it
     * finishes this screen and shows a toast.
     */
    private BroadcastReceiver mWifiStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null)
                return;
            // Checks the Wi-Fi network's info rather than the active network. If the manager or
            // the info is missing, it returns without doing anything.
            NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (activeNetInfo == null)
                return;
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return;
            } else {
                wifiManager.getConnectionInfo();
                if (!activeNetInfo.isConnected()) {
                    finish();
                    Toast.makeText(mContext, R.string.network_not_connected, Toast.LENGTH_LONG).show();
                }
            }
        }
    };
}
