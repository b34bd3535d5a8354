/*
 * Dialog that edits a name and sends it to the backend request chosen by a RenameAPIType. The
 * constructor stores the ids, the original text and the type. onCreate fills the text box with the
 * original name and picks a title. onClick validates the entry, starts the matching asynchronous
 * update and dismisses at once. If the server later reports success, the caller gets the new name
 * through onRename; a failure only shows a toast.
 */
package hk.com.quavonex.netzhome.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;

import org.json.JSONObject;

public class RenameDialog extends Dialog implements View.OnClickListener {

    /**
     * Called with the validated name only after the server reports success, which may be after the
     * dialog has closed.
     */
    public interface DialogInterface{
        void onRename(String newName);
    }

    /**
     * Selects both the dialog title and the update request. HomeName has no title of its own and
     * sends no request.
     */
    public enum RenameAPIType{
        NexusDeviceName,
        RoomName,
        HomeName,
        SceneName,
    }

    public Dialog d;
    public TextView rename, cancel, title;
    public Context mContext;
    public DialogInterface dialogInterface;
    public EditText rename_editText;
    /**
     * Id of the object being renamed: a device, room or scene, depending on renameAPIType.
     */
    public String targetId;
    /**
     * Sent only with room renames.
     */
    public String placeGroupId;
    public String originalName;
    int count;
    RenameAPIType renameAPIType;

    /**
     * Nothing is shown until show() triggers onCreate, which reads the stored name and type.
     */
    public RenameDialog(Context context, String originalName, String targetId, String placeGroupId, RenameAPIType renameAPIType,DialogInterface dialogInterface){
        super(context);
        this.mContext = context;
        this.dialogInterface = dialogInterface;
        this.targetId = targetId;
        this.placeGroupId = placeGroupId;
        this.originalName = originalName;
        this.renameAPIType = renameAPIType;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_rename_dialog);

        rename = findViewById(R.id.custom_rename_dialog_btn_yes);
        cancel = findViewById(R.id.custom_rename_dialog_btn_no);
        title = findViewById(R.id.txt_dia);

        // The layout must provide all these ids, because the views are used without null checks.
        rename.setOnClickListener(this);
        cancel.setOnClickListener(this);
        rename_editText = (EditText) findViewById(R.id.custom_rename_dialog_editText);
        rename_editText.setText(originalName);
        // HomeName falls to default and keeps whatever title text the layout defines.
        switch (renameAPIType){
            case NexusDeviceName:
                title.setText(R.string.rename_device);
                break;
            case RoomName:
                title.setText(R.string.room_detail_change_name);
                break;
            case SceneName:
                title.setText(R.string.scene_setting_change_name);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_rename_dialog_btn_yes:
                String rename_editText_string = rename_editText.getText().toString();
                // Accepts 1 to 20 characters as counted by String.length, so "" and a 21-character
                // name are rejected while a 20-character name passes. On rejection the error
                // appears on the text box and the dialog stays open.
                if(rename_editText_string.isEmpty() || rename_editText_string.length() > 20){
                    rename_editText.setError(mContext.getResources().getText(R.string.device_name_invalid));
                }else{
                    Log.v("deviceName",rename_editText_string);
                    // Kept in a local that is never reassigned, so the anonymous callbacks can
                    // capture it.
                    String targetName = rename_editText_string;
                    switch (renameAPIType){
                        case NexusDeviceName:
                            // Device and scene replies count as success only when resCode is the
                            // string "200". Unparsable JSON or a missing resCode ends in the catch
                            // and shows the failure toast.
                            RetrofitAPI.updateDeviceTitle(targetId, targetName, new RetrofitAPI.RetrofitCallback<String>() {
                                @Override
                                public void onSuccess(String response) {
                                    String resCode = null;
                                    try {
                                        JSONObject jObject = new JSONObject(response);
                                        resCode = jObject.getString("resCode");
                                        if (resCode.equals("200")) {
                                            dialogInterface.onRename(targetName);
                                        } else {
                                            Toast.makeText(mContext, R.string.rename_device_fail,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(mContext, R.string.rename_device_fail,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFail(String response) {
                                    Toast.makeText(mContext, R.string.rename_device_fail,
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            // The dialog is dismissed right after the request is sent and before
                            // any reply, so the outcome reaches the user only through onRename or
                            // a toast shown on mContext.
                            dismiss();
                            break;
                        case RoomName:
                            // Room renames pass the room id, its place group id and the new name,
                            // with null for the call's other three parameters. Success is judged
                            // by API_Resources.checkSuccess instead of a resCode comparison.
                            RetrofitAPI.updatePlaceGroupRoom(this.targetId, this.placeGroupId, targetName,null, null,null, new RetrofitAPI.RetrofitCallback<String>() {
                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        JSONObject jObject = new JSONObject(response);
                                        if(API_Resources.checkSuccess(jObject)){
                                            dialogInterface.onRename(targetName);
                                        } else {
                                            Toast.makeText(mContext, R.string.rename_device_fail,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(mContext, R.string.rename_device_fail,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFail(String response) {
                                    Toast.makeText(mContext, R.string.rename_device_fail,
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            dismiss();
                            break;
                        case SceneName:
                            // Only the scene id and new name are supplied; the third parameter is
                            // null.
                            RetrofitAPI.updateScene(targetId,targetName, null, new RetrofitAPI.RetrofitCallback<String>() {
                                @Override
                                public void onSuccess(String response) {
                                    String resCode = null;
                                    try {
                                        JSONObject jObject = new JSONObject(response);
                                        resCode = jObject.getString("resCode");
                                        if (resCode.equals("200")) {
                                            dialogInterface.onRename(targetName);
                                        } else {
                                            Toast.makeText(mContext, R.string.rename_device_fail,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(mContext, R.string.rename_device_fail,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFail(String response) {
                                    Toast.makeText(mContext, R.string.rename_device_fail,
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            dismiss();
                            break;
                        // HomeName only closes the dialog: no request is sent and onRename is
                        // never called.
                        case HomeName:
                            dismiss();
                            break;
                    }
                }
                break;
            case R.id.custom_rename_dialog_btn_no:
                dismiss();
                break;
            // Any other clicked view also closes the dialog.
            default:
                dismiss();
                break;
        }
    }
}
