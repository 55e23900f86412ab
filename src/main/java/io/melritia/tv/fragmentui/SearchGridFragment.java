/*
 * A vertical grid of video cards, six per row, filled from one search ContentResult. Selecting a
 * card notifies the registered SearchFragmentRowSelectedListener, if there is one, and records the
 * card's position in mLastSelectedItem. Clicking a card opens DetailActivity with its slug. Each
 * call to setupFragment builds a new adapter, so a new result discards the old cards.
 */
package io.melritia.tv.fragmentui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import io.melritia.tv.model.content.ContentResult;
import io.melritia.tv.model.content.VideoItem;
import io.melritia.tv.presenter.CardPresenter;
import io.melritia.tv.presenter.CustomVerticalGridPresenter;
import io.melritia.tv.ui.DetailActivity;

import java.util.Objects;

public class SearchGridFragment extends VerticalGridSupportFragment {
    private static final int NUM_COLUMNS = 6;
    private ArrayObjectAdapter mAdapter;
    private CardPresenter cardPresenter;
    /**
     * Package-visible; while it is null, selections are not forwarded.
     */
    SearchFragmentRowSelectedListener searchFragmentSelectedCallBack;
    // Last selected item position
    public  int  mLastSelectedItem = 0;
    private String CatID;
    public   CustomVerticalGridPresenter gridPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gridPresenter = new CustomVerticalGridPresenter();
        // The column count is set on the presenter before the presenter is handed to the grid.
        gridPresenter.setNumberOfColumns(NUM_COLUMNS);
        setGridPresenter(gridPresenter);
        setOnItemViewSelectedListener(new SItemViewSelectedListener());
         setOnItemViewClickedListener(new OnItemViewClickedListener() {
             @Override
             public void onItemClicked(final Presenter.ViewHolder itemViewHolder, final Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Row row) {

                 if (item instanceof VideoItem) {
                     VideoItem videoItem = (VideoItem) item;
                     Objects.requireNonNull(getActivity());
                     getActivity().startActivity(new Intent(getActivity(), DetailActivity.class).putExtra("slug", videoItem.getSlug()));
                 }
             }
         });
    }

    private class SItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof VideoItem) {
                VideoItem videoItem = (VideoItem) item;
                if (searchFragmentSelectedCallBack != null) {
                    searchFragmentSelectedCallBack.onSelected(videoItem);
                }
                // Reads mAdapter, so it relies on setupFragment having run; the grid has no cards
                // before that.
                mLastSelectedItem = mAdapter.indexOf(item);
            } else {
                Log.d("TAG", "onItemSelected2: ");
            }
        }
    }

    public void setupFragment(ContentResult contentResult) {
        CardPresenter presenter = new CardPresenter();
        mAdapter = new ArrayObjectAdapter(presenter);
        // addAll at position 0 into the new, empty adapter keeps the result's order.
        mAdapter.addAll(0, contentResult.getItems());
        setAdapter(mAdapter);
    }

    public interface SearchFragmentRowSelectedListener {
        void onSelected(VideoItem item);
    }

    /**
     * Only one listener is held; a later call replaces the earlier one, and null turns forwarding
     * off.
     */
    public void setFavouriteItemViewSelectedListener(SearchFragmentRowSelectedListener searchFragmentSelectedCallBack) {
        this.searchFragmentSelectedCallBack = searchFragmentSelectedCallBack;
    }

}
