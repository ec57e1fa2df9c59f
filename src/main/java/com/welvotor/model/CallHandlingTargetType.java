/*
 * Each constant carries a terminating flag and a has-target flag, and may also carry classes for
 * which it may target itself. getValidTargetsClasses names the model classes a constant may point
 * at. getTargetKey(Targetable) builds the stored key: the constant's own name when it needs no
 * target, or the target's key, rewritten for the two queue types. Constants are also Targetable
 * and MessageSourceResolvable, so a target-less constant can itself be chosen as a target and
 * resolved to a message by its name.
 */
package com.welvotor.model;

import org.springframework.context.MessageSourceResolvable;

public enum CallHandlingTargetType implements Targetable, MessageSourceResolvable{
    AA(true, true),
    HUP(true, false),
    NOTHING(true, false),
    ALTVM(false, false),
    BUSY(true, false),
    NAMEDIR(false, false),
    ANN(true, true),
    CW(false, false),
    VOIPLOC(false, true),
    VM(true, true),
    LEXT(false, true),
    REXT(false, true),
    /**
     * Only the queue types pass a third argument, so targetSelfClasses is empty for every other
     * constant and isTargetSelf returns false for them.
     */
    QUEUE_EXT(true, true, LocalExt.class),
    RG(false, true),
    QUEUE_RG(true, true, RingGroup.class);
    
    private final boolean isTerminating;
    private final boolean hasTarget;
    private final Class<?> targetSelfClasses[];
    
    CallHandlingTargetType(boolean isTerminating, boolean hasTarget, Class<?>... targetSelfClasses){
        this.isTerminating = isTerminating;
        this.hasTarget = hasTarget;
        this.targetSelfClasses = targetSelfClasses;
    }
    
    public boolean isTerminating() {
        return isTerminating;
    }
    
    public boolean isTerminatingActionWithoutTarget(){
        return isTerminating && !hasTarget;
    }
    
    public boolean isTerminatingWithTarget(){
        return isTerminating && hasTarget;
    }
    
    public boolean hasTarget() {
        return hasTarget;
    }
    
    /**
     * Classes are compared with equals, so a subclass of LocalExt or RingGroup does not count.
     */
    public boolean isTargetSelf(Class<?> modelClass){
        for(Class<?> clazz: targetSelfClasses){
            if(clazz.equals(modelClass)){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new array each call; the default branch covers every constant not listed,
     * including VOIPLOC, whose hasTarget flag is true.
     */
    public Class[] getValidTargetsClasses(){
        switch(this){
        case AA:
            return new Class[]{AutoAttendant.class};
        case ANN:
            return new Class[]{LocalVM.class, RemoteVM.class, GeneralVM.class};
        case VM:
            return new Class[]{LocalVM.class, RemoteVM.class, GeneralVM.class};
        case LEXT:
            return new Class[]{LocalExt.class};
        case REXT:
            return new Class[]{RemoteExt.class};
        case QUEUE_EXT:
            return new Class[]{LocalExt.class};
        case RG:
            return new Class[]{RingGroup.class};
        case QUEUE_RG:
            return new Class[]{RingGroup.class};
        default:
            return new Class[0];
        }
    }
    
    public String getTargetKey(Targetable targetable){
        if(!hasTarget()){
            // Types without a target ignore the argument and use their own name, e.g. HUP yields
            // HUP.
            return getTargetKey();
        }else{
            if(targetable == null){
                // A missing target on a type that needs one gives an empty key instead of an
                // exception.
                return "";
            }else{
                if(this == QUEUE_EXT){
                    String lextKey = targetable.getTargetKey();
                    // String.replace swaps every occurrence, so a key such as LEXT7 would become
                    // QUEUE-EXT7.
                    return lextKey.replace("LEXT", "QUEUE-EXT");
                }else if(this == QUEUE_RG){
                    // The ring group's key is prefixed, so a key K becomes QUEUE-K.
                    return "QUEUE-" + targetable.getTargetKey();
                }else{
                    return targetable.getTargetKey();
                }
            }
        }
    }

    @Override
    public String getTargetKey() {
        if(hasTarget()){
            // Only target-less constants can stand as a Targetable themselves; for the others
            // callers must use getTargetKey(Targetable).
            throw new UnsupportedOperationException("Can only target CallCascadeActions that have no target");
        }else{
            return toString();
        }
    }
    
    @Override
    public boolean isTargetActive(){
        return true;
    }

    @Override
    public String[] getCodes() {
        return new String[] { toString() };
    }

    @Override
    public Object[] getArguments() {
        // With no arguments and no default message, resolution depends entirely on a message
        // existing for the constant's name.
        return null;
    }

    @Override
    public String getDefaultMessage() {
        return null;
    }
}
