/*
 * Lists four user-guide categories and opens YoutubeActivity for the one tapped, passing a
 * category key rather than a link in the "url" extra. Every category view shares the onClick
 * handler, which maps each view id to its key, and the back image closes the screen.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.R;

import java.util.Locale;

public class UserGuideActivity extends LocalizationActivity implements View.OnClickListener {
    Context mContext;
    /**
     * Any of these four may be missing from the layout, so a listener is attached only to the
     * views that are found.
     */
    LinearLayout sensor, socket, light, camera;
    ImageView back_btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);
        mContext = this;

        sensor = findViewById(R.id.userGuide_sensor);
        socket = findViewById(R.id.userGuide_socket);
        light = findViewById(R.id.userGuide_light);
        camera = findViewById(R.id.userGuide_camera);

        if (sensor != null) {
            sensor.setOnClickListener(this);
        }

        if (socket != null) {
            socket.setOnClickListener(this);
        }

        if (light != null) {
            light.setOnClickListener(this);
        }

        if (camera != null) {
            camera.setOnClickListener(this);
        }


        // Unlike the category views, back_btn is used without a null check, so the layout must
        // define userGuide_back.
        back_btn = findViewById(R.id.userGuide_back);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The "url" extra carries one of "sensor", "socket", "light" or "camera", chosen in onClick.
     */
    private void goWebView(String type) {
        Intent intent = new Intent(UserGuideActivity.this, YoutubeActivity.class);
        intent.putExtra("url", type);
        startActivity(intent);
    }

    /**
     * Each resume forces English: Locale.setDefault changes the process-wide default locale, and
     * the base context's resources are updated to match, whatever language was in effect before.
     */
    @Override
    public void onResume() {
        super.onResume();
        Locale locale = Locale.ENGLISH;
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userGuide_sensor:
                goWebView("sensor");
                break;
            case R.id.userGuide_socket:
                goWebView("socket");
                break;
            case R.id.userGuide_light:
                goWebView("light");
                break;
            case R.id.userGuide_camera:
                goWebView("camera");
                break;

        }
    }
}
