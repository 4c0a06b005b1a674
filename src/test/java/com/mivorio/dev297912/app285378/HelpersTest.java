package com.mivorio.dev297912.app285378;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void elapsedTimeTextAtMinuteAndHourEdges() {
        assertEquals("0:59 1:00 59:59 1:00:00", TimeFormatter.format(59999) + " " + TimeFormatter.format(60000)
                + " " + TimeFormatter.format(3599999) + " " + TimeFormatter.format(3600000));
    }

    @Test
    public void blinkerTogglesEveryHalfSecondUntilStopped() {
        int[] toggles = {0};
        ProgressIndicator blinker = new ProgressIndicator(() -> toggles[0]++);
        blinker.startBlinking();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(3, toggles[0]);
        blinker.stopBlinking();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(3, toggles[0]);
    }
}
