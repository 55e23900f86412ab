/*
 * A search screen variant that places its own search_fragment layout inside the leanback results
 * frame and shows the results in a SearchGridFragment. A search response goes to
 * gridFragment.setupFragment, and then this class registers itself as the grid's selection
 * listener. Each selection writes the item's title and excerpt into the text views and requests
 * the series detail. Glide loads the detail's header background into mImageView. The grid, the
 * views, mSessionManager and apiClient are dereferenced directly, so they must be assigned before
 * these methods run.
 */
package io.melritia.tv.fragmentui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.app.SearchSupportFragment;

import com.bumptech.glide.Glide;

import io.melritia.tv.R;
import io.melritia.tv.model.content.ContentResult;
import io.melritia.tv.model.content.VideoItem;
import io.melritia.tv.model.episode.EpisodeResult;
import io.melritia.tv.network.ApiClient;
import io.melritia.tv.network.Service;
import io.melritia.tv.utils.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SearchFragmentBak extends SearchSupportFragment
        implements SearchGridFragment.SearchFragmentRowSelectedListener {
    private SearchGridFragment gridFragment;
    private ImageView mImageView;
    private TextView mTextViewTittle, mTextViewDesc;
    private SessionManager mSessionManager;
    private Retrofit apiClient;

    public SearchFragmentBak() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the leanback search layout, and its own search_fragment layout goes
        // into that layout's results frame.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.search_fragment, rootView.findViewById(R.id.lb_results_frame), true);
        return rootView;
    }

    private void replaceFragment() {
        //replacing the fragment
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The tag "searchFragment" marks the grid, and replace removes any fragment already in
        // that container.
        transaction.replace(R.id.home_search_fragment, gridFragment, "searchFragment");
        transaction.commit();
    }



    private void getSearchResult(String query) {
        Retrofit retrofit = ApiClient.getClient();
        Service service = retrofit.create(Service.class);
        SessionManager sessionManager = new SessionManager(getContext());
        Call<ContentResult> call = service.getSearchResult(query, sessionManager.getToken());
        call.enqueue(new Callback<ContentResult>() {
            @Override
            public void onResponse(Call<ContentResult> call, Response<ContentResult> response) {
                // Only a non-null body updates the grid; failures are only logged.
                if (response.body() != null) {
                    Log.d("serch result", "found " + response.body());
                    gridFragment.setupFragment(response.body());
                    // The listener is attached after the grid has its adapter, and again on every
                    // result; a repeat only reassigns the same reference.
                    setListener();
                }
            }

            @Override
            public void onFailure(Call<ContentResult> call, Throwable t) {
                Log.d("on failure", String.valueOf(t.getMessage()));
            }
        });
    }

    private void setListener() {
        gridFragment.setFavouriteItemViewSelectedListener(this);
    }

    /**
     * Runs for each grid selection, so moving across cards sends one detail request per card, and
     * whichever response lands last sets the image.
     */
    @Override
    public void onSelected(VideoItem item) {
        Log.d("tag", "onSelected: ");
        mTextViewTittle.setText(item.getTitle());
        mTextViewDesc.setText(item.getExcerpt());
        getEpisodeList(item.getSlug());
    }

    private void getEpisodeList(String slug) {
        // Uses the stored apiClient and mSessionManager, while getSearchResult builds new ones.
        Call<EpisodeResult> call = apiClient.create(Service.class).
                getSeriesDetail(slug, mSessionManager.getToken());
        call.enqueue(new Callback<EpisodeResult>() {
            @Override
            public void onResponse(Call<EpisodeResult> call, Response<EpisodeResult> response) {
                // Failures and empty bodies keep the previous image.
                if (response.body() != null) {
                    Glide.with(getContext())
                            .load(response.body().getHeader_background())
                            .into(mImageView);
                }
            }

            @Override
            public void onFailure(Call<EpisodeResult> call, Throwable t) {

            }
        });
    }
}
