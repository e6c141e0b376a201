/*
 * Loads images into this ImageView through Glide, from a resource id, a URL or a URI string. Each
 * public setter builds a Glide request and hands it to one of the private load helpers. The
 * helpers build RequestOptions from the shared fields: the placeholder and error drawables, plus
 * the optional circle-crop, rounded-corner and blur transformations. They read those fields when a
 * load starts, so configure them through the setters first; a later change only affects the next
 * load. Every request first shows a half-size thumbnail.
 */
package com.milavan.hzsc.camera.feature.pet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.milavan.hzsc.camera.R;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class RemoteImageView extends AppCompatImageView {
    /**
     * When non-null, this circle crop is applied after centerCrop in every load helper. No setter
     * here assigns it, so callers set the public field directly.
     */
    public CropCircleTransformation transformation;
    public RoundedCornersTransformation roundedCornersTransformation;
    /**
     * Shown while a load is in progress. It is also the starting value of mErrorImageRes, which
     * replaces the image when a load fails.
     */
    public int mDefaultImageRes = R.mipmap.default_img;
    public int mErrorImageRes = R.mipmap.default_img;
    /**
     * Only loadWithMultiTransform reads this, and only to check whether it is non-null. The blur
     * applied there is a new instance with radius 90, not this object.
     */
    public BlurTransformation blurTransformation;

    public RemoteImageView(Context context) {
        super(context);
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sends resource ids through Glide as well, so placeholder, error image and transformations
     * apply to them just as they do to remote images.
     */
    @Override
    public void setImageResource(int resId) {
        loadWithConfig(Glide.with(getContext())
                .load(resId));
    }

    public void setImageResource(String url) {
        loadWithConfig(Glide.with(getContext())
                .load(url));
    }

    public void setDefaultImageResource(Integer resId) {
        mDefaultImageRes = resId;
    }

    public void setErrorImageResource(Integer resId) {
        mErrorImageRes = resId;
    }

    public void setImageUri(String imageUri) {
        loadWithConfig(Glide.with(getContext())
                .load(imageUri));
    }

    /**
     * Use when the image at an unchanged URI may have new content: this path skips cached results
     * and cross-fades the fresh image in.
     */
    public void setUpdateImageUri(String imageUri) {
        loadWithSignature(Glide.with(getContext())
                .load(imageUri));
    }

    /**
     * size is applied as a square override; for example, 200 requests a 200×200 pixel image.
     */
    public void setImageWithOverride(String imageUri, int size) {
        loadWithOverride(Glide.with(getContext())
                .load(imageUri), size);
    }

    public void setImageWithMultiTransform(String imageUri, int size) {
        loadWithMultiTransform(Glide.with(getContext())
                .load(imageUri), size);

    }

    public void setImageWithMultiTransform(int resId, int size) {
        loadWithMultiTransform(Glide.with(getContext())
                .load(resId), size);
    }

    public void setImageWithMultiTransform(String imageUri, int width, int height) {
        loadWithMultiTransform(Glide.with(getContext())
                .load(imageUri), width, height);
    }

    public void setTransformation(RoundedCornersTransformation roundedCornersTransformation) {
        this.roundedCornersTransformation = roundedCornersTransformation;
    }

    public void setTransformation(BlurTransformation blurTransformation) {
        this.blurTransformation = blurTransformation;

    }

    /**
     * RequestOptions methods change this unlocked instance in place, so the transform calls take
     * effect even though their return values are ignored.
     */
    private void loadWithConfig(RequestBuilder<Drawable> builder) {
        RequestOptions options = new RequestOptions()
                .placeholder(mDefaultImageRes)
                .error(mErrorImageRes);
        if (transformation != null) {
            // 圆形
            options.centerCrop();
            options.transform(transformation);
        }
        if (roundedCornersTransformation != null) {
            // 圆角
            options.transform(roundedCornersTransformation);

        }
        // thumbnail(0.5f) shows the same image loaded at half the target size, then swaps in the
        // full-size result once it arrives.
        builder.thumbnail(0.5f)
                .apply(options)
                .into(this);
    }

    private void loadWithMultiTransform(RequestBuilder<Drawable> builder, int size) {
        RequestOptions options = new RequestOptions()
                .placeholder(mDefaultImageRes)
                .error(mErrorImageRes);
        if (transformation != null) {

            options.centerCrop();
            options.transform(transformation);
        }
        // This branch ignores the radius and margin stored in roundedCornersTransformation and
        // builds its own chain, which runs in order: center crop, 10 px corners with no margin,
        // then a radius-90 blur only when blurTransformation is set.
        if (roundedCornersTransformation != null) {
                List< Transformation<Bitmap>> transformations = new ArrayList<>();
                transformations.add(new CenterCrop());//裁剪
                transformations.add(new RoundedCornersTransformation(10, 0, RoundedCornersTransformation.CornerType.ALL));//圆角
                if (blurTransformation != null){
                    transformations.add(new BlurTransformation(90));
                }
                options.transform(new MultiTransformation<>(transformations));
        }
        // Unlike loadWithConfig, the request is sized to a size×size square through override.
        builder.thumbnail(0.5f)
                .apply(options)
                 .override(size)
                .into(this);
    }

    private void loadWithMultiTransform(RequestBuilder<Drawable> builder, int Width, int Height) {
        RequestOptions options = new RequestOptions()
                .placeholder(mDefaultImageRes)
                .error(mErrorImageRes);
        if (transformation != null) {
            // 圆形
            options.centerCrop();
            options.transform(transformation);
        }
        if (roundedCornersTransformation != null) {
            // 圆角
            options.transform(roundedCornersTransformation);
        }
        // Width and height are overridden separately, so this is the only helper that allows a
        // non-square target.
        builder.thumbnail(0.5f)
                .apply(options)
                .override(Width, Height)
                .into(this);
    }

    private void loadWithOverride(RequestBuilder<Drawable> builder, int size) {
        RequestOptions options = new RequestOptions()
                .placeholder(mDefaultImageRes)
                .error(mErrorImageRes);
        if (transformation != null) {
            // 圆形
            options.centerCrop();
            options.transform(transformation);
        }
        if (roundedCornersTransformation != null) {
            // 圆角
            options.transform(roundedCornersTransformation);
        }
        builder.thumbnail(0.5f)
                .apply(options)
                .override(size)
                .into(this);
    }

    /**
     * The centerCrop here runs even when no circle or rounded transformation is set, which differs
     * from the other helpers.
     */
    private void loadWithSignature(RequestBuilder<Drawable> builder) {
        // A signature built from the current time gives each call a new cache key, so Glide
        // fetches the image again instead of reusing a cached copy.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(mDefaultImageRes)
                .error(mErrorImageRes)
                .signature(new ObjectKey(System.currentTimeMillis()));

        if (transformation != null) {
            // 圆形
            options.centerCrop();
            options.transform(transformation);
        }
        if (roundedCornersTransformation != null) {
            // 圆角
            options.transform(roundedCornersTransformation);
        }
        // 创建淡入淡出效果
        DrawableCrossFadeFactory crossFadeFactory =
                new DrawableCrossFadeFactory.Builder(300)
                        .setCrossFadeEnabled(true)
                        .build();
        // The 300 ms cross-fade, with setCrossFadeEnabled(true), fades the previous drawable out
        // while the new one fades in.
        builder.thumbnail(0.5f)
                .apply(options)
                .transition(DrawableTransitionOptions.with(crossFadeFactory))
                .into(this);
    }

}
