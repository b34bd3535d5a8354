/*
 * Shows a list of Rule objects in a RecyclerView and lets the user create, drag and delete them.
 * onCreateView first shows rules already held by RetrofitAPI.getRules(), then onViewCreated asks
 * for a fresh list through listRule. Both paths refill the same rules list in place and call
 * refreshView. The flags isEditing and isDeleting track which mode the adapter is in: the bottom
 * sheet sets one of them, and normalMode clears both. refresh reloads only while neither flag is
 * set.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import hk.com.quavonex.netzhome.Activity.CreateRuleActivity;
import hk.com.quavonex.netzhome.Adapter.RulesListAdapter;
import hk.com.quavonex.netzhome.Adapter.SimpleItemTouchHelperCallback;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.Rule;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.DeleteDialog;

import java.util.ArrayList;

public class RulesFragment extends Tag_fragment_base implements RulesListAdapter.OnStartDragListener, View.OnClickListener {

    /**
     * Never replaced, only cleared and refilled, because the adapter is built with this list
     * instance.
     */
    ArrayList<Rule> rules = new ArrayList<>();
    Context mContext;
    RulesListAdapter ifThenAdapter;
    ViewHolder viewHolder;
    SimpleItemTouchHelperCallback mItemTouchHelper;
    BottomSheetDialog mBottomSheetDialog;
    ItemTouchHelper itemTouchHelper;
    /**
     * isEditing and isDeleting are always set together, so at most one of them is true.
     */
    boolean isEditing;
    boolean isDeleting;

    /**
     * Back leaves edit or delete mode first; only a back press in normal mode closes the host
     * activity.
     */
    @Override
    public void onBackPress() {
        super.onBackPress();
        if(isEditing||isDeleting) {
            normalMode();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Returns the adapter and the toolbar to browsing: the edit and add buttons show again and the
     * done button is hidden.
     */
    @Override
    public void normalMode() {
        super.normalMode();
        ifThenAdapter.normalMode();
        ifThenAdapter.notifyDataSetChanged();
        viewHolder.editBtn.setVisibility(View.VISIBLE);
        viewHolder.addBtn.setVisibility(View.VISIBLE);
        viewHolder.doneBtn.setVisibility(View.GONE);
        isEditing = false;
        isDeleting = false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        viewHolder = new ViewHolder();
        View rootView = inflater.inflate(R.layout.fragment_rules, container, false);
        viewHolder.recyclerView = (RecyclerView)rootView.findViewById(R.id.if_then_recyclerView);
        viewHolder.addBtn = (AppCompatImageButton)rootView.findViewById(R.id.action_bar_addBtn);
        viewHolder.doneBtn = (ImageView)rootView.findViewById(R.id.action_bar_done_textView);
        viewHolder.editBtn = (AppCompatImageButton)rootView.findViewById(R.id.action_bar_editBtn);
        viewHolder.add_layout = (LinearLayout) rootView.findViewById(R.id.fragment_rule_add_layout);
        viewHolder.addBtn.setOnClickListener(this);
        viewHolder.doneBtn.setOnClickListener(this);
        viewHolder.editBtn.setOnClickListener(this);

        viewHolder.add_layout.setOnClickListener(this);

        LinearLayoutManager llm = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        viewHolder.recyclerView.setLayoutManager(llm);

        // ifThenAdapter is handed to the callback here, before refreshView has necessarily created
        // it.
        mItemTouchHelper = new SimpleItemTouchHelperCallback(ifThenAdapter);
        itemTouchHelper = new ItemTouchHelper(mItemTouchHelper);
        itemTouchHelper.attachToRecyclerView(viewHolder.recyclerView);

        // Fills the list at once from rules RetrofitAPI already holds, so the screen has content
        // before the network request started in onViewCreated returns.
        if(RetrofitAPI.getRules() != null && rules != null) {
            rules.clear();
            rules.addAll(RetrofitAPI.getRules());
            refreshView();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getRules();
    }

    /**
     * Forwards a drag requested by the adapter to the ItemTouchHelper attached in onCreateView.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * On success the list is replaced with the server's rules. On failure a toast is shown and the
     * current list stays as it was.
     */
    private void getRules() {

        RetrofitAPI.listRule(new RetrofitAPI.RetrofitCallback<ArrayList<Rule>>() {
            @Override
            public void onSuccess(ArrayList<Rule> result) {
                Log.v("result", result.toString());
                rules.clear();
                rules.addAll(result);
                refreshView();
            }

            @Override
            public void onFail(String e) {
                Toast.makeText(mContext, R.string.camera_server_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the adapter only on the first call, when the RecyclerView has none. Later calls just
     * notify it, since it already holds the rules list.
     */
    private void refreshView() {
        if (viewHolder.recyclerView.getAdapter() == null) {
            ifThenAdapter = new RulesListAdapter(mContext, rules);
            // Must come before setAdapter, because RecyclerView rejects a stable-id change once
            // the adapter has observers.
            ifThenAdapter.setHasStableIds(true);
            viewHolder.recyclerView.setAdapter(ifThenAdapter);
        } else {
            ifThenAdapter.notifyDataSetChanged();
        }

        // An empty list hides the RecyclerView and shows add_layout in its place, which also opens
        // the create screen.
        viewHolder.recyclerView.setVisibility(rules.size() == 0 ? View.GONE : View.VISIBLE);
        viewHolder.add_layout.setVisibility(rules.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Time of the last click that was let through, on the SystemClock.elapsedRealtime scale.
     */
    private long mLastClickTime = 0;
    @Override
    public void onClick(View v) {
        // mis-clicking prevention, using threshold of 1000 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                        return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {

            case R.id.action_bar_addBtn:
            case R.id.fragment_rule_add_layout:
                startActivity(new Intent(getActivity(), CreateRuleActivity.class));
                break;
            case R.id.action_bar_editBtn:

                // Builds a new bottom sheet on each press of the edit button. Only the delete
                // option is left visible, because share and edit-order are hidden below.
                mBottomSheetDialog = new BottomSheetDialog(mContext);
                View sheetView = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet_layout, null);
                sheetView.findViewById(R.id.bottom_sheet_editOrder_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no rules there is nothing to reorder, so the sheet just closes.
                        if(ifThenAdapter.getItemCount() == 0) {
                            mBottomSheetDialog.dismiss();
                            return;
                        }
                        ifThenAdapter.setEdit(true);
                        isEditing = true;
                        isDeleting = false;
                        mBottomSheetDialog.dismiss();
                        viewHolder.editBtn.setVisibility(View.GONE);
                        viewHolder.doneBtn.setVisibility(View.VISIBLE);
                        viewHolder.doneBtn.setImageResource(R.drawable.share);
                        viewHolder.addBtn.setVisibility(View.GONE);
                    }
                });
                sheetView.findViewById(R.id.bottom_sheet_deleteDevice_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no adapter or no rules there is nothing to delete, so the sheet
                        // just closes without changing mode.
                        if(ifThenAdapter == null || ifThenAdapter.getItemCount() == 0) {
                            mBottomSheetDialog.dismiss();
                            return;
                        }

                        ifThenAdapter.setDelete(true);
                        isEditing = false;
                        isDeleting = true;
                        mBottomSheetDialog.dismiss();
                        viewHolder.editBtn.setVisibility(View.GONE);
                        viewHolder.doneBtn.setVisibility(View.VISIBLE);
                        viewHolder.addBtn.setVisibility(View.GONE);
                        // In delete mode the done button shows the delete icon, and pressing it
                        // opens the delete dialog.
                        viewHolder.doneBtn.setImageResource(R.drawable.delete);
                    }
                });
                sheetView.findViewById(R.id.bottom_sheet_shareDevice_ll).setVisibility(View.GONE);
                sheetView.findViewById(R.id.bottom_sheet_editOrder_ll).setVisibility(View.GONE);
                mBottomSheetDialog.setContentView(sheetView);
                mBottomSheetDialog.show();

                break;

            case R.id.action_bar_done_textView:

                // Passes the adapter's selected rules to DeleteDialog. After a delete, the list is
                // fetched again and the screen returns to normal mode.
                new DeleteDialog(mContext,ifThenAdapter.getSelectedItems(),DeleteDialog.DELETE_TYPE.Rule, new DeleteDialog.DialogInterface() {
                    @Override
                    public void onDelete() {
                        getRules();
                        normalMode();
                    }
                }).show();

                break;
        }
    }

    /**
     * Holds the views looked up once in onCreateView, so later code doesn't search the layout
     * again.
     */
    private class ViewHolder {
        RecyclerView recyclerView;
        AppCompatImageButton addBtn;
        ImageView doneBtn;
        AppCompatImageButton editBtn;
        LinearLayout add_layout;
    }

    /**
     * Skips the reload during edit or delete mode, so the list the user is working on isn't
     * replaced underneath them.
     */
    public void refresh() {
        if(!isDeleting && !isEditing) {
            getRules();
        }
    }
}
