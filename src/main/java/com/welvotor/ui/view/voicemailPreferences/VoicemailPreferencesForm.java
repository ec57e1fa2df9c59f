/*
 * Builds the voicemail preferences editor as four stacked, bordered sections: the message-light
 * setting, mailbox settings, access settings and mailbox management buttons. The constructor adds
 * a derived boolean property, "vmRemoveBlank", backed by RemoveBlankValueModel, which keeps it in
 * step with "vmRemoveLength". A length of 0 means the option is off, and switching it on while the
 * length is 0 restores 1000. The management buttons are looked up in the active window's command
 * manager, so an active window must exist when the control is created.
 */
package com.welvotor.ui.view.voicemailPreferences;

import com.welvotor.ui.component.renderer.MillisecondsRenderer;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class VoicemailPreferencesForm extends PhoenixForm {

    public VoicemailPreferencesForm(FormModel formModel) {
	super(formModel);

	// The derived checkbox property is registered before the rule below names it; its value model
	// reads vmRemoveLength at construction to set its initial state.
	FormHelper.addValueModelToFormModel(getFormModel(), "vmRemoveBlank", new RemoveBlankValueModel(getFormModel()), Boolean.class);
	// Ties the enabled state of the length choice to vmRemoveBlank with the value false, so the
	// length follows the checkbox.
	addDisableRule("vmRemoveLength", "vmRemoveBlank", false);
    }

    @Override
    protected JComponent createFormControl() {
	JPanel panel = getComponentFactory().createPanel(new MigLayout("ins 0, gapy 10, fillx"));
	panel.add(createGlobalPanel(), "wrap, growx");
	panel.add(createMailboxPanel(), "wrap, growx");
	panel.add(createAccessPanel(), "wrap, growx");
	panel.add(createManagmentPanel(), "wrap, growx");

	return panel;
    }

    private JComponent createGlobalPanel() {
	final SwingBindingFactory fac = (SwingBindingFactory)getBindingFactory();
	final MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(fac, "ins 10");

	builder.add("vmPulseMessageLight");

	builder.addHelpBorder("VoiceMailPreferencesForm.GlobalPanel.label", "Help_VMPrefer_MWI");
	return builder.getForm();
    }


    private JComponent createMailboxPanel() {
	final BindingFactory fac = getBindingFactory();
	// The third column fills and gets a higher grow priority, so it takes the spare width; "sgx 1"
	// below puts the three rows' controls in one size group so they line up.
	final MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(fac, "ins 10, gapy 10, fillx", "[][][fill, growprio 101]");

	builder.add("vmPlayOrder", "sgx 1");
	builder.row();

	builder.add("vmNotifyPager", "sgx 1");
	builder.row();

	builder.add("vmMaxMessage", "sgx 1");
	builder.row();

	builder.add(createBlankSettingsPanel(), "growx, spanx");

	builder.addHelpBorder("VoiceMailPreferencesForm.MailboxPanel.label", "Help_VMPrefer_Setting");
	return builder.getForm();
    }

    private JComponent createBlankSettingsPanel() {
	final SwingBindingFactory fac = (SwingBindingFactory)getBindingFactory();
	final MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(fac, "ins 10, gapy 10");

	builder.add("vmRemoveBlank");
	builder.row();

	final Map<String, Object> context = new HashMap<String, Object>();
	// Choices run from 1000 to 5000 ms in 500 ms steps; 0 is deliberately absent because it means
	// "off", and the checkbox represents that state.
	final Long[] options = new Long[] {1000L, 1500L, 2000L, 2500L, 3000L, 3500L, 4000L, 4500L, 5000L};
	context.put("selectableItems", options);
	context.put("renderer", new MillisecondsRenderer(false));
	final Binding binding = fac.createBinding(JComboBox.class, "vmRemoveLength", context);
	builder.add(binding);

	builder.addTitleBorder("VoiceMailPreferencesForm.BlankSettingsPanel.label");
	return builder.getForm();
    }

    private JComponent createAccessPanel() {
	final SwingBindingFactory fac = (SwingBindingFactory)getBindingFactory();
	final MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(fac, "ins 10, gapy 10");

	builder.add(getComponentFactory().createLabel("VoiceMailPreferencesForm.AccessPanel.info"));
	builder.row();

	builder.add("vmPasswordDisabled");

	builder.addHelpBorder("VoiceMailPreferencesForm.AccessPanel.label", "Help_VMPrefer_Access");
	return builder.getForm();
    }

    private JComponent createManagmentPanel() {
	// Uses a plain layout builder rather than a form builder, because these are command buttons,
	// not bound properties.
	final MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 10, fillx");
	final CommandManager cm = getActiveWindow().getCommandManager();

	AbstractCommand view = (AbstractCommand)cm.getCommand("voicemailManagerMailboxStatusCommand");
	// The shared "sgx 1" size group gives all three buttons the same width, while the right,
	// center and left alignments cluster them in the middle.
	builder.add(view.createButton(), "alignx right, sgx 1");

	AbstractCommand reset = (AbstractCommand)cm.getCommand("voicemailManagerResetMailboxesCommand");
	builder.add(reset.createButton(), "alignx center, sgx 1");

	AbstractCommand delete = (AbstractCommand)cm.getCommand("voicemailManagerDeleteMailboxPasswordCommand");
	builder.add(delete.createButton(), "alignx left, sgx 1");

	builder.addHelpBorder("VoiceMailPreferencesForm.ManagmentPanel.label", "Help_VMPrefer_Management");
	return builder.getPanel();
    }

    /**
     * Boolean view over vmRemoveLength: it reads true whenever the length is not 0, and writing it
     * adjusts the length to match.
     */
    private static class RemoveBlankValueModel extends ValueHolder implements PropertyChangeListener {

	/**
	 * 0 is the sentinel length meaning blank removal is off; 1000 is the value restored when the
	 * option is switched back on.
	 */
	private static final Object DISABLED_VALUE = Long.valueOf(0);
	private static final Object DEFAULT_VALUE = Long.valueOf(1000);

	private final ValueModel vmRemoveLengthVM;

	public RemoveBlankValueModel(FormModel formModel) {
	    vmRemoveLengthVM = formModel.getValueModel("vmRemoveLength");
	    vmRemoveLengthVM.addValueChangeListener(this);
	    // Initialises from the current length, so a stored length of 1500 starts the checkbox as
	    // true and a length of 0 starts it as false.
	    propertyChange(null);
	}

	@Override
	public void setValue(Object newValue) {
	    // Turning the option on keeps any nonzero length the user chose and only replaces 0 with
	    // 1000; anything other than TRUE sets the length to 0.
	    if (Boolean.TRUE.equals(newValue)) {
		if (DISABLED_VALUE.equals(vmRemoveLengthVM.getValue())) {
		    vmRemoveLengthVM.setValue(DEFAULT_VALUE);
		}
	    } else {
		vmRemoveLengthVM.setValue(DISABLED_VALUE);
	    }
	    // Writing the length above notifies this object, which re-enters setValue with a value
	    // derived from the new length; for true or false that derived value equals newValue, so
	    // the nested and outer calls agree.
	    super.setValue(newValue);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	    // A null length is not equal to 0, so it counts as enabled and yields true.
	    setValue(!DISABLED_VALUE.equals(vmRemoveLengthVM.getValue()));
	}
    }
}
