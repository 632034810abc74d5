package chois.xpointer.xelfiedslr.wheel;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {

    /**
     * Returns the shown text at an index. The pickers pass it to Integer.parseInt, so the text
     * must be numeric.
     */
    String getItem(int index);
    
    /** Returns items count */
    int getItemsCount();

    int getMaximumLength();
}
