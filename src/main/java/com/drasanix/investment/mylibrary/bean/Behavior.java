/*
 * Records one click as six Strings: the device and user, the event and its value, and the begin
 * and end times. The only constructor takes all six in field order, and Gson writes the fields
 * under their own names when a click is posted.
 */
package com.drasanix.investment.mylibrary.bean;

/**
 * 点击行为的实体类
 */
public class Behavior {

    private String DeviceID;  //设备ID
    private String UserID;   //用户ID
    private String EventID;  //事件ID
    private String Value;  //事件值
    private String BeginTime;  //开始时间
    private String EndTime;  //结束时间

    public Behavior(String deviceID, String userID, String eventID, String value, String beginTime, String endTime) {
        DeviceID = deviceID;
        UserID = userID;
        EventID = eventID;
        Value = value;
        BeginTime = beginTime;
        EndTime = endTime;
    }
}
