/*
 * Records page views and button clicks and reports them as JSON to the endpoints in Constant. init
 * must run first: it sets the shared context, the HTTP client, the SQLite helper and the device
 * ID, and posts device details when the app's version code has risen. onPageStart stores a start
 * time that onPageLoad later pairs with an end time. onPageLoad and onClick each read their cache
 * table, then post the event at once, post the whole cache as a batch, or queue the event in
 * SQLite, depending on whether the network is WIFI or MOBILE. Every upload goes through post,
 * which sends asynchronously and logs the reply; a batch's rows are deleted only once the server
 * accepts it.
 */
package com.drasanix.investment.mylibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.drasanix.investment.mylibrary.bean.Behavior;
import com.drasanix.investment.mylibrary.bean.Device;
import com.drasanix.investment.mylibrary.bean.Output;
import com.drasanix.investment.mylibrary.bean.Page;
import com.drasanix.investment.mylibrary.utils.DeviceUtils;
import com.drasanix.investment.mylibrary.utils.GetDeviceId;
import com.drasanix.investment.mylibrary.utils.NetworkUtils;
import com.drasanix.investment.mylibrary.utils.SharedPreferenceUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * All state is static, so there is one tracker per process, and init must be called before any
 * other method.
 */
public class TAnalytics {


    /**
     * Set by init; onPageLoad and onClick need it for the network check.
     */
    private static Context mContext;

    /**
     * Opens Log.db at schema version 1; every cache read, insert and delete goes through it.
     */
    private static DatabaseHelper dbHelper;


    /**
     * Copied into every page and behaviour record, whether it is queued or sent at once.
     */
    private static String deviceId;
    /**
     * Begin time of the current page in milliseconds since the epoch; each onPageStart overwrites
     * it and every later page record uses it as BeginTime, so only the most recent start is kept.
     */
    private static long startTime;

    /**
     * Cursor column indexes for the Page table: the query selects all columns in creation order,
     * so index 0 is the id and DeviceID starts at 1.
     */
    private static final int DEVICE_ID = 1;
    private static final int USER_ID = 2;
    private static final int PAGE_ID = 3;
    private static final int PAGE_STATUS = 4;
    private static final int PREVIOUS = 5;
    private static final int FUNNEL_ID = 6;
    private static final int BEGIN_TIME = 7;
    private static final int END_TIME = 8;

    /**
     * Indexes for the Behavior table, which shares DeviceID and UserID at 1 and 2 with Page but
     * has EventID, Value, BeginTime and EndTime at 3 to 6.
     */
    private static final int EVENT_ID = 3;
    private static final int VALUE = 4;
    private static final int BEGIN = 5;
    private static final int END = 6;


    /**
     * 初始化
     *
     * @param context 上下文
     */
    public static void init(Context context) {

        mContext = context;

        // The client must be installed before the post below, which runs through OkHttpUtils.
        initOkHttp();

        // Creating the helper does not open the file; the tables are created on the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = new DatabaseHelper(mContext, "Log.db", null, 1);


        deviceId = GetDeviceId.id(mContext);

        String systemInfo = DeviceUtils.getBuildVersion();
        String phoneBrand = DeviceUtils.getPhoneBrand();
        String phoneModel = DeviceUtils.getPhoneModel();
        int versionCode = DeviceUtils.getVersionCode(mContext);
        String netInfo = NetworkUtils.getNetInfo(mContext);
        //获取上一版本的VersionCode
        int savedVersionCode = SharedPreferenceUtils.getInt(mContext, "VERSION_CODE", 0);

        // A missing saved code reads as 0, so the first run reports; for example, saved 3 and
        // installed 4 stores 4 and posts once, and later launches with 4 post nothing.
        if (versionCode > savedVersionCode) {
            // Saved before the post and regardless of its outcome, so a failed upload is not
            // retried on the next launch.
            SharedPreferenceUtils.saveInt(context, "VERSION_CODE", versionCode);
            //版本更新后上报设备信息
            Device device = new Device();
            device.setDeviceID(deviceId);//设备ID
            device.setDevicePlatform(phoneBrand);//设备品牌
            device.setDeviceVersion(phoneModel);//设备型号
            device.setNetwork(netInfo);//网络备注
            device.setPhoneNumber("");//设备号码
            device.setSystemInfo(systemInfo);//系统信息
            device.setVersion(String.valueOf(versionCode));//版本号
            device.setUserID("");//用户ID
            device.setType("-1");//设备类型

            Gson gson = new Gson();
            String DeviceJson = gson.toJson(device);

            // Device details are posted straight away and never cached, whatever the network type.
            post(Constant.OPEN_APP, DeviceJson, null);
        }


    }

    private static void initOkHttp() {
        // Both connect and read time out after 10 seconds.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();

        // Installs the client globally, so every OkHttpUtils request in the process uses these
        // timeouts.
        OkHttpUtils.initClient(okHttpClient);
    }


    /**
     * 页面开始
     *
     * @param pageID 页面ID
     */
    public static void onPageStart(String pageID) {
        // Only the time is kept; the page ID passed here is not stored, and the next onPageLoad
        // pairs this time with its own end time.
        startTime = System.currentTimeMillis();
    }

    /**
     * 页面加载完成
     *
     * @param pageID     页面ID
     * @param fromPageID 从哪个页面过来(上一页)
     * @param stateID    页面状态
     * @param FunnelID   漏斗ID
     */
    public static void onPageLoad(String pageID, String fromPageID, String stateID, String FunnelID) {

        // The page's end time, paired with startTime from the last onPageStart.
        long endTime = System.currentTimeMillis();

        String netInfo = NetworkUtils.getNetInfo(mContext);

        // The whole Page cache is read on every call, before the network type decides what
        // happens.
        List<Page> pageList = queryPageTable();

        Log.d("TAnalytics", "netInfo" + netInfo + "====pageList.size" + pageList.size());

        // On WIFI a non-empty cache is uploaded with the current page at its end; with an empty
        // cache the page is posted on its own.
        if ("WIFI".equals(netInfo)) {
            //如果有缓存，则处理缓存
            if (pageList.size() > 0){
                pageList.add(getPage(pageID, fromPageID, stateID, FunnelID, endTime));
                processPageCache(pageList);
            }
            else {//如果没有缓存，则正常执行
                Page page = getPage(pageID, fromPageID, stateID, FunnelID, endTime);

                Gson gson = new Gson();
                String PageJson = gson.toJson(page);

                post(Constant.PAGE_LOG, PageJson, null);
            }
        } else if ("MOBILE".equals(netInfo)) {
            if (pageList.size() > 0 && pageList.size() < 10) {
                //插入数据库并缓存
                insertPage(pageID, fromPageID, stateID, FunnelID, endTime);
            } else {//先改成List，然后批量上传，然后清空List
                processPageCache(pageList);

                //插入数据库并缓存
                insertPage(pageID, fromPageID, stateID, FunnelID, endTime);
            }
        }


    }

    /**
     * Queues one page view with an empty UserID, storing BeginTime and EndTime as decimal
     * millisecond strings.
     */
    private static void insertPage(String pageID, String fromPageID, String stateID, String FunnelID, long curTime) {

        SQLiteDatabase dbAdd = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("DeviceID", deviceId);
        values.put("UserID", "");
        values.put("PageID", pageID);
        values.put("PageStatus", stateID);
        values.put("Previous", fromPageID);
        values.put("FunnelID", FunnelID);
        values.put("BeginTime", String.valueOf(startTime));
        values.put("EndTime", String.valueOf(curTime));

        dbAdd.insert("Page", null, values);
    }

    /**
     * Returns every cached Page row as a Page object, or an empty list when the table is empty.
     */
    private static List<Page> queryPageTable() {

        List<Page> pageList = new ArrayList<>();

        SQLiteDatabase dbQuery = dbHelper.getReadableDatabase();
        Cursor cursor = dbQuery.query("Page", null, null, null, null, null, null);
        //游标遍历
        if (cursor.moveToFirst()) {
            do {
                String DeviceID = cursor.getString(DEVICE_ID);
                String UserID = cursor.getString(USER_ID);
                String PageID = cursor.getString(PAGE_ID);
                String PageStatus = cursor.getString(PAGE_STATUS);
                String Previous = cursor.getString(PREVIOUS);
                String FunnelID = cursor.getString(FUNNEL_ID);
                String BeginTime = cursor.getString(BEGIN_TIME);
                String EndTime = cursor.getString(END_TIME);

                Page page = new Page(DeviceID, UserID, PageID, PageStatus, Previous, FunnelID, BeginTime, EndTime);
                pageList.add(page);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return pageList;
    }

    /**
     * Posts the list as one JSON array to the batch endpoint. The Page rows cached so far are
     * deleted once the server accepts it, so rows from a failed upload stay and rows queued after
     * this call are kept.
     */
    private static void processPageCache(List<Page> pageList) {
        Gson gson = new Gson();
        String PageJsonList = gson.toJson(pageList);

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final String lastId = DatabaseUtils.stringForQuery(db, "select ifnull(max(id), 0) from Page", null);
        post(Constant.PAGE_LIST, PageJsonList, new Runnable() {
            @Override
            public void run() {
                //清空缓存表
                db.delete("Page", "id <= ?", new String[]{lastId});
            }
        });

        // Clears the caller's list as well, so the logged size is 0.
        pageList.clear();

        Log.d("TAnalytics", "pageList.size" + pageList.size());

    }

    @NonNull
    private static Page getPage(String pageID, String fromPageID, String stateID, String FunnelID, long curTime) {
        // Follows the argument order of the Page constructor used in queryPageTable, so stateID
        // fills PageStatus and fromPageID fills Previous.
        return new Page(deviceId, "", pageID, stateID, fromPageID, FunnelID, String.valueOf(startTime), String.valueOf(curTime));
    }



    /**
     * 点击按钮行为
     * @param eventID 事件ID
     * @param value 事件值
     */
    public static void onClick(String eventID, String value) {

        String netInfo = NetworkUtils.getNetInfo(mContext);

        List<Behavior> behaviorList = queryBehaviorTable();

        Log.d("TAnalytics", "netInfo" + netInfo + "====behaviorList.size" + behaviorList.size());

        if ("WIFI".equals(netInfo)) {
            //如果有缓存，则处理缓存
            if (behaviorList.size() > 0){
                behaviorList.add(getBehavior(eventID, value));
                processBehaviorCache(behaviorList);
            }
            else {//如果没有缓存，则正常执行
                Behavior behavior = getBehavior(eventID, value);

                Gson gson = new Gson();
                String BehaviorJson = gson.toJson(behavior);

                post(Constant.BEHAVIOR_LOG, BehaviorJson, null);
            }
        } else if ("MOBILE".equals(netInfo)) {
            // As with pages, 1 to 9 cached rows just add the click, while 0 rows or 10 and more
            // post the cache first and then queue the click.
            if (behaviorList.size() > 0 && behaviorList.size() < 10) {
                //插入数据库并缓存
                insertBehavior(eventID, value);
            } else {//先改成List，然后批量上传，然后清空List
                processBehaviorCache(behaviorList);

                //插入数据库并缓存
                insertBehavior(eventID, value);
            }
        }

    }

    /**
     * BeginTime and EndTime are stored as empty strings, so cached clicks have no timestamps.
     */
    private static void insertBehavior(String eventID, String value) {


        SQLiteDatabase dbAdd = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("DeviceID", deviceId);
        values.put("UserID", "");
        values.put("EventID", eventID);
        values.put("Value", value);
        values.put("BeginTime", "");
        values.put("EndTime", "");

        dbAdd.insert("Behavior", null, values);
    }

    /**
     * Uses the Behavior indexes, because the Page constants would point at the wrong columns from
     * index 3 on.
     */
    private static List<Behavior> queryBehaviorTable() {

        List<Behavior> behaviorList = new ArrayList<>();

        SQLiteDatabase dbQuery = dbHelper.getReadableDatabase();
        Cursor cursor = dbQuery.query("Behavior", null, null, null, null, null, null);
        //游标遍历
        if (cursor.moveToFirst()) {
            do {
                String DeviceID = cursor.getString(DEVICE_ID);
                String UserID = cursor.getString(USER_ID);
                String EventID = cursor.getString(EVENT_ID);
                String Value = cursor.getString(VALUE);
                String BeginTime = cursor.getString(BEGIN);
                String EndTime = cursor.getString(END);

                Behavior behavior = new Behavior(DeviceID, UserID, EventID, Value, BeginTime, EndTime);
                behaviorList.add(behavior);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return behaviorList;
    }

    /**
     * Mirrors processPageCache for the Behavior table: it posts the rows as one array, and
     * deletes the rows cached so far once the server accepts it.
     */
    private static void processBehaviorCache(List<Behavior> behaviorList) {
        Gson gson = new Gson();
        String BehaviorListJson = gson.toJson(behaviorList);

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final String lastId = DatabaseUtils.stringForQuery(db, "select ifnull(max(id), 0) from Behavior", null);
        post(Constant.BEHAVIOR_LIST, BehaviorListJson, new Runnable() {
            @Override
            public void run() {
                //清空缓存表
                db.delete("Behavior", "id <= ?", new String[]{lastId});
            }
        });

        behaviorList.clear();

        Log.d("TAnalytics", "behaviorList.size" + behaviorList.size());

    }

    @NonNull
    private static Behavior getBehavior(String eventID, String value) {
        return new Behavior(deviceId, "", eventID, value, "", "");
    }


    /**
     * Sends the JSON with an application/json UTF-8 content type. OkHttpUtils runs the request off
     * the caller's thread and reports through the callback, so this returns before the server
     * answers. onSuccess, when given, runs only for a reply whose IsSuccess is true.
     */
    private static void post(String url, String json, final Runnable onSuccess) {

        OkHttpUtils
                .postString()
                .url(url)
                .content(json)
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .build()
                .execute(new Callback<Output>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("TAnalytics", "onError：" + e);
                    }

                    @Override
                    public void onResponse(Output response, int id) {
                        if (response == null) {
                            return;
                        }

                        Log.d("TAnalytics", "isSuccess：" + response.isIsSuccess());
                        Log.d("TAnalytics", "message：" + response.getMessage());
                        if (response.isIsSuccess() && onSuccess != null) {
                            onSuccess.run();
                        }

                    }


                    @Override
                    public Output parseNetworkResponse(Response response, int id) throws Exception {

                        Gson gson = new Gson();
                        return gson.fromJson(response.body().string(), Output.class);
                    }
                });
    }


}
