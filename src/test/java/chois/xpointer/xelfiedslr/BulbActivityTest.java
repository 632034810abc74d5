/*
 * Checks the bulb screen. Starting an exposure writes a frame that carries the entered seconds and
 * swaps the button to its stop image. The exposure ends by itself after that time, or on a second
 * press, and Done keeps the seconds between 1 and 120.
 */
package chois.xpointer.xelfiedslr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;

public class BulbActivityTest extends ScreensTestBase {

    @Test
    public void exposureWritesTheBulbFrameAndTheChronometerEndsIt() throws Exception {
        BulbActivity screen = connectTo("IR_Bulb");
        EditText seconds = screen.findViewById(R.id.edit_bulb_sec);
        seconds.setText("5");
        press(screen, R.id.btn_bulb_start);
        // The entered 5 appears as 0x05 in the third byte.
        assertLastFrame(0x02, 0x02, 0x05, 0x00, 0x00, 0x01);
        assertEquals(R.drawable.toggle_btn_stop, resourceOf(screen.findViewById(R.id.btn_bulb_start).getBackground()));
        // Six seconds is past the five-second exposure, so the chronometer has ended it by now.
        idle(6000);
        assertEquals(R.drawable.toggle_btn_shutter, resourceOf(screen.findViewById(R.id.btn_bulb_start).getBackground()));
        assertTrue(seconds.isEnabled());
    }

    @Test
    public void anAllZeroEntryExposesForOneSecond() throws Exception {
        BulbActivity screen = connectTo("IR_Bulb");
        ((EditText) screen.findViewById(R.id.edit_bulb_sec)).setText("00");
        press(screen, R.id.btn_bulb_start);
        // Zero seconds go out as one, and 500 ms later the exposure is still running.
        assertLastFrame(0x02, 0x02, 0x01, 0x00, 0x00, 0x01);
        idle(500);
        assertEquals(R.drawable.toggle_btn_stop, resourceOf(screen.findViewById(R.id.btn_bulb_start).getBackground()));
    }

    @Test
    public void secondPressWritesTheStopFrame() throws Exception {
        BulbActivity screen = connectTo("IR_Bulb");
        ((EditText) screen.findViewById(R.id.edit_bulb_sec)).setText("30");
        press(screen, R.id.btn_bulb_start);
        // A quick second press on the wireless screen writes nothing, so this waits first.
        idle(400);
        press(screen, R.id.btn_bulb_start);
        assertLastFrame(0x0F, 0x01, 0x00, 0x00, 0x00, 0x00);
    }

    @Test
    public void doneKeepsSecondsBetweenOneAnd120() throws Exception {
        // Done works without a connection.
        BulbActivity screen = (BulbActivity) open(BulbActivity.class);
        EditText seconds = screen.findViewById(R.id.edit_bulb_sec);
        seconds.setText("150");
        seconds.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("120", seconds.getText().toString());
        seconds.setText("0");
        seconds.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("1", seconds.getText().toString());
    }
}
