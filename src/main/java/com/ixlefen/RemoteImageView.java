package com.ixlefen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ae;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.d.d.a.j;
import com.bumptech.glide.d.d.c.c_2;
import com.bumptech.glide.d.n;
import com.bumptech.glide.f_2;
import com.bumptech.glide.h.g;
import com.bumptech.glide.o;

import java.io.File;

public class RemoteImageView extends ImageView {
    private c_2 crossFadeFactory;

    public RemoteImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initTransition(attributeSet);
    }

    public RemoteImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initTransition(attributeSet);
    }

    public RemoteImageView(Context context) {
        super(context);
        initTransition(null);
    }

    protected void initTransition(AttributeSet attributeSet) {
        // Sets up a 200 ms cross-fade used for every load; the attributes are not read.
        this.crossFadeFactory = c_2.a(200);
    }

    public void loadImage(File file, int width, int height) {
        // A finishing or destroyed Activity gets the default image instead of a load, which Glide
        // may reject for such a context.
        if (!isContextValid()) {
            setImageResource(R.drawable.ic_default);
        } else {
            load(file, new g().f(R.drawable.bg_loading).h(R.drawable.ic_default).b(width, height).b(new j()), this.crossFadeFactory);
        }
    }

    public void setImageUri(File file) {
        // Here the resource id is passed as the fallback image, not as a size.
        loadImage(file, R.drawable.ic_default, null);
    }

    public void loadImage(File file, int defaultRes, n transformation) {
        if (!isContextValid()) {
            setImageResource(R.drawable.ic_default);
            return;
        }
        n[] transformations;
        if (transformation != null) {
            transformations = new n[]{new j(), transformation};
        } else {
            transformations = new n[]{new j()};
        }
        load(file, new g().h(defaultRes).e(true).u().b(com.bumptech.glide.d.b.i.b).a(transformations), this.crossFadeFactory);
    }

    private boolean isContextValid() {
        if (getContext() == null) {
            return false;
        }
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (activity.isFinishing()) {
                return false;
            }
            // Activity.isDestroyed exists only from API 17; below that only isFinishing is
            // checked.
            return Build.VERSION.SDK_INT >= 17 ? !activity.isDestroyed() : true;
        } else {
            return true;
        }
    }

    private void load(Object source, g options, c_2 transitionOptions) {
        o<Drawable> requestBuilder = f_2.c(getContext()).b(source).a(options);
        if (transitionOptions != null) {
            requestBuilder.a(transitionOptions).a(this);
        } else {
            requestBuilder.a(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing errors are logged instead of crashing the app, for example when a drawable's
        // bitmap was recycled.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void invalidateDrawable(@ae Drawable drawable) {
        try {
            super.invalidateDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
