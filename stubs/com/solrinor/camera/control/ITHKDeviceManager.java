/*
 * Stand-in for the camera SDK's device manager. Each request is answered by the camera cloud
 * stand-in (standin.camera.CameraCloud) at once, and the answer reaches the listener this
 * instance holds for it at delivery time, later, on the main thread. Lists (the account's
 * cameras, a camera's recordings and sub-accounts, alarm messages) come as JSON arrays; the
 * camera list needs a logged-in account (status 1 without).
 */
package com.solrinor.camera.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import standin.camera.CameraCloud;

public class ITHKDeviceManager {

    private static final long DELAY = 200;
    private static final int FLIP = 0, LED = 1, SEASON = 2, FORMAT = 3, REMARK = 4, ADD_SUB = 5, DELETE_SUB = 6,
            DELETE = 7, ALARM = 8, ALARM_SOUND = 9, ALARM_TIME = 10, ALARM_GRADE = 11, VIDEO = 12;
    private static final int DEVICES = 0, RECORDS = 1, ALARMS = 2, SUBS = 3;

    private final ITHKStatusListener[] listeners = new ITHKStatusListener[13];
    private final ITHKDataListener[] dataListeners = new ITHKDataListener[4];
    private final Handler main = new Handler(Looper.getMainLooper());

    public ITHKDeviceManager(Context context) {
    }

    public void setSetFlipListener(ITHKStatusListener l) {
        listeners[FLIP] = l;
    }

    public void setChangeDevLedStatusListener(ITHKStatusListener l) {
        listeners[LED] = l;
    }

    public void setSetSeasonListener(ITHKStatusListener l) {
        listeners[SEASON] = l;
    }

    public void setSetSdCardFormatListener(ITHKStatusListener l) {
        listeners[FORMAT] = l;
    }

    public void setChangeDevRemarkListener(ITHKStatusListener l) {
        listeners[REMARK] = l;
    }

    public void setAddSubAccountListListener(ITHKStatusListener l) {
        listeners[ADD_SUB] = l;
    }

    public void setdeleteSubAccountListListener(ITHKStatusListener l) {
        listeners[DELETE_SUB] = l;
    }

    public void setDeleteDeviceListener(ITHKStatusListener l) {
        listeners[DELETE] = l;
    }

    public void setChangeDeviceAlarmStatusListener(ITHKStatusListener l) {
        listeners[ALARM] = l;
    }

    public void setChangeDeviceAlarmSoundStatusListener(ITHKStatusListener l) {
        listeners[ALARM_SOUND] = l;
    }

    public void setSetAlarmTimeListener(ITHKStatusListener l) {
        listeners[ALARM_TIME] = l;
    }

    public void setSetAlarmGradeListener(ITHKStatusListener l) {
        listeners[ALARM_GRADE] = l;
    }

    public void setSetVideoSettingsListener(ITHKStatusListener l) {
        listeners[VIDEO] = l;
    }

    public void setGetDeviceListListener(ITHKDataListener l) {
        dataListeners[DEVICES] = l;
    }

    public void setGetRecordListListener(ITHKDataListener l) {
        dataListeners[RECORDS] = l;
    }

    public void setGetAlarmMessageListListener(ITHKDataListener l) {
        dataListeners[ALARMS] = l;
    }

    public void setGetSubAccountListListener(ITHKDataListener l) {
        dataListeners[SUBS] = l;
    }

    public void setFlip(String sid, int flip) {
        answer(FLIP, CameraCloud.set(sid, "flipStat", String.valueOf(flip)));
    }

    public void changeDeviceLedStatusForSid(String sid, String op) {
        answer(LED, CameraCloud.set(sid, "ledStatus", onOff(op)));
    }

    public void setSeason(String sid, String season) {
        answer(SEASON, CameraCloud.set(sid, "season", season));
    }

    public void setSdCardFormat(String sid) {
        answer(FORMAT, CameraCloud.format(sid));
    }

    public void changeDeviceRemarkForSid(String sid, String remark) {
        answer(REMARK, CameraCloud.set(sid, "remark", remark));
    }

    public void addSubAccountForSid(String account, String sid) {
        answer(ADD_SUB, CameraCloud.addSubAccount(sid, account));
    }

    public void deleteSubAccountForSid(String account, String sid) {
        answer(DELETE_SUB, CameraCloud.deleteSubAccount(sid, account));
    }

    public void deleteDeviceForSid(String sid) {
        answer(DELETE, CameraCloud.delete(sid));
    }

    public void changeDeviceAlarmStatusForSid(String sid, String op) {
        answer(ALARM, CameraCloud.set(sid, "alarmStatus", onOff(op)));
    }

    public void changeDeviceAlarmSoundStatusForSid(String sid, String op) {
        answer(ALARM_SOUND, CameraCloud.set(sid, "alarmSoundStatus", onOff(op)));
    }

    /** Whole hours 0-23; start == end arms the alarm all day. */
    public void setAlarmTimeForSid(String sid, int startHour, int endHour) {
        if (startHour < 0 || startHour > 23 || endHour < 0 || endHour > 23) {
            answer(ALARM_TIME, 1);
            return;
        }
        int status = CameraCloud.set(sid, "alarmStartTime", String.valueOf(startHour));
        if (status == 0) {
            status = CameraCloud.set(sid, "alarmEndTime", String.valueOf(endHour));
        }
        answer(ALARM_TIME, status);
    }

    /** 1 low, 2 middle, 3 high. */
    public void setAlarmGrade(String sid, int grade) {
        answer(ALARM_GRADE, grade < 1 || grade > 3 ? 1 : CameraCloud.set(sid, "alarmGrade", String.valueOf(grade)));
    }

    /** Recording to the card on ("1") or off ("0") and the picture quality ("1" smooth, "2" SD, "3" HD). */
    public void setVideoSettings(String sid, String storeStatus, String definition) {
        int status = CameraCloud.set(sid, "storeStatus", storeStatus);
        if (status == 0) {
            status = CameraCloud.set(sid, "definition", definition);
        }
        answer(VIDEO, status);
    }

    public void getDeviceList() {
        answer(DEVICES, CameraCloud.cameras());
    }

    public void getRecordListForSid(String sid) {
        answer(RECORDS, CameraCloud.recordings(sid));
    }

    public void getAlarmMessageList() {
        answer(ALARMS, CameraCloud.alarms());
    }

    public void getSubAccountListForSid(String sid) {
        answer(SUBS, CameraCloud.subAccounts(sid));
    }

    private static String onOff(String op) {
        return "on".equals(op) ? "1" : "0";
    }

    private void answer(final int slot, final int status) {
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listeners[slot] != null) {
                    listeners[slot].ithkStatus(status);
                }
            }
        }, DELAY);
    }

    private void answer(final int slot, final JSONArray data) {
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dataListeners[slot] != null) {
                    dataListeners[slot].ithkData(data == null ? 1 : 0, data);
                }
            }
        }, DELAY);
    }
}
