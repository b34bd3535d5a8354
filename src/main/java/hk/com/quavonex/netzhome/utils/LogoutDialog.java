/*
 * Confirmation dialog for logging out. It reuses the delete-dialog layout with a logout title and,
 * on confirm, asks the backend to log out the stored user. Only a "200" resCode in the reply
 * clears the app's notifications, closes the dialog and notifies the caller through onLogout. Any
 * other outcome shows an error toast and leaves the dialog open for another try.
 */
package hk.com.quavonex.netzhome.utils;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.R;

import org.json.JSONObject;

public class LogoutDialog extends Dialog implements View.OnClickListener {

    /**
     * Runs after the backend confirms logout and the dialog has been dismissed.
     */
    public interface DialogInterface{
        void onLogout();
    }

    public Dialog d;
    public TextView yes, no, title;
    public Context mContext;
    public DialogInterface dialogInterface;

    public LogoutDialog(Context context, DialogInterface dialogInterface){
        super(context);
        this.mContext = context;
        this.dialogInterface = dialogInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_delete_dialog);

        yes = findViewById(R.id.custom_delete_dialog_btn_yes);
        no = findViewById(R.id.custom_delete_dialog_btn_no);
        title = findViewById(R.id.custom_delete_dialog_title);

        // Each view is null-checked, so a layout missing one of these ids still opens without
        // crashing.
        if(title !=null ){
            title.setText(R.string.profile_Logout_title);
        }
        if(yes !=null ){
            yes.setOnClickListener(this);
            // The confirm button's text is replaced only when Common.AppID equals "200"; otherwise
            // it keeps the layout's text.
            if (Common.AppID.equals("200")){
                yes.setText(mContext.getString(R.string.Logout));
            }

        }
        if(no !=null ){
            no.setOnClickListener(this);

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_delete_dialog_btn_yes:
                // User id and token are read from SPUtils under "USERID" and "TOKEN" at click
                // time. The call returns at once, and the result arrives in the callback.
                RetrofitAPI.logout(SPUtils.getString(mContext, "USERID"), SPUtils.getString(mContext, "TOKEN"), new RetrofitAPI.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        String resCode = null;
                        try {
                            // A reply that isn't JSON or has no resCode throws and lands in the
                            // catch, which shows the same toast as a non-200 code.
                            JSONObject jObject = new JSONObject(response);
                            resCode = jObject.getString("resCode");
                            if (resCode.equals("200")) {
                                // Notifications are cleared before the dialog is dismissed, and
                                // onLogout runs last.
                                NotificationManager nm = (NotificationManager) mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                if(nm != null) {
                                    nm.cancelAll();
                                }
                                dismiss();
                                dialogInterface.onLogout();

                            } else {
                                Toast.makeText(mContext, R.string.logout_error_msg,
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(mContext, R.string.logout_error_msg,
                                    Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String response) {
                        Toast.makeText(mContext, R.string.logout_error_msg,
                                Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case R.id.custom_delete_dialog_btn_no:
                dismiss();
                break;
            default:
                break;
        }
    }
}
