/*
 * Wraps one line appearance target for a key. The no-argument constructor keeps the value in a
 * StaticValue, while the context constructor binds it to the lineAppearanceKey value path. The
 * remaining methods forward to that holder to change its context, apply the default, force a write
 * or force a load.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableLineAppearanceTarget;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

public class LineAppearanceKey extends WeakChangeSupport {

    private final ValueHolder<LineAppearanceTarget> value;

    public LineAppearanceKey() {
        this.value = new StaticValue<LineAppearanceTarget>();
    }

    public LineAppearanceKey(final Context context) {
        value = new LoadableLineAppearanceTarget(context,
                "/db/localExt/box/lineAppearanceKey/value", this, "value");
    }

    public LineAppearanceTarget getValue() {
        return value.getValue();
    }

    public void setValue(final LineAppearanceTarget value) {
        this.value.setValue(value);
    }

    public void updateContext(final Context context) {
        // Rebinds the existing holder to another context without creating a new one.
        value.setContext(context);
    }

    public void applyDefaults() {
        value.defaultValue();
    }

    public void forceSetValues() {
        value.forceSetValue();
    }

    public void forceLoadValues() {
        // Reads and discards the value; the call exists only so the holder loads it.
        this.value.getValue();
    }
}
