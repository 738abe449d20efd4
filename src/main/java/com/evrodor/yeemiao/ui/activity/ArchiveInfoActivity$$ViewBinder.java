/*
 * Binds an ArchiveInfoActivity's view fields to views found by resource id in the given source and
 * sends clicks on four views to the activity's single onClick. bind returns an InnerUnbinder that
 * keeps those four clickable views, so unbind can remove their listeners and null every field it
 * set. bind has to run before unbind, and an unbinder can be used only once: a second unbind
 * throws.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

public class ArchiveInfoActivity$$ViewBinder<T extends ArchiveInfoActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so that each clickable view can be stored on it as soon as its
    // listener is attached.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the id is missing from the source. The description string names
    // the field or method in that failure message, so every view listed here must exist in the
    // layout.
    view = finder.findRequiredView(source, R.id.content_layout, "field 'contentView'");
    // contentView, editLayoutView, guideLayout and guideCode are plain View fields, so they are
    // assigned without castView.
    target.contentView = view;
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    // castView converts the found view to the field's declared type, here EmptyView. It fails,
    // with the same description, if the view in the layout has another type.
    target.emptyView = finder.castView(view, R.id.empty_view, "field 'emptyView'");
    view = finder.findRequiredView(source, R.id.qr_code_image, "field 'qrCodeView'");
    target.qrCodeView = finder.castView(view, R.id.qr_code_image, "field 'qrCodeView'");
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.sex, "field 'sexView'");
    target.sexView = finder.castView(view, R.id.sex, "field 'sexView'");
    view = finder.findRequiredView(source, R.id.birth, "field 'birthView'");
    target.birthView = finder.castView(view, R.id.birth, "field 'birthView'");
    view = finder.findRequiredView(source, R.id.nation, "field 'nationView'");
    target.nationView = finder.castView(view, R.id.nation, "field 'nationView'");
    view = finder.findRequiredView(source, R.id.father_name, "field 'fatherNameView'");
    target.fatherNameView = finder.castView(view, R.id.father_name, "field 'fatherNameView'");
    view = finder.findRequiredView(source, R.id.mother_name, "field 'motherNameView'");
    target.motherNameView = finder.castView(view, R.id.mother_name, "field 'motherNameView'");
    view = finder.findRequiredView(source, R.id.contact_tel, "field 'telView'");
    target.telView = finder.castView(view, R.id.contact_tel, "field 'telView'");
    view = finder.findRequiredView(source, R.id.point_city, "field 'pointView'");
    target.pointView = finder.castView(view, R.id.point_city, "field 'pointView'");
    view = finder.findRequiredView(source, R.id.address, "field 'addrView'");
    target.addrView = finder.castView(view, R.id.address, "field 'addrView'");
    view = finder.findRequiredView(source, R.id.eidt_btn, "field 'editButton' and method 'onClick'");
    target.editButton = finder.castView(view, R.id.eidt_btn, "field 'editButton'");
    // The view is also kept on the unbinder because unbind needs it to clear the listener after
    // target.editButton has been nulled.
    unbinder.editButtonView = view;
    // A DebouncingOnClickListener drops clicks that arrive before the previous click has been
    // handled, which blocks rapid double taps. All four listeners forward to the same
    // target.onClick, which branches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_layout, "field 'editLayoutView'");
    target.editLayoutView = view;
    view = finder.findRequiredView(source, R.id.guide_container, "field 'guideLayout'");
    target.guideLayout = view;
    view = finder.findRequiredView(source, R.id.guide_code, "field 'guideCode' and method 'onClick'");
    target.guideCode = view;
    unbinder.guideCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tip, "field 'tip'");
    target.tip = finder.castView(view, R.id.tip, "field 'tip'");
    // back and right_btn are bound only for their click method and have no activity field. The
    // unbinder's reference is therefore the only way to reach them later.
    view = finder.findRequiredView(source, R.id.back, "method 'onClick'");
    unbinder.backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.right_btn, "method 'onClick'");
    unbinder.rightBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * Gives subclasses a hook to supply their own InnerUnbinder subtype, for example one that clears
   * extra bindings.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ArchiveInfoActivity> implements Unbinder {
    /**
     * This reference doubles as the "already cleared" flag: unbind sets it to null after use.
     */
    private T target;

    View editButtonView;

    View guideCodeView;

    View backView;

    View rightBtnView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind call finds target null and throws instead of touching the fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Each stored click view has its listener removed, so the anonymous listeners no longer hold
     * the activity. Each field bind set on the target is reset to null.
     */
    protected void unbind(T target) {
      target.contentView = null;
      target.emptyView = null;
      target.qrCodeView = null;
      target.nameView = null;
      target.sexView = null;
      target.birthView = null;
      target.nationView = null;
      target.fatherNameView = null;
      target.motherNameView = null;
      target.telView = null;
      target.pointView = null;
      target.addrView = null;
      editButtonView.setOnClickListener(null);
      target.editButton = null;
      target.editLayoutView = null;
      target.guideLayout = null;
      guideCodeView.setOnClickListener(null);
      target.guideCode = null;
      target.tip = null;
      backView.setOnClickListener(null);
      rightBtnView.setOnClickListener(null);
    }
  }
}
