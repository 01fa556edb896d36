/*
 * Holds device and app details for one user as nine String properties, each read and written
 * through a plain getter and setter with no checks. There is no constructor, so every property
 * stays null until its setter is called, and calling a setter again overwrites the earlier value.
 */
package com.drasanix.investment.mylibrary.bean;

/**
 * 设备信息实体类
 */
public class Device {
    private String UserID; //用户ID
    private String Type;    //设备类型
    private String PhoneNumber; //手机号
    private String DeviceID;  //设备ID
    private String Version;  //APP版本
    private String SystemInfo; //系统信息
    private String Network;  //网络类型
    private String DeviceVersion; //系统版本
    private String DevicePlatform; //系统平台

    public String getUserID() {
        return UserID;
    }

    /**
     * The parameter is lower-camel while the field starts with a capital, so the bare assignment
     * reaches the field without this.; giving both the same name would make it assign the
     * parameter to itself.
     */
    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public String getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(String deviceID) {
        DeviceID = deviceID;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }

    public String getSystemInfo() {
        return SystemInfo;
    }

    public void setSystemInfo(String systemInfo) {
        SystemInfo = systemInfo;
    }

    public String getNetwork() {
        return Network;
    }

    public void setNetwork(String network) {
        Network = network;
    }

    public String getDeviceVersion() {
        return DeviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        DeviceVersion = deviceVersion;
    }

    public String getDevicePlatform() {
        return DevicePlatform;
    }

    public void setDevicePlatform(String devicePlatform) {
        DevicePlatform = devicePlatform;
    }
}
