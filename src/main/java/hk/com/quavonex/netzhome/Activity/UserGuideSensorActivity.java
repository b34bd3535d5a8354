/*
 * Displays the fixed sensor user-guide layout; no views are looked up and no listeners or data are
 * set.
 */
package hk.com.quavonex.netzhome.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import hk.com.quavonex.netzhome.R;

public class UserGuideSensorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide_sensor);
    }
}
