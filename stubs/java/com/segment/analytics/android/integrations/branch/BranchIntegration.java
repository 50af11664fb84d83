/* Stand-in for Segment's Branch integration (com.segment.analytics.android.integrations.branch), which no
 * registry here serves. Analytics is not rebuilt: the integration the factory makes forwards nothing. */
package com.segment.analytics.android.integrations.branch;

import com.segment.analytics.Analytics;
import com.segment.analytics.ValueMap;
import com.segment.analytics.integrations.Integration;

public final class BranchIntegration extends Integration<Void> {
    public static final Integration.Factory FACTORY = new Integration.Factory() {
        @Override
        public Integration<?> create(ValueMap settings, Analytics analytics) {
            return new BranchIntegration();
        }

        @Override
        public String key() {
            return "Branch Metrics";
        }
    };

    private BranchIntegration() {
    }
}
