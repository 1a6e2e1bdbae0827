// Stand-in for the Zeus ads SDK's DynamicLayoutManager (not the real SDK).
package com.zeus.gmc.sdk.mobileads.dynamicstyle;

import android.content.Context;
import android.view.View;

import com.zeus.gmc.sdk.mobileads.dynamicstyle.decorator.ViewDecorator;

import org.json.JSONObject;

/**
 * Builds an ad's view tree from a layout config: the host's factory makes each view and its
 * decorator styles it.
 */
public interface DynamicLayoutManager {

    View layoutByConfig(Context context, ViewFactory factory, ViewDecorator decorator, JSONObject config, DynamicStyleDelegate delegate);
}
