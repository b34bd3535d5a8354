/*
 * Provides the screen for creating or editing a home place group. It reads an edit flag and group
 * ID from the launching intent and fills the name and image from the PlaceGroup that QuavonexAPI
 * returns for that ID. Add, update and delete requests go through the same QuavonexAPI instance. A
 * chosen image goes through the picker, then a 9:16 crop, then a background load bounded by the
 * screen size, and ends as a JPEG Base64 string that the next save sends. The activity is its own
 * API callback: a successful add, update or delete dismisses the progress dialog and closes the
 * screen, while a failure only dismisses the dialog.
 */
package hk.com.quavonex.netzhome.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.theartofdev.edmodo.cropper.CropImage;

import hk.com.quavonex.netzhome.Api.QuavonexAPI;
import hk.com.quavonex.netzhome.Model.PlaceGroup;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.ImageUtils;
import hk.com.quavonex.netzhome.common.StringUtils;
import hk.com.quavonex.netzhome.utils.PermissionCases;
import hk.com.quavonex.netzhome.utils.PermissionCheckDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;

public class AddHomeActivity extends LocalizationActivity implements QuavonexAPI.Callback {
    /**
     * Created once in onCreate; initView must fill its fields before initListeners runs, because
     * the listeners dereference the buttons without null checks.
     */
    private ViewHolder holder;
    Context mContext;
    QuavonexAPI quavonexAPI;
    Intent intent;
    Bundle bundle;
    /**
     * Stays false when the intent has no extras or no "isEdit" key, so the screen then runs in
     * create mode.
     */
    boolean isEdit;
    PlaceGroup placeGroup;
    ProgressDialog progressDialog;
    /**
     * Null until a cropped image has been imported; it is passed as-is, even when null, to
     * addPlaceGroup or updatePlaceGroup.
     */
    String base64_OfficeImage;
    Uri mCropImageUri;
    /**
     * Set only in edit mode and used by the update and delete requests.
     */
    String groupID;

    private class ViewHolder {
        ImageView backBtn, btnAddOfficeImage, homeImage, doneBtn;
        EditText edit_name;
        Button deleteBtn;
        TextView title;
    }

    @Override
    public void onSuccess(QuavonexAPI.QuavonexAPICallback apiCallback) {
        // Add, update and delete outcomes all dismiss the dialog and finish the activity; any
        // other callback only dismisses. The null check matters because delete requests never
        // create the dialog.
        switch (apiCallback) {
            case onAddPlace:
                if (progressDialog != null) progressDialog.dismiss();
                finish();
                break;
            case onUpdatePlace:
                if (progressDialog != null) progressDialog.dismiss();
                finish();
                break;
            case onDeletePlace:
                if (progressDialog != null) progressDialog.dismiss();
                finish();
                break;
            default:
                if (progressDialog != null) progressDialog.dismiss();
                break;
        }
    }

    @Override
    public void onSuccessWithJson(QuavonexAPI.QuavonexAPICallback apiCallback, JSONObject
            callbackJson) {

    }

    @Override
    public void onFail(QuavonexAPI.QuavonexAPICallback apiCallback) {
        // A failure keeps the screen open with its entered name and image, so the user can try
        // again.
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_home);
        mContext = this;
        quavonexAPI = new QuavonexAPI(this);
        intent = getIntent();
        if (intent != null) {
            bundle = intent.getExtras();
            if (bundle != null) {
                try {
                    isEdit = bundle.getBoolean("isEdit");
                    if (isEdit) {
                        groupID = bundle.getString("groupID");
                        // If no place matches the ID, placeGroup stays null and initView leaves
                        // the name and image at their layout defaults.
                        if (groupID != null)
                            placeGroup = quavonexAPI.getPlaceByID(groupID);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (holder == null) {
            holder = new ViewHolder();
        }

        initView();
        initListeners();

    }

    private void initView() {
        holder.backBtn = (ImageView) findViewById(R.id.add_home_backBtn);
        holder.doneBtn = (ImageView) findViewById(R.id.add_home_doneBtn);
        holder.edit_name = (EditText) findViewById(R.id.add_home_edit_name);
        holder.btnAddOfficeImage = (ImageView) findViewById(R.id.btnAddHomeImage);
        holder.homeImage = (ImageView) findViewById(R.id.add_home_image);
        holder.deleteBtn = (Button) findViewById(R.id.add_home_deleteBtn);
        holder.title = (TextView) findViewById(R.id.add_home_title);

        // In edit mode the fields are filled only when a place was found; the delete button stays
        // visible either way.
        if (isEdit) {
            if (placeGroup != null) {
                if (holder.edit_name != null)
                    holder.edit_name.setText(placeGroup.getName());
                if (holder.homeImage != null)
                    if (placeGroup.getImage() != null) {
                        // getImage is treated as a local file path; a missing or zero-length file
                        // leaves the layout's default image.
                        File file = new File(placeGroup.getImage());
                        if (file.exists() && file.length() != 0) {
                            // Glide decodes asynchronously and hands the bitmap to the
                            // SimpleTarget, which sets it once it is ready.
                            Glide.with(mContext).load(placeGroup.getImage()).asBitmap().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    holder.homeImage.setImageBitmap(resource);
                                }
                            });

                        }
                    }
                if (holder.title != null)
                    holder.title.setText(R.string.home_edit_title);
            }

        } else {
            // Create mode hides delete and prefills a default name. Unlike the edit branch,
            // edit_name is not null-checked here.
            if (holder.deleteBtn != null)
                holder.deleteBtn.setVisibility(View.GONE);

            if (holder.title != null)
                holder.title.setText(R.string.home_createHome);

            holder.edit_name.setText(R.string.home_addHome_newHome);

        }

    }

    private void createProgressDialog() {
        // The indeterminate, non-cancelable dialog uses a transparent window with a custom layout
        // and blocks input until an API callback dismisses it.
        progressDialog = ProgressDialog.show(AddHomeActivity.this, null, null, true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(null);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progressdialog_trans);
    }

    private void initListeners() {
        holder.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        holder.doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (base64_OfficeImage != null)
                    Log.v("base64", base64_OfficeImage);
                // If isEdit is true but groupID is null, this falls through to the add branch, so
                // a new group is created instead.
                boolean validName = validateOfficeName();
                if (isEdit && groupID != null && validName) {
                    quavonexAPI.updatePlaceGroup(groupID, holder.edit_name.getText().toString(), base64_OfficeImage);

                    // The dialog is shown after the request call; onSuccess or onFail dismisses
                    // it.
                    createProgressDialog();
                } else if (validName) {
                    quavonexAPI.addPlaceGroup(holder.edit_name.getText().toString(), base64_OfficeImage);

                    createProgressDialog();
                }

            }
        });
        holder.btnAddOfficeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker starts only after the camera and storage permissions are granted; a
                // denial does nothing.
                PermissionCheckDialog.OnPermissionResult callback = new PermissionCheckDialog.
                        OnPermissionResult() {
                    @Override
                    public void onGranted() {
                        CropImage.startPickImageActivity(AddHomeActivity.this);
                    }

                    @Override
                    public void onDenied() {
                    }
                };
                PermissionCheckDialog.Companion.showDialog(AddHomeActivity.this, getSupportFragmentManager(),
                        PermissionCases.CameraAndReadExternalStorage, callback);
            }
        });

        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (quavonexAPI != null)
                    quavonexAPI.deletePlaceGroup(groupID);

            }
        });

    }

    // for CropImageView
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or crop returns here, leaving the previous image and Base64 string
        // untouched.
        if (resultCode != Activity.RESULT_OK) { // Check if result is NOT ok
            return;
        }
        // The flow has two steps: the picker result starts the crop activity, and the crop result
        // triggers the import. The request codes differ, so at most one branch runs.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) { // check if
            // request is
            // for
            // CropImageView
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            startCropImageActivity(imageUri);
            Log.v("crop", "start");
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) { // check if request is
            // for CropImageView
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // The crop activity writes the cropped image to a file and returns it as a Uri. Its
            // path is used both as a String and as a File for the existence check.
            Uri resultUri = result.getUri();
            final File imageFile = new File(resultUri.getPath());
            final String imagePath = resultUri.getPath();
            importImage(imagePath, imageFile);
            Log.v("crop", "import");
        }
    }

    // cropImage start
    private void startCropImageActivity(Uri imageUri) {
        // A 9:16 ratio gives a portrait crop, for example 1080 by 1920 pixels.
        CropImage.activity(imageUri)
                .setAspectRatio(9, 16) // set aspect ratio to 9:16
                .start(AddHomeActivity.this);
    }

    // import selected image
    private void importImage(final String imagePath, final File imageFile) {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // The screen size bounds the decoded thumbnail, so a 1080x1920 display caps the
                // load at those dimensions.
                int screenWidth;
                int screenHeigth;
                // get the screen size
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                screenWidth = size.x;
                screenHeigth = size.y;
                Bitmap croppedImage = null;

                // Decoding happens only when the path is non-empty and the file exists; otherwise
                // croppedImage stays null and the failure is only logged.
                if (!StringUtils.isEmpty(imagePath) && imageFile.exists()) {
                    croppedImage = ImageUtils.loadImgThumbnail(imagePath, screenWidth,
                            screenHeigth);
                } else {
                    Log.e("crop", "Image File not exist!!!");
                }
                if (croppedImage != null) {
                    try {
                        final Bitmap officeImage = croppedImage;

                        // Views may only be touched on the UI thread, so setting the bitmap and
                        // encoding it both run there. As a result, base64_OfficeImage is written
                        // on the same thread that the done button reads it from.
                        AddHomeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.homeImage.setImageBitmap(
                                        officeImage);
                                base64_OfficeImage = getEncoded64ImageStringFromBitmap(officeImage);

                            }
                        });

                    } catch (Exception e) {
                        // Any exception thrown while posting the update shows an upload-failure
                        // toast.
                        Toast.makeText(getApplicationContext(), R.string.uploadFail, Toast
                                .LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                } else {
                    Log.e("crop", "load image error");
                }
                // The result is never used; all the work happens through side effects on the UI
                // thread.
                return null;
            }
        }.execute();
    }

    public String getEncoded64ImageStringFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // It encodes at JPEG quality 80. NO_WRAP keeps the Base64 output on a single line with no
        // newline characters.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        byte[] byteFormat = stream.toByteArray();
        // get the base 64 string
        String imgString = Base64.encodeToString(byteFormat, Base64.NO_WRAP);

        return imgString;
    }

    private boolean validateOfficeName() {
        // The name must be 1 to 20 characters inclusive, and spaces count. For example, an empty
        // field or a 21-character name shows the error toast and returns false.
        if (holder.edit_name.getText().length() >= 1 && holder.edit_name.getText().length() <= 20)
            return true;
        else {
            Toast.makeText(getApplicationContext(), R.string.home_addHome_name_error_message,
                    Toast.LENGTH_LONG).show();
            return false;
        }
    }
}
