/*
 * Callback that DisableConfimationDialog invokes after it has saved the active view's form.
 */
package com.welvotor.phoenix.common.ui;

public interface DisableConfimationListener {
    public void postDisabled();
}
