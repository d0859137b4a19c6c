/*
 * Binds the view with id toolbar_view into the activity's toolbar field and returns an unbinder
 * that clears the field again. bind looks the view up through the Finder and casts it, and
 * createUnbinder is the hook a subclass binder can override to clear more fields.
 */
package com.zalralor.framework;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.app_66696.R;
import com.zalralor.views.ToolbarView;

public class BaseDetailMvpActivity$$ViewBinder<T extends BaseDetailMvpActivity>
    implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_view, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar_view, "field 'toolbar'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends BaseDetailMvpActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Unbinding works only once: the target is dropped after clearing, so a second call throws
      // instead of touching the released activity.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.toolbar = null;
    }
  }
}
