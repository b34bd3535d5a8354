/*
 * Shows one scene's name, icon and ordered list of device actions, and edits the name and icon.
 * onCreate takes the "sceneId" extra, looks the scene up through QuavonexAPI.getSceneById, then
 * builds the views, the adapter, the list, the click listeners and the first values, in that
 * order. While the activity is resumed, refreshRunnable asks the server for the scene every 7
 * seconds. Replies come back through onSuccessWithJson into getData, which refills the list the
 * adapter already holds and updates the icon. sceneId and currentScene are static, so every
 * instance of the activity reads and overwrites the same pair.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bumptech.glide.Glide;

import hk.com.quavonex.netzhome.Adapter.SceneActionListAdapter;
import hk.com.quavonex.netzhome.Adapter.SimpleItemTouchHelperCallback;
import hk.com.quavonex.netzhome.Api.QuavonexAPI;
import hk.com.quavonex.netzhome.Fragment.BubbleSelectSceneIconFragment;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.Model.NexusWPDevice;
import hk.com.quavonex.netzhome.Model.Scene;
import hk.com.quavonex.netzhome.Model.SceneAction;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.RenameDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SceneDetailActivity extends LocalizationActivity implements QuavonexAPI.Callback, View.OnClickListener, SceneActionListAdapter.OnStartDragListener {
    /**
     * Static, so a newer instance replaces the values an older one still uses; getData and the
     * rename dialog both read currentScene.
     */
    static String sceneId;
    static Scene currentScene;
    Context mContext;
    QuavonexAPI quavonexAPI;
    ViewHolder viewHolder;
    /**
     * The adapter is given this same list object, so getData clears and refills it in place
     * instead of assigning a new list.
     */
    ArrayList<SceneAction> sceneActions;
    SceneActionListAdapter sceneActionListAdapter;
    LinearLayoutManager layoutManager;
    SimpleItemTouchHelperCallback mItemTouchHelper;
    /**
     * The icon number last drawn by setIconRes.
     */
    int iconNum;

    ItemTouchHelper itemTouchHelper;
    private class ViewHolder {
        EditText editText_name;
        ImageView icon;
        RecyclerView recyclerView;
        LinearLayout name_ll;
        ImageView backBtn;
    }

    Handler handler;
    /**
     * Each run refreshes, then schedules itself again 7000 ms later; removeCallbacks first keeps
     * at most one copy pending.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
            if(handler != null){
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, 7000);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_detail);
        mContext = this;
        // The handler uses the main looper, so refreshRunnable and its API calls start on the UI
        // thread.
        if(handler == null)
            handler = new Handler(Looper.getMainLooper());
        quavonexAPI = new QuavonexAPI(this);
        sceneActions = new ArrayList<>();
        // Missing extras make bundle null, and the resulting exception is only printed. When
        // sceneId is null, finish() is called, but the rest of onCreate still runs with the old
        // static currentScene.
        try {
            Bundle bundle;
            bundle = getIntent().getExtras();
            sceneId = bundle.getString("sceneId");
            if(sceneId != null)
                currentScene = QuavonexAPI.getSceneById(sceneId);
            else
                finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(viewHolder == null)
            viewHolder = new ViewHolder();
        // initAdapter must come before initRecyclerView, which hands sceneActionListAdapter to
        // both the RecyclerView and the touch callback; reversed, both would get null.
        initView();
        initAdapter();
        initRecyclerView();
        initListeners();
        initData();
    }

    /**
     * The icon is stored on the scene as a string and parsed as an int. A null scene or a failed
     * parse jumps to the catch, and setSceneId is then skipped too.
     */
    private void initData() {
        try {
            if(viewHolder.editText_name != null)
                viewHolder.editText_name.setText(currentScene.getName());
            if(viewHolder.icon != null)
                setIconRes(Integer.parseInt(currentScene.getIcon()));
            sceneActionListAdapter.setSceneId(sceneId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        viewHolder.editText_name = findViewById(R.id.scene_detail_editText_name);
        viewHolder.icon = findViewById(R.id.scene_detail_icon);
        viewHolder.recyclerView = findViewById(R.id.scene_detail_recyclerView);
        viewHolder.backBtn  = findViewById(R.id.scene_detail_backBtn);
        viewHolder.name_ll = findViewById(R.id.scene_setting_name_ll);
    }

    private void initListeners() {
        if(viewHolder.backBtn != null)
            viewHolder.backBtn.setOnClickListener(this);
        if(viewHolder.icon != null)
            viewHolder.icon.setOnClickListener(this);
        if(viewHolder.name_ll != null)
            viewHolder.name_ll.setOnClickListener(this);
    }

    private void initRecyclerView() {
        if(viewHolder.recyclerView != null) {
            viewHolder.recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
            viewHolder.recyclerView.setLayoutManager(layoutManager);

            // ItemTouchHelper passes drag and swipe gestures on the list rows to the callback that
            // wraps the adapter.
            mItemTouchHelper = new SimpleItemTouchHelperCallback(sceneActionListAdapter);
            itemTouchHelper = new ItemTouchHelper(mItemTouchHelper);
            itemTouchHelper.attachToRecyclerView(viewHolder.recyclerView);

            viewHolder.recyclerView.setScrollContainer(false);
            viewHolder.recyclerView.setNestedScrollingEnabled(false);

            viewHolder.recyclerView.setAdapter(sceneActionListAdapter);
            DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(this,
                    DividerItemDecoration.VERTICAL);
            mDividerItemDecoration.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.divider));
            viewHolder.recyclerView.addItemDecoration(mDividerItemDecoration);
        }
    }

    private void initAdapter() {
        sceneActionListAdapter = new SceneActionListAdapter(mContext, sceneActions, this);
    }

    private void refresh() {
        viewScene();
    }

    /**
     * With a scene, that scene alone is requested; with none, the whole scene list is.
     * onSuccessWithJson processes only onViewScene and onUpdateScene results.
     */
    private void viewScene() {
        if(currentScene != null)
            quavonexAPI.viewScene(currentScene.getId());
        else
            quavonexAPI.listScene();
    }

    /**
     * Runs only when the reply has "sceneActions". The list is cleared, the action array is also
     * stored on currentScene, and each element becomes a SceneAction holding its id, its actions
     * string, the scene id and a device object. An exception partway through leaves the list
     * partly filled and skips notifyDataSetChanged; a null currentScene throws before any action
     * is added.
     */
    private void getData(JSONObject obj) {
        try {
            if(!obj.isNull("sceneActions")) {
                sceneActions.clear();
                String scene_action_json = obj.getString("sceneActions");
                JSONArray scene_action_array = new JSONArray(scene_action_json);
                currentScene.setActionsJson(scene_action_array);
                for (int i = 0; i < scene_action_array.length(); i++) {
                    SceneAction data = new SceneAction();
                    JSONObject scene_action = scene_action_array.getJSONObject(i);
                    data.setActionId(scene_action.getString("id"));
                    data.setActions(scene_action.getString("actions"));
                    data.setSceneId(sceneId);
                    NexusDevice deviceInAction;
                    // Characters 5 and 6 of the device id pick the class, e.g. "12345XY9" gives
                    // "XY". Sockets and lights become NexusWPDevice; sensors and every other type
                    // become NexusDevice. An id shorter than 7 characters throws and ends parsing.
                    switch (DeviceManager.checkDeviceTypeByProductCode(scene_action.getJSONObject("userdevice").getString("id").substring(5, 7))) {
                        case DeviceSocket: {
                            deviceInAction = new NexusWPDevice(scene_action.getJSONObject("userdevice"));
                            break;
                        }
                        case DeviceLight: {
                            deviceInAction = new NexusWPDevice(scene_action.getJSONObject("userdevice"));
                            break;
                        }
                        case DeviceSensor: {
                            deviceInAction = new NexusDevice(scene_action.getJSONObject("userdevice"));
                            break;
                        }
                        default: {
                            deviceInAction = new NexusDevice(scene_action.getJSONObject("userdevice"));
                        }
                    }
                    data.setNexusDevice(deviceInAction);
                    sceneActions.add(data);
                }
                // The rebuilt list is also handed to the API object.
                quavonexAPI.setSceneActions(sceneActions);
                if(sceneActionListAdapter != null) {
                    for(SceneAction sa : sceneActions) {
                        Log.v("sceneActionsId", sa.getNexusDevice().user_device_id);
                    }
                    sceneActionListAdapter.notifyDataSetChanged();
                }
            }
            // Checked separately, so an icon in the reply is applied even when "sceneActions" is
            // absent.
            if(!obj.isNull("icon"))
                setIconRes(Integer.parseInt(obj.getString("icon")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No plain success type is handled here.
     */
    @Override
    public void onSuccess(QuavonexAPI.QuavonexAPICallback type) {
        switch (type) {
            default:
                break;
        }
    }

    @Override
    public void onSuccessWithJson(QuavonexAPI.QuavonexAPICallback type, JSONObject result) {
        // View and update replies are both parsed by getData. So after setIcon, the new icon is
        // drawn only once the onUpdateScene reply arrives.
        switch (type) {
            case onViewScene:
                getData(result);
                break;
            case onUpdateScene:
                getData(result);
                break;
            default: {

            }
        }
    }

    /**
     * Failures are ignored; the refresh loop keeps running and tries again on the next tick.
     */
    @Override
    public void onFail(QuavonexAPI.QuavonexAPICallback type) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scene_setting_name_ll:
            // Tapping the name row or the name field opens the same rename dialog.
            case R.id.scene_detail_editText_name: {
                // onRename updates the visible field and the cached scene, which pre-fills the next
                // rename. The dialog is given the scene id and the SceneName API type.
                RenameDialog dialog = new RenameDialog(mContext, currentScene.getName(), currentScene.getId(), null, RenameDialog.RenameAPIType.SceneName, new RenameDialog.DialogInterface() {
                    @Override
                    public void onRename(String new_name) {
                        currentScene.setName(new_name);
                        viewHolder.editText_name.setText(new_name);
                    }
                });
                dialog.show();
            }
            break;
            case R.id.scene_detail_backBtn: {
                this.finish();
            }
            break;
            // The icon picker is added over the content view and pushed on the back stack under
            // its class string, so Back removes it.
            case R.id.scene_detail_icon: {
                BubbleSelectSceneIconFragment dialogFragment = new BubbleSelectSceneIconFragment();
                getFragmentManager()
                        .beginTransaction()
                        .add(android.R.id.content, dialogFragment, BubbleSelectSceneIconFragment.class.toString())
                        .addToBackStack(BubbleSelectSceneIconFragment.class.toString())
                        .commit();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Nothing is done here; row dragging goes through the ItemTouchHelper attached in
     * initRecyclerView.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {

    }

    /**
     * Callbacks are removed before posting, so returning to the screen starts one refresh at once
     * and never two chains.
     */
    @Override
    public void onResume(){
        super.onResume();
        if(handler != null) {
            handler.removeCallbacks(refreshRunnable);
            handler.post(refreshRunnable);
        }
    }

    /**
     * Stops further refreshes; a request already sent can still reply through onSuccessWithJson.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(handler != null)
            handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Sends only the icon; the name argument is null. The view is not changed here, only when the
     * update reply reaches getData.
     */
    public void setIcon(int iconNum) {
        quavonexAPI.updateScene(currentScene.getId(), null, Integer.toString(iconNum));
    }

    /**
     * The image comes from the placeholder, Scene.getSceneIcon(iconNum), sized to 80 by 80; the
     * load source itself is an empty string.
     */
    public void setIconRes(int iconNum) {
        this.iconNum = iconNum;
        Glide.with(this)
                .load("")
                .override(80, 80)
                .fitCenter()
                .placeholder(Scene.getSceneIcon(iconNum))
                .into(viewHolder.icon);
    }

}
