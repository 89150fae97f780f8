/*
 * Re-exports resource ids from the app's R under grouped names, so that code can reach layouts,
 * view ids, the central config strings and one XML resource through a single class. Each field is
 * a static final int assigned straight from its R counterpart.
 */
package com.lanbenix.tormezo;

import com.lanbenix.fluidwallpaper.R;

/** The ads layer's resources, held in the app's R. */
public final class Resources2 {
    /**
     * The private constructor means the class only holds constants and is never instantiated.
     */
    private Resources2() {}

    /**
     * Layout ids; camelCase names map to snake_case layout files, for example nativeAdMedia is
     * R.layout.native_ad_media.
     */
    public static final class Layout {
        public static final int frameContainer = R.layout.frame_container;
        public static final int frameEmpty = R.layout.frame_empty;
        public static final int framePlaceholder = R.layout.frame_placeholder;
        public static final int frameShimmer = R.layout.frame_shimmer;
        public static final int loading = R.layout.loading;
        public static final int nativeAd = R.layout.native_ad;
        public static final int nativeAdFull = R.layout.native_ad_full;
        public static final int nativeAdMedia = R.layout.native_ad_media;
        public static final int nativeAdRating = R.layout.native_ad_rating;
        public static final int nativeAdShimmer = R.layout.native_ad_shimmer;
        public static final int rootFrame = R.layout.root_frame;
    }

    /**
     * View ids; each field name is identical to its R.id entry, for example adBadge is
     * R.id.adBadge.
     */
    public static final class Id {
        public static final int adBadge = R.id.adBadge;
        public static final int advertiser = R.id.advertiser;
        public static final int appIcon = R.id.appIcon;
        public static final int bottomLayout = R.id.bottomLayout;
        public static final int callToAction = R.id.callToAction;
        public static final int container = R.id.container;
        public static final int contentLayout = R.id.contentLayout;
        public static final int footer = R.id.footer;
        public static final int footerLayout = R.id.footerLayout;
        public static final int guideline = R.id.guideline;
        public static final int headline = R.id.headline;
        public static final int icon = R.id.icon;
        public static final int infoLayout = R.id.infoLayout;
        public static final int media = R.id.media;
        public static final int mediaAdBadge = R.id.mediaAdBadge;
        public static final int mediaIcon = R.id.mediaIcon;
        public static final int price = R.id.price;
        public static final int primaryText = R.id.primaryText;
        public static final int progressBar = R.id.progressBar;
        public static final int ratingBar = R.id.ratingBar;
        public static final int secondaryText = R.id.secondaryText;
        public static final int shimmer = R.id.shimmer;
        public static final int starsLayout = R.id.starsLayout;
    }

    /**
     * The lowercase nested names mirror R's own inner classes, so
     * Resources2.string.central_api_key reads like R.string.central_api_key.
     */
    public static final class string {
        public static final int central_project_id = R.string.central_project_id;
        public static final int central_api_key = R.string.central_api_key;
        public static final int central_application_id = R.string.central_application_id;
        public static final int central_gcm_sender_id = R.string.central_gcm_sender_id;
    }

    /**
     * A single XML resource id, kept under the same xml grouping it has in R.
     */
    public static final class xml {
        public static final int central_remote_config_defaults = R.xml.central_remote_config_defaults;
    }
}
