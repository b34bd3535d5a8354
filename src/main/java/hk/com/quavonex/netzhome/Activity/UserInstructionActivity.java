/*
 * Shows a set of instruction tiles, each of which opens a fixed video link in whichever app
 * handles the view intent. onCreate looks up every tile and shows the bulb and thermo tiles only
 * when Common.AppID is "115". It sends all clicks, including the back image, to the single onClick
 * handler. onClick maps each view id to its link, and goWebView passes that link to the system as
 * an ACTION_VIEW intent.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.R;

public class UserInstructionActivity extends LocalizationActivity implements View.OnClickListener {
    /**
     * Tiles found by id in onCreate; regle is bound to userGuide_rule and google_home_alex to
     * userGuide_assistance.
     */
    ImageView backBtn, motion, door, group, scene, socket, wifi_eye_rotative,
            wifi_eye_outdoor, regle, google_home_alex, bulb, thermo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_instruction);
        motion = findViewById(R.id.userGuide_motion);
        door = findViewById(R.id.userGuide_door);
        socket = findViewById(R.id.userGuide_socket);
        group = findViewById(R.id.userGuide_group);
        backBtn = findViewById(R.id.userGuide_back);
        scene = findViewById(R.id.userGuide_scene);
        wifi_eye_rotative = findViewById(R.id.userGuide_wifi_eye_rotative);
        wifi_eye_outdoor = findViewById(R.id.userGuide_wifi_eye_outdoor);
        regle = findViewById(R.id.userGuide_rule);
        google_home_alex = findViewById(R.id.userGuide_assistance);
        bulb = findViewById(R.id.userGuide_bulb);
        thermo = findViewById(R.id.userGuide_thermo);

        // bulb and thermo are used here before the null checks below, so the layout must contain
        // both ids.
        if (Common.AppID.equals("115")){
            bulb.setVisibility(View.VISIBLE);
            thermo.setVisibility(View.VISIBLE);
        }else{
            bulb.setVisibility(View.GONE);
            thermo.setVisibility(View.GONE);
        }

        // Listeners are set only on views that exist, so a tile missing from the layout is simply
        // skipped.
        if (motion != null) {
            motion.setOnClickListener(this);
        }

        if (door != null) {
            door.setOnClickListener(this);
        }

        if (socket != null) {
            socket.setOnClickListener(this);
        }

        if (group != null) {
            group.setOnClickListener(this);
        }

        if (backBtn != null) {
            backBtn.setOnClickListener(this);
        }

        if (scene != null) {
            scene.setOnClickListener(this);
        }

        if (bulb != null) {
            bulb.setOnClickListener(this);
        }

        if (thermo != null) {
            thermo.setOnClickListener(this);
        }

        if (wifi_eye_rotative != null) {
            wifi_eye_rotative.setOnClickListener(this);
        }

        if (wifi_eye_outdoor != null) {
            wifi_eye_outdoor.setOnClickListener(this);
        }

        if (regle != null) {
            regle.setOnClickListener(this);
        }

        if (google_home_alex != null) {
            google_home_alex.setOnClickListener(this);
        }

    }

    /**
     * Leaves the choice of app to the system; here the parameter is a full link, unlike the
     * category key that UserGuideActivity's method of the same name passes.
     */
    private void goWebView(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Back finishes the screen, each other listed id opens its own fixed link, and any id not
     * listed does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userGuide_back:
                finish();
                break;
            case R.id.userGuide_motion:
                goWebView("https://youtu.be/JtxDFEC6auk");
                break;
            case R.id.userGuide_door:
                goWebView("https://www.youtube.com/watch?v=IfHva4yjotg");
                break;
            case R.id.userGuide_socket:
                goWebView("https://www.youtube.com/watch?v=mldcKwYMueA");
                break;
            case R.id.userGuide_group:
                goWebView("https://www.youtube.com/watch?v=nPR2DC1jHT4");
                break;
            case R.id.userGuide_scene:
                goWebView("https://www.youtube.com/watch?v=RRY_iYXdOCw");
                break;
            case R.id.userGuide_rule:
                goWebView("https://www.youtube.com/watch?v=eqeyk4OLH-g");
                break;
            case R.id.userGuide_wifi_eye_rotative:
                goWebView("https://youtu.be/1UJteEEsvSs");
                break;
            case R.id.userGuide_wifi_eye_outdoor:
                goWebView("https://youtu.be/T484bEIl2tc");
                break;
            case R.id.userGuide_bulb:
                goWebView("https://youtu.be/hgKDR-iWH4Y");
                break;
            case R.id.userGuide_thermo:
                goWebView("https://youtu.be/Sbd1yMdkTos");
                break;
            case R.id.userGuide_assistance:
                goWebView("https://www.youtube.com/watch?v=AIQENO0iSw4");
                break;
        }
    }
}
