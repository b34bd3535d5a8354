/*
 * Shows the pre-pairing screen, keeps a static reference to the live instance, and lets the user
 * go on to PairActivity only after a Wi-Fi check and a coarse-location permission dialog. onCreate
 * stores the instance, inflates pair_page1 and wires the back and pair buttons. finish clears the
 * static reference, and onResume sets the window background to the accent color.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;
import hk.com.quavonex.netzhome.utils.PermissionCases;
import hk.com.quavonex.netzhome.utils.PermissionCheckDialog;

public class BeforePairActivity extends LocalizationActivity {
    static BeforePairActivity beforePairActivity = null;

    /**
     * Returns the instance stored in onCreate until finish clears it; otherwise it builds a new
     * object directly, which has not run onCreate and so has no layout or views.
     */
    public static BeforePairActivity getInstance() {
        if (beforePairActivity != null) {
            return beforePairActivity;
        }
        return new BeforePairActivity();
    }

    @Override
    public void finish() {
        // Clearing the static reference after finishing stops getInstance from returning this
        // closed activity.
        super.finish();
        try {
            beforePairActivity = null;
        } catch (Exception e) {
        }
    }

    Context mContext;

    ImageView imageView;
    LinearLayout linearLayout;
    Button pairButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pair_page1);
        beforePairActivity = this;
        mContext = this;
        initView();
    }

    private void initView() {
        imageView = findViewById(R.id.pair_page1_backBtn);
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        linearLayout = findViewById(R.id.pair_page1_bg);
        pairButton = findViewById(R.id.Pair_button);
        // If the back or pair view is missing from the layout, that action is simply left unwired
        // instead of throwing.
        if (pairButton!=null){
            pairButton.setOnClickListener(wifiListener);
        }
    }

    View.OnClickListener wifiListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without Wi-Fi the click returns at once, before any permission dialog is shown.
            if (!API_Resources.isWifiConnected(BeforePairActivity.this)) {
                return;
            }
            PermissionCheckDialog.OnPermissionResult accessCoarseLocCheckListener = new PermissionCheckDialog.OnPermissionResult() {
                @Override
                public void onGranted() {
                    startActivity(new Intent(BeforePairActivity.this, PairActivity.class));
                }

                @Override
                public void onDenied() {
                    Toast.makeText(BeforePairActivity.this, "Permission denied.", Toast.LENGTH_SHORT).show();
                }
            };
            // PairActivity starts only from onGranted; onDenied just shows a short toast and stays
            // on this screen.
            PermissionCheckDialog.Companion.showDialog(BeforePairActivity.this, getSupportFragmentManager(), PermissionCases.AccessCoarseLocation, accessCoarseLocCheckListener);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // mContext is set in onCreate, which runs before onResume, so the background is normally
        // applied on every resume.
        if (mContext != null) {
            getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(mContext, R.color.accent));
        }
    }
}
