// Stand-in for the Zeus ads SDK's ViewFactory (not the real SDK).
package com.zeus.gmc.sdk.mobileads.dynamicstyle;

import android.content.Context;
import android.view.View;

/**
 * Makes the view for a node type; null when the type is unknown.
 */
public interface ViewFactory {

    View createView(Context context, int type);
}
