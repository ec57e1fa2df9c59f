// Stand-in for Spring Rich Client: ConversionContext, what a conversion may need besides its source (nothing here).
package org.springframework.binding.convert;

public interface ConversionContext {
}
