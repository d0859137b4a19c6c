package com.zalralor.framework;

/**
 * A screen that a BaseMvpPresenter drives.
 */
public interface BaseMvpView {
}
