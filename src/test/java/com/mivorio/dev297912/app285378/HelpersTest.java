/*
 * Small checks of the helpers: elapsed-time text around the minute and hour edges, the blinker's
 * toggle timing and stop, and network detection with and without an active connection.
 */
package com.mivorio.dev297912.app285378;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void elapsedTimeTextAtMinuteAndHourEdges() {
        // 59999 ms truncates to 59 s, so "0:59"; 3599999 ms is 3599 s, so "59:59"; 3600000 ms
        // gives one hour, the first value to switch to h:mm:ss.
        assertEquals("0:59 1:00 59:59 1:00:00", TimeFormatter.format(59999) + " " + TimeFormatter.format(60000)
                + " " + TimeFormatter.format(3599999) + " " + TimeFormatter.format(3600000));
    }

    @Test
    public void blinkerTogglesEveryHalfSecondUntilStopped() {
        int[] toggles = {0};
        // The callback counts toggles in a one-element array, because a lambda can only capture
        // effectively final variables.
        ProgressIndicator blinker = new ProgressIndicator(() -> toggles[0]++);
        blinker.startBlinking();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // Three toggles in 1500 ms matches one every 500 ms.
        assertEquals(3, toggles[0]);
        blinker.stopBlinking();
        // After stopBlinking, a further 1500 ms adds no toggle.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(3, toggles[0]);
    }

    @Test
    public void networkIsAvailableOverWifiAndNotWithoutANetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected Wi-Fi network counts as available; with no active network, the next
        // check must be false.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtils.isNetworkAvailable(context));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isNetworkAvailable(context));
    }
}
