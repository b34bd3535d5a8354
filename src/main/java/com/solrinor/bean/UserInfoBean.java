/*
 * Holds one shared record of account, camera and stream values, reached through getInstance().
 * Every member is a plain field with accessors that do no checking, defaulting or conversion. A
 * value written by one caller is what every other caller reads until it is overwritten, so the
 * order of set and get calls across screens decides what each one sees.
 */
package com.solrinor.bean;

/**
 * Session and stream state shared by the camera SDK and the live view: the account, the camera
 * being watched, the servers it is reached through and the parameters of its video stream.
 */
public class UserInfoBean {

    /**
     * Created when the class loads and never replaced; there is no reset, so values from one
     * camera stay until each is overwritten.
     */
    private static final UserInfoBean instance = new UserInfoBean();

    private String uid;
    private String pcode;
    private String macAddress;
    private String devName;
    private String devSid;
    private String version;
    private String videoStatus;
    private String playBackDate;
    private String currentWifiName;
    /**
     * Like the other ints here, reads 0 until set, and netCheckFinish reads false; the String and
     * array fields read null.
     */
    private int tcpType;
    private int natType;
    private boolean netCheckFinish;
    private String CL_server_ip;
    private int CL_server_tcp_port;
    private String ZZ_server_ip;
    private int ZZ_server_tcp_port;
    private int ZZ_server_udp_port;
    private int frame;
    private int videoWidth;
    private int videoHeight;
    /**
     * setSps and setPps keep the caller's array rather than a copy, so later writes to that array
     * show through the getters.
     */
    private byte[] sps;
    private byte[] pps;

    public static UserInfoBean getInstance() {
        return instance;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getDevSid() {
        return devSid;
    }

    public void setDevSid(String devSid) {
        this.devSid = devSid;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(String videoStatus) {
        this.videoStatus = videoStatus;
    }

    public String getPlayBackDate() {
        return playBackDate;
    }

    public void setPlayBackDate(String playBackDate) {
        this.playBackDate = playBackDate;
    }

    public String getCurrentWifiName() {
        return currentWifiName;
    }

    public void setCurrentWifiName(String currentWifiName) {
        this.currentWifiName = currentWifiName;
    }

    public int getTcpType() {
        return tcpType;
    }

    public void setTcpType(int tcpType) {
        this.tcpType = tcpType;
    }

    public int getNatType() {
        return natType;
    }

    public void setNatType(int natType) {
        this.natType = natType;
    }

    public void setNetCheckFinish(boolean netCheckFinish) {
        this.netCheckFinish = netCheckFinish;
    }

    public void setCL_server_ip(String CL_server_ip) {
        this.CL_server_ip = CL_server_ip;
    }

    public void setCL_server_tcp_port(int CL_server_tcp_port) {
        this.CL_server_tcp_port = CL_server_tcp_port;
    }

    public void setZZ_server_ip(String ZZ_server_ip) {
        this.ZZ_server_ip = ZZ_server_ip;
    }

    public void setZZ_server_tcp_port(int ZZ_server_tcp_port) {
        this.ZZ_server_tcp_port = ZZ_server_tcp_port;
    }

    public void setZZ_server_udp_port(int ZZ_server_udp_port) {
        this.ZZ_server_udp_port = ZZ_server_udp_port;
    }

    public int getFrame() {
        return frame;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public byte[] getSps() {
        return sps;
    }

    public void setSps(byte[] sps) {
        this.sps = sps;
    }

    public byte[] getPps() {
        return pps;
    }

    public void setPps(byte[] pps) {
        this.pps = pps;
    }
}
