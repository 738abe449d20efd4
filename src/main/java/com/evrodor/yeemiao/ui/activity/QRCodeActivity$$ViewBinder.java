/*
 * Binds QRCodeActivity's image and description fields by id and makes the view with id content
 * call target.onClick through a debouncing listener. The returned InnerUnbinder clears both fields
 * and removes the click listener, and it throws if unbind is called a second time.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

public class QRCodeActivity$$ViewBinder<T extends QRCodeActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.qr_code_image, "field 'codeImageView'");
    target.codeImageView = finder.<ImageView>castView(view, R.id.qr_code_image, "field 'codeImageView'");
    view = finder.findRequiredView(source, R.id.qr_desc, "field 'codeDesc'");
    target.codeDesc = finder.<TextView>castView(view, R.id.qr_desc, "field 'codeDesc'");
    // content is bound only for its click, so it gets no field on the target; the unbinder keeps
    // it so the listener can be removed later.
    view = finder.findRequiredView(source, R.id.content, "method 'onClick'");
    unbinder.contentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends QRCodeActivity> implements Unbinder {
    private T target;

    View contentView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.codeImageView = null;
      // The fields are nulled so the activity drops its view references; contentView only loses
      // its listener.
      target.codeDesc = null;

      contentView.setOnClickListener(null);
    }
  }
}
