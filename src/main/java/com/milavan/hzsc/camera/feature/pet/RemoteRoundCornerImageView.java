/*
 * A RemoteImageView whose constructors all set 10 px, zero-margin rounded corners, so every load
 * rounds the image unless the field is replaced later.
 */
package com.milavan.hzsc.camera.feature.pet;

import android.content.Context;
import android.util.AttributeSet;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class RemoteRoundCornerImageView extends RemoteImageView {

    public RemoteRoundCornerImageView(Context context) {
        super(context);
        init();
    }

    public RemoteRoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RemoteRoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        roundedCornersTransformation = new RoundedCornersTransformation(10, 0);
    }
}
