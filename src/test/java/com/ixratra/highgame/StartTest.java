/*
 * Checks that, once the game is up, SDKManager holds the app id, key and channel read from the
 * manifest, and Location the expected location and area values.
 */
package com.ixratra.highgame;

import com.hg.i18n.core.SDKManager;
import com.hg.i18n.core.util.Location;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

    @Test
    public void splashOpensTheGameAndTheSdkReadsTheManifest() {
        // startGame has run the splash into TDMainActivity
        assertEquals("100000056", SDKManager.getInstance().getAppId());
        assertEquals("hgkey-local-stand-in", SDKManager.getInstance().getAppKey());
        assertEquals("highgame", SDKManager.getInstance().getChannel());
        assertEquals("EN", Location.getInstance().getLocation());
        assertEquals("VN", Location.getInstance().getArea());
    }
}
