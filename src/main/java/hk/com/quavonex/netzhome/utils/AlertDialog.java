/*
 * Shows a one-button message dialog from the custom_alert_dialog layout, filled either from a
 * string resource id or from a literal string, and closed by its ok view. The constructor used
 * decides the mode by which field it sets. onCreate looks up the views and fills them, so setTitle
 * and addSpanDrawable only take effect once the dialog has been created.
 */
package hk.com.quavonex.netzhome.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import hk.com.quavonex.netzhome.R;

public class AlertDialog extends Dialog implements android.view.View.OnClickListener {

    public TextView ok, title, msg;
    private int resId;
    /**
     * Null selects the resource-id mode in onCreate, with the error title and resId as the
     * message; a non-null value hides the title and shows this text instead.
     */
    private String display_msg;

    public AlertDialog(Context context, int resId) {
        super(context);
        this.resId = resId;
    }

    public AlertDialog(Context context, String msg){
        super(context);
        this.display_msg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.custom_alert_dialog);

        ok = (TextView) findViewById(R.id.custom_alert_dialog_ok);
        title = (TextView) findViewById(R.id.custom_alert_dialog_title);
        msg = (TextView) findViewById(R.id.custom_alert_dialog_msg);

        if(display_msg == null) {
            if(title != null) title.setText(R.string.error);
            if(msg != null) msg.setText(resId);
        }else{
            if(title != null) title.setVisibility(View.GONE);
            if(msg != null) msg.setText(display_msg);

        }

        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_alert_dialog_ok:
                dismiss();
                break;
        }
    }


    @Override
    public void setTitle(int resId) {
        if(title != null) title.setText(resId);
    }

    public void setTitle(String title) {
        if(this.title != null) this.title.setText(title);
    }

    public void addSpanDrawable(int resId){
        // Replaces the last character of the message with the drawable
        ImageSpan span = new ImageSpan(getContext(), resId);
        // The text is rebuilt from the constructor's resId, so any message set another way is
        // replaced; for a 12-character string the span covers index 11 only. msg is used without a
        // null check, so onCreate must have run first.
        SpannableString spannable = new SpannableString(getContext().getResources().getString(this.resId));
        spannable.setSpan(span, spannable.length() - 1, spannable.length(), 0);
        msg.setText(spannable);
    }
}
