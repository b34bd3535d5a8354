/*
 * Builds a tabbed pager of device pages and keeps the shared action bar and tab icons in step with
 * whichever page is showing. The pages are an AllDeviceFragment, three GridFragment instances
 * tagged Socket, Light and Sensor, and a CameraFragment, and each is included only when its
 * BuildConfig flag is set. onCreate fills MyPageAdapter through initGridFragments, reusing any
 * children that restoreGridFragments finds after a restore; onCreateView then wires the pager,
 * indicator, tabs and action bar, and may jump to the page named by a deviceType argument. Every
 * page is cast to Tag_fragment_base, whose btnArray chooses the visible action-bar buttons and
 * whose mode methods the action bar calls. setCurrentItem is the common refresh, run when the view
 * is created, on resume and on each page selection.
 */
package hk.com.quavonex.netzhome.Fragment;

import UI.Layout_Tools.CustomViewPager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.viewpagerindicator.UnderlinePageIndicator;

import hk.com.quavonex.netzhome.Activity.AlarmMessageActivity;
import hk.com.quavonex.netzhome.Activity.BeforePairActivity;
import hk.com.quavonex.netzhome.Activity.MenuActivity;
import hk.com.quavonex.netzhome.BuildConfig;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.Untils.OnSingleClickListener;
import hk.com.quavonex.netzhome.utils.SPUtils;

import java.util.ArrayList;
import java.util.Locale;

public class GridViewFragment extends Fragment {
    /**
     * Created in initView; every other view method reads its fields, so initView must run before
     * any of them.
     */
    ViewHolder viewHolder;
    private Activity mActivity;
    private DeviceManager deviceManager;
    private MyPageAdapter myPageAdapter;
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Held as fields so that initGridFragments reuses the instances restoreGridFragments recovers
     * from the child FragmentManager instead of adding a second copy of each page.
     */
    private GridFragment socket_fragment,light_fragment, sensor_fragment;
    private AllDeviceFragment allDeviceFragment;
    private CameraFragment cameraFragment;
    Context mContext;

    /**
     * Tab icon ids appended in page order by initGridFragments and applied by position in
     * setupTabIcons. Example: with only HAS_ALL_TAB and HAS_LIGHT set, the pages are [all, light]
     * and this list is [all_off, light_off].
     */
    private ArrayList<Integer> resIds = new ArrayList<>();
    private long mLastClickTime = 0;

    public static GridViewFragment newInstance() {

        return new GridViewFragment();
    }

    /**
     * The order of the add calls fixes the page and tab positions that onCreateView's index
     * mapping and setupTabIcons depend on. Each icon id is recorded as its fragment is added, so
     * resIds lines up with the adapter's pages.
     */
    private void initGridFragments(){

        // All
        if(BuildConfig.HAS_ALL_TAB){
            // A fragment recovered after a restore is kept, so its saved state survives; a new one
            // is created only when none was found.
            if(allDeviceFragment==null){
                allDeviceFragment = new AllDeviceFragment();
            }
            resIds.add(R.drawable.all_off);
            myPageAdapter.add(allDeviceFragment);
        }

        // Socket
        if(BuildConfig.HAS_SOCKET) {
            // Arguments are set only on a newly created fragment, because a restored one already
            // carries them, including the deviceType that restoreGridFragments matched on.
            if (socket_fragment==null){
                socket_fragment = new GridFragment();
                putArgsTofragments(socket_fragment, "Socket");
            }
            resIds.add(R.drawable.socket_off);
            myPageAdapter.add(socket_fragment);
        }

        // Light
        if(BuildConfig.HAS_LIGHT) {
            if (light_fragment==null){
                light_fragment = new GridFragment();
                putArgsTofragments(light_fragment, "Light");
            }
            resIds.add(R.drawable.light_off);
            myPageAdapter.add(light_fragment);
        }

        // Sensor
        if(BuildConfig.HAS_SENSOR) {
            if (sensor_fragment==null){
                sensor_fragment = new GridFragment();
                putArgsTofragments(sensor_fragment, "Sensor");
            }
            resIds.add(R.drawable.sensor_off);
            myPageAdapter.add(sensor_fragment);
        }

        // Camera
        if(BuildConfig.HAS_CAMERA) {
            if (cameraFragment==null){
                cameraFragment = new CameraFragment();
            }
            resIds.add(R.drawable.cam_off);
            myPageAdapter.add(cameraFragment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setCurrentItem();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mActivity = getActivity();
        deviceManager = DeviceManager.getSharedManager();
        // The child FragmentManager nests the pages inside this fragment, so they are saved and
        // restored along with it.
        myPageAdapter = new MyPageAdapter(getChildFragmentManager());
        // The restore must come before initGridFragments so that its null checks see the recovered
        // pages rather than creating fresh ones.
        if (savedInstanceState != null) {
            restoreGridFragments();
        }
        initGridFragments();
    }

    /**
     * Matches each restored child by class, and each GridFragment by the deviceType argument set
     * in putArgsTofragments. A GridFragment with no arguments or with any other type is skipped,
     * so a new one is created for that slot later.
     */
    private void restoreGridFragments() {
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f instanceof AllDeviceFragment) {
                allDeviceFragment = (AllDeviceFragment) f;
            } else if (f instanceof CameraFragment) {
                cameraFragment = (CameraFragment) f;
            } else if (f instanceof GridFragment && f.getArguments() != null) {
                String type = f.getArguments().getString("deviceType");
                if ("Socket".equals(type)) {
                    socket_fragment = (GridFragment) f;
                } else if ("Light".equals(type)) {
                    light_fragment = (GridFragment) f;
                } else if ("Sensor".equals(type)) {
                    sensor_fragment = (GridFragment) f;
                }
            }
        }
    }
    private void initView(View view) {
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
        }
        viewHolder.pager = (CustomViewPager) view.findViewById(R.id.grid_viewPager);
        if (viewHolder.pager != null) {
            viewHolder.pager.setAdapter(myPageAdapter);
            // A limit of 5 keeps every page attached when there are at most five, which is the
            // most initGridFragments can add, so each page's btnArray and mode methods stay
            // reachable while it is off screen.
            viewHolder.pager.setOffscreenPageLimit(5);
            // Posting delays attaching the listener until after the queued layout pass. From then
            // on every page selection reruns setCurrentItem, and any exception it throws is only
            // logged.
            viewHolder.pager.post(new Runnable() {
                @Override
                public void run() {
                    viewHolder.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrollStateChanged(int position) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            try {
                                setCurrentItem();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }
                    });
                }
            });
        }

        viewHolder.underlinePageIndicator = (UnderlinePageIndicator) view.findViewById(R.id.grid_indicator);
        if (viewHolder.underlinePageIndicator != null && viewHolder.pager != null) {
            // Ties the underline to the pager's position; the accent colour marks the selected
            // segment.
            viewHolder.underlinePageIndicator.setViewPager(viewHolder.pager);
            viewHolder.underlinePageIndicator.setSelectedColor(getResources().getColor(R.color.accent));
        }

        // Runs once: after the first layout it shows the action-bar buttons the current page asks
        // for, then removes itself so later layouts do not repeat this.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (viewHolder.pager != null){
                            updateBtns(((Tag_fragment_base) myPageAdapter.getItem(viewHolder.pager.getCurrentItem())).btnArray);

                        }
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        viewHolder.cam_button = view.findViewById(R.id.grid_cam_button);

        // Only these two AppID values make the camera button visible here; for any other value it
        // keeps the visibility set in the layout.
        if (Common.AppID.equals("112")) {
            viewHolder.cam_button.setVisibility(View.VISIBLE);
        } else if (Common.AppID.equals("113")) {
            viewHolder.cam_button.setVisibility(View.VISIBLE);
        }

        final String AppId = Common.AppID;
        int Id = -1;

        // Turns AppID into a case for the switch below. "102", "112" and "113" all get the same
        // click listener, and any other value leaves the button without one.
        switch (AppId) {
            case "102":
                Id = 0;
                break;
            case "112":
                Id = 1;
                break;

            case "113":
                Id = 2;
                break;
            default:
                Id = -1;
                break;
        }


        switch (Id) {
            case 0:
            case 1:
            case 2:
                viewHolder.cam_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage("");
                            if (intent != null) {
                                startActivity(intent);
                            } else {
                                // Not installed: open the store page instead
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="));

                                startActivity(i);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case -1:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // First refresh once the view exists, so the page chosen in onCreateView gets its mode,
        // buttons and icons applied.
        setCurrentItem();
    }

    /**
     * Brings everything in step with the pager's current page: it moves the indicator, puts the
     * page into normal mode, records it in MenuActivity.currentFrag, shows its buttons and redraws
     * the tab icons. Because normalMode runs here, moving to another page ends any edit, delete or
     * share mode.
     */
    private void setCurrentItem(){
        if (viewHolder.underlinePageIndicator != null) {
                viewHolder.underlinePageIndicator.setCurrentItem(viewHolder.pager.getCurrentItem());
        }
        if (viewHolder.pager != null && myPageAdapter != null){
            ((Tag_fragment_base)myPageAdapter.getItem(viewHolder.pager.getCurrentItem())).normalMode();
            MenuActivity.getInstance();
            MenuActivity.currentFrag = myPageAdapter.getItem(viewHolder.pager.getCurrentItem());
        }
        if (viewHolder.pager != null){
            updateBtns(((Tag_fragment_base) myPageAdapter.getItem(viewHolder.pager.getCurrentItem())).btnArray);
        }

        // The tabs exist only after initTextViews has run, so any earlier call stops here.
        if(viewHolder.tabLayout == null)return;
        for(int i=0;i<viewHolder.tabLayout.getTabCount();i++){
            // getIconResId returns 0 for a tab with no matching page, and that tab keeps its icon.
            // Example: if the current item is 1 of three tabs, tab 1 gets its selected icon and
            // tabs 0 and 2 get their unselected ones.
            if(myPageAdapter.getIconResId(i,((viewHolder.pager.getCurrentItem() == i)?true:false))!=0){
                //Select Icon
                viewHolder.tabLayout.getTabAt(i).setIcon(myPageAdapter.getIconResId(i,(viewHolder.pager.getCurrentItem() == i)?true:false));
            }
            // A tab whose icon is null makes getIcon() throw here; the catch logs it and the loop
            // moves on to the next tab.
            try {
                if (Common.AppID.equals("112") || Common.AppID.equals("115")) {//Tint the selected tab icon with the accent colour
                    if (viewHolder.pager.getCurrentItem() == i) {
                        viewHolder.tabLayout.getTabAt(i).getIcon().setColorFilter(getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_ATOP);
                    }else{
                        viewHolder.tabLayout.getTabAt(i).getIcon().setColorFilter(null);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Sets the plain icons from resIds and replaces each tab's view with the custom layout. One
     * second later it applies each page's selected or unselected icon, the same way setCurrentItem
     * does.
     */
    private void setupTabIcons() {

        for(int i = 0;i<resIds.size();i++){
            // resIds has one entry per page, and setupWithViewPager created one tab per page, so
            // the two indexes line up.
            viewHolder.tabLayout.getTabAt(i).setIcon(resIds.get(i));
        }
        for(int i = 0;i<viewHolder.tabLayout.getTabCount();i++){
            TabLayout.Tab tab = viewHolder.tabLayout.getTabAt(i);
            if(tab != null ){
                tab.setCustomView(R.layout.tab_bar_custom_view);
            }
        }
        // Until this delayed pass runs, every tab shows its resIds icon, whichever page is
        // selected.
        viewHolder.tabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                for(int i=0;i<viewHolder.tabLayout.getTabCount();i++){
                    if(myPageAdapter.getIconResId(i,((viewHolder.pager.getCurrentItem() == i)?true:false))!=0){
                        //Select Icon
                        viewHolder.tabLayout.getTabAt(i).setIcon(myPageAdapter.getIconResId(i,(viewHolder.pager.getCurrentItem() == i)?true:false));
                        try {
                            if (Common.AppID.equals("112") || Common.AppID.equals("115")) {//Tint the selected tab icon with the accent colour
                                if (viewHolder.pager.getCurrentItem() == i) {
                                    viewHolder.tabLayout.getTabAt(i).getIcon().setColorFilter(getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_ATOP);
                                }else{
                                    viewHolder.tabLayout.getTabAt(i).getIcon().setColorFilter(null);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        },1000);
    }



    /**
     * Must run after initView, because setupWithViewPager needs the pager and setupTabIcons needs
     * both the pager and tabLayout.
     */
    void initTextViews(View view){
        viewHolder.tabLayout = view.findViewById(R.id.fragment_grid_view_tabLayout);
        viewHolder.tabLayout.setupWithViewPager(viewHolder.pager);
        setupTabIcons();

    }








    /**
     * Leaves a fragment that is already added unchanged. Otherwise it copies the listed SPUtils
     * values into a new Bundle and tags it with deviceType, the key that restoreGridFragments and
     * onCreateView read.
     */
    private void putArgsTofragments(Fragment fragment, String type) {
        if (fragment.isAdded()) {
            Log.v("fragment", "isAdded");
            return;
        }
        Bundle args = new Bundle();
        args.putString("USERID", SPUtils.getString(mContext, "USERID"));
        args.putString("APPINTERVAL", SPUtils.getString(mContext, "APPINTERVAL"));
        args.putString("TOKEN", SPUtils.getString(mContext, "TOKEN"));
        args.putString("USERNAME", SPUtils.getString(mContext, "USERNAME"));
        args.putString("PASSWORD", SPUtils.getString(mContext, "PASSWORD"));
        args.putString("SAVED_DEVICE_LIST", SPUtils.getString(mContext, "SAVED_DEVICE_LIST"));
        args.putString("NICKNAME", SPUtils.getString(mContext, "NICKNAME"));
        args.putString("deviceType", type);
        Log.v("globaldata", args.keySet().toString());
        args.putString("APPVERSION", "2.7.6");

        fragment.setArguments(args);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initView creates viewHolder and the pager, which initTextViews and
        // initActionBar then use.
        View view = inflater.inflate(R.layout.fragment_grid_view, container, false);
        initView(view);
        initTextViews(view);
        initActionBar(view);

        Locale.getDefault();

        // An optional deviceType argument chooses the opening page. It is first turned into a
        // category number, then into a page position by counting the enabled pages that come
        // before that category.
        if(getArguments() != null){
            if(getArguments().getString("deviceType") != null) {
                String type = getArguments().getString("deviceType");
                Log.v("deviceType", type);
                int index = 0;
                if(type != null) {
                    switch (type) {
                        case "Socket":
                            index = 0;
                            break;
                        case "Light":
                            index = 1;
                            break;
                        case "Sensor":
                            index = 2;
                            break;
                        case "Camera":
                            index = 3;
                            break;
                        default:
                            index = -1;
                            break;
                    }
                    // Page position depends on which tabs this build has
                    switch (index) {
                        // Socket is page 1 when an All tab comes before it; otherwise it is page
                        // 0.
                        case 0:
                            if(BuildConfig.HAS_ALL_TAB)index = 1;
                            getPager().setCurrentItem(index);
                            break;
                        // Example: Light with HAS_ALL_TAB and HAS_SOCKET both set gives 0 + 1 + 1
                        // = page 2; with neither set it gives page 0.
                        case 1:
                            index = 0;
                            if(BuildConfig.HAS_ALL_TAB)index++;
                            if(BuildConfig.HAS_SOCKET)index++;
                            getPager().setCurrentItem(index);
                            break;
                        case 2:
                            index = 0;
                            if(BuildConfig.HAS_ALL_TAB)index++;
                            if(BuildConfig.HAS_SOCKET)index++;
                            if(BuildConfig.HAS_LIGHT)index++;
                            getPager().setCurrentItem(index);
                            break;
                        case 3:
                            index = 0;
                            if(BuildConfig.HAS_ALL_TAB)index++;
                            if(BuildConfig.HAS_SOCKET)index++;
                            if(BuildConfig.HAS_LIGHT)index++;
                            if(BuildConfig.HAS_SENSOR)index++;
                            getPager().setCurrentItem(index);

                            break;
                        // An unknown type opens the first page.
                        default:
                            getPager().setCurrentItem(0);
                            break;

                    }
                }
            }
        }
        Log.v("onCreateView", "GridViewFragment");

        return view;
    }



    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * A list-backed adapter: each position is the order in which initGridFragments added the page,
     * and getItem always returns the same instance for a position.
     */
    class MyPageAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments = new ArrayList<>();

        MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Accepting only Tag_fragment_base is what lets callers cast any page back to that type to
         * drive its modes and buttons.
         */
        public void add(Tag_fragment_base fragment){
            this.fragments.add(fragment);
        }

        @Override
        public Fragment getItem(int index) {
            return fragments.get(index);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public int getIconResId(int index, boolean isSelected) {
            // Returns 0 for an index past the last page, and callers treat 0 as no icon.
            return getCount() > index ? ((Tag_fragment_base) fragments.get(index)).getIcon(isSelected): 0;
        }

    }

    public ViewPager getPager() {
        return viewHolder.pager;
    }

    /**
     * Within this class it is only ever called with false, from the bottom-sheet mode options when
     * the current page is a GridFragment.
     */
    public void setPagingEnable(boolean pagingEnable) {
        ((CustomViewPager) getPager()).setPagingEnabled(pagingEnable);
    }

    private class ViewHolder {
        TabLayout tabLayout;
        ImageView cam_button;
        CustomViewPager pager;
        /**
         * Slots line up with a page's btnArray: add, edit, done, reset and alarm message.
         */
        View[] actionBarBtns = new View[5];
        UnderlinePageIndicator underlinePageIndicator;
    }



    /**
     * A button may be missing from the layout, so each listener is attached only when its view was
     * found.
     */
    private void initActionBar(View view) {
        viewHolder.actionBarBtns[0] = view.findViewById(R.id.action_bar_addBtn);
        viewHolder.actionBarBtns[1] = view.findViewById(R.id.action_bar_editBtn);
        viewHolder.actionBarBtns[2] = view.findViewById(R.id.action_bar_done_textView);
        viewHolder.actionBarBtns[3] = view.findViewById(R.id.action_bar_resetBtn);
        viewHolder.actionBarBtns[4] = view.findViewById(R.id.action_bar_alarm_message);
        if (viewHolder.actionBarBtns[0] != null) {
            viewHolder.actionBarBtns[0].setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    Intent i = new Intent(mContext, BeforePairActivity.class);
                    startActivity(i);

                }
            });
        }

        if (viewHolder.actionBarBtns[1] != null) {
            viewHolder.actionBarBtns[1].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new sheet is built on every tap, and the field always points to the latest
                    // one so that each option can dismiss it.
                    mBottomSheetDialog = new BottomSheetDialog(mContext);
                    final View sheetView = mActivity.getLayoutInflater().inflate(R.layout.bottom_sheet_layout, null);

                    // Each option sets the done button's image to match its mode, switches the
                    // current page into that mode and, for a GridFragment page, turns off swiping.
                    sheetView.findViewById(R.id.bottom_sheet_editOrder).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ImageView) viewHolder.actionBarBtns[2]).setImageResource(R.drawable.done);


                            ((Tag_fragment_base) myPageAdapter.getItem(viewHolder.pager.getCurrentItem())).editMode();
                            if (myPageAdapter.getItem(viewHolder.pager.getCurrentItem()) instanceof GridFragment) {
                                setPagingEnable(false);
                            }
                            mBottomSheetDialog.dismiss();
                        }
                    });
                    sheetView.findViewById(R.id.bottom_sheet_deleteDevice).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ((ImageView) viewHolder.actionBarBtns[2]).setImageResource(R.drawable.delete);
                            ((Tag_fragment_base) myPageAdapter.getItem(viewHolder.pager.getCurrentItem())).deleteMode();
                            mBottomSheetDialog.dismiss();
                            if (myPageAdapter.getItem(viewHolder.pager.getCurrentItem()) instanceof GridFragment) {
                                setPagingEnable(false);
                            }
                        }
                    });
                    // For AppID "200" the share row is hidden and gets no listener.
                    if (Common.AppID.equals("200")) {
                        sheetView.findViewById(R.id.bottom_sheet_shareDevice_ll).setVisibility(View.GONE);
                    } else {
                        sheetView.findViewById(R.id.bottom_sheet_shareDevice).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ImageView) viewHolder.actionBarBtns[2]).setImageResource(R.drawable.share);

                                ((Tag_fragment_base) myPageAdapter.getItem(viewHolder.pager.getCurrentItem())).shareMode();
                                mBottomSheetDialog.dismiss();
                                if (myPageAdapter.getItem(viewHolder.pager.getCurrentItem()) instanceof GridFragment) {
                                    setPagingEnable(false);
                                }
                            }
                        });
                    }
                    mBottomSheetDialog.setContentView(sheetView);
                    mBottomSheetDialog.show();
                }
            });
        }

        if (viewHolder.actionBarBtns[2] != null) {
            viewHolder.actionBarBtns[2].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is ignored while the current page is detached.
                    if(myPageAdapter.getItem(viewHolder.pager.getCurrentItem()).isDetached())return;
                    ((Tag_fragment_base) myPageAdapter.getItem(viewHolder.pager.getCurrentItem())).doneBtnClicked();
                }
            });
        }

        if (viewHolder.actionBarBtns[3] != null) {
            viewHolder.actionBarBtns[3].setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {
                    // Reset is passed straight to the shared DeviceManager taken in onCreate.
                    deviceManager.resetDeviceAlarm();

                }
            });
        }

        if (viewHolder.actionBarBtns[4] != null) {
            viewHolder.actionBarBtns[4].setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {
                    DeviceManager manager = DeviceManager.getSharedManager();
                    // Opens the alarm messages only when the shared DeviceManager exists and
                    // reports that its camera side is initialised.
                    if (manager == null || !manager.isInitCamera())return;

                        Intent i = new Intent(mContext,AlarmMessageActivity.class);
                        startActivity(i);
                }
            });
        }
    }

    /**
     * Shows button i when array[i] is true and hides it when false; the array must have no more
     * than five entries, the size of actionBarBtns. Example: {true, true, false, false, false}
     * shows add and edit and hides done, reset and alarm message.
     */
    public void updateBtns(boolean[] array) {
        Log.v("btns", array.toString());
        for (int i = 0; i < array.length; i++) {
            if (viewHolder.actionBarBtns[i] != null) {
                viewHolder.actionBarBtns[i].setVisibility(array[i] ? View.VISIBLE : View.GONE);

            }
        }
    }

}
