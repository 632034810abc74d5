/*
 * Opens a help screen whose whole content is the wireless release help text.
 */
package chois.xpointer.xelfiedslr.help;

import chois.xpointer.xelfiedslr.R;

/**
 * Help for wireless release.
 */
public class WirelessHelpActivity extends HelpScreen {

    public WirelessHelpActivity() {
        super(R.string.help_wireless);
    }
}
