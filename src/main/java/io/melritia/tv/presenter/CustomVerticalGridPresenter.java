package io.melritia.tv.presenter;

import androidx.leanback.widget.VerticalGridPresenter;

/**
 * The app's grid presenter for search results.
 */
public class CustomVerticalGridPresenter extends VerticalGridPresenter {
}
