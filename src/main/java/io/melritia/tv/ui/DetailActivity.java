/*
 * Reads the slug extra and calls Service.getSeriesDetail with it and the token from
 * SessionManager. When the answer arrives, Glide loads the header_background URL into the header
 * view.
 */
package io.melritia.tv.ui;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import io.melritia.tv.R;
import io.melritia.tv.model.episode.EpisodeResult;
import io.melritia.tv.network.ApiClient;
import io.melritia.tv.network.Service;
import io.melritia.tv.utils.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Detail of the title named by the extra "slug": shows its header image. A failure leaves the
 * screen as it is.
 */
public class DetailActivity extends FragmentActivity {
    private ImageView mHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        mHeader = findViewById(R.id.detail_header);
        // getStringExtra returns null when the intent has no slug extra.
        String slug = getIntent().getStringExtra("slug");
        Call<EpisodeResult> call = ApiClient.getClient().create(Service.class)
                .getSeriesDetail(slug, new SessionManager(this).getToken());
        // enqueue runs the request off the main thread. ApiClient's callback executor posts the
        // callbacks to the main looper, so touching mHeader in them is allowed.
        call.enqueue(new Callback<EpisodeResult>() {
            @Override
            public void onResponse(Call<EpisodeResult> call, Response<EpisodeResult> response) {
                // Retrofit gives a null body for a non-2xx status, so a 401 or 404 loads nothing,
                // the same as a failure.
                if (response.body() != null) {
                    Glide.with(DetailActivity.this)
                            .load(response.body().getHeader_background())
                            .into(mHeader);
                }
            }

            // Network and parse errors end here, and the screen shows nothing about them.
            @Override
            public void onFailure(Call<EpisodeResult> call, Throwable t) {
            }
        });
    }
}
