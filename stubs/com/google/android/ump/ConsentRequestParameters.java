package com.google.android.ump;

// Stand-in for Google UMP's ConsentRequestParameters. The stand-in's consent does not depend on age,
// so the under-age tag is accepted and not kept.
public class ConsentRequestParameters {
    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean tag) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
