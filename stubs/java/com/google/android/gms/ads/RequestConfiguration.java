// Stand-in for Google Mobile Ads (not the real SDK).
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.List;

/** Settings applied to every request: privacy tags, content rating and test devices. */
public final class RequestConfiguration {

    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED = -1;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE = 0;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1;

    public enum PublisherPrivacyPersonalizationState {
        DEFAULT, ENABLED, DISABLED
    }

    private final int tagForChildDirectedTreatment;
    private final int tagForUnderAgeOfConsent;
    private final String maxAdContentRating;
    private final PublisherPrivacyPersonalizationState publisherPrivacyPersonalizationState;
    private final List<String> testDeviceIds;

    private RequestConfiguration(Builder builder) {
        tagForChildDirectedTreatment = builder.tagForChildDirectedTreatment;
        tagForUnderAgeOfConsent = builder.tagForUnderAgeOfConsent;
        maxAdContentRating = builder.maxAdContentRating;
        publisherPrivacyPersonalizationState = builder.publisherPrivacyPersonalizationState;
        testDeviceIds = builder.testDeviceIds;
    }

    public int getTagForChildDirectedTreatment() {
        return tagForChildDirectedTreatment;
    }

    public int getTagForUnderAgeOfConsent() {
        return tagForUnderAgeOfConsent;
    }

    public String getMaxAdContentRating() {
        return maxAdContentRating;
    }

    public List<String> getTestDeviceIds() {
        return testDeviceIds;
    }

    public Builder toBuilder() {
        return new Builder()
                .setTagForChildDirectedTreatment(tagForChildDirectedTreatment)
                .setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent)
                .setMaxAdContentRating(maxAdContentRating)
                .setPublisherPrivacyPersonalizationState(publisherPrivacyPersonalizationState)
                .setTestDeviceIds(testDeviceIds);
    }

    public static final class Builder {
        private int tagForChildDirectedTreatment = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;
        private int tagForUnderAgeOfConsent = TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED;
        private String maxAdContentRating = "";
        private PublisherPrivacyPersonalizationState publisherPrivacyPersonalizationState =
                PublisherPrivacyPersonalizationState.DEFAULT;
        private List<String> testDeviceIds = Collections.emptyList();

        public Builder setTagForChildDirectedTreatment(int tag) {
            // This stub stores any int, unlike the real SDK, which keeps only the -1, 0 and 1
            // values and ignores any other value with a logged warning; the same holds for
            // setTagForUnderAgeOfConsent below.
            tagForChildDirectedTreatment = tag;
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(int tag) {
            tagForUnderAgeOfConsent = tag;
            return this;
        }

        /** A null or empty rating means no rating limit. */
        public Builder setMaxAdContentRating(String rating) {
            maxAdContentRating = rating == null ? "" : rating;
            return this;
        }

        public Builder setPublisherPrivacyPersonalizationState(PublisherPrivacyPersonalizationState state) {
            publisherPrivacyPersonalizationState = state;
            return this;
        }

        public Builder setTestDeviceIds(List<String> ids) {
            // The stub keeps an unmodifiable view of the caller's list, so later changes to that
            // list still show through getTestDeviceIds, unlike the real SDK, which copies the ids.
            testDeviceIds = ids == null ? Collections.emptyList() : Collections.unmodifiableList(ids);
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(this);
        }
    }
}
