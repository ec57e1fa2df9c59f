/*
 * Holds three fax settings: a dedicated extension and a dedicated line as strings, and a CNG tone
 * detection choice as a SystemFaxDetectionTone enum. Each is a final ValueHolder made in the
 * constructor from the Context and a path under the fax node, and the accessors only forward to
 * those holders.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

public class SystemFax {

    private final ValueHolder<String> dedicFaxExt;
    private final ValueHolder<String> dedicFaxLine;
    private final ValueHolder<SystemFaxDetectionTone> detectionCngTones;

    public SystemFax(Context context) {
        dedicFaxExt = new LoadableString(context, "/db/System/fax/dedicFaxExt");
        dedicFaxLine = new LoadableString(context, "/db/System/fax/dedicFaxLine");
        // The class object gives the holder the enum type, so the setter can only offer TONES_1,
        // TONES_2 or null.
        detectionCngTones = new LoadableEnum<>(context, "/db/System/fax/detectionCngTones", SystemFaxDetectionTone.class);
    }

    public String getDedicFaxExt() {
        return dedicFaxExt.getValue();
    }

    public void setDedicFaxExt(String dedicFaxExt) {
        this.dedicFaxExt.setValue(dedicFaxExt);
    }

    public String getDedicFaxLine() {
        return dedicFaxLine.getValue();
    }

    public void setDedicFaxLine(String dedicFaxLine) {
        this.dedicFaxLine.setValue(dedicFaxLine);
    }

    public SystemFaxDetectionTone getDetectionCngTones() {
        return detectionCngTones.getValue();
    }

    public void setDetectionCngTones(SystemFaxDetectionTone detectionCngTones) {
        this.detectionCngTones.setValue(detectionCngTones);
    }
}
