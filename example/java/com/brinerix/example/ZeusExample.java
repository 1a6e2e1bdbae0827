/*
 * Builds an ad layout from a fixed JSON node tree through DefaultDynamicLayoutManager and prints
 * the resulting view hierarchy. The host supplies three hooks: the factory makes a view for each
 * node type, the decorator sizes it and fills in its text, and the delegate prints the name of
 * each node it is told of. print then walks the returned root depth first.
 */
package com.brinerix.example;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zeus.gmc.sdk.mobileads.dynamicstyle.ViewFactory;
import com.zeus.gmc.sdk.mobileads.dynamicstyle.decorator.ViewDecorator;
import com.zeus.gmc.sdk.mobileads.dynamicstyle.node.NodeInfo;
import com.zeus.gmc.sdk.mobileads.layout.tree.DefaultDynamicLayoutManager;

import org.json.JSONObject;

/**
 * The Zeus host's part: hands DefaultDynamicLayoutManager an ad layout config with its own view
 * factory and decorator, and prints the view tree that comes back.
 */
public class ZeusExample implements ExampleRun.Step {

    /**
     * Every node has a type code and a name, and may add width, height, text and children; the
     * card's width of -1 equals ViewGroup.LayoutParams.MATCH_PARENT.
     */
    private static final String CONFIG = "{\"nodes\":[{\"type\":15,\"name\":\"card\",\"width\":-1,\"children\":["
            + "{\"type\":2,\"name\":\"icon\",\"width\":48,\"height\":48},"
            + "{\"type\":15,\"name\":\"texts\",\"children\":["
            + "{\"type\":1,\"name\":\"title\",\"text\":\"Bees Coffee\"},"
            + "{\"type\":1,\"name\":\"body\",\"text\":\"Fresh beans every morning\"}]},"
            + "{\"type\":3,\"name\":\"cta\",\"text\":\"Order\"}]}]}";

    /**
     * Declares Exception because the JSONObject constructor throws JSONException on malformed
     * JSON; the factory returns null for any type code other than the four listed.
     */
    @Override
    public void run(ExampleActivity activity) throws Exception {
        // The host's views: 15 a container, 1 text, 2 image, 3 button.
        ViewFactory factory = (ctx, type) -> type == NodeInfo.TYPE_CONTAINER ? new LinearLayout(ctx)
                : type == 1 ? new TextView(ctx) : type == 2 ? new ImageView(ctx)
                : type == 3 ? new Button(ctx) : null;
        ViewDecorator decorator = (node, view, parent, parentNode) -> {
            // Each view is sized straight from its node's width and height, before any text is
            // set.
            view.setLayoutParams(new ViewGroup.LayoutParams(node.width, node.height));
            // Button extends TextView, so the cta node gets its text here too, while ImageView
            // nodes get none.
            if (view instanceof TextView) {
                ((TextView) view).setText(node.text);
            }
        };
        // The delegate is called with each created view and its node; only the node's name is
        // printed.
        View root = new DefaultDynamicLayoutManager().layoutByConfig(activity, factory, decorator,
                new JSONObject(CONFIG), (view, node) -> ExampleRun.print("zeus: delegate heard viewDidCreate %s", node.name));
        print(root, "");
    }

    /**
     * Prints one line per view, indented two more spaces per level, and adds quoted text for any
     * TextView, Button included. For example, a LinearLayout holding a Button "Order" prints
     * "zeus: LinearLayout" and then "zeus:   Button \"Order\"".
     */
    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        ExampleRun.print("zeus: %s%s%s", indent, view.getClass().getSimpleName(), text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
