// Stand-in for the Zeus ads SDK's NodeInfo (not the real SDK).
package com.zeus.gmc.sdk.mobileads.dynamicstyle.node;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of a layout config.
 */
public class NodeInfo {

    /** A node of this type is a container: its children are built into its view. */
    public static final int TYPE_CONTAINER = 15;

    public int type;
    /** The node's name in the config, e.g. the ad asset it shows ("title", "icon"). */
    public String name;
    /** Size in px; ViewGroup.LayoutParams.MATCH_PARENT or WRAP_CONTENT when given so. */
    public int width;
    public int height;
    public String text;
    public List<NodeInfo> children = new ArrayList<>();
}
