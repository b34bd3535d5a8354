package hk.com.quavonex.netzhome.Model;

import java.util.Date;

/**
 * One entry of a device's history: its status ("ON"/"OFF") and when it happened, in Unix seconds.
 */
public class DeviceHistoryRecord {
    private String status;
    private Long time;

    public String getStatus() {
        return status;
    }

    public Long getTime() {
        return time;
    }

    public Date getDate() {
        return time == null ? null : new Date(time * 1000);
    }
}
