/*
 * Lets the user create a room in a group, or rename, re-icon, re-photo or delete an existing room,
 * with the mode set by the launch extras. onCreate reads the extras, looks up the cached room and
 * fills the form. The done button validates the name and sends an add or update call carrying the
 * name, the icon number and the base64 photo. A new photo goes through the image picker, then a
 * 4:3 crop, then a background thumbnail decode, and the bitmap and its base64 form are set on the
 * UI thread. API results come back through onSuccess, which closes the screen after add, update or
 * delete.
 */
package hk.com.quavonex.netzhome.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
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
import hk.com.quavonex.netzhome.Fragment.BubbleSelectIconFragment;
import hk.com.quavonex.netzhome.Model.PlaceGroupRoom;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.ImageUtils;
import hk.com.quavonex.netzhome.common.StringUtils;
import hk.com.quavonex.netzhome.utils.PermissionCases;
import hk.com.quavonex.netzhome.utils.PermissionCheckDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Adds a room to a group, or edits or deletes an existing one, depending on the isEdit extra.
 * Results arrive through the QuavonexAPI.Callback methods.
 */
public class AddRoomActivity extends LocalizationActivity implements QuavonexAPI.Callback {
    /**
     * Group that a new room is added to; the add request is sent only while this is non-null.
     */
    String group_id;

    /**
     * Used only to look up currentRoom from the API's cache.
     */
    String room_id;
    /**
     * Cached room being edited, or null when adding or when the lookup finds nothing; update and
     * delete send nothing while it is null, and a successful update writes back into this same
     * object.
     */
    PlaceGroupRoom currentRoom;
    /**
     * JPEG photo as base64, set only after a crop completes; it is null until then, including in
     * edit mode when the stored photo was only displayed, and is passed as is to add and update.
     */
    String base64_roomImage;
    /**
     * Chooses between update and add on done, and sets the title and the delete button's
     * visibility.
     */
    boolean isEdit;
    private ViewHolder viewHolder;

    /**
     * Room type number, starting at 0; setIcon replaces it, and it is sent as a decimal string.
     */
    int iconNum = 0;
    Context mContext;

    QuavonexAPI quavonexAPI;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Passing this activity as the callback routes request results to onSuccess, onFail and
        // onSuccessWithJson below.
        quavonexAPI = new QuavonexAPI(this);
        setContentView(R.layout.activity_add_room);
        if (viewHolder == null)
            viewHolder = new ViewHolder();

        initView();
        initListeners();

        if (getIntent() != null) {
            try {
                // getExtras() can be null; the resulting NullPointerException is caught below,
                // which skips the rest of this setup and leaves the layout's defaults.
                group_id = getIntent().getExtras().getString("group_id");
                room_id = getIntent().getExtras().getString("room_id");
                isEdit = getIntent().getExtras().getBoolean("isEdit");
                Log.v("isEdit",""+isEdit);

                // When no cached room matches, the form is treated as new and given a default
                // name.
                currentRoom = QuavonexAPI.getRoomById(room_id);
                if(currentRoom != null) {
                    // The stored type must be a numeric string for parseInt.
                    setIcon(Integer.parseInt(currentRoom.getType()));
                    if(viewHolder.edit_name != null)
                        viewHolder.edit_name.setText(currentRoom.getName());
                }else{
                    viewHolder.edit_name.setText(R.string.home_addRoom_newRoom);
                }
                if(viewHolder.title != null)
                    viewHolder.title.setText(isEdit?R.string.room_edit_title:R.string.room_createRoom);

                if(viewHolder.deleteButton != null){

                    viewHolder.deleteButton.setVisibility(isEdit?View.VISIBLE:View.GONE);
                }

                if(viewHolder.photo_imageView != null && currentRoom != null && currentRoom.getImage() != null){
                    File imgFile = new  File(currentRoom.getImage());
                    // The stored photo is shown only if it is a non-empty local file; Glide
                    // decodes it off the main thread and hands the bitmap to the target below.
                    if(imgFile.exists() && imgFile.length() != 0) {
                        Glide.with(mContext)
                                .load(currentRoom.getImage())
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        viewHolder.photo_imageView.setImageBitmap(resource);
                                    }
                                });
                    }
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }

    private void initView() {
        viewHolder.title = (TextView) findViewById(R.id.add_room_title);
        viewHolder.backBtn = (ImageView) findViewById(R.id.add_room_backBtn);
        viewHolder.doneBtn = (ImageView) findViewById(R.id.add_room_doneBtn);
        // Tints the done icon white.
        viewHolder.doneBtn.setColorFilter(Color.WHITE);
        viewHolder.edit_name = (EditText)findViewById(R.id.add_room_edit_name);
        viewHolder.editPhoto = (ImageView) findViewById(R.id.add_room_edit_photo);
        viewHolder.photo_imageView = (ImageView) findViewById(R.id.add_room_photo_imageView);
        viewHolder.icon_imageView = (ImageView) findViewById(R.id.add_room_icon_imageView);
        viewHolder.deleteButton = (Button)findViewById(R.id.add_room_deleteBtn);
    }

    private void initListeners() {
        if(viewHolder == null) return;
        if(viewHolder.backBtn != null) {
            viewHolder.backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        if(viewHolder.doneBtn != null) {
            viewHolder.doneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In edit mode, the group and room ids come from the cached room, not from the
                    // extras.
                    if(isEdit){
                        if(validateOfficeName()) {
                            if (currentRoom != null) {
                                quavonexAPI.updatePlaceGroupRoom(currentRoom.getGroupId(), currentRoom.getId(), viewHolder.edit_name.getText().toString(), Integer.toString(iconNum), base64_roomImage, "0");
                            }
                        }

                    }else{
                        if(validateOfficeName()) {
                            if (group_id != null)
                                quavonexAPI.addPlaceGroupRoom(group_id, viewHolder.edit_name.getText().toString(), Integer.toString(iconNum), base64_roomImage, "0");
                        }

                    }
                }
            });
        }

        if(viewHolder.editPhoto != null) {
            viewHolder.editPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both photo views open the same permission dialog; granting starts the
                    // picker, whose result returns to onActivityResult with the chooser request
                    // code, and denying does nothing.
                    PermissionCheckDialog.OnPermissionResult onPermissionResult = new PermissionCheckDialog.OnPermissionResult() {
                        @Override
                        public void onGranted() {
                            CropImage.startPickImageActivity(AddRoomActivity.this);
                        }

                        @Override
                        public void onDenied() {

                        }
                    };

                    PermissionCheckDialog.Companion.showDialog(AddRoomActivity.this, getSupportFragmentManager(), PermissionCases.CameraAndReadExternalStorage, onPermissionResult);

                }
            });
        }

        if(viewHolder.photo_imageView != null ) {
            viewHolder.photo_imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PermissionCheckDialog.OnPermissionResult onPermissionResult = new PermissionCheckDialog.OnPermissionResult() {
                        @Override
                        public void onGranted() {
                            CropImage.startPickImageActivity(AddRoomActivity.this);
                        }

                        @Override
                        public void onDenied() {

                        }
                    };

                    PermissionCheckDialog.Companion.showDialog(AddRoomActivity.this, getSupportFragmentManager(), PermissionCases.CameraAndReadExternalStorage, onPermissionResult);
                }
            });
        }

        if(viewHolder.icon_imageView != null ) {
            viewHolder.icon_imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icon picker is added over the whole content view and pushed on the back
                    // stack, so Back removes it.
                    BubbleSelectIconFragment fragment = new BubbleSelectIconFragment();

                    getFragmentManager().beginTransaction()
                            .add(android.R.id.content, fragment, BubbleSelectIconFragment.class.toString())
                            .addToBackStack(BubbleSelectIconFragment.class.toString())
                            .commit();

                    Log.v("onclick", "icon");
                }
            });
        }

        if(viewHolder.deleteButton != null){
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(currentRoom != null){
                        // The delete call takes a list of ids; here it holds the single current
                        // room id.
                        ArrayList<String> removeRoomID = new ArrayList<>();
                        removeRoomID.add(currentRoom.getId());
                        quavonexAPI.deletePlaceGroupRoom(currentRoom.getGroupId(), removeRoomID);
                    }
                }
            });
        }
    }

    private boolean validateOfficeName() {
        // The name must be 1 to 20 characters inclusive; a 21-character name sets the field error
        // and sends nothing.
        if (viewHolder.edit_name.getText().length() < 1 || viewHolder.edit_name.getText().length() > 20) {

            viewHolder.edit_name.setError(getResources().getString(R.string.room_addRoom_name_error_message));
            return false;
        }
        return true;
    }

    /**
     * Stores the number that done will send and shows the matching icon drawable as Glide's
     * placeholder, sized 80 by 80 and fit-centred.
     */
    public void setIcon(int num){
        iconNum = num;
        Glide.with(this)
                .load("")
                .override(80, 80)
                .fitCenter()
                .placeholder(PlaceGroupRoom.getRoomIcon(iconNum))
                .into(viewHolder.icon_imageView);

    }
    public void setName(String name){
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picker and crop results are ignored.
        if (resultCode != Activity.RESULT_OK)
            return;

        // Step one: the picked image goes straight into the crop screen, whose result returns here
        // with the crop request code.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            startCropImageActivity(imageUri);
            Log.v("crop", "start");
        }

        // The request code for crop image
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Step two: the cropped file's path is decoded into the room photo.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            Uri uri = result.getUri();
            File file;
            file = new File(uri.getPath());

            importImage(uri.getPath(), file);
            Log.v("crop", "import");
        }
    }

    private void startCropImageActivity(Uri imageUri) {
        // A 4:3 crop matches the width by width*3/4 bounds that importImage decodes to.
        CropImage.activity(imageUri)
                .setAspectRatio(4, 3)
                .start(this);

    }

    private void importImage(final String filePath, final File file) {
        // Decoding runs off the main thread; view and field updates are posted back with
        // runOnUiThread.
        AsyncTask<String, String, String> job = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... param) {

                Bitmap imgBmp = null;
                Bitmap officeImage;

                // Screen size sets the thumbnail bounds: on a 1080-pixel-wide screen the bounds
                // are 1080 by 810.
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;

                // With a missing path or file, nothing changes and any earlier photo and base64
                // string stay in place.
                if (StringUtils.isEmpty(filePath) || !file.exists()) {
                    Log.e("crop", "Image File not exist!!!");
                } else {
                    imgBmp = ImageUtils.loadImgThumbnail(filePath, width, width * 3 / 4);
                }

                if (imgBmp != null) {
                    try {
                        officeImage = imgBmp;


                        // The base64 string is assigned on the UI thread, so a done click sees
                        // either the old value or the complete new one.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                viewHolder.photo_imageView.setImageBitmap(officeImage);
                                base64_roomImage = getEncoded64ImageStringFromBitmap(officeImage); //base64 string
                            }
                        });

                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), R.string.uploadFail, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Log.e("crop", "load image error");
                }

                // The task's result is not read.
                return null;
            }
        };
        job.execute();
    }

    public String getEncoded64ImageStringFromBitmap(Bitmap bitmap) {
        // JPEG at quality 80; NO_WRAP keeps the base64 output on one line with no line breaks.
        ByteArrayOutputStream stream=new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        byte[]byteFormat=stream.toByteArray();
        // convert byte to String
        String bas64 = Base64.encodeToString(byteFormat, Base64.NO_WRAP);

        return bas64;
    }

    private boolean validateRoomImage(){
        if( base64_roomImage == null){
            Toast.makeText(getApplicationContext(),"The office thumbnail is empty.", Toast.LENGTH_LONG).show();
            return false;
        }else{
            return true;
        }
    }


    /**
     * Holds the view references looked up once in initView; the listeners check each one for null
     * before using it.
     */
    private class ViewHolder{
        ImageView backBtn;
        TextView title;
        ImageView doneBtn;
        EditText edit_name;
        ImageView editPhoto;
        ImageView photo_imageView;
        ImageView icon_imageView;
        Button deleteButton;
    }

    @Override
    public void onFail(QuavonexAPI.QuavonexAPICallback cases) {
    }

    @Override
    public void onSuccess(QuavonexAPI.QuavonexAPICallback cases) {

        switch (cases){
            case onAddRoom:
                finish();
                break;
            case onUpdateRoom:
                // The room screen below redraws from this same cached room.
                currentRoom.setName(viewHolder.edit_name.getText().toString());
                currentRoom.setType(Integer.toString(iconNum));
                finish();
                break;
            case onDeleteRoom:
                finish();
                break;

        }
    }

    @Override
    public void onSuccessWithJson(QuavonexAPI.QuavonexAPICallback cases, JSONObject result) {

    }
}
