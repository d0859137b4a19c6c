/*
 * Binds ToolbarView's seven child views: the bar, the title, the up button and its container, the
 * button row, and the error banner with its text. It returns an unbinder that clears them all.
 * Every lookup is required, so ButterKnife fails with the quoted field description if the layout
 * lacks one of the ids or holds a view of another type.
 */
package com.zalralor.views;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.app_66696.R;

public class ToolbarView$$ViewBinder<T extends ToolbarView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.layout_toolbar, "field 'mLayoutToolbar'");
    target.mLayoutToolbar = finder.castView(view, R.id.layout_toolbar, "field 'mLayoutToolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'mTextTitle'");
    target.mTextTitle = finder.castView(view, R.id.toolbar_title, "field 'mTextTitle'");
    view = finder.findRequiredView(source, R.id.up_button_layout, "field 'mLayoutUpButton'");
    target.mLayoutUpButton = finder.castView(view, R.id.up_button_layout, "field 'mLayoutUpButton'");
    view = finder.findRequiredView(source, R.id.up_button, "field 'mIconUp'");
    target.mIconUp = finder.castView(view, R.id.up_button, "field 'mIconUp'");
    view = finder.findRequiredView(source, R.id.buttons_layout, "field 'mLayoutButtons'");
    target.mLayoutButtons = finder.castView(view, R.id.buttons_layout, "field 'mLayoutButtons'");
    view = finder.findRequiredView(source, R.id.layout_message_error, "field 'mLayoutMessage'");
    target.mLayoutMessage = finder.castView(view, R.id.layout_message_error, "field 'mLayoutMessage'");
    view = finder.findRequiredView(source, R.id.text_message_error, "field 'mTextMessage'");
    target.mTextMessage = finder.castView(view, R.id.text_message_error, "field 'mTextMessage'");
    return unbinder;
  }

  /**
   * A subclass of this binder may override this to supply its own unbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ToolbarView> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * A second call throws, because the target reference is dropped after the first.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears every view field bound above, so the toolbar no longer refers to its children.
     */
    protected void unbind(T target) {
      target.mLayoutToolbar = null;
      target.mTextTitle = null;
      target.mLayoutUpButton = null;
      target.mIconUp = null;
      target.mLayoutButtons = null;
      target.mLayoutMessage = null;
      target.mTextMessage = null;
    }
  }
}
