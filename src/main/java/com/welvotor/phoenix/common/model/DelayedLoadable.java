/*
 * Lets callers mark and check whether an object holds all of its data.
 */
package com.welvotor.phoenix.common.model;

public interface DelayedLoadable {

    public boolean isFullyLoaded();

    public void setFullyLoaded(boolean b);

}
