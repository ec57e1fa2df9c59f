// Stand-in for Spring Rich Client: Converter, converts values between the source and target classes it lists.
package org.springframework.binding.convert;

public interface Converter {

    Class[] getSourceClasses();

    Class[] getTargetClasses();

    Object convert(Object source, Class targetClass, ConversionContext context);
}
