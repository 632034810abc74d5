package chois.xpointer.xelfiedslr.wheel;

/**
 * Callbacks around a user scroll. The pickers save only when scrolling has finished.
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed
     */
    void onScrollingFinished(WheelView wheel);
}
