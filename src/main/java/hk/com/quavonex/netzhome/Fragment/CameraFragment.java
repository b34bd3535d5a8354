/*
 * Shows the cameras reported by an ItkCameraSDK instance, reconciles that list with the camera
 * devices held by DeviceManager, and starts live video when a row is tapped. A Handler loop,
 * Routine, runs once a second from onAttach or onResume until onStop. On each tick it retries the
 * SDK login every fourth tick while logged out. Once logged in, and only while this fragment is
 * MenuActivity's current one, it asks for a camera list whenever the static REQUIRED_NEW_LIST flag
 * is set. The SDK success callback clears that flag and calls applyCameraList, which redraws the
 * list, progress bar and empty-state image.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solrinor.bean.CameraModelBean;
import com.solrinor.camera.control.ITHKVideoView;

import hk.com.quavonex.netzhome.Activity.MenuActivity;
import hk.com.quavonex.netzhome.Adapter.CameraInfoAdapter;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.ItkCameraSDK;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.Untils.OnSingleClickItemListener;
import hk.com.quavonex.netzhome.bean.DeviceBean;

import java.util.ArrayList;

public class CameraFragment extends Tag_fragment_base{
    ViewHolder viewHolder;

    CameraInfoAdapter adapter;

    ITHKVideoView itkVideoView;

    Handler mHandler = new Handler();

    private boolean CAMERA_LIST_REFRESH = false;

    /**
     * Each tick throws an Exception only to skip the rest of its work; the catch swallows it, and
     * the tick still reschedules itself.
     */
    final Runnable Routine = new Runnable() {
        @Override
        public void run() {
            Log.i("Routine", "run!");
            // Wraps to 0 instead of overflowing, so the modulo checks below keep working.
            routine_count = (routine_count < Integer.MAX_VALUE) ? routine_count + 1 : 0;
            try {
                // After a reset the counter reads 1, 5, 9 and so on on these ticks, so a
                // logged-out user gets a login attempt about every 4 seconds; that tick then stops
                // without fetching.
                if (((routine_count % 4) == 1) && !itkCameraSDK.ithkUserLoggedIn){
                    Log.i("Routine", "mod 4");
                    itkCameraSDK.ithkUserLogin();
                    throw(new Exception());
                }
                if (!itkCameraSDK.ithkUserLoggedIn) throw(new Exception());
                if (MenuActivity.currentFrag == null) throw(new Exception());
                if (MenuActivity.currentFrag != CameraFragment.this) throw(new Exception());

                // Ticks 1, 31, 61 and so on force a fetch, giving an immediate request after a
                // reset and then one every 30 seconds.
                if ((routine_count % 30) == 1) REQUIRED_NEW_LIST = true;
                if (REQUIRED_NEW_LIST) itkCameraSDK.ithkGetCamera();
            }catch (Exception e){

            }
            // This sits outside the try so the loop never ends by itself; only removeCallbacks
            // stops it.
            mHandler.postDelayed(this, 1000);
        }
    };

    private class ViewHolder {
        private ListView myListView;
        private ImageView noDeviceImage;
        private ProgressBar progressBar;
    }

    private ItkCameraSDK itkCameraSDK;

    /**
     * Static, so it is shared by every instance; onAttach and the 30-tick rule set it, and the SDK
     * success callback clears it.
     */
    public static boolean REQUIRED_NEW_LIST = true;
    /**
     * Also static, so a new instance continues the old count until onAttach resets it.
     */
    private static int routine_count = 0;

    Context mContext;

    public static CameraFragment newInstance(){
        CameraFragment fragment = new CameraFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        btnArray = new boolean[]{true, false, false, false, true};

        mContext = getContext();
        // This callback uses viewHolder's views, so the list must not complete before onCreateView
        // has built them.
        itkCameraSDK = new ItkCameraSDK(mContext, new ItkCameraSDK.DeviceListSuccessfullyCallback() {
            @Override
            public void run() {
                REQUIRED_NEW_LIST = false;
                viewHolder.progressBar.setVisibility(View.GONE);
                applyCameraList();

                DeviceManager.getSharedManager().setIsInitCamera(true);
            }
        });

        itkVideoView = new ITHKVideoView(mContext);
    }

    /**
     * Nothing happens until the SDK reports the list finished. The sizes of the SDK list and
     * DeviceManager's camera list are compared first; any difference, or an adapter count that
     * differs from the SDK list, marks the list as not matching.
     */
    void applyCameraList(){
        if(!itkCameraSDK.isFinishedGetList)
            return;
        Log.i("Camera list", String.format("Solrinor List : %d ; quavonex List : %d",itkCameraSDK.getDeviceInfoBeanList().size(), DeviceManager.getSharedManager().solrinorCameras().size()));
        boolean listNotMatch = false;
        if(DeviceManager.getSharedManager().solrinorCameras().size() != itkCameraSDK.getDeviceInfoBeanList().size()) {
            Log.i("Camera list", "List not matched!");
            listNotMatch = true;
            // When the SDK has more cameras, every sid is sent to the server check, and the
            // adapter is refilled only when that call succeeds.
            if (itkCameraSDK.getDeviceInfoBeanList().size() > DeviceManager.getSharedManager().solrinorCameras().size()) {
                Log.i("Camera list", "solrinor camera list amount is larger than quavonex camera list!");
                ArrayList<String> cameraSids = new ArrayList<>();
                for (int i = 0; i < itkCameraSDK.getDeviceInfoBeanList().size(); i++) {
                    cameraSids.add(itkCameraSDK.getDeviceInfoBeanList().get(i).getSid());
                }
                RetrofitAPI.checkCameraListValid(cameraSids, new RetrofitAPI.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String result) {//valid device list
                        Log.i("Check Camera list", "result : " + result);
                        adapter.replace(itkCameraSDK.getDeviceInfoBeanList());
                    }

                    @Override
                    public void onFail(String fail) {
                    }

                });
            } else {
                Log.i("Camera list", "solrinor camera list amount is smaller than quavonex camera list!");
                // When the SDK has fewer, each local camera whose mac_address equals no SDK sid is
                // deleted by id. For example, local A, B, C against SDK A, C deletes B.
                for (NexusDevice d : DeviceManager.getSharedManager().solrinorCameras()) {
                    boolean match = false;
                    for (DeviceBean ib : itkCameraSDK.getDeviceInfoBeanList()) {
                        if (ib.getSid().equals(d.mac_address)) {
                            match = true;
                            break;
                        }
                    }
                    if (!match) DeviceManager.getSharedManager().deleteDevice(d.id);
                }
                // After the deletions the list is requested from the SDK again, and the adapter is
                // refilled if it exists.
                itkCameraSDK.ithkGetCamera();

                if (adapter != null) {
                    adapter.replace(itkCameraSDK.getDeviceInfoBeanList());
                }
            }
        }
        if (adapter != null){
            // Catches an adapter that is out of step even when the two device lists agree in size.
            listNotMatch = listNotMatch || (adapter.getCount() != itkCameraSDK.getDeviceInfoBeanList().size());
        }

        if (itkCameraSDK.getDeviceInfoBeanList().size() > 0) {
            // While the lists disagree, the spinner replaces the list view.
            if (listNotMatch) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.myListView.setVisibility(View.GONE);
            } else {
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.myListView.setVisibility(View.VISIBLE);
            }
            viewHolder.noDeviceImage.setVisibility(View.GONE);

            // The adapter is built once, on the first non-empty list, and attached only if the
            // list view has none yet.
            if (adapter == null) adapter = new CameraInfoAdapter(mContext, R.layout.camera_listitem_cell, itkCameraSDK.getDeviceInfoBeanList(), itkCameraSDK);
            if (viewHolder.myListView.getAdapter() == null)
                viewHolder.myListView.setAdapter(adapter);

            if (listNotMatch)
                adapter.replace(itkCameraSDK.getDeviceInfoBeanList());

            // This flag is consumed here, so each onResume or tap causes a single
            // notifyDataSetChanged.
            if (CAMERA_LIST_REFRESH) {
                CAMERA_LIST_REFRESH = false;
                adapter.notifyDataSetChanged();
            }
        }else{
            // With no SDK cameras the placeholder image is shown; the progress bar is left as it
            // was.
            viewHolder.noDeviceImage.setVisibility(View.VISIBLE);
            viewHolder.myListView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_camera, container, false);

        // The holder survives view recreation, but its fields are rebound to the newly inflated
        // views each time.
        if(viewHolder == null){
            viewHolder = new ViewHolder();
        }
        viewHolder.myListView = rootView.findViewById(R.id.device_listView);
        viewHolder.noDeviceImage = rootView.findViewById(R.id.fragment_camera_no_device);
        viewHolder.progressBar = rootView.findViewById(R.id.fragment_camera_progressBar);

        viewHolder.myListView.setOnItemClickListener(new OnSingleClickItemListener() {
            @Override
            public void onSingleClick(View v, int position) {
                // The tapped position indexes the SDK list directly, so the adapter's order must
                // match that list.
                DeviceBean device = itkCameraSDK.getDeviceInfoBeanList().get(position);
                if( device == null) return;
                // A status of 0 is treated as offline, and a toast is shown instead of opening
                // video.
                if (device.getStatus() == 0) {
                    Toast.makeText(mContext, R.string.itk_media_live_dev_offline, Toast.LENGTH_SHORT).show();
                    return;
                }


                String sid = device.getSid();
                if (sid.equals("")) return;
                Log.i("Entering Camera", "Sid : " + sid);

                // A sid with no DeviceManager id aborts the tap and asks DeviceManager to reload
                // its devices.
                if (DeviceManager.getSharedManager().getDeviceIdByCameraSid(sid).isEmpty()) {
                    DeviceManager.getSharedManager().updateDeviceList();
                    return;
                }

                String cameraId = DeviceManager.getSharedManager().getDeviceIdByCameraSid(sid);
                if (cameraId.isEmpty()) {
                    DeviceManager.getSharedManager().updateDeviceList();
                }
                String cameraName = DeviceManager.getSharedManager().getDeviceNameByCameraSid(sid);

                CameraModelBean bean = new CameraModelBean();
                // Characters 5 and 6 of the device id give the type code, so the id must be at
                // least 7 characters long. An id whose code reads "30" turns shake on.
                String deviceType = DeviceManager.getSharedManager().getDeviceIdByCameraSid(sid).substring(5, 7);
                bean.setHideSpeaker("0");   //hide speaker
                bean.setHideMicrophone("0");    //hide microphone
                // Codes 30, 34 and 36 turn shake on; codes 32, 33 and 35 hide the speaker and
                // microphone; any other code gives "0" for all three.
                bean.setIsShake(deviceType.equals("30") || deviceType.equals("34") || deviceType.equals("36") ? "1" : "0");
                bean.setHideSpeaker(deviceType.equals("32") || deviceType.equals("33") || deviceType.equals("35") ? "1" : "0");
                bean.setHideMicrophone(deviceType.equals("32") || deviceType.equals("33") || deviceType.equals("35") ? "1" : "0");

                itkVideoView.playRealTimeVideoOfDevice(sid, cameraName, bean);
                // Makes the next applyCameraList redraw the adapter after the video view is used.
                CAMERA_LIST_REFRESH = true;
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("Camera list ", "On attach");

        // Resetting to 0 makes the first tick count 1, so a login or a list fetch happens at once;
        // removing callbacks first keeps a single chain of Routine running.
        routine_count = 0;
        mHandler.removeCallbacks(Routine);
        mHandler.post(Routine);
        REQUIRED_NEW_LIST = true;
    }

    @Override
    public void normalMode() {
        super.normalMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("Camera fragment", "On resume");
        // Forces an adapter redraw, restarts the loop and redraws the list from whatever the SDK
        // already holds.
        CAMERA_LIST_REFRESH = true;
        mHandler.removeCallbacks(Routine);
        mHandler.post(Routine);
        applyCameraList();

    }

    @Override
    public void onStop() {
        Log.i("Camera fragment", "On stop");
        // Stops the loop; onAttach or onResume starts it again.
        mHandler.removeCallbacks(Routine);
        super.onStop();
    }

    @Override
    public int getIcon(boolean is_active) {
        // Picks the on or off camera drawable from the active flag.
        return is_active ? R.drawable.cam_on : R.drawable.cam_off;
    }


}
