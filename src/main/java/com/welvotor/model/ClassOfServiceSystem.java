/*
 * System-wide class-of-service settings: an IDT value held as milliseconds and the external class
 * of service, both loaded from /db/classOfService/System.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableClassOfService;
import com.welvotor.model.type.LoadableMilliseconds;
import com.welvotor.model.type.ValueHolder;

public class ClassOfServiceSystem {

    private final ValueHolder<Long> IDT;
    private final ValueHolder<ClassOfServiceEntry> externalClassOfService;

    public ClassOfServiceSystem(Context context) {
        this.IDT = new LoadableMilliseconds(context, "/db/classOfService/System/IDT");
        // The string "NO_COS_SELECTED" is passed to the loader together with the path.
        this.externalClassOfService = new LoadableClassOfService(context, "/db/classOfService/System/externalClassOfService", "NO_COS_SELECTED");
    }

    public Long getIDT() {
        return IDT.getValue();
    }

    public void setIDT(Long IDT) {
        this.IDT.setValue(IDT);
    }

    public ClassOfServiceEntry getExternalClassOfService() {
        return externalClassOfService.getValue();
    }

    public void setExternalClassOfService(ClassOfServiceEntry cos) {
        this.externalClassOfService.setValue(cos);
    }

}
