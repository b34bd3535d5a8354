/*
 * Shows the launch screen, notes whether the installed version name changed since the last launch,
 * and then routes the user on. The saved APPVERSION preference is compared before it is
 * overwritten with the current version, and a change sets the REMIND_LOCAL_ALERT flag. When
 * Common.AppID is "200", the server's minimum version is fetched first, and the app either shows a
 * store-update dialog or opens LoginActivity2. Otherwise the layout fades in, and once the fade's
 * duration has passed a permission dialog is shown. The dialog's onGranted callback leads to
 * LoginActivity through redirectTo, while onMustDenied closes the splash.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.AlertDialog;
import hk.com.quavonex.netzhome.utils.PermissionCheckDialog;
import hk.com.quavonex.netzhome.utils.SPUtils;

import org.json.JSONObject;

public class SplashActivity extends LocalizationActivity {
    /**
     * Loaded in onCreate; its duration also sets how long to wait before the permission dialog
     * appears.
     */
    Animation animationFadeIn;
    /**
     * Set to this in onCreate before any preference or package call reads it, so it is null only
     * before onCreate.
     */
    Context mContext;
    /**
     * Root splash layout from findViewById; every use is null-checked in case the layout lacks the
     * id.
     */
    RelativeLayout mainLayout;

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Returns true unless a saved APPVERSION exists and equals the installed versionName; a
     * missing entry or a failed package lookup both count as an update. For example, saved "1.2"
     * against installed "1.3" gives true, and "1.3" against "1.3" gives false.
     */
    private boolean isVersionUpdate() {
        boolean updateVersion = true;
        if (SPUtils.isContain(mContext, "APPVERSION")) {
            String savedVersion = SPUtils.getString(mContext, "APPVERSION");
            PackageInfo pinfo;
            try {
                pinfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
                String versionName = pinfo.versionName;
                if (versionName.equals(savedVersion)) {
                    updateVersion = false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return updateVersion;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        mContext = this;

        // Must run before the APPVERSION write below, because afterwards the saved and installed
        // names would match and this check would always return false.
        if (isVersionUpdate()) {
            SPUtils.putBoolean(mContext, "REMIND_LOCAL_ALERT", true);
        }

        // Saves the current version name so the next launch compares against it.
        try {
            PackageInfo pinfo = null;
            pinfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String version = pinfo.versionName;
            SPUtils.putString(mContext, "APPVERSION", version);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // With AppID "200", the splash waits on the server's minimum-version check and skips the
        // fade and permission flow here.
        if (Common.AppID.equals("200")) {
            checkMinimumAppVerison();
        } else {
            animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);

            mainLayout = findViewById(R.id.splash_main_layout);

            // The no-argument Handler binds to the looper of the calling thread, which is the UI
            // thread in onCreate, and the delay equals the fade's duration.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (mainLayout != null) {
                        mainLayout.clearAnimation();
                    }

                    // On onGranted the user moves on to LoginActivity; onMustDenied dismisses the
                    // dialog, shows a toast and finishes the splash.
                    PermissionCheckDialog.OnAllPermissionResult o =
                            new PermissionCheckDialog.OnAllPermissionResult() {
                                @Override
                                public void onGranted(int[] grantResults) {
                                    redirectTo();
                                }

                                @Override
                                public void onMustDenied(PermissionCheckDialog dialog) {
                                    dialog.onDismiss();
                                    Toast.makeText(SplashActivity.this, "Permission denied.", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            };

                    PermissionCheckDialog.Companion.showDialog(SplashActivity.this, getSupportFragmentManager(), o);
                }
            }, animationFadeIn.getDuration());

            // The delayed task is posted before the fade starts, but both use the same duration,
            // so the dialog appears as the visible fade ends.
            if (mainLayout != null) {
                mainLayout.setVisibility(View.VISIBLE);
                mainLayout.startAnimation(animationFadeIn);
            }
        }
    }

    /**
     * Compares the installed integer versionCode with the server's android_min_app_version. For
     * example, installed 41 with minimum 42 shows the update dialog, while 42 or higher continues.
     * Any response that does not reach the return below is retried every 2000 ms while the splash
     * is open, with no limit on attempts.
     */
    private void checkMinimumAppVerison() {
        RetrofitAPI.checkAppMinimumVersion(new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // A closed splash neither goes on nor asks again.
                if (isDestroyed()) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // resCode must equal the string "200"; a numeric 200 comes back from get as an
                    // Integer, does not equal the string, and falls through to the retry.
                    if (jsonObject.get("resCode").equals("200")) {
                        if (!jsonObject.isNull("resData")) {

                            JSONObject jsonObject2 = jsonObject.getJSONObject("resData");

                            if (!jsonObject2.isNull("android_min_app_version")) {

                                // getInt also accepts a numeric string; a non-numeric value throws
                                // JSONException, which the outer catch turns into a retry.
                                int newVersion = jsonObject2.getInt("android_min_app_version");
                                PackageInfo pinfo = null;
                                try {
                                    pinfo = mContext.getPackageManager().getPackageInfo(getPackageName(), 0);
                                    // Compares the integer versionCode, not the versionName that
                                    // isVersionUpdate uses.
                                    if (pinfo.versionCode < newVersion) {
                                        AlertDialog alertDialog = new AlertDialog(mContext, R.string.app_need_update);
                                        // Any dismissal of the update dialog opens the store
                                        // listing: the market: link is tried first, and the web
                                        // store page is used if no app can handle it.
                                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                Intent intent = null;
                                                String appPackageName = getPackageName();
                                                try {
                                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                                                    startActivity(intent);
                                                } catch (ActivityNotFoundException anfe) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                }

                                            }
                                        });
                                        alertDialog.show();
                                        alertDialog.setTitle(R.string.app_update);
                                        alertDialog.ok.setText(R.string.update);
                                    } else {
                                        if (Common.AppID.equals("200")){
                                            // Opens LoginActivity2 directly, without the
                                            // permission dialog, and finishes the splash so Back
                                            // does not return to it.
                                            Intent intent = new Intent(SplashActivity.this, LoginActivity2.class);
                                            startActivity(intent);
                                            finish();
                                        }else{
                                            animationFadeIn = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.fade_in);

                                            mainLayout = findViewById(R.id.splash_main_layout);

                                            new Handler().postDelayed(new Runnable() {
                                                public void run() {
                                                    if (mainLayout != null) {
                                                        mainLayout.clearAnimation();
                                                    }

                                                    PermissionCheckDialog.OnAllPermissionResult o = new PermissionCheckDialog.OnAllPermissionResult() {
                                                        @Override
                                                        public void onGranted(int[] grantResults) {
                                                            redirectTo();
                                                        }

                                                        @Override
                                                        public void onMustDenied(PermissionCheckDialog dialog) {
                                                            dialog.onDismiss();
                                                            Toast.makeText(SplashActivity.this, "Permission denied.", Toast.LENGTH_SHORT).show();
                                                            finish();
                                                        }
                                                    };

                                                    PermissionCheckDialog.Companion.showDialog(
                                                            SplashActivity.this, getSupportFragmentManager(), o);
                                                }
                                            }, animationFadeIn.getDuration());

                                            if (mainLayout != null) {
                                                mainLayout.setVisibility(View.VISIBLE);
                                                mainLayout.startAnimation(animationFadeIn);
                                            }
                                        }
                                    }
                                    // A NameNotFoundException from the lookup above skips this
                                    // return and is retried like a bad response.
                                    return;
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Retry until a valid minimum version response is received
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkMinimumAppVerison();
                    }
                }, 2000);
            }

            @Override
            public void onFail(String message) {
                // Same isDestroyed guard as onSuccess, so retries stop once the splash is gone.
                if (isDestroyed()) return;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkMinimumAppVerison();
                    }
                }, 2000);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        // Runs inside attachBaseContext, which the framework calls before onCreate, so MultiDex is
        // installed ahead of the rest of the activity setup.
        MultiDex.install(this.getApplication());
    }

    /**
     * Opens LoginActivity with no enter animation and finishes the splash;
     * overridePendingTransition(0, 0) after finish also removes the exit transition.
     */
    private void redirectTo() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }
}
