/*
 * Holds the trending configuration, copied field by field from a TrendingSettingsBuilder, and
 * provides the count and category checks that the builder's build method runs on it.
 */
package lornevia.theme;

/**
 * Trending Module configuration settings
 */
public class TrendingSettings {

    private final String appId;
    private final int count;
    private String category;
    private int width;
    private int height;
    private String typeTag = "";

    /**
     * Package-private, so instances come from the builder, which validates them right after
     * construction.
     */
    TrendingSettings(TrendingSettingsBuilder builder) {
        this.count = builder.count;
        this.category = builder.category;
        this.appId = builder.appId;
        this.width = builder.width;
        this.height = builder.height;
        this.typeTag = builder.typeTag;
    }

    public String getAppId() {
        return appId;
    }

    public String getCategory() {
        return category;
    }

    void validateCount(int count) {
        // Only an upper bound is enforced here; for example, 11 is rejected while 10 passes.
        if (count > 10) {
            throw new IllegalArgumentException("Maximum Number of trending terms is Ten");
        }
    }

    void validateCategory(String category) {
        if (category == null) {
            throw new NullPointerException("Category can't be null");
        }

        // Matching is exact and case-sensitive, so News or NEWS is rejected.
        switch (category) {
            case "default":
            case "news":
            case "celebrity":
            case "commercial":
            case "sports":
                break;
            default:
                throw new IllegalArgumentException("Invalid Category - " + category);
        }
    }

    public int getCount() {
        return count;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getTypeTag() {
        return typeTag;
    }
}
