/*
 * Leanback adapters use it to create ImageCardView cards, fill each card from a VideoItem, and
 * clear the card's image when the card is released.
 */
package io.melritia.tv.presenter;

import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import io.melritia.tv.R;
import io.melritia.tv.model.content.VideoItem;

/**
 * Shows a VideoItem as a card with its title and excerpt.
 */
public class CardPresenter extends Presenter {
    private static final int CARD_WIDTH = 313;
    private static final int CARD_HEIGHT = 176;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView cardView = new ImageCardView(parent.getContext());
        // Cards must be able to take focus, or the remote's focus can't move onto them or click
        // them.
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Any item that is not a VideoItem throws ClassCastException here, so only adapters that
        // hold VideoItem objects can use this presenter.
        VideoItem videoItem = (VideoItem) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        cardView.setTitleText(videoItem.getTitle());
        cardView.setContentText(videoItem.getExcerpt());
        cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);
        // Every card gets the same placeholder drawable; no image from the item is loaded.
        cardView.setMainImage(ContextCompat.getDrawable(cardView.getContext(), R.drawable.card_placeholder));
    }

    /**
     * Setting the image to null drops the drawable reference, so a recycled view doesn't keep
     * holding it.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((ImageCardView) viewHolder.view).setMainImage(null);
    }
}
