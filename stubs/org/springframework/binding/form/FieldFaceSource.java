// Stand-in for Spring Rich Client: FieldFaceSource, where the faces of fields come from.
package org.springframework.binding.form;

public interface FieldFaceSource {

    /** The face of the field; the context (a form model or other) may narrow the lookup. */
    FieldFace getFieldFace(String field, Object context);
}
