/*
 * Holds the body of the user call, which Moshi fills through Retrofit's converter by matching each
 * private field name to a JSON key; a key that is absent leaves its field null.
 */
package io.melritia.tv.model.user;

import io.melritia.tv.model.content.VideoItem;

import java.util.List;

/**
 * The signed-in user's data: name, avatar URL, wishlist and favourites.
 */
public class UserContentResult {
    private String name;
    private String avatar;
    private List<VideoItem> wishlist;
    /**
     * Filled from the JSON key favoriten; with no name annotation, the field name must match that
     * key exactly.
     */
    private List<VideoItem> favoriten;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public List<VideoItem> getWishlist() {
        return wishlist;
    }

    public List<VideoItem> getFavoriten() {
        return favoriten;
    }
}
