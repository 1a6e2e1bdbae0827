/*
 * Builds an Android view tree from a JSON layout config. layoutByConfig parses the config into a
 * NodeTree and places a view for each non-null top-level node in a white FrameLayout. buildView
 * creates, decorates and reports each view, then recurses depth-first into containers. A malformed
 * config, an empty tree or a tree of only null nodes ends in an exception, not a partial layout.
 */
package com.zeus.gmc.sdk.mobileads.layout.tree;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zeus.gmc.sdk.mobileads.dynamicstyle.DynamicLayoutManager;
import com.zeus.gmc.sdk.mobileads.dynamicstyle.DynamicStyleDelegate;
import com.zeus.gmc.sdk.mobileads.dynamicstyle.ViewFactory;
import com.zeus.gmc.sdk.mobileads.dynamicstyle.decorator.ViewDecorator;
import com.zeus.gmc.sdk.mobileads.dynamicstyle.node.NodeInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultDynamicLayoutManager implements DynamicLayoutManager {

    @Override
    public View layoutByConfig(Context context, ViewFactory factory, ViewDecorator decorator, JSONObject config, DynamicStyleDelegate delegate) {
        Objects.requireNonNull(context, "context is null");
        NodeTree tree;
        try {
            // A malformed config surfaces as IllegalArgumentException with the JSON error as its
            // cause.
            tree = NodeTree.parse(context, config);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }

        if (tree.nodes.isEmpty()) {
            throw new IllegalArgumentException("tree is empty");
        } else {
            FrameLayout layout = new FrameLayout(context);
            layout.setBackgroundColor(Color.WHITE);
            // With nodes [null, null] the list is not empty, but added stays false and the method
            // throws.
            boolean added = false;
            Iterator iterator = tree.nodes.iterator();

            while(iterator.hasNext()) {
                NodeInfo node = (NodeInfo)iterator.next();
                if (node != null) {
                    View view = this.buildView(context, factory, decorator, node, layout, null, delegate);
                    // Lets decorated children draw past the root's bounds.
                    layout.setClipChildren(false);
                    layout.setClipToOutline(false);
                    layout.addView(view);
                    added = true;
                }
            }

            if (!added) {
                throw new IllegalArgumentException("layout is empty");
            } else {
                return layout;
            }
        }
    }

    /**
     * The decorator gets the enclosing container and its node, or the root FrameLayout and null at
     * top level, before the view is attached to that parent.
     */
    public final View buildView(Context context, ViewFactory factory, ViewDecorator decorator, NodeInfo node, ViewGroup parent, NodeInfo parentNode, DynamicStyleDelegate delegate) {
        View view = factory.createView(context, node.type);
        if (view == null) {
            throw new NullPointerException("create view " + node.type + " failed, factory return null");
        } else {
            decorator.decorate(node, view, parent, parentNode);
            if (delegate != null) {
                // The delegate sees each parent before any of its children exist.
                delegate.viewDidCreate(view, node);
            }
            // only container nodes (type 15) get their children inflated
            if (view instanceof ViewGroup && node.type == NodeInfo.TYPE_CONTAINER) {
                ViewGroup group = (ViewGroup)view;
                List children = node.children;
                if (children != null && !children.isEmpty()) {
                    NodeInfo child;
                    // The loop's update clause adds each child only after its whole subtree is
                    // built, and children keep their config order.
                    for(Iterator iterator = children.iterator(); iterator.hasNext(); group.addView(this.buildView(context, factory, decorator, child, group, node, delegate))) {
                        child = (NodeInfo)iterator.next();
                    }
                }
            }
            return view;
        }
    }
}
