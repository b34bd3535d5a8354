/*
 * Shows the pairing-failed screen, whose OK button only finishes the activity.
 */
package hk.com.quavonex.netzhome.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.R;

public class PairFailActivity extends LocalizationActivity {
    Button button;
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pair_fail);
        button = findViewById(R.id.pair_fail_ok_btn);

        // Finishing returns to whichever activity is below this one in the back stack.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
