/*
 * Lets the user choose a light color for the devices string passed in through newInstance, using a
 * hue arc, four preset circles, a white-light button and a brightness slider. Each choice writes
 * the shared red, green, blue and white fields, setRGBValue turns them into the hex command string
 * held in value, and updateToServer sends that string with RetrofitAPI.multiControl_Light_Color.
 * onCreateView must build the ViewHolder before onViewCreated runs the init methods, because those
 * methods read it. The isEditingColor flag changes how brightness is encoded and whether the white
 * button resets the slider. When Common.AppID is "200", the slider instead sends its raw progress
 * through a separate brightness call on every change.
 */
package hk.com.quavonex.netzhome.Fragment;

import UI.Layout_Tools.SeekArc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;

import org.json.JSONObject;

public class RoomColorSetting extends Fragment implements View.OnClickListener{

    /**
     * Bundle key that newInstance writes the devices string under and onCreate reads it back from.
     */
    private static final String ARG_PARAM1 = "devices";

    /**
     * Passed unchanged as the target of every RetrofitAPI call; stays null if the fragment was
     * built without arguments.
     */
    private String devices;
    /**
     * Channel levels from 0 to 255, written by progressToRGB, setHexStringToRGB and the white
     * button, and read by setRGBValue and setThumbColor.
     */
    int red, green, blue, white;

    /**
     * Replaced on each call to setCircle or setThumbColor, so it only holds the most recently
     * built oval.
     */
    ShapeDrawable shape;

    private ViewHolder viewHolder;
    /**
     * Set when the arc is touched or a preset is clicked, and cleared by the white button;
     * setRGBValue halves the brightness while it is true.
     */
    boolean isEditingColor = false;
    /**
     * Command string built by setRGBValue; updateToServer sends whatever it holds, so setRGBValue
     * has to run before every send.
     */
    String value;

    Context mContext;

    public RoomColorSetting() {
        // Required empty public constructor
    }

    /**
     * Storing devices in the arguments Bundle rather than a field lets Android hand it back when
     * it re-creates the fragment.
     */
    public static RoomColorSetting newInstance(String devices) {
        RoomColorSetting fragment = new RoomColorSetting();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, devices);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            devices = getArguments().getString(ARG_PARAM1);
        }

        mContext = getActivity();
        // Preset colors come from string resources; initColor passes them to Color.parseColor, and
        // setHexStringToRGB only accepts exactly six hex digits once '#' is removed.
        color1 = getString(R.string.light_bulb_default_color_1);
        color2 = getString(R.string.light_bulb_default_color_2);
        color3 = getString(R.string.light_bulb_default_color_3);
        color4 = getString(R.string.light_bulb_default_color_4);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each new view starts from all channels at zero, whatever a previous view had set.
        red = 0;
        green = 0;
        blue = 0;
        white = 0;

        getActivity().getWindow().setFormat(PixelFormat.RGBA_8888);
        // initColor runs last and parses the preset strings. If any step throws, the exception is
        // only printed and the steps after it are skipped, leaving the view partly set up.
        try {
            initMode();
            initSeekbars();
            initImage();
            initColor();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_color_setting, container, false);

        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.okBtn = (Button) view.findViewById(R.id.room_color_setting_okBtn);
            viewHolder.cancelBtn = (Button) view.findViewById(R.id.room_color_setting_cancelBtn);
            viewHolder.color1 = (ImageView) view.findViewById(R.id.room_color_setting_color1);
            viewHolder.color2 = (ImageView) view.findViewById(R.id.room_color_setting_color2);
            viewHolder.color3 = (ImageView) view.findViewById(R.id.room_color_setting_color3);
            viewHolder.color4 = (ImageView) view.findViewById(R.id.room_color_setting_color4);
            viewHolder.whiteLight = (ImageView) view.findViewById(R.id.room_color_setting_whiteLight);
            viewHolder.seekBar = (SeekBar) view.findViewById(R.id.room_color_setting_seekBar);
            viewHolder.seekArc = (SeekArc) view.findViewById(R.id.room_color_setting_seekArc);
            viewHolder.backgroundImageView = (ImageView) view.findViewById(R.id.bubble_background_behind);
            // Only the preset circles and the two buttons get this fragment as their click
            // listener here; whiteLight gets its own listener in initImage, and the seek controls
            // get theirs in initSeekbars.
            viewHolder.backgroundImageView.setBackgroundColor(Color.parseColor("#66666666"));
            // Setting a click listener, even a null one, makes the view clickable, so taps on the
            // backdrop are consumed instead of reaching views behind it.
            viewHolder.backgroundImageView.setOnClickListener(null);
            viewHolder.color1.setOnClickListener(this);
            viewHolder.color2.setOnClickListener(this);
            viewHolder.color3.setOnClickListener(this);
            viewHolder.color4.setOnClickListener(this);
            viewHolder.okBtn.setOnClickListener(this);
            viewHolder.cancelBtn.setOnClickListener(this);
        }

        return view;
    }

    private void initSeekbars() {
        // Each arc move recolors the chosen hue locally and clears any preset selection; the
        // server only hears about it when the touch ends.
        viewHolder.seekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int i, boolean b) {
                Log.v("progress", i + "");

                // progressToRGB has to run first because setRGBValue and setThumbColor both read
                // the channels it writes.
                progressToRGB(i);
                setRGBValue();
                setThumbColor();
                clearSelection();
                viewHolder.seekArc.setThumbVisible(true);
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
                isEditingColor = true;
                seekArc.setThumbVisible(true);
            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
                // Sends once per drag rather than once per progress step.
                updateToServer();
            }
        });

        // layout size
        Bitmap bm = ((BitmapDrawable) (getResources().getDrawable(R.drawable.wl_drag))).getBitmap();
        DisplayMetrics metrics = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The slider thumb is a square 6% of the screen width; for example, 1080 px wide gives 64
        // px.
        int width = (int)(metrics.widthPixels * 0.06f);
        int height = (int)(metrics.widthPixels * 0.06f);

        Bitmap bitmapResized = Bitmap.createScaledBitmap(bm, width, height, true);
        Drawable d = new BitmapDrawable(getResources(), bitmapResized);

        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

        // 8% of the width: at 1080 px this is 86, so whiteLight becomes 172 by 172 and the arc
        // gets 172 px of padding on each side.
        int arcSize = (int) (metrics.widthPixels * 0.08f);
        viewHolder.whiteLight.getLayoutParams().height = arcSize * 2;
        viewHolder.whiteLight.getLayoutParams().width = arcSize * 2;
        viewHolder.seekArc.setArcWidth(arcSize);
        viewHolder.seekArc.setPadding( (int)(arcSize * 2f), (int)(arcSize * 2f), (int)(arcSize * 2f), (int)(arcSize * 2f));

        viewHolder.seekBar.setThumb(d);

        // Outside AppID "200" the slider runs from 0 to 22222 and starts at the midpoint 11111;
        // under "200" the range from the layout is kept.
        if (!Common.AppID.equals("200")) {
            viewHolder.seekBar.setMax(11111 * 2);
            viewHolder.seekBar.setProgress(11111);
        }
        viewHolder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Under "200" every progress change, including ones set in code, immediately sends
                // the raw progress as a brightness value, and the result is ignored.
                if (Common.AppID.equals("200")) {
                    RetrofitAPI.multiControl_Light_Color_Brightness(devices, String.valueOf(i), new RetrofitAPI.RetrofitCallback<String>() {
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
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Under "200" releasing the slider does nothing more; otherwise the command is
                // rebuilt with the new brightness and sent once.
                if (Common.AppID.equals("200")) return;

                setRGBValue();
                updateToServer();
            }
        });
    }

    String color1, color2, color3, color4;

    /**
     * SRC_ATOP tints only the drawable's opaque pixels, so the same circle drawable shows in each
     * preset color.
     */
    private void initColor() {
        viewHolder.color1.setImageResource(R.drawable.circle_preset_color);
        viewHolder.color1.setColorFilter(Color.parseColor(color1), android.graphics.PorterDuff.Mode.SRC_ATOP);
        viewHolder.color2.setImageResource(R.drawable.circle_preset_color);
        viewHolder.color2.setColorFilter(Color.parseColor(color2), android.graphics.PorterDuff.Mode.SRC_ATOP);
        viewHolder.color3.setImageResource(R.drawable.circle_preset_color);
        viewHolder.color3.setColorFilter(Color.parseColor(color3), android.graphics.PorterDuff.Mode.SRC_ATOP);
        viewHolder.color4.setImageResource(R.drawable.circle_preset_color);
        viewHolder.color4.setColorFilter(Color.parseColor(color4), android.graphics.PorterDuff.Mode.SRC_ATOP);

        viewHolder.color1.setOnClickListener(this);
        viewHolder.color2.setOnClickListener(this);
        viewHolder.color3.setOnClickListener(this);
        viewHolder.color4.setOnClickListener(this);

        clearSelection();
    }

    private void clearSelection() {
        viewHolder.color1.setSelected(false);
        viewHolder.color2.setSelected(false);
        viewHolder.color3.setSelected(false);
        viewHolder.color4.setSelected(false);
    }

    /**
     * Hides the arc thumb so that only the chosen preset appears selected; an index outside 0 to 3
     * only clears the selection.
     */
    private void selectColorCircle(int index) {
        clearSelection();
        viewHolder.seekArc.setThumbVisible(false);

        switch (index) {
            case 0:
                viewHolder.color1.setSelected(true);
                break;
            case 1:
                viewHolder.color2.setSelected(true);
                break;
            case 2:
                viewHolder.color3.setSelected(true);
                break;
            case 3:
                viewHolder.color4.setSelected(true);
                break;
            default:
                break;
        }
    }

    Bitmap bitmap;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

        if(bitmap!=null){
            bitmap.recycle();
        }
    }

    private void setCircle(String color) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = (int) (metrics.heightPixels / 10);
        int width = (int) (metrics.widthPixels / 6);
        // Keeps the larger of the two sizes; on a 1080 by 1920 screen, 192 beats 180, so the oval
        // spans -192 to 192.
        if (height <= width) {
            height = width;
        }

        shape = new ShapeDrawable(new OvalShape());
        int colors = Color.parseColor(color);
        shape.setIntrinsicHeight(height);
        shape.setIntrinsicWidth(height);
        shape.setBounds(new Rect(-height, -height, height, height));
        shape.getPaint().setColor(colors);
    }

    /**
     * Builds a fixed 80 px oval (bounds -40 to 40) in the current RGB color; white is not
     * reflected in it.
     */
    private void setThumbColor(){
        int arcSize = 40;
        shape = new ShapeDrawable(new OvalShape());
        shape.setIntrinsicHeight(arcSize);
        shape.setIntrinsicWidth(arcSize);
        shape.setBounds(new Rect(-arcSize, -arcSize, arcSize, arcSize));
        int colors = Color.rgb(red, green, blue);
        shape.getPaint().setColor(colors);

        viewHolder.seekArc.setThumbImage(shape);
    }

    private void initImage() {
        viewHolder.whiteLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                red = 0;
                green = 0;
                blue = 0;
                white = 0;
                // Under "200" the white button sets all four channels to 255; otherwise all four
                // stay zero.
                if (Common.AppID.equals("200")) {
                    red = 255;
                    green = 255;
                    blue = 255;
                    white = 255;
                }

                // The slider is reset only when leaving color editing; under "200" the second
                // setProgress overrides the first with 100.
                if (isEditingColor) {
                    viewHolder.seekBar.setProgress(11111);
                    if (Common.AppID.equals("200")) {
                        viewHolder.seekBar.setProgress(100);
                    }
                }

                // Cleared before setRGBValue so the brightness is sent without halving.
                isEditingColor = false;
                viewHolder.seekArc.setThumbVisible(false);
                clearSelection();
                setRGBValue();
                updateToServer();

            }
        });
    }

    /**
     * The result is "02" followed by five 4-digit hex fields, 22 characters in all: red, green,
     * blue, brightness, white. For red 255, slider 11111 and editing, it is "02" "56CE" "0000"
     * "0000" "15B3" "0000"; with editing off, the brightness field is "2B67".
     */
    public void setRGBValue() {
        // brightness never goes below 222
        int percent = 222;
        // Any progress below 222, including 0, is raised to 222, which becomes 111 once halved
        // while editing.
        if (viewHolder.seekBar.getProgress() >= 222) {
            percent = viewHolder.seekBar.getProgress();
        }
        if (isEditingColor) {
            value = "02" + getHexColorString(red) + getHexColorString(green) + getHexColorString(blue) + getHexString(percent / 2) + getHexString(white);
        } else {
             value = "02" + getHexColorString(red) + getHexColorString(green) + getHexColorString(blue) + getHexString(percent) + getHexString(white);
        }
    }

    private void setHexStringToRGB(String hexColor) {
        // Removes every '#'. Strings not exactly six characters long, such as eight-digit ARGB,
        // leave the channels untouched; non-hex characters throw NumberFormatException.
        String colorString = hexColor.replaceAll("#", "");
        if (colorString.length() == 6) {
            red = Integer.parseInt(colorString.substring(0, 2), 16);
            green = Integer.parseInt(colorString.substring(2, 4), 16);
            blue = Integer.parseInt(colorString.substring(4, 6), 16);
            white = 0;
        }
    }


    public String getHexColorString(int rgb) {
        // Scales 0 to 255 onto 0 to 22222 and truncates; for example, 128 gives 11154.57, which
        // becomes 11154, or "2B92".
        return String.format("%04X", (int) (rgb / 255.0f * 22222.0f) & 0xFFFF);
    }

    public String getHexString(int rgb) {
        // The mask keeps the low 16 bits, so -1 becomes "FFFF" and any value from 0 to 65535
        // prints as four digits.
        return String.format("%04X", rgb & 0xFFFF);
    }

    private void initMode() {
        viewHolder.seekArc.RGBMode(true);

        white = 0;
    }

    /**
     * A success reply is only logged.
     */
    private void updateToServer() {
        RetrofitAPI.multiControl_Light_Color(devices, value, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (API_Resources.checkSuccess(jsonObject)) {
                        // Only logged. A reply that is not JSON leaves the UI unchanged, with no
                        // retry; a failed call shows a failure toast.
                        Log.v("value", value);
                        Log.v("devices", devices);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                // The reply can arrive after the fragment has detached, so the toast is shown only
                // while an activity is still attached.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.setFail, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Six bands of 256 steps walk the hue wheel from red to yellow, green, cyan, blue and magenta,
     * raising or lowering one channel in each band. For example, 300 gives green 255, red 211,
     * blue 0; 1536 or more matches no band, so red, green and blue keep their values while white
     * is still cleared.
     */
    public void progressToRGB(int percent) {

        white = 0;

        if (percent < 256) {
            red = 255;
            green = percent % 256;
            blue = 0;

        } else if (percent < 256 * 2) {
            green = 255;
            red = 255 - percent % 256;
            blue = 0;

        } else if (percent < 256 * 3) {
            green = 255;
            blue = percent % 256;
            red = 0;

        } else if (percent < 256 * 4) {
            blue = 255;
            red = 0;
            green = 255 - percent % 256;

        } else if (percent < 256 * 5) {
            red = percent % 256;
            green = 0;
            blue = 255;

        } else if (percent < 256 * 6) {
            red = 255;
            green = 0;
            blue = 255 - percent % 256;
        }
    }

    @Override
    public void onClick(View v) {
        // A preset click sets the flag, loads its channels, sends them, then marks the circle. OK
        // and cancel both only pop the back stack, so cancel does not undo colors already sent.
        switch (v.getId()) {
            case R.id.room_color_setting_color1:
                isEditingColor = true;
                // Overwrites red, green and blue, and clears white.
                setHexStringToRGB(color1);
                setRGBValue();
                updateToServer();
                selectColorCircle(0);
                break;
            case R.id.room_color_setting_color2:
                isEditingColor = true;
                setHexStringToRGB(color2);
                setRGBValue();
                updateToServer();
                selectColorCircle(1);
                break;
            case R.id.room_color_setting_color3:
                isEditingColor = true;
                setHexStringToRGB(color3);
                setRGBValue();
                updateToServer();
                selectColorCircle(2);
                break;
            case R.id.room_color_setting_color4:
                isEditingColor = true;
                setHexStringToRGB(color4);
                setRGBValue();
                updateToServer();
                selectColorCircle(3);
                break;
            case R.id.room_color_setting_okBtn:
                getFragmentManager().popBackStackImmediate();
                break;
            case R.id.room_color_setting_cancelBtn:
                getFragmentManager().popBackStackImmediate();
                break;
            default:
                break;
        }
    }

    /**
     * Views looked up in onCreateView and read by every init method and handler.
     */
    private class ViewHolder {
        Button okBtn, cancelBtn;
        ImageView color1, color2, color3, color4, editBtn, backgroundImageView;
        ImageView whiteLight;
        SeekArc seekArc;
        SeekBar seekBar;
    }
}
