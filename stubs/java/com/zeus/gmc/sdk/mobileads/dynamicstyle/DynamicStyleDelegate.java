// Stand-in for the Zeus ads SDK's DynamicStyleDelegate (not the real SDK).
package com.zeus.gmc.sdk.mobileads.dynamicstyle;

import android.view.View;

import com.zeus.gmc.sdk.mobileads.dynamicstyle.node.NodeInfo;

/**
 * Told of each view once it is made and decorated.
 */
public interface DynamicStyleDelegate {

    void viewDidCreate(View view, NodeInfo node);
}
