/*
 * Loads the sid's sub-account list through the camera SDK into accounts, which backs a plain
 * ArrayAdapter. Adding (the title's right text) and removing (a row tap) both open
 * ChangeCameraDetailsDialog, in different modes, and share the reload callback. When the dialog
 * finishes, reload requests the list again, and the list listener clears and refills accounts in
 * place. ithkDeviceManager is a field and not a local so that reload, created before it is
 * assigned, can use it later.
 */
package hk.com.quavonex.netzhome.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.solrinor.camera.control.ITHKDataListener;
import com.solrinor.camera.control.ITHKDeviceManager;

import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.ChangeCameraDetailsDialog;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The accounts a camera (extra "sid") is shared with. Add shares it with one more account; a tap
 * on an account stops sharing with it.
 */
public class SubAccountActivity extends LocalizationActivity {

    /**
     * Shared by reference with the adapter, so it is only cleared and refilled, never replaced.
     */
    private final ArrayList<String> accounts = new ArrayList<String>();
    private String sid;
    private ITHKDeviceManager ithkDeviceManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sub_account);
        sid = getIntent().getExtras().getString("sid");

        ((ImageView) findViewById(R.id.title_left_img)).setImageResource(R.drawable.backward);
        ((TextView) findViewById(R.id.title_center_txt)).setText(R.string.sub_account_title);
        findViewById(R.id.title_left_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Uses the ithkDeviceManager field, which is assigned further down. This works because
        // onFinish can only run after a tapped dialog finishes, once onCreate has returned.
        final ChangeCameraDetailsDialog.DialogInterface reload = new ChangeCameraDetailsDialog.DialogInterface() {
            @Override
            public void onFinish(String value) {
                ithkDeviceManager.getSubAccountListForSid(sid);
            }
        };
        TextView add = (TextView) findViewById(R.id.title_right_txt);
        add.setText(R.string.sub_account_add);
        add.setVisibility(View.VISIBLE);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ChangeCameraDetailsDialog(SubAccountActivity.this, sid,
                        ChangeCameraDetailsDialog.DialogMode.addDeviceSubAccount, reload).show();
            }
        });

        final ListView listView = (ListView) findViewById(R.id.sub_account_list);
        final TextView empty = (TextView) findViewById(R.id.sub_account_empty);
        empty.setText(R.string.sub_account_empty);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, accounts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChangeCameraDetailsDialog dialog = new ChangeCameraDetailsDialog(SubAccountActivity.this, sid,
                        ChangeCameraDetailsDialog.DialogMode.deleteSubAccount, reload);
                // The row position indexes accounts directly because the adapter shows that same
                // list. The listed string is the id the dialog removes.
                dialog.setDeleteUserId(accounts.get(position));
                dialog.show();
            }
        });

        ithkDeviceManager = new ITHKDeviceManager(this);
        ithkDeviceManager.setGetSubAccountListListener(new ITHKDataListener() {
            @Override
            public void ithkData(int statusCode, JSONArray data) {
                // Cleared first so that a reload after an add or delete replaces the rows instead
                // of appending.
                accounts.clear();
                // A null array leaves the list empty; optString gives each entry as a string.
                for (int i = 0; data != null && i < data.length(); i++) {
                    accounts.add(data.optString(i));
                }
                adapter.notifyDataSetChanged();
                // The empty view is attached only after the first answer, so its text does not
                // show while the first request is pending.
                listView.setEmptyView(empty);
            }
        });
        // Sent after the listener is set, so the first answer has a receiver.
        ithkDeviceManager.getSubAccountListForSid(sid);
    }
}
