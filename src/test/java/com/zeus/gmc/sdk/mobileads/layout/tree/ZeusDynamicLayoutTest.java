/*
 * Builds a view tree from a JSON "nodes" config through
 * DefaultDynamicLayoutManager.layoutByConfig, using a small factory and a recording decorator. The
 * factory turns node types into views, and the decorator logs each visit as "name<parentName" and
 * copies node text into TextViews. That log lets the first test check both the order of visits and
 * which parent node each visit received. The second test feeds four malformed configs and expects
 * an IllegalArgumentException before anything is decorated.
 */
package com.zeus.gmc.sdk.mobileads.layout.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zeus.gmc.sdk.mobileads.dynamicstyle.ViewFactory;
import com.zeus.gmc.sdk.mobileads.dynamicstyle.decorator.ViewDecorator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZeusDynamicLayoutTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> decorated = new ArrayList<>();

    /**
     * Only types 15, 1 and 2 map to views (LinearLayout, TextView, FrameLayout); every other type
     * gives null.
     */
    private final ViewFactory factory = (ctx, type) -> type == 15 ? new LinearLayout(ctx)
            : type == 1 ? new TextView(ctx) : type == 2 ? new FrameLayout(ctx) : null;

    /**
     * A top-level node gets a null parentNode, logged as "root". Text asserts depend on this
     * decorator having run, since it alone sets TextView text.
     */
    private final ViewDecorator decorator = (node, view, parent, parentNode) -> {
        decorated.add(node.name + "<" + (parentNode == null ? "root" : parentNode.name));
        if (view instanceof TextView) {
            ((TextView) view).setText(node.text);
        }
    };

    /**
     * A new manager is made for every call, and the last argument is always null, so the tests
     * share no manager state.
     */
    private View layout(String json) throws Exception {
        return new DefaultDynamicLayoutManager().layoutByConfig(context, factory, decorator, new JSONObject(json), null);
    }

    @Test
    public void nestedConfigGivesViewTree() throws Exception {
        View root = layout("{\"nodes\":[{\"type\":15,\"name\":\"card\",\"children\":["
                + "{\"type\":1,\"name\":\"title\",\"text\":\"Hello\"},"
                + "{\"type\":15,\"name\":\"row\",\"children\":[{\"type\":1,\"name\":\"cta\",\"text\":\"Go\"}]},"
                + "{\"type\":2,\"name\":\"media\",\"children\":[{\"type\":1,\"name\":\"lost\"}]}]},"
                + "null,{\"type\":1,\"name\":\"footer\",\"text\":\"Ad\"}]}");

        // The root is a FrameLayout holding the top-level nodes. Of the three top-level entries,
        // the null one yields no child, so card and footer give the count of 2.
        FrameLayout frame = (FrameLayout) root;
        assertEquals(2, frame.getChildCount());
        LinearLayout card = (LinearLayout) frame.getChildAt(0);
        assertEquals(3, card.getChildCount());
        assertEquals("Hello", ((TextView) card.getChildAt(0)).getText().toString());
        ViewGroup row = (ViewGroup) card.getChildAt(1);
        assertEquals("Go", ((TextView) row.getChildAt(0)).getText().toString());
        // only type-15 nodes get their children built
        assertEquals(0, ((ViewGroup) card.getChildAt(2)).getChildCount());
        assertEquals("Ad", ((TextView) frame.getChildAt(1)).getText().toString());
        assertSame(card, row.getParent());
        // Each node is decorated before its children, in config order. "lost" never appears
        // because the children of the type-2 "media" node are not built.
        assertEquals(List.of("card<root", "title<card", "row<card", "cta<row", "media<card", "footer<root"), decorated);
    }

    @Test
    public void emptyOrMalformedConfigThrows() {
        assertThrows(IllegalArgumentException.class, () -> layout("{\"nodes\":[]}"));
        assertThrows(IllegalArgumentException.class, () -> layout("{\"nodes\":[null]}"));
        assertThrows(IllegalArgumentException.class, () -> layout("{}"));
        assertThrows(IllegalArgumentException.class, () -> layout("{\"nodes\":[{\"name\":\"no type\"}]}"));
        // None of the four failing configs reached the decorator before throwing.
        assertTrue(decorated.isEmpty());
    }
}
