/*
 * Shows the rooms of the current place group as a swipeable ViewPager of RoomPage fragments, with
 * a TabLayout whose tabs carry room-type icons. onCreate builds the lists, the API client and the
 * adapter on the child fragment manager. onCreateView sets up the pager with a scaling transform
 * and padding so the neighbouring pages show at the sides. onViewCreated calls refresh, which
 * rebuilds the pages only when the room list from QuavonexAPI differs from the last one seen, then
 * rebinds the tabs and their icons. The API callbacks are empty.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import hk.com.quavonex.netzhome.Api.QuavonexAPI;
import hk.com.quavonex.netzhome.Model.PlaceGroupRoom;
import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RoomPagerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RoomPagerFragment extends Fragment implements QuavonexAPI.Callback{
    /**
     * Bundle key for the group id; it is stored by newInstance, but this class never reads it
     * back.
     */
    private static final String GROUPID="groupId";

    Context mContext;

    MyPageAdapter myPageAdapter;
    ViewPager viewPager;
    TabLayout tabLayout;


    QuavonexAPI quavonexAPI;
    /**
     * The last room list the pages were built from; refresh compares against it to decide whether
     * to rebuild.
     */
    ArrayList<PlaceGroupRoom> currentRooms;
    ArrayList<RoomPage> roomPages;

    public RoomPagerFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *@param groupId place group id.
     * @return A new instance of fragment RoomPagerFragment.
     */
    public static RoomPagerFragment newInstance(String groupId) {
        RoomPagerFragment fragment = new RoomPagerFragment();
        Bundle args = new Bundle();
        args.putString(GROUPID,groupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        currentRooms=new ArrayList<>();
        roomPages=new ArrayList<>();
        quavonexAPI =new QuavonexAPI(this);
        myPageAdapter=new MyPageAdapter(getChildFragmentManager());

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refresh();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=  inflater.inflate(R.layout.fragment_room_pager, container, false);

        viewPager = view.findViewById(R.id.fragment_room_pager_viewPager);
       // Page transformers need API 11 or later, so older devices get plain paging.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
           viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
               @Override
               public void transformPage(View page, float position) {
                   // scale pages down the further they are from the focused one
                   float normalizedPos=Math.abs(Math.abs(position) - 1);
                   Log.v("normalizedposition",""+normalizedPos);
                   page.setScaleX(normalizedPos / 10 + 0.875f);
                   page.setScaleY(normalizedPos / 10 + 0.875f);
               }
           });
       }
        // One page is kept alive on each side of the current one.
        viewPager.setOffscreenPageLimit(1);
        // The 60 px sides and 40 px top and bottom padding, with clipping off, let the
        // neighbouring pages draw inside the padding.
        viewPager.setPadding(60,40,60, 40);
        viewPager.setClipToPadding(false);
        viewPager.setAdapter(myPageAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Because getItemPosition returns POSITION_NONE, this makes the pager rebuild its
                // pages. TabLayout rebuilds its tabs from the adapter when the adapter's data
                // changes, so the icons are set again below.
                viewPager.getAdapter().notifyDataSetChanged();
                if(tabLayout==null){
                    return;
                }
                for(int i=0;i<tabLayout.getTabCount();i++){
                    if(myPageAdapter.getIconResId(i)!=0){
                        tabLayout.getTabAt(i).setIcon(myPageAdapter.getIconResId(i));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The tab layout is found after the listener is registered, which is why the listener
        // checks it for null.
        tabLayout=view.findViewById(R.id.tab_layout);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Any exception stops the refresh and is only printed, including a null pager or tab layout
     * when this runs before onCreateView.
     */
    public  void refresh(){
        try {
            // ArrayList.equals compares size and then each pair of elements in order, so a change
            // in room count, order or any element's equals result triggers a rebuild.
            if (!currentRooms.equals(quavonexAPI.getRooms())) {
                // The adapter's list is cleared directly, so old pages are dropped before one new
                // RoomPage per room is added.
                myPageAdapter.fragments.clear();
                roomPages.clear();
                for (PlaceGroupRoom placeGroupRoom : quavonexAPI.getRooms()) {
                    roomPages.add(RoomPage.newInstance(placeGroupRoom.getId(), placeGroupRoom.getGroupId()));
                }
                for (RoomPage roomPage : roomPages) {
                    myPageAdapter.add(roomPage);
                }
                Log.v("refresh", roomPages.toString());
                Log.v("refresh", myPageAdapter.fragments.toString());
                currentRooms = quavonexAPI.getRooms();
            }
            if(viewPager.getAdapter()==null) {
                viewPager.setAdapter(myPageAdapter);
            }else{
                viewPager.getAdapter().notifyDataSetChanged();
            }
            // Tabs are created from the adapter, one per page; getPageTitle is not overridden, so
            // the tabs get no title text and show only the icons set next.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.accent));
            for(int i=0;i<tabLayout.getTabCount();i++){
                if(myPageAdapter.getIconResId(i)!=0){
                    tabLayout.getTabAt(i).setIcon(myPageAdapter.getIconResId(i));
                }
            }
        }catch (Exception e){
            e.printStackTrace();

        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onFail(QuavonexAPI.QuavonexAPICallback callback) {

    }

    @Override
    public void onSuccess(QuavonexAPI.QuavonexAPICallback callback) {

    }

    @Override
    public void onSuccessWithJson(QuavonexAPI.QuavonexAPICallback callback, JSONObject data) {

    }


   /**
    * Serves the fragments in the order they were added; the page count is the size of that list.
    */
   class MyPageAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments;

        MyPageAdapter(FragmentManager appCompatActivity) {
            super(appCompatActivity);
            this.fragments = new ArrayList<>();
        }

        public void add(Tag_fragment_base fragment) {
            this.fragments.add(fragment);
        }

        /**
         * Finds the fragment at the position, then removes it by identity.
         */
        public void delete(int position) {
            this.fragments.remove(getItem(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as changed, so notifyDataSetChanged makes the pager drop and
            // re-create all items instead of keeping them.
            return POSITION_NONE;
        }

        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        //using to get tab icon
        private int getIconResId(int index) {
            // Reads the live room list from QuavonexAPI rather than this adapter's fragments. An
            // index past the end returns 0, which callers skip; with 3 rooms, for example, index 3
            // gives 0.
            return quavonexAPI.getRooms().size() > index ? PlaceGroupRoom.getRoomIcon(Integer.parseInt(quavonexAPI.getRooms().get(index).getType())) : 0;
        }

    }
}
