/*
 * Stand-in for the camera SDK's account manager: logs the phone in to the camera cloud stand-in
 * (standin.camera.CameraCloud) under the app's account name and keeps the session's account,
 * partner code and phone MAC for the media requests. The answer reaches the listener later, on
 * the main thread.
 */
package com.solrinor.camera.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solrinor.bean.UserInfoBean;
import com.solrinor.camera.ControlActivity;

import standin.camera.CameraCloud;

public class ITHKUserAccountManager {

    private final Context context;
    private ITHKStatusListener loginListener;

    public ITHKUserAccountManager(Context context) {
        this.context = context;
    }

    public void setUserLoginUListener(ITHKStatusListener listener) {
        loginListener = listener;
    }

    public void userLogin(String account, String password, int type, String partnerCode) {
        final int status = CameraCloud.login(account, partnerCode);
        if (status == 0 || status == 9) {
            UserInfoBean info = UserInfoBean.getInstance();
            info.setUid(account);
            info.setPcode(partnerCode);
            info.setMacAddress(ControlActivity.getLocalMacAddress(context));
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loginListener != null) {
                    loginListener.ithkStatus(status);
                }
            }
        }, 200);
    }
}
