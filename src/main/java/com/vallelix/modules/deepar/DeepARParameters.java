package com.vallelix.modules.deepar;

/**
 * How DeepAR is started: the licence key, the folder that holds the filters, the face detection
 * sensitivity, and whether the capture observer starts DeepAR as soon as it is made.
 */
public class DeepARParameters {
    private final String apiKey;
    private final String filtersPath;
    private final int faceDetectionSensitivity;
    /**
     * Boxed, so it can be null. Unboxing a null throws NullPointerException.
     */
    private final Boolean shouldInitialized;

    public DeepARParameters(final String apiKey, final String filtersPath, final int faceDetectionSensitivity, final Boolean shouldInitialized) {
        this.apiKey = apiKey;
        this.filtersPath = filtersPath;
        this.faceDetectionSensitivity = faceDetectionSensitivity;
        this.shouldInitialized = shouldInitialized;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getFiltersPath() {
        return filtersPath;
    }

    public int getFaceDetectionSensitivity() {
        return faceDetectionSensitivity;
    }

    public Boolean getShouldInitialized() {
        return shouldInitialized;
    }
}
