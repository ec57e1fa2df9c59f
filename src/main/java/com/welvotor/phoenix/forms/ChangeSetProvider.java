package com.welvotor.phoenix.forms;

import com.welvotor.phoenix.model.ChangeDetails;

/**
 *
 * Provides access to form diffs
 */
public interface ChangeSetProvider {
    
    /**
     * Returns the changes gathered by the form.
     */
    ChangeDetails getDetailChanges();
    
}
