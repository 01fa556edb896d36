/*
 * Plays the app's part against the stand-in tracking server under Robolectric, the library's
 * host here: two page views and two clicks on mobile data, then two of each on Wi-Fi, and prints
 * the server's replies. Not part of the default test run; see the README for the command.
 */
package com.drasanix.investment.mylibrary;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;

import com.drasanix.investment.mylibrary.utils.TestNetworks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Seven posts go out: OpenApp, an empty PageLogList and BehaviorLogList when the first page view
 * and click find the cache empty, on Wi-Fi the two cached pages and clicks as lists with the third
 * at their end, and then, once the server has accepted those and the cache is empty, the last page
 * view and click on their own.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).versionCode = 1;
        TestNetworks.connect("MOBILE", TYPE_MOBILE);
        TAnalytics.init(context);

        visit("home", "splash", "open-fund", "1");
        visit("fund", "home", "buy", "100");

        TestNetworks.connect("WIFI", TYPE_WIFI);
        visit("order", "fund", "pay", "100");
        awaitReplies(5);
        visit("done", "order", "share", "1");

        awaitReplies(7).forEach(System.out::println);
    }

    /** Each reply is logged as two lines, isSuccess and message. */
    private static List<String> awaitReplies(int count) throws Exception {
        List<String> replies = replies();
        for (long deadline = System.currentTimeMillis() + 10000;
             replies.size() < 2 * count && System.currentTimeMillis() < deadline; replies = replies()) {
            Thread.sleep(100);
        }
        if (replies.size() < 2 * count) {
            throw new AssertionError(replies.size() / 2 + " of " + count + " replies; is the server running?");
        }
        return replies;
    }

    /** One page view, then one click on that page, as the app reports them. */
    private static void visit(String pageID, String fromPageID, String eventID, String value) {
        TAnalytics.onPageStart(pageID);
        TAnalytics.onPageLoad(pageID, fromPageID, "1", "funnel-1");
        TAnalytics.onClick(eventID, value);
    }

    private static List<String> replies() {
        return ShadowLog.getLogsForTag("TAnalytics").stream()
                .map(item -> item.msg)
                .filter(msg -> msg.startsWith("isSuccess") || msg.startsWith("message"))
                .collect(Collectors.toList());
    }
}
