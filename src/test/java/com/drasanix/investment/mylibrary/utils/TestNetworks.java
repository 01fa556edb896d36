/*
 * Plays the device's part for the tests: replaces Robolectric's default networks with one
 * connected network of the given type name, or with none.
 */
package com.drasanix.investment.mylibrary.utils;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own NetworkInfo has no type name, so the name is set on the object itself.
 */
public class TestNetworks {

    /**
     * @param typeName "WIFI", "MOBILE" or another name for one connected network; null for none
     */
    public static void connect(String typeName, int type) {
        ConnectivityManager connMgr = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connMgr).clearAllNetworks();
        if (typeName == null) {
            return;
        }
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        shadowOf(connMgr).addNetwork(ShadowNetwork.newInstance(type + 100), info);
    }
}
