/*
 * An immutable width and height pair in dp, with five preset sizes.
 */
package org.tellevo.ads.core.manager.banner;

/**
 * Size of a banner in dp.
 */
public class BannerSize {

    public static final BannerSize BANNER = new BannerSize(320, 50);
    public static final BannerSize LARGE_BANNER = new BannerSize(320, 100);
    public static final BannerSize MEDIUM_RECTANGLE = new BannerSize(300, 250);
    public static final BannerSize FULL_BANNER = new BannerSize(468, 60);
    public static final BannerSize LEADERBOARD = new BannerSize(728, 90);

    private final int width;
    private final int height;

    public BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        // Example: MEDIUM_RECTANGLE prints "300x250".
        return width + "x" + height;
    }
}
