/*
 * Opens a help screen whose whole content is the time-lapse help text.
 */
package chois.xpointer.xelfiedslr.help;

import chois.xpointer.xelfiedslr.R;

/**
 * Help for time-lapse.
 */
public class TimeLapseHelpActivity extends HelpScreen {

    public TimeLapseHelpActivity() {
        super(R.string.help_time_lapse);
    }
}
