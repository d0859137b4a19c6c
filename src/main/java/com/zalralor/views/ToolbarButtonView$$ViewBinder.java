/*
 * Binds a ToolbarButtonView's icon and text views and its two icon pixel sizes, then returns an
 * unbinder that later clears the view references. Both views are looked up as optional, so if the
 * inflated layout lacks either id, that field is left null instead of failing.
 */
package com.zalralor.views;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.app_66696.R;

public class ToolbarButtonView$$ViewBinder<T extends ToolbarButtonView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findOptionalView(source, R.id.icon_toolbar_button, null);
    target.mIconToolbarButton = finder.castView(view, R.id.icon_toolbar_button, "field 'mIconToolbarButton'");
    view = finder.findOptionalView(source, R.id.text_toolbar_button, null);
    target.mTextToolbarButton = finder.castView(view, R.id.text_toolbar_button, "field 'mTextToolbarButton'");
    // The sizes are read as whole pixel values. They are left in place on unbind because they hold
    // no view references.
    Resources res = finder.getContext(source).getResources();
    target.mToolbarIconTextSize = res.getDimensionPixelSize(R.dimen.toolbarIconTextSize);
    target.mToolbarIconTextSizeLarge = res.getDimensionPixelSize(R.dimen.toolbarIconTextSizeLarge);
    return unbinder;
  }

  /**
   * Protected so that a subclass of this binder can return its own unbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ToolbarButtonView> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Unbinding works once: the target is dropped afterwards, so a second call throws.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Only the two view fields are cleared; the int sizes stay on the target.
     */
    protected void unbind(T target) {
      target.mIconToolbarButton = null;
      target.mTextToolbarButton = null;
    }
  }
}
