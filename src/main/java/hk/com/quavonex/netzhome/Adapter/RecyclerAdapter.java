/*
 * Shows a grid of home devices of one kind (sensors, sockets or lights) as cards in a RecyclerView
 * and handles what the user does with them. Each NexusDevice is bound into a ViewHolder, with
 * badges and power or mode icons chosen from the device type, product code and status, and
 * long-press bubble menus send mode or power commands through RetrofitAPI. The isEditing,
 * isSharing and isDeleting flags give four display modes: main mode opens a detail screen, edit
 * mode allows drag reordering, and share or delete modes use each device's shared flag as a
 * checkbox. The host calls setEdit, setShare, setDelete or normalMode to switch modes, then
 * doneClick to save the new order or open the share or delete dialog, after which the current
 * fragment is put back into normal mode.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import hk.com.quavonex.netzhome.Activity.DeviceDetailActivity;
import hk.com.quavonex.netzhome.Activity.MenuActivity;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.BuildConfig;
import hk.com.quavonex.netzhome.Fragment.Tag_fragment_base;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.Model.NexusWPDevice;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;
import hk.com.quavonex.netzhome.utils.DeleteDialog;
import hk.com.quavonex.netzhome.utils.ShareDeviceDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.samthompson.bubbleactions.BubbleActions;
import me.samthompson.bubbleactions.Callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the touch-helper target, so drag moves and swipe dismissals arrive in onItemMove
 * and onItemDismiss and edit mDevices directly.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder>
        implements SimpleItemTouchHelperCallback.ItemTouchHelperAdapter {

    // Attributes

    private Context mContext;
    /**
     * Keeps the list reference passed to the constructor, so refreshDevices, drag moves and
     * dismissals also change the caller's list; indexes into it are adapter positions.
     */
    private List<NexusDevice> mDevices;

    /**
     * Told when a drag handle is pressed, so the host can start a drag for that holder.
     */
    private OnStartDragListener mDragStartListener;

    /**
     * Matched against "Sensor", "Socket" and "Light" in refreshDevices and doneClick to pick which
     * DeviceManager list to load and which delete type to use; any other value loads nothing and
     * deletes nothing.
     */
    private String deviceType;

    /**
     * At most one of these is true at a time, because every mode setter clears the other two; all
     * three false means main mode.
     */
    private boolean isEditing, isSharing, isDeleting;

    /**
     * Thumbnail size in pixels used by the Glide overrides; these starting values hold only until
     * onCreateViewHolder recomputes them from the parent width, and the last size computed then
     * applies to every card.
     */
    int imageWidth = 240;
    int imageHeight = 180;

    /**
     * Reused buffer of user_device_id values for the delete dialog; it is cleared at the start of
     * each deleteDevices call.
     */
    ArrayList<String> deleteDevices = new ArrayList<>();

    /**
     * Built once in initAnim and started on every card whose sensor has its change flag set, so
     * one instance is shared by all pulsing cards.
     */
    AlphaAnimation alarmAnimation;

    // Constructor
    public RecyclerAdapter(Context context, List devices, String type, OnStartDragListener dragHandle)
    {
        // Stable ids let RecyclerView keep holders matched to devices across notifyDataSetChanged
        // calls; getItemId supplies them.
        setHasStableIds(true);

        mDevices = devices;
        deviceType = type;
        mContext = context;
        mDragStartListener = dragHandle;

        // The animation must exist before the first bind, because onBindViewHolder may start it.
        initAnim();

    }

    // Implements

    // Drag
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Moves the item one step at a time by adjacent swaps, so the items in between shift by
        // one instead of trading places with the end. Example: moving from 1 to 3 swaps (1,2) then
        // (2,3), so the item at 1 lands at 3 and the old items 2 and 3 move to 1 and 2.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mDevices, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mDevices, i, i - 1);
            }
        }
        // Animates the move and accepts it by returning true; the new order is saved only when
        // doneClick runs in edit mode.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the device from the shared list as well as from the view; no request is sent
        // from here.
        mDevices.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Inflating with the parent but without attaching gives the view RecyclerView layout
        // params, which the height change below depends on.
        View view = inflater.inflate(R.layout.device_listitem, parent, false);

        // Fits three cards per row: width is a third of the parent's measured width (integer
        // division) minus an 8 dp margin in pixels. Example: a 1080 px parent at density 3 gives
        // 360 − 24 = 336 px wide, 252 px tall, and a card height of 1.8 × 252 = 453 px.
        float margin = 8;

        // Calculate card size
        imageWidth = (int) ((parent.getMeasuredWidth() / 3) - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin,
                mContext.getResources().getDisplayMetrics()));

        // Keeps the thumbnail at a 4:3 ratio.
        imageHeight = (int) (0.75F * imageWidth);

        // Fixed ratio card
        view.getLayoutParams().height = (int) (1.8F * imageHeight);

        return new ViewHolder(view);
    }

    private void initAnim()
    {
        // Fades between 20% and 80% opacity over one second and back again, repeating without end,
        // so each full pulse takes two seconds; fill-after keeps the last alpha applied when it
        // ends.
        alarmAnimation = new AlphaAnimation(0.2f, 0.8f);
        alarmAnimation.setDuration(1000l);
        alarmAnimation.setRepeatMode(Animation.REVERSE);
        alarmAnimation.setRepeatCount(Animation.INFINITE);

        alarmAnimation.setFillAfter(true);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // Computed once per bind, and the click and long-click listeners below capture it; it
        // stays current because every mode switch calls notifyDataSetChanged and rebinds all
        // cards.
        final boolean isForMainMode = !isEditing && !isSharing && !isDeleting;

        // The shared flag serves as the selection mark in both share and delete modes, and the
        // mark is visible only in those two modes.
        viewHolder.selected.setImageResource(
                mDevices.get(position).shared ? R.drawable.select_tick : R.drawable.select_blank
        );

        // Show / Hide selected
        viewHolder.selected.setVisibility(
                (isSharing || isDeleting) ? View.VISIBLE : View.GONE
        );

        // Show / Hide drag handles
        viewHolder.drag_handle.setVisibility(
                isEditing ? View.VISIBLE : View.GONE
        );

        // Show / Hide lost
        viewHolder.lost.setVisibility(
                (mDevices.get(position).isLost && isForMainMode) ? View.VISIBLE : View.GONE
        );

        // Set title
        viewHolder.title.setText(mDevices.get(position).title);

        // Image
        if (mDevices.get(position).realPath != null) {

            // Custom cover photo
            Glide
                    .with(mContext)
                    .load(mDevices.get(position).realPath)
                    .asBitmap()
                    .override(imageWidth, imageHeight)
                    .into(viewHolder.thumbnail);

            // Show the ImageView
            viewHolder.thumbnail.setVisibility(View.VISIBLE);
        } else {
            // Without a custom photo path the card shows a default picture chosen by setImageGrid.
            setImageGrid(viewHolder.thumbnail, mDevices.get(position));

            // Show the ImageView
            viewHolder.thumbnail.setVisibility(View.VISIBLE);
        }

        // This build flag decides whether a separate product icon is drawn on the card; it also
        // changes which default picture setImageGrid picks.
        if (BuildConfig.SHOW_DEVICE_ICON) {

            // Icon
            viewHolder.icon.setVisibility(View.VISIBLE);

            setIconImage(viewHolder.icon, mDevices.get(position));

        } else {
            // Hide Icon
            viewHolder.icon.setVisibility(View.GONE);
        }

        int powerOnIcon = R.drawable.power_on;

        // Each branch sets the mode, power and status views for its device type; the default
        // branch only sets visibility for types with no special handling.
        switch (mDevices.get(position).deviceType) {

            case DeviceSensor:
                // Sensor

                switch (mDevices.get(position).individualMode) {
                    // Mode images are drawn as Glide placeholders sized to a quarter of the card
                    // width; the accent tint is applied unless the app id is "200".
                    case DEVICE_INDIVIDUAL_MODE_ALERT:
                        Glide.with(mContext).load("").placeholder(R.drawable.alert).override(imageWidth/4,imageWidth/4).into(viewHolder.mode);
                        if (!Common.AppID.equals("200"))viewHolder.mode.setColorFilter(ContextCompat.getColor(mContext, R.color.accent));
                        break;

                    case DEVICE_INDIVIDUAL_MODE_SILENT:
                        Glide.with(mContext).load("").placeholder(R.drawable.silent).override(imageWidth/4,imageWidth/4).into(viewHolder.mode);
                        if (!Common.AppID.equals("200"))viewHolder.mode.setColorFilter(ContextCompat.getColor(mContext, R.color.accent));
                        break;

                    case DEVICE_INDIVIDUAL_MODE_SAFE:
                        Glide.with(mContext).load("").placeholder(R.drawable.chime).override(imageWidth/4,imageWidth/4).into(viewHolder.mode);
                        if (!Common.AppID.equals("200"))viewHolder.mode.setColorFilter(ContextCompat.getColor(mContext, R.color.accent));
                        break;

                    // Off and unknown modes clear any tint, since a recycled holder may still
                    // carry the tint from a mode it showed before.
                    case DEVICE_INDIVIDUAL_MODE_OFF:
                        Glide.with(mContext).load("").placeholder(R.drawable.off).override(imageWidth/4,imageWidth/4).into(viewHolder.mode);
                        viewHolder.mode.setColorFilter(null);
                        break;

                    default:
                        Glide.with(mContext).load("").placeholder(R.drawable.off).override(imageWidth/4,imageWidth/4).into(viewHolder.mode);
                        viewHolder.mode.setColorFilter(null);
                        break;

                }

                // Other status

                // Change
                if (mDevices.get(position).change &&
                        isForMainMode)
                {
                    // The pulsing alarm background appears only in main mode, so edit, share and
                    // delete modes show a still card.
                    viewHolder.alarmBG.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load("").placeholder(R.drawable.bubble_alert_on).into(viewHolder.alarmBG);
                    viewHolder.alarmBG.startAnimation(alarmAnimation);
                }
                else {

                    // Clearing the animation matters because holders are recycled; without it a
                    // card reused from a changed sensor would keep pulsing.
                    viewHolder.alarmBG.clearAnimation();
                    viewHolder.alarmBG.setVisibility(View.GONE);
                }

                // Low Battery
                if (mDevices.get(position).isLowBattery) {
                    // The low-battery badge uses the same quarter-width size as the mode image.
                    Glide.with(mContext).load("").placeholder(R.drawable.low_batt).override(imageWidth/4, imageWidth/4).into(viewHolder.lowBattery);
                    viewHolder.lowBattery.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.lowBattery.setVisibility(View.GONE);
                }

                // These arrays are indexed by the status ordinal, so they cover ordinals 0 to 2;
                // the first entry uses the on image and the other two share the off image.
                int[] wt06Icons = {
                        R.drawable.wt06_on,
                        R.drawable.wt06_off,
                        R.drawable.wt06_off
                };

                int[] wt07Icons = {
                        R.drawable.wt07_on,
                        R.drawable.wt07_off,
                        R.drawable.wt07_off
                };

                // Special WT
                if (mDevices.get(position).productCode.equalsIgnoreCase("06") ||
                        mDevices.get(position).productCode.equalsIgnoreCase("07")) {

                    // Determine icon

                    if (mDevices.get(position).productCode.equalsIgnoreCase("06")) {
                        Glide.with(mContext).load("").placeholder(wt06Icons[mDevices.get(position).status.ordinal()]).override(imageWidth/4, imageWidth/4).into(viewHolder.status);
                    }

                    if (mDevices.get(position).productCode.equalsIgnoreCase("07")) {
                        Glide.with(mContext).load("").placeholder(wt07Icons[mDevices.get(position).status.ordinal()]).override(imageWidth/4, imageWidth/4).into(viewHolder.status);
                    }

                    viewHolder.status.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.status.setVisibility(View.GONE);
                }

                viewHolder.mode.setVisibility(View.VISIBLE);
                viewHolder.power.setVisibility(View.GONE);

                // Product code "19" hides the bottom row with INVISIBLE rather than GONE, so the
                // row still takes its space and the card layout keeps its shape.
                if (mDevices.get(position).productCode.equals("19")) {
                    viewHolder.botLayout.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.botLayout.setVisibility(View.VISIBLE);
                }

                break;

            case DeviceSocket:
                // Socket
                viewHolder.mode.setVisibility(View.GONE);

                // The cast expects socket devices to be NexusWPDevice; with no plugs the rest of
                // the socket binding is skipped.
                if (((NexusWPDevice) mDevices.get(position)).plugs.size() == 0) {
                    break;
                }

                // Only the first plug's status is shown on the card.
                final NexusWPDevice.WPPlug socket = ((NexusWPDevice) mDevices.get(position)).plugs.get(0);

                // Products 97 and 96 show no power status
                if (!mDevices.get(position).productCode.equals("97") && !mDevices.get(position).productCode.equals("96")) {

                    // Normal status
                    Glide.with(mContext).load("").placeholder(socket.status != NexusDevice.DeviceStatus.DEVICE_STATUS_ON ? R.drawable.power_off : powerOnIcon).into(viewHolder.power);
                    viewHolder.power.setVisibility(View.VISIBLE);

                } else {
                    viewHolder.power.setVisibility(View.GONE);
                }

                break;

            case DeviceLight:
                // Light
                viewHolder.mode.setVisibility(View.GONE);

                if (((NexusWPDevice) mDevices.get(position)).plugs.size() == 0) {
                    break;
                }

                final NexusWPDevice.WPPlug light = ((NexusWPDevice) mDevices.get(position)).plugs.get(0);

                // Lights use the same on and off images as sockets, chosen from the first plug's
                // status.
                Glide.with(mContext).load("").placeholder(light.status != NexusDevice.DeviceStatus.DEVICE_STATUS_ON ? R.drawable.power_off : powerOnIcon).into(viewHolder.power);

                break;

            default:
                viewHolder.mode.setVisibility(View.VISIBLE);
                viewHolder.botLayout.setVisibility(View.VISIBLE);
                viewHolder.power.setVisibility(View.GONE);
                break;
        }


        // Set click listener
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reads the current adapter position instead of the bound one, because drags and
                // removals can move the holder after binding; NO_POSITION means the item is being
                // removed or the layout is pending.
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }

                Log.v("onClick", mDevices.get(adapterPosition).id);

                // In edit mode a tap has no effect; only the drag handle responds.
                if (isEditing) {
                    // No click
                } else if (isSharing || isDeleting) {
                    // Click to check
                    mDevices.get(adapterPosition).shared = !mDevices.get(adapterPosition).shared;
                    // A full refresh redraws the tick on the tapped card.
                    notifyDataSetChanged();

                    Log.v("shared", mDevices.get(adapterPosition).shared + "");

                }

                // A tap in main mode opens the detail screen with the device id under the
                // "DEVICEID" extra.
                if (isForMainMode) {

                    // Open device activity

                    Intent intent = new Intent(mContext, DeviceDetailActivity.class);

                    intent.putExtra("DEVICEID", mDevices.get(adapterPosition).id);

                    mContext.startActivity(intent);
                }

            }
        }); // click


        // Set long click listener
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {

                Log.v("id",mDevices.get(position).id);

                // Product code "97" gets no menu, and returning false leaves the long press
                // unconsumed.
                if (mDevices.get(position).productCode.equals("97")) {
                    return false;
                }

                // Long press works only in main mode.
                if (!isForMainMode) {
                    // No long click
                    return false;
                }

                // Being offline only shows a hint and does not stop the menu below from opening.
                if (!API_Resources.isOnline(mContext)) {

                    // Show a toast to hint user
                    Toast.makeText(mContext, R.string.network_not_connected, Toast.LENGTH_LONG).show();

                } // is online

                if (mDevices.get(position).isLost) {
                    // No function for lost nodes
                    return false;
                }


                // Bubble Action
                switch (mDevices.get(position).deviceType) {
                    case DeviceSensor:

                        // Product "19" sensors consume the long press without showing a menu.
                        if (mDevices.get(position).productCode.equals("19")) {
                            return true;
                        }

                        // Each callback sends one mode name, "ALERT", "SAFE", "SILENT" or "OFF",
                        // through setMode; the SAFE action carries the chime label and icon in the
                        // menu.
                        Callback turnAlertModeOn = new Callback() {
                            @Override
                            public void doAction() {
                                // Turn On
                                setMode("ALERT", mDevices.get(position).id);

                            }
                        };

                        Callback turnSafeModeOn = new Callback() {
                            @Override
                            public void doAction() {
                                // Turn On
                                setMode("SAFE", mDevices.get(position).id);

                            }
                        };

                        Callback turnSilentModeOn = new Callback() {
                            @Override
                            public void doAction() {
                                // Turn On
                                setMode("SILENT", mDevices.get(position).id);

                            }
                        };

                        Callback turnSilentModeOff = new Callback() {
                            @Override
                            public void doAction() {
                                // Turn Off
                                setMode("OFF", mDevices.get(position).id);

                            }
                        };

                        // Menu entries appear in this order: alert, chime, silent, off.
                        BubbleActions.on(view)
                                .addAction(mContext.getResources().getString(R.string.bubble_alert), R.drawable.toggle_alert, turnAlertModeOn)
                                .addAction(mContext.getResources().getString(R.string.bubble_chime), R.drawable.toggle_chime, turnSafeModeOn)
                                .addAction(mContext.getResources().getString(R.string.bubble_silent), R.drawable.toggle_silent, turnSilentModeOn)
                                .addAction(mContext.getResources().getString(R.string.bubble_off), R.drawable.toggle_off, turnSilentModeOff)
                                .show();

                        break;

                    // The socket menu sends command "01" for on and "00" for off through
                    // powerClick.
                    case DeviceSocket:
                        // Socket

                        Callback turnPowerOn = new Callback() {
                            @Override
                            public void doAction() {
                                // Turn On

                                powerClick(mDevices.get(position), "01");

                            }
                        };

                        Callback turnPowerOff = new Callback() {
                            @Override
                            public void doAction() {
                                // Turn Off

                                powerClick(mDevices.get(position), "00");

                            }
                        };

                        BubbleActions.on(view)
                                .addAction(mContext.getResources().getString(R.string.bubble_on), R.drawable.toggle_power_on, turnPowerOn)
                                .addAction(mContext.getResources().getString(R.string.bubble_off), R.drawable.toggle_power_off, turnPowerOff)
                                .show();

                        break;

                    // The light menu sends the same "01" and "00" commands through wlPowerClick.
                    case DeviceLight:
                        // Light

                        Callback turnOn = new Callback() {
                            @Override
                            public void doAction() {
                                // Turn On

                                wlPowerClick(mDevices.get(position), "01");


                            }
                        };

                        Callback turnOff = new Callback() {
                            @Override
                            public void doAction() {
                                // Turn Off

                                wlPowerClick(mDevices.get(position), "00");

                            }
                        };

                        int turnOnIcon = R.drawable.toggle_power_on;
                        int turnOffIcon = R.drawable.toggle_power_off;

                        BubbleActions.on(view)
                                .addAction(mContext.getResources().getString(R.string.bubble_on), turnOnIcon, turnOn)
                                .addAction(mContext.getResources().getString(R.string.bubble_off), turnOffIcon, turnOff)
                                .show();

                        break;

                    default:
                        // Other device
                        break;

                } // switch

                // Paths that show a menu still return false here, so the press is not marked as
                // consumed.
                return false;
            } // onLongClick
        }); // LongClick

        // Handle drag
        if (isEditing) {
            // The handle listener is attached only while editing; outside edit mode the handle is
            // hidden, so it gets no touches.
            viewHolder.drag_handle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Starting the drag when the finger goes down on the handle lets reordering
                    // begin without a long press; returning false leaves the touch to other
                    // listeners.
                    if (MotionEventCompat.getActionMasked(event) ==
                            MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(viewHolder);
                    }
                    return false;
                }
            });
        }

        // The tag lets other code read the bound device straight from the card view.
        viewHolder.itemView.setTag(mDevices.get(position));

    } // onBindViewHolder

    /**
     * Reloads the list from DeviceManager for this adapter's device type and redraws it.
     */
    public void refreshDevices(DeviceManager deviceManager) {

        // Prevent changing list order when editing

        if (isEditing) {
            // Refresh is skipped while editing, so an incoming update cannot undo an unsaved drag
            // order.
            return;
        }

        if (mDevices != null) {
            // Clearing in place also empties the caller's list, since it is the same object.
            mDevices.clear();
        }

        switch (deviceType) {
            case "Sensor":
                mDevices.addAll(deviceManager.wtDevices());
                break;

            case "Socket":
                mDevices.addAll(deviceManager.wpDevices());
                break;

            case "Light":
                mDevices.addAll(deviceManager.wlDevices());
                break;

            default:
                break;

        }

        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position)
    {
        long result = -1;

        // The id must end in at least four hex digits, or substring or parseLong throws. Example:
        // an id ending in "A1F3" gives 41459, so stable ids fall in 0 to 65535 and stay distinct
        // only while no two devices share their last four digits.
        String tmpId = mDevices.get(position).id;

        // Stable id from the last four hex digits of the device id
        result = Long.parseLong(tmpId.substring(tmpId.length() - 4), 16);

        return result;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default view type, so every card uses the one layout.
        return super.getItemViewType(position);
    }

    /**
     * Implemented by the host to begin a drag for the given holder.
     */
    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Looks up each child view of a device card once so binding does not repeat the lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        private ImageView thumbnail;
        private ImageView icon;
        private ImageView lost;
        private ImageView lowBattery;
        private TextView title;
        private ImageView status;
        private ImageView alarmBG;
        private ImageView mode;
        private ImageView drag_handle;
        private LinearLayout botLayout;

        private ImageView selected;

        private ImageView power;

        private CardView cardView;

        public ViewHolder(View v) {

            super(v); // itemView

            // Find ImageView
            thumbnail = (ImageView) v.findViewById(R.id.device_listitem_grid_logo);
            icon = (ImageView) v.findViewById(R.id.device_listitem_grid_icon);
            lost = (ImageView) v.findViewById(R.id.device_listitem_grid_lost);
            lowBattery = (ImageView) v.findViewById(R.id.device_listitem_grid_lowBattery);
            title = (TextView) v.findViewById(R.id.device_listitem_grid_device_title);
            status = (ImageView) v.findViewById(R.id.device_listitem_grid_status);
            alarmBG = (ImageView) v.findViewById(R.id.device_listitem_grid_alarmBG);
            mode = (ImageView) v.findViewById(R.id.device_listitem_grid_mode);
            drag_handle = (ImageView) v.findViewById(R.id.device_listitem_grid_drag_handle);
            botLayout = (LinearLayout) v.findViewById(R.id.device_listitem_grid_botLayout);

            selected = (ImageView) v.findViewById(R.id.device_listitem_grid_selected);

            power = (ImageView) v.findViewById(R.id.device_listitem_grid_power);

            cardView = (CardView) v.findViewById(R.id.device_listitem_device_layout_grid);

            // These views start visible; onBindViewHolder then shows or hides lowBattery for each
            // device.
            thumbnail.setVisibility(View.VISIBLE);
            lowBattery.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);

        }

        @Override
        public void onItemSelected()
        {
            // Only logs; nothing on the card changes when it is selected.
            Log.v("RecyclerView","onItemSelected");

        }

        @Override
        public void onItemClear()
        {
        }


    }

    /**
     * Hooks for a holder being picked up and released during touch-helper gestures.
     */
    public interface ItemTouchHelperViewHolder {
        void onItemSelected();

        void onItemClear();
    }

    // Glide
    private void setImageGrid(ImageView imageView, NexusDevice object) {

        // Set to default photo
        String productIdentifier = object.productCode;

        String imageType = "";

        // With the icon overlay on, every card gets the same generic photo because the icon
        // identifies the product; otherwise the photo itself is chosen by product code.
        int defaultImageIndex = BuildConfig.SHOW_DEVICE_ICON ?
                                R.drawable.photo_default : NexusDevice.getDefaultPhoto(productIdentifier);

        // Use Glide to load the image
        Glide
                .with(mContext)
                .load(imageType)
                .override(imageWidth, imageHeight)
                .centerCrop()
                .placeholder(defaultImageIndex)
                .into(imageView);
    }

    private void setIconImage(ImageView imageView, NexusDevice object) {
        // Set to default photo

        String productIdentifier = object.productCode;

        String imageType = "";

        // The icon resource comes from the product code and is shown as the placeholder, scaled
        // and cropped to the thumbnail size.
        int defaultImageIndex = NexusDevice.getIconResId(productIdentifier);

        // Use Glide to load the image
        Glide
                .with(mContext)
                .load(imageType)
                .override(imageWidth, imageHeight)
                .centerCrop()
                .placeholder(defaultImageIndex)
                .into(imageView);
    }

    // Set Mode
    private void setMode(String mode, String deviceId) {

        // "OFF" sends "0" as the on/off value and every other mode sends "1" along with the mode
        // name. Example: setMode("SILENT", id) sends "1" and "SILENT".
        String onOff = mode.equals("OFF") ? "0" : "1";
        RetrofitAPI.setDeviceMode(deviceId, onOff, mode, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String obj) {

                // Success
                try {

                    JSONObject res = new JSONObject(obj);

                    String resCode = res.getString("resCode");

                    // Only resCode "200" reloads the device list and redraws; other codes change
                    // nothing, and a missing key or unreadable reply ends in the catch.
                    if (resCode.equals("200")) {
                        DeviceManager.getSharedManager().updateDeviceList();
                        notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // A failure is ignored, so the card keeps its current look.
            @Override
            public void onFail(String error) {

            }
        });
    }

    // Socket
    private void powerClick(final NexusDevice baseDevice, String cmd) {

        // The cast expects a socket device; with no plugs no command is sent.
        final NexusWPDevice device = (NexusWPDevice)baseDevice;

        if (device.plugs.size() == 0) {
            return;
        }

        // The command goes to the first plug only.
        RetrofitAPI.wpSetControl(device.id, device.plugs.get(0).id, cmd, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String obj) {
                // success

                try {

                    JSONObject res = new JSONObject(obj);
                    // On resCode "200" the plug status follows what the server reports in resData,
                    // not the command sent: "01" sets on, anything else sets off. Any other code
                    // leaves the status as it was.
                    switch(res.getString("resCode")) {

                        case "200":

                            // update UI
                            if (res.getString("resData").equals("01")) {
                                // Set ON
                                ((NexusWPDevice)device).plugs.get(0).status = NexusDevice.DeviceStatus.DEVICE_STATUS_ON;
                            } else {
                                // Set OFF
                                ((NexusWPDevice)device).plugs.get(0).status = NexusDevice.DeviceStatus.DEVICE_STATUS_OFF;
                            }

                            // Redraws all cards so the power image matches the new status.
                            notifyDataSetChanged();

                            break;

                    } // switch

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(String error) {



            }
        });
    }

    // Light
    private void wlPowerClick(final NexusDevice baseDevice, String cmd) {

        // Same request and status update as powerClick, used for light devices.
        final NexusWPDevice device = (NexusWPDevice)baseDevice;

        if (device.plugs.size() == 0) {
            return;
        }

        RetrofitAPI.wpSetControl(device.id, device.plugs.get(0).id, cmd, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String obj) {
                // success

                try {

                    JSONObject res = new JSONObject(obj);
                    switch(res.getString("resCode")) {

                        case "200":

                            // update UI
                            if (res.getString("resData").equals("01")) {
                                // Set ON
                                ((NexusWPDevice)device).plugs.get(0).status = NexusDevice.DeviceStatus.DEVICE_STATUS_ON;
                            } else {
                                // Set OFF
                                ((NexusWPDevice)device).plugs.get(0).status = NexusDevice.DeviceStatus.DEVICE_STATUS_OFF;
                            }

                            notifyDataSetChanged();

                            break;

                    } // switch

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(String error) {



            }
        });

    }

    // Edit / Delete / Share
    public void setDelete(boolean deleteOn)
    {
        // Each mode setter turns its own mode on or off, forces the other two off and clears all
        // selection marks, so ticks from an earlier share or delete round do not carry over.
        isDeleting = deleteOn;
        isEditing = false;
        isSharing = false;

        // Clear flag
        clearSharedFlag();

        notifyDataSetChanged();
    }

    public void setEdit(boolean editOn)
    {

        isEditing = editOn;
        isDeleting = false;
        isSharing = false;

        // Clear flag
        clearSharedFlag();

        notifyDataSetChanged();
    }

    public void setShare(boolean shareOn)
    {
        isSharing = shareOn;
        isEditing = false;
        isDeleting = false;

        // Clear flag
        clearSharedFlag();

        notifyDataSetChanged();
    }

    /**
     * Returns to main mode; the delete dialog's callback also uses it.
     */
    public void normalMode()
    {

        isEditing = false;
        isSharing = false;
        isDeleting = false;

        // Clear flag
        clearSharedFlag();

        notifyDataSetChanged();
    }

    /**
     * Runs the current mode's action when the user confirms.
     */
    public void doneClick()
    {

        // Change Order
        if (isEditing) {

            // The list's current order becomes the saved order, sent to DeviceManager as device
            // ids.
            ArrayList<String> deviceIDs = new ArrayList<>();

            for (NexusDevice device : mDevices) {
                deviceIDs.add(device.id);
            }

            Log.v("recyclerAdapter", "updateListOrder");
            DeviceManager.getSharedManager().updateListOrder(deviceIDs);

            // After saving, the current fragment is cast to Tag_fragment_base and switched back to
            // normal mode.
            MenuActivity.getInstance();
            ((Tag_fragment_base) MenuActivity.currentFrag).normalMode();
        }

        // Share items
        if (isSharing) {

            // Sharing returns here; the share dialog's callback restores normal mode later.
            shareDevices();
            return;
        }

        // Delete items
        if (isDeleting) {
            // The delete type follows deviceType; any other value does nothing.
            switch (deviceType) {

                case "Sensor":
                    deleteDevices(DeleteDialog.DELETE_TYPE.Sensors);
                    break;

                case "Socket":
                    deleteDevices(DeleteDialog.DELETE_TYPE.Sockets);
                    break;

                case "Light":
                    deleteDevices(DeleteDialog.DELETE_TYPE.Lights);
                    break;

            } // switch
        }

    } // Done


    private void shareDevices() {

        // Selected devices are the ones with the shared flag set.
        ArrayList<NexusDevice> itemSelected = new ArrayList<>();
        for(int i = 0; i < mDevices.size(); i++) {
            if (mDevices.get(i).shared) {
                itemSelected.add(mDevices.get(i));
            }
        }

        Log.v("itemSelected", "" + itemSelected.size());

        // With nothing selected, the fragment simply leaves share mode.
        if (itemSelected.size() == 0) {
            // No item selected
            MenuActivity.getInstance();
            ((Tag_fragment_base) MenuActivity.currentFrag).normalMode();

            return;
        }

        // At least one item is selected

        String deviceIDs = "";

        // Collect device ids to dialog
        for(int i = 0; i < itemSelected.size(); i++) {
            // Ids are joined with commas and no trailing comma. Example: ids A, B and C give
            // "A,B,C".
            deviceIDs += itemSelected.get(i).id;

            if (i < itemSelected.size() - 1) {
                deviceIDs += ",";
            }
        }

        // The dialog gets the count and the id string; once sharing succeeds, its callback returns
        // the fragment to normal mode.
        ShareDeviceDialog shareDeviceDialog = new ShareDeviceDialog(itemSelected.size(), mContext, deviceIDs, new ShareDeviceDialog.DialogInterface() {
            @Override
            public void onShared() {
                MenuActivity.getInstance();
                ((Tag_fragment_base) MenuActivity.currentFrag).normalMode();
            }

        });

        // Dismissing does nothing extra, so closing the dialog without sharing leaves share mode
        // on.
        shareDeviceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });

        shareDeviceDialog.show();
    }

    void deleteDevices(DeleteDialog.DELETE_TYPE type) {

        // Deletion collects user_device_id values, not the id used elsewhere in this adapter.
        deleteDevices.clear();
        // pre-action
        for (int i = 0; i < mDevices.size(); i++) {
            if (mDevices.get(i).shared) {
                deleteDevices.add(mDevices.get(i).user_device_id);
            }
        }

        // Check number of devices to delete
        if (deleteDevices.size() == 0) {
            // Cancel
            MenuActivity.getInstance();
            ((Tag_fragment_base) MenuActivity.currentFrag).normalMode();
            // The hint appears after delete mode has already been left.
            Toast.makeText(mContext, R.string.deviceList_no_device_selected, Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog is handed the buffer itself, so the next deleteDevices call clears the same
        // list.
        new DeleteDialog(mContext, deleteDevices, type, new DeleteDialog.DialogInterface() {
            @Override
            public void onDelete() {

                // Reloading works here because delete mode keeps isEditing false, so the editing
                // guard in refreshDevices does not block it; flags are cleared and the fragment
                // reset afterwards.
                refreshDevices(DeviceManager.getSharedManager());

                normalMode();

                MenuActivity.getInstance();
                ((Tag_fragment_base) MenuActivity.currentFrag).normalMode();

            }
        }).show();

    }

    /**
     * Resets every selection mark and redraws; each mode setter relies on this.
     */
    public void clearSharedFlag()
    {
        // Clear
        for (int i = 0; i < mDevices.size(); i++) {
            mDevices.get(i).shared = false;
        }

        notifyDataSetChanged();
    }
}
