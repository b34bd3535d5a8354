/*
 * Shows a dialog that takes an email address and, when the yes button is tapped, passes it to
 * RetrofitAPI.resendActivationEmail, then reports the result with toasts on the stored context.
 * onCreate sets up the views and listeners, and onClick starts the request and closes the dialog
 * straight away, so the reply is handled after the dialog is gone. The owner learns of a parsed
 * reply through DialogInterface.onResend.
 */
package hk.com.quavonex.netzhome.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.R;

import org.json.JSONObject;

public class ResendEmailDialog extends Dialog implements
        View.OnClickListener {

    /**
     * Owner callback passed to the constructor; its one method runs from the network callback,
     * never from a click.
     */
    public interface DialogInterface {
        void onResend();
    }

    public DialogInterface dialogInterface;
    public Dialog d;
    public TextView cancel, resend, title;
    public EditText resend_email_edit;
    public Context mContext;


    public ResendEmailDialog(Context context, DialogInterface dialogInterface) {
        super(context);
        mContext = context;
        this.dialogInterface = dialogInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_resend_dialog);
        resend = (TextView) findViewById(R.id.custom_resend_dialog_btn_yes);
        cancel = (TextView) findViewById(R.id.custom_resend_dialog_btn_no);
        title = (TextView) findViewById(R.id.txt_dia);
        title.setText(R.string.trouble_shoot_resend);
        resend.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // Looked up after the listeners are set, which is enough because the field is only read
        // inside onClick.
        resend_email_edit = (EditText) findViewById(R.id.custom_resend_dialog_editText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_resend_dialog_btn_yes:


                // The text is sent as typed, with no trimming or empty check, so an empty field
                // still makes a request.
                RetrofitAPI.resendActivationEmail(resend_email_edit.getText()
                        .toString(), new RetrofitAPI.RetrofitCallback<String>() {

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws when resCode is absent, which sends control to the
                            // catch and its failure toast.
                            String resCode = jsonObject.getString("resCode");
                            switch (resCode) {
                                case "200":
                                    Toast.makeText(mContext, R.string.trouble_shoot_resend_success, Toast.LENGTH_LONG).show();
                                    break;
                                // A parsed body with any code but "200" shows the generic failure
                                // toast.
                                default:
                                    Toast.makeText(mContext, R.string.trouble_shoot_resend_fail_msg, Toast.LENGTH_LONG).show();
                                    break;
                            }
                            // Runs for a reply that parses. It is skipped when the body is not JSON
                            // or has no resCode, and on onFail, which gets every code but 200.
                            dialogInterface.onResend();
                        } catch (Exception e) {
                            Toast.makeText(mContext, R.string.trouble_shoot_resend_fail_msg, Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String e) {
                        // A 401 (the address is unknown or empty) arrives here, not in onSuccess.
                        Toast.makeText(mContext, e.equals("401") ? R.string.trouble_shoot_resend_invalid : R.string.login_fail_internal_server, Toast.LENGTH_LONG).show();
                    }
                });
                break;

            case R.id.custom_resend_dialog_btn_no:
                dismiss();
                break;
            default:
                break;
        }
        // Runs after either case, so the dialog closes as soon as a request starts and well before
        // its reply; for cancel it follows the dismiss above.
        dismiss();

    }


}
