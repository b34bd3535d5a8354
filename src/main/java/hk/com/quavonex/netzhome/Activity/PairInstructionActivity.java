/*
 * Shows the pairing steps for the device chosen on the previous screen and passes its details on
 * to SmartConfigActivity2. onCreate reads deviceID, pairSSID and pairPW from the intent extras. It
 * then picks the instruction image from the characters at indices 5 and 6 of deviceID and wires
 * the factory-reset toggle. The factoryReset flag is saved in onSaveInstanceState and restored in
 * onCreate, so it survives recreation. The start button forwards the ID, the Wi-Fi details and the
 * flag, then finishes this screen.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.R;

import java.util.Locale;

public class PairInstructionActivity extends LocalizationActivity {
    Context mContext;
    LinearLayout linearLayout;
    Button startPair;
    ImageView instruction;
    ImageView backBtn;
    ImageView wps;
    String deviceID;
    String SSID;
    String PW;
    /**
     * Extras of the launching intent; the rest of onCreate requires them and a deviceID.
     */
    Bundle bundle;
    AppCompatRadioButton factoryResetButton;
    /**
     * Toggled by factoryResetButton and sent to SmartConfigActivity2 as the factoryReset extra;
     * defaults to false.
     */
    boolean factoryReset;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pair_page3);
        mContext = PairInstructionActivity.this;
        // Restores the toggle after recreation, using the same key that onSaveInstanceState
        // writes.
        if (savedInstanceState != null) {
            factoryReset = savedInstanceState.getBoolean("factoryReset", false);
        }
        // Any exception is printed and skips the later steps. With no extras the start button is
        // never wired, and a null or too-short deviceID skips the image and initRadioBtn.
        try {
            linearLayout = findViewById(R.id.pair_Layout);
            startPair = findViewById(R.id.pairing_Btn);
            instruction = findViewById(R.id.pairing_instruction_image);
            wps = findViewById(R.id.pair_wps);
            backBtn = findViewById(R.id.pair_page2_backBtn2);
            if (getIntent() != null){
                bundle = getIntent().getExtras();
                deviceID = bundle.getString("deviceID");
                SSID = bundle.getString("pairSSID");
                PW = bundle.getString("pairPW");
            }

            if(backBtn != null){
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }

            startPair.setOnClickListener(start_to_pair);

            if(wps != null) {
                wps.setImageResource(R.drawable.wps_eng);
            }


            // substring(5,7) takes the characters at indices 5 and 6, so an ID starting "ABCDEFG"
            // gives "FG". The resource id returned for that code is shown.
            instruction.setImageResource(NexusDevice.getInstructionRes(deviceID.substring(5, 7)));

            if(deviceID.substring(0, 7).equals("A800323")) {

            }

            initRadioBtn();


        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the LocalizationActivity language to the base context's resources on every
        // resume.
        Locale locale = getCurrentLanguage();
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }





    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated activity keeps the user's choice.
        outState.putBoolean("factoryReset", factoryReset);
    }

    private View.OnClickListener start_to_pair = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Passes the ID and Wi-Fi details on unchanged, plus the current factoryReset value.
            Intent pairingDevice = new Intent(PairInstructionActivity.this, SmartConfigActivity2.class);
            pairingDevice.putExtra("deviceID", deviceID);
            pairingDevice.putExtra("pairSSID", SSID);
            pairingDevice.putExtra("pairPW", PW);
            pairingDevice.putExtra("factoryReset", factoryReset);
            startActivity(pairingDevice);
            overridePendingTransition(0,0);
            // Finishing removes this screen, so Back from SmartConfigActivity2 does not return
            // here.
            finish();
        }
    };

    private void initRadioBtn() {
        factoryResetButton = findViewById(R.id.pair_factory_reset_button);
        if(factoryResetButton != null){
            Log.v("factoryReset", "init");
            factoryResetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("factoryreset", factoryReset + "");
                    // The flag is flipped and the button is set from it, so tapping a checked
                    // radio button unchecks it instead of leaving it checked.
                    factoryReset =!factoryReset;

                    factoryResetButton.setChecked(factoryReset);
                }
            });
        }
    }

}
