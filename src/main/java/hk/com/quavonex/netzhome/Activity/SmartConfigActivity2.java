/*
 * Reads the device id, reset flag and Wi-Fi credentials from the intent. It then starts a TCP
 * listener and a UI-thread timeout, both lasting NexusPair.timeout seconds, and begins a UDP send
 * at once. The UDP and sound buttons restart sending in either mode. NexusPair reports the
 * call-back through pairFinish, which switches to the UI thread, cancels the timeout and opens the
 * next screen. Whichever of the timeout and pairFinish runs first finishes the activity. onDestroy
 * then stops the sender and the listener on every way out.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.Model.Network.TCPHelper;
import hk.com.quavonex.netzhome.Pair.NexusPair;
import hk.com.quavonex.netzhome.R;

/**
 * Sends the Wi-Fi name and password to the device, by multicast UDP or by sound, and waits for the
 * device's TCP call-back on CALLBACK_PORT. Success goes on to the finish screen (confirm, timezone),
 * a customer mismatch or no call-back within NexusPair.timeout seconds to the fail screen.
 */
public class SmartConfigActivity2 extends LocalizationActivity implements NexusPair.NexusPairListener {
    /** The port the device connects back to, at the phone IP it was sent. */
    public static final int CALLBACK_PORT = 7200;

    String deviceID;
    boolean factoryReset;
    /**
     * Sends the credentials, is handed to TCPHelper, and carries this activity as its listener, so
     * a call-back ends in pairFinish.
     */
    NexusPair nexusPair;
    TCPHelper tcpHelper;
    /**
     * Created during construction on the main thread, so the timeout Runnable runs on the UI
     * thread.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_config);
        Bundle bundle = getIntent().getExtras();
        deviceID = bundle.getString("deviceID");
        factoryReset = bundle.getBoolean("factoryReset");
        nexusPair = new NexusPair(this, this, bundle.getString("pairSSID"), bundle.getString("pairPW"));

        findViewById(R.id.smart_config_udp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(true);
            }
        });
        findViewById(R.id.smart_config_sound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(false);
            }
        });
        findViewById(R.id.smart_config_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tcpHelper = new TCPHelper(CALLBACK_PORT, nexusPair);
        // Both waits are in milliseconds: a timeout of 60 gives 60000 ms to the TCP listener and
        // to the handler below. 1000L makes the handler's product a long.
        tcpHelper.setTimeout(nexusPair.timeout * 1000);
        tcpHelper.start();
        handler.postDelayed(timeout, nexusPair.timeout * 1000L);
        // Sending starts by UDP without waiting for a tap.
        send(true);
    }

    private void send(boolean wireless) {
        // Any current send is stopped before a new one starts, so a button tap switches the mode
        // instead of adding a second transmission.
        nexusPair.stop();
        nexusPair.start(wireless);
    }

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            // Runs only if neither pairFinish nor onDestroy has removed it first.
            Toast.makeText(SmartConfigActivity2.this, R.string.timeout, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(SmartConfigActivity2.this, PairFailActivity.class));
            finish();
        }
    };

    /** Called on the TCP thread. */
    @Override
    public void pairFinish(final NexusPair.PairResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The timeout or the cancel button may already have finished the screen; a late
                // call-back then opens nothing.
                if (isFinishing()) return;
                handler.removeCallbacks(timeout);
                // Every result other than PairFinish is handled as the customer mismatch.
                if (result == NexusPair.PairResult.PairFinish) {
                    Intent intent = new Intent(SmartConfigActivity2.this, soft_ap_pair_finish_activity.class);
                    intent.putExtra("pair_mac_address", deviceID);
                    intent.putExtra("factoryReset", factoryReset);
                    startActivity(intent);
                } else {
                    Toast.makeText(SmartConfigActivity2.this, R.string.pair_customer_error, Toast.LENGTH_LONG).show();
                    startActivity(new Intent(SmartConfigActivity2.this, PairFailActivity.class));
                }
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Reached on every exit (cancel, success, failure, timeout), so the pending timeout, the
        // sender and the TCP listener end with the screen.
        handler.removeCallbacks(timeout);
        nexusPair.stop();
        tcpHelper.close();
        super.onDestroy();
    }
}
