/*
 * Robolectric tests for the wheel picker popups reached from the time-lapse and bulb screens. Most
 * tests open a screen, press its set button, pause the screen and build the activity it started,
 * drag the popup's wheels with synthetic touches, then press OK and resume the screen to check
 * what it shows or stores. The last test checks the wheel's end limits directly on a bulb popup.
 */
package chois.xpointer.xelfiedslr.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import chois.xpointer.xelfiedslr.BulbActivity;
import chois.xpointer.xelfiedslr.R;
import chois.xpointer.xelfiedslr.ScreensTestBase;
import chois.xpointer.xelfiedslr.TimeLapseActivity;

import host.Start;

import org.junit.Test;

public class PickerPopUpTest extends ScreensTestBase {

    private final Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();

    /**
     * Every event uses time zero and x = 10, so only the action and the vertical position vary.
     */
    private static MotionEvent touch(int action, float y) {
        return MotionEvent.obtain(0, 0, action, 10, y, 0);
    }

    /** Drags the wheel until it shows the item at the index (or for far too long), then lifts. */
    private static void dragTo(WheelView wheel, int index) {
        float y = 0;
        // A target at or above the current item drags upward (negative y), one below drags
        // downward; with do-while, an equal target still gets one 5-pixel move.
        float step = index >= wheel.getCurrentItem() ? -5 : 5;
        wheel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, y));
        do {
            y += step;
            wheel.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, y));
        } while (wheel.getCurrentItem() != index && Math.abs(y) < 20000);
        // The 20000-pixel cap ends the loop for an index the wheel can never reach, so the drag
        // always gets its ACTION_UP.
        wheel.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, y));
    }

    /** Opens the popup from the screen's set button; the screen pauses under it. */
    private Activity openPicker(Activity screen) throws Exception {
        press(screen, R.id.btn_time_setting);
        // The screen is paused before the popup is built, as the system pauses an activity that
        // goes under another.
        instrumentation.callActivityOnPause(screen);
        return Start.open(shadowOf(screen).getNextStartedActivity());
    }

    /** Presses OK; once the popup has finished, the screen under it resumes. */
    private void pressOk(Activity popup, Activity screen) {
        View ok = popup.findViewById(R.id.temp_picker_ok);
        ok.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        ok.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0));
        assertTrue(popup.isFinishing());
        // The screen resumes only after the popup has finished, so the screen sees the picked
        // value on its return.
        instrumentation.callActivityOnResume(screen);
    }

    private static String time(Activity screen) {
        int[] fields = {R.id.edit_hour, R.id.edit_min, R.id.edit_sec};
        StringBuilder shown = new StringBuilder();
        for (int field : fields) {
            shown.append(((TextView) screen.findViewById(field)).getText()).append(' ');
        }
        // Trim drops the trailing space, giving for example "00 02 30".
        return shown.toString().trim();
    }

    @Test
    public void intervalPickerSetsTheTimeLapseTime() throws Exception {
        Activity screen = open(TimeLapseActivity.class);
        Activity popup = openPicker(screen);
        assertTrue(popup instanceof BirthdayPickerPopUp);
        dragTo(popup.findViewById(R.id.year), 0);
        dragTo(popup.findViewById(R.id.mon), 2);
        dragTo(popup.findViewById(R.id.day), 29);
        pressOk(popup, screen);
        // The expected text assumes the three wheel positions set above.
        assertEquals("00 02 30", time(screen));
    }

    @Test
    public void intervalPickerOkWithoutADragKeepsOneSecond() throws Exception {
        Activity screen = open(TimeLapseActivity.class);
        pressOk(openPicker(screen), screen);
        assertEquals("00 00 01", time(screen));
    }

    @Test
    public void intervalPickerReturnWithTheShotsFieldClearedCountsOneShot() throws Exception {
        Activity screen = open(TimeLapseActivity.class);
        ((TextView) screen.findViewById(R.id.edit_shots)).setText("");
        // The shots field was cleared before the popup opened and is checked after the screen
        // resumes.
        pressOk(openPicker(screen), screen);
        assertEquals("1", ((TextView) screen.findViewById(R.id.edit_shots)).getText().toString());
    }

    @Test
    public void bulbPickerSetsTheBulbSeconds() throws Exception {
        Activity screen = open(BulbActivity.class);
        Activity popup = openPicker(screen);
        assertTrue(popup instanceof BulbPickerPopUp);
        // Item labels run one above their index (index 119 shows "120" below), so index 7 is "8".
        dragTo(popup.findViewById(R.id.year), 7);
        pressOk(popup, screen);
        assertEquals("8", ((TextView) screen.findViewById(R.id.edit_bulb_sec)).getText().toString());
        // The picked value is also stored under "bulb_interval" in the "introPass" preferences.
        assertEquals("8", app.getSharedPreferences("introPass", 0).getString("bulb_interval", null));
    }

    @Test
    public void wheelStopsAtItsEndsAndIgnoresAnIndexOutsideThem() throws Exception {
        WheelView wheel = open(BulbPickerPopUp.class).findViewById(R.id.year);
        // Index -1 can't be reached, so the drag runs to its cap and the wheel stays at its first
        // item.
        dragTo(wheel, -1);
        assertEquals(0, wheel.getCurrentItem());
        dragTo(wheel, 120);
        assertEquals(119, wheel.getCurrentItem());
        assertEquals("120", wheel.getAdapter().getItem(wheel.getCurrentItem()));
        // Out-of-range indices passed to setCurrentItem leave the item unchanged, still 119.
        wheel.setCurrentItem(120);
        wheel.setCurrentItem(-1);
        assertEquals(119, wheel.getCurrentItem());
    }
}
