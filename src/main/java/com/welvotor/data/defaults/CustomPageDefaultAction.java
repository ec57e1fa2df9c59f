/*
 * Contract for a page-specific step that adjusts a page's default bunch.
 */
package com.welvotor.data.defaults;

import com.welvotor.data.impl.DataBunch;

public interface CustomPageDefaultAction {
	public void addCustomDefaults(DataBunch bunch);
}
