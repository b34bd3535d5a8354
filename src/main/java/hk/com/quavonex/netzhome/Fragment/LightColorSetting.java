/*
 * Lets the user set a light's colour and brightness and sends each change to the server. The
 * colour arc, the four preset circles and the white-light button each fill the red, green, blue
 * and white fields. setRGBValue then packs those fields and the brightness slider into the hex
 * command string in value, and updateToServer sends it for the device named by the "deviceID"
 * argument. The lifecycle sets things up in order: onCreate reads the preset colours, onCreateView
 * fills the ViewHolder that every later step uses, and onViewCreated wires the controls. When
 * Common.AppID is "200", the brightness slider sends its own brightness value on every change
 * instead of going through value.
 */
package hk.com.quavonex.netzhome.Fragment;

import UI.Layout_Tools.SeekArc;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.R;

import org.json.JSONObject;

public class LightColorSetting extends DeviceSubScreenFragment implements View.OnClickListener{

    /**
     * Channel levels from 0 to 255, set by progressToRGB, setHexStringToRGB or the white-light
     * button.
     */
    int redValue;
    int greenValue;
    int blueValue;
    int whiteValue;
    /**
     * The command built by setRGBValue; updateToServer sends whatever is here, so it must be
     * rebuilt first.
     */
    String value;
    NexusDevice device;
    ShapeDrawable ovalshape;
    /**
     * Thumb drawable for the arc, rebuilt on every arc move so it shows the current colour.
     */
    ShapeDrawable shape;
    private ViewHolder holder;

    String color1,color2,color3,color4;

    /**
     * True after an arc touch or a preset tap, false after the white-light tap. setRGBValue halves
     * brightness while it is true, and the white-light handler resets the slider only when it is
     * true.
     */
    boolean isEditingColor = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        color1 = getString(R.string.light_bulb_default_color_1);
        color2 = getString(R.string.light_bulb_default_color_2);
        color3 = getString(R.string.light_bulb_default_color_3);
        color4 = getString(R.string.light_bulb_default_color_4);
    }

    /**
     * Must run before the other init methods, since they all reach the views through holder. The
     * arc thumb stays hidden until the user touches the arc.
     */
    private void initView(View view){
        holder = new ViewHolder();
        holder.mSeekBar = (SeekBar) view.findViewById(R.id.fragment_light_color_seekBar);
        holder.mSeekArc = (SeekArc) view.findViewById(R.id.fragment_light_color_seekArc);
        holder.whiteLight  = (ImageView) view.findViewById(R.id.fragment_light_color_white_light);
        holder.color_edit = (ImageView)view.findViewById(R.id.color_setting_edit);
        holder.color_edit.setOnClickListener(this);
        holder.mSeekArc.setThumbVisible(false);

        holder.presetColorLayout = (LinearLayout) view.findViewById(R.id.preset_color_layout);

        holder.preset1 = (ImageView) view.findViewById(R.id.preset_color_button1);
        holder.preset2 = (ImageView) view.findViewById(R.id.preset_color_button2);
        holder.preset3 = (ImageView) view.findViewById(R.id.preset_color_button3);
        holder.preset4 = (ImageView) view.findViewById(R.id.preset_color_button4);
    }

    /**
     * Tints the same circle drawable with each preset colour; SRC_ATOP colours only the drawable's
     * opaque pixels. Color.parseColor throws on a malformed string, and onViewCreated catches
     * that.
     */
    private void initColor(){
        holder.preset1.setImageResource(R.drawable.circle_preset_color);
        holder.preset1.setColorFilter(Color.parseColor(color1), PorterDuff.Mode.SRC_ATOP);

        holder.preset2.setImageResource(R.drawable.circle_preset_color);
        holder.preset2.setColorFilter(Color.parseColor(color2), PorterDuff.Mode.SRC_ATOP);

        holder.preset3.setImageResource(R.drawable.circle_preset_color);
        holder.preset3.setColorFilter(Color.parseColor(color3), PorterDuff.Mode.SRC_ATOP);

        holder.preset4.setImageResource(R.drawable.circle_preset_color);
        holder.preset4.setColorFilter(Color.parseColor(color4), PorterDuff.Mode.SRC_ATOP);

        holder.preset1.setOnClickListener(this);
        holder.preset2.setOnClickListener(this);
        holder.preset3.setOnClickListener(this);
        holder.preset4.setOnClickListener(this);

        clearSelection();
    }

    private void clearSelection(){
        holder.preset1.setSelected(false);
        holder.preset2.setSelected(false);
        holder.preset3.setSelected(false);
        holder.preset4.setSelected(false);
    }

    /**
     * Highlights one preset circle for index 0 to 3; any other index leaves all four cleared. The
     * arc thumb is hidden because the colour no longer comes from the arc.
     */
    private void selectColorCircle(int position){
        clearSelection();
        holder.mSeekArc.setThumbVisible(false);
        switch (position){
            case 0:
                holder.preset1.setSelected(true);
                break;
            case 1:
                holder.preset2.setSelected(true);
                break;
            case 2:
                holder.preset3.setSelected(true);
                break;
            case 3:
                holder.preset4.setSelected(true);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        redValue = 0;
        greenValue =0;
        blueValue = 0;
        whiteValue = 0;
        getActivity().getWindow().setFormat(PixelFormat.RGBA_8888);
        try{
            // When arguments name no known device, setup stops before any listener is attached.
            // With no arguments at all, device stays null and setup goes on.
            if(getArguments()!=null) {
                device = DeviceManager.getSharedManager().getDeviceByID(getArguments().getString("deviceID"));
                if(device==null){
                    return;
                }
            }
            initMode();
            initSeekbars();
            initImage();
            initColor();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initImage(){

        holder.whiteLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // White light sends all channels at 0, or all at 255 when AppID is "200".
                redValue = 0;
                greenValue =0;
                blueValue = 0;
                whiteValue = 0;
                if(Common.AppID.equals("200")){
                    redValue = 255;
                    greenValue =255;
                    blueValue = 255;
                    whiteValue = 255;
                }

                if (isEditingColor) {
                    // 11111 is the midpoint of the 0 to 22222 range that initSeekbars sets for
                    // other app IDs.
                    holder.mSeekBar.setProgress(11111);
                    if(Common.AppID.equals("200")){
                        holder.mSeekBar.setProgress(100);
                    }
                }
                isEditingColor = false;
                holder.mSeekArc.setThumbVisible(false);
                clearSelection();

                setRGBValue();
                updateToServer();
            }
        });

    }

    /**
     * Fills a 35-pixel oval with the current RGB; its bounds are centred on the origin, from -35
     * to 35.
     */
    private void setThumbColor(){
        shape = new ShapeDrawable(new OvalShape());
        shape.setIntrinsicHeight(35);
        shape.setIntrinsicWidth(35);
        Rect bounds = new Rect(-35, -35, 35, 35);
        shape.setBounds(bounds);
        shape.getPaint().setColor(Color.rgb(redValue,greenValue,blueValue));
        holder.mSeekArc.setThumbImage(shape);
    }
    private void initSeekbars(){


        // Each arc move recomputes the colour and the thumb, but only lifting the finger sends, so
        // a drag produces one request.
        holder.mSeekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                Log.v("progress","" + progress);
                progressToRGB(progress);
                setRGBValue();
                setThumbColor();
                clearSelection();
                holder.mSeekArc.setThumbVisible(true);
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
                isEditingColor = true;
                seekArc.setThumbVisible(true);
            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
                updateToServer();
            }

        });

        // Sizes follow screen width: at 1080 px the slider thumb is 64 px (6%), the arc is 54 px
        // wide (5%) and the padding is 108 px on each side.
        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.wl_drag)).getBitmap();
        DisplayMetrics dm = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = (int) (dm.widthPixels * 0.06f);
        int width = height;
        Bitmap newbitMap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        Drawable d = new BitmapDrawable(getResources(), newbitMap);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        int arcwidth  = (int) (dm.widthPixels * 0.05f);
        holder.mSeekArc.setArcWidth(arcwidth);
        holder.mSeekArc.setPadding((int)(arcwidth*2),(int)(arcwidth*2),(int)(arcwidth*2),(int)(arcwidth*2));
        holder.mSeekBar.setThumb(d);

        // For other app IDs the slider runs from 0 to 22222 and starts halfway. For "200" it keeps
        // SeekBar's default maximum of 100, so the 1111 floor in setRGBValue always applies there.
        if(!Common.AppID.equals("200")){
            holder.mSeekBar.setMax(22222);
            holder.mSeekBar.setProgress(11111);
        }

        holder.mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // For "200", every progress change sends brightness directly, including changes
                // made by setProgress calls. onStopTrackingTouch then returns early.
                if(Common.AppID.equals("200")){
                    RetrofitAPI.setWLBrightnessValue(device.id, String.valueOf(i), new RetrofitAPI.RetrofitCallback<String>() {
                        @Override
                        public void onSuccess(String response) {

                        }
                        @Override
                        public void onFail(String error) {

                        }
                    });
                }
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(Common.AppID.equals("200"))
                    return;
                setRGBValue();
                updateToServer();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    private void initMode(){
        holder.mSeekArc.RGBMode(true);
        whiteValue = 0;

    }

    /**
     * Splits 0 to 1535 into six 256-step segments around the hue wheel: red to yellow, green,
     * cyan, blue, magenta and back towards red. For example, progress 300 falls in the second
     * segment, giving green 255, red 255 - 44 = 211 and blue 0. Progress of 1536 or more leaves
     * red, green and blue unchanged and only zeroes white.
     */
    public void progressToRGB(int progress ){
        whiteValue = 0;
        if(progress < 256){
            redValue = 255;
            greenValue = progress % 256;
            blueValue = 0;
        }
        else if(progress < 512){
            greenValue = 255;
            redValue = 255 - progress % 256;
            blueValue = 0;
        }
        else if(progress < 768){
            greenValue = 255;
            blueValue = progress %256;
            redValue = 0;
        }
        else if(progress < 1024){
            blueValue = 255;
            redValue = 0;
            greenValue = 255 - progress % 256;
        }
        else if(progress < 1280){
            redValue = progress % 256;
            greenValue = 0;
            blueValue = 255;
        }
        else if(progress < 1536){
            redValue = 255;
            greenValue = 0;
            blueValue = 255 - progress % 256;
        }
    }

    /**
     * Scales a 0 to 255 channel to 0 to 22222 and formats it as four uppercase hex digits. For
     * example, 255 gives 22222, which is "56CE", and 128 gives 11154, which is "2B92".
     */
    public String getHexColorString(int original){
        int value = original;
        float newValue = value/255.0f * 22222;
        String result = String.format("%04X",((int)newValue) & 0xFFFF);
        return result;
    }

    /**
     * Formats the value unscaled, keeping its low 16 bits as four hex digits; for example, 11111
     * gives "2B67" and 255 gives "00FF".
     */
    public String getHexString(int original){
        int value = original;

        String result = String.format("%04X",(value) & 0xFFFF);
        return result;
    }

    /**
     * Builds "02" followed by scaled red, green and blue, then brightness and the unscaled white,
     * all as four-digit hex fields. Brightness is at least 1111 and is halved while editing
     * colour. For example, a red preset with the slider at 11111 gives "02" "56CE" "0000" "0000"
     * "15B3" "0000", since 11111 / 2 = 5555 = 0x15B3.
     */
    public void setRGBValue(){
        int bright = holder.mSeekBar.getProgress() >= 1111 ?holder.mSeekBar.getProgress() : 1111;
        if (isEditingColor) {
            value = "02" + getHexColorString(redValue) + getHexColorString(greenValue) + getHexColorString(blueValue) +
                    getHexString(bright / 2) + getHexString(whiteValue);
        } else {
            value = "02" + getHexColorString(redValue) + getHexColorString(greenValue) + getHexColorString(blueValue) +
                    getHexString(bright) + getHexString(whiteValue);
        }
    }

    /**
     * Sends whatever value setRGBValue last built, so callers run that first, and device must be
     * set. A resCode other than "200", an unreadable response or a transport failure shows a
     * failure toast.
     */
    public void updateToServer(){
        Log.v("value",value);
        RetrofitAPI.setWLValue(device.id, value, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(!jsonObject.getString("resCode").equalsIgnoreCase("200")){
                        Toast.makeText(getActivity(), R.string.setFail, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.setFail, Toast.LENGTH_LONG).show();
                    }
                }
            }
            @Override
            public void onFail(String error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.setFail, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        View view = inflater.inflate(R.layout.fragment_light_color_setting, container, false);

        initView(view);

        return view;
    }

    @Override
    public String getTitle() {
        // The title is the class's toString(), which is "class " followed by the fully qualified
        // name.
        return LightColorSetting.class.toString();
    }

    @Override
    public SubScreenType getType() {
        return SubScreenType.SubScreenLightColor;
    }

    /**
     * A preset builds and sends its colour before moving the highlight, and with isEditingColor
     * set the brightness is halved. color_edit also routes here but matches no case, so tapping it
     * does nothing.
     */
    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.preset_color_button1:
                isEditingColor = true;
                setHexStringToRGB(color1);
                setRGBValue();
                updateToServer();
                selectColorCircle(0);
                break;
            case R.id.preset_color_button2:
                isEditingColor = true;
                setHexStringToRGB(color2);
                setRGBValue();
                updateToServer();
                selectColorCircle(1);
                break;
            case R.id.preset_color_button3:
                isEditingColor = true;
                setHexStringToRGB(color3);
                setRGBValue();
                updateToServer();
                selectColorCircle(2);
                break;
            case R.id.preset_color_button4:
                isEditingColor = true;
                setHexStringToRGB(color4);
                setRGBValue();
                updateToServer();
                selectColorCircle(3);
                break;
        }
    }

    /**
     * Strips every '#' and accepts exactly six hex digits. Any other length leaves the channels
     * unchanged, so the previous colour is sent again.
     */
    private void setHexStringToRGB(String str){
        String rgb = str.replaceAll("#", "");
        if(rgb.length() == 6){
            redValue = Integer.parseInt(rgb.substring(0,2),16);
            greenValue = Integer.parseInt(rgb.substring(2,4),16);
            blueValue = Integer.parseInt(rgb.substring(4,6),16);
            whiteValue = 0;
        }
    }

    /**
     * Holds the views looked up once in initView so later steps don't search the layout again.
     */
    private class ViewHolder{
        ImageView whiteLight;
        ImageView color_edit;
        ImageView preset1;
        ImageView preset2;
        ImageView preset3;
        ImageView preset4;
        LinearLayout presetColorLayout;
        SeekBar mSeekBar;
        SeekArc mSeekArc;
    }
}
