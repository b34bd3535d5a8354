/*
 * Shows a dialog with two actions for one Scene: running it through RetrofitAPI.executeScene, or
 * handing control to the owner for its settings. Results go back to the owner through
 * DialogInterface. The dialog closes only when one of those callbacks is invoked, and it stays
 * open for replies that no callback covers. The clickable layouts are wired in onCreate only when
 * the layout provides them.
 */
package hk.com.quavonex.netzhome.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.Scene;
import hk.com.quavonex.netzhome.R;

import org.json.JSONObject;

public class SceneDialog extends Dialog implements
        View.OnClickListener {

    /**
     * Owner callbacks; this class calls dismiss after each one, so the owner does not need to
     * close the dialog.
     */
    public interface DialogInterface {
        void onClickSetting();

        void onError403();

        void onActivate();

        void onServerError();

    }

    /**
     * Package-private and null until onCreate has run.
     */
    LinearLayout setting, activate;
    private Context mContext;
    private Scene scene;

    private DialogInterface dialogInterface;


    public SceneDialog(Context mContext,
                       Scene scene,
                       DialogInterface dialogInterface) {
        super(mContext);
        this.mContext = mContext;
        this.dialogInterface = dialogInterface;
        this.scene = scene;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_scene_dialog);

        activate = (LinearLayout) findViewById(R.id.custom_scene_dialog_activate);
        setting = (LinearLayout) findViewById(R.id.custom_scene_dialog_setting);

        // A view missing from the layout is tolerated and simply gets no click listener.
        if (activate != null)
            activate.setOnClickListener(this);
        if (setting != null)
            setting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_scene_dialog_activate:

                // The scene's id is read at click time, so a null scene throws here rather than in
                // the constructor.
                RetrofitAPI.executeScene(scene.getId(), new RetrofitAPI.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            Log.v("object", object.toString());
                            final String resCode = object.getString("resCode");
                            // A body that is not JSON or has no resCode leaves the dialog open
                            // with no callback and no message. Other codes come to onFail.
                            switch (resCode) {
                                case "200":
                                    // onActivate runs before dismiss, so the owner gets it while
                                    // the dialog is still showing.
                                    dialogInterface.onActivate();
                                    dismiss();
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFail(String e) {
                        // Any code but 403 or 500 leaves the dialog open with no callback.
                        switch (e) {
                            case "403":
                                dialogInterface.onError403();
                                dismiss();
                                break;
                            case "500":
                                dialogInterface.onServerError();
                                dismiss();
                                break;
                        }
                    }
                });
                // Unlike setting, an activate click leaves the dialog open until the reply
                // decides.
                break;

            case R.id.custom_scene_dialog_setting:
                dialogInterface.onClickSetting();
                dismiss();
                break;
            default:
                break;
        }
    }
}
