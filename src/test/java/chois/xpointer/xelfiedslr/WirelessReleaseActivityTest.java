/*
 * Checks the wireless release screen. Its shoot, two-second and record buttons each write their
 * frame for the camera picked in the pager, and a quick repeat press writes nothing. Tapping the
 * link icon drops the link and goes back to connecting.
 */
package chois.xpointer.xelfiedslr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Switch;

import chois.xpointer.xelfiedslr.bluetooth.ConnectingActivity;

import org.junit.Test;

public class WirelessReleaseActivityTest extends ScreensTestBase {

    @Test
    public void shootButtonsWriteTheirFramesForTheChosenCamera() throws Exception {
        WirelessReleaseActivity screen = connectTo("intro");
        View shootMode = screen.findViewById(R.id.layout_shoot_mode);
        View recordMode = screen.findViewById(R.id.layout_rec_mode);
        assertEquals(View.VISIBLE, shootMode.getVisibility());
        ((ViewPager) screen.findViewById(R.id.camera_pager)).setCurrentItem(1);

        press(screen, R.id.btn_shoot);
        assertLastFrame(0x03, 0x00, 0x00, 0x00, 0x00, 0x01);
        int written = dongle.frames.size();
        // An immediate second press adds no frame; the idles wait out that gap before the next
        // button.
        press(screen, R.id.btn_shoot);
        assertEquals(written, dongle.frames.size());
        idle(400);
        press(screen, R.id.btn_2sec_shoot);
        assertLastFrame(0x03, 0x09, 0x00, 0x00, 0x00, 0x01);

        ((Switch) screen.findViewById(R.id.switch_2sec)).setChecked(false);
        assertEquals(View.GONE, shootMode.getVisibility());
        assertEquals(View.VISIBLE, recordMode.getVisibility());
        idle(400);
        press(screen, R.id.btn_record);
        assertLastFrame(0x03, 0x0A, 0x00, 0x00, 0x00, 0x01);
    }

    @Test
    public void linkIconTapDropsTheLinkAndReturnsToConnecting() throws Exception {
        WirelessReleaseActivity screen = connectTo("intro");
        press(screen, R.id.img_btcheck);
        // The tap both finishes this screen and starts the connecting screen.
        assertTrue(screen.isFinishing());
        assertEquals(ConnectingActivity.class.getName(), nextScreen(screen));
    }
}
