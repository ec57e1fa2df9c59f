/*
 * Exposes the greeting statistics of one auto attendant, each bound to a path under
 * /db/memoryStats/box/autoAttendantStats. The constructor subscribes this object to data-manager
 * changes on the matching /db/System/ogm entry. Each such change reloads only greetingSize and
 * greetingTime, so greetingNum and greetingType are not refreshed by it.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableInteger;
import com.welvotor.model.type.LoadableLong;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class AutoAttendantStats extends WeakChangeSupport implements PropertyChangeListener {
    private final Context context;

    private final ValueHolder<Integer> greetingNum;
    private final ValueHolder<String> greetingSize;
    private final ValueHolder<Long> greetingTime;
    private final ValueHolder<String> greetingType;

    public AutoAttendantStats(Context context) {
        this.context = context;

        greetingNum = new LoadableInteger(context, "/db/memoryStats/box/autoAttendantStats/greetingNum");
        // greetingSize and greetingTime receive this object and a property name, unlike
        // greetingNum and greetingType.
        greetingSize = new LoadableString(context, "/db/memoryStats/box/autoAttendantStats/greetingSize", this, "greetingSize");
        greetingTime = new LoadableLong(context, "/db/memoryStats/box/autoAttendantStats/greetingTime", this, "greetingTime");
        greetingType = new LoadableString(context, "/db/memoryStats/box/autoAttendantStats/greetingType");

        // This must run after context is assigned, because getAAId reads it; an id of 3 subscribes
        // to "/db/System/ogm[3]".
        context.getDataManager().addPropertyChangeListener("/db/System/ogm[" + getAAId() + "]", this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        greetingSize.reloadValue();
        greetingTime.reloadValue();
    }

    public int getAAId() {
        if (context == null) {
            return -1;
        }

        // The id is the context index at the stats level, and it also selects which ogm entry the
        // constructor listens to.
        return context.getContext("/db/memoryStats/box/autoAttendantStats");
    }

    public AutoAttendant getAutoAttendant() {
        int index = getAAId();

        // The id is 1-based while the list is 0-based, so id 1 maps to element 0; an id of 0, or
        // -1 without a context, gives a negative index.
        return context.getDb().getAutoAttendant().get(index - 1);
    }

    public Integer getGreetingNum() {
        return greetingNum.getValue();
    }

    public void setGreetingNum(Integer greetingNum) {
        this.greetingNum.setValue(greetingNum);
    }

    public String getGreetingSize() {
        return greetingSize.getValue();
    }

    public void setGreetingSize(String greetingSize) {
        this.greetingSize.setValue(greetingSize);
    }

    public Long getGreetingTime() {
        return greetingTime.getValue();
    }

    public void setGreetingTime(Long greetingTime) {
        this.greetingTime.setValue(greetingTime);
    }

    public String getGreetingType() {
        return greetingType.getValue();
    }

    public void setGreetingType(String greetingType) {
        this.greetingType.setValue(greetingType);
    }
}
