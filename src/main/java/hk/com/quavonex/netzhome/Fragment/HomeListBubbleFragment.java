/*
 * Shows a list of place groups as a bubble over a dimmed backdrop and closes itself by popping the
 * back stack. setHomeList fills the fragment's own list and stores the activated index.
 * onCreateView hands that same list object and index to a HomeListAdapter, so setHomeList should
 * run before the view is built. Tapping a group marks it in the adapter and passes its index to
 * the RoomFragment registered under that class's tag. Tapping the row one past the last group
 * opens HomeSettingActivity, and tapping the backdrop just closes the bubble.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import hk.com.quavonex.netzhome.Activity.HomeSettingActivity;
import hk.com.quavonex.netzhome.Adapter.HomeListAdapter;
import hk.com.quavonex.netzhome.Model.PlaceGroup;
import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;

public class HomeListBubbleFragment extends Fragment {
    ListView listView;
    Context mContext;
    HomeListAdapter homeListAdapter;
    ArrayList<PlaceGroup> arrayList;
    int activatedItem;
    public HomeListBubbleFragment() {
        // Required empty public constructor
    }

    /**
     * Clears and refills the existing list instead of replacing it, so an adapter already holding
     * this object sees the new items after notifyDataSetChanged. The activated index only reaches
     * an adapter when onCreateView creates one.
     */
    public void setHomeList(ArrayList<PlaceGroup> homeList , int activated){
        if(arrayList == null){
            arrayList = new ArrayList<>();
        }
        arrayList.clear();
        arrayList.addAll(homeList);
        if(homeListAdapter!=null){
            homeListAdapter.notifyDataSetChanged();
        }
        activatedItem = activated;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        mContext = getActivity();
        View view =  inflater.inflate(R.layout.fragment_bubble_homelist, container, false);
        listView = (ListView)view.findViewById(R.id.bubble_bottom);
        homeListAdapter = new HomeListAdapter(getActivity(), R.layout.bubble_homelist_listitem_cell, arrayList , activatedItem);
        homeListAdapter.notifyDataSetChanged();
        listView.setAdapter(homeListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row at index size sits one past the last group; with 3 groups that is
                // position 3, which opens settings.
                if (position == arrayList.size()) {
                    Log.v("position", "" + arrayList.size());
                    Intent intent = new Intent(mContext, HomeSettingActivity.class);
                    mContext.startActivity(intent);
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                } else {
                    try{
                        homeListAdapter.setActivedItem(position);
                        homeListAdapter.notifyDataSetChanged();
                        // The RoomFragment is found by a tag equal to its class's toString(). If
                        // none is registered, the cast yields null and the next call throws; the
                        // catch prints it and the bubble stays open.
                        RoomFragment roomFragment = (RoomFragment) getFragmentManager().findFragmentByTag(RoomFragment.class.toString());
                        roomFragment.setActivatedItem(position);
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

            }
        });
        ImageView backgroundView = (ImageView) view.findViewById(R.id.bubble_background_behind);
        // ARGB 0x99000000 is black at about 60% opacity, dimming the screen behind the bubble.
        backgroundView.setBackgroundColor(Color.parseColor("#99000000"));
        backgroundView.setOnClickListener(null);
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
