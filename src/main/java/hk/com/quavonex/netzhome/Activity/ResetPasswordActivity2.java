/*
 * Lets the user change their password, or request a reset email for the stored account instead.
 * onCreate binds the three password fields and wires the back, forgot-password and change-password
 * buttons. It also sets mContext, which the network callbacks use for strings and toasts. The
 * change path checks lengths and that both new entries match before calling
 * RetrofitAPI.changeUserPassword. The forgot path sends the username saved under "USERNAME" in
 * SPUtils to RetrofitAPI.resetUserPassword. On either path a successful reply shows a toast and
 * closes the screen by clicking the back image.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.LocalizeHelper;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.SPUtils;

import org.json.JSONObject;

public class ResetPasswordActivity2 extends LocalizationActivity {
    private ImageView btnBack;
    private EditText tfCurrentPassword, tfNewPassword, tfNewPassword2;
    private Button btnForgotPassword, btnChangePassword;
    /**
     * Assigned to this activity in onCreate before the listeners are attached, so it is already
     * set by the time any callback reads it.
     */
    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password2);

        mContext = this;

        btnBack = (ImageView) findViewById(R.id.btnBack);
        tfCurrentPassword = (EditText) findViewById(R.id.tfCurrentPassword);
        tfNewPassword = (EditText) findViewById(R.id.tfNewPassword);
        tfNewPassword2 = (EditText) findViewById(R.id.tfNewPassword2);
        btnForgotPassword = (Button) findViewById(R.id.btnForgotPassword);
        btnChangePassword = (Button) findViewById(R.id.btnChangePassword);
        btnBack.setOnClickListener(back);
        btnForgotPassword.setOnClickListener(forgotPassword);
        btnChangePassword.setOnClickListener(resetPassword);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the accent background is set again whenever the screen
        // returns to the foreground.
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.accent));
    }

    private View.OnClickListener back = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Rejects bad input locally before any request. Only valid input reaches changeUserPassword,
     * with the current and new password.
     */
    private View.OnClickListener resetPassword = new View.OnClickListener() {
        public void onClick(View v) {
            // Each field's window token is passed in turn, so the keyboard closes whichever of the
            // three fields held focus.
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(tfCurrentPassword.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(tfNewPassword.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(tfNewPassword2.getWindowToken(), 0);

            final String currentPassword = tfCurrentPassword.getText().toString();
            final String newPassword = tfNewPassword.getText().toString();
            final String newPassword2 = tfNewPassword2.getText().toString();

            // All three fields must be 6 to 20 characters long, inclusive. For example, a current
            // password of length 5 or a new one of length 21 shows the password error and returns
            // without a request.
            if (currentPassword.length() > 20 || currentPassword.length() < 6 || newPassword.length() > 20 || newPassword.length() < 6 || newPassword2.length() > 20 || newPassword2.length() < 6) {
                Toast.makeText(getApplicationContext(), R.string.login_password_error, Toast.LENGTH_LONG).show();
                return;
            } else {
                // The match is checked only after the lengths pass. equals is case-sensitive, so
                // "Secret1" and "secret1" count as not matching.
                if(!newPassword.equals(newPassword2)){
                    Toast.makeText(getApplicationContext(), R.string.change_password_newPw_notMatch_confirmPw, Toast.LENGTH_LONG).show();
                } else {
                    RetrofitAPI.changeUserPassword(currentPassword, newPassword, new RetrofitAPI.RetrofitCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            Log.v("Response", "" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String resCodeString = jsonObject.getString("resCode");
                                // Only resCode "200" is handled. Any other code, or a body that
                                // fails to parse, leaves the screen open with no message.
                                switch (resCodeString) {
                                    case "200":    //   SUCC
                                        String message = mContext.getResources().getString(R.string.change_password_success);
                                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                        // The success toast is shown first, then the back click
                                        // finishes the activity.
                                        btnBack.performClick();
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(String response) {
                            Log.v("Response", "" + response);
                            // The switch has only a default branch, so the same
                            // change_password_fail text is shown whatever the response value.
                            switch (response) {
                                default:
                                    String message = mContext.getResources().getString(R.string.change_password_fail);
                                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                    break;
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * The reset uses the account stored under "USERNAME", not anything typed here. The password
     * fields matter only for hiding the keyboard.
     */
    private View.OnClickListener forgotPassword = new View.OnClickListener() {
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(tfCurrentPassword.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(tfNewPassword.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(tfNewPassword2.getWindowToken(), 0);

            // The language comes from LocalizeHelper.getDefaultLanguage applied to the activity's
            // current locale, the same as on the email-based reset screen.
            RetrofitAPI.resetUserPassword(SPUtils.getString(mContext, "USERNAME"), LocalizeHelper.getDefaultLanguage(getCurrentLanguage()), new RetrofitAPI.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    Log.v("Response", "" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String resCodeString = jsonObject.getString("resCode");
                        switch (resCodeString) {
                            case "200":    //   SUCC
                                // When Common.AppID is "200", the stored username is formatted
                                // into resetPassword_body. Otherwise the resource text is shown
                                // unformatted.
                                if(Common.AppID.equals("200")){
                                    Toast.makeText(getApplicationContext(), String.format(getApplicationContext().getResources().getString(R.string.resetPassword_body), SPUtils.getString(mContext, "USERNAME")), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(mContext, R.string.resetPassword_body, Toast.LENGTH_LONG).show();
                                }
                                // On success the screen closes through the back listener.
                                btnBack.performClick();
                                break;
                            // 403, 429 and 500 map to the user-not-found, duplicate-request and
                            // server-error messages. Any other code shows nothing.
                            case "403":
                                Toast.makeText(mContext, R.string.change_password_user_not_found, Toast.LENGTH_LONG).show();
                                break;
                            case "429":    //   duplicated
                                Toast.makeText(mContext, R.string.reset_password_duplicate, Toast.LENGTH_LONG).show();
                                break;
                            case "500":    //   Internal server error
                                Toast.makeText(mContext, R.string.login_fail_internal_server, Toast.LENGTH_LONG).show();
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String response) {
                    Log.v("Response", "" + response);
                    try {
                        // The failure response string is matched directly against the same codes.
                        // A null response throws in the switch and is caught, so no toast appears.
                        switch (response) {
                            case "403":
                                Toast.makeText(mContext, R.string.change_password_user_not_found, Toast.LENGTH_LONG).show();
                                break;
                            case "429":    //   duplicated
                                Toast.makeText(mContext, R.string.reset_password_duplicate, Toast.LENGTH_LONG).show();
                                break;
                            case "500":    //   Internal server error
                                Toast.makeText(mContext, R.string.login_fail_internal_server, Toast.LENGTH_LONG).show();
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };
}
