/*
 * Shows the user's profile screen: display name, app version, a round thumbnail, and rows that
 * open settings, guides, terms and logout. onCreate makes the ViewHolder. onViewCreated fills it
 * and routes each row's clicks to onClick. onResume refreshes the name from SPUtils and starts
 * getUserThumbnail, which asks RetrofitAPI for the thumbnail path. It then reads that image from a
 * file cache under CACHE_PATH, or downloads it on an AsyncTask, saves it and posts it to the UI
 * thread. The host calls setReceivedDeivceCount and updateNickName; setReceivedDeivceCount uses
 * bound views, so onViewCreated must have run first.
 */
package hk.com.quavonex.netzhome.Fragment;

import UI.Layout_Tools.RoundedImageView;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.jakewharton.processphoenix.ProcessPhoenix;

import hk.com.quavonex.netzhome.Activity.ModeSettingActivity;
import hk.com.quavonex.netzhome.Activity.ProfileDetailActivity;
import hk.com.quavonex.netzhome.Activity.SharedDeviceActivity;
import hk.com.quavonex.netzhome.Activity.UserGuideActivity;
import hk.com.quavonex.netzhome.Activity.UserInstructionActivity;
import hk.com.quavonex.netzhome.Activity.WebViewActivity;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Api.RetrofitClient;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.LogoutDialog;
import hk.com.quavonex.netzhome.utils.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class ProfileFragment extends Fragment implements View.OnClickListener {

    ProgressDialog progressDialog;
    Intent intent;

    /**
     * The host activity, captured in onCreate; logout uses it for preferences and the process
     * restart.
     */
    Context mContext;

    /**
     * Created once in onCreate and filled in onViewCreated; every view access in this class goes
     * through it.
     */
    ViewHolder viewHolder;

    /**
     * Downloaded thumbnails are cached here on external storage under a file name derived from the
     * server path, so the next resume can skip the download.
     */
    private static final String CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.netzHome/pic/";

    public ProfileFragment() {
    }

    /**
     * Attaches an empty arguments bundle; the fragment reads no arguments.
     */
    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The null guard keeps an existing holder if onCreate runs again on the same instance.
        if (viewHolder == null)
            viewHolder  = new ViewHolder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View viewlayout = inflater.inflate(R.layout.fragment_profile, container, false);
        return viewlayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run before the views are bound, so it only writes the name once user_email
        // exists.
        if (null != viewHolder && viewHolder.user_email != null) {
            String nickname = SPUtils.getString(getActivity(), "NICKNAME");
            // A stored nickname that is empty or the literal text "null" counts as unset, so the
            // username is shown instead.
            if (nickname.isEmpty() || nickname.equals("null")) {
                viewHolder.user_email.setText(SPUtils.getString(getActivity(), "USERNAME"));
            } else
                viewHolder.user_email.setText(SPUtils.getString(getActivity(), "NICKNAME"));
        }

        // Runs on every resume, so a thumbnail changed on the profile detail screen shows up when
        // the user returns.
        getUserThumbnail();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewHolder.receivedDeivce = view.findViewById(R.id.profile_received_device);
        viewHolder.mode_setting = view.findViewById(R.id.profile_mode_setting);
        viewHolder.language = view.findViewById(R.id.profile_language);
        viewHolder.OTA = view.findViewById(R.id.profile_OTA);
        viewHolder.userGuide = view.findViewById(R.id.profile_userGuide);
        viewHolder.terms = view.findViewById(R.id.profile_terms);
        viewHolder.about = view.findViewById(R.id.profile_about);
        viewHolder.appVer = view.findViewById(R.id.profile_app_ver);
        viewHolder.logout = view.findViewById(R.id.profile_logout);
        viewHolder.logout_text = view.findViewById(R.id.profile_logout_text);
        viewHolder.profile_imageView = view.findViewById(R.id.profile_imageView);
        // Shows the bundled default picture, cropped round at 200, until getUserThumbnail replaces
        // it.
        viewHolder.profile_imageView.setImageBitmap(RoundedImageView.getCroppedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.profile_pic), 200));
        viewHolder.bubble_receive = view.findViewById(R.id.profile_received_bubble);
        viewHolder.received_bubble = view.findViewById(R.id.received_devices_bubble);
        // The tint is applied only when the layout has this view.
        if (viewHolder.received_bubble != null)
            viewHolder.received_bubble.setColorFilter(getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_ATOP);
        viewHolder.user_email = view.findViewById(R.id.profile_email);
        viewHolder.change_profile = view.findViewById(R.id.profile_changeProfile);
        viewHolder.appVer_text = view.findViewById(R.id.profile_app_ver_text);
        viewHolder.received_count = view.findViewById(R.id.profile_received_count);

        // Every row uses this fragment as its listener, and onClick dispatches on the view id.
        viewHolder.receivedDeivce.setOnClickListener(this);
        viewHolder.mode_setting.setOnClickListener(this);
        viewHolder.language.setOnClickListener(this);
        viewHolder.OTA.setOnClickListener(this);
        viewHolder.userGuide.setOnClickListener(this);
        viewHolder.terms.setOnClickListener(this);
        viewHolder.about.setOnClickListener(this);
        viewHolder.appVer.setOnClickListener(this);
        viewHolder.logout.setOnClickListener(this);
        // logout_text may be absent in some layouts; when present it triggers the same logout as
        // the logout icon.
        if (viewHolder.logout_text != null)
            viewHolder.logout_text.setOnClickListener(this);
        viewHolder.user_email.setOnClickListener(this);
        viewHolder.change_profile.setOnClickListener(this);

        // Builds a label such as the localized "Version" string plus " 2.1.0" from the package's
        // versionName; any lookup failure leaves the text unchanged.
        try {
            String version = getString(R.string.profile_appVersion) + " " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            viewHolder.appVer_text.setText(version);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unlike onResume, only an empty nickname falls back to the username here.
        if (!SPUtils.getString(getActivity(), "NICKNAME").isEmpty())
            viewHolder.user_email.setText(SPUtils.getString(getActivity(), "NICKNAME"));
        else
            viewHolder.user_email.setText(SPUtils.getString(getActivity(), "USERNAME"));
    }

    /**
     * Asks RetrofitAPI for the user's details and uses resData.thumbnail_relative_url to choose
     * between the cached file and a fresh download. Errors are printed, and a failed call does
     * nothing, so the current picture stays.
     */
    void getUserThumbnail() {
        RetrofitAPI.getUserInformation(new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jSonObject = new JSONObject(data.toString());
                    String resCode = jSonObject.getString("resCode");
                    // Only resCode "200" is handled; every other code leaves the image unchanged.
                    switch (resCode) {
                        case "200":
                            // A JSON null, the string "null" and an empty string are all treated
                            // as no thumbnail.
                            if (!jSonObject.getJSONObject("resData").isNull("thumbnail_relative_url")){
                                final String imagePath = jSonObject.getJSONObject("resData").getString("thumbnail_relative_url");
                                if (!imagePath.equals("null") && !imagePath.isEmpty()) {
                                    // Makes the path safe as one file name, for example
                                    // "user/thumb.png?v=3" becomes "user_thumb.png_v_3". A changed
                                    // query string therefore produces a new cache file.
                                    String imageName = imagePath.replace("/", "_").replace("?", "_").replace("=","_");
                                    final String savePath = CACHE_PATH + imageName;

                                    // Use the cached thumbnail if present, otherwise download and cache it
                                    if (new File(savePath).exists()) {
                                        // The cached copy is cropped at 500, while a fresh
                                        // download is cropped at 200.
                                        Bitmap b = BitmapFactory.decodeFile(savePath);
                                        viewHolder.profile_imageView.setImageBitmap(RoundedImageView.getCroppedBitmap(b, 500));
                                    }else{
                                        // Network and file I/O run on the background thread. The
                                        // result is returned through runOnUiThread, not through
                                        // onPostExecute.
                                        new AsyncTask<String, String, String>(){
                                            @Override
                                            protected String doInBackground(String... strings) {
                                                InputStream in = null;
                                                try {
                                                    // Creates the cache directory on first use so the
                                                    // FileOutputStream below has a parent.
                                                    File file = new File(CACHE_PATH);
                                                    if(!file.exists()){
                                                        file.mkdirs();
                                                        Log.v("make dir", "make dir");
                                                    }
                                                    in = new URL(RetrofitClient.host("https://app.profile-host.example/") + imagePath).openStream();
                                                    final Bitmap finalBitmap = BitmapFactory.decodeStream(in);
                                                    // If the stream cannot be decoded into an image,
                                                    // nothing is saved or shown.
                                                    if (finalBitmap == null)
                                                        return null;
                                                    // Try-with-resources closes the output file even if
                                                    // compression fails; a write error is printed and
                                                    // the image is still shown.
                                                    try (OutputStream fos = new FileOutputStream(savePath)) {
                                                        // PNG is lossless, so the quality value of 100 has
                                                        // no effect on the saved file.
                                                        finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                    // getActivity is null if the fragment was detached
                                                    // while downloading. Any cached file stays, but
                                                    // the view is left alone.
                                                    if (getActivity() != null){
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                viewHolder.profile_imageView.setImageBitmap(RoundedImageView.getCroppedBitmap(finalBitmap, 200));
                                                            }
                                                        });
                                                    }
                                                } catch (MalformedURLException e) {
                                                    e.printStackTrace();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    // The network stream is closed on every path,
                                                    // including the early return for an undecodable
                                                    // image.
                                                    try {
                                                        if (in != null)
                                                            in.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                return null;
                                            }
                                        }.execute();
                                    }
                                }
                            }
                            break;

                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // A failed request is ignored, and the default or cached image stays.
            @Override
            public void onFail(String object) {

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Dispatches by view id; a view with no matching case does nothing when clicked.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.profile_received_device:
                startActivity(new Intent(getActivity(), SharedDeviceActivity.class));
                break;
            case R.id.profile_mode_setting:
                startActivity(new Intent(getActivity(), ModeSettingActivity.class));
                break;
            case R.id.profile_language:
                BubbleLanguageFragment fragment = new BubbleLanguageFragment();
                // Replaces the whole activity content with the language picker and adds it to the
                // back stack, so Back returns to this screen.
                getActivity().getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).addToBackStack(fragment.getClass().toString()).commit();
                break;
            case R.id.profile_userGuide:

                // AppID picks the guide: "102" and "110" open UserGuideActivity, "115" opens
                // UserInstructionActivity, and "112" opens the instructions URL in the app's web
                // view.
                switch (Common.AppID) {
                    case "102":
                        startActivity(new Intent(getActivity(), UserGuideActivity.class));
                        break;

                    case "115":
                        startActivity(new Intent(getActivity(), UserInstructionActivity.class));
                        break;

                    case "110":
                        startActivity(new Intent(getActivity(), UserGuideActivity.class));
                        break;

                    case "112":
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("url", Common.USERINSTRUCTIONS_URL);
                        startActivity(intent);
                        break;

                    default:
                        Intent intent1 = new Intent(getActivity(), WebViewActivity.class);
                        // Any other AppID appends the current language code to the URL, for
                        // example "en". This cast needs the host activity to be a
                        // LocalizationActivity.
                        intent1.putExtra("url", Common.USERINSTRUCTIONS_URL + ((LocalizationActivity) getActivity()).getCurrentLanguage().getLanguage());
                        startActivity(intent1);
                }

                break;
            case R.id.profile_terms:
                // AppID "115" opens the terms in an external viewer through ACTION_VIEW; all
                // others use WebViewActivity.
                switch (Common.AppID) {
                    case "115":
                        Intent intent3 = new Intent(Intent.ACTION_VIEW, Uri.parse(Common.TERMSCONDITIONS_URL));
                        startActivity(intent3);
                        break;
                    default:
                        Intent intent2 = new Intent(getActivity(), WebViewActivity.class);
                        intent2.putExtra("url", Common.TERMSCONDITIONS_URL);
                        startActivity(intent2);
                        break;
                }
                break;
            case R.id.profile_about:
                Intent intent4 = new Intent(getActivity(), WebViewActivity.class);
                intent4.putExtra("url", Common.ABOUTUS_URL);

                // intent4 is always built, but for AppID "115" the page opens through ACTION_VIEW
                // instead.
                if (Common.AppID.equals("115"))
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Common.ABOUTUS_URL)));
                else
                    startActivity(intent4);
                break;
            // Both the logout text and the icon lead to the same confirmation dialog.
            case R.id.profile_logout_text:
            case R.id.profile_logout:
                logout();
                break;
            case R.id.profile_changeProfile:
                // Stored in the field before launch; the detail screen's changes appear through
                // onResume when the user returns.
                this.intent = new Intent(getActivity(), ProfileDetailActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Nothing is cleared until the user confirms in LogoutDialog.
     */
    private void logout() {
        new LogoutDialog(getActivity(), new LogoutDialog.DialogInterface() {
            @Override
            public void onLogout() {
                // Shared device state, account preferences and the two flags are reset before the
                // restart, so the new process starts logged out.
                DeviceManager.distorySharedManager();
                SPUtils.clearAccount(getActivity());
                SPUtils.putBoolean(getActivity(), "FIRSTOPEN", false);
                SPUtils.putBoolean(mContext, "REMIND_LOCAL_ALERT", false);
                // Restarts the app in a fresh process, so this must be the last step; nothing
                // after it in this callback can be relied on to run.
                ProcessPhoenix.triggerRebirth(mContext);
            }
        }).show();
    }

    // Shows the received devices count bubble, or hides it when there are none
    public void setReceivedDeivceCount(int unAcceptedSharedDevices) {
        // A positive count shows the bubble with the number, for example 3 shows "3". Zero or a
        // negative count hides the bubble and removes its space with GONE.
        if (unAcceptedSharedDevices > 0) {
            viewHolder.bubble_receive.setVisibility(View.VISIBLE);
            viewHolder.received_count.setText(String.valueOf(unAcceptedSharedDevices));


        } else {
            viewHolder.bubble_receive.setVisibility(View.GONE);
        }

    }

    /**
     * Same rule as onResume: an empty or "null" nickname falls back to the username. The call is
     * skipped if the views are not bound yet.
     */
    public void updateNickName() {
        if (null != viewHolder && viewHolder.user_email != null) {
            String nickname = SPUtils.getString(getActivity(), "NICKNAME");
            if (nickname.isEmpty() || nickname.equals("null")) {
                viewHolder.user_email.setText(SPUtils.getString(getActivity(), "USERNAME"));
            } else
                viewHolder.user_email.setText(SPUtils.getString(getActivity(), "NICKNAME"));
        }

    }

    /**
     * Holds the bound views of fragment_profile, so they are looked up once in onViewCreated and
     * not on every update.
     */
    private class ViewHolder {
        LinearLayout receivedDeivce;
        LinearLayout mode_setting, language, OTA, userGuide, terms, about, appVer;
        ImageView logout, profile_imageView;
        TextView appVer_text;
        TextView logout_text;
        RelativeLayout bubble_receive;
        ImageView received_bubble;
        TextView user_email, change_profile;
        TextView received_count;

    }
}
