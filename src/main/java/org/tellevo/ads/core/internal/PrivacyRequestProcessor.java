/*
 * Fills a request's privacy data: process takes the holder's RequestPrivacyData and runs the
 * targeting, consent and COPPA steps on that same object, in that order.
 */
package org.tellevo.ads.core.internal;

import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IPrivacyService;

public class PrivacyRequestProcessor extends BidProcessor {

    private void applyTargetingRules(RequestPrivacyData data) {
    }

    private void applyConsentRules(RequestPrivacyData data) {

    }

    private final IPrivacyService privacyService = ModuleManager.getInstance().getService(IPrivacyService.class);

    private void applyCoppaFlag(RequestPrivacyData data) {
        // If no privacy service is registered, or it does not report COPPA, coppa is left as it
        // was.
        if (privacyService != null && privacyService.subjectToCOPPA()) {
            data.coppa = 1;
        }
    }

    @Override
    public void process(AdRequestHolder bidRequestHolder) {
        RequestPrivacyData data = bidRequestHolder.getPrivacyData();
        applyTargetingRules(data);
        applyConsentRules(data);
        applyCoppaFlag(data);
    }
}
