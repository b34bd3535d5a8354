package com.solrinor.bean;

import java.io.Serializable;

/**
 * Per-model switches for the live view, handed to it as the extra "cameraModelBean". The speaker
 * and microphone flags start at "0" (shown) because the live view compares them without a null
 * check; the pan/tilt repeat period stays null unless a model sets it.
 */
public class CameraModelBean implements Serializable {

    private String HideSpeaker = "0";
    private String HideMicrophone = "0";
    private String IsShake;
    private String ShakeInterval;

    public String getHideSpeaker() {
        return HideSpeaker;
    }

    public void setHideSpeaker(String hideSpeaker) {
        HideSpeaker = hideSpeaker;
    }

    public String getHideMicrophone() {
        return HideMicrophone;
    }

    public void setHideMicrophone(String hideMicrophone) {
        HideMicrophone = hideMicrophone;
    }

    public String getIsShake() {
        return IsShake;
    }

    public void setIsShake(String isShake) {
        IsShake = isShake;
    }

    public String getShakeInterval() {
        return ShakeInterval;
    }
}
