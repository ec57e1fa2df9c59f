/*
 * Model of one auto attendant, holding an active flag, DTMF entries, fax and timeout settings, the
 * greeting file date and a name. The context constructor binds each value to a /db/autoAttendant
 * path, passing this object and a property name to the holders. It also registers this object with
 * the data manager for /db/System/ogm[id], so the file date reloads when that entry changes. The
 * attendant serves as a routing target keyed "AA_POS<id>" and labels itself from its id and name.
 * The no-argument form is an in-memory attendant that starts inactive.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableDate;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;
import com.welvotor.model.util.ModelHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.List;

import org.springframework.context.MessageSourceResolvable;

public class AutoAttendant extends WeakChangeSupport 
	implements Targetable, MessageSourceResolvable, PropertyChangeListener, Defaultable {
	
	private final Context context;
	private final ValueHolder<Boolean> active;
	private final List<AutoAttendantDtmf> dtmf;
	private final AutoAttendantFax fax;
	private final ValueHolder<Date> fileDate;
	private final ValueHolder<String> name;
	private final AutoAttendantTimeout timeout;

	public AutoAttendant() {
		this.context = null;
		this.active = new StaticValue<Boolean>(false);
		this.dtmf = ModelHelper.createList("/db/autoAttendant/dtmf",AutoAttendantDtmf.class);
		this.fax = new AutoAttendantFax();
		this.fileDate = new StaticValue<Date>();
		this.name = new StaticValue<String>();
		this.timeout = new AutoAttendantTimeout();
	}
	
	public AutoAttendant(Context context) {
		this.context = context;
		this.active = new LoadableBoolean(context,"/db/autoAttendant/active",this,"active");
		this.dtmf = ModelHelper.createList(context,"/db/autoAttendant/dtmf",AutoAttendantDtmf.class);
		this.fax = new AutoAttendantFax(context);
		// The pattern wraps day, month, two-digit year and 12-hour time with AM/PM marker in
		// quoted literal text.
		this.fileDate = new LoadableDate(context,"/db/autoAttendant/fileDate",this,"fileDate","'DAY'dd'_MONTH'MM'_YEAR'yy'_TIME'h:mm:ss a");
		this.name = new LoadableString(context,"/db/autoAttendant/name",this,"name");
		this.timeout = new AutoAttendantTimeout(context);
		
		// Registered last so that every field, fileDate in particular, exists before a change
		// event can reach propertyChange; getId works here because context is already set.
		context.getDataManager().addPropertyChangeListener("/db/System/ogm["+getId()+"]", this);
	}
	

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Any change event on the registered path reloads only the file date, whatever the event
		// holds.
		fileDate.reloadValue();
	}
	
	public int getId() {
		if(context == null) {
			return -1;
		}
		return context.getContext("/db/autoAttendant");
	}
	
	/**
	 * Compares the id with the number of auto attendants the connected box allows, so id 3 on a
	 * box allowing 2 is unsupported and an id equal to the count is supported. Without a context
	 * it returns false.
	 */
	public boolean isSupported() {
		if(context == null) {
			return false;
		}
		Box box = context.getDb().getSystem().getConnectedBox();
		int allowed = box.getAvailableAutoAttendants();
		return getId() <= allowed;
	}
	
	public Boolean getActive() {
		return active.getValue();
	}

	public void setActive(Boolean active) {
		this.active.setValue(active);
	}

	public List<AutoAttendantDtmf> getDtmf() {
		return dtmf;
	}

	public AutoAttendantFax getFax() {
		return fax;
	}

	public Date getFileDate() {
		return fileDate.getValue();
	}

	public void setFileDate(Date fileDate) {
		this.fileDate.setValue(fileDate);
	}

	public String getName() {
		return name.getValue();
	}

	public void setName(String name) {
		this.name.setValue(name);
	}

	public AutoAttendantTimeout getTimeout() {
		return timeout;
	}
	
	/***************Targetable Methods************************/
	@Override
	public String getTargetKey() {
		return "AA_POS"+getId();
	}

	@Override
	public boolean isTargetActive() {
		// isSupported is checked only when the attendant is active; a null active value would
		// throw on unboxing.
		return getActive() && isSupported();
	}
	
	/*************MessageSourceResolvable Methods*******************/
	@Override
	public Object[] getArguments() {
		return null;
	}

	@Override
	public String[] getCodes() {
		// With no codes, message resolution falls back to getDefaultMessage.
		return null;
	}

	@Override
	public String getDefaultMessage() {
		// Id 2 named "Main" gives "2 - Main", and a null or empty name gives just "2".
		String name = getName();
		int id = getId();
		if(null == name || name.length() == 0) {
			return String.valueOf(id);
		}
		return id + " - " + name;
	}

	@Override
	public void applyDefaults() {
		// Resets this object's own values first, then delegates to each DTMF entry, the fax
		// settings and the timeout settings.
		active.defaultValue();
		fileDate.defaultValue();
		name.defaultValue();
		
		for(AutoAttendantDtmf obj : dtmf) {
			obj.applyDefaults();
		}
		fax.applyDefaults();
		timeout.applyDefaults();
	}
}
