/*
 * Shows a modal bubble where the user picks one of two device modes. onCreateView starts the
 * request for the current mode, then shows a non-cancelable transparent progress dialog, and after
 * the first layout pass copies the view into a backdrop image. When the reply has resCode "200",
 * ModeBubble fills a two-row list and passes the index of the current mode to the adapter. Tapping
 * a row sends the matching mode through setMode and closes the fragment at once. The getMode
 * callbacks dismiss the dialog on every outcome.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mobeta.android.dslv.DragSortListView;

import hk.com.quavonex.netzhome.Activity.MenuActivity;
import hk.com.quavonex.netzhome.Adapter.MasterModeAdapter;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;

import java.util.ArrayList;

import jp.wasabeef.blurry.Blurry;

import org.json.JSONObject;

public class BubbleFragment extends Fragment {
    DragSortListView dragSortListView;
    MasterModeAdapter alarmAdapter;
    /**
     * Row index given to the adapter: 0 for SAFE, ALERT or SILENT, 1 for OFF. Any other mode
     * string leaves it at its previous value, which starts at 0.
     */
    int activatedItem;
    /**
     * Created in onCreateView and dismissed only by the getMode callbacks.
     */
    ProgressDialog dialog;

    public BubbleFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_bubble_notification, container, false);
        dragSortListView = (DragSortListView) view.findViewById(R.id.bubble_bottom);
        // The list is looked up just above, so ModeBubble can fill it whenever the reply arrives.
        getMode();

        // Runs after the first layout pass and then removes itself, so the snapshot is taken once
        // per created view.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                getView().setDrawingCacheEnabled(true);
                // Copies the rendered view into a new bitmap, so the backdrop holds a still image
                // of the fragment itself.
                Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
                final ImageView behindView = (ImageView) view.findViewById(R.id.bubble_background_behind);
                behindView.setImageBitmap(bitmap);
                behindView.setBackgroundColor(Color.parseColor("#66666666"));
                // A null listener still marks the view clickable, so taps on the backdrop are
                // consumed instead of reaching views beneath it.
                behindView.setOnClickListener(null);
                // removeOnGlobalLayoutListener exists only from API 16, so older releases need the
                // deprecated name.
                if (Build.VERSION.SDK_INT > 15) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // ModeBubble uses this list. It is also assigned before the mode request starts.
                dragSortListView = (DragSortListView) view.findViewById(R.id.bubble_bottom);

            }
        });

        // Indeterminate spinner with no title or message; because it is not cancelable, the user
        // waits until a getMode callback dismisses it.
        dialog = ProgressDialog.show(getActivity(), null,
                null, true);
        dialog.setCancelable(false);
        dialog.setMessage(null);
        // ColorDrawable(0) is fully transparent, so only the custom layout set next shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.progressdialog_trans);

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

    /**
     * Blurs an image view's own content in place: radius 10, worked at half size (sampling 2),
     * tinted light grey at alpha 66 of 255, computed off the main thread and faded in over 1000
     * ms.
     */
    public void BlurBackground(ImageView imageView) {
        Blurry.with(getActivity())
                .radius(10)
                .sampling(2)
                .color(Color.argb(66, 200, 200, 200))
                .async()
                .animate(1000)
                .capture(imageView)
                .into(imageView);

    }

    /**
     * Sends the chosen mode to the server and returns at once when offline. A reply with resCode
     * "200" pops the activity's platform fragment back stack; other codes and failed calls change
     * nothing, and parse errors are only printed.
     */
    void setMode(final String mode) {
        if (!API_Resources.isOnline(getActivity())) {
            return;
        }

        RetrofitAPI.updateUserMode(mode, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try{
                    JSONObject obj = new JSONObject(response);
                    JSONObject res = obj;
                    if (res.getString("resCode").equals("200")){
                        getActivity().getFragmentManager().popBackStack();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    /**
     * A non-200 reply, a parse error or a failed call dismisses the dialog without showing the
     * options.
     */
    public void getMode() {
        RetrofitAPI.getUserMode(new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("resCode").equals("200")) {
                        ModeBubble(obj);
                    }
                    // Reached for any parsed reply, including non-200 ones.
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }

            @Override
            public void onFail(String msg) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Reads resData.mode from a 200 reply, sets activatedItem, then wires the list and the cancel
     * text. A missing resData or mode key throws before the adapter is set and is caught below,
     * leaving the list empty.
     */
    private void ModeBubble(JSONObject res) {
        try{
            String mode =  res.getJSONObject("resData").getString("mode");

            switch (mode){
                case "SAFE":
                    activatedItem = 0;
                    break;
                case "ALERT":
                    activatedItem = 0 ;
                    break;
                case "SILENT":
                    activatedItem = 0;
                    break;
                case "OFF":
                    activatedItem = 1;
                    break;
            }

            // Row order matches the click switch: row 0 sends SAFE, row 1 sends OFF.
            ArrayList<String> list = new ArrayList<>();
            list.add("Device Preset Setting");
            list.add("All Device Off");
            alarmAdapter = new MasterModeAdapter(getActivity(), R.layout.bubble_notification_listitem_cell, list, activatedItem);
            dragSortListView.setAdapter(alarmAdapter);
            dragSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    switch (i){
                        case 0:
                            setMode("SAFE");
                            break;
                        case 1:
                            setMode("OFF");
                            break;
                    }
                    // Closes right away without waiting for setMode's reply; when offline the mode
                    // is never sent.
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                }
            });

            // Looked up in the activity's view tree, not in this fragment's view.
            TextView textView = (TextView) getActivity().findViewById(R.id.bubble_cacnel);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MenuActivity)getActivity()).mode_select_open = false;
                    // Cancel requires the host to be a MenuActivity: it clears that activity's
                    // mode_select_open flag, then pops the support back stack.
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
