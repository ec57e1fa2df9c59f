// Stand-in for Spring Rich Client: AbstractConverter, base of converters; a failing conversion becomes an
// IllegalArgumentException.
package org.springframework.binding.convert.support;

import org.springframework.binding.convert.ConversionContext;
import org.springframework.binding.convert.Converter;

public abstract class AbstractConverter implements Converter {

    public Object convert(Object source, Class targetClass) {
        return convert(source, targetClass, null);
    }

    public Object convert(Object source, Class targetClass, ConversionContext context) {
        try {
            return doConvert(source, targetClass, context);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot convert " + source + " to " + targetClass.getName(), e);
        }
    }

    protected abstract Object doConvert(Object source, Class targetClass, ConversionContext context) throws Exception;
}
