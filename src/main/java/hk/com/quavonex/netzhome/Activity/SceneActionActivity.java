/*
 * Lets the user set up one action that a scene or rule performs on a single device, loading any
 * existing action and saving the edited one. onCreate reads the intent extras, then getData looks
 * the device up in DeviceManager and parses the existing actions JSON into the four section flags
 * (power, mode, local alert, colour), the adapter selections and the colour fields. The device
 * type and the two-character model code inside deviceId then decide which sections and which
 * colour layout are shown. The same flags drive both the switch images (the set*UI methods) and
 * what jsonCompose writes when Done is pressed. Done sends to a scene endpoint through
 * quavonexAPI, or to a rule endpoint through RetrofitAPI, and closes the screen on success.
 * initAdapter must run before getData, because getData selects items in the two adapters.
 */
package hk.com.quavonex.netzhome.Activity;

import UI.Layout_Tools.PresetColorButtons;
import UI.Layout_Tools.SeekArc;
import UI.Layout_Tools.SeekArcWhite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.android.gms.common.util.ArrayUtils;

import hk.com.quavonex.netzhome.Adapter.SceneActionItemSelected;
import hk.com.quavonex.netzhome.Adapter.SceneActionTypeAdapter;
import hk.com.quavonex.netzhome.Api.QuavonexAPI;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.Untils.AppUnity;

import org.json.JSONObject;

/**
 * Implements both the click listener for every switch and button wired in initListener and
 * initColor, and the API callback that receives scene create and update results.
 */
public class SceneActionActivity extends LocalizationActivity implements View.OnClickListener, QuavonexAPI.Callback {
    /**
     * Tags stored on currentColor. On models for which is_new_light_bulb returns true, jsonCompose
     * uses the tag set by the last colour pick to choose between COLOR_RGB and COLOR_WHITE.
     */
    public static final String TAG_WHITE = "WHITE";
    public static final String TAG_RGB = "RGB";
    ViewHolder viewHolder;
    Context mContext;
    /**
     * Each flag marks a section as switched on. jsonCompose writes only sections whose flag is
     * set, and updateDoneBtn greys out Done when all four are false.
     */
    boolean isLocalAlert = false, isModeOpen = false, isPowerOpen = false, isColorOpen = false;
    boolean isEditingColor = false;
    /**
     * Colour string sent as COLOR for models that is_new_light_bulb rejects. It is 22 characters
     * long, and setRGBValue or a COLOR key in the loaded actions overwrites it.
     */
    String deprecated_color_value = "020000000000002B670000";
    /**
     * Filled from intent extras in onCreate. getData replaces deviceId with the device's own id
     * when a device is found.
     */
    String action_id = "", actions = "", deviceId, deviceName, user_device_id = "", scene_id = "";
    String rule_id = "";
    String rule_action_id = "";
    /**
     * Preset colour strings read from resources. initColor passes them to Color.parseColor, and
     * setHexStringToRGB reads only six-digit values.
     */
    String color1, color2, color3, color4;
    /**
     * Legacy colour channels, each 0..255. Every path shown that assigns white sets it to 0.
     */
    int red, green, blue, white;
    /**
     * Rebuilt on each setThumbColor call so the arc thumb takes the current red/green/blue.
     */
    ShapeDrawable shape;

    ShapeDrawable color_selection_shape_drawable = new ShapeDrawable(new OvalShape());
    /**
     * Only used by model "29": true shows the colour arc and presets, false shows the white arc
     * and white presets.
     */
    boolean color_setting_toggle = true;
    /**
     * A 24-bit RGB value, or null when no RGB colour is chosen. Alpha is ORed in only when it is
     * drawn.
     */
    Integer color_rgb = null;
    /**
     * Brightness in percent. brightness_changed stores progress + 1, so bar position 0 gives 1 and
     * position 99 gives 100.
     */
    int color_brightness = 100;
    /**
     * White value passed to Common.getKelvinDisplayColor for display, or null when none is chosen.
     * The "28" white button sets it to 1.
     */
    Integer color_white = null;

    JSONObject actionsJson;

    QuavonexAPI quavonexAPI;
    private NexusDevice nexusDevice;

    /**
     * In powerAdapter, item 0 means on ("01") and any other item means off ("00"). modeAdapter
     * items 0..3 are ALERT, SAFE, SILENT and OFF.
     */
    SceneActionTypeAdapter powerAdapter, modeAdapter;

    /**
     * These flags pick the endpoint in onClick. isCreate calls createSceneAction,
     * isCreateRuleAction calls RetrofitAPI.createRuleAction, and isModifyRuleAction calls
     * updateRuleAction. With none of them set, the existing scene action is updated.
     */
    boolean isCreate, isCreateRuleAction, isModifyRuleAction;

    /**
     * Turns colour off and forgets both new-bulb choices, so nothing colour-related is sent. It
     * leaves the legacy channels, deprecated_color_value and color_brightness alone. When a caller
     * then runs setColorUI, a default colour may be filled back in for models "27" and "28".
     */
    void hideColorSettingOpttion() {
        isColorOpen = false;
        color_rgb = null;
        color_white = null;
        viewHolder.color_layout.setVisibility(View.GONE);
        viewHolder.color_bar.setVisibility(View.GONE);
    }

    /**
     * Called when a power item is picked. Colour only makes sense with the power on, so item 0
     * shows the colour bar and any other item clears and hides colour before the switch images are
     * refreshed.
     */
    SceneActionItemSelected sceneActionItemSelected = new SceneActionItemSelected() {
        @Override
        public void onSelected() {
            Log.i("Test", "onselected");
            if (powerAdapter.getActived() != 0) {
                hideColorSettingOpttion();
            } else {
                viewHolder.color_bar.setVisibility(View.VISIBLE);
            }
            setColorUI();
        }
    };

    /**
     * Closes the screen once a scene action has been created or updated. Other callback kinds are
     * ignored.
     */
    @Override
    public void onSuccess(QuavonexAPI.QuavonexAPICallback callback) {
        switch (callback) {
            case onCreateAction:
                finish();
                break;
            case onUpdateAction:
                finish();
                break;
        }
    }

    @Override
    public void onSuccessWithJson(QuavonexAPI.QuavonexAPICallback callback, JSONObject json) {

    }

    /**
     * A failed scene request leaves the screen open with no message.
     */
    @Override
    public void onFail(QuavonexAPI.QuavonexAPICallback callback) {

    }

    /**
     * The setup order matters. mContext must be set before initAdapter, the adapters must exist
     * before getData, and getData must find a device before any init* or set*UI call that reads
     * nexusDevice or deviceId.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        color1 = getString(R.string.light_bulb_default_color_1);
        color2 = getString(R.string.light_bulb_default_color_2);
        color3 = getString(R.string.light_bulb_default_color_3);
        color4 = getString(R.string.light_bulb_default_color_4);

        setContentView(R.layout.activity_scene_action);
        mContext = this;
        quavonexAPI = new QuavonexAPI(this);

        // The holder is created only once and then filled from the inflated layout.
        if (viewHolder == null)
            viewHolder = new ViewHolder();

        viewHolder.title = (TextView) findViewById(R.id.scene_action_title);
        viewHolder.device_name = (TextView) findViewById(R.id.scene_action_device_title);
        viewHolder.backBtn = (ImageView) findViewById(R.id.scene_setting_backBtn);
        viewHolder.doneBtn = (ImageView) findViewById(R.id.scene_action_doneBtn);

        viewHolder.local_alert_text = (TextView) findViewById(R.id.scene_setting_local_alert_text);

        viewHolder.power_switch = (ImageView) findViewById(R.id.scene_setting_power_switch);
        viewHolder.mode_switch = (ImageView) findViewById(R.id.scene_setting_mode_switch);
        viewHolder.local_alert_switch = (ImageView) findViewById(R.id.scene_setting_local_alert_switch);
        viewHolder.color_switch = (ImageView) findViewById(R.id.scene_setting_color_switch);

        viewHolder.mode_list = (RecyclerView) findViewById(R.id.scene_setting_mode_list);
        viewHolder.power_list = (RecyclerView) findViewById(R.id.scene_setting_power_list);

        viewHolder.power_bar = (LinearLayout) findViewById(R.id.scene_setting_power_bar);
        viewHolder.mode_bar = (LinearLayout) findViewById(R.id.scene_setting_mode_bar);
        viewHolder.local_alert_bar = (LinearLayout) findViewById(R.id.scene_setting_local_alert_bar);
        viewHolder.color_bar = (LinearLayout) findViewById(R.id.scene_setting_color_bar);

        viewHolder.local_alert_image = (ImageView) findViewById(R.id.scene_setting_local_alert);
        viewHolder.local_alert_toggle = (ImageView) findViewById(R.id.scene_setting_local_alert_toggle);
        viewHolder.local_alert_ll = (LinearLayout) findViewById(R.id.scene_setting_local_alert_ll);

        viewHolder.color_layout = (FrameLayout) findViewById(R.id.scene_setting_color_layout);
        viewHolder.currentColor = (ImageView) findViewById(R.id.scene_setting_current_color);

        viewHolder.mSeekBar = (SeekBar) findViewById(R.id.fragment_light_color_seekBar);
        viewHolder.mSeekArc = (SeekArc) findViewById(R.id.fragment_light_color_seekArc);
        viewHolder.whiteLight = (ImageView) findViewById(R.id.fragment_light_color_white_light);

        viewHolder.color_edit = (ImageView) findViewById(R.id.color_setting_edit);
        viewHolder.color_edit.setOnClickListener(this);

        // The legacy arc thumb stays hidden until the user touches the arc (see
        // onStartTrackingTouch).
        viewHolder.mSeekArc.setThumbVisible(false);

        viewHolder.preset1 = (ImageView) findViewById(R.id.preset_color_button1);
        viewHolder.preset2 = (ImageView) findViewById(R.id.preset_color_button2);
        viewHolder.preset3 = (ImageView) findViewById(R.id.preset_color_button3);
        viewHolder.preset4 = (ImageView) findViewById(R.id.preset_color_button4);

        // getData calls setActivedItem on both adapters, so they must be built first.
        initAdapter();

        // Missing string extras come back as null. user_device_id being null or empty later makes
        // getData close the screen.
        Bundle extras = getIntent().getExtras();
        deviceName = extras.getString("device_name");
        deviceId = extras.getString("device_id", null);
        user_device_id = extras.getString("user_device_id");
        isCreateRuleAction = extras.getBoolean("isCreateRuleAction");
        isModifyRuleAction = extras.getBoolean("isModifyRuleAction");
        action_id = extras.getString("action_id");
        actions = extras.getString("actions");
        scene_id = extras.getString("scene_id");

        // When creating, the scene id is read again from the same extra, so its value does not
        // change.
        if (extras.getBoolean("isCreate")) {
            isCreate = true;
            scene_id = extras.getString("scene_id");
        }

        if (isCreateRuleAction) {
            rule_id = extras.getString("rule_id");
        }

        // Editing a rule action needs both ids. finish() only asks the activity to close, so the
        // rest of onCreate still runs.
        if (isModifyRuleAction) {
            rule_id = extras.getString("rule_id");
            rule_action_id = extras.getString("rule_action_id");

            if (rule_id == null || rule_id.isEmpty()) {
                finish();
            }

            if (rule_action_id == null || rule_action_id.isEmpty()) {
                finish();
            }
        }

        // getData leaves nexusDevice null when user_device_id is null or the device is unknown.
        // Setup stops here in that case, because every later step reads the device or deviceId.
        getData();
        if (nexusDevice == null) {
            return;
        }

        // initView builds the new-bulb colour layout. Until then brightness_bar_text and the other
        // new-bulb views in the holder are unset.
        initView();

        initListener();

        initMode();

        initSeekbars();

        initImage();

        initColor();

        // These calls bring the switch images and list visibility in line with the flags that
        // getData loaded.
        setModeUI();

        setColorUI();

        setLocalAlertUI();

        setPowerUI();

        updateDoneBtn();

        // Rule actions label the alert row as a siren, while scene actions use the local-alert
        // text.
        if (isModifyRuleAction || isCreateRuleAction) {
            viewHolder.local_alert_text.setText(R.string.rule_action_siren);
        } else {
            viewHolder.local_alert_text.setText(R.string.scene_action_local_alert);
        }

        // Only sensor, light and socket types get extra layout changes. Any other type keeps the
        // layout built so far.
        NexusDevice.DeviceType deviceType = DeviceManager.getSharedManager().getDeviceByUserDeviceId(user_device_id).deviceType;

        switch (deviceType) {
            case DeviceSensor:
                setSensorTypeUI();
                break;

            case DeviceLight:
                setLightTypeUI();
                break;

            case DeviceSocket:
                setSocketTypeUI();
                break;
        }
    }

    /**
     * Lights have no mode section. When creating, isModeOpen is cleared so no SENSOR_MODE is sent.
     * The alert row appears only for rule actions, and when AppID is "111" it is removed and its
     * flag cleared.
     */
    private void setLightTypeUI() {
        viewHolder.power_bar.setVisibility(View.VISIBLE);
        viewHolder.mode_bar.setVisibility(View.GONE);
        if (isCreate || isCreateRuleAction) {
            isModeOpen = false;
        }
        if (isModifyRuleAction || isCreateRuleAction) {
            viewHolder.local_alert_bar.setVisibility(View.VISIBLE);
        } else {
            viewHolder.local_alert_bar.setVisibility(View.GONE);
        }

        if (Common.AppID.equals("111")) {
            isLocalAlert = false;
            viewHolder.local_alert_bar.setVisibility(View.GONE);
        }

    }

    /**
     * Sockets show power only. Mode and colour bars are hidden, and the alert row follows the same
     * rule-action and AppID "111" checks as lights.
     */
    private void setSocketTypeUI() {
        viewHolder.power_bar.setVisibility(View.VISIBLE);
        if (isModifyRuleAction || isCreateRuleAction) {
            viewHolder.local_alert_bar.setVisibility(View.VISIBLE);
        } else {
            viewHolder.local_alert_bar.setVisibility(View.GONE);
        }

        viewHolder.mode_bar.setVisibility(View.GONE);
        viewHolder.color_bar.setVisibility(View.GONE);

        if (Common.AppID.equals("111")) {
            isLocalAlert = false;
            viewHolder.local_alert_bar.setVisibility(View.GONE);
        }

    }


    /**
     * Sensors have no power or colour, so both flags are cleared. Mode is on by default when
     * creating a scene or rule action, with the alert off. The method ends by hiding the alert bar
     * and row whatever the mode.
     */
    private void setSensorTypeUI() {
        viewHolder.power_bar.setVisibility(View.GONE);
        isPowerOpen = false;
        if (isCreateRuleAction || isModifyRuleAction) {
            viewHolder.local_alert_bar.setVisibility(View.VISIBLE);
        }
        viewHolder.mode_bar.setVisibility(View.VISIBLE);

        viewHolder.color_bar.setVisibility(View.GONE);
        isColorOpen = false;

        if (isCreate) {
            isModeOpen = true;
            isLocalAlert = false;
        }

        if (isCreateRuleAction) {
            isModeOpen = true;
            isLocalAlert = false;
        }
        viewHolder.local_alert_bar.setVisibility(View.GONE);
        viewHolder.local_alert_ll.setVisibility(View.GONE);
    }

    /**
     * Resolves the device and turns the saved actions JSON into flags, adapter selections and
     * colour fields. Each key is optional. Any parsing error is caught at the end, which skips
     * every key after the one that failed.
     */
    private void getData() {
        nexusDevice = null;
        // When user_device_id is null, nexusDevice stays null and onCreate stops after this
        // method.
        if (user_device_id != null) {
            nexusDevice = DeviceManager.getSharedManager().getDeviceByUserDeviceId(user_device_id);
            if (nexusDevice == null) {
                finish();
                return;
            }
            deviceId = nexusDevice.id;
        }
        if (getIntent() != null && getIntent().getExtras() != null) {
            try {
                if (deviceName != null)
                    viewHolder.device_name.setText(deviceName);
                else
                    viewHolder.device_name.setVisibility(View.GONE);
                // Returning here also leaves nexusDevice set, but finish() has already been
                // requested.
                if (user_device_id == null || user_device_id.isEmpty()) {
                    finish();
                    return;
                }

                // With no saved actions, colour starts off and the other flags keep their
                // defaults.
                if (actions == null || actions.isEmpty()) {
                    hideColorSettingOpttion();
                } else {
                    actionsJson = new JSONObject(actions);
                    // Example: "00" selects item 1 (off) and hides colour; "01" selects item 0
                    // (on) and keeps colour. Any other value selects on but hides colour.
                    if (!actionsJson.isNull("POWER")) {
                        isPowerOpen = true;
                        switch (actionsJson.getString("POWER")) {
                            case "00":
                                powerAdapter.setActivedItem(1);
                                hideColorSettingOpttion();
                                break;
                            case "01":
                                powerAdapter.setActivedItem(0);
                                break;
                            default:
                                powerAdapter.setActivedItem(0);
                                hideColorSettingOpttion();
                                break;
                        }
                        setPowerUI();

                    } else {
                        hideColorSettingOpttion();
                    }

                    // The mapping is the reverse of jsonCompose: "ALERT"=0, "SAFE"=1, "SILENT"=2,
                    // "OFF"=3. Unknown values fall back to ALERT.
                    if (!actionsJson.isNull("SENSOR_MODE")) {
                        isModeOpen = true;
                        switch (actionsJson.getString("SENSOR_MODE")) {
                            case "OFF":
                                modeAdapter.setActivedItem(3);
                                break;
                            case "SILENT":
                                modeAdapter.setActivedItem(2);
                                break;
                            case "SAFE":
                                modeAdapter.setActivedItem(1);
                                break;
                            case "ALERT":
                                modeAdapter.setActivedItem(0);
                                break;
                            default:
                                modeAdapter.setActivedItem(0);
                                break;
                        }
                        setModeUI();
                    }


                    // "01" turns the alert on, and any other value turns it off.
                    if (!actionsJson.isNull("LOCAL_ALARM")) {
                        switch (actionsJson.getString("LOCAL_ALARM")) {
                            case "01":
                                isLocalAlert = true;
                                break;
                            case "02":
                                isLocalAlert = false;
                                break;
                            default:
                                isLocalAlert = false;
                                break;
                        }

                        setLocalAlertUI();
                    }

                    // This key decides the final alert state. When it is absent, isLocalAlert is
                    // reset to false, so a LOCAL_ALARM of "01" on its own still ends as false.
                    if (!actionsJson.isNull("PUSH_LOCAL_ALERT")) {
                        switch (actionsJson.getString("PUSH_LOCAL_ALERT")) {
                            case "1":
                                isLocalAlert = true;
                                break;
                            default:
                                isLocalAlert = false;
                                break;
                        }
                        setLocalAlertUI();
                        viewHolder.local_alert_ll.setVisibility(View.GONE);

                    } else {
                        isLocalAlert = false;
                    }

                    // A non-numeric value throws here, which skips every later key through the
                    // catch below.
                    if (!actionsJson.isNull("COLOR_BRIGHTNESS")) {
                        isColorOpen = true;
                        color_brightness = Integer.parseInt(actionsJson.getString("COLOR_BRIGHTNESS"));
                    }

                    // Only one colour form is applied, in the order COLOR, then COLOR_RGB, then
                    // COLOR_WHITE. COLOR goes into the legacy fields, and the other two go into
                    // the new-bulb fields with a matching tag.
                    if (!actionsJson.isNull("COLOR")) {
                        isColorOpen = true;
                        deprecated_color_value = actionsJson.getString("COLOR");
                        RGBToProgress(deprecated_color_value);
                    } else if (!actionsJson.isNull("COLOR_RGB")) {
                        isColorOpen = true;
                        // Parsed as a long and cast so that eight hex digits still fit. For
                        // example, "FF8000" gives 0xFF8000 = 16744448.
                        color_rgb = (int) Long.parseLong(actionsJson.getString("COLOR_RGB"), 16);
                        // Alpha is forced to 0xFF so the filter is opaque whatever the stored
                        // value holds.
                        viewHolder.currentColor.setColorFilter(color_rgb | 0xff000000, PorterDuff.Mode.DST_ATOP);
                        viewHolder.currentColor.setTag(TAG_RGB);
                    } else if (!actionsJson.isNull("COLOR_WHITE")) {
                        isColorOpen = true;
                        color_white = Integer.parseInt(actionsJson.getString("COLOR_WHITE"), 10);
                        int color = Common.getKelvinDisplayColor(color_white);
                        // A display colour equal to 0xffffff (with no alpha bits) is replaced by
                        // the fixed opaque tone that the "28" white button also uses.
                        if (color == 0xffffff)
                            color = 0xfffef5e7;

                        viewHolder.currentColor.setColorFilter(color | 0xff000000, PorterDuff.Mode.DST_ATOP);
                        viewHolder.currentColor.setTag(TAG_WHITE);
                    }

                    // Refreshes the colour switch and applies any model default when nothing was
                    // loaded.
                    setColorUI();

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Done is clickable only while at least one section flag is on. The tint is grey when
     * disabled; when enabled it is darkerGrey for AppID "200" and white for any other AppID.
     */
    private void updateDoneBtn() {
        if (!isColorOpen && !isPowerOpen && !isModeOpen && !isLocalAlert) {
            viewHolder.doneBtn.setClickable(false);
            viewHolder.doneBtn.setColorFilter(ContextCompat.getColor(mContext, R.color.Grey), PorterDuff.Mode.SRC_ATOP);
        } else {
            viewHolder.doneBtn.setClickable(true);
            if (Common.AppID.equals("200")) {
                viewHolder.doneBtn.setColorFilter(ContextCompat.getColor(mContext, R.color.darkerGrey), PorterDuff.Mode.SRC_ATOP);
            } else {
                viewHolder.doneBtn.setColorFilter(ContextCompat.getColor(mContext, R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    // Characters 5-6 of the device id identify the bulb model
    private boolean is_new_light_bulb() {
        // deviceId must have at least seven characters, or substring throws. For example, an id
        // whose characters 5-6 are "27" counts as new, while "25" does not.
        return ArrayUtils.contains(
            new String[]{"26", "27", "28", "29"},
            deviceId.substring(5, 7)
        );
    }

    /**
     * Inverse of the initial setProgress(color_brightness - 1) in initView. Bar position 49 stores
     * 50 and shows "50%".
     */
    void brightness_changed(int percentage) {
        color_brightness = percentage + 1;
        viewHolder.brightness_bar_text.setText(color_brightness + "%");
    }

    /**
     * New bulbs get the second colour layout, sized to a fixed 800-pixel height, with listeners
     * that write color_rgb, color_white and color_brightness. The model code then decides which
     * arcs, presets and buttons are visible. Whichever of the two colour layouts is not used is
     * hidden at the end.
     */
    private void initView() {
        View rgb_layout;
        if (is_new_light_bulb()) {
            rgb_layout = findViewById(R.id.scene_setting_color_layout_setting_2);
            rgb_layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 800));
            viewHolder.white_only_button = rgb_layout.findViewById(R.id.fragment_light_white_only_button);
            viewHolder.color_seek_arc = rgb_layout.findViewById(R.id.fragment_light_color_seekArc);
            viewHolder.color_seek_arc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
                @Override
                public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                    // Each arc move stores a new RGB value, tags the swatch as RGB and re-enables
                    // Done when applicable. The thumb is kept hidden.
                    color_rgb = AppUnity.progressColorToRGB(progress);
                    viewHolder.currentColor.setColorFilter(color_rgb | 0xff000000, PorterDuff.Mode.DST_ATOP);
                    seekArc.setThumbVisible(false);
                    updateDoneBtn();
                    viewHolder.currentColor.setTag(TAG_RGB);
                }

                @Override
                public void onStartTrackingTouch(SeekArc seekArc) {

                }

                @Override
                public void onStopTrackingTouch(SeekArc seekArc) {

                }
            });

            viewHolder.white_seek_arc = rgb_layout.findViewById(R.id.fragment_light_color_seekArc_white);
            viewHolder.white_seek_arc.setOnSeekArcChangeListener(new SeekArcWhite.OnSeekArcChangeListener() {
                @Override
                public void onProgressChanged(SeekArcWhite seekArcWhite, int progress, boolean fromUser) {
                    // Only the first element of the returned array is kept as the white value. The
                    // swatch shows its display colour from Common.getKelvinDisplayColor.
                    color_white = AppUnity.progressWhiteToRGB(progress, seekArcWhite)[0];
                    viewHolder.currentColor.setColorFilter(Common.getKelvinDisplayColor(color_white) | 0xff000000, PorterDuff.Mode.DST_ATOP);
                    seekArcWhite.setThumbVisible(false);
                    viewHolder.currentColor.setTag(TAG_WHITE);
                    updateDoneBtn();
                }

                @Override
                public void onStartTrackingTouch(SeekArcWhite seekArcWhite) {

                }

                @Override
                public void onStopTrackingTouch(SeekArcWhite seekArcWhite) {

                }
            });

            // The bar position is set before the listener is attached, so this initial value does
            // not call brightness_changed. For example, the default 100 puts the bar at 99.
            viewHolder.brightness_bar = rgb_layout.findViewById(R.id.fragment_light_color_seekBar);
            viewHolder.brightness_bar.setProgress(color_brightness - 1);
            viewHolder.brightness_bar_text = (TextView) rgb_layout.findViewById(R.id.fragment_light_color_brightness_level_display);
            viewHolder.brightness_bar_text.setText(color_brightness + "%");
            viewHolder.brightness_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    brightness_changed(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            //preset color button
            viewHolder.colorPresetLayout = (FrameLayout) rgb_layout.findViewById(R.id.preset_color_layout_new);
            // Both preset rows start hidden, and the model switch below shows the one that
            // applies.
            viewHolder.whitePresetLayout = (FrameLayout) rgb_layout.findViewById(R.id.preset_color_layout_white_new);
            viewHolder.colorPresetLayout.setVisibility(View.GONE);
            viewHolder.whitePresetLayout.setVisibility(View.GONE);
            // PRESET_COLOR_REF rows are read by index 0..4. Column 0 gives the button colour and
            // column 1 the RGB value that is stored.
            PresetColorButtons presetColorButtons = new PresetColorButtons(this,
                // color: integer
                new int[]{Common.PRESET_COLOR_REF[0][0], Common.PRESET_COLOR_REF[1][0], Common.PRESET_COLOR_REF[2][0], Common.PRESET_COLOR_REF[3][0], Common.PRESET_COLOR_REF[4][0]},
                new PresetColorButtons.OnColorButtonClick() {
                    @Override
                    public void onClick(int index, View view) {
                        color_rgb = Common.PRESET_COLOR_REF[index][1];
                        viewHolder.currentColor.setColorFilter(color_rgb | 0xff000000, PorterDuff.Mode.DST_ATOP);
                        updateDoneBtn();
                        viewHolder.currentColor.setTag(TAG_RGB);
                    }
                }
            );
            // One LayoutParams object is shared by both preset rows.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            presetColorButtons.setLayoutParams(param);
            viewHolder.colorPresetLayout.addView(presetColorButtons);

            // PRESET_COLOR_WHITE_REF rows use column 0 for the button, column 2 for the swatch
            // filter (used as is, with no alpha added) and column 3 for the white value that is
            // stored.
            PresetColorButtons white_presetColorButtons = new PresetColorButtons(this,
                // color: integer
                new int[]{Common.PRESET_COLOR_WHITE_REF[0][0], Common.PRESET_COLOR_WHITE_REF[1][0], Common.PRESET_COLOR_WHITE_REF[2][0], Common.PRESET_COLOR_WHITE_REF[3][0], Common.PRESET_COLOR_WHITE_REF[4][0]},
                new PresetColorButtons.OnColorButtonClick() {
                    @Override
                    public void onClick(int index, View view) {
                        color_white = Common.PRESET_COLOR_WHITE_REF[index][3];
                        viewHolder.currentColor.setColorFilter(Common.PRESET_COLOR_WHITE_REF[index][2], PorterDuff.Mode.DST_ATOP);
                        updateDoneBtn();
                        viewHolder.currentColor.setTag(TAG_WHITE);
                    }
                }
            );
            white_presetColorButtons.setLayoutParams(param);
            viewHolder.whitePresetLayout.addView(white_presetColorButtons);


            // is_new_light_bulb has already limited the code to "26".."29". "26" shows only the
            // white-only arc and hides the swatch. "27" shows only the white arc. "28" shows the
            // colour arc, the colour presets and a single white button. "29" toggles between
            // colour and white controls.
            switch (deviceId.substring(5, 7)) {
                case "26":
                    rgb_layout.findViewById(R.id.fragment_light_color_seekArc_white_only)
                                .setVisibility(View.VISIBLE);
                    viewHolder.white_only_button.setVisibility(View.GONE);
                    viewHolder.color_seek_arc.setVisibility(View.GONE);
                    viewHolder.white_seek_arc.setVisibility(View.GONE);
                    viewHolder.currentColor.setVisibility(View.GONE);
                    break;

                case "27":
                    viewHolder.white_only_button.setVisibility(View.GONE);
                    viewHolder.color_seek_arc.setVisibility(View.GONE);
                    viewHolder.white_seek_arc.setVisibility(View.VISIBLE);
                    break;

                case "28":
                    viewHolder.colorPresetLayout.setVisibility(View.VISIBLE);
                    viewHolder.whitePresetLayout.setVisibility(View.GONE);
                    viewHolder.color_seek_arc.setVisibility(View.VISIBLE);
                    viewHolder.white_only_button.setImageResource(R.drawable.light_white);
                    viewHolder.white_only_button.setVisibility(View.VISIBLE);
                    rgb_layout.findViewById(R.id.fragment_light_color_setting_main_2_color_white_text)
                                .setVisibility(View.VISIBLE);
                    viewHolder.white_only_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sets a white value of 1 and tags the swatch white, but keeps
                            // color_rgb. The tag alone decides which one jsonCompose sends.
                            color_white = 1;
                            viewHolder.currentColor.setColorFilter(0xfffef5e7, PorterDuff.Mode.DST_ATOP);
                            viewHolder.currentColor.setTag(TAG_WHITE);
                        }
                    });
                    viewHolder.white_seek_arc.setVisibility(View.GONE);
                    rgb_layout.findViewById(R.id.fragment_light_color_setting_main_2_color_white_text)
                            .setVisibility(View.VISIBLE);

                    break;
                case "29":
                    viewHolder.colorPresetLayout.setVisibility(View.VISIBLE);
                    viewHolder.whitePresetLayout.setVisibility(View.GONE);
                    viewHolder.white_only_button.setImageResource(R.drawable.color_setting_toggle_tw);
                    viewHolder.white_only_button.setVisibility(View.VISIBLE);

                    viewHolder.white_only_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only visibility changes here. Both stored colours are kept, and the
                            // tag from the last actual pick decides what is sent.
                            color_setting_toggle = !color_setting_toggle;
                            if (color_setting_toggle) {
                                viewHolder.white_only_button.setImageResource(R.drawable.color_setting_toggle_tw);
                                viewHolder.white_seek_arc.setVisibility(View.GONE);
                                viewHolder.color_seek_arc.setVisibility(View.VISIBLE);
                                viewHolder.colorPresetLayout.setVisibility(View.VISIBLE);
                                viewHolder.whitePresetLayout.setVisibility(View.GONE);
                            } else {
                                viewHolder.white_only_button.setImageResource(R.drawable.color_setting_toggle_rgb);
                                viewHolder.white_seek_arc.setVisibility(View.VISIBLE);
                                viewHolder.color_seek_arc.setVisibility(View.GONE);
                                viewHolder.colorPresetLayout.setVisibility(View.GONE);
                                viewHolder.whitePresetLayout.setVisibility(View.VISIBLE);

                            }
                            // Keeps the toggle button drawn above the arcs that were just made
                            // visible in the same parent.
                            viewHolder.white_only_button.bringToFront();
                        }
                    });
                    viewHolder.white_only_button.setVisibility(View.VISIBLE);


                    break;
            }
            // New bulbs use the second layout, so the legacy one is hidden
            rgb_layout = findViewById(R.id.scene_setting_color_layout_setting);
        } else {
            rgb_layout = findViewById(R.id.scene_setting_color_layout_setting_2);
        }

        // Hides the legacy layout for new bulbs and the second layout for all others.
        rgb_layout.setVisibility(View.GONE);
    }

    /**
     * Null checks let layouts without some of these views still load.
     */
    private void initListener() {
        if (viewHolder.power_switch != null)
            viewHolder.power_switch.setOnClickListener(this);

        if (viewHolder.mode_switch != null)
            viewHolder.mode_switch.setOnClickListener(this);

        if (viewHolder.local_alert_switch != null)
            viewHolder.local_alert_switch.setOnClickListener(this);

        if (viewHolder.color_switch != null)
            viewHolder.color_switch.setOnClickListener(this);

        if (viewHolder.local_alert_ll != null)
            viewHolder.local_alert_ll.setOnClickListener(this);

        if (viewHolder.doneBtn != null)
            viewHolder.doneBtn.setOnClickListener(this);

        if (viewHolder.backBtn != null)
            viewHolder.backBtn.setOnClickListener(this);
    }

    /**
     * Both lists turn off their own scrolling, so they lay out in full inside the page. Only the
     * power adapter reports selections, through sceneActionItemSelected.
     */
    private void initAdapter() {
        powerAdapter = new SceneActionTypeAdapter(mContext, 0, SceneActionTypeAdapter.AdapterType.PowerSetting);
        modeAdapter = new SceneActionTypeAdapter(mContext, 0, SceneActionTypeAdapter.AdapterType.ModeSetting);

        if (viewHolder.mode_list != null) {
            DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            itemDecoration.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.divider));
            viewHolder.mode_list.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            viewHolder.mode_list.setScrollContainer(false);
            viewHolder.mode_list.setNestedScrollingEnabled(false);
            viewHolder.mode_list.addItemDecoration(itemDecoration);
            viewHolder.mode_list.setAdapter(modeAdapter);
        }

        if (viewHolder.power_list != null) {
            DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            itemDecoration.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.divider));
            viewHolder.power_list.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            viewHolder.power_list.setScrollContainer(false);
            viewHolder.power_list.setNestedScrollingEnabled(false);
            viewHolder.power_list.addItemDecoration(itemDecoration);
            powerAdapter.setSceneActionItemSelected(sceneActionItemSelected);
            viewHolder.power_list.setAdapter(powerAdapter);
        }
    }

    /**
     * Each set*UI method only mirrors its flag into the switch image and section visibility. None
     * of them refreshes Done.
     */
    private void setPowerUI() {
        if (viewHolder.power_switch != null)
            viewHolder.power_switch.setImageResource(isPowerOpen ? R.drawable.switch_on : R.drawable.switch_off);
        if (viewHolder.power_list != null)
            viewHolder.power_list.setVisibility(isPowerOpen ? View.VISIBLE : View.GONE);

    }

    private void setModeUI() {
        if (viewHolder.mode_switch != null)
            viewHolder.mode_switch.setImageResource(isModeOpen ? R.drawable.switch_on : R.drawable.switch_off);
        if (viewHolder.mode_list != null)
            viewHolder.mode_list.setVisibility(isModeOpen ? View.VISIBLE : View.GONE);

    }

    private void setLocalAlertUI() {
        if (viewHolder.local_alert_switch != null)
            viewHolder.local_alert_switch.setImageResource(isLocalAlert ? R.drawable.switch_on : R.drawable.switch_off);

    }

    /**
     * Model "26" never shows the swatch. With nothing chosen, "28" defaults to the first RGB
     * preset. Other models, including the legacy ones, get no default here.
     */
    private void setColorUI() {
        if (viewHolder.color_switch != null)
            viewHolder.color_switch.setImageResource(isColorOpen ? R.drawable.switch_on : R.drawable.switch_off);
        if (viewHolder.color_layout != null)
            viewHolder.color_layout.setVisibility(isColorOpen ? View.VISIBLE : View.GONE);
        if (viewHolder.currentColor != null) {
            if (!deviceId.substring(5, 7).equals("26"))
                viewHolder.currentColor.setVisibility(isColorOpen ? View.VISIBLE : View.GONE);
        }

        switch (deviceId.substring(5, 7)) {
            case "26":
                break;
            case "28":
                if (color_rgb == null && color_white == null) {
                    color_rgb = Common.PRESET_COLOR_REF[0][1];
                    viewHolder.currentColor.setColorFilter(0xFF000000 | color_rgb, PorterDuff.Mode.DST_ATOP);
                    viewHolder.currentColor.setTag(TAG_RGB);
                }
                break;
            case "27":
                // Models "27" carry no RGB value, so with no white chosen yet this picks the first
                // available temperature; the swatch is always tagged white.
                if (color_white == null) {
                    color_white = Common.COLOR_TEMP_AVAILABLE_VALUES[0];
                    viewHolder.currentColor.setColorFilter(0xFF000000 | Common.getKelvinDisplayColor(color_white), PorterDuff.Mode.DST_ATOP);
                }
                viewHolder.currentColor.setTag(TAG_WHITE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scene_setting_backBtn:
                finish();
                break;
            case R.id.scene_setting_power_switch:
                // For lights, switching power clears any colour choice. The colour bar returns
                // only when power is turned on with item 0 (on) selected.
                isPowerOpen = !isPowerOpen;

                setPowerUI();
                updateDoneBtn();
                if (nexusDevice.deviceType == NexusDevice.DeviceType.DeviceLight) {
                    hideColorSettingOpttion();
                    if (isPowerOpen && powerAdapter.getActived() == 0)
                        viewHolder.color_bar.setVisibility(View.VISIBLE);
                    setColorUI();
                }

                break;

            case R.id.scene_setting_mode_switch:
                isModeOpen = !isModeOpen;
                setModeUI();
                updateDoneBtn();

                break;

            case R.id.scene_setting_local_alert_switch:
                isLocalAlert = !isLocalAlert;
                setLocalAlertUI();
                updateDoneBtn();
                break;

            case R.id.scene_setting_local_alert_ll:
                // Tapping the alert row hides it in rule modes and has no effect otherwise.
                if (isCreateRuleAction || isModifyRuleAction) {
                    viewHolder.local_alert_ll.setVisibility(View.GONE);
                }
                break;

            case R.id.scene_setting_color_switch:
                isColorOpen = !isColorOpen;
                setColorUI();

                break;

            case R.id.scene_action_doneBtn:
                // Repeats the check from updateDoneBtn, because colour is toggled without
                // refreshing Done.
                if (!isColorOpen && !isModeOpen && !isPowerOpen && !isLocalAlert) {
                    Toast.makeText(mContext, R.string.scene_action_select_one, Toast.LENGTH_SHORT).show();
                    break;
                }

                String json = jsonCompose();

                // isCreate is checked first, so it wins if a rule flag is also set.
                if (isCreate) {
                    quavonexAPI.createSceneAction(scene_id, user_device_id, json);
                } else {
                    if (isCreateRuleAction) {
                        RetrofitAPI.createRuleAction(rule_id, user_device_id, json, new RetrofitAPI.RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String obj) {
                                finish();
                            }

                            @Override
                            public void onFail(String msg) {
                                // 403 keeps the screen open with a message, and 422 shows the same
                                // message and closes. Any other code does nothing.
                                switch (msg) {
                                    case "403":

                                        Toast.makeText(mContext, R.string.rule_action_create_fail, Toast.LENGTH_LONG).show();
                                        break;

                                    case "422":
                                        Toast.makeText(mContext, R.string.rule_action_create_fail, Toast.LENGTH_LONG).show();
                                        finish();
                                        break;
                                }
                            }

                        });

                    } else if (isModifyRuleAction) {
                        // A failed rule update leaves the screen open with no message.
                        RetrofitAPI.updateRuleAction(rule_id, rule_action_id, json, new RetrofitAPI.RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String obj) {
                                finish();
                            }

                            @Override
                            public void onFail(String msg) {

                            }
                        });

                    } else {
                        Log.v("action_id", action_id);
                        quavonexAPI.updateSceneAction(scene_id, action_id, json);
                    }
                }


                break;

            // Legacy presets: clear all selections, select this one, load its channels, hide the
            // arc thumb and rebuild deprecated_color_value.
            case R.id.preset_color_button1:
                Log.v("isSelected", viewHolder.preset1.isSelected() + "");

                clearSelectedColor();

                viewHolder.preset1.setSelected(!viewHolder.preset1.isSelected());
                setHexStringToRGB(color1);
                viewHolder.mSeekArc.setThumbVisible(false);
                setRGBValue();
                break;

            case R.id.preset_color_button2:
                clearSelectedColor();

                viewHolder.preset2.setSelected(!viewHolder.preset1.isSelected());
                setHexStringToRGB(color2);
                viewHolder.mSeekArc.setThumbVisible(false);
                setRGBValue();
                break;

            case R.id.preset_color_button3:
                clearSelectedColor();

                viewHolder.preset3.setSelected(!viewHolder.preset1.isSelected());
                setHexStringToRGB(color3);
                viewHolder.mSeekArc.setThumbVisible(false);
                setRGBValue();
                break;

            case R.id.preset_color_button4:
                clearSelectedColor();

                viewHolder.preset4.setSelected(!viewHolder.preset1.isSelected());
                setHexStringToRGB(color4);
                viewHolder.mSeekArc.setThumbVisible(false);
                setRGBValue();
                break;

        }
    }

    /**
     * Puts the legacy arc in RGB mode, with no white component.
     */
    private void initMode() {
        viewHolder.mSeekArc.RGBMode(true);
        white = 0;
    }

    // Maps a position on the colour wheel (0..1535) to an RGB colour
    public void progressToRGB(int progress) {
        // Each 256-step band ramps one channel. For example, 300 falls in the second band: 300 %
        // 256 = 44, so red = 211, green = 255 and blue = 0. A progress of 1536 or more leaves red,
        // green and blue as they were.
        white = 0;

        if (progress < 256) {
            red = 255;
            green = progress % 256;
            blue = 0;
        } else if (progress < 512) {
            green = 255;
            red = 255 - progress % 256;
            blue = 0;
        } else if (progress < 768) {
            green = 255;
            blue = progress % 256;
            red = 0;
        } else if (progress < 1024) {
            blue = 255;
            red = 0;
            green = 255 - progress % 256;
        } else if (progress < 1280) {
            red = progress % 256;
            green = 0;
            blue = 255;
        } else if (progress < 1536) {
            red = 255;
            green = 0;
            blue = 255 - progress % 256;
        }
    }

    /**
     * Scales 0..255 onto 0..22222 and formats the result as four hex digits. For example, 255
     * gives 22222, shown as "56CE", and 128 gives 11154, shown as "2B92".
     */
    public String getHexColorString(int color_value) {
        int v = (int) (color_value / 255f * 22222f);
        return String.format("%04X", v & 0xffff);
    }

    /**
     * Masks to 16 bits, so the result always has exactly four hex digits.
     */
    public String getHexString(int value) {
        return String.format("%04X", value & 0xffff);
    }

    /**
     * Builds the 22-character legacy string: "02" followed by red, green, blue, bar position and
     * white, four hex digits each. After the arc has been touched, the bar position is halved;
     * 11111 becomes 5555, written as "15B3".
     */
    public void setRGBValue() {
        if (isEditingColor)
            deprecated_color_value = "02" + getHexColorString(red) + getHexColorString(green) + getHexColorString(blue) +
                getHexString(viewHolder.mSeekBar.getProgress() / 2) + getHexString(white);
        else
            deprecated_color_value = "02" + getHexColorString(red) + getHexColorString(green) + getHexColorString(blue)
                + getHexString(viewHolder.mSeekBar.getProgress()) + getHexString(white);

        // All-zero channels are shown as a white swatch instead of black.
        if (red == 0 && green == 0 && blue == 0) {
            viewHolder.currentColor.setColorFilter(Color.argb(255, 255, 255, 255), PorterDuff.Mode.DST_ATOP);
        } else {
            viewHolder.currentColor.setColorFilter(Color.argb(255, red, green, blue), PorterDuff.Mode.DST_ATOP);
        }

        Log.v("deprecated_color_value", deprecated_color_value);
    }

    /**
     * The white button zeroes all channels, resets the bar to its midpoint (11111 of 22222) if the
     * arc had been touched, and leaves editing mode before rebuilding the string.
     */
    private void initImage() {
        viewHolder.whiteLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                red = green = blue = white = 0;

                if (isEditingColor)
                    viewHolder.mSeekBar.setProgress(11111);

                isEditingColor = false;
                viewHolder.mSeekArc.setThumbVisible(false);
                setRGBValue();
            }
        });
    }

    /**
     * Paints a 70-pixel circle, from -35 to 35 on each axis, in the current RGB as the arc thumb.
     */
    private void setThumbColor() {
        shape = new ShapeDrawable(new OvalShape());
        shape.setIntrinsicHeight(35);
        shape.setIntrinsicWidth(35);
        shape.setBounds(new Rect(-35, -35, 35, 35));
        shape.getPaint().setColor(Color.rgb(red, green, blue));
        viewHolder.mSeekArc.setThumbImage(shape);
    }

    /**
     * Arc moves recompute the channels, the legacy string and the thumb colour on every step. The
     * brightness bar recomputes only when the user releases it.
     */
    private void initSeekbars() {
        viewHolder.mSeekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                Log.v("progress", progress + "");
                progressToRGB(progress);
                setRGBValue();
                setThumbColor();
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
                // Touching the arc switches setRGBValue to halving the bar value and clears any
                // preset selection.
                isEditingColor = true;
                seekArc.setThumbVisible(true);
                clearSelectedColor();
            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {

            }
        });

        //seekbar thumb resizing
        Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.wl_drag)).getBitmap();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Sizes come from screen width. At 1080 pixels the thumb is 64 px, the arc 54 px, and the
        // padding 108 px on each side.
        int newWidth = (int) (metrics.widthPixels * 0.06f);
        int newHeight = (int) (metrics.widthPixels * 0.06f);
        Bitmap bitmapFinal = Bitmap.createScaledBitmap(icon, newWidth, newHeight, true);
        Drawable d = new BitmapDrawable(getResources(), bitmapFinal);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

        int width = (int) (metrics.widthPixels * 0.05f);
        viewHolder.mSeekArc.setArcWidth(width);
        int padding = (int) (width * 2f);
        viewHolder.mSeekArc.setPadding(padding, padding, padding, padding);

        viewHolder.mSeekBar.setThumb(d);
        // The bar runs from 0 to 22222 and starts at 11111. Its change events are ignored until
        // the finger lifts.
        viewHolder.mSeekBar.setMax(22222);
        viewHolder.mSeekBar.setProgress(11111);
        viewHolder.mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setRGBValue();
            }
        });
    }

    /**
     * Tints each legacy preset circle with its resource colour. Color.parseColor throws on a
     * malformed string.
     */
    private void initColor() {
        viewHolder.preset1.setImageResource(R.drawable.circle_preset_color);
        viewHolder.preset1.setColorFilter(Color.parseColor(color1), PorterDuff.Mode.SRC_ATOP);
        viewHolder.preset2.setImageResource(R.drawable.circle_preset_color);
        viewHolder.preset2.setColorFilter(Color.parseColor(color2), PorterDuff.Mode.SRC_ATOP);
        viewHolder.preset3.setImageResource(R.drawable.circle_preset_color);
        viewHolder.preset3.setColorFilter(Color.parseColor(color3), PorterDuff.Mode.SRC_ATOP);
        viewHolder.preset4.setImageResource(R.drawable.circle_preset_color);
        viewHolder.preset4.setColorFilter(Color.parseColor(color4), PorterDuff.Mode.SRC_ATOP);

        viewHolder.preset1.setOnClickListener(this);
        viewHolder.preset2.setOnClickListener(this);
        viewHolder.preset3.setOnClickListener(this);
        viewHolder.preset4.setOnClickListener(this);
    }

    /**
     * Reads only six-digit hex after stripping "#"; any other length leaves the channels
     * unchanged. For example, "#FF8000" gives 255, 128, 0.
     */
    private void setHexStringToRGB(String hexString) {
        String hex = hexString.replaceAll("#", "");
        if (hex.length() == 6) {
            red = Integer.parseInt(hex.substring(0, 2), 16);
            green = Integer.parseInt(hex.substring(2, 4), 16);
            blue = Integer.parseInt(hex.substring(4, 6), 16);
        }
    }

    /**
     * Builds the action body from the section flags. For example, power on with SAFE mode gives
     * {"POWER":"01","SENSOR_MODE":"SAFE"}. Any exception is printed and null is returned.
     */
    private String jsonCompose() {
        try {
            JSONObject jsonObject = new JSONObject();
            if (isPowerOpen) {
                jsonObject.put("POWER", (powerAdapter.getActived() == 0) ? "01" : "00");
            }

            if (isModeOpen) {
                int actived = modeAdapter.getActived();
                switch (actived) {
                    case 0:
                        jsonObject.put("SENSOR_MODE", "ALERT");
                        break;
                    case 1:
                        jsonObject.put("SENSOR_MODE", "SAFE");
                        break;
                    case 2:
                        jsonObject.put("SENSOR_MODE", "SILENT");
                        break;
                    case 3:
                        jsonObject.put("SENSOR_MODE", "OFF");
                        break;
                }
            }

            // The alert key is written only for rule actions, so scene actions never carry it.
            if (isLocalAlert && (isModifyRuleAction || isCreateRuleAction)) {
                jsonObject.put("PUSH_LOCAL_ALERT", "1");
            }

            // New bulbs send COLOR_RGB as six hex digits (0xFF8000 becomes "FF8000") or
            // COLOR_WHITE as a number, chosen by the swatch tag, and always add COLOR_BRIGHTNESS.
            // Other bulbs send the legacy string.
            if (isColorOpen) {
                if (is_new_light_bulb()) {
                    String tag = (String) viewHolder.currentColor.getTag();
                    if (TAG_RGB.equals(tag)) {
                        jsonObject.put("COLOR_RGB", String.format("%06X", color_rgb & 0xFFFFFF));
                    } else if (TAG_WHITE.equals(tag)){
                        jsonObject.put("COLOR_WHITE", color_white);
                    }
                    jsonObject.put("COLOR_BRIGHTNESS", color_brightness);

                } else if (deprecated_color_value != null) {
                    jsonObject.put("COLOR", deprecated_color_value);
                }
            }

            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Reverses setRGBValue for a 22-character string. It skips the "02" prefix and scales each
     * four-digit channel back to 0..255; the last two fields are not read. Integer division
     * truncates, so "2B92" gives 11154 * 255 / 22222 = 127, and 128 comes back as 127. Strings of
     * any other length keep the current channels.
     */
    public void RGBToProgress(String rgb_value) {
        if (rgb_value.length() == 22) {
            String rgb = rgb_value.substring(2, 22);
            String r = rgb.substring(0, 4);
            String g = rgb.substring(4, 8);
            String b = rgb.substring(8, 12);

            red = Integer.parseInt(r, 16) * 255 / 22222;
            green = Integer.parseInt(g, 16) * 255 / 22222;
            blue = Integer.parseInt(b, 16) * 255 / 22222;

        }
        Log.v("r", red + "");
        Log.v("g", green + "");
        Log.v("b", blue + "");


        viewHolder.currentColor.setImageResource(R.drawable.circle_with_border);
        if (red == 0 && green == 0 && blue == 0) {
            viewHolder.currentColor.setColorFilter(Color.argb(255, 255, 255, 255), PorterDuff.Mode.DST_ATOP);
        } else {
            viewHolder.currentColor.setColorFilter(Color.argb(255, red, green, blue), PorterDuff.Mode.DST_ATOP);
        }

    }

    /**
     * Caches every view looked up in onCreate and initView. The new-bulb fields stay null for
     * legacy bulbs.
     */
    private class ViewHolder {
        TextView title, device_name, local_alert_text;
        RecyclerView power_list, mode_list;
        ImageView backBtn, power_switch, mode_switch, local_alert_switch, color_switch, local_alert_toggle, local_alert_image, doneBtn;
        LinearLayout local_alert_ll, power_bar, mode_bar, local_alert_bar, color_bar;
        FrameLayout color_layout, colorPresetLayout, whitePresetLayout;

        ImageView currentColor, preset1, preset2, preset3, preset4, whiteLight, color_edit;
        SeekBar mSeekBar, brightness_bar;
        SeekArc mSeekArc, color_seek_arc;
        SeekArcWhite white_seek_arc;
        ImageView white_only_button;
        TextView brightness_bar_text;
    }

    /**
     * Only the selection state of the four legacy presets is cleared; their colours are kept.
     */
    private void clearSelectedColor() {
        viewHolder.preset1.setSelected(false);
        viewHolder.preset2.setSelected(false);
        viewHolder.preset3.setSelected(false);
        viewHolder.preset4.setSelected(false);
    }
}
