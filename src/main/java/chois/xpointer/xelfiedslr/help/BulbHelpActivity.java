/*
 * Opens a help screen whose whole content is the bulb help text.
 */
package chois.xpointer.xelfiedslr.help;

import chois.xpointer.xelfiedslr.R;

/**
 * Help for bulb.
 */
public class BulbHelpActivity extends HelpScreen {

    public BulbHelpActivity() {
        super(R.string.help_bulb);
    }
}
