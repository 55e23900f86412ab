/*
 * A leanback search screen that turns typed or spoken queries into rows of video cards. The class
 * is its own SearchResultProvider. Every text change or submit goes through loadQuery, which
 * records the query in mQuery and sends a search request. The response rebuilds mRowsAdapter, the
 * adapter the search UI shows, in rows of five. Responses can arrive out of order, so the stored
 * mQuery decides which one may fill the rows. Clicking a card opens DetailActivity with the card's
 * slug. Without the audio permission, speech goes through an external recognizer activity whose
 * result returns through onActivityResult.
 */
package io.melritia.tv.fragmentui;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.leanback.app.SearchSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.CursorObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SpeechRecognitionCallback;

import io.melritia.tv.R;
import io.melritia.tv.model.content.ContentResult;
import io.melritia.tv.model.content.VideoItem;
import io.melritia.tv.network.ApiClient;
import io.melritia.tv.network.Service;
import io.melritia.tv.presenter.CardPresenter;
import io.melritia.tv.ui.DetailActivity;
import io.melritia.tv.utils.SessionManager;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SearchFragment extends SearchSupportFragment
        implements SearchSupportFragment.SearchResultProvider {
    private static final String TAG = "SearchFragment";

    private static final boolean DEBUG = false;
    private static final boolean FINISH_ON_RECOGNIZER_CANCELED = true;
    /**
     * Request code that ties the recognizer's result back to onActivityResult.
     */
    private static final int REQUEST_SPEECH = 0x00000010;

    /**
     * onPause drops every message and callback queued on this handler.
     */
    private final Handler mHandler = new Handler();
    private final CursorObjectAdapter mVideoCursorAdapter = new CursorObjectAdapter(new CardPresenter());
    private ArrayObjectAdapter mRowsAdapter;
    private int mSearchLoaderId = 1;
    /**
     * Set by the latest accepted response, and true only when that response had at least one item.
     */
    private boolean mResultsFound = false;
    /**
     * Latest query sent; a response is applied only when its own query equals this value.
     */
    private String mQuery;
    private TextView tv, tvDesc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This callback logs Back, then steps aside and hands Back on to the activity, so the user
        // leaves the search screen.
        OnBackPressedCallback callback =
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        Log.d(TAG, "handleOnBackPressed: ");
                        // If this callback stayed enabled, the dispatcher would route the
                        // re-dispatched Back straight back here.
                        setEnabled(false);
                        requireActivity().getOnBackPressedDispatcher().onBackPressed();
                    }
                };
        // This fragment is registered as the lifecycle owner, so the callback is removed when the
        // fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);

        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

        // The search UI takes its results adapter and its query events from this class.
        setSearchResultProvider(this);

        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new SItemViewSelectedListener());

        if (!hasPermission(Manifest.permission.RECORD_AUDIO)) {
            // SpeechRecognitionCallback is not required and if not provided recognition will be
            // handled using internal speech recognizer, in which case you must have RECORD_AUDIO
            // permission
            setSpeechRecognitionCallback(new SpeechRecognitionCallback() {
                @Override
                public void recognizeSpeech() {
                    try {
                        // getRecognizerIntent comes from SearchSupportFragment, and the result
                        // arrives in onActivityResult under REQUEST_SPEECH.
                        startActivityForResult(getRecognizerIntent(), REQUEST_SPEECH);
                    } catch (ActivityNotFoundException e) {
                        // When no recognizer activity is installed, the request is only logged and
                        // nothing else happens.
                        Log.e(TAG, "Cannot find activity for speech recognizer", e);
                    }
                }
            });
        }
    }


    @Override
    public void onPause() {
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored.
        if (requestCode == REQUEST_SPEECH) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // The recognized text goes to the search bar; the true flag also submits it,
                    // which reaches onQueryTextSubmit.
                    setSearchQuery(data, true);
                    break;
                default:
                    // On cancel or failure with nothing shown, focus returns to the speech orb so
                    // the user can try again; when results exist, focus stays where it is.
                    if (!hasResults()) {
                        View searchOrbView = getView().findViewById(R.id.lb_search_bar_speech_orb);
                        searchOrbView.requestFocus();
                    }
            }
        }
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return mRowsAdapter;
    }

    /**
     * Searches on every keystroke as well as on submit. Each change starts its own request, and
     * only a response for the current query fills the rows.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        loadQuery(query);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        loadQuery(query);
        return true;
    }

    public boolean hasResults() {
        // True once a response for the current query has added at least one row.
        return mRowsAdapter.size() > 0 && mResultsFound;
    }

    private boolean hasPermission(final String permission) {
        // Uses the activity as context, so the fragment must be attached when this runs.
        final Context context = getActivity();
        PackageManager pm = context.getPackageManager();
        int perm = pm.checkPermission(permission, context.getPackageName());
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    private void loadQuery(String query) {
        // Empty text and the literal "nil" send no request, and mQuery and the rows stay as they
        // were.
        if (!TextUtils.isEmpty(query) && !query.equals("nil")) {
            mQuery = query;
            getSearchResult(mQuery);
        }
    }

    public void focusOnSearch() {
        // Focus goes to the whole search bar, not only the speech orb as in onActivityResult.
        View searchOrbView = getView().findViewById(R.id.lb_search_bar);
        searchOrbView.requestFocus();
    }

    /**
     * Sends the query with the session token. A response with a body for the current query
     * clears all existing rows before adding new ones. Failures are only logged, leaving the old
     * rows in place.
     */
    private void getSearchResult(String query) {
        Retrofit retrofit = ApiClient.getClient();
        Service service = retrofit.create(Service.class);
        SessionManager sessionManager = new SessionManager(getContext());
        // The token is read from the stored session for each request.
        Call<ContentResult> call = service.getSearchResult(query, sessionManager.getToken());
        call.enqueue(new Callback<ContentResult>() {
            @Override
            public void onResponse(Call<ContentResult> call, Response<ContentResult> response) {
                // query is the value captured for this request. For example, typing "ab" sends "a"
                // and then "ab"; a late response for "a" no longer matches mQuery and is dropped.
                if (response.body() != null && query.equals(mQuery)) {
                    Log.d("serch result", "Found");
                    mRowsAdapter.clear();
                    List<VideoItem> videoItems = response.body().getItems();
                    // An empty item list leaves the rows cleared with no new row added.
                    mResultsFound = !videoItems.isEmpty();
                    // items are laid out in rows of five
                    int itemsPerRow = 5;
                    // Row count is size / 5 rounded up. For example, 12 items give 3 rows holding
                    // 5, 5 and 2 cards, and 10 items give 2 rows.
                    for (int i = 0; i < (videoItems.size() + itemsPerRow - 1) / itemsPerRow; i++) {
                        ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(new CardPresenter());
                        for (int j = 0; j < itemsPerRow; j++) {
                            // Flat index of card j in row i. With 12 items, row 2 tries indexes 10
                            // to 14, only 10 and 11 exist, so that row holds 2 cards.
                            int index = (i * itemsPerRow) + j;
                            if (index < videoItems.size()) {
                                VideoItem videoItem = videoItems.get(index);
                                rowAdapter.add(videoItem);
                            }
                        }
                        // Rows are added without a HeaderItem.
                        mRowsAdapter.add(new ListRow(rowAdapter));
                    }
                }
            }

            @Override
            public void onFailure(Call<ContentResult> call, Throwable t) {
                Log.d("on failure", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Called for each selected card, and it only logs.
     */
    public void onSelected(VideoItem item) {
        Log.d("tag", "onSelected: ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        final FrameLayout searchFrame = view.findViewById(R.id.lb_search_frame);
        // setPadding takes pixels, so the frame moves down by 120 px whatever the screen density.
        searchFrame.setPadding(0, 120, 0, 0);

        return view;
    }

    /**
     * Only VideoItem cards react; DetailActivity receives the slug under the extra key "slug".
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            if (item instanceof VideoItem) {
                VideoItem videoItem = (VideoItem) item;
                // Throws NullPointerException when the fragment is no longer attached, before the
                // Intent is built.
                Objects.requireNonNull(getActivity());
                getActivity().startActivity(new Intent(getActivity(), DetailActivity.class).putExtra("slug", videoItem.getSlug()));
            }
        }
    }


    private class SItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Selections that are not video cards only log.
            if (item instanceof VideoItem) {
                VideoItem videoItem = (VideoItem) item;
                onSelected(videoItem);
            } else {
                Log.d("TAG", "onItemSelected2: ");
            }
        }
    }


}
