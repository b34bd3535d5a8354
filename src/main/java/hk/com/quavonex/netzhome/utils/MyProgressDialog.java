/*
 * Progress dialog with a custom layout on a transparent window background; it cannot be cancelled
 * by touching outside and, by default, not with the back key either. Its helpers change the title
 * text and progress bar visibility, and they work only once the layout exists.
 */
package hk.com.quavonex.netzhome.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import hk.com.quavonex.netzhome.R;

public class MyProgressDialog extends ProgressDialog {
    public MyProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public MyProgressDialog(Context context) {
        super(context);
    }

    /**
     * onCreate runs on the first show, so these settings apply from then on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);// 点击外部区域不响应事件
        setCancelable(false);// 不可以用“返回键”取消
        setContentView(R.layout.my_dialog);// 设置dialog布局
        // dialog布局背景透明
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

    }

    // 显示的方法
    public void showDialog() {
        show();// 显示
    }

    // 改变标题方法
    public void changeDialogTitle(String strTitle) {
        ((TextView) findViewById(R.id.mydialog_title)).setTextColor(Color.BLACK);
        ((TextView) findViewById(R.id.mydialog_title))
                .setText(strTitle);
    }

    // 设置进度条可见性方法
    public void setProgressBarGone(int progressbar_visibility) {
        ((ProgressBar) findViewById(R.id.progressBar))
                .setVisibility(progressbar_visibility);
    }

    /**
     * The first show triggers onCreate, which sets cancelable to false. Calling
     * setCancelable(true) afterwards overrides that, so this path lets the back key close the
     * dialog.
     */
    public void showProgressDialog() {
        MyProgressDialog.this.show();
        MyProgressDialog.this.setCanceledOnTouchOutside(false);
        MyProgressDialog.this.setCancelable(true);
    }
}
