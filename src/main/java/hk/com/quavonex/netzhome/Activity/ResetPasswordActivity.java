/*
 * Lets the user request a password reset email for an address they type. onCreate binds the views
 * and wires three handlers: the trouble text opens ResendEmailActivity, the back image finishes
 * the activity, and the reset button validates the address and calls
 * RetrofitAPI.resetUserPassword. The server's result code chooses which toast is shown. On success
 * the screen closes itself by clicking the back image. An "Activity" extra equal to "Menu" changes
 * the labels to the change-password text.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.LocalizeHelper;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.StringUtils;
import hk.com.quavonex.netzhome.utils.ValidateUtils;

import org.json.JSONObject;

public class ResetPasswordActivity extends LocalizationActivity {
    private ImageView backBtn;
    private EditText tfEmail;
    private Button resetBtn;
    /**
     * textView is the heading whose text is replaced when the screen is opened from the menu.
     */
    private TextView troubleText, textView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        tfEmail = (EditText) findViewById(R.id.tfResetEmail);
        backBtn = (ImageView) findViewById(R.id.resetBackBtn);
        resetBtn = (Button) findViewById(R.id.forgot_password_resetBtn);
        textView = (TextView) findViewById(R.id.forgot_password_text);
        troubleText = (TextView)findViewById(R.id.reset_password_troubleText);
        troubleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ResetPasswordActivity.this, ResendEmailActivity.class);
                startActivity(i);
            }
        });
        resetBtn.setOnClickListener(reset);
        backBtn.setOnClickListener(back);

        // getStringExtra returns null when the caller sent no "Activity" extra, so
        // equalsIgnoreCase then throws. The catch absorbs that and the layout's default labels
        // stay.
        try {
            String action = getIntent().getStringExtra("Activity");

            // The match ignores case, so "menu" also switches both the button and the heading to
            // the change-password text.
            if( action.equalsIgnoreCase("Menu")){
                resetBtn.setText(R.string.changePassword);
                textView.setText(R.string.changePassword);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the accent background is set again each time the screen
        // comes back to the foreground.
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.accent));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the reset request only for input that passes validation, along with the language that
     * LocalizeHelper.getDefaultLanguage gives for the current locale. The reply arrives in the
     * callback below.
     */
    private View.OnClickListener reset = new View.OnClickListener() {
        public void onClick(View v) {
            // The keyboard is dismissed before validation, so it closes whether or not a request
            // is sent.
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(tfEmail.getWindowToken(), 0);

            final String emailText = tfEmail.getText().toString();

            // An empty field, or text that ValidateUtils.isEmailValid rejects, shows the email
            // error and makes no network call.
            if (StringUtils.isEmpty(emailText) || !ValidateUtils.isEmailValid(emailText)) {
                Toast.makeText(getApplicationContext(), R.string.login_email_error, Toast.LENGTH_SHORT).show();
            } else {
                Log.v("SP_username", emailText);
                RetrofitAPI.resetUserPassword(emailText, LocalizeHelper.getDefaultLanguage(getCurrentLanguage()), new RetrofitAPI.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The reply is parsed as JSON and its resCode is read as a string. A
                            // body that is not JSON or has no resCode throws, and the catch only
                            // prints the trace, so the user sees nothing.
                            String resCodeString = jsonObject.getString("resCode");
                            // Codes other than 200, 403, 429 and 500 match no case and show no
                            // toast.
                            switch (resCodeString) {
                                case "200":    //   SUCC
                                    // resetPassword_body is used as a format string with the typed
                                    // email only when Common.AppID is "200". Otherwise the
                                    // resource text is shown as it is.
                                    if(Common.AppID.equals("200")){
                                        Toast.makeText(getApplicationContext(), String.format(getApplicationContext().getResources().getString(R.string.resetPassword_body), tfEmail.getText().toString()), Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), R.string.resetPassword_body, Toast.LENGTH_LONG).show();
                                    }
                                    // The click runs the back listener, which finishes the
                                    // activity after the toast has been queued on the application
                                    // context.
                                    backBtn.performClick();
                                    break;
                                case "403":
                                    Toast.makeText(getApplicationContext(), R.string.change_password_user_not_found, Toast.LENGTH_LONG).show();
                                    break;
                                case "429":    //   duplicated
                                    Toast.makeText(getApplicationContext(), R.string.reset_password_duplicate, Toast.LENGTH_LONG).show();
                                    break;
                                case "500":    //   Internal server error
                                    Toast.makeText(getApplicationContext(), R.string.login_fail_internal_server, Toast.LENGTH_LONG).show();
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
                            // Here the raw failure response is itself treated as the status code
                            // string. A null response makes the switch throw, the catch absorbs
                            // it, and no toast is shown.
                            switch (response) {
                                case "403":
                                    Toast.makeText(getApplicationContext(), R.string.change_password_user_not_found, Toast.LENGTH_LONG).show();
                                    break;
                                case "429":    //   duplicated
                                    Toast.makeText(getApplicationContext(), R.string.reset_password_duplicate, Toast.LENGTH_LONG).show();
                                    break;
                                case "500":    //   Internal server error
                                    Toast.makeText(getApplicationContext(), R.string.login_fail_internal_server, Toast.LENGTH_LONG).show();
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    private View.OnClickListener back = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };
}
