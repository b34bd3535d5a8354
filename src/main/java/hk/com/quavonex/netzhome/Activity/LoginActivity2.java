/*
 * Runs the sign-in screen. On creation it sizes and places the logo, shows a permission dialog and
 * reads the saved account values. Once permissions are granted it fades the screen in, then either
 * opens the menu at once when a user ID is already stored or builds the form and animates the logo
 * and bottom panel. A push-messaging token is fetched on every resume and held in token, which
 * login sends with the username and password. A successful reply is written to shared preferences
 * and Common.Mode before the menu opens, and failures show a toast.
 */
package hk.com.quavonex.netzhome.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.multidex.MultiDex;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Api.RetrofitClient;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.LocalizeHelper;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.google.MyFirebaseMessagingService;
import hk.com.quavonex.netzhome.utils.PermissionCheckDialog;
import hk.com.quavonex.netzhome.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity2 extends LocalizationActivity
{
    /**
     * Request code handed to getErrorDialog in checkPlayServices when Play services needs the user
     * to act.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Mirrors the checked state of rememberButton; set from the RememberMe preference in initView
     * and flipped by the button's click listener.
     */
    private boolean rememberMe = false;
    private EditText et_username, et_password;
    private RelativeLayout full_screen;
    LinearLayout bottom_layout;
    private ProgressDialog dialog;
    Animation animationFadeIn;
    ImageView logo;
    /**
     * Token sent with the login request; starts empty and is replaced by getTokenInBackground,
     * first by the direct lookup and then by the asynchronous task's result.
     */
    private String token = "";

    /**
     * Saved account values filled by initSP; SP_userId decides in loadFadeIn whether the form is
     * skipped, and SP_username refills the username box when remember is checked.
     */
    String SP_userId, SP_username, SP_pwd, SP_token;

    private AppCompatRadioButton rememberButton;

    private Context mContext;
    public static final int REQUEST_CODE_REG = 99;
    /**
     * Display height in pixels, set in onCreateInit and used to size the logo and to place it in
     * both logo animations.
     */
    float screenHeight;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent datas)
    {
        super.onActivityResult(requestCode, resultCode, datas);
        // Only a successful registration result is handled; the fields stay null until initView
        // has run, and in that case the returned name is dropped.
        if(requestCode == REQUEST_CODE_REG && resultCode == RESULT_OK)
        {
            //add the username to the edittext
            if(et_username != null && et_password != null)
            {
                String nickname =  datas.getStringExtra("USERNAME");
                et_username.setText(nickname);
                // Clears any typed password so it is not left beside a different username.
                et_password.setText("");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*====================================*\
        Activity Lifecycle Methods
        ======================================*/

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the token is refreshed
        // whenever the screen comes back to the foreground.
        getTokenInBackground();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        mContext = this;

        // logo is found here so onCreateInit can position it; the other views are looked up later
        // in initView.
        logo = findViewById(R.id.login_logo);
        onCreateInit();
    }

    private void onCreateInit()
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        if(logo != null)
        {
            //set logo
            ViewGroup.LayoutParams layoutParams = logo.getLayoutParams();
            // The logo takes 18% of the screen height, e.g. 1920 px gives 345.6, cast down to 345
            // px.
            int height = (int) (screenHeight * 0.18f);
            layoutParams.height = height;

            // Zero duration moves the logo at once to 30% of the height (576 px on a 1920 px
            // screen), the start point for the rise in loadIconAnimation.
            logo.animate().x(0).y(screenHeight * 0.3f).setDuration(0);
        }
        // On a full grant the form fades in; on a required denial the dialog is dismissed and the
        // activity closes, so the form is never reached without the permissions.
        PermissionCheckDialog.OnAllPermissionResult listener = new PermissionCheckDialog.OnAllPermissionResult() {
            @Override
            public void onGranted(int[] results) {
                loadFadeIn();
            }

            @Override
            public void onMustDenied(PermissionCheckDialog dialog) {
                dialog.onDismiss();
                finish();
            }
        };

        PermissionCheckDialog.Companion.showDialog(LoginActivity2.this, getSupportFragmentManager(), listener);

        // Preferences are read at once, while the form is built only after permissions, so
        // SP_userId and SP_username are ready when loadFadeIn and initView use them.
        initSP();
    }

    void initSP()
    {
        //ShareP get userId
        SP_userId = SPUtils.getString(mContext, "USERID");
        SP_username = SPUtils.getString(mContext, "USERNAME");
        SP_pwd = SPUtils.getString(mContext, "PASSWORD");
        SP_token = SPUtils.getString(mContext, "TOKEN");
    }

    private void initView()
    {
        et_username = findViewById(R.id.et_username);
        et_password = findViewById(R.id.et_password);

        et_username.setNextFocusDownId(R.id.et_password);
        // Moving focus down from the password field keeps it on the password field.
        et_password.setNextFocusDownId(R.id.et_password);

        Button btn_login = findViewById(R.id.btn_login);
        TextView signup = findViewById(R.id.textview_signUp);
        TextView forgetPass = findViewById(R.id.forget_pass);
        TextView resendEmail = findViewById(R.id.login_resend_email);


        // A single state list that applies the radioBtn_tint color whenever the button is enabled.
        ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{ android.R.attr.state_enabled}},
                new int[]{getResources().getColor(R.color.radioBtn_tint)});

        rememberButton = findViewById(R.id.radioButton_remember);
        if(rememberButton != null)
        {
            rememberButton.setSupportButtonTintList(colorStateList);
            // Restores the choice that login last stored under the same RememberMe key.
            Boolean radio = SPUtils.getBoolean(mContext, "RememberMe");
            rememberButton.setChecked(radio);
            rememberMe = radio;

            //Check button click
            rememberButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // Flips the field and then the button, so tapping a checked button clears it;
                    // a radio button does not uncheck itself on a tap.
                    rememberMe = !rememberMe;

                    rememberButton.setChecked(rememberMe);
                }
            });
        }

        btn_login.setOnClickListener(new View.OnClickListener()
                                     {
                                         @Override
                                         public void onClick(View v)
                                         {
                                             login();
                                         }
                                     }
        );

        if (forgetPass != null)
        {
            forgetPass.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    resetPass();
                }
            });
        }

        if (signup != null)
        {
            signup.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Builds the registration page address from the host given by
                    // RetrofitClient.host, the app ID and the current language; isSignUp tells
                    // WebViewActivity that this is sign-up.
                    String url = String.format("%ssite/register?appId=%s&lang=%s", RetrofitClient.host("https://app.service.example/"), Common.AppID, LocalizeHelper.getDefaultLanguage(getCurrentLanguage()));
                    Intent i = new Intent(mContext, WebViewActivity.class);
                    i.putExtra("url", url);
                    i.putExtra("isSignUp", true);
                    startActivity(i);
                }
            });
        }

        if (resendEmail != null)
        {
            resendEmail.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent goReset = new Intent( LoginActivity2.this, ResendEmailActivity.class);
                    startActivity(goReset);
                }
            });
        }

        // Only the username is prefilled; SP_username was read under the USERNAME key, the same
        // key login passes to saveSpInfo.
        if(rememberButton.isChecked())
        {
            et_username.setText(SP_username);
        }
    }

    public void resetPass()
    {
        startActivity(new Intent(mContext, ResetPasswordActivity.class));
    }

    /**
     * Returns true only on ConnectionResult.SUCCESS. For errors the user can resolve it also shows
     * the Play services dialog; other failures are only logged before returning false.
     */
    private boolean checkPlayServices()
    {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS)
        {
            Log.i("token", "Get token error.");

            if (apiAvailability.isUserResolvableError(resultCode))
            {
                Log.i("token", "This device is NOT supported.");
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }

            return false;
        }

        return true;
    }

    /**
     * The token is got two ways: a direct getToken_2 call that sets token at once, and the
     * Firebase instance ID task, whose listener runs on the main thread after this method returns.
     * A successful task therefore replaces the direct value and also saves it under "fb" in the
     * "_" preferences file and under TOKEN via SPUtils.
     */
    private void getTokenInBackground()
    {
        //checkPlayServices will return true if the device can use the function of firebase.
        if (checkPlayServices())
        {
            // The listener is scoped to the activity, so it is removed if the activity stops
            // before the task completes.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(this, new OnCompleteListener<InstanceIdResult>()
                    {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task)
                        {
                            // task.getResult throws when the task failed; both catches only print
                            // the stack, leaving token and the saved values unchanged.
                            try
                            {
                                // Get new Instance ID token
                                String newToken = task.getResult().getToken();
                                Log.e("newToken", newToken);
                                getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString("fb", newToken).apply();
                                token = newToken;

                                SPUtils.putString(LoginActivity2.this, "TOKEN", token);

                                Log.i("token", token);
                            }
                            catch (NullPointerException npe)
                            {
                                npe.printStackTrace();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });


            Log.i("token", "getTokenInBackground AsyncTask");
            // Get token
            token = MyFirebaseMessagingService.getToken_2(LoginActivity2.this);
            Log.i("token", token);
        }
    }

    private void login()
    {

        if (token == null) //if token empty, get it again for the restart of app
        {
            new AlertDialog.Builder(mContext)
                    .setTitle(getResources().getString(R.string.login_msg_noToken))
                    .setCancelable(false)
                    .setNegativeButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            dialogInterface.cancel();
                        }
                    })
                    .show();

            token = "";
            Log.i("token", token.isEmpty()? "No token" : token);
        }


        if (et_username.getText() == null || et_password.getText() == null)
        {
            return;
        }
        final String username = et_username.getText().toString();
        final String password = et_password.getText().toString();

        // Username is checked first, so with both fields empty only the username message appears.
        if (username.isEmpty())
        {
            Toast.makeText(mContext, getResources().getString(R.string.login_email_error), Toast.LENGTH_SHORT).show();
            return;
        }
        else if (password.isEmpty())
        {
            Toast.makeText(mContext, getResources().getString(R.string.login_password_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // Controlling progress dialog
        dialog = ProgressDialog.show(this, null, null, true);
        dialog.setCancelable(false);
        dialog.setMessage(null);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.progressdialog_trans);

        RetrofitAPI.login(username, password, token, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject resJson = new JSONObject(response);
                    // resCode is compared as text, so any code other than "200" ends in the
                    // internal-server message.
                    switch (resJson.getString("resCode"))
                    {
                        case "200":
                            // A missing resData field makes getString throw JSONException, which
                            // goes to the catch below; that closes the dialog without showing a
                            // toast.
                            if (resJson.getString("resData") != null && !resJson.getString("resData").isEmpty())
                            {
                                Map<String, Object> dataMap = new HashMap();
                                dataMap.put("USERNAME", username);
                                dataMap.put("USERID", resJson.getJSONObject("resData").getString("userId"));
                                dataMap.put("PW_SESSION", resJson.getJSONObject("resData").getString("pw_session"));
                                dataMap.put("TOKEN", token);
                                // Appends three zeros to the text, e.g. "30" is stored as "30000",
                                // a factor of 1000.
                                dataMap.put("APPINTERVAL", resJson.getJSONObject("resData").getString("appinterval") + "000");
                                dataMap.put("FIRSTOPEN", false);
                                // Saves the button state at the time of the reply; initView reads
                                // it back on the next visit.
                                dataMap.put("RememberMe", rememberButton.isChecked());
                                dataMap.put("NICKNAME", resJson.getJSONObject("resData").getString("nickname"));
                                //save login info to shared preferences
                                SPUtils.saveSpInfo(mContext,  dataMap);
                                Common.Mode = resJson.getJSONObject("resData").getString("mode");

                                // redirectToMenu finishes this activity before the dialog is
                                // cancelled.
                                redirectToMenu();
                                dialog.cancel();

                            }
                            else
                            {
                                Toast.makeText(mContext, getResources().getString(R.string.login_fail_internal_server), Toast.LENGTH_SHORT).show();
                                dialog.cancel();
                            }
                            break;

                        case "500":
                            Toast.makeText(mContext, getResources().getString(R.string.login_fail_internal_server), Toast.LENGTH_SHORT).show();
                            dialog.cancel();
                            break;

                        default:
                            Toast.makeText(mContext, getResources().getString(R.string.login_fail_internal_server), Toast.LENGTH_SHORT).show();
                            dialog.cancel();
                            break;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    dialog.cancel();
                }
            }

            @Override
            public void onFail(String response) {
                // A refused login arrives here with its resCode: 401 not activated, 403 wrong e-mail or password.
                Toast.makeText(mContext, getResources().getString(response.equals("401") ? R.string.login_account_not_activated
                        : response.equals("403") ? R.string.login_fail : R.string.login_fail_internal_server), Toast.LENGTH_SHORT).show();
                dialog.cancel();
            }
        });
    }

    /**
     * Opens the menu and finishes this screen, so Back does not return to the login form.
     */
    private void redirectToMenu()
    {
        Intent mIntent = new Intent(mContext, MenuActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(mIntent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Installs multidex support on the application while this activity's context is attached.
        MultiDex.install(getApplication());
    }

    /**
     * Loads the fade and posts the branch decision with a delay equal to the fade's duration, so
     * the choice between menu and form is made once the fade has played.
     */
    private void loadFadeIn()
    {
        animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        full_screen = findViewById(R.id.activity_login_full_screen);

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // check if getting the id to determine do we need fade in login form
                if (full_screen != null)
                {
                    full_screen.clearAnimation();
                }

                // A stored user ID means a login was saved earlier; the form is skipped and the
                // menu opens with CLEAR_TOP and NEW_TASK.
                if(!(SP_userId.isEmpty()))
                {
                    Intent mIntent2 = new Intent(LoginActivity2.this, MenuActivity.class);
                    mIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mIntent2);

                    finish();
                }
                else
                {
                    if(checkPlayServices())
                    {
                        getTokenInBackground();
                    }

                    // The form is wired only on this path, so et_username, et_password and
                    // rememberButton stay null when the menu opens directly.
                    initView();
                    loadIconAnimation();
                }

            }
        }, animationFadeIn.getDuration());

        // The fade starts just after its Runnable is posted, so both run on the same timeline.
        if (full_screen != null)
        {
            full_screen.setVisibility(View.VISIBLE);
            full_screen.startAnimation(animationFadeIn);
        }
    }

    /**
     * Moves the logo from 30% to 12% of the height over 1.5 s (576 to 230.4 px on a 1920 px
     * screen), then shows the bottom panel.
     */
    private void loadIconAnimation()
    {
        //set logo animation
        logo.animate().x(0).y(screenHeight * 0.12f).setDuration(1500);

        // The 1500 ms delay matches the logo move, so the bottom panel appears once the logo has
        // settled and fades from 20% to full opacity over 1 s.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                bottom_layout = findViewById(R.id.login_bottom_layout);

                bottom_layout.setVisibility(View.VISIBLE);

                AlphaAnimation anim = new AlphaAnimation(0.2f, 1.0f);
                anim.setDuration(1000);

                bottom_layout.setAnimation(anim);
            }
        }, 1500);//loading waiting for 1.5seconds
    }
}
