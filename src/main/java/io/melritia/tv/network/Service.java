/*
 * Declares the four HTTP calls that Retrofit builds against ApiClient's base URL. Activities get
 * an instance with ApiClient.getClient().create(Service.class) and enqueue the Call that each
 * method returns.
 */
package io.melritia.tv.network;

import io.melritia.tv.model.content.ContentResult;
import io.melritia.tv.model.episode.EpisodeResult;
import io.melritia.tv.model.user.LoginResult;
import io.melritia.tv.model.user.UserContentResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The API server's calls. Every call but login sends the session token.
 */
public interface Service {
    /**
     * Sends both fields as a form-encoded body and no Authorization header, so the server sees
     * them as username=...&password=... with no token.
     */
    @FormUrlEncoded
    @POST("login")
    Call<LoginResult> login(@Field("username") String username, @Field("password") String password);

    /**
     * The token goes into the Authorization header exactly as given; no scheme prefix is added.
     */
    @GET("user")
    Call<UserContentResult> getUserData(@Header("Authorization") String token);

    @GET("search")
    Call<ContentResult> getSearchResult(@Query("q") String query, @Header("Authorization") String token);

    @GET("series/{slug}")
    Call<EpisodeResult> getSeriesDetail(@Path("slug") String slug, @Header("Authorization") String token);
}
