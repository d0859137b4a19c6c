/*
 * Fills StyledButton.mTextSize with the buttonTextSize dimension as a whole pixel size. No view
 * references are bound, so it returns the no-op Unbinder.EMPTY.
 */
package com.zalralor.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.app_66696.R;

public class StyledButton$$ViewBinder<T extends StyledButton> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    target.mTextSize = finder.getContext(source).getResources().getDimensionPixelSize(R.dimen.buttonTextSize);
    return Unbinder.EMPTY;
  }
}
