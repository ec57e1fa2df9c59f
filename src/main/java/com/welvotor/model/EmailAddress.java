/*
 * Models one notification email address: its attachment type, the address and a label. The
 * context-backed constructor binds each value to a path under /db/System/emailAddress and passes
 * this object and a property name to each holder. The no-argument constructor uses static holders
 * instead. The address works as a target keyed by its index in the context. As a message it
 * supplies only a default text, with null codes and arguments.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

import org.springframework.context.MessageSourceResolvable;

public class EmailAddress extends WeakChangeSupport implements Targetable,MessageSourceResolvable {
	private final ValueHolder<EmailAttachmentType> attachmentType;
	private final ValueHolder<String> email;
	private final ValueHolder<String> label;
	private final Context context;

	public EmailAddress() {
		this.context = null;
		this.attachmentType = new StaticValue<>();
		this.email = new StaticValue<>();
		this.label = new StaticValue<>();
	}

	public EmailAddress(Context context) {
		this.context = context;

		this.attachmentType = new LoadableEnum<>(context,
				"/db/System/emailAddress/attachmentType", this,
				"attachmentType", EmailAttachmentType.class);
		this.email = new LoadableString(context,
				"/db/System/emailAddress/email", this, "email");
		this.label = new LoadableString(context,
				"/db/System/emailAddress/label", this, "label");
	}
	
	public int getId(){
		return context.getContext("/db/System/emailAddress");
	}

	public EmailAttachmentType getAttachmentType() {
		return attachmentType.getValue();
	}

	public void setAttachmentType(EmailAttachmentType attachmentType) {
		this.attachmentType.setValue(attachmentType);
	}

	public String getEmail() {
		return email.getValue();
	}

	public void setEmail(String email) {
		this.email.setValue(email);
	}

	public String getLabel() {
		return label.getValue();
	}

	public void setLabel(String label) {
		this.label.setValue(label);
	}
	
	@Override
	public String getTargetKey() {
		// E.g. context index 4 gives "EMAIL_4".
		return "EMAIL_"+getId();
	}
	
	@Override
	public boolean isTargetActive() {
		// The target is active only when an address is filled in; a null or empty address means
		// inactive.
		String email=getEmail();
		return email!=null&&email.length()>0;
	}
	
	@Override
	public Object[] getArguments() {
		return null;
	}

	@Override
	public String[] getCodes() {
		return null;
	}

	@Override
	public String getDefaultMessage() {
		String label=getLabel();
		if (label!=null&&label.length()>0)
			return getEmail()+" ("+label+")";
		return getEmail();
	}	
}
