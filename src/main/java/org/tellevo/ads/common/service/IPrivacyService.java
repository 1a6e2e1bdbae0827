package org.tellevo.ads.common.service;

import android.content.Context;

import org.tellevo.ads.common.module.spi.IService;

/**
 * The privacy rules that apply to this user, from the stored privacy flags.
 */
public interface IPrivacyService extends IService {

    void initialize(Context context);

    /**
     * Whether the device id and advertising id may be read.
     */
    boolean checkDeviceDataAccess();

    boolean subjectToGDPR();

    boolean subjectToCCPA();

    boolean subjectToCOPPA();

    boolean subjectToAdPersonalized();
}
