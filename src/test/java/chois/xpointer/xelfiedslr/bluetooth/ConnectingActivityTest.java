/*
 * Checks the connecting screen. The list shows the dongle once, and a refresh empties it and scans
 * again. Tapping the row connects and opens the capture screen named by the pages preference, a
 * lost link brings back an empty screen that scans again, and the help icon opens its help. Rows
 * are read through the list's own adapter.
 */
package chois.xpointer.xelfiedslr.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import chois.xpointer.xelfiedslr.R;
import chois.xpointer.xelfiedslr.ScreensTestBase;
import chois.xpointer.xelfiedslr.TimeLapseActivity;
import chois.xpointer.xelfiedslr.WirelessReleaseActivity;
import chois.xpointer.xelfiedslr.help.ConnectingHelpActivity;

import host.Start;
import host.XelfieDongle;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConnectingActivityTest extends ScreensTestBase {

    /** The names the list shows, row by row. */
    private static List<String> listed(Activity screen) {
        ListView list = screen.findViewById(R.id.list_ip);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are made through getView with no recycled view, so each read builds a new
            // TextView from the layout.
            names.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return names;
    }

    private static void assertEmptyState(Activity screen, boolean empty) {
        // An empty list shows the disconnected layout and hides the connected text; a filled list
        // does the reverse.
        assertEquals(empty ? View.VISIBLE : View.GONE, screen.findViewById(R.id.layout_disconnected).getVisibility());
        assertEquals(empty ? View.GONE : View.VISIBLE, screen.findViewById(R.id.txt_connected).getVisibility());
    }

    private static boolean scanning() {
        // Any registered LE scan callback counts as a running scan.
        return !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
    }

    /** The list is empty with its empty state shown, and the running scan lists the dongle again. */
    private void assertScansAgainFromAnEmptyList(Activity screen) {
        assertEquals(0, listed(screen).size());
        assertEmptyState(screen, true);
        assertTrue(scanning());
        dongle.advertise();
        idle(1000);
        assertEquals(Arrays.asList("Xelfie-D"), listed(screen));
    }

    @Test
    public void listsTheDongleOnceAndNoOtherDevice() throws Exception {
        ConnectingActivity screen = (ConnectingActivity) open(ConnectingActivity.class);
        assertEmptyState(screen, true);
        dongle.advertise();
        dongle.advertise();
        new XelfieDongle("66:55:44:33:22:11", "Speaker").advertise();
        idle(1000);
        dongle.advertise();
        idle(1000);
        // Two quick adverts from the dongle, one from another device and a later advert still give
        // one row.
        assertEquals(Arrays.asList("Xelfie-D"), listed(screen));
        assertEmptyState(screen, false);
    }

    @Test
    public void refreshClearsTheListAndScansAgain() throws Exception {
        ConnectingActivity screen = findDongle();
        press(screen, R.id.ptr_bg);
        idle(300);
        assertScansAgainFromAnEmptyList(screen);
    }

    @Test
    public void aRefreshRightAfterAFindLeavesNoStaleRow() throws Exception {
        ConnectingActivity screen = (ConnectingActivity) open(ConnectingActivity.class);
        dongle.advertise();
        // Only 600 ms, less than findDongle waits, so the refresh comes soon after the find; no
        // row may come back until the next advert.
        idle(600);
        press(screen, R.id.ptr_bg);
        idle(300);
        assertScansAgainFromAnEmptyList(screen);
    }

    @Test
    public void tappingTheDongleConnectsEnablesNotificationsAndOpensThePageNamedByPages() throws Exception {
        app.getSharedPreferences("introPass", 0).edit().putString("pages", "IR_time").commit();
        ConnectingActivity screen = findDongle();
        tapRow(screen, 0);
        // The connecting dialog stays up from the tap until the capture screen is started.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        idle(450);
        dongle.acceptConnection();
        // Notifications are on as soon as the connection is accepted, before any idle.
        assertTrue(dongle.notificationsEnabled());
        idle(1100);
        assertFalse(dialog.isShowing());
        // Scanning stops once connected.
        assertFalse(scanning());
        assertEquals(TimeLapseActivity.class.getName(), nextScreen(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aLostLinkReturnsToAnEmptyConnectingScreenThatScansAgain() throws Exception {
        WirelessReleaseActivity capture = connectTo("intro");
        dongle.dropLink();
        // Losing the link finishes the capture screen at once, and the screen it starts is the
        // connecting screen.
        assertTrue(capture.isFinishing());
        assertScansAgainFromAnEmptyList(Start.open(shadowOf(capture).getNextStartedActivity()));
    }

    @Test
    public void helpOpensTheConnectingHelp() throws Exception {
        ConnectingActivity screen = (ConnectingActivity) open(ConnectingActivity.class);
        press(screen, R.id.img_help_bt);
        assertTrue(Start.open(shadowOf(screen).getNextStartedActivity()) instanceof ConnectingHelpActivity);
    }
}
