/*
 * Shows the rooms of one selected home, also called a place group, in a two-column grid, with that
 * home's name and picture above it. Data arrives through QuavonexAPI callbacks: refresh asks for
 * the home list, onSuccess(onListPlace) stores it and calls setActivatedItem, which asks for that
 * home's rooms, and onSuccess(onListRoom) refills room_list for the adapter. A main-thread handler
 * reruns refresh every 30 seconds between onResume and onPause. The settings button's bottom sheet
 * puts the grid into reorder or delete mode, the text button then saves the order or opens a
 * delete dialog, and normalMode restores the toolbar. refresh does nothing while either mode is
 * on.
 */
package hk.com.quavonex.netzhome.Fragment;

import UI.Layout_Tools.UIListeners;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import hk.com.quavonex.netzhome.Activity.AddHomeActivity;
import hk.com.quavonex.netzhome.Activity.AddRoomActivity;
import hk.com.quavonex.netzhome.Activity.HomeSettingActivity;
import hk.com.quavonex.netzhome.Activity.MenuActivity;
import hk.com.quavonex.netzhome.Adapter.RoomListAdapter;
import hk.com.quavonex.netzhome.Adapter.SimpleItemTouchHelperCallback;
import hk.com.quavonex.netzhome.Api.QuavonexAPI;
import hk.com.quavonex.netzhome.BuildConfig;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.PlaceGroup;
import hk.com.quavonex.netzhome.Model.PlaceGroupRoom;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.DeleteDialog;
import hk.com.quavonex.netzhome.utils.MyProgressDialog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class RoomFragment extends Tag_fragment_base implements RoomListAdapter.OnStartDragListener, QuavonexAPI.Callback, View.OnClickListener {
    /**
     * Static, so it is shared by every instance; each onCreateView replaces it with an API object
     * whose callback is the newest fragment.
     */
    private static QuavonexAPI quavonexAPI;
    ArrayList<PlaceGroup> placeGroups;
    /**
     * The adapter is built from this list object, so onListRoom clears and refills it in place and
     * then notifies the adapter instead of assigning a new list.
     */
    ArrayList<PlaceGroupRoom> room_list = new ArrayList<PlaceGroupRoom>();
    FragmentManager fragmentManager;
    RoomListAdapter roomListAdapter;

    ItemTouchHelper itemTouchHelper;
    SimpleItemTouchHelperCallback mItemTouchHelper;
    ViewHolder viewHolder;
    MyProgressDialog myProgressDialog;
    Context mContext;
    BottomSheetDialog mBottomSheetDialog;
    /**
     * Index into placeGroups of the home on screen; onListPlace resets it to 0 when the new list
     * is too short for it.
     */
    int activatedItem = 0;
    /**
     * Set by the bottom sheet, with at most one true at a time, and both cleared by normalMode;
     * they block refresh and decide what back and the text button do.
     */
    boolean isEditing, isDeleting;

    /**
     * Placeholder drawable for home pictures; onCreate and onViewCreated overwrite it according to
     * Common.AppID.
     */
    int backgroundResId = R.drawable.device_background;

    Handler handler;
    /**
     * Runs refresh, then reschedules itself; removing pending copies first keeps only one run
     * queued, so repeated posts do not stack up extra refresh cycles.
     */
    Runnable refreshHomeRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
            if(handler != null) {
                handler.removeCallbacks(refreshHomeRunnable);
                // 30 * 1000 ms, so one reload every 30 seconds.
                handler.postDelayed(refreshHomeRunnable, 30 * 1000);
            }
        }
    };

    public static RoomFragment newInstance() {
        RoomFragment fragment = new RoomFragment();
        return fragment;
    }

    /**
     * Stores the index even when it is out of range, but only a valid index triggers the room
     * request (answered in onSuccess as onListRoom) and updates the name and picture. With 2
     * homes, index 2 is stored and nothing else happens.
     */
    public void setActivatedItem(int activatedItem) {
        this.activatedItem = activatedItem;
        if(placeGroups != null && placeGroups.size() > 0 && placeGroups.size() > this.activatedItem) {
            quavonexAPI.listPlaceGroupRoom(placeGroups.get(this.activatedItem).getId());
            viewHolder.homeText.setText(placeGroups.get(this.activatedItem).getName());
            String url = placeGroups.get(activatedItem).getImage();
            if (url != null) {
                // The image value is treated as a local file path; a missing or zero-length file
                // counts as having no picture.
                File file = new File(url);

                if (!file.exists() || file.length() == 0) {
                    // With SHOW_DEFAULT_ROOM_PIC off the picture is cleared; with it on, Glide is
                    // given backgroundResId as placeholder.
                    if (!BuildConfig.SHOW_DEFAULT_ROOM_PIC) {
                        viewHolder.homeImage.setImageDrawable(null);
                    } else {
                        Glide.with(mContext).load("").centerCrop().placeholder(backgroundResId).dontAnimate().into(viewHolder.homeImage);
                    }
                } else {
                    // Loads asynchronously into a SimpleTarget that puts the decoded bitmap
                    // straight onto homeImage once it is ready.
                    Glide.with(mContext)
                            .load(url)
                            .asBitmap()
                            .dontAnimate()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    viewHolder.homeImage.setImageBitmap(resource);
                                }
                            });

                    Log.v("glide", url);
                }
            } else {
                if (BuildConfig.SHOW_DEFAULT_ROOM_PIC) {
                    Glide.with(mContext).load("").centerCrop().placeholder(backgroundResId).dontAnimate().into(viewHolder.homeImage);
                } else {
                    viewHolder.homeImage.setImageDrawable(null);
                }
            }
        }
    }

    @Override
    public void onSuccess(QuavonexAPI.QuavonexAPICallback callback) {
        Log.v("onSuccess", "" + callback);
        switch (callback) {
            case onListPlace:
                hideProgressDialog();
                if(placeGroups == null) {
                    placeGroups = new ArrayList<>();
                }
                placeGroups =  quavonexAPI.getPlaceGroups();
                // Keeps the current home when its index is still valid; otherwise falls back to
                // the first home. Example: activatedItem 2 with a new list of 2 homes resets it to
                // 0.
                if(placeGroups != null && placeGroups.size() > activatedItem) {
                    viewHolder.homeText.setText(placeGroups.get(activatedItem).getName());
                } else {
                    activatedItem = 0;
                }

                // With no homes, the grid is hidden and the add layout shows the add-home text; a
                // tap on that layout then opens AddHomeActivity, since onClick sees no homes.
                if (placeGroups == null || placeGroups.isEmpty()) {
                    viewHolder.homeText.setText("");
                    viewHolder.addLayout.setVisibility(View.VISIBLE);
                    viewHolder.addLayout_text.setText(R.string.home_addHome_add);
                    viewHolder.recyclerView.setVisibility(View.GONE);
                    Log.v("placeGroups", "null");
                    if(room_list != null) {
                        room_list.clear();
                    }
                    if(roomListAdapter != null) {
                        roomListAdapter.notifyDataSetChanged();
                    }
                    viewHolder.homeTextLayout.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.homeTextLayout.setVisibility(View.VISIBLE);
                }
                // Runs in both branches; with an empty list it only stores the index, otherwise it
                // starts the room request.
                setActivatedItem(activatedItem);
                break;
            case onViewPlace:
                // Reloads the current home's picture; unlike setActivatedItem, no file check is
                // made before handing the value to Glide.
                String url = placeGroups.get(activatedItem).getImage();
                if (url != null) {
                    Glide.with(mContext)
                            .load(url)
                            .asBitmap()
                            .dontAnimate()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    viewHolder.homeImage.setImageBitmap(resource);
                                }
                            });

                    Log.v("glide", url);
                } else {
                    if (BuildConfig.SHOW_DEFAULT_ROOM_PIC) {
                        Glide.with(mContext).load("").centerCrop().placeholder(backgroundResId).dontAnimate().into(viewHolder.homeImage);
                    }
                }
                break;
            case onListRoom:
                hideProgressDialog();
                // The API's latest room list replaces the old contents; an empty result swaps the
                // grid for the add-room prompt.
                room_list.clear();
                room_list.addAll(quavonexAPI.getRooms());
                if(room_list != null && room_list.size() == 0) {
                    viewHolder.addLayout.setVisibility(View.VISIBLE);
                    viewHolder.addLayout_text.setText(R.string.room_addRoom_add);
                    viewHolder.recyclerView.setVisibility(View.GONE);
                }   else {
                    viewHolder.addLayout.setVisibility(View.GONE);
                    viewHolder.recyclerView.setVisibility(View.VISIBLE);
                }
                roomListAdapter.notifyDataSetChanged();
                break;
            case onUpdateRoomOrder:
                Log.v("onUpdateRoomOrder", "onUpdateRoomOrder");
                // The new order is saved, so edit mode ends and the toolbar returns.
                normalMode();
                break;
            case onDeleteRoom:
                // Asks again for the current home's rooms so the grid drops the deleted ones.
                quavonexAPI.listPlaceGroupRoom(placeGroups.get(activatedItem).getId());
                break;
        }
    }

    @Override
    public void onSuccessWithJson(QuavonexAPI.QuavonexAPICallback callback, JSONObject response) {

    }

    @Override
    public void onFail(QuavonexAPI.QuavonexAPICallback callback) {
        // A failed request only closes the progress dialog; lists and views keep their last state.
        hideProgressDialog();
    }

    private void hideProgressDialog() {
        if(myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        // A fresh dialog replaces the field on each call, so hideProgressDialog dismisses the
        // latest one; back can cancel it, an outside touch cannot.
        myProgressDialog = new MyProgressDialog(mContext);
        myProgressDialog.show();
        myProgressDialog.setProgressBarGone(0);
        myProgressDialog.changeDialogTitle("");
        myProgressDialog.setCanceledOnTouchOutside(false);
        myProgressDialog.setCancelable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Switch on a String compares with equals: AppID "112" or "115" picks home_background, any
        // other value device_background.
        switch (Common.AppID){
            case "112":
            case "115":
                backgroundResId = R.drawable.home_background;
                break;
            default:
                backgroundResId = R.drawable.device_background;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_room, container, false);
        // The host activity, used as context for Glide, the dialogs and the bottom sheet.
        mContext = getActivity();
        // Bound to the main looper so refreshHomeRunnable and the view updates it leads to run on
        // the UI thread.
        if(handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        fragmentManager = getFragmentManager();
        // Bound to this fragment as callback, so every API result comes back to onSuccess or
        // onFail here.
        quavonexAPI = new QuavonexAPI(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
        }

        // Registers this fragment with MenuActivity as its current fragment.
        MenuActivity.getInstance().currentFrag = this;
        // Views must be found first: initListener and initRecyclerView both read fields of
        // viewHolder.
        initRoomsLayout();
        initListener();
        initRecyclerView();
        switch (Common.AppID){
            case "112":
            case "115":
                backgroundResId = R.drawable.home_background;
                break;
            default:
                backgroundResId = R.drawable.device_background;
        }
    }

    private void initListener() {
        viewHolder.homeText.setOnClickListener(this);
        viewHolder.addBtn.setOnClickListener(this);
        viewHolder.addLayout.setOnClickListener(this);
        viewHolder.textBtn.setOnClickListener(this);
        viewHolder.settingBtn.setOnClickListener(this);
    }

    private void initRoomsLayout() {
        // Every view is looked up through the activity's findViewById rather than the rootView
        // passed in.
        viewHolder.homeText = getActivity().findViewById(R.id.fragment_room_homeText);
        viewHolder.addBtn = getActivity().findViewById(R.id.fragment_room_addBtn);
        viewHolder.homeImage = getActivity().findViewById(R.id.fragment_room_background_image);
        viewHolder.addLayout = getActivity().findViewById(R.id.fragment_room_add_layout);
        viewHolder.addLayout_text = getActivity().findViewById(R.id.fragment_room_add_layout_text);
        viewHolder.textBtn = getActivity().findViewById(R.id.fragment_room_textBtn);
        viewHolder.settingBtn = getActivity().findViewById(R.id.fragment_room_settingBtn);
        viewHolder.recyclerView = getActivity().findViewById(R.id.fragment_room_recyclerView);
        viewHolder.homeTextLayout = getActivity().findViewById(R.id.fragment_room_homeText_layout);
        UIListeners.setBtnOnTouch(mContext, R.color.transparent_gray, viewHolder.settingBtn, viewHolder.addBtn);
    }

    private void initRecyclerView() {
        viewHolder.recyclerView.setNestedScrollingEnabled(false);
        viewHolder.recyclerView.setVerticalScrollBarEnabled(false);
        viewHolder.recyclerView.setHorizontalScrollBarEnabled(false);

        // Passing this as drag listener lets the adapter start drags through onStartDrag.
        roomListAdapter = new RoomListAdapter(getContext(), room_list, this);
        // Two columns per row.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        viewHolder.recyclerView.setLayoutManager(manager);

        if (roomListAdapter != null) {
            // The touch callback wraps the adapter, and itemTouchHelper is kept because
            // onStartDrag needs it.
            mItemTouchHelper = new SimpleItemTouchHelperCallback(roomListAdapter);
            itemTouchHelper = new ItemTouchHelper(mItemTouchHelper);
            itemTouchHelper.attachToRecyclerView(viewHolder.recyclerView);
            viewHolder.recyclerView.setAdapter(roomListAdapter);
        }
        RecyclerView.ItemAnimator animator = viewHolder.recyclerView.getItemAnimator();
        // With change animations off, item change notifications redraw without the cross-fade.
        if (animator instanceof SimpleItemAnimator) {
            Log.v("SimpleItemAnimator", "setSupportsChangeAnimations");
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    @Override
    public void editMode() {
        super.editMode();
        // Only the adapter flag is set; isEditing and the toolbar buttons are left as they are.
        this.roomListAdapter.setEdit(true);
    }

    @Override
    public void onBackPress() {
        super.onBackPress();
        // In reorder or delete mode back only leaves that mode; otherwise it finishes the host
        // activity.
        if(isEditing || isDeleting) {
            normalMode();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void normalMode() {
        // Resets the adapter, shows settings and add again, hides the text button and re-enables
        // the home picker. Clearing both flags lets refresh run again.
        super.normalMode();
        roomListAdapter.normalMode();
        roomListAdapter.notifyDataSetChanged();
        viewHolder.settingBtn.setVisibility(View.VISIBLE);
        viewHolder.addBtn.setVisibility(View.VISIBLE);
        viewHolder.textBtn.setVisibility(View.GONE);
        viewHolder.homeText.setClickable(true);
        isEditing = false;
        isDeleting = false;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Forwards the adapter's drag request to the ItemTouchHelper made in initRecyclerView.
        itemTouchHelper.startDrag(viewHolder);
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // nextAnim 0 means no animation resource was given, so the default is used.
        if (nextAnim == 0) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }

        Animation anim = AnimationUtils.loadAnimation(getContext(), nextAnim);

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        return anim;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_room_homeText:
                // The home picker is added over R.id.container and put on the back stack, so back
                // removes it; it gets the homes and current index only once they have loaded.
                HomeListBubbleFragment bubbleFragment = new HomeListBubbleFragment();
                if(placeGroups != null) {
                    bubbleFragment.setHomeList(placeGroups, activatedItem);
                }
                fragmentManager.beginTransaction()
                        .add(R.id.container, bubbleFragment)
                        .addToBackStack(bubbleFragment.getClass().toString())
                        .commit();
                break;
            case R.id.fragment_room_addBtn:
            case R.id.fragment_room_add_layout:
                // With homes, AddRoomActivity gets the current home's id, and only the add button
                // also passes isEdit false. Without homes, the add button opens
                // HomeSettingActivity and the add layout opens AddHomeActivity.
                if(placeGroups != null && placeGroups.size() > 0) {
                    Intent intent = new Intent(getActivity(), AddRoomActivity.class);
                    intent.putExtra("group_id", placeGroups.get(activatedItem).getId());
                    if (v.getId() == R.id.fragment_room_addBtn) {
                        intent.putExtra("isEdit", false);
                    }
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), (v.getId() == R.id.fragment_room_addBtn) ? HomeSettingActivity.class : AddHomeActivity.class));
                }
                break;
            case R.id.fragment_room_settingBtn:
                // Settings does nothing while the grid is empty.
                if (roomListAdapter.getItemCount() == 0)
                    return;
                mBottomSheetDialog = new BottomSheetDialog(mContext);
                View sheetView = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet_layout, null);
                sheetView.findViewById(R.id.bottom_sheet_editOrder_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked again because a refresh may empty the list while the sheet is
                        // open.
                        if (roomListAdapter.getItemCount() == 0) {
                            mBottomSheetDialog.dismiss();
                            return;
                        }
                        roomListAdapter.setEdit(true);
                        isEditing = true;
                        isDeleting = false;
                        mBottomSheetDialog.dismiss();
                        // Selection flags are cleared in the API and on each room before the mode
                        // starts; the settings button becomes a done button, and the home picker
                        // and add button are disabled.
                        quavonexAPI.clearPlaceGroupRoomFlag();
                        for (PlaceGroupRoom r : room_list) {
                            r.setSelected(false);
                        }
                        viewHolder.settingBtn.setVisibility(View.GONE);
                        viewHolder.textBtn.setVisibility(View.VISIBLE);
                        viewHolder.textBtn.setImageResource(R.drawable.done);
                        viewHolder.homeText.setClickable(false);
                        viewHolder.addBtn.setVisibility(View.GONE);
                    }
                });
                sheetView.findViewById(R.id.bottom_sheet_deleteDevice_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (roomListAdapter.getItemCount() == 0) {
                            mBottomSheetDialog.dismiss();
                            return;
                        }
                        // Same set-up as reorder, but in delete mode and with a delete icon on the
                        // text button.
                        roomListAdapter.setDelete(true);
                        isEditing = false;
                        isDeleting = true;
                        mBottomSheetDialog.dismiss();
                        quavonexAPI.clearPlaceGroupRoomFlag();
                        for (PlaceGroupRoom r : room_list) {
                            r.setSelected(false);
                        }
                        viewHolder.settingBtn.setVisibility(View.GONE);
                        viewHolder.textBtn.setVisibility(View.VISIBLE);
                        viewHolder.addBtn.setVisibility(View.GONE);
                        viewHolder.textBtn.setImageResource(R.drawable.delete);
                        viewHolder.homeText.setClickable(false);
                    }
                });
                // The share entry of the shared sheet layout is hidden here.
                sheetView.findViewById(R.id.bottom_sheet_shareDevice_ll).setVisibility(View.GONE);
                mBottomSheetDialog.setContentView(sheetView);
                mBottomSheetDialog.show();
                break;
            case R.id.fragment_room_textBtn:
                if (isEditing) {
                    // Sends the adapter's current order; the onUpdateRoomOrder reply then calls
                    // normalMode.
                    quavonexAPI.updatePlaceGroupRoomOrder(placeGroups.get(activatedItem).getId(), roomListAdapter.getRooms());
                }
                if (isDeleting) {
                    // Deletion needs at least one selected room. normalMode runs before refresh in
                    // onDelete because refresh returns early while isDeleting is set.
                    if (roomListAdapter.getSelectedRooms().size() > 0) {
                        DeleteDialog deleteDialog = new DeleteDialog(mContext, placeGroups.get(activatedItem).getId(), "", DeleteDialog.DELETE_TYPE.PlaceGroupRoom, new DeleteDialog.DialogInterface() {
                            @Override
                            public void onDelete() {
                                normalMode();
                                refresh();
                            }
                        });
                        deleteDialog.setRoomIds(roomListAdapter.getSelectedRooms());
                        deleteDialog.show();
                    }
                }
                break;
        }
    }

    public void refresh() {
        // Skipping reloads while a mode is on stops onListRoom from clearing room_list under a
        // reorder or selection in progress.
        if(isEditing || isDeleting) return;
        if(quavonexAPI != null) {
            quavonexAPI.listPlaceGroup();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("RoomFragment", "onResume");
        // A NullPointerException, thrown when the adapter or views are not set up yet, is caught
        // and printed so onResume still starts the refresh cycle.
        try {
            normalMode();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Removing first and then posting runs refresh at once and restarts the 30-second cycle
        // with a single pending copy.
        handler.removeCallbacks(refreshHomeRunnable);
        handler.post(refreshHomeRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // Stops the periodic refresh while the fragment is paused.
            handler.removeCallbacks(refreshHomeRunnable);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Made once per fragment instance in onViewCreated; initRoomsLayout reassigns its fields each
     * time the view is created.
     */
    private class ViewHolder {
        TextView homeText;
        ImageView addBtn, textBtn, settingBtn;
        LinearLayout addLayout, homeTextLayout;
        TextView addLayout_text;
        RecyclerView recyclerView;
        ImageView homeImage;
    }
}
