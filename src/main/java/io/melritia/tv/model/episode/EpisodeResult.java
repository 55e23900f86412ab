package io.melritia.tv.model.episode;

/**
 * Series detail; the app reads its header image.
 */
public class EpisodeResult {
    /**
     * The field name is the JSON key, hence the underscore; renaming it breaks reading.
     */
    private String header_background;

    public String getHeader_background() {
        return header_background;
    }
}
