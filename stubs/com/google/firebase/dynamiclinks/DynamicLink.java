// Stand-in for Firebase Dynamic Links' DynamicLink and its builders: the deep link plus the domain that
// hosts the short link; the platform, analytics and preview parameters are accepted and kept.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.internal.MainThread;

public final class DynamicLink {

    private DynamicLink() {
    }

    public static final class Builder {
        private Uri mLink;
        private String mDomain;
        private AndroidParameters mAndroidParameters;
        private IosParameters mIosParameters;
        private GoogleAnalyticsParameters mAnalyticsParameters;
        private SocialMetaTagParameters mSocialParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            mLink = link;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            mDomain = domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            mAndroidParameters = parameters;
            return this;
        }

        public Builder setIosParameters(IosParameters parameters) {
            mIosParameters = parameters;
            return this;
        }

        public Builder setGoogleAnalyticsParameters(GoogleAnalyticsParameters parameters) {
            mAnalyticsParameters = parameters;
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters parameters) {
            mSocialParameters = parameters;
            return this;
        }

        /** Makes https://<domain>/<code>; opening it later gives back the deep link (see FirebaseDynamicLinks). */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (mLink == null || mDomain == null || mDomain.length() == 0) {
                return MainThread.fail(new IllegalArgumentException("A link and a dynamic link domain are required"));
            }
            String base = mDomain.startsWith("http://") || mDomain.startsWith("https://") ? mDomain : "https://" + mDomain;
            if (base.endsWith("/")) {
                base = base.substring(0, base.length() - 1);
            }
            // The short code is made in memory from the deep link's hash, unlike Firebase, which
            // asks its service for the short link; the parameter objects set on this builder play
            // no part.
            final Uri shortLink = Uri.parse(base + "/" + FirebaseDynamicLinks.getInstance().register(mLink));
            return MainThread.succeed(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }
            });
        }
    }

    public static final class AndroidParameters {
        private AndroidParameters() {
        }

        public static final class Builder {
            private final String mPackageName;
            private int mMinimumVersion;
            private Uri mFallbackUrl;

            public Builder(String packageName) {
                mPackageName = packageName;
            }

            public Builder setMinimumVersion(int minimumVersion) {
                mMinimumVersion = minimumVersion;
                return this;
            }

            public Builder setFallbackUrl(Uri fallbackUrl) {
                mFallbackUrl = fallbackUrl;
                return this;
            }

            public AndroidParameters build() {
                // Returns an empty object that drops the package name, minimum version and
                // fallback URL, unlike Firebase, where they shape the built link.
                return new AndroidParameters();
            }
        }
    }

    public static final class IosParameters {
        private IosParameters() {
        }

        public static final class Builder {
            private final String mBundleId;
            private String mAppStoreId;
            private String mMinimumVersion;
            private Uri mFallbackUrl;

            public Builder(String bundleId) {
                mBundleId = bundleId;
            }

            public Builder setAppStoreId(String appStoreId) {
                mAppStoreId = appStoreId;
                return this;
            }

            public Builder setMinimumVersion(String minimumVersion) {
                mMinimumVersion = minimumVersion;
                return this;
            }

            public Builder setFallbackUrl(Uri fallbackUrl) {
                mFallbackUrl = fallbackUrl;
                return this;
            }

            public IosParameters build() {
                // The bundle id, App Store id, minimum version and fallback URL are dropped here
                // too.
                return new IosParameters();
            }
        }
    }

    public static final class GoogleAnalyticsParameters {
        private GoogleAnalyticsParameters() {
        }

        public static final class Builder {
            private String mSource;
            private String mMedium;
            private String mCampaign;

            public Builder() {
            }

            public Builder setSource(String source) {
                mSource = source;
                return this;
            }

            public Builder setMedium(String medium) {
                mMedium = medium;
                return this;
            }

            public Builder setCampaign(String campaign) {
                mCampaign = campaign;
                return this;
            }

            public GoogleAnalyticsParameters build() {
                return new GoogleAnalyticsParameters();
            }
        }
    }

    public static final class SocialMetaTagParameters {
        private SocialMetaTagParameters() {
        }

        public static final class Builder {
            private String mTitle;
            private String mDescription;
            private Uri mImageUrl;

            public Builder() {
            }

            public Builder setTitle(String title) {
                mTitle = title;
                return this;
            }

            public Builder setDescription(String description) {
                mDescription = description;
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                mImageUrl = imageUrl;
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters();
            }
        }
    }
}
