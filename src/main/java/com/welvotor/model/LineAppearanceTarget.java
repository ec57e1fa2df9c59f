/*
 * Describes what a line appearance key is set to: a kind from LineAppearanceTargetType, a
 * Targetable target and an instance id. Equality compares all three by value, with nulls equal
 * only to nulls, and the text form shows kind and target.
 */
package com.welvotor.model;

public class LineAppearanceTarget {

    private LineAppearanceTargetType type;

    private Targetable target;

    private long instanceId;

    public LineAppearanceTarget() {
        // With no arguments the key is unassigned: both the kind and the target are LA_NONE, which
        // works because the enum is Targetable.
        type = LineAppearanceTargetType.LA_NONE;
        target = LineAppearanceTargetType.LA_NONE;
        instanceId = 0L;
    }

    public LineAppearanceTarget(final LineAppearanceTargetType type) {
        // For kinds that need no separate target, the kind serves as its own target and the
        // instance id is 0.
        this(type, type, 0);
    }

    public LineAppearanceTarget(final LineAppearanceTargetType type,
            final Targetable target) {
        this(type, target, 0);
    }

    public LineAppearanceTarget(final LineAppearanceTargetType type,
            final Targetable target, final long instanceId) {
        this.type = type;
        this.target = target;
        this.instanceId = instanceId;
    }

    public LineAppearanceTargetType getType() {
        return type;
    }

    public void setType(final LineAppearanceTargetType type) {
        this.type = type;
    }

    public Targetable getTarget() {
        return target;
    }

    public void setTarget(final Targetable target) {
        this.target = target;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(final long instanceId) {
        this.instanceId = instanceId;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof LineAppearanceTarget) {
            final LineAppearanceTarget other = (LineAppearanceTarget) obj;
            final LineAppearanceTargetType otherType = other.getType();
            final Targetable otherTarget = other.getTarget();
            // Boxing both instance ids to Long lets the helper compare them by value, so ids 5 and
            // 5 match.
            final Long otherInstanceId = other.getInstanceId();
            return equals(getType(), otherType)
                    && equals(getTarget(), otherTarget)
                    && equals(getInstanceId(), otherInstanceId);
        }
        // Any object that is not a LineAppearanceTarget falls back to Object's identity check.
        return super.equals(obj);
    }

    /**
     * Null-safe comparison: two nulls are equal, and a null never equals a non-null.
     */
    private boolean equals(final Object obj1, final Object obj2) {
        if (obj1 == null) {
            return obj2 == null;
        }
        return obj1.equals(obj2);
    }

    @Override
    public String toString() {
        return type + " - " + target;
    }

}
