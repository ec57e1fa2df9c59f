// Stand-in for Spring Rich Client: CachingFieldFaceSource, loads the face of each field once per context.
package org.springframework.binding.form.support;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.springframework.binding.form.FieldFace;
import org.springframework.binding.form.FieldFaceSource;

public abstract class CachingFieldFaceSource implements FieldFaceSource {

    private static final Object NO_CONTEXT = new Object();

    private final Map<Object, Map<String, FieldFace>> cache = new WeakHashMap<Object, Map<String, FieldFace>>();

    public FieldFace getFieldFace(String field, Object context) {
        Object key = context != null ? context : NO_CONTEXT;
        synchronized (cache) {
            Map<String, FieldFace> faces = cache.get(key);
            if (faces == null) {
                faces = new HashMap<String, FieldFace>();
                cache.put(key, faces);
            }
            FieldFace face = faces.get(field);
            if (face == null) {
                face = loadFieldFace(field, context);
                faces.put(field, face);
            }
            return face;
        }
    }

    /** Makes the face of the field, asked once per field and context. */
    protected abstract FieldFace loadFieldFace(String field, Object context);
}
