/*
 * Checks that the manifest's Application is HDVideoPlayerApplication, and that it and PrefsHelper
 * both return that same instance as their context. A string preference and an int preference are
 * then written and read back, and a string resource is resolved through the application.
 */
package video.videoplayer.vmplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import video.videoplayer.videodownloader.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    @Test
    public void manifestApplicationSetsTheContextOfThePreferenceHelpers() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof HDVideoPlayerApplication);
        assertSame(RuntimeEnvironment.getApplication(), HDVideoPlayerApplication.getAppContext());
        assertSame(RuntimeEnvironment.getApplication(), PrefsHelper.getAppContext());

        // Each helper is round-tripped through its own write and read calls.
        PrefsHelper.savePreference("players_supported", "[]");
        assertEquals("[]", PrefsHelper.getPreference("players_supported"));
        HDVideoPlayerApplication.putIntPreference("VPMainNavigation.CUR_SELECTED_TAB", 7);
        // The default of -1 would show that the value was not stored.
        assertEquals(7, HDVideoPlayerApplication.getDefaultPreferences().getInt("VPMainNavigation.CUR_SELECTED_TAB", -1));
        assertEquals("HD Video Player", HDVideoPlayerApplication.getAppString(R.string.app_name));
    }
}
