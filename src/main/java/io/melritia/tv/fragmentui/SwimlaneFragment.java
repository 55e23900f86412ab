/*
 * A rows fragment that host screens fill by calling setSwimLaneContent or setListContent. Each
 * call builds a fresh row adapter with a CustomListRowPresenter and hands it to setAdapter. The
 * listeners are set once in onCreate. A click opens DetailActivity with the card's slug, and a
 * selection goes to an optional HomeFragmentRowSelectedListener. Rows with no items are left out,
 * and header ids come from fixed numbers or list positions.
 */
package io.melritia.tv.fragmentui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import io.melritia.tv.model.content.ContentResult;
import io.melritia.tv.model.content.VideoItem;
import io.melritia.tv.model.user.UserContentResult;
import io.melritia.tv.presenter.CardPresenter;
import io.melritia.tv.presenter.CustomListRowPresenter;
import io.melritia.tv.ui.DetailActivity;

import java.util.List;
import java.util.Objects;

/**
 * Shows rows of videos with headers. It is filled either from category results or from a user's
 * WatchList and Favoriten lists. Every fill replaces the whole adapter.
 */
public class SwimlaneFragment extends RowsSupportFragment {
    private final String TAG = "HomeFragment.class";
    private ArrayObjectAdapter mCategoryRowAdapter;
    /**
     * Set in onCreate from getActivity, so it holds the host activity.
     */
    private FragmentActivity context;
    private CardPresenter cardPresenter;
    /**
     * Package-visible; while it is null, selections are not forwarded.
     */
    HomeFragmentRowSelectedListener homeFragmentSelectedCallBack;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupUIElements();

        setupEventListeners();
        context = getActivity();
    }


    private void setupUIElements() {

    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    public void setSwimLaneContent(List<ContentResult> contentResults) {
        CustomListRowPresenter listRowPresenter = new CustomListRowPresenter(3,
                false);
        listRowPresenter.setShadowEnabled(false);
        mCategoryRowAdapter = new ArrayObjectAdapter(listRowPresenter);
        cardPresenter = new CardPresenter();
        // The header id is the index in contentResults, so a skipped category leaves a gap. For
        // example, with three categories where the second is empty, the rows carry ids 0 and 2.
        for (int i = 0; i < contentResults.size(); i++) {
            ContentResult contentResult = contentResults.get(i);
            HeaderItem header = new HeaderItem(i, contentResult.getTitle());
            ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(cardPresenter);
            // getItems is dereferenced directly, so every category needs a non-null list; an empty
            // list drops the category, header included.
            if (contentResult.getItems().size() > 0) {
                rowAdapter.addAll(0, contentResult.getItems());
                mCategoryRowAdapter.add(new ListRow(header, rowAdapter));
            }
        }
        // setAdapter swaps in the new adapter and replaces any rows from an earlier call.
        setAdapter(mCategoryRowAdapter);
    }

    /**
     * A list that is null or empty adds no row, so the result is zero, one or two rows. WatchList
     * always comes before Favoriten, with header ids 0 and 1.
     */
    public void setListContent(UserContentResult contentResult) {

        CustomListRowPresenter listRowPresenter = new CustomListRowPresenter(3,
                false);
        listRowPresenter.setShadowEnabled(false);
        mCategoryRowAdapter = new ArrayObjectAdapter(listRowPresenter);
        cardPresenter = new CardPresenter();
        List<VideoItem> wishlistItems = contentResult.getWishlist();
        List<VideoItem> favoritenItems = contentResult.getFavoriten();
        if (wishlistItems != null) {
            if (wishlistItems.size() > 0) {
                HeaderItem header = new HeaderItem(0, "WatchList");
                ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(cardPresenter);
                rowAdapter.addAll(0, wishlistItems);
                mCategoryRowAdapter.add(new ListRow(header, rowAdapter));
            }
        }
        if (favoritenItems != null) {
            if (favoritenItems.size() > 0) {
                HeaderItem header = new HeaderItem(1, "Favoriten");
                ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(cardPresenter);
                rowAdapter.addAll(0, favoritenItems);
                mCategoryRowAdapter.add(new ListRow(header, rowAdapter));
            }
        }

        setAdapter(mCategoryRowAdapter);
    }

    public interface HomeFragmentRowSelectedListener {
        void onSelected(VideoItem item);
    }

    /**
     * Stores one listener; a later call replaces it.
     */
    public void setFavouriteItemViewSelectedListener(HomeFragmentRowSelectedListener homeFragmentSelectedCallBack) {
        this.homeFragmentSelectedCallBack = homeFragmentSelectedCallBack;
    }


    private class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(final Presenter.ViewHolder itemViewHolder, final Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            if (item instanceof VideoItem) {
                VideoItem videoItem = (VideoItem) item;
                // Throws NullPointerException when the fragment is detached, before the Intent is
                // built.
                Objects.requireNonNull(getActivity());
                getActivity().startActivity(new Intent(getActivity(), DetailActivity.class).putExtra("slug", videoItem.getSlug()));
            }
        }
    }

    private class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Selections that are not video cards are ignored without logging.
            if (item instanceof VideoItem) {
                VideoItem videoItem = (VideoItem) item;
                if (homeFragmentSelectedCallBack != null) {
                    homeFragmentSelectedCallBack.onSelected(videoItem);
                }

            }
        }
    }
}
