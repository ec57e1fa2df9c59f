// Stand-in for Spring Rich Client: ValueModelWrapper, a value model that wraps another one.
package org.springframework.binding.value.support;

import org.springframework.binding.value.ValueModel;

public interface ValueModelWrapper {

    ValueModel getWrappedValueModel();

    /** The innermost value model, below every wrapper. */
    ValueModel getInnerMostWrappedValueModel();
}
