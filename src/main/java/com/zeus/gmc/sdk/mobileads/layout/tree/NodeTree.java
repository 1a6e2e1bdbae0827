/*
 * Builds a NodeTree from a JSON layout config by reading the "nodes" array into NodeInfo objects,
 * recursing through "children". Width and height are converted from dp to pixels using the
 * device's display density. Negative sizes are passed through unchanged as layout flags. A missing
 * "nodes" array or a missing node "type" throws JSONException.
 */
package com.zeus.gmc.sdk.mobileads.layout.tree;

import android.content.Context;
import android.view.ViewGroup;

import com.zeus.gmc.sdk.mobileads.dynamicstyle.node.NodeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The top-level nodes of a layout config, e.g.
 * {"nodes":[{"type":15,"width":-1,"children":[{"type":1,"name":"title","text":"Ad"}]}]}.
 * Each node needs "type"; "name", "text", "width", "height" (dp, or -1 match parent / -2 wrap
 * content, the default) and "children" are optional. A null entry stays a null node.
 */
public class NodeTree {

    /**
     * Keeps the order of the config, including null placeholders. It is package-private, so code
     * in this package reads it directly.
     */
    final List<NodeInfo> nodes = new ArrayList<>();

    public static NodeTree parse(Context context, JSONObject config) throws JSONException {
        NodeTree tree = new NodeTree();
        JSONArray nodes = config.getJSONArray("nodes");
        // Read once and passed down, so every node in the tree is scaled with the same density.
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < nodes.length(); i++) {
            tree.nodes.add(nodes.isNull(i) ? null : parseNode(nodes.getJSONObject(i), density));
        }
        return tree;
    }

    private static NodeInfo parseNode(JSONObject json, float density) throws JSONException {
        NodeInfo node = new NodeInfo();
        node.type = json.getInt("type");
        node.name = json.optString("name", null);
        node.text = json.optString("text", null);
        node.width = toPx(json.optInt("width", ViewGroup.LayoutParams.WRAP_CONTENT), density);
        node.height = toPx(json.optInt("height", ViewGroup.LayoutParams.WRAP_CONTENT), density);
        JSONArray children = json.optJSONArray("children");
        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                // Unlike top-level entries, a null child makes getJSONObject throw JSONException
                // instead of adding a null node.
                node.children.add(parseNode(children.getJSONObject(i), density));
            }
        }
        return node;
    }

    private static int toPx(int dp, float density) {
        // Any negative value, such as -1 or -2, is returned unchanged. For example, 100 dp at
        // density 2.75 becomes Math.round(275.0) = 275 px, and 0 stays 0.
        return dp < 0 ? dp : Math.round(dp * density);
    }
}
