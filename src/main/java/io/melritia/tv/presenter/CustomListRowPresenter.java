package io.melritia.tv.presenter;

import androidx.leanback.widget.ListRowPresenter;

/**
 * The app's row presenter, with a focus zoom factor and the focus dimmer on or off.
 */
public class CustomListRowPresenter extends ListRowPresenter {
    /**
     * Passed straight to ListRowPresenter; the zoom factor is one of its FocusHighlight zoom
     * constants.
     */
    public CustomListRowPresenter(int focusZoomFactor, boolean useFocusDimmer) {
        super(focusZoomFactor, useFocusDimmer);
    }
}
