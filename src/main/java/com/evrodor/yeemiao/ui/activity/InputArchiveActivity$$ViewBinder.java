/*
 * Connects the archive form's views to the activity. bind finds each required view by id and casts
 * it into the matching field. For the birth, nation, point, boy, girl and submit views, it also
 * installs a debouncing listener that forwards to the activity's onClick. Those six views are
 * recorded on InnerUnbinder. Its single permitted unbind call detaches the listeners and nulls all
 * eleven fields.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RoundRectTextView;

public class InputArchiveActivity$$ViewBinder<T extends InputArchiveActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Created before the lookups so that each clickable view can be stored on it as its listener
    // is set.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // A missing id or a view of the wrong type makes the finder call fail with the quoted
    // description, naming the field that could not be bound.
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    // This view is both a field and a click source, so it is kept twice: cast on the activity, and
    // uncast on the unbinder for listener removal.
    view = finder.findRequiredView(source, R.id.birth, "field 'birthView' and method 'onClick'");
    target.birthView = finder.castView(view, R.id.birth, "field 'birthView'");
    unbinder.birthClickView = view;
    // ButterKnife's debouncing listener suppresses clicks that arrive in quick succession, so a
    // fast double tap is forwarded to onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.nation, "field 'nationView' and method 'onClick'");
    target.nationView = finder.castView(view, R.id.nation, "field 'nationView'");
    unbinder.nationClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.father_name, "field 'fatherNameView'");
    target.fatherNameView = finder.castView(view, R.id.father_name, "field 'fatherNameView'");
    view = finder.findRequiredView(source, R.id.mother_name, "field 'motherNameView'");
    target.motherNameView = finder.castView(view, R.id.mother_name, "field 'motherNameView'");
    view = finder.findRequiredView(source, R.id.contact_tel, "field 'telView'");
    target.telView = finder.castView(view, R.id.contact_tel, "field 'telView'");
    view = finder.findRequiredView(source, R.id.point, "field 'pointView' and method 'onClick'");
    target.pointView = finder.castView(view, R.id.point, "field 'pointView'");
    unbinder.pointClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.address, "field 'addrView'");
    target.addrView = finder.castView(view, R.id.address, "field 'addrView'");
    // ckBoy and ckGirl both forward to onClick, where the activity keeps only one of them checked.
    view = finder.findRequiredView(source, R.id.ckboy, "field 'ckBoy' and method 'onClick'");
    target.ckBoy = finder.castView(view, R.id.ckboy, "field 'ckBoy'");
    unbinder.ckBoyClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ckgirl, "field 'ckGirl' and method 'onClick'");
    target.ckGirl = finder.castView(view, R.id.ckgirl, "field 'ckGirl'");
    unbinder.ckGirlClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The submit button is the only route to validation and submission in the activity.
    view = finder.findRequiredView(source, R.id.submit, "field 'okBtn' and method 'onClick'");
    target.okBtn = finder.castView(view, R.id.submit, "field 'okBtn'");
    unbinder.submitClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * Protected so that a subclass binder can return an unbinder that clears extra bindings.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * The view fields let listeners be removed independently of the activity fields, which unbind
   * nulls.
   */
  protected static class InnerUnbinder<T extends InputArchiveActivity> implements Unbinder {
    private T target;

    View birthClickView;

    View nationClickView;

    View pointClickView;

    View ckBoyClickView;

    View ckGirlClickView;

    View submitClickView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so any repeat call throws instead of touching a
      // cleared activity.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Each anonymous listener holds the activity, so removing all six listeners keeps the retained
     * views from pointing back at it.
     */
    protected void unbind(T target) {
      target.nameView = null;
      birthClickView.setOnClickListener(null);
      target.birthView = null;
      nationClickView.setOnClickListener(null);
      target.nationView = null;
      target.fatherNameView = null;
      target.motherNameView = null;
      target.telView = null;
      pointClickView.setOnClickListener(null);
      target.pointView = null;
      target.addrView = null;
      ckBoyClickView.setOnClickListener(null);
      target.ckBoy = null;
      ckGirlClickView.setOnClickListener(null);
      target.ckGirl = null;
      submitClickView.setOnClickListener(null);
      target.okBtn = null;
    }
  }
}
