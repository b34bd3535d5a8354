/*
 * Shows and edits the user's profile: the email view shows the stored USERNAME value, the name
 * field shows the stored NICKNAME, and the avatar starts as a bundled drawable until
 * getUserThumbnail replaces it with a server thumbnail, read from a disk cache or downloaded.
 * onCreate must call initView before getUserThumbnail, because the thumbnail callbacks write into
 * profilePic. Tapping the avatar runs a chain: a permission dialog, an image picker, a 1:1 crop,
 * and then uploadNewPhoto, which changes the avatar only after the server accepts the file. The
 * edit icon switches the nickname field between an editable state and a save action that posts the
 * new name.
 */
package hk.com.quavonex.netzhome.Activity;

import UI.Layout_Tools.RoundedImageView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.theartofdev.edmodo.cropper.CropImage;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Api.RetrofitClient;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;
import hk.com.quavonex.netzhome.common.ImageUtils;
import hk.com.quavonex.netzhome.common.StringUtils;
import hk.com.quavonex.netzhome.utils.CustomCircleImageView;
import hk.com.quavonex.netzhome.utils.PermissionCases;
import hk.com.quavonex.netzhome.utils.PermissionCheckDialog;
import hk.com.quavonex.netzhome.utils.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * One onClick handles every registered view and branches on the view id.
 */
public class ProfileDetailActivity extends LocalizationActivity implements View.OnClickListener{


    CustomCircleImageView profilePic;
    ImageView editUsername;
    EditText username;
    TextView email;
    LinearLayout resetPass;
    /**
     * Set to this in onCreate and used as the Context for SPUtils, toasts and intents, including
     * inside network callbacks.
     */
    Context mContext;
    ImageView back;

    /**
     * Computed once when the class loads. It ends with a slash so a flattened file name can be
     * appended directly, giving one cached file per server thumbnail path.
     */
    private static final String CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.netzHome/pic/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_detail);
        mContext =this;
        // initView has to run first, since getUserThumbnail's callbacks read profilePic and that
        // field is only assigned there.
        initView();
        getUserThumbnail();
    }

    private void initView(){
        profilePic =(CustomCircleImageView) findViewById(R.id.profile_detail_pic);
        editUsername =(ImageView) findViewById(R.id.profile_detail_editUsername);
        username =(EditText) findViewById(R.id.profile_detail_name);
        email =(TextView) findViewById(R.id.profile_detail_email);
        resetPass =(LinearLayout) findViewById(R.id.profile_detail_resetPass);
        back =(ImageView) findViewById(R.id.profile_detail_back);

        profilePic.setShowBubble(false);
        profilePic.setCornerImage(R.drawable.change_pic);
        profilePic.setOnClickListener(this);
        editUsername.setOnClickListener(this);
        back.setOnClickListener(this);
        // Each focus change refreshes the edit icon, so it keeps matching the field's enabled
        // state.
        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setEditImage();
            }
        });
        // The listener removes itself on its first call, so it runs once. API levels above 15 use
        // the newer removal method, and older ones use the deprecated name.
        username.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT > 15) {
                            username.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            username.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
        resetPass.setOnClickListener(this);

        // Both values come from SPUtils storage, with no network call. The nickname is written
        // back there when a save succeeds.
        email.setText(SPUtils.getString(mContext,"USERNAME"));
        username.setText(SPUtils.getString(mContext,"NICKNAME"));
        getWindow().getDecorView().clearFocus();
        // Placeholder avatar, shown until getUserThumbnail's cache read or download replaces it.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.profile_pic);
        bm= RoundedImageView.getCroppedBitmap(bm, 200);
        profilePic.setImageBitmap(bm);
    }

    /**
     * The icon mirrors the field's state. An enabled field shows the tick, and the next tap saves.
     * A disabled field shows the grey pencil, and the next tap starts editing. It must be called
     * after every enable or disable change.
     */
    void setEditImage(){
        editUsername.setImageDrawable(getResources().getDrawable(username.isEnabled()? R.drawable.select_tick:R.drawable.edit_grey));
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.profile_detail_back:
                onBackPressed();
                break;
            case R.id.profile_detail_name:
                Log.v("username","onclick");
                username.requestFocus();
                setEditImage();
                break;
            case R.id.profile_detail_editUsername:
                // An enabled field means an edit is in progress, so this tap saves the current
                // text.
                if(username.isEnabled()){
                    RetrofitAPI.setUserNickName(username.getText().toString(), new RetrofitAPI.RetrofitCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                Log.v("object",object.toString());
                                // Only resCode "200" counts as success. The field is then locked,
                                // and NICKNAME is stored from the name the server returns in
                                // resData, not from the typed text. Any other code, a JSON error
                                // or a missing key shows the failure toast and leaves the field
                                // editable.
                                switch (object.getString("resCode")) {
                                    case "200":
                                        username.setEnabled(false);
                                        SPUtils.putString(mContext,"NICKNAME",object.getJSONObject("resData").getString("nickname"));
                                        setEditImage();
                                        break;
                                    default:
                                        Toast.makeText(mContext, R.string.uploadFail, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(mContext, R.string.uploadFail, Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(String errorMessage) {
                            Toast.makeText(mContext, R.string.uploadFail, Toast.LENGTH_LONG).show();
                        }
                    });
                }else {
                    // Starts an edit by enabling and focusing the field. The cursor is placed
                    // after the last character, so for "Alice" the selection becomes 5.
                    username.setEnabled(true);
                    username.requestFocus();
                    username.setSelection(username.getText().length());
                    setEditImage();
                }
                break;
            case R.id.profile_detail_pic:
                // The picker opens only after the permission is granted. A denial ends the flow
                // silently.
                PermissionCheckDialog.OnPermissionResult resultListener = new PermissionCheckDialog.OnPermissionResult() {
                    @Override
                    public void onGranted() {
                        CropImage.startPickImageActivity(ProfileDetailActivity.this);
                    }

                    @Override
                    public void onDenied() {
                    }
                };
                PermissionCheckDialog.Companion.showDialog(this, getSupportFragmentManager(), PermissionCases.CameraAndReadExternalStorage, resultListener);
                break;
            case R.id.profile_detail_resetPass:
                // Chooses the reset-password screen. An AppID of "200" opens
                // ResetPasswordActivity2, and any other value opens ResetPasswordActivity.
                if(Common.AppID.equals("200")) {
                    startActivity(new Intent(mContext, ResetPasswordActivity2.class));
                }else{
                    startActivity(new Intent(mContext, ResetPasswordActivity.class));
                }
                break;
        }

    }

    /**
     * Fetches user info and shows the thumbnail named by thumbnail_relative_url. Parse errors are
     * only logged and onFail is empty, so any failure leaves the placeholder in place.
     */
    void getUserThumbnail(){
        // load picture
        RetrofitAPI.getUserInformation(new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    Log.v("object",object.toString());
                    switch(object.getString("resCode")) {
                        case "200":
                            final String imagePath = object.getJSONObject("resData").getString("thumbnail_relative_url");
                            // The literal text "null" and the empty string are both treated as no
                            // thumbnail.
                            if(!imagePath.equals("null") && !imagePath.isEmpty()) {
                                // Flattens the server path into one file name. For example
                                // "img/u1.png?v=3" becomes CACHE_PATH + "img_u1.png_v_3". A
                                // different query value therefore gives a different file and
                                // triggers a fresh download.
                                final String savePath = CACHE_PATH + imagePath.replace("/","_").replace("?","_").replace("=","_");
                                if (new File(savePath).exists()) {
                                    Bitmap bm = BitmapFactory.decodeFile(savePath);
                                    bm = RoundedImageView.getCroppedBitmap(bm, 200);
                                    profilePic.setImageBitmap(bm);
                                } else {
                                    new AsyncTask<String,String,String>() {

                                        @Override
                                        protected String doInBackground(String... strings) {
                                            InputStream input = null;

                                            OutputStream output = null;

                                            try {

                                                // check path exist
                                                File myDir = new File(CACHE_PATH);
                                                // mkdirs also creates any missing parent directories
                                                // of the cache folder.
                                                if (!myDir.exists()) {
                                                    myDir.mkdirs();
                                                    Log.v("make dir", "make dir");
                                                }

                                                // download the file
                                                input = new URL(RetrofitClient.host("https://app.vendor.example/") + imagePath).openStream();
                                                final Bitmap bm = BitmapFactory.decodeStream(input);
                                                // If the response can't be decoded, nothing is
                                                // written. No cache file exists afterwards, so the
                                                // next visit tries the download again.
                                                if (bm == null) {
                                                    return null;
                                                }
                                                output = new FileOutputStream(savePath);

                                                try {
                                                    // PNG is lossless, so Android ignores the quality
                                                    // value of 100 for it.
                                                    bm.compress(Bitmap.CompressFormat.PNG, 100, output);
                                                    // Views may only be changed on the UI thread. The
                                                    // image is shown only after it has been written to
                                                    // the cache.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // update UI
                                                            Bitmap bm_new = RoundedImageView.getCroppedBitmap(bm, 200);
                                                            profilePic.setImageBitmap(bm_new);
                                                        }
                                                    });



                                                } finally {
                                                    // This inner finally closes the file even if
                                                    // compress throws. The outer finally closes the
                                                    // download stream.
                                                    output.close();
                                                }

                                            } catch (MalformedURLException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            } finally {
                                                try {
                                                    if (input != null) {
                                                        input.close();
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            return null;
                                        }
                                    }.execute();
                                }

                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String errorMessage) {
            }
        });
    }

    /**
     * Handles two linked steps. Request code 200 delivers the picked image, and its URI goes to
     * the cropper. The cropper's own request code delivers the cropped file, which is uploaded.
     * Any non-OK result, such as the user cancelling, stops the chain here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 200) {
            Uri mImageUri = CropImage.getPickImageResultUri(this,intent);
            startCropImageActivity(mImageUri);
            Log.v("crop", "start");
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(intent);
            Uri resultUri = result.getUri();
            // The cropped image is taken as a local file from the result URI's path.
            File imageFile = new File(resultUri.getPath());
            uploadNewPhoto(resultUri.getPath(),imageFile);
            Log.v("crop", "upload");
        }
    }

    Uri mCropImageUri;

    /**
     * Requests a 200x200 output at a 1:1 ratio. The crop screen's result comes back through
     * onActivityResult.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri).setRequestedSize(200,200).setAspectRatio(1, 1).start(this);
    }

    /**
     * Runs in the background. It loads a 200x200 thumbnail of the cropped file for display and
     * uploads the file. If the path is empty, the file is missing or the thumbnail fails to load,
     * nothing is uploaded and only an error is logged.
     */
    private void uploadNewPhoto(final String imagePath, final File imageFile){
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String[] strings) {
                final Bitmap roundedCornerBitmap;
                if (StringUtils.isEmpty(imagePath) || !imageFile.exists()) {
                    Log.e("crop","Image File not exist!!!");
                    roundedCornerBitmap = null;
                } else {
                    Bitmap bm = ImageUtils.loadImgThumbnail(imagePath, 200, 200);
                    roundedCornerBitmap = bm;
                }

                if(roundedCornerBitmap!=null) {
                    try {
                        // The cropped file itself is uploaded. The decoded bitmap is kept only to
                        // display once the upload succeeds.
                        RetrofitAPI.uploadProfilePic(imageFile, new RetrofitAPI.RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    JSONObject responseJson = new JSONObject(response);
                                    Log.v("uploadPhoto", responseJson.toString());
                                    // A response that fails checkSuccess keeps the old avatar and
                                    // shows no toast. Only onFail shows one.
                                    if (API_Resources.checkSuccess(responseJson)) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                profilePic.setImageBitmap(RoundedImageView.getCroppedBitmap(roundedCornerBitmap, 200));
                                            }
                                        });

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(String errorMessage) {
                                // The toast is posted through runOnUiThread, as the success path
                                // does for its view update.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, R.string.uploadFail, Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else{
                    Log.e("crop","load image error");
                }
                return null;
            }
        }.execute();
    }
}
