/*
 * Shows a modal bubble listing the app's locales so the user can switch language. onCreateView
 * only inflates the layout; after the first layout pass a listener snapshots the view as a
 * backdrop and then calls ModeBubble to fill the list, so the list stays empty until that pass.
 * Picking a locale applies it to the LocalizationActivity host and to the default Locale, then
 * removes this fragment. The cancel text pops the back stack instead.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.mobeta.android.dslv.DragSortListView;

import hk.com.quavonex.netzhome.Adapter.LanguageAdapter;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class BubbleLanguageFragment extends Fragment {
    DragSortListView dragSortListView;
    LanguageAdapter languageAdapter;

    public BubbleLanguageFragment() {
        // Required empty public constructor
    }

    /**
     * Both parameters are ignored; the fragment gets an empty arguments bundle.
     */
    public static BubbleLanguageFragment newInstance(String param1, String param2) {
        BubbleLanguageFragment fragment = new BubbleLanguageFragment();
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
        final View view = inflater.inflate(R.layout.fragment_bubble, container, false);

        // Removes itself after running, so the list is built once per created view.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                getView().setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
                ImageView behindView = (ImageView) view.findViewById(R.id.bubble_background_behind);
                behindView.setImageBitmap(bitmap);
                behindView.setBackgroundColor(Color.parseColor("#66666666"));
                // A null listener still makes the backdrop clickable, so it swallows taps meant
                // for views beneath.
                behindView.setOnClickListener(null);
                if (Build.VERSION.SDK_INT > 15) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Must be assigned before ModeBubble, which sets the adapter on it.
                dragSortListView = (DragSortListView) view.findViewById(R.id.bubble_bottom);
                ModeBubble();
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


    /**
     * Fills the list from Common.getLocaleList() and gives the adapter the host's current
     * language. The host must be a LocalizationActivity; otherwise the cast throws, the catch
     * below prints it and the list stays empty.
     */
    private void ModeBubble() {
        try {
            ArrayList list = new ArrayList<>();
            Collections.addAll(list, Common.getLocaleList());
            languageAdapter = new LanguageAdapter(getActivity(), R.layout.bubble_language_listitem_cell, list, ((LocalizationActivity)getActivity()).getCurrentLanguage());
            dragSortListView.setAdapter(languageAdapter);
            dragSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Ignores positions past the end of the locale array; a null entry is skipped
                    // and the fragment stays open.
                    if(i < Common.getLocaleList().length) {
                        Locale activeLocale = Common.getLocaleList()[i];
                        if (activeLocale != null) {
                            ((LocalizationActivity) getActivity()).setLanguage(Common.getLocaleList()[i]);
                            // Also sets the default Locale, so Locale.getDefault() elsewhere
                            // matches the choice.
                            Locale.setDefault(Common.getLocaleList()[i]);
                            FragmentManager fragMan = getFragmentManager();
                            FragmentTransaction fragTransaction = fragMan.beginTransaction();
                            // Removed directly through a transaction, not by popping the back
                            // stack as cancel does.
                            fragTransaction.remove(BubbleLanguageFragment.this).commit();
                        }
                    }

                }
            });

            TextView textView = (TextView) getActivity().findViewById(R.id.bubble_cacnel);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel pops the top entry of the host's platform back stack.
                    getActivity().getFragmentManager().popBackStack();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
