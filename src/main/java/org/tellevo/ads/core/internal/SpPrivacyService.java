/*
 * Answers privacy questions from flags stored through SpManager. Device data may be used only when
 * none of the four checks applies.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;

import org.tellevo.ads.common.service.IPrivacyService;
import org.tellevo.ads.common.utils.SpManager;

public class SpPrivacyService implements IPrivacyService {

  private SpManager spManager;

  @Override
  public boolean checkDeviceDataAccess() {
    return !subjectToGDPR() && !subjectToCCPA() && !subjectToCOPPA() && !subjectToAdPersonalized();
  }

  @Override
  public void initialize(Context context) {
    spManager = SpManager.getInstance(context);
  }

  @Override
  public boolean subjectToAdPersonalized() {
    // Before initialize, and whenever a flag was never set, each check reports not subject.
    if (spManager == null) {
      return false;
    }
    // Inverted: a stored false for personalized ads means restricted, as with GDPR below. CCPA and
    // COPPA use the stored value as it is.
    return spManager.isPersonalizedAdSet() ? !spManager.getPersonalizedAd() : false;
  }

  @Override
  public boolean subjectToCCPA() {
    if (spManager == null) {
      return false;
    }
    return spManager.isPrivacyCCPASet() ? spManager.getPrivacyCCPA() : false;
  }

  @Override
  public boolean subjectToCOPPA() {
    if (spManager == null) {
      return false;
    }
    return spManager.isPrivacyCOPPASet() ? spManager.getPrivacyCOPPA() : false;
  }

  @Override
  public boolean subjectToGDPR() {
    if (spManager == null) {
      return false;
    }
    return spManager.isPrivacyGDPRSet() ? !spManager.getPrivacyGDPR() : false;
  }
}
