package io.melritia.tv.model.content;

import java.util.List;

/**
 * A titled list of videos: a search result or a category.
 */
public class ContentResult {
    /**
     * Null when the JSON has no title key; Moshi fills fields by name.
     */
    private String title;
    private List<VideoItem> items;

    public String getTitle() {
        return title;
    }

    public List<VideoItem> getItems() {
        return items;
    }
}
