/*
 * Binds the publish activity's layout views into its fields by resource id, and routes the image
 * grid's item clicks to the activity's onItemClick. bind looks up each view in source, casts it to
 * the field's type and assigns it, then returns an InnerUnbinder. The unbinder keeps its own
 * reference to the grid so that unbind can detach the click listener before the activity's fields
 * are nulled. Each unbinder can be used only once.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.widget.Tip;

public class PublishContentActivity$$ViewBinder<T extends com.evrodor.yeemiao.ui.activity.PublishContentActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created first so the grid view can be stored on it as soon as the grid is
    // found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the quoted description if the layout lacks the id, so a renamed
    // id shows up at bind time.
    view = finder.findRequiredView(source, R.id.memory_content, "field 'editView'");
    target.editView = finder.castView(view, R.id.memory_content, "field 'editView'");
    view = finder.findRequiredView(source, R.id.words_left, "field 'editTipView'");
    target.editTipView = finder.castView(view, R.id.words_left, "field 'editTipView'");
    view = finder.findRequiredView(source, R.id.words_phont, "field 'imgTipView'");
    target.imgTipView = finder.castView(view, R.id.words_phont, "field 'imgTipView'");
    // The description names both the field and the method, because a missing grid breaks both
    // bindings.
    view = finder.findRequiredView(source, R.id.image_selected_grid, "field 'imageGridView' and method 'onItemClick'");
    target.imageGridView = finder.castView(view, R.id.image_selected_grid, "field 'imageGridView'");
    // Kept on the unbinder so the listener is later removed from this exact view, whatever the
    // activity's field holds by then.
    unbinder.imageGridView = view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
          target.onItemClick(p0, p1, p2, p3);
        }
      });
    view = finder.findRequiredView(source, R.id.tip, "field 'tip'");
    target.tip = finder.castView(view, R.id.tip, "field 'tip'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.evrodor.yeemiao.ui.activity.PublishContentActivity> implements Unbinder {
    private T target;

    View imageGridView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind finds target already null and throws, so each unbinder is single-use.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.editView = null;
      target.editTipView = null;
      target.imgTipView = null;
      ((AdapterView<?>) imageGridView).setOnItemClickListener(null);
      // The listener was just cleared on the stored grid view, so the grid no longer calls back
      // into the released activity.
      target.imageGridView = null;
      target.tip = null;
    }
  }
}
