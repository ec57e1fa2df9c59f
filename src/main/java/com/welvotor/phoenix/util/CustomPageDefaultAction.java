/*
 * Contract for page-specific code that fills extra defaults into a data bunch.
 */
package com.welvotor.phoenix.util;

import com.welvotor.phoenix.data.impl.DataBunch;

public interface CustomPageDefaultAction {
	public void addCustomDefaults(DataBunch bunch);
}
