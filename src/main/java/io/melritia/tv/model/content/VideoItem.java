package io.melritia.tv.model.content;

/**
 * One title as the API lists it: its slug (the key for series detail), title and excerpt.
 */
public class VideoItem {
    /**
     * The field names are the JSON keys. Renaming one leaves it null after reading.
     */
    private String slug;
    private String title;
    private String excerpt;

    public String getSlug() {
        return slug;
    }

    public String getTitle() {
        return title;
    }

    public String getExcerpt() {
        return excerpt;
    }
}
