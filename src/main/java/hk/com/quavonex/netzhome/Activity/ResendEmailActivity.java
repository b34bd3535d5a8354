/*
 * Offers a back button that finishes the screen and a resend button that opens ResendEmailDialog,
 * which tapping outside can close. The onResend callback passed to the dialog is empty, so this
 * screen takes no action of its own after a resend.
 */
package hk.com.quavonex.netzhome.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.ResendEmailDialog;

public class ResendEmailActivity extends LocalizationActivity {


    Button resendBtn;
    ImageView backBtn;
    ResendEmailDialog resendEmailDialog;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resend_email);


        backBtn = findViewById(R.id.trouble_shoot_back_btn);
        resendBtn = findViewById(R.id.trouble_shoot_resend_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog and stores it in resendEmailDialog, replacing the
                // reference to any earlier one.
                resendEmailDialog = new ResendEmailDialog(ResendEmailActivity.this,new ResendEmailDialog.DialogInterface(){

                    @Override
                    public void onResend() {

                    }
                });

                resendEmailDialog.setCanceledOnTouchOutside(true);
                resendEmailDialog.show();
            }
        });

    }
}
