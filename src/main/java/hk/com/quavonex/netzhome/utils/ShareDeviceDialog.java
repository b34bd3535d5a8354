/*
 * Shows a dialog that collects an email address and shares the devices in deviceList with it
 * through RetrofitAPI.shareDevice. As the user types, a TextWatcher schedules a delayed check on
 * validatorHandler, and that check shows the share button only for an address that passes a few
 * format tests. The changed flag lets a run with no new edit exit early. onClick sends the
 * lowercased, trimmed address and closes the dialog, and the reply is reported through toasts on
 * the stored context and through onShared. count picks a singular or plural title.
 */
package hk.com.quavonex.netzhome.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.R;

import org.json.JSONObject;

public class ShareDeviceDialog extends Dialog implements
        View.OnClickListener {

    public interface DialogInterface {

        void onShared();

    }

    public Context mContext;
    /**
     * Passed unchanged to shareDevice; its format is set by the caller.
     */
    public String deviceList;
    public Dialog d;
    public TextView cancel, share, title;
    public EditText shareEmail_editText;
    public DialogInterface dialogInterface;
    /**
     * Created with the constructing thread's looper; it runs validateEmailAddress after the typing
     * pause and is cleared in onStop.
     */
    Handler validatorHandler = new Handler();
    /**
     * Set by each edit and cleared by the validator, so a run with no edit since the last check
     * does nothing.
     */
    private boolean shareEmail_editText_changed = false;
    /**
     * Number of devices being shared; a value above 1 picks the plural title in onCreate.
     */
    int count;

    public ShareDeviceDialog(int count,
                             Context context,
                             String deviceList,
                             DialogInterface dialogInterface) {
        super(context);
        this.deviceList = deviceList;
        this.mContext = context;
        this.dialogInterface = dialogInterface;
        this.count = count;
    }

    final Runnable validateEmailAddress = new Runnable() {
        @Override
        public void run() {
            if (!shareEmail_editText_changed) {
                return;
            }
            shareEmail_editText_changed = false;

            boolean validEmailAddress = true;
            String email = shareEmail_editText.getText()
                    .toString()
                    .toLowerCase()
                    .trim();

            if (shareEmail_editText.getText().toString().contains(" ")
                    && !shareEmail_editText.getText().toString().equals(email)) {
                shareEmail_editText.setText(email);
                shareEmail_editText.setSelection(email.length());
            }

            try {
                if (!email.contains("@")) {
                    throw new Exception();
                }
                // String.split drops trailing empty pieces, so "a@" yields one part and part[1]
                // throws, which also counts as invalid.
                String[] part = email.split("@");
                if (part.length > 2) {
                    throw new Exception();
                }
                if (!part[1].contains(".")) {
                    throw new Exception();
                }

                // A domain of only dots, such as ".", splits to an empty array, and the index
                // below throws and marks the address invalid.
                String[] address = part[1].split("\\.");
                if (address[address.length - 1].length() < 2) {
                    throw new Exception();
                }

            } catch (Exception e) {
                validEmailAddress = false;
            }

            // Only visibility changes: an invalid address hides the yes button so it cannot be
            // tapped, and a valid one shows it again.
            findViewById(R.id.custom_share_dialog_btn_yes).setVisibility(validEmailAddress ?
                    View.VISIBLE : View.GONE);
        }
    };

    /**
     * Removes any pending check so the runnable does not touch the views after the dialog stops,
     * then closes the dialog.
     */
    @Override
    protected void onStop() {
        super.onStop();
        validatorHandler.removeCallbacks(validateEmailAddress);
        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_share_dialog);
        share = (TextView) findViewById(R.id.custom_share_dialog_btn_yes);
        cancel = (TextView) findViewById(R.id.custom_share_dialog_btn_no);
        title = (TextView) findViewById(R.id.txt_dia);
        if (count > 1) {
            title.setText(R.string.deviceList_share_title_2);
        } else {
            title.setText(R.string.deviceList_share_title);
        }

        share.setOnClickListener(this);
        cancel.setOnClickListener(this);
        shareEmail_editText = findViewById(R.id.custom_share_dialog_editText);
        // These flags choose an email-style keyboard without suggestions; they do not check the
        // text, which is the validator's job.
        shareEmail_editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        shareEmail_editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Marks the edit before scheduling, so the delayed run knows it has work to do.
                shareEmail_editText_changed = true;
                // Validate only after typing pauses for half a second
                validatorHandler.removeCallbacks(validateEmailAddress);
                validatorHandler.postDelayed(validateEmailAddress, 500);
            }
        });
    }

    @Override
    public void onClick(View v) {
        String shareToEmail = "";

        switch (v.getId()) {
            case R.id.custom_share_dialog_btn_yes:
                // Guards only against an empty field; whether the address is well formed is left
                // to the validator, which controls this button's visibility.
                if (shareEmail_editText.getText().toString().isEmpty()) {
                    return;
                }

                shareToEmail = shareEmail_editText.getText()
                        .toString()
                        .toLowerCase()
                        .trim();
                Log.v("shareToEmail", shareToEmail);

                // A final copy so the anonymous callback can put the address into the success
                // toast.
                final String shareEmail = shareToEmail;
                RetrofitAPI.shareDevice(deviceList, shareToEmail, new RetrofitAPI.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String resCode = jsonObject.getString("resCode");
                            switch (resCode) {
                                case "200":
                                    // The success string is a format pattern that is filled with
                                    // the address.
                                    Toast.makeText(mContext, String.format(mContext.getResources()
                                            .getString(
                                                    R.string.deviceList_share_success), shareEmail), Toast.LENGTH_LONG).show();
                                    dialogInterface.onShared();
                                    break;
                                // Other codes in a parsed body, and bodies that fail to parse,
                                // give no toast and no onShared call.
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String e) {

                        Toast.makeText(mContext, R.string.change_password_user_not_found, Toast.LENGTH_LONG).show();
                    }
                });
                break;

            case R.id.custom_share_dialog_btn_no:
                dismiss();
                break;
            default:
                break;
        }
        // Closes the dialog right after the request starts, for either button, so replies arrive
        // after it is gone; the empty-field return above skips this and leaves it open.
        dismiss();
    }
}
