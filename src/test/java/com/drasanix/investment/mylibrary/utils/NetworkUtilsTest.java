/*
 * Checks that NetworkUtils names the connected network WIFI or MOBILE, and gives null, with a
 * Toast, when neither is connected.
 */
package com.drasanix.investment.mylibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs getNetInfo against networks set up by TestNetworks.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void namesWifiAndMobile() {
        TestNetworks.connect("WIFI", ConnectivityManager.TYPE_WIFI);
        assertEquals("WIFI", NetworkUtils.getNetInfo(context));
        TestNetworks.connect("MOBILE", ConnectivityManager.TYPE_MOBILE);
        assertEquals("MOBILE", NetworkUtils.getNetInfo(context));
    }

    @Test
    public void otherOrNoNetworkGivesNull() {
        TestNetworks.connect(null, 0);
        assertNull(NetworkUtils.getNetInfo(context));
        assertEquals("请检查网络是否连接", ShadowToast.getTextOfLatestToast());

        TestNetworks.connect("ETHERNET", ConnectivityManager.TYPE_ETHERNET);
        assertNull(NetworkUtils.getNetInfo(context));
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
