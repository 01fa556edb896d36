/*
 * Runs TAnalytics as an app calls it, against a MockWebServer that the tracking.url setting points
 * Constant at, and checks what the server receives and what the SQLite cache holds.
 */
package com.drasanix.investment.mylibrary;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.provider.Settings;

import com.drasanix.investment.mylibrary.utils.TestNetworks;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * One server serves the whole class, because Constant reads the base address once.
 */
@RunWith(RobolectricTestRunner.class)
public class TAnalyticsTest {

    private static MockWebServer server;

    /** The server answers IsSuccess false to a body holding this. */
    private static final String REFUSED = "\"refused\"";

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MockWebServer();
        // Each reply names the path it answers, so a test can tell which post it belongs to.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The body is cloned because reading an Okio buffer consumes it, and take reads
                // the same recorded body later. The quotes around refused make only the exact JSON
                // string match, so an ID such as "unrefused" is still accepted.
                boolean accept = !request.getBody().clone().readUtf8().contains(REFUSED);
                // The Message is the request path, for example /Investment/BehaviorLog, which the
                // logging test later looks for.
                return new MockResponse().setBody(
                        "{\"IsSuccess\":" + accept + ",\"Message\":\"" + request.getPath() + "\"}");
            }
        });
        server.start();
        // tracking.url is set before any test calls TAnalytics, because Constant reads the base
        // address only once. Posts then arrive at paths such as /Investment/OpenApp.
        System.setProperty("tracking.url", server.url("/Investment/").toString());
    }

    @Before
    public void setUp() throws Exception {
        // Each wait lasts 200 ms, and draining ends at the first wait in which no request arrives.
        while (server.takeRequest(200, TimeUnit.MILLISECONDS) != null) {
            // drops what an earlier test left unread
        }
        // GetDeviceId reads this value, so every record posted in these tests carries DeviceID
        // "device-1".
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    /**
     * The network is set before init so that the device report sent by init names it. For example,
     * start("WIFI", TYPE_WIFI) gives Network "WIFI".
     */
    private void start(String network, int type) {
        TestNetworks.connect(network, type);
        TAnalytics.init(context);
    }

    /**
     * Requests come off the server's queue in the order they arrived. The path must therefore be
     * the next one posted, and a missing post fails after 5 seconds.
     */
    private static JsonElement take(String path) throws Exception {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("nothing posted to " + path, request);
        assertEquals(path, request.getPath());
        return JsonParser.parseString(request.getBody().readUtf8());
    }

    /**
     * No request within 300 ms counts as nothing posted.
     */
    private static void assertNothingPosted() throws Exception {
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
    }

    /**
     * The same Log.db is opened at version 1, as TAnalytics opens it, so this count never causes a
     * version change that would empty the tables.
     */
    private long cached(String table) {
        return DatabaseUtils.queryNumEntries(
                new DatabaseHelper(context, "Log.db", null, 1).getReadableDatabase(), table);
    }

    /** Waits for the delete that follows an accepted batch. */
    private void assertCached(long expected, String table) throws Exception {
        // The delete runs only after the server's reply comes back on the HTTP client's thread, so
        // the count is polled every 50 ms for up to 5 seconds.
        for (long deadline = System.currentTimeMillis() + 5000;
             cached(table) != expected && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(50);
        }
        assertEquals(expected, cached(table));
    }

    @Test
    public void initReportsTheDeviceOnlyWhenTheVersionCodeRises() throws Exception {
        // The package's version code is set to 3, and the OpenApp report below is expected to
        // carry it as the string "3".
        shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).versionCode = 3;
        start("WIFI", TYPE_WIFI);

        JsonObject device = take("/Investment/OpenApp").getAsJsonObject();
        assertEquals("device-1", device.get("DeviceID").getAsString());
        assertEquals("3", device.get("Version").getAsString());
        assertEquals("WIFI", device.get("Network").getAsString());
        assertEquals("-1", device.get("Type").getAsString());

        // The version code is still 3, so a second init must post nothing.
        TAnalytics.init(context);
        assertNothingPosted();
    }

    @Test
    public void pageViewOnWifiWithEmptyCachePostsOnePage() throws Exception {
        start("WIFI", TYPE_WIFI);
        TAnalytics.onPageStart("home");
        TAnalytics.onPageLoad("home", "splash", "1", "f1");

        JsonObject page = take("/Investment/PageLog").getAsJsonObject();
        assertEquals("device-1", page.get("DeviceID").getAsString());
        assertEquals("home", page.get("PageID").getAsString());
        assertEquals("splash", page.get("Previous").getAsString());
        assertEquals("1", page.get("PageStatus").getAsString());
        assertEquals("f1", page.get("FunnelID").getAsString());
        // Both times must parse as longs, with the start time no later than the load time.
        assertTrue(page.get("BeginTime").getAsLong() <= page.get("EndTime").getAsLong());
        // A page posted on its own on Wi-Fi is not left in the cache.
        assertEquals(0, cached("Page"));
    }

    @Test
    public void clickOnWifiWithEmptyCachePostsOneBehavior() throws Exception {
        start("WIFI", TYPE_WIFI);
        TAnalytics.onClick("buy", "2");

        JsonObject behavior = take("/Investment/BehaviorLog").getAsJsonObject();
        assertEquals("device-1", behavior.get("DeviceID").getAsString());
        assertEquals("buy", behavior.get("EventID").getAsString());
        assertEquals("2", behavior.get("Value").getAsString());
        assertEquals(0, cached("Behavior"));
    }

    /**
     * On MOBILE, 0 cached posts the (empty) cache and queues, 1 to 9 only queue, 10 posts all ten
     * and queues; then on WIFI the cache goes as a list with the event at its end, and stays
     * cached until the server accepts it.
     */
    private void assertCacheRules(String table, String listPath, String idField,
                                  Consumer<String> event) throws Exception {
        // On MOBILE the first event finds the cache empty. It posts an empty list and queues
        // itself, and e1 to e9 then only queue, which leaves 10 rows.
        start("MOBILE", TYPE_MOBILE);
        for (int i = 0; i < 10; i++) {
            event.accept("e" + i);
        }
        assertEquals(0, take(listPath).getAsJsonArray().size());
        assertNothingPosted();
        assertEquals(10, cached(table));

        // e10 finds 10 cached, so it posts e0 to e9 and queues itself. Once the server accepts the
        // list, those ten are deleted and only e10 remains.
        event.accept("e10");
        JsonArray list = take(listPath).getAsJsonArray();
        assertEquals(10, list.size());
        assertEquals("e0", list.get(0).getAsJsonObject().get(idField).getAsString());
        assertCached(1, table);

        TestNetworks.connect("WIFI", TYPE_WIFI);
        // On Wi-Fi the cache and the new event go out together as [e10, refused]. The server
        // answers IsSuccess false, so e10 stays in the cache.
        event.accept("refused");
        list = take(listPath).getAsJsonArray();
        assertEquals(2, list.size());
        assertEquals("refused", list.get(1).getAsJsonObject().get(idField).getAsString());

        // The refused event was not queued: the next post is [e10, e12]. Once it is accepted the
        // cache empties and nothing further is sent.
        event.accept("e12");
        list = take(listPath).getAsJsonArray();
        assertEquals(2, list.size());
        assertEquals("e10", list.get(0).getAsJsonObject().get(idField).getAsString());
        assertEquals("e12", list.get(1).getAsJsonObject().get(idField).getAsString());
        assertNothingPosted();
        assertCached(0, table);
    }

    @Test
    public void pageCacheRules() throws Exception {
        // onPageLoad is called without onPageStart; the page ID is the ID that the cache checks
        // compare.
        assertCacheRules("Page", "/Investment/PageLogList", "PageID",
                id -> TAnalytics.onPageLoad(id, "from", "1", "f1"));
    }

    @Test
    public void clickCacheRules() throws Exception {
        // Clicks go through the same cache rules, with EventID identifying each record.
        assertCacheRules("Behavior", "/Investment/BehaviorLogList", "EventID",
                id -> TAnalytics.onClick(id, "v"));
    }

    @Test
    public void withNoNetworkEventsAreNeitherPostedNorQueued() throws Exception {
        start("MOBILE", TYPE_MOBILE);
        TAnalytics.onPageLoad("home", "splash", "1", "f1");
        // On MOBILE the first page view and the first click each find the cache empty, so each
        // posts an empty list and leaves one row queued.
        take("/Investment/PageLogList");
        TAnalytics.onClick("buy", "2");
        take("/Investment/BehaviorLogList");

        // With no network connected, later events are neither posted nor added to the cache, so
        // both counts stay at 1.
        TestNetworks.connect(null, 0);
        TAnalytics.onPageStart("cart");
        TAnalytics.onPageLoad("cart", "home", "1", "f1");
        TAnalytics.onClick("pay", "3");
        assertNothingPosted();
        assertEquals(1, cached("Page"));
        assertEquals(1, cached("Behavior"));
    }

    @Test
    public void replyIsReadIntoOutputAndLogged() throws Exception {
        start("WIFI", TYPE_WIFI);
        TAnalytics.onClick("buy", "2");
        take("/Investment/BehaviorLog");

        // The text after "message" must match the library's log line exactly, including its
        // full-width colon. The message itself is the path that the dispatcher echoes back.
        String expected = "message：/Investment/BehaviorLog";
        long deadline = System.currentTimeMillis() + 5000;
        // The reply is handled on the HTTP client's thread, so the log is polled for up to 5
        // seconds.
        while (System.currentTimeMillis() < deadline) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAnalytics")) {
                if (item.msg.equals(expected)) {
                    // The body held no "refused" string, so the server accepted it and the library
                    // should log isSuccess as true.
                    assertTrue(ShadowLog.getLogsForTag("TAnalytics").stream()
                            .anyMatch(log -> log.msg.equals("isSuccess：true")));
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("never logged: " + expected);
    }
}
