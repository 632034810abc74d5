/*
 * Checks behaviour that the wireless, time-lapse and bulb screens share, with each screen reached
 * through connectTo or opened offline. Left flings move from wireless to time-lapse to bulb and a
 * right fling moves back, but only while connected and not shooting. The other tests cover the
 * link icon's image, the frame and dialog on LG phones, the page views each camera pager keeps,
 * and which help screen each help icon opens.
 */
package chois.xpointer.xelfiedslr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import chois.xpointer.xelfiedslr.help.BulbHelpActivity;
import chois.xpointer.xelfiedslr.help.TimeLapseHelpActivity;
import chois.xpointer.xelfiedslr.help.WirelessHelpActivity;

import host.Start;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** What the three capture screens share: swipes, the link icon, the LG setting frame and help. */
public class CaptureScreensTest extends ScreensTestBase {

    @Test
    public void flingsMoveBetweenCaptureScreensWhileConnected() throws Exception {
        WirelessReleaseActivity wireless = connectTo("intro");
        fling(wireless, -300);
        // Launching the started intent gives a live screen to fling on next.
        Activity timeLapse = Start.open(shadowOf(wireless).getNextStartedActivity());
        assertTrue(timeLapse instanceof TimeLapseActivity);
        fling(timeLapse, -300);
        Activity bulb = Start.open(shadowOf(timeLapse).getNextStartedActivity());
        assertTrue(bulb instanceof BulbActivity);
        fling(bulb, 300);
        assertEquals(TimeLapseActivity.class.getName(), nextScreen(bulb));
    }

    @Test
    public void noFlingMovesWhileDisconnectedOrShooting() throws Exception {
        // Opened without connecting, so there is no link.
        Activity offline = open(WirelessReleaseActivity.class);
        fling(offline, -300);
        assertNull(nextScreen(offline));

        TimeLapseActivity shooting = connectTo("IR_time");
        // Starting a run counts as shooting.
        press(shooting, R.id.btn_timelaspe_start);
        fling(shooting, -300);
        assertNull(nextScreen(shooting));
    }

    @Test
    public void linkIconFollowsTheLink() throws Exception {
        Activity offline = open(BulbActivity.class);
        // The idles give the screen time to set its icon before the check.
        idle(100);
        assertEquals(R.drawable.device_disconnect, resourceOf(((ImageView) offline.findViewById(R.id.img_btcheck)).getDrawable()));
        Activity connected = connectTo("IR_Bulb");
        idle(100);
        assertEquals(R.drawable.device_connect, resourceOf(((ImageView) connected.findViewById(R.id.img_btcheck)).getDrawable()));
    }

    @Test
    public void onLgPhonesEachScreenWritesTheSettingFrameAndWaitsForTheDongle() throws Exception {
        String brand = Build.BRAND;
        // BRAND is a static field that outlives the test, so the finally block puts the real value
        // back.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "LGE");
        try {
            for (String pages : new String[] {"intro", "IR_time", "IR_Bulb"}) {
                connectTo(pages);
                assertLastFrame(0x02, 0x01, 0x01, 0x00, 0x00, 0x05);
                // On the time-lapse and bulb screens a dialog stays up until the dongle sends its
                // notification.
                if (!pages.equals("intro")) {
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    assertTrue(dialog.isShowing());
                    dongle.sendNotification(0x04);
                    assertFalse(dialog.isShowing());
                }
                // Drops the link so the next connectTo starts from a disconnected state.
                dongle.dropLink();
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        }
    }

    @Test
    public void eachCameraPagerKeepsOneViewPerLoadedPage() throws Exception {
        Class<?>[] screens = {WirelessReleaseActivity.class, TimeLapseActivity.class, BulbActivity.class};
        for (Class<?> screen : screens) {
            ViewPager pager = open(screen.asSubclass(Activity.class)).findViewById(R.id.camera_pager);
            // ViewPager keeps one page on each side by default, so page 0 leaves pages 0 and 1
            // loaded, and the views made for page 2 must be gone again.
            for (int page : new int[] {0, 2, 0}) {
                pager.setCurrentItem(page, false);
                idle(20);
            }
            assertEquals(screen.getSimpleName(), 2, pager.getChildCount());
        }
    }

    @Test
    public void eachScreensHelpIconOpensItsHelp() throws Exception {
        Class<?>[][] helps = {
                {WirelessReleaseActivity.class, WirelessHelpActivity.class},
                {TimeLapseActivity.class, TimeLapseHelpActivity.class},
                {BulbActivity.class, BulbHelpActivity.class}};
        for (Class<?>[] help : helps) {
            Activity screen = open(help[0].asSubclass(Activity.class));
            press(screen, R.id.img_help);
            // The help screen is launched so that its class, not only its intent, is checked.
            assertEquals(help[1], Start.open(shadowOf(screen).getNextStartedActivity()).getClass());
        }
    }
}
