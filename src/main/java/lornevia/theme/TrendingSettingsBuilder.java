package lornevia.theme;

/**
 * Builder class for {@link TrendingSettings}
 */
public final class TrendingSettingsBuilder {

    private static String TAG = "TrendingViewSettings.Builder";
    String appId;
    int count = 10;
    String category;
    int width = 30;
    /**
     * Initialized from width, so the default height is also 30.
     */
    int height = width;
    String typeTag = "";

    /**
     * Creates an instance of {@link TrendingSettingsBuilder} with given AppId and Category
     *
     * @param appId    AppId
     * @param category Type of trending feed. Allowed Values: "default","news","celebrity","commercial","sports"
     */
    public TrendingSettingsBuilder(String appId, String category) {
        // Neither argument is checked until build().
        this.appId = appId;
        this.category = category;
    }

    /**
     * Sets the number of trending keywords
     *
     * @param count Number of trending keywords. Maximum Value is 10 and Default value is 10
     * @return this builder
     */
    public TrendingSettingsBuilder setCount(int count) {
        // Stored as given; values above 10 are rejected later by build().
        this.count = count;
        return this;
    }

    /**
     * Sets the size of the commercial image
     *
     * @param width  image width. Default value is 30
     * @param height image height. Default value is 30
     * @return this builder
     */
    public TrendingSettingsBuilder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Sets the type tag of the trending feed.
     *
     * @param tag type tag. Max length of 64 characters
     * @return this builder
     */
    public TrendingSettingsBuilder setTypeTag(String tag) {
        this.typeTag = tag;
        return this;
    }

    /**
     * Returns a {@link TrendingSettings} created from the state of this builder
     *
     * @return {@link TrendingSettings} instance
     */
    public TrendingSettings build() {
        // Validation runs on the built settings in this order: category, count, width, height,
        // type tag; the first failure throws.
        TrendingSettings settings = new TrendingSettings(this);
        //Validate the category
        settings.validateCategory(settings.getCategory());

        //Validate max count
        settings.validateCount(settings.getCount());

        // Width and height must be positive because they become the commercial icon's drawable
        // bounds.
        if (settings.getWidth() <= 0) {
            throw new IllegalArgumentException("Not a valid commercial icon Width");
        }
        if (settings.getHeight() <= 0) {
            throw new IllegalArgumentException("Not a valid commercial icon Height");
        }
        // A 64-character tag passes; a 65-character tag fails.
        if (settings.getTypeTag().length() > 64) {
            throw new IllegalArgumentException("Type tag cannot exceed 64 characters");
        }
        return settings;
    }

}
