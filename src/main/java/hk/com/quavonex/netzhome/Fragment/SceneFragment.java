/*
 * Shows the user's scenes in a two-column grid, loads them through QuavonexAPI, and switches
 * between a normal mode and three edit modes: reorder, delete and edit. onCreate builds the API
 * object and the adapter. onCreateView inflates the layout, sets up the grid with drag support and
 * the click listeners, and fills the greeting. onResume returns to normal mode and asks for the
 * list; the onListScene success then refills the shared scenes list and redraws the grid. The
 * flags isDragging, isDeleting and isEditing decide which header buttons show. The done/delete
 * button commits the pending change and then leaves edit mode through the static quitEditMode
 * flag, which normalMode reads and clears.
 */
package hk.com.quavonex.netzhome.Fragment;

import UI.Layout_Tools.UIListeners;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import hk.com.quavonex.netzhome.Activity.CreateSceneActivity;
import hk.com.quavonex.netzhome.Adapter.SceneListAdapter;
import hk.com.quavonex.netzhome.Adapter.SimpleItemTouchHelperCallback;
import hk.com.quavonex.netzhome.Api.QuavonexAPI;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.Scene;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.DeleteDialog;
import hk.com.quavonex.netzhome.utils.SPUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * API results come back through onSuccess and onFail, and drag requests from the adapter come in
 * through onStartDrag.
 */
public class SceneFragment extends Tag_fragment_base implements QuavonexAPI.Callback, SceneListAdapter.OnStartDragListener, View.OnClickListener {
    Context mContext;
    private ViewHolder viewHolder;
    /**
     * This is the list handed to the adapter in onCreate; updateViews clears and refills this same
     * object instead of replacing it, and getSelectedScenes reads each item's isSelected flag.
     */
    private ArrayList<Scene> scenes;
    /**
     * Held per instance; each onCreate sets it to a new QuavonexAPI whose callback is this
     * fragment.
     */
    private QuavonexAPI quavonexAPI;
    SceneListAdapter sceneListAdapter;
    /**
     * refresh does nothing while this is false; onCreate sets it true.
     */
    boolean isOpenScene = true;
    ItemTouchHelper itemTouchHelper;
    RecyclerView.LayoutManager layoutManager;
    SimpleItemTouchHelperCallback mItemTouchHelper;
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Each bottom-sheet option sets exactly one of these and clears the other two. If any is true,
     * updateBtns shows textBtn in place of the edit and add buttons. refresh is blocked while
     * dragging or deleting but not while editing.
     */
    boolean isEditing, isDeleting, isDragging;
    /**
     * Static, so one value is shared by every instance; normalMode resets the adapter and mode
     * flags only while it is true, then always clears it.
     */
    public static boolean quitEditMode;

    //******************************************************************************************
    public static SceneFragment newInstance() {
        // The arguments bundle is empty; the fragment reads no arguments.
        SceneFragment fragment = new SceneFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    //******************************************************************************************
    private void updateBtns(){
        // Any active mode gives the single textBtn (done or delete icon); normal mode gives the
        // edit and add buttons. This needs viewHolder, so it must not run before onCreateView.
        if(isDragging || isDeleting || isEditing) {
            viewHolder.editBtn.setVisibility(View.GONE);
            viewHolder.textBtn.setVisibility(View.VISIBLE);
            viewHolder.addBtn.setVisibility(View.GONE);
        }else{
            viewHolder.editBtn.setVisibility(View.VISIBLE);
            viewHolder.textBtn.setVisibility(View.GONE);
            viewHolder.addBtn.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void normalMode() {
        super.normalMode();
        if(quitEditMode){
            sceneListAdapter.normalMode();
            sceneListAdapter.notifyDataSetChanged();
            isDragging = false;
            isDeleting = false;
            isEditing = false;
        }
        quitEditMode = false;
        updateBtns();
    }
    // ================================================================================================================================================
    @Override
    public void onBackPress() {
        super.onBackPress();
        // In any edit mode, back leaves that mode and keeps the screen; only in normal mode does
        // it finish the hosting activity.
        if (isDragging|| isDeleting || isEditing) {
            quitEditMode = true;
            normalMode();
        }else{
            getActivity().finish();
        }

    }

    // ================================================================================================================================================
    @Override
    public void onSuccess(QuavonexAPI.QuavonexAPICallback callback) {
        // A saved scene order is followed by a fresh listScene call, so the grid shows the order
        // as stored rather than the local drag result.
        switch (callback) {
            case onListScene:
                Log.v("quavonexAPI", "onListScene");
                updateViews();
                break;
            case onUpdateSceneOrder:
                refresh();
                break;
        }
    }

    // ================================================================================================================================================
    @Override
    public void onFail(QuavonexAPI.QuavonexAPICallback callback) {
        // Only a failed list load is reported to the user; other failed calls are ignored here.
        switch (callback){
            case onListScene:
                Toast.makeText(mContext, R.string.camera_server_error, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    // ================================================================================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The adapter is created here, before any view exists, so setRecyclerView can attach it
        // when onCreateView runs.
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        isOpenScene = true;
        quavonexAPI = new QuavonexAPI(this);
        if(scenes == null){
            scenes = new ArrayList<>();
        }
        scenes = quavonexAPI.getSceneList();
        sceneListAdapter = new SceneListAdapter(mContext, scenes, this);
    }

    // ================================================================================================================================================
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    // ================================================================================================================================================
    private void initView(View view) {
        // The holder is kept across view recreations and its fields are overwritten each time. Any
        // lookup may be null if the layout lacks that id, which is why later code checks each view
        // before use.
        if(viewHolder == null) {
            viewHolder = new ViewHolder();
        }
        viewHolder.nickName = (TextView)view.findViewById(R.id.fragment_scene_username);

        viewHolder.recyclerView = (RecyclerView)view.findViewById(R.id.fragment_scene_recyclerView);
        viewHolder.addBtn = (ImageView)view.findViewById(R.id.fragment_scene_addBtn);
        viewHolder.editBtn = (ImageView)view.findViewById(R.id.fragment_scene_settingBtn);
        viewHolder.textBtn = (ImageView)view.findViewById(R.id.fragment_scene_textBtn);
        viewHolder.shader = (LinearLayout) view.findViewById(R.id.fragment_scene_shader);
        viewHolder.button_ll = (LinearLayout)view.findViewById(R.id.fragment_scene_button_ll);
        viewHolder.fragment_scene_add_layout = (LinearLayout)view.findViewById(R.id.fragment_scene_add_layout);
        // The grid, its layout manager and the drag helper are set up only when the layout
        // contains the recycler view.
        if(viewHolder.recyclerView != null) {
            setRecyclerView();
        }
    }

    // ================================================================================================================================================
    private void initListener() {
        // The fragment itself handles all four clicks in onClick, switching on the view id.
        if(viewHolder.addBtn != null) {
            viewHolder.addBtn.setOnClickListener(this);
        }
        if(viewHolder.editBtn != null) {
            viewHolder.editBtn.setOnClickListener(this);
        }
        if(viewHolder.textBtn != null) {
            viewHolder.textBtn.setOnClickListener(this);
        }
        if(viewHolder.fragment_scene_add_layout != null){
            viewHolder.fragment_scene_add_layout.setOnClickListener(this);
        }
        // Adds pressed-state feedback to the add and edit buttons only.
        UIListeners.setBtnOnTouch(mContext, R.color.transparent_gray, viewHolder.addBtn, viewHolder.editBtn);

    }

    // ================================================================================================================================================
    private void setUserName() {
        // The nickname is used unless it is empty or the literal text "null", in which case the
        // stored username is used. App "112" shows the bare name, app "200" sets empty text, and
        // every other app id prefixes the welcome_hi string plus a space. Any exception is printed
        // and the label stays as it was.
        try {
            String userName = SPUtils.getString(mContext, "NICKNAME");
            if (viewHolder.nickName != null && !userName.isEmpty() && !userName.equals("null")) {
                String text = "";
                switch (Common.AppID){
                    case "112":
                        text = SPUtils.getString(mContext, "NICKNAME");
                        break;
                    case "200":
                        // no greeting text for this app
                        break;
                    default:
                        text= getResources().getString(R.string.welcome_hi) + " " + SPUtils.getString(mContext, "NICKNAME");
                        break;
                }
                viewHolder.nickName.setText(text );
            }else{
                String text = "";
                switch (Common.AppID){
                    case "112":
                        text = SPUtils.getString(mContext, "USERNAME");
                        break;
                    case "200":
                        // no greeting text for this app
                        break;
                    default:
                        text = getResources().getString(R.string.welcome_hi) + " " + SPUtils.getString(mContext, "USERNAME");
                        break;
                }
                viewHolder.nickName.setText(text );
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ================================================================================================================================================
    private void setRecyclerView() {
        // The grid does not take part in nested scrolling and shows no scroll bars.
        viewHolder.recyclerView.setNestedScrollingEnabled(false);
        viewHolder.recyclerView.setVerticalScrollBarEnabled(false);
        viewHolder.recyclerView.setHorizontalScrollBarEnabled(false);
        // Two columns filled row by row: scenes 0 and 1 share the first row, 2 and 3 the second,
        // and so on.
        layoutManager = new GridLayoutManager(mContext, 2, RecyclerView.VERTICAL, false);
        viewHolder.recyclerView.setLayoutManager(layoutManager);
        viewHolder.recyclerView.setAdapter(sceneListAdapter);

        // The touch callback wraps the adapter so drag moves reach it; itemTouchHelper must exist
        // before onStartDrag can be called.
        mItemTouchHelper = new SimpleItemTouchHelperCallback(sceneListAdapter);
        itemTouchHelper = new ItemTouchHelper(mItemTouchHelper);
        itemTouchHelper.attachToRecyclerView(viewHolder.recyclerView);
        viewHolder.recyclerView.setAdapter(sceneListAdapter);
        RecyclerView.ItemAnimator itemAnimator = viewHolder.recyclerView.getItemAnimator();
        // Turning off change animations keeps rebinding items, such as toggling selection, from
        // cross-fading.
        if (itemAnimator instanceof SimpleItemAnimator) {
            Log.v("SimpleItemAnimator", "setSupportsChangeAnimations");
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    // ================================================================================================================================================
    private void updateViews(){
        // The list is emptied and refilled in place, so the object given to the adapter in
        // onCreate stays the one it shows.
        if(scenes != null){
            scenes.clear();
        }else{
            scenes = new ArrayList<>();
        }
        scenes.addAll(quavonexAPI.getSceneList());
        Log.v("getSceneList",quavonexAPI.getSceneList().toString());
        sceneListAdapter.notifyDataSetChanged();
        // With no scenes, the add prompt replaces the grid; tapping it opens scene creation.
        // Otherwise the grid is shown and the prompt hidden.
        if(scenes.size() == 0 ){
            if(viewHolder.fragment_scene_add_layout != null) {
                viewHolder.fragment_scene_add_layout.setVisibility(View.VISIBLE);
            }
            if(viewHolder.recyclerView != null) {
                viewHolder.recyclerView.setVisibility(View.GONE);
            }
        }else{
            if(viewHolder.fragment_scene_add_layout != null) {
                viewHolder.fragment_scene_add_layout.setVisibility(View.GONE);
            }
            if(viewHolder.recyclerView != null) {
                viewHolder.recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    // ================================================================================================================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before listeners are attached and before the greeting is set, because
        // both of those read viewHolder.
        View ContentView = inflater.inflate(R.layout.fragment_scene, container, false);
        initView(ContentView);
        initListener();
        setUserName();
        return ContentView;
    }

    // ================================================================================================================================================
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // ================================================================================================================================================
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    // ================================================================================================================================================
    @Override
    public void onDetach() {
        super.onDetach();

    }

    // ================================================================================================================================================
    public void refresh() {
        // Loading is skipped during reorder or delete so a reload cannot overwrite the order or
        // selection being changed. The result arrives later through onSuccess or onFail.
        if(!isOpenScene){
            return;
        }
        if (!isDragging && !isDeleting && quavonexAPI != null) {
            quavonexAPI.listScene();
        }
    }
    // ================================================================================================================================================
    @Override
    public void onResume() {
        // normalMode comes first so the buttons match the current flags; the list then reloads
        // every time the fragment returns, for example after CreateSceneActivity closes.
        super.onResume();
        normalMode();
        refresh();
    }

    // ================================================================================================================================================
    @Override
    public void onPause() {
        super.onPause();
    }

    // ================================================================================================================================================
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter when a drag should start on the given item; it relies on
        // itemTouchHelper created in setRecyclerView.
        itemTouchHelper.startDrag(viewHolder);
    }

    // ================================================================================================================================================
    @Override
    public void onSuccessWithJson(QuavonexAPI.QuavonexAPICallback callback, JSONObject jsonObject) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The header add button and the empty-list prompt both open scene creation.
            case R.id.fragment_scene_addBtn:case R.id.fragment_scene_add_layout:
                startActivity(new Intent(mContext, CreateSceneActivity.class));
                break;
            case R.id.fragment_scene_settingBtn:
                // With no scenes, the settings button does nothing, since every option needs at
                // least one item.
                if(sceneListAdapter.getItemCount() == 0){
                    return;
                }
                // A new sheet is built on every tap. Each of its three options checks again for an
                // empty list, switches the adapter and flags into one mode, and dismisses the
                // sheet.
                mBottomSheetDialog = new BottomSheetDialog(mContext);
                View sheetView = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet_layout_scene, null);
                sheetView.findViewById(R.id.bottom_sheet_editOrder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(sceneListAdapter.getItemCount() == 0){
                            mBottomSheetDialog.dismiss();
                            return;
                        }
                        sceneListAdapter.setDragging(true);
                        isDragging = true;
                        isDeleting = false;
                        isEditing = false;
                        mBottomSheetDialog.dismiss();
                        // Selection is cleared both through the API and on every local scene, so a
                        // new mode starts with nothing marked.
                        quavonexAPI.clearSceneFlag();
                        for (Scene scene: scenes){
                            scene.setSelected(false);
                        }
                        updateBtns();
                        // Reorder and edit show the done icon on textBtn, while delete shows the
                        // delete icon.
                        viewHolder.textBtn.setImageResource(R.drawable.done);
                    }
                });
                sheetView.findViewById(R.id.bottom_sheet_deleteDevice).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(sceneListAdapter.getItemCount() == 0){
                            mBottomSheetDialog.dismiss();
                            return;
                        }
                        sceneListAdapter.setDelete(true);
                        isDragging = false;
                        isDeleting = true;
                        isEditing = false;

                        mBottomSheetDialog.dismiss();
                        quavonexAPI.clearSceneFlag();
                        for (Scene scene: scenes){
                            scene.setSelected(false);
                        }
                        updateBtns();
                        viewHolder.textBtn.setImageResource(R.drawable.delete);
                    }
                });
                sheetView.findViewById(R.id.bottom_sheet_editScene).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(sceneListAdapter.getItemCount() == 0){
                            mBottomSheetDialog.dismiss();
                            return;
                        }
                        sceneListAdapter.setEdit(true);
                        isDragging = false;
                        isDeleting = false;
                        isEditing = true;
                        mBottomSheetDialog.dismiss();
                        quavonexAPI.clearSceneFlag();
                        for (Scene scene: scenes){
                            scene.setSelected(false);
                        }
                        updateBtns();
                        viewHolder.textBtn.setImageResource(R.drawable.done);
                    }
                });

                mBottomSheetDialog.setContentView(sheetView);
                mBottomSheetDialog.show();
                break;
            case R.id.fragment_scene_textBtn:
                // In reorder mode the adapter's current order, including any drags, is sent to the
                // server; onUpdateSceneOrder then triggers a reload.
                if(isDragging) {
                    Log.v("updateSceneOrder", sceneListAdapter.getScenes().toString());
                    quavonexAPI.updateSceneOrder(sceneListAdapter.getScenes());
                }
                // The dialog opens only when the adapter reports at least one selection. It
                // receives the scenes whose isSelected flag is set and reloads the list after
                // deletion.
                if(isDeleting && sceneListAdapter.getSelectedScenes().size() > 0){
                    DeleteDialog deleteDialog = new DeleteDialog(mContext, getSelectedScenes(), "", DeleteDialog.DELETE_TYPE.Scenes, new DeleteDialog.DialogInterface(){
                        @Override
                        public void onDelete() {
                            refresh();
                        }
                    });
                    deleteDialog.show();
                }
                // Setting the flag first makes normalMode reset the adapter and clear all three
                // modes. This runs even when nothing was selected, so pressing delete with no
                // selection simply leaves delete mode.
                quitEditMode = true;
                normalMode();
                break;
        }
    }
    private ArrayList<Scene> getSelectedScenes(){
        // Keeps list order and returns an empty list when nothing is selected.
        ArrayList<Scene> selectedScenes = new ArrayList<>();
        for (Scene s: this.scenes){
            if(s.isSelected){
                selectedScenes.add(s);
            }
        }
        return selectedScenes;
    }
    //----------------------------------------------------------------------------------------------
    //--- ViewHolder
    //----------------------------------------------------------------------------------------------
    private class ViewHolder {
        LinearLayout comingSoon;
        LinearLayout fragment_scene_add_layout;
        RecyclerView recyclerView;
        ImageView addBtn, editBtn, textBtn;
        TextView nickName;
        LinearLayout shader;
        LinearLayout button_ll;
    }
    public void updateNickName() {
        // Lets callers redraw the greeting, for example after the stored nickname changes; it only
        // takes effect after onCreateView has filled viewHolder.
        setUserName();
    }
}
