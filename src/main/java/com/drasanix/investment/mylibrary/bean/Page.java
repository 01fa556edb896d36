/*
 * Records one page visit as eight Strings: the device and user, the current page and the page
 * before it, a status, a funnel, and the entry and exit times. The only constructor takes all
 * eight values at once, in field order, and each value also has a getter and a setter so it can be
 * changed later.
 */
package com.drasanix.investment.mylibrary.bean;

/**
 * 页面信息的实体类
 */
public class Page {

    private String DeviceID;  //设备ID
    private String UserID;   //用户ID
    private String PageID;  //当前页面ID
    private String PageStatus;  //页面状态
    private String Previous;  //上级页面
    private String FunnelID;  //漏斗ID
    private String BeginTime;  //进入页面时的时间
    private String EndTime;  //退出页面时的时间

    /**
     * Arguments are positional and all Strings, so swapping two, such as previous and pageID,
     * still compiles. Nothing is checked, so any value may be null. Times are stored as the given
     * text without parsing.
     */
    public Page(String deviceID, String userID, String pageID, String pageStatus, String previous, String funnelID, String beginTime, String endTime) {
        DeviceID = deviceID;
        UserID = userID;
        PageID = pageID;
        PageStatus = pageStatus;
        Previous = previous;
        FunnelID = funnelID;
        BeginTime = beginTime;
        EndTime = endTime;

    }

    public String getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(String deviceID) {
        DeviceID = deviceID;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getPageID() {
        return PageID;
    }

    public void setPageID(String pageID) {
        PageID = pageID;
    }

    public String getPageStatus() {
        return PageStatus;
    }

    public void setPageStatus(String pageStatus) {
        PageStatus = pageStatus;
    }

    public String getPrevious() {
        return Previous;
    }

    public void setPrevious(String previous) {
        Previous = previous;
    }

    public String getFunnelID() {
        return FunnelID;
    }

    public void setFunnelID(String funnelID) {
        FunnelID = funnelID;
    }

    public String getBeginTime() {
        return BeginTime;
    }

    public void setBeginTime(String beginTime) {
        BeginTime = beginTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    /**
     * An object built with an entry time can have its exit time filled in later through this
     * setter.
     */
    public void setEndTime(String endTime) {
        EndTime = endTime;
    }
}
