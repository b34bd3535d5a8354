/*
 * Shows one room and the devices in it: the room's name, its icon and picture, and three
 * expandable lists of sensors, sockets and lights, each with a device count. onCreate finds the
 * room by the id in the launching intent and builds views, listeners and adapters in that order,
 * because listeners and adapters read the views that initView stores in viewHolder. refreshDevices
 * refills the three shared device lists from DeviceManager and redraws them; refreshRunnable
 * repeats this every 7 seconds between onResume and onPause. Button clicks send bulk power or
 * sensor-mode requests, open rename, icon or colour screens, or start the pick-and-crop flow that
 * uploads a new room photo. QuavonexAPI replies arrive in onSuccess and onFail, which redraw or
 * close the screen.
 */
package hk.com.quavonex.netzhome.Activity;

import UI.Layout_Tools.UIListeners;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.theartofdev.edmodo.cropper.CropImage;

import hk.com.quavonex.netzhome.Adapter.RoomDetailDeviceAdapter;
import hk.com.quavonex.netzhome.Api.QuavonexAPI;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.BuildConfig;
import hk.com.quavonex.netzhome.Fragment.BubbleSelectIconFragment;
import hk.com.quavonex.netzhome.Fragment.RoomColorSetting;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.Model.PlaceGroupRoom;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.ImageUtils;
import hk.com.quavonex.netzhome.common.StringUtils;
import hk.com.quavonex.netzhome.utils.PermissionCases;
import hk.com.quavonex.netzhome.utils.PermissionCheckDialog;
import hk.com.quavonex.netzhome.utils.RenameDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reports itself as the QuavonexAPI callback, so room, power and update replies come back into
 * onSuccess and onFail here, and serves as the single click listener for every button, telling
 * them apart by view id.
 */
public class RoomDetailActivity extends LocalizationActivity implements QuavonexAPI.Callback, View.OnClickListener {

    /**
     * Holds every view looked up once in initView. Any field can be null when the layout lacks
     * that id, which is why most users check for null first.
     */
    private class ViewHolder{
        ImageView rightBtn, leftBtn, backBtn, addBtn, editBtn, imageView, chooseIcon, takePhoto;
        TextView title;

        ImageView socket_on, socket_off, light_on, light_off, light_color;
        ImageView socket_recyclerViewArrow;
        ImageView light_recyclerViewArrow;
        TextView socket_num, light_num;
        LinearLayout socket_ll, light_ll, sensor_ll, editTitle;
        RecyclerView socket_recyclerView, light_recyclerView;

        RecyclerView sensor_recyclerView;
        ImageView sensor_recyclerViewArrow, sensor_mode_alert, sensor_mode_chime, sensor_mode_silent, sensor_mode_off;
        TextView sensor_num;
    }
    /**
     * Created lazily in initView; every other method assumes initView has already run.
     */
    ViewHolder viewHolder;
    /**
     * imageResId is the drawable shown when the room has no usable picture. iconNum holds the room
     * icon number: parsed from the room type in setRoom, or the pending choice from setIcon until
     * onUpdateRoom confirms it.
     */
    int imageResId, iconNum;
    Context mContext; // this
    Intent intent;

    /**
     * These three list objects are handed to the adapters in initAdapter. refreshDevices clears
     * and refills them in place, so each field keeps pointing to the list its adapter was given.
     */
    ArrayList<NexusDevice> sensors, sockets, lights;
    ArrayList<PlaceGroupRoom> rooms;
    PlaceGroupRoom currentRoom;
    /**
     * base64_roomImage holds the last uploaded photo as Base64 JPEG text, written on the
     * background thread in importImage.
     */
    String currentRoomId, base64_roomImage;

    QuavonexAPI quavonexAPI;
    LinearLayoutManager sensorLayoutManager, socketLayoutManager, lightLayoutManager;
    RoomDetailDeviceAdapter sensor_adapter, socket_adapter, light_adapter;


    /**
     * Main-looper handler that runs refreshRunnable, so every scheduled refresh runs on the UI
     * thread.
     */
    Handler handler;
    Uri mCropImageUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_detail);
        mContext = RoomDetailActivity.this;


        // The null check keeps one handler per instance if onCreate ran again on the same object.
        if(handler == null){
            handler = new Handler(Looper.getMainLooper());
        }

        quavonexAPI = new QuavonexAPI(this);

        // Find the room whose id was passed in the intent.
        intent = getIntent();
        // Any missing piece (no extras, no rooms list) throws NullPointerException, which is
        // caught here. currentRoom then stays null, and the check below closes the screen.
        if(intent != null) {
            try {
                rooms = quavonexAPI.getRooms();
                currentRoomId = intent.getExtras().getString("roomId");

                // The loop does not break, so if two rooms share the id the last match wins.
                for(PlaceGroupRoom r : rooms) {
                    if(r.getId().equals(currentRoomId))
                        currentRoom = r;
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        // Nothing below can work without a room, so the activity closes before building any views.
        if(currentRoom == null) {
            finish();
            return;
        }

        // Both branches choose the same default room picture.
        switch (Common.AppID) {
            case "112":
            case "115":
                imageResId = R.drawable.photo_room_default;
                break;
            default:
                imageResId = R.drawable.photo_room_default;
        }

        // Lists must exist before initAdapter passes them to the adapters.
        if(sensors == null)
            sensors = new ArrayList<>();

        if(sockets == null)
            sockets = new ArrayList<>();

        if(lights == null)
            lights = new ArrayList<>();

        // Order matters: initView fills viewHolder and reads the intent, initListener and
        // initAdapter attach to those views, and refreshDevices only fills lists whose adapter
        // already exists.
        initView();
        initListener();
        initAdapter();
        refreshDevices(false);

        // Tints the room picture with the device_image_filter_color colour whatever image is later
        // loaded into it.
        if(viewHolder.imageView != null)
            viewHolder.imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.device_image_filter_color));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the room on every return to the screen, so a name, icon or picture changed in
        // the edit screen is shown.
        setRoom();

        // Removing before posting means only one refresh chain runs even after several resumes.
        // The post runs the first refresh at once, and the runnable then schedules itself.
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
            handler.post(refreshRunnable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the polling chain while the screen is not in front; onResume starts it again.
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }
    }

    /**
     * Collapses all three device lists, skipping any the layout lacks.
     */
    private void hideRecyclerView(){
        if(viewHolder.sensor_recyclerView != null){
            viewHolder.sensor_recyclerView.setVisibility(View.GONE);
        }
        if(viewHolder.socket_recyclerView != null){
            viewHolder.socket_recyclerView.setVisibility(View.GONE);
        }
        if(viewHolder.light_recyclerView != null){
            viewHolder.light_recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the room header and then the device lists. A stored image path that points to an
     * existing file is loaded directly. A path whose file is missing shows the default picture
     * (when the build flag allows) and asks the API for the room again. A null path only shows the
     * default picture.
     */
    private void setRoom() {

        if(currentRoom != null) {

            // The room type string is taken as the icon number; a non-numeric type throws
            // NumberFormatException here.
            iconNum = Integer.parseInt(currentRoom.getType());
            Glide.with(mContext)
                    .load("")
                    .fitCenter()
                    .placeholder(PlaceGroupRoom.getRoomIcon(iconNum))
                    .into(viewHolder.chooseIcon);

            viewHolder.title.setText(currentRoom.getName());

            String path = currentRoom.getImage();
            if (path!=null) {
                File imageFile = new File(path);
                if(viewHolder.imageView != null) {
                    if (!imageFile.exists()) {
                        Log.v("imageFile", "" + path);
                        if(BuildConfig.SHOW_DEFAULT_ROOM_PIC) {
                            Glide.with(mContext).load(imageResId).centerCrop().placeholder(imageResId).into(viewHolder.imageView);
                        }
                        // When this request succeeds, onSuccess with onViewRoom calls setRoom
                        // again.
                        quavonexAPI.viewPlaceGroupRoom(currentRoom.getGroupId(), currentRoom.getId());
                    } else { // no call API ,show image directly
                        Log.v("imageFile_With_path", "" + path);
                        // Loads the file as a Bitmap into a custom target and sets it on the view,
                        // instead of letting Glide manage the ImageView.
                        Glide.with(mContext).load(path)
                            .asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                viewHolder.imageView.setImageBitmap(resource);
                            }
                        });
                    }

                }
            } else{
                Log.v("imageFile", "setDefaultImage");
                setDefaultImage(); // set default image
            }
        } else {
            // Room lost after creation: close instead of drawing an empty screen.
            finish();
        }

        // The device lists are refreshed after the header on every call, whichever image branch
        // ran.
        refreshDevices(false);
    }

    /**
     * Rebuilds the three device lists for the current room. With isRemoteUpdate true it first asks
     * DeviceManager to update its device list; with false it only re-reads what DeviceManager
     * already holds. Each list is cleared and refilled from its own room query (wtRoomDefined for
     * sensors, wpRoomDefined for sockets, wlRoomDefined for lights), then its adapter is notified
     * and the counts redrawn.
     */
    public void refreshDevices(boolean isRemoteUpdate) {

        if(isRemoteUpdate)
            DeviceManager.getSharedManager().updateDeviceList();

        // Repeated guard so the method is safe to call from the runnable or callbacks whatever
        // state the lists are in.
        if(sensors == null)
            sensors = new ArrayList<>();

        if(sockets == null)
            sockets = new ArrayList<>();

        if(lights == null)
            lights = new ArrayList<>();

        if(DeviceManager.getSharedManager() != null && currentRoom != null) {

            // A list is refilled only when its adapter exists; before initAdapter the lists are
            // left as they are.
            if(sensor_adapter != null) {

                sensors.clear();

                for(NexusDevice device : DeviceManager.getSharedManager().wtRoomDefined(currentRoom.getId())) {
                    sensors.add(device);
                }

                // This log calls wtRoomDefined a second time just to print the result.
                Log.v("sensors", DeviceManager.getSharedManager().wtRoomDefined(currentRoom.getId()).toString());

                sensor_adapter.notifyDataSetChanged();

            }

            if(socket_adapter != null) {

                sockets.clear();

                for(NexusDevice device : DeviceManager.getSharedManager().wpRoomDefined(currentRoom.getId())) {
                    sockets.add(device);
                }

                socket_adapter.notifyDataSetChanged();

            }

            if(light_adapter != null) {

                lights.clear();

                for(NexusDevice device : DeviceManager.getSharedManager().wlRoomDefined(currentRoom.getId())) {
                    lights.add(device);
                }

                light_adapter.notifyDataSetChanged();

            }

            Log.v("currentRoomId", currentRoom.getId());

            // Counts are redrawn from the list sizes after every refill, including when a list
            // came back empty.
            setDeviceNumbers();
        }
    }

    /**
     * Builds one adapter per device kind. Each gets the shared list, a kind label ("Sensor",
     * "Light", "Socket"), the room id, and a drag listener that does nothing.
     */
    private void initAdapter() {

        sensor_adapter = new RoomDetailDeviceAdapter(
                        mContext,
                        sensors,
                        "Sensor",
                        currentRoomId,
                        new RoomDetailDeviceAdapter.OnStartDragListener() {
                            @Override
                            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {

                            }
                        }
        );

        if(viewHolder.sensor_recyclerView != null) {
            viewHolder.sensor_recyclerView.setAdapter(sensor_adapter);
        }

        light_adapter = new RoomDetailDeviceAdapter(
                mContext,
                lights,
                "Light",
                currentRoomId,
                new RoomDetailDeviceAdapter.OnStartDragListener() {
                    @Override
                    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {

                    }
                }
        );

        if(viewHolder.light_recyclerView != null) {
            viewHolder.light_recyclerView.setAdapter(light_adapter);
        }

        socket_adapter = new RoomDetailDeviceAdapter(
                mContext,
                sockets,
                "Socket",
                currentRoomId,
                new RoomDetailDeviceAdapter.OnStartDragListener() {
                    @Override
                    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {

                    }
                }
        );

        if(viewHolder.socket_recyclerView != null) {
            viewHolder.socket_recyclerView.setAdapter(socket_adapter);
        }
    }

    /**
     * Sets each count label to the list size, a space and the room_detail_devices string. With 3
     * sockets the socket label reads "3" followed by a space and that string; an empty list gives
     * "0".
     */
    private void setDeviceNumbers() {

        if(viewHolder.socket_num != null) {
            String socket_devices = String.valueOf(sockets.size()) + " " + this.getResources().getString(R.string.room_detail_devices);
            viewHolder.socket_num.setText(socket_devices);
        }

        if(viewHolder.light_num != null) {
            String light_devices = String.valueOf(lights.size()) + " " + this.getResources().getString(R.string.room_detail_devices);
            viewHolder.light_num.setText(light_devices);
        }

        if(viewHolder.sensor_num != null) {
            String sensor_devices = String.valueOf(sensors.size()) + " " + this.getResources().getString(R.string.room_detail_devices);
            viewHolder.sensor_num.setText(sensor_devices);
        }
    }

    /**
     * Only the image resource is set; with the build flag off the view keeps whatever it showed.
     */
    private void setDefaultImage() {
        if(viewHolder.imageView != null)
            if(BuildConfig.SHOW_DEFAULT_ROOM_PIC) {
                viewHolder.imageView.setImageResource(imageResId);
            }
    }

    /**
     * Looks up all views, gives each device list its own vertical layout manager, and adds one
     * shared divider decoration to all three. It then reads the "type" extra to choose which list
     * starts expanded. It reads the intent field, so it must run after onCreate has set that
     * field.
     */
    private void initView() {

        if(viewHolder == null)
            viewHolder = new ViewHolder();

        viewHolder.leftBtn = (ImageView) findViewById(R.id.room_detail_leftBtn);
        viewHolder.rightBtn = (ImageView) findViewById(R.id.room_detail_rightBtn);
        viewHolder.backBtn = (ImageView) findViewById(R.id.room_detail_backBtn);
        viewHolder.addBtn = (ImageView) findViewById(R.id.room_detail_addBtn);
        viewHolder.editBtn = (ImageView) findViewById(R.id.room_detail_editBtn);
        viewHolder.imageView = (ImageView) findViewById(R.id.room_detail_image);
        viewHolder.title = (TextView) findViewById(R.id.room_detail_title);
        viewHolder.chooseIcon = (ImageView) findViewById(R.id.room_detail_icon);
        viewHolder.takePhoto = (ImageView) findViewById(R.id.room_detail_takePhoto);
        viewHolder.editTitle = (LinearLayout) findViewById(R.id.room_detail_title_ll);

        viewHolder.socket_ll = (LinearLayout) findViewById(R.id.activity_room_detail_socket_ll);
        viewHolder.socket_num = (TextView) findViewById(R.id.room_detail_socket_num);
        viewHolder.socket_on = (ImageView) findViewById(R.id.room_detail_socket_on);
        viewHolder.socket_off = (ImageView) findViewById(R.id.room_detail_socket_off);
        viewHolder.socket_recyclerView = (RecyclerView) findViewById(R.id.room_detail_socket_recyclerView);
        viewHolder.socket_recyclerViewArrow = (ImageView) findViewById(R.id.socket_recyclerView_arrow);

        viewHolder.light_ll = (LinearLayout) findViewById(R.id.activity_room_detail_light_ll);
        viewHolder.light_num = (TextView) findViewById(R.id.room_detail_light_num);
        viewHolder.light_color = (ImageView) findViewById(R.id.room_detail_light_color_edit);
        viewHolder.light_on = (ImageView) findViewById(R.id.room_detail_light_on);
        viewHolder.light_off = (ImageView) findViewById(R.id.room_detail_light_off);
        viewHolder.light_recyclerView = (RecyclerView) findViewById(R.id.room_detail_light_recyclerView);
        viewHolder.light_recyclerViewArrow = (ImageView) findViewById(R.id.light_recyclerView_arrow);

        viewHolder.sensor_ll = (LinearLayout) findViewById(R.id.activity_room_detail_sensor_ll);
        viewHolder.sensor_num = (TextView) findViewById(R.id.room_detail_sensor_num);
        viewHolder.sensor_mode_alert = (ImageView) findViewById(R.id.room_detail_sensor_notification_mode_alert);
        viewHolder.sensor_mode_chime = (ImageView) findViewById(R.id.room_detail_sensor_notification_mode_chime);
        viewHolder.sensor_mode_silent = (ImageView) findViewById(R.id.room_detail_sensor_notification_mode_silent);
        viewHolder.sensor_mode_off = (ImageView) findViewById(R.id.room_detail_sensor_notification_mode_off);
        viewHolder.sensor_recyclerView = (RecyclerView) findViewById(R.id.room_detail_sensor_recyclerView);
        viewHolder.sensor_recyclerViewArrow = (ImageView) findViewById(R.id.sensor_recyclerView_arrow);

        sensorLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        socketLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        lightLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);

        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.divider));

        // Scrolling inside these lists is turned off, so the page scrolls as a whole.
        if(viewHolder.sensor_recyclerView != null) {
            viewHolder.sensor_recyclerView.setLayoutManager(sensorLayoutManager);
            viewHolder.sensor_recyclerView.setScrollContainer(false);
            viewHolder.sensor_recyclerView.setNestedScrollingEnabled(false);
            viewHolder.sensor_recyclerView.addItemDecoration(divider);
        }

        if(viewHolder.socket_recyclerView != null) {
            viewHolder.socket_recyclerView.setLayoutManager(socketLayoutManager);
            viewHolder.socket_recyclerView.setScrollContainer(false);
            viewHolder.socket_recyclerView.setNestedScrollingEnabled(false);
            viewHolder.socket_recyclerView.addItemDecoration(divider);
        }

        if(viewHolder.light_recyclerView != null) {
            viewHolder.light_recyclerView.setLayoutManager(lightLayoutManager);
            viewHolder.light_recyclerView.setScrollContainer(false);
            viewHolder.light_recyclerView.setNestedScrollingEnabled(false);
            viewHolder.light_recyclerView.addItemDecoration(divider);

        }
        // The default "" falls through to the default case and leaves every list as the layout
        // declares it. "sensor", "socket" or "light" opens that list and sets its arrow to
        // room_expand.
        String type = intent.getExtras().getString("type","");
        switch (type) {
            case "sensor":
                viewHolder.sensor_recyclerView.setVisibility(View.VISIBLE);
                viewHolder.sensor_recyclerViewArrow.setImageResource(R.drawable.room_expand);
                break;
            case "socket":
                viewHolder.socket_recyclerView.setVisibility(View.VISIBLE);
                viewHolder.socket_recyclerViewArrow.setImageResource(R.drawable.room_expand);
                break;
            case "light":
                viewHolder.light_recyclerView.setVisibility(View.VISIBLE);
                viewHolder.light_recyclerViewArrow.setImageResource(R.drawable.room_expand);
                break;
            default:
                break;
        }
    }

    /**
     * Attaches this activity as click listener to each view present, then gives the add, back,
     * photo and icon buttons a transparent_gray touch colour through UIListeners.
     */
    private void initListener() {

        if(viewHolder.leftBtn != null)
            viewHolder.leftBtn.setOnClickListener(this);

        if(viewHolder.rightBtn != null)
            viewHolder.rightBtn.setOnClickListener(this);

        if(viewHolder.backBtn != null)
            viewHolder.backBtn.setOnClickListener(this);

        if(viewHolder.addBtn != null)
            viewHolder.addBtn.setOnClickListener(this);

        if(viewHolder.editBtn != null)
            viewHolder.editBtn.setOnClickListener(this);

        if(viewHolder.socket_on != null)
            viewHolder.socket_on.setOnClickListener(this);

        if(viewHolder.socket_off != null)
            viewHolder.socket_off.setOnClickListener(this);

        if(viewHolder.socket_ll != null)
            viewHolder.socket_ll.setOnClickListener(this);

        if(viewHolder.light_color != null)
            viewHolder.light_color.setOnClickListener(this);

        if(viewHolder.light_on != null)
            viewHolder.light_on.setOnClickListener(this);

        if(viewHolder.light_off != null)
            viewHolder.light_off.setOnClickListener(this);

        if(viewHolder.light_ll != null)
            viewHolder.light_ll.setOnClickListener(this);

        if(viewHolder.sensor_mode_alert != null)
            viewHolder.sensor_mode_alert.setOnClickListener(this);

        if(viewHolder.sensor_mode_chime != null)
            viewHolder.sensor_mode_chime.setOnClickListener(this);

        if(viewHolder.sensor_mode_silent != null)
            viewHolder.sensor_mode_silent.setOnClickListener(this);

        if(viewHolder.sensor_mode_off != null)
            viewHolder.sensor_mode_off.setOnClickListener(this);

        if(viewHolder.sensor_ll != null)
            viewHolder.sensor_ll.setOnClickListener(this);

        if(viewHolder.editTitle != null)
            viewHolder.editTitle.setOnClickListener(this);

        if(viewHolder.takePhoto != null)
            viewHolder.takePhoto.setOnClickListener(this);

        if(viewHolder.chooseIcon != null)
            viewHolder.chooseIcon.setOnClickListener(this);

        UIListeners.setBtnOnTouch(mContext, R.color.transparent_gray,
                viewHolder.addBtn,
                viewHolder.backBtn,
                viewHolder.takePhoto,
                viewHolder.chooseIcon
        );
    }

    @Override
    public void onSuccess(QuavonexAPI.QuavonexAPICallback callback) {
        // onViewRoom redraws the whole room; onMultiPowerControl re-reads lists from DeviceManager
        // without a remote update; onUpdateRoom commits the icon number chosen in setIcon to the
        // room and shows that icon.
        switch (callback) {
            case onViewRoom:
                setRoom();
                break;
            case onMultiPowerControl:
                refreshDevices(false);
                break;
            case onUpdateRoom:
                currentRoom.setType(Integer.toString(iconNum));
                viewHolder.chooseIcon.setImageResource(PlaceGroupRoom.getRoomIcon(iconNum));
                break;
            default:
                break;
        }
    }

    @Override
    public void onFail(QuavonexAPI.QuavonexAPICallback callback) {
        // Only a failed room fetch closes the screen; other failures are ignored.
        switch (callback) {
            case onViewRoom:
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each case picks its action by the clicked view's id; ids not listed do nothing.
        switch (v.getId()) {
            // open the add device UI
            case R.id.room_detail_addBtn:
                Intent addDeveIntent = new Intent(RoomDetailActivity.this, AddDeviceToGroupActivity.class);
                addDeveIntent.putExtra("room_id", currentRoom.getId());
                startActivity(addDeveIntent);
                break;

            // back to previous page
            case R.id.room_detail_backBtn:
                finish();
                break;

            // open the edit room UI
            case R.id.room_detail_editBtn:
                Intent editRoomIntent = new Intent(RoomDetailActivity.this, AddRoomActivity.class);
                editRoomIntent.putExtra("group_id", currentRoom.getGroupId());
                editRoomIntent.putExtra("room_id", currentRoom.getId());
                editRoomIntent.putExtra("isEdit", true);
                startActivity(editRoomIntent);
                break;

            // Shows the icon picker over the whole content area and adds it to the back stack, so
            // Back removes it.
            case R.id.room_detail_icon:
                BubbleSelectIconFragment newFragment = new BubbleSelectIconFragment();
                getFragmentManager().beginTransaction()
                        .add(android.R.id.content, newFragment)
                        .addToBackStack(BubbleSelectIconFragment.class.toString())
                        .commit();
                break;

            // turn off all the sockets
            case R.id.room_detail_socket_off:
                // Power code "00" switches every socket in the room off; the request is skipped
                // when the room has no sockets.
                if(sockets != null && sockets.size() > 0)
                    quavonexAPI.multiPowerControl(sockets, "00");
                break;

            // turn on all the sockets
            case R.id.room_detail_socket_on:
                // Power code "01" switches every socket on, with the same empty-list check as the
                // off button.
                if(sockets != null && sockets.size() > 0)
                    quavonexAPI.multiPowerControl(sockets, "01");
                break;

            // Opens the colour screen for all lights, passing their ids joined by
            // quavonexAPI.getMultiDeviceIdString; nothing opens when the room has no lights.
            case R.id.room_detail_light_color_edit:
                if(lights != null && lights.size() > 0) {
                    RoomColorSetting roomColorSettingFragment = RoomColorSetting.newInstance(quavonexAPI.getMultiDeviceIdString(lights));
                    Bundle b = new Bundle();
                    b.putString("devices", getLightIds());
                    Log.v("devices", getLightIds().toString());

                    getSupportFragmentManager().beginTransaction()
                            .add(android.R.id.content, roomColorSettingFragment)
                            .addToBackStack(null)
                            .commit();
                }
                break;

            // turn off all the lights
            case R.id.room_detail_light_off:
                if(lights != null && lights.size() > 0)
                    quavonexAPI.multiPowerControl(lights, "00");
                break;

            // turn on all the lights
            case R.id.room_detail_light_on:
                if(lights != null && lights.size() > 0)
                    quavonexAPI.multiPowerControl(lights, "01");
                break;

            // The four sensor buttons map to mode strings: alert to "ALERT", chime to "SAFE", off
            // to "OFF", silent to "SILENT". multi_mode_control uses the same strings to set each
            // sensor's mode after success.
            case R.id.room_detail_sensor_notification_mode_alert:
                multi_mode_control("ALERT");
                break;

            case R.id.room_detail_sensor_notification_mode_chime:
                multi_mode_control("SAFE");
                break;

            case R.id.room_detail_sensor_notification_mode_off:
                multi_mode_control("OFF");
                break;

            case R.id.room_detail_sensor_notification_mode_silent:
                multi_mode_control("SILENT");
                break;

            // Flips the socket list between shown and gone, then picks the arrow from the new
            // state: room_expand when now visible, room_collapse when hidden.
            case R.id.activity_room_detail_socket_ll:
                // show the detail UI of sockets
                viewHolder.socket_recyclerView.setVisibility(viewHolder.socket_recyclerView.getVisibility() == View.VISIBLE? View.GONE: View.VISIBLE);
                viewHolder.socket_recyclerViewArrow.setImageResource(viewHolder.socket_recyclerView.getVisibility() != View.VISIBLE? R.drawable.room_collapse: R.drawable.room_expand);
                break;

            case R.id.activity_room_detail_light_ll:
                // show the detail UI of lights
                viewHolder.light_recyclerView.setVisibility(viewHolder.light_recyclerView.getVisibility() == View.VISIBLE? View.GONE: View.VISIBLE);
                viewHolder.light_recyclerViewArrow.setImageResource(viewHolder.light_recyclerView.getVisibility() != View.VISIBLE? R.drawable.room_collapse: R.drawable.room_expand);
                break;

            case R.id.activity_room_detail_sensor_ll:
                viewHolder.sensor_recyclerView.setVisibility(viewHolder.sensor_recyclerView.getVisibility() == View.VISIBLE? View.GONE: View.VISIBLE);
                viewHolder.sensor_recyclerViewArrow.setImageResource(viewHolder.sensor_recyclerView.getVisibility() != View.VISIBLE? R.drawable.room_collapse: R.drawable.room_expand);
                break;

            // On a rename the dialog calls onRename, which updates the cached room object and the
            // title, so the header matches without fetching the room again.
            case R.id.room_detail_title_ll:
                RenameDialog renameDialog = new RenameDialog(mContext, currentRoom.getName(),
                                                             currentRoom.getId(), currentRoom.getGroupId(),
                                                             RenameDialog.RenameAPIType.RoomName,
                                                             new RenameDialog.DialogInterface() {
                    @Override
                    public void onRename(String name) {
                        currentRoom.setName(name);
                        viewHolder.title.setText(name);
                    }
                });
                renameDialog.show();
                break;

            // The image picker opens only after the camera and external-storage permission check
            // grants access; a denial does nothing.
            case R.id.room_detail_takePhoto:
                PermissionCheckDialog.OnPermissionResult permissionResult = new PermissionCheckDialog.OnPermissionResult() {
                    @Override
                    public void onGranted() { CropImage.startPickImageActivity(RoomDetailActivity.this); }

                    @Override
                    public void onDenied() {}
                };
                PermissionCheckDialog.Companion.showDialog(this, getSupportFragmentManager(), PermissionCases.CameraAndReadExternalStorage, permissionResult);
                break;

            default:
                break;
        }
    }

    @Override
    public void onSuccessWithJson(QuavonexAPI.QuavonexAPICallback callback, JSONObject result) {

    }

    /**
     * Joins ids of lights that are not marked lost into one comma-separated string by stripping
     * the brackets from List.toString. With ids a1 and b2 the list prints "[a1, b2]" and the
     * result is "a1, b2"; with no usable lights it is "".
     */
    private String getLightIds() {
        ArrayList<String> list = new ArrayList<>();
        for(NexusDevice d : lights) {
            if(!d.isLost)
                list.add(d.user_device_id);
        }
        Log.v("list", list.toString());
        return list.toString().replace("[", "").replace("]", "");
    }

    /**
     * Records the chosen icon number and sends only the type field to the server. currentRoom and
     * the shown icon change later, in onSuccess for onUpdateRoom.
     */
    public void setIcon(int iconNum){
        this.iconNum = iconNum;
        quavonexAPI.updatePlaceGroupRoom(currentRoom.getGroupId(),currentRoom.getId(),null,Integer.toString(this.iconNum),null,null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picker and crop screens are ignored.
        if (resultCode != RESULT_OK)
            return;

        // Step one: the picked image goes straight into the crop screen.
        if(requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE){
            startCropImageActivity(CropImage.getPickImageResultUri(this,data));
            Log.v("crop","start");
        }

        // Step two: the cropped file is read from its path and uploaded.
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            Uri resultUri = CropImage.getActivityResult(data).getUri();
            File result = new File(resultUri.getPath());
            importImage(resultUri.getPath(), result);
            Log.v("crop","import");
        }
    }
    /**
     * Fixes the crop at a 4:3 aspect ratio, matching the 480 by 360 thumbnail built in
     * importImage.
     */
    private void startCropImageActivity(Uri imageUri){
        CropImage.activity(imageUri)
                .setAspectRatio(4, 3)
                .start(this);
    }
    /**
     * Runs off the UI thread: loads a 480 by 360 thumbnail of the cropped file, shows it on the UI
     * thread, encodes it as Base64 JPEG, sends it as the room picture and stores the same text on
     * the room as its thumbnail. An empty path, a missing file or a failed load only logs an
     * error; any exception during encoding or sending shows the uploadFail toast.
     */
    private void importImage(final String imagePath, final File imageFile) {
        // Load the image and update the room on a background thread
        new AsyncTask<String, String, String>() {

            Bitmap imgBitmap;

            @Override
            protected String doInBackground(String... params) {

                if (!StringUtils.isEmpty(imagePath) && imageFile.exists()) {
                    imgBitmap = ImageUtils.loadImgThumbnail(imagePath, 480, 360);
                } else {
                    Log.e("crop", "Image File not exist!!!");
                    imgBitmap = null;
                }


                if (imgBitmap != null) {
                    try {
                        // The bitmap is copied into a final local so the UI-thread runnable can
                        // capture it.
                        final Bitmap officeImage = imgBitmap;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                viewHolder.imageView.setImageBitmap(officeImage);
                            }
                        });

                        base64_roomImage = getEncoded64ImageStringFromBitmap(imgBitmap);
                        quavonexAPI.updatePlaceGroupRoom(currentRoom.getGroupId(),currentRoom.getId(),null,null,base64_roomImage,null);
                        currentRoom.setThumbnail(base64_roomImage);
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), R.string.uploadFail,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                        e.printStackTrace();
                    }
                } else{
                    Log.e("crop", "load image error");
                }

                return null;
            }

        }.execute();
    }
    /**
     * Compresses to JPEG at quality 80 and Base64-encodes with NO_WRAP, so the result is one line
     * with no line breaks. Base64 yields 4 characters per 3 bytes, so a 30000-byte JPEG becomes
     * 40000 characters.
     */
    public String getEncoded64ImageStringFromBitmap(Bitmap bitmap) {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);

        byte[] byteFormat = stream.toByteArray();

        String imgString = Base64.encodeToString(byteFormat, Base64.NO_WRAP);
        return imgString;

    }

    /**
     * Sends one mode to all sensors in the room through RetrofitAPI. When the reply's resCode is
     * "200" it sets the same mode on each cached sensor and redraws the list, so the screen
     * reflects the change without waiting for the next refresh.
     */
    public void multi_mode_control(String mode){

        // With no sensors nothing is sent.
        if (sensors.size() == 0)
            return;

        RetrofitAPI.multiControl_Mode(quavonexAPI.getMultiDeviceIdString(sensors), mode, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json_mode = new JSONObject(response);
                    Log.v("object", json_mode.toString());
                    String resCode = json_mode.getString("resCode");
                    switch (resCode) {
                        case "200":
                            for (NexusDevice d : sensors) {
                                switch (mode) {
                                    case "ALERT":
                                        d.individualMode = NexusDevice.DeviceIndividualMode.DEVICE_INDIVIDUAL_MODE_ALERT;
                                        break;
                                    case "SAFE":
                                        d.individualMode = NexusDevice.DeviceIndividualMode.DEVICE_INDIVIDUAL_MODE_SAFE;
                                        break;
                                    case "SILENT":
                                        d.individualMode = NexusDevice.DeviceIndividualMode.DEVICE_INDIVIDUAL_MODE_SILENT;
                                        break;
                                    case "OFF":
                                        d.individualMode = NexusDevice.DeviceIndividualMode.DEVICE_INDIVIDUAL_MODE_OFF;
                                        break;
                                    default:
                                        break;
                                }

                            }
                            sensor_adapter.notifyDataSetChanged();
                            break;
                        // Any resCode other than "200" shows the setFail toast and leaves the
                        // cached modes unchanged. A reply that is not JSON or has no resCode
                        // throws and is only logged.
                        default:
                            Toast.makeText(RoomDetailActivity.this, R.string.setFail, Toast.LENGTH_SHORT).show();
                            break;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String message) {

            }
        });

    }

    /**
     * Polls the server for device changes: each run refreshes with a remote update, then schedules
     * itself 7000 ms later. The chain runs from onResume until onPause removes it.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshDevices(true);
            if (handler != null) {
                // Removing first guarantees only one pending run even if another was already
                // queued.
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, 7000);
            }
        }
    };
}
