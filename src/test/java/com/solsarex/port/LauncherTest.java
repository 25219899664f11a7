package com.solsarex.port;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test public void launcherStartsWithPlayAndSettings() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertNotNull(activity.playButton);
        assertEquals(View.VISIBLE, activity.playButton.getVisibility());
        assertEquals("GPU driver: System (phone default)", activity.gpuDriverLabel.getText().toString());
    }
}
