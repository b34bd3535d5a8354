/*
 * Shows one group of devices (sensor, socket or light, chosen by the "deviceType" argument) in a
 * RecyclerView grid and switches it between normal, edit, share and delete modes. onCreate
 * registers a receiver for the "DeviceListUpdated" broadcast and loads the matching list from the
 * shared DeviceManager; onCreateView builds the grid, adapter and drag support. Each mode change
 * sets a five-entry button-flag array, tells the adapter, and passes the flags to the
 * GridViewFragment found under its class-name tag. refresh asks the adapter to reload from the
 * manager and switches between the grid and the empty-state image.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.nshmura.snappysmoothscroller.LinearLayoutScrollVectorDetector;
import com.nshmura.snappysmoothscroller.SnapType;
import com.nshmura.snappysmoothscroller.SnappySmoothScroller;

import hk.com.quavonex.netzhome.Adapter.RecyclerAdapter;
import hk.com.quavonex.netzhome.Adapter.SimpleItemTouchHelperCallback;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;

public class GridFragment extends Tag_fragment_base implements RecyclerAdapter.OnStartDragListener {
    public static GridFragment newInstance() {
        return new GridFragment();
    }

    ViewHolder viewHolder;
    RecyclerAdapter adapter;
    GridLayoutManager gridLayoutManager;
    GridFragment.Arguments arguments;
    /**
     * Starts empty, so the size checks in refresh and editMode still work when no deviceType
     * matched.
     */
    ArrayList devices = new ArrayList();
    DeviceManager manager;
    DeviceListUpdatedReceiver receiver;
    IntentFilter mFilter01;
    /**
     * Stays empty when no type matched. In that case normalMode's switch picks no flags and
     * getIcon falls back to the superclass icon.
     */
    String mode = "";
    /**
     * Created in onCreateView; onStartDrag relies on that having happened.
     */
    ItemTouchHelper itemTouchHelper;
    SimpleItemTouchHelperCallback mItemTouchHelper;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Registers the receiver before reading the arguments, so the fragment gets list updates from
     * creation on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = DeviceManager.getSharedManager();

        IntentFilter mFilter = new IntentFilter("DeviceListUpdated");
        receiver = new DeviceListUpdatedReceiver();
        getActivity().registerReceiver(receiver, mFilter);
        initArguments();
        if (getArguments() != null) {
            try {
                // Sensor flags differ from socket and light flags only in the fourth entry.
                if (this.getArguments().getString("deviceType").equalsIgnoreCase("Sensor")) {
                    devices = manager.wtDevices();
                    mode = "Sensor";
                    btnArray = new boolean[]{true, true, false, true, false};
                }
                if (this.getArguments().getString("deviceType").equalsIgnoreCase("Socket")) {
                    devices = manager.wpDevices();
                    mode = "Socket";
                    btnArray = new boolean[]{true, true, false, false, false};
                }

                if (this.getArguments().getString("deviceType").equalsIgnoreCase("Light")) {
                    devices = manager.wlDevices();
                    mode = "Light";
                    btnArray = new boolean[]{true, true, false, false, false};
                }
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores the normal button flags for the current mode, puts the adapter back in normal state
     * and refreshes. It then sends the flags to GridViewFragment and turns paging back on.
     */
    @Override
    public void normalMode() {
        super.normalMode();
        if (mode != null) {
            switch (mode) {
                case "Sensor":
                    btnArray = new boolean[]{true, true, false, true, false};
                    break;

                case "Socket":
                    btnArray = new boolean[]{true, true, false, false, false};
                    break;

                case "Light":
                    btnArray = new boolean[]{true, true, false, false, false};
                    break;
            }
        }
        if (adapter != null)
            adapter.normalMode();
        refresh();
        try {
            // Throwing here jumps to the catch, so a detached fragment skips the GridViewFragment
            // update without crashing. A missing or different fragment under that tag is caught
            // the same way.
            if (getActivity() == null)
                throw new Exception();
            if (getActivity().getSupportFragmentManager() == null)
                throw new Exception();
            ((GridViewFragment)getActivity().getSupportFragmentManager().findFragmentByTag(GridViewFragment.class.toString())).updateBtns(btnArray);
            ((GridViewFragment)getActivity().getSupportFragmentManager().findFragmentByTag(GridViewFragment.class.toString())).setPagingEnable(true);
            Log.v("onResume", mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.viewHolder == null) {
            this.viewHolder = new ViewHolder();
        }
        initArguments();
        // The root view is inflated once and reused when the view is created again; the child
        // lookups and the adapter below are redone each time.
        if (this.viewHolder.rootView == null) {
            this.viewHolder.rootView = inflater.inflate(R.layout.fragment_device_2, container, false);
        }
        this.viewHolder.no_device = (ImageView) this.viewHolder.rootView.findViewById(R.id.fragment2_no_device);
        this.viewHolder.rvDevice = (RecyclerView) this.viewHolder.rootView.findViewById(R.id.fragment2_recyclerview);
        if (this.viewHolder.rvDevice != null){
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Gives the physical screen width in inches. For example, 1080 px at an xdpi of 420 is
            // about 2.6 inches, giving 3 columns; a width over 4 inches gives 5.
            double screenInches = metrics.widthPixels / metrics.xdpi;
            Log.d("debug", "Screen inches : " + screenInches + (double) (metrics.heightPixels / metrics.ydpi));
            int screenSize;
            if (screenInches > 4) {
                screenSize = 5;
            }else{
                screenSize = 3;
            }
            // Smooth scrolling snaps the target item to the start of the grid rather than using
            // the default scroller.
            gridLayoutManager = new GridLayoutManager(getActivity(), screenSize){
                @Override
                public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                    SnappySmoothScroller linearSmoothScroller =
                            new SnappySmoothScroller.Builder()
                                    .setPosition(position)
                                    .setSnapType(SnapType.START)
                                    .setScrollVectorDetector(new LinearLayoutScrollVectorDetector(this))
                                    .build(recyclerView.getContext());
                    startSmoothScroll(linearSmoothScroller);
                }
            };
            // The adapter gets this fragment as its drag listener, so its drag handles call back
            // into onStartDrag.
            this.adapter = new RecyclerAdapter(getActivity(), this.devices, this.mode, this);
            this.mItemTouchHelper = new SimpleItemTouchHelperCallback(this.adapter);
            this.itemTouchHelper = new ItemTouchHelper(this.mItemTouchHelper);
            // The touch-helper callback wraps the same adapter, so drag and swipe gestures on the
            // grid reach the adapter.
            this.itemTouchHelper.attachToRecyclerView(this.viewHolder.rvDevice);
            this.viewHolder.rvDevice.setAdapter(this.adapter);
            this.viewHolder.rvDevice.setLayoutManager(this.gridLayoutManager);
        }

        return this.viewHolder.rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * onDestroy runs before onDetach and has already unregistered the receiver. The second call
     * here throws IllegalArgumentException, which the catch absorbs.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each key is null when absent, except APPINTERVAL, which defaults to "6000". getArguments()
     * must not be null here.
     */
    @Override
    protected void initArguments() {
        this.arguments = new GridFragment.Arguments();
        this.arguments.UserId = getArguments().getString("USERID");
        this.arguments.Token = getArguments().getString("TOKEN");
        this.arguments.Username = getArguments().getString("USERNAME");
        this.arguments.Password = getArguments().getString("PASSWORD");
        this.arguments.AppInterval = getArguments().getString("APPINTERVAL", "6000");
        this.arguments.AppVersionCode = getArguments().getString("APPVERSION");
        this.arguments.SavedDeviceList = getArguments().getString("SAVED_DEVICE_LIST");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads when the fragment returns to the foreground, since broadcasts may have come
        // while it was hidden.
        refresh();
        mFilter01 = new IntentFilter("DeviceListUpdated");

    }

    /**
     * Redraws the adapter on each "DeviceListUpdated" broadcast and then reloads through refresh.
     */
    private class DeviceListUpdatedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
            refresh();
        }
    }

    /**
     * Only acts once onCreateView has built the adapter. Visibility is chosen from this fragment's
     * own devices list: a non-empty list shows the grid, an empty one shows the no-device image.
     */
    private void refresh() {
        if (this.adapter != null){
            this.adapter.refreshDevices(manager);
            if (devices.size() > 0 ) {
                if (this.viewHolder.rvDevice != null)
                    this.viewHolder.rvDevice.setVisibility(View.VISIBLE);
                if (this.viewHolder.no_device != null)
                    this.viewHolder.no_device.setVisibility(View.GONE);
            }else{
                if (this.viewHolder.rvDevice != null)
                    this.viewHolder.rvDevice.setVisibility(View.GONE);
                if (this.viewHolder.no_device != null)
                    this.viewHolder.no_device.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With no devices it stops after the superclass call, so the adapter and buttons stay in
     * normal mode.
     */
    @Override
    public void editMode() {
        super.editMode();
        if (devices.size() == 0) return;
        if (adapter != null)
            adapter.setEdit(true);
        // Edit, share and delete use the same flags: only the third entry is set. They go both to
        // GridViewFragment and to this fragment through updateBtn.
        btnArray = new boolean[]{false, false, true, false, false};
        try {
            ((GridViewFragment)getActivity().getSupportFragmentManager().findFragmentByTag(GridViewFragment.class.toString())).updateBtns(btnArray);
            updateBtn(btnArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void shareMode() {
        super.shareMode();
        // Unlike edit and delete, share mode redraws the adapter explicitly after setting the
        // flag.
        if (adapter != null) {
            adapter.setShare(true);
            adapter.notifyDataSetChanged();
        }
        btnArray = new boolean[]{false, false, true, false, false};
        try {
            ((GridViewFragment)getActivity().getSupportFragmentManager().findFragmentByTag(GridViewFragment.class.toString())).updateBtns(btnArray);
            updateBtn(btnArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteMode() {
        super.deleteMode();
        if (adapter != null)
            adapter.setDelete(true);
        btnArray = new boolean[]{false, false, true, false, false};
        try {
            ((GridViewFragment)getActivity().getSupportFragmentManager().findFragmentByTag(GridViewFragment.class.toString())).updateBtns(btnArray);
            updateBtn(btnArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the done action to the adapter; leaving the mode itself is up to the superclass or a
     * later normalMode call.
     */
    @Override
    public void doneBtnClicked() {
        super.doneBtnClicked();
        if (adapter != null)
            adapter.doneClick();
    }

    /**
     * Starts a drag on the given grid item through the ItemTouchHelper attached in onCreateView.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onBackPress() {
        super.onBackPress();
        // Back first leaves edit, share or delete mode; only from normal mode does it close the
        // hosting activity.
        if (editMode || shareMode || deleteMode){
            this.normalMode();
        }else{
            getActivity().finish();
        }
    }

    @Override
    public int getIcon(boolean on) {
        // Stays 0 when mode is null; otherwise each known mode picks its on or off drawable, and
        // any other value uses the superclass icon.
        int s = 0;
        if (mode != null)
        switch(mode){
            case "Sensor":
                s = on ? R.drawable.sensor_on : R.drawable.sensor_off;
                break;

            case "Socket":
                s = on ? R.drawable.socket_on : R.drawable.socket_off;
                break;

            case "Light":
                s = on ? R.drawable.light_on : R.drawable.light_off;
                break;

            default:
                s = super.getIcon(on);
                break;
        }

        return s;
    }

    private class ViewHolder {

        View rootView;
        RecyclerView rvDevice;
        ImageView no_device;
    }

    /**
     * Strings copied from the fragment arguments by initArguments, each rebuilt on every call.
     */
    protected class Arguments {

        String AppInterval;
        String AppVersionCode;
        String Password;
        String SavedDeviceList;
        String Token;
        String UserId;
        String Username;
    }
}
