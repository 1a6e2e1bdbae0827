// Stand-in for Google Mobile Ads (not the real SDK).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.MediaContent;

/** Shows the main image of a native ad's media content. */
public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public void setMediaContent(MediaContent mediaContent) {
        removeAllViews();
        Drawable image = mediaContent == null ? null : mediaContent.getMainImage();
        if (image != null) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageDrawable(image);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
