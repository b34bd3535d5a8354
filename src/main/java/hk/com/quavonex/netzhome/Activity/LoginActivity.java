/*
 * Signs a user in and stores the session. On create, a saved user id sends the app straight to
 * MenuActivity. Otherwise the form is built and a Firebase messaging token is fetched, and it is
 * fetched again on every resume. login checks the fields, shows a transparent progress dialog and
 * calls RetrofitAPI.login with the token. A resCode of "200" saves the user id, session, token,
 * interval, nickname and remember flag through SPUtils, sets Common.Mode and opens MenuActivity.
 * Any other result shows a toast. A result from the registration screen fills in the username and
 * clears the password.
 */
package hk.com.quavonex.netzhome.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Api.RetrofitClient;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.LocalizeHelper;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.Untils.AppUnity;
import hk.com.quavonex.netzhome.google.MyFirebaseMessagingService;
import hk.com.quavonex.netzhome.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends LocalizationActivity {


    private EditText et_username;
    private EditText et_password;

    private Context mContext;

    private ProgressDialog dialog;

    /**
     * Tracks the radio button's state and flips on each tap. A RadioButton cannot uncheck itself
     * when tapped, so this flag lets the tap turn it off again.
     */
    private boolean rememberMe = false;
    private AppCompatRadioButton rememberButton;

    String SP_userId;
    String SP_username;
    String SP_pwd;
    String SP_token;
    DisplayMetrics displaymetrics;
    float density;
    /**
     * Request code for the Play services error dialog shown by checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private String token;
    /**
     * onActivityResult matches this code with RESULT_OK and reads a "USERNAME" extra.
     */
    public static final int REQUEST_CODE_REG = 99;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fields are null-checked because initView runs only when no user id was stored.
        if(requestCode == REQUEST_CODE_REG && resultCode == RESULT_OK && et_username != null && et_password != null){
            String userName = data.getStringExtra("USERNAME");
            et_username.setText(userName);
            et_password.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs after onCreate, so on a first launch the token is fetched both there
        // and here.
        getTokenInBackground();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        density = getResources().getDisplayMetrics().density;

        mContext = this;
        initSP();
        Log.v("locale",getCurrentLanguage().toString());
        // An empty id and the literal "USERID" both count as no stored login.
        if(SP_userId.equals("") || SP_userId.equals("USERID")){
            if (checkPlayServices()) {
                getTokenInBackground();
            }
             initView();
        } else {
            startActivity(new Intent(mContext, MenuActivity.class));
            // Finishing removes the login screen from the back stack once a stored login is found.
            finish();
        }

    }

    void initSP() {
        SP_userId = SPUtils.getString(mContext, "USERID");
        SP_username = SPUtils.getString(mContext, "USERNAME");
        SP_pwd = SPUtils.getString(mContext, "PASSWORD");
        SP_token = SPUtils.getString(mContext, "TOKEN");
    }

    private void initView() {

        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        et_username.setNextFocusDownId(R.id.et_password);
        // The password field's next-focus target is itself, so moving focus down stays on it.
        et_password.setNextFocusDownId(R.id.et_password);

        final Button loginButton = (Button) findViewById(R.id.btn_login);

        TextView signUpText = (TextView) findViewById(R.id.textview_signUp);
        TextView forget_pass = (TextView) findViewById(R.id.forget_pass);
        TextView resendEmailText = (TextView) findViewById(R.id.login_resend_email);

        displaymetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenHeight = displaymetrics.heightPixels;
        int screenWeight = displaymetrics.widthPixels;
        // The login button's height is 7% of the screen height; a 1920 px screen gives (int)(1920
        // * 0.07) = 134 px.
        loginButton.getLayoutParams().height = (int)(screenHeight * 0.07f);

        // A single state, enabled, is mapped to the radioBtn_tint colour, which sets the radio
        // button's tint.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_enabled} // enabled
                },
                new int[]{
                        getResources().getColor(R.color.radioBtn_tint)
                }
        );

        rememberButton = findViewById(R.id.radioButton_remember);

        if(rememberButton != null){
            rememberButton.setSupportButtonTintList(colorStateList);
            // Restores the "RememberMe" flag that a successful login writes, and the next line
            // starts the toggle flag from it.
            rememberButton.setChecked(SPUtils.getBoolean(mContext, "RememberMe"));
            // keep the toggle state in sync with the restored check state
            rememberMe = rememberButton.isChecked();
            rememberButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rememberMe = !rememberMe;
                    rememberButton.setChecked(rememberMe);
                }
            });
        }



        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.this.login();
            }
        });

        if(forget_pass != null){
            forget_pass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetPass();
                }
            });
        }

        if(signUpText != null){
            signUpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String language = LocalizeHelper.getDefaultLanguage(getCurrentLanguage());
                    // Builds the registration page address from the RetrofitClient host,
                    // Common.AppID and a language code taken from the current locale, then opens
                    // it in WebViewActivity with isSignUp set.
                    String url = String.format("%ssite/register?appId=%s&lang=%s",RetrofitClient.host("https://app.example/"), Common.AppID,language);

                    Intent intent = new Intent(mContext,WebViewActivity.class);
                    intent.putExtra("url",url);
                    intent.putExtra("isSignUp",true);

                    startActivity(intent);

                }
            });
        }

        if(resendEmailText != null){
            resendEmailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LoginActivity.this, ResendEmailActivity.class);
                    startActivity(intent);
                }
            });
        }

        // Only the username is pre-filled from storage, and only when remember is checked.
        if(rememberButton.isChecked()){
            et_username.setText(SP_username);
        }
    }

    public void resetPass() {
        Intent intent = new Intent(mContext, ResetPasswordActivity.class);
        startActivity(intent);
    }




    /**
     * Returns true only when the availability result is 0. For a user-recoverable error it shows
     * the resolution dialog and returns false, and any other error or exception also gives false.
     */
    private boolean checkPlayServices() {
        boolean serviceExistFlag;

        try {
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(LoginActivity.this);
            if (resultCode != 0) {

                Log.i("token", "Get token error.");
                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                    Log.i("token", "This device is NOT supported.");

                    Dialog googlePlayErrorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, LoginActivity.this, PLAY_SERVICES_RESOLUTION_REQUEST);
                    googlePlayErrorDialog.show();
                    serviceExistFlag = false;
                } else {

                    serviceExistFlag = false;
                }
            } else {
                serviceExistFlag = true;
            }

        } catch (Exception e) {

            serviceExistFlag = false;
            Log.i("token", "Check play service failed.");
        }

        return serviceExistFlag;
    }

    private void getTokenInBackground() {
        if (checkPlayServices()) {
            // The token is saved asynchronously in two places: key "fb" in the "_" preferences and
            // "TOKEN" through SPUtils.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(LoginActivity.this, new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            try {
                                String newToken = task.getResult().getToken();

                                Log.e("newToken", newToken);

                                getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString("fb", newToken).apply();

                                token = newToken;
                                SPUtils.putString(LoginActivity.this,"TOKEN",newToken);

                                Log.i("token",token);

                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            Log.i("token", "getTokenInBackground AsyncTask");
            // token is set at once from getToken_2, then replaced by the fresh value when the
            // Firebase task completes.
            token = MyFirebaseMessagingService.getToken_2(this);
            Log.i("token", token);
        }
    }

    private void login() {

        // A missing token shows an alert but does not stop login: token becomes "" and the request
        // continues with an empty token.
        if (token == null) {
            new AlertDialog.Builder(mContext)
                    .setTitle(getResources().getString(R.string.login_msg_noToken))
                    .setCancelable(false)
                    .setNegativeButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    })
                    .show();
            token = "";
        }


        Log.i("token", (token.isEmpty() ? "No token" : token)); // For debug
        AppUnity.hideKeyboard(mContext, getCurrentFocus());



        if (et_username.getText() != null && et_password.getText() != null) {
            // Both fields are trimmed, so input made only of spaces counts as empty and triggers
            // the matching toast.
            final String email = et_username.getText().toString().trim();
            final String password = et_password.getText().toString().trim();

            if (email.isEmpty()) {
                Toast.makeText(mContext,
                        getResources().getString(R.string.login_email_error),
                        Toast.LENGTH_SHORT).show();
            } else if (password.isEmpty()) {
                Toast.makeText(mContext,
                        getResources().getString(R.string.login_password_error),
                        Toast.LENGTH_SHORT).show();
            } else {
                // The progress dialog can be cancelled and uses the transparent
                // progressdialog_trans layout; each result branch closes it.
                dialog = ProgressDialog.show(LoginActivity.this,null,null,true);
                dialog.setCancelable(true);
                dialog.setMessage(null);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.progressdialog_trans);
                RetrofitAPI.login(email, password, token, new RetrofitAPI.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject resultJsonOjb = new JSONObject(result);
                            switch (resultJsonOjb.getString("resCode")) {
                                case "200":
                                    // Values are saved and the app redirects only when resData is
                                    // not empty; otherwise the case just breaks.
                                    if (resultJsonOjb.getString("resData") != null && !resultJsonOjb.getString("resData").isEmpty()) {

                                        final Map<String, Object> SP_map = new HashMap<>();

                                        SP_map.put("USERNAME", email);
                                        SP_map.put("USERID", resultJsonOjb.getJSONObject("resData").getString("userId"));
                                        SP_map.put("PW_SESSION", resultJsonOjb.getJSONObject("resData").getString("pw_session"));
                                        SP_map.put("TOKEN", token);
                                        // Appends "000" to the interval string, multiplying it by
                                        // 1000: "15" is stored as "15000".
                                        SP_map.put("APPINTERVAL", resultJsonOjb.getJSONObject("resData").getString("appinterval") + "000");
                                        SP_map.put("FIRSTOPEN", false);
                                        // Saved so that initView can restore the remember state
                                        // and username on the next launch.
                                        SP_map.put("RememberMe", rememberButton.isChecked());
                                        SP_map.put("NICKNAME", resultJsonOjb.getJSONObject("resData").getString("nickname"));

                                        SPUtils.saveSpInfo(mContext, SP_map);

                                        // The mode is held in the static Common.Mode field rather
                                        // than in preferences.
                                        Common.Mode = resultJsonOjb.getJSONObject("resData").getString("mode");

                                        redirectToMenu();
                                        dialog.cancel();

                                    }
                                    break;

                                // "500" and every other resCode show the same internal-server
                                // toast.
                                case "500":

                                    Toast.makeText(mContext,
                                            getResources().getString(R.string.login_fail_internal_server),
                                            Toast.LENGTH_SHORT).show();
                                    dialog.cancel();
                                    break;

                                default:
                                    Toast.makeText(mContext,
                                            getResources().getString(R.string.login_fail_internal_server),
                                            Toast.LENGTH_SHORT).show();
                                    dialog.cancel();
                                    break;

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext,
                                    getResources().getString(R.string.login_fail_internal_server),
                                    Toast.LENGTH_SHORT).show();
                            dialog.cancel();
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        // A refused login arrives here with its resCode: 401 not activated, 403 wrong e-mail or password.
                        Toast.makeText(mContext,
                                getResources().getString(error.equals("401") ? R.string.login_account_not_activated
                                        : error.equals("403") ? R.string.login_fail : R.string.login_fail_internal_server),
                                Toast.LENGTH_SHORT).show();
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    private void redirectToMenu(){
        Intent it = new Intent(mContext, MenuActivity.class);
        // Opens the menu with NEW_TASK and SINGLE_TOP, and finish closes the login screen.
        it.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(it);
        finish();
    }

}
