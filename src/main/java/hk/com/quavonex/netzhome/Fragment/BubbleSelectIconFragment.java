/*
 * Shows a modal two-column grid of room icons supplied by RecyclerAdapter_roomIcon. The back
 * button pops the back stack through the entry named after this class. Each view lookup is
 * null-checked, so a layout lacking one of the ids just skips that part of the setup.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hk.com.quavonex.netzhome.Adapter.RecyclerAdapter_roomIcon;
import hk.com.quavonex.netzhome.R;

public class BubbleSelectIconFragment extends Fragment {

    RecyclerView recyclerView;
    RecyclerAdapter_roomIcon recyclerAdapter_roomIcon;

    Context mContext;
    ImageView backBtn;
    ImageView background;

    public BubbleSelectIconFragment() {
    }

    /**
     * Both parameters are ignored; the arguments bundle stays empty.
     */
    public static BubbleSelectIconFragment newInstance(String param1, String param2) {
        BubbleSelectIconFragment fragment = new BubbleSelectIconFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        View view = inflater.inflate(R.layout.fragment_bubble_select_icon, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_bubble_select_icon_recyclerView);
        backBtn = (ImageView) view.findViewById(R.id.fragment_bubble_select_icon_backBtn);
        background = (ImageView) view.findViewById(R.id.bubble_background_behind);

        recyclerAdapter_roomIcon = new RecyclerAdapter_roomIcon(mContext);
        if (recyclerView != null) {
            // Grid of 2 columns, scrolling vertically, not reversed.
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2, LinearLayoutManager.VERTICAL, false));
            if (recyclerAdapter_roomIcon != null) {
                recyclerView.setAdapter(recyclerAdapter_roomIcon);
            }
        }

        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("backBtn", "click");
                    try {
                        // The name is the class's toString(), that is "class " plus the full class
                        // name, so the transaction that added this fragment must use that exact
                        // string. POP_BACK_STACK_INCLUSIVE removes that entry and every entry
                        // above it.
                        getFragmentManager().popBackStack(BubbleSelectIconFragment.class.toString(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        if (background != null) {
            // A null listener still makes the backdrop clickable, so taps do not reach views
            // underneath.
            background.setOnClickListener(null);
        }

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
