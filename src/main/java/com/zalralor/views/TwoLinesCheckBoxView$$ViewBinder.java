/*
 * Wires the views of a TwoLinesCheckBoxView after its layout has been inflated. bind finds the
 * title, description and checkbox views in source, casts them and assigns them to the target's
 * fields. It also forwards each checkbox change to target.onCheckedChanged. The returned unbinder
 * can clear those fields and the listener exactly once.
 */
package com.zalralor.views;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.app_66696.R;

public class TwoLinesCheckBoxView$$ViewBinder<T extends TwoLinesCheckBoxView> implements ViewBinder<T>
{
	@Override
	public Unbinder bind(Finder finder, final T target, Object source) {
        // Kept as a protected hook so a subclass binder can return its own InnerUnbinder subclass
        // with extra cleanup.
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
		view = finder.findRequiredView(source, R.id.text_title, "field 'mTextViewTitle'");
		target.mTextViewTitle = finder.castView(view, R.id.text_title, "field 'mTextViewTitle'");
		view = finder.findRequiredView(source, R.id.text_description, "field 'mTextViewDescription'");
		target.mTextViewDescription = finder.castView(view, R.id.text_description, "field 'mTextViewDescription'");
		view = finder.findRequiredView(source, com.yalantis.ucrop.R.id.checkbox, "field 'mCheckBoxView' and method 'onCheckedChanged'");
		target.mCheckBoxView = finder.castView(view, com.yalantis.ucrop.R.id.checkbox, "field 'mCheckBoxView'");
        // Kept on the unbinder so unbind can detach the listener without reading the target's
        // field.
        unbinder.checkboxView = view;
		((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton p0, boolean p1) {
				// Only the new checked state is passed on; the button argument is dropped.
				target.onCheckedChanged(p1);
			}
		});
		return unbinder;
	}

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends TwoLinesCheckBoxView> implements Unbinder {
        private T target;

        View checkboxView;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override public final void unbind() {
            // A null target means unbind already ran, so a second call throws.
            if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(this.target);
            this.target = null;
        }

        protected void unbind(T target) {
            target.mTextViewTitle = null;
            target.mTextViewDescription = null;
            ((CompoundButton) checkboxView).setOnCheckedChangeListener(null);
            target.mCheckBoxView = null;
        }
    }
}
