// Stand-in for the Zeus ads SDK's ViewDecorator (not the real SDK).
package com.zeus.gmc.sdk.mobileads.dynamicstyle.decorator;

import android.view.View;
import android.view.ViewGroup;

import com.zeus.gmc.sdk.mobileads.dynamicstyle.node.NodeInfo;

/**
 * Applies a node's attributes to its view before the view joins its parent.
 */
public interface ViewDecorator {

    /**
     * @param parentNode the parent's node, or null for a top-level node
     */
    void decorate(NodeInfo node, View view, ViewGroup parent, NodeInfo parentNode);
}
