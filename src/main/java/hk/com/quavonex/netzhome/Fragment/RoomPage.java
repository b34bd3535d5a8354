/*
 * Shows one room as a pager page: its name, a background image, and three round counters for the
 * room's sockets, lights and sensors. onCreate reads the room and place group ids from the
 * arguments, looks the room up once, and builds an API client that reports back to this fragment.
 * onViewCreated fills the title, attaches tap listeners, loads the image and counts devices from
 * the shared DeviceManager, in that order. A tap opens RoomDetailActivity with a type string, and
 * a long press on a counter offers bubble actions that send one command to every device in that
 * counter's list. When the stored image file is missing, the page asks the API to view the room,
 * and that request's success callback runs setImage again.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import hk.com.quavonex.netzhome.Activity.RoomDetailActivity;
import hk.com.quavonex.netzhome.Api.QuavonexAPI;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.Model.PlaceGroupRoom;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.CustomCircleImageView;

import java.io.File;
import java.util.ArrayList;

import me.samthompson.bubbleactions.BubbleActions;
import me.samthompson.bubbleactions.Callback;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RoomPage#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RoomPage extends Tag_fragment_base implements QuavonexAPI.Callback, View.OnClickListener,View.OnLongClickListener{
    /**
     * Bundle keys for the two ids that newInstance stores and onCreate reads back.
     */
    private static final String roomId = "room_id";
    private static final String placeGroupId = "place_group_id";

    ViewHolder viewHolder;
    private String room_id,placeGroup_id;

    /**
     * Set once in onCreate and not looked up again here; every use in this class checks it for
     * null before reading it.
     */
    PlaceGroupRoom placeGroupRoom;
    /**
     * Built with this fragment as its callback, so onSuccess and onSuccessWithJson below receive
     * the results of the requests it sends.
     */
    QuavonexAPI quavonexAPI;

    /**
     * Filled by getDeviceNum; the long-press actions act on exactly these lists, so they hold
     * whatever was counted when the view was created.
     */
    ArrayList<NexusDevice> sockets;
    ArrayList<NexusDevice> lights;
    ArrayList<NexusDevice> sensors;

    public RoomPage() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param room_id Room ID.
     * @param placeGroup_id placeGroup_id .
     * @return A new instance of fragment RoomPage.
     */
    public static RoomPage newInstance(String room_id,String placeGroup_id) {
        // The ids go into the arguments Bundle rather than fields, so Android can recreate the
        // fragment through the empty constructor and onCreate still finds them.
        RoomPage fragment = new RoomPage();
        Bundle args = new Bundle();
        args.putString(roomId, room_id);
        args.putString(placeGroupId, placeGroup_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSuccessWithJson(QuavonexAPI.QuavonexAPICallback callback, JSONObject data) {
        // Only the reply to the view-room request matters here: it runs setImage again, which
        // reads the image path from placeGroupRoom once more.
        if(callback.equals(QuavonexAPI.QuavonexAPICallback.onViewRoom)) {
                setImage();
        }
    }

    @Override
    public void onSuccess(QuavonexAPI.QuavonexAPICallback callback) {
        if(callback.equals(QuavonexAPI.QuavonexAPICallback.onViewRoom)) {
            setImage();
        }
    }

    /**
     * Failures are ignored, so a failed view-room request leaves the placeholder image in place.
     */
    @Override
    public void onFail(QuavonexAPI.QuavonexAPICallback callback) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both ids stay null.
        if (getArguments() != null) {
            room_id = getArguments().getString(roomId);
            placeGroup_id = getArguments().getString(placeGroupId);
        }
        Log.v("room_id",room_id);
        placeGroupRoom=QuavonexAPI.getRoomById(room_id);
        quavonexAPI=new QuavonexAPI(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_room_page2, container, false);
        viewHolder=new ViewHolder();
        viewHolder.imageView =view.findViewById(R.id.room_page_image);
        viewHolder.title= view.findViewById(R.id.room_page_title);
        viewHolder.socket = view.findViewById(R.id.room_page_socket);
        viewHolder.light= view.findViewById(R.id.room_page_light);
        viewHolder.sensor = view.findViewById(R.id.room_page_sensor);
        Log.v("RoomPage","onCreateView"+room_id);
        return view;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing room leaves the title empty instead of failing.
        viewHolder.title.setText(placeGroupRoom==null?"":placeGroupRoom.getName());
        viewHolder.socket.setBackgroundCircleColor(getResources().getColor(R.color.white));
        viewHolder.light.setBackgroundCircleColor(getResources().getColor(R.color.white));
        viewHolder.sensor.setBackgroundCircleColor(getResources().getColor(R.color.white));
        // The lists are created before getDeviceNum runs, because it clears and fills them.
        sockets=new ArrayList<>();
        lights=new ArrayList<>();
        sensors=new ArrayList<>();

            setListeners();
            setImage();
            getDeviceNum();



    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("RoomPage","onResume"+room_id);
    }

    private void setListeners(){
        viewHolder.imageView.setOnClickListener(this);
        viewHolder.socket.setOnClickListener(this);
        viewHolder.light.setOnClickListener(this);
        viewHolder.sensor.setOnClickListener(this);
    }

    /**
     * The type extra is empty for an image tap and "socket", "light" or "sensor" for a counter
     * tap; the room id always goes with it.
     */
    private void moveToRoomDetail(String string){
        Intent intent =new Intent(getActivity(), RoomDetailActivity.class);
        intent.putExtra("roomId",room_id);
        intent.putExtra("type",string);
        startActivity(intent);
    }

    /**
     * Covers four cases. With no room it does nothing. With no image path it shows the
     * home_background placeholder. A path that names an existing file is decoded into the view. A
     * path whose file is missing shows the placeholder and sends a view-room request, and
     * onSuccess for that request calls this method again.
     */
    private void setImage(){
        if(placeGroupRoom ==null) return;
        String imagePath= placeGroupRoom.getImage();
        if(imagePath!=null){
            File file =new File(imagePath);
            if(viewHolder.imageView!=null) {
                if (!(file.exists())) {
                    Log.v("imageFile", "" + imagePath);
                    Glide.with(getActivity())
                            .load("")
                            .centerCrop()
                            .placeholder(R.drawable.home_background)
                            .into(viewHolder.imageView);
                    quavonexAPI.viewPlaceGroupRoom(placeGroup_id,room_id);
                } else {
                    Log.v("imageFile_With_path", "" + imagePath);
                    Glide.with(getActivity())
                            .load(imagePath)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    viewHolder.imageView.setImageBitmap(bitmap);
                                }

                            });
                }
            }
        }else{
            Glide.with(getActivity())
                    .load("")
                    .centerCrop()
                    .placeholder(R.drawable.home_background)
                    .into(viewHolder.imageView);

        }

    }

    /**
     * The room's type is a string parsed as an int to pick the icon, so a non-numeric type throws
     * NumberFormatException. With no room the result is 0.
     */
    public int  getIconRes(){
       return  placeGroupRoom==null?0: PlaceGroupRoom.getRoomIcon(Integer.parseInt(placeGroupRoom.getType()));
    }

    private void getDeviceNum(){
        DeviceManager deviceManager=DeviceManager.getSharedManager();
        sockets.clear();
        lights.clear();
        sensors.clear();
        // The lists are cleared before this check, so with no room they stay empty, the counters
        // keep their layout state and no long-click listeners are attached.
        if(placeGroupRoom==null) return;
        sockets.addAll(deviceManager.wpRoomDefined(placeGroupRoom.getId()));
        lights.addAll(deviceManager.wlRoomDefined(placeGroupRoom.getId()));
        sensors.addAll(deviceManager.wtRoomDefined(placeGroupRoom.getId()));
        // An empty count shows no number and hides the bubble. With 3 lights, for example, the
        // light counter reads "3" and shows its bubble, while a room with 0 sockets shows "" and
        // no socket bubble.
        viewHolder.socket.setText(sockets.size()==0?"":Integer.toString(sockets.size()));
        viewHolder.light.setText(lights.size()==0?"":Integer.toString(lights.size()));
        viewHolder.sensor.setText(sensors.size()==0?"":Integer.toString(sensors.size()));
        viewHolder.socket.setShowBubble(sockets.size()==0?false:true);
        viewHolder.light.setShowBubble(lights.size()==0?false:true);
        viewHolder.sensor.setShowBubble(sensors.size()==0?false:true);

        // Long-click listeners are attached only after the lists are filled, so every bubble
        // action has a device list to act on.
        viewHolder.socket.setOnLongClickListener(this);
        viewHolder.light.setOnLongClickListener(this);
        viewHolder.sensor.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views with other ids are ignored.
        switch (view.getId()){
            case (R.id.room_page_image):
                moveToRoomDetail("");
                break;
            case (R.id.room_page_socket):
                moveToRoomDetail("socket");
                break;
            case (R.id.room_page_light):
                moveToRoomDetail("light");
                break;
            case (R.id.room_page_sensor):
                moveToRoomDetail("sensor");
                break;
        }

    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()){
            case (R.id.room_page_socket):
                BubbleActions.on(view)
                        .addAction(getString(R.string.bubble_on), R.drawable.toggle_power_on, new Callback() {
                            @Override public void doAction() {
                                // The socket and light menus send the same two values to
                                // multiPowerControl for their whole list: "01" from the bubble_on
                                // action and "00" from the bubble_off action.
                                quavonexAPI.multiPowerControl(sockets,"01");
                            }
                        })
                        .addAction(getString(R.string.bubble_off), R.drawable.toggle_power_off, new Callback() {
                            @Override public void doAction() {
                                quavonexAPI.multiPowerControl(sockets,"00");
                            }
                        })
                        .show();
                break;
            case (R.id.room_page_light):
                BubbleActions.on(view)
                        .addAction(getString(R.string.bubble_on), R.drawable.toggle_power_on, new Callback() {
                            @Override public void doAction() {
                                quavonexAPI.multiPowerControl(lights,"01");
                            }
                        })
                        .addAction(getString(R.string.bubble_off), R.drawable.toggle_power_off, new Callback() {
                            @Override public void doAction() {
                                quavonexAPI.multiPowerControl(lights,"00");
                            }
                        })
                        .show();
                break;
            case (R.id.room_page_sensor):
                BubbleActions.on(view)
                        .addAction(getString(R.string.bubble_alert), R.drawable.toggle_alert, new Callback() {
                            @Override
                            public void doAction() {
                                setGroupMode("ALERT");
                            }
                        })
                        .addAction(getString(R.string.bubble_chime), R.drawable.toggle_chime, new Callback() {
                            @Override
                            public void doAction() {
                                setGroupMode("SAFE");
                            }
                        })
                        .addAction(getString(R.string.bubble_silent), R.drawable.toggle_silent, new Callback() {
                            @Override
                            public void doAction() {
                                setGroupMode("SILENT");
                            }
                        })
                        .addAction(getString(R.string.bubble_off), R.drawable.toggle_off, new Callback() {
                            @Override
                            public void doAction() {
                                setGroupMode("OFF");
                            }
                        })
                        .show();
                break;
        }

        // Returning false means the long click is not reported as consumed, so Android's normal
        // click handling may still run when the finger lifts.
        return false;
    }

    private void setGroupMode(String mode){
        // All sensor ids are joined into one string by the API helper, so a single request sets
        // the mode for every sensor in the room. Both result callbacks are empty, so the outcome
        // is not shown to the user.
        String sTemp = quavonexAPI.getMultiDeviceIdString(sensors);



        RetrofitAPI.multiControl_Mode(sTemp, mode, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onFail(String data) {

            }
        });

    }
    /**
     * Holds the views found in onCreateView; its fields are filled only after that call.
     */
    class ViewHolder{
        ImageView imageView;
         TextView title;
        CustomCircleImageView socket,light,sensor;
    }
}
