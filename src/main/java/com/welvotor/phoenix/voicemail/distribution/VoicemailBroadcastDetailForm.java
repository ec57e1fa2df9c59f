/*
 * Builds the Swing panel for editing one broadcast entry. It shows a header label, fields bound to
 * label and displayName, a display list of the subscribed voicemails, and a button that opens a
 * dialog for changing those subscribers. Every binding goes through the form model of the entry
 * being edited, which the superclass constructor sets up from the parent model, the value holder
 * and the master list.
 */
package com.welvotor.phoenix.voicemail.distribution;

import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.DisplayValueProviderListRenderer;
import com.welvotor.phoenix.common.ui.NonSelectionModel;
import com.welvotor.phoenix.forms.AbstractPhoenixDetailForm;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

/**
 * Detail form for individual entries in the voicemail broadcast list.
 * 
 */
public class VoicemailBroadcastDetailForm extends AbstractPhoenixDetailForm {

	public VoicemailBroadcastDetailForm (	final HierarchicalFormModel parentFormModel,
									final ValueModel childFormObjectHolder,
									final ObservableList masterList)
	{
		super (parentFormModel, "VoicemailBroadcast", childFormObjectHolder, masterList);
	}

	/* (non-Javadoc)
	 * @see org.springframework.richclient.form.AbstractForm#createFormControl()
	 */
	@Override
    protected JComponent createFormControl() {
		final BindingFactory bf = getBindingFactory();
		// In MiG layout syntax this is an inset of 10 around the form and a vertical gap of 10
		// between rows. The "sgx 1" used below puts components in one horizontal size group, so
		// the fields and the list share a width.
		final MiGLayoutFormBuilder b = new MiGLayoutFormBuilder (bf, "ins 10, gapy 10");

		b.add (getComponentFactory ().createLabel ("VoicemailBroadcast.headertext.label"), "span 2, growx");
		b.row ();

		b.add ("label", "sgx 1");
		b.row ();
		b.add ("displayName", "sgx 1");
		b.row ();

		Map<Object, Object> context = new HashMap<Object, Object>();
		// The selectable items come from the same value model the list is bound to, so the list
		// shows exactly the subscribers already chosen, drawn by their display value.
		context.put("selectableItems", getValueModel("subscribers.voicemails"));
		context.put("renderer", new DisplayValueProviderListRenderer());
		Binding lbl4 = bf.createBinding(JList.class, "subscribers.voicemails", context);
		final JList extList = (JList) lbl4.getControl();
		extList.setOpaque(true);
		// The list's own selection model is wrapped in a NonSelectionModel. Changes to the
		// subscribers are made through the command button added next, not through this list.
		extList.setSelectionModel(new NonSelectionModel (extList.getSelectionModel()));
		// The width is at least 200 and at most 256. "split 2" shares this cell with the next
		// component, so the edit button sits beside the list.
		b.addInScrollPane(lbl4, "w 200::256, split 2, sgx 1");

		final AbstractCommand ec = new EditVoicemailListCommand (getFormModel(), "subscribers", "VoicemailBroadcast.dialog.title");
		// The command must be configured before createButton so the button is built from the
		// configured command.
		getCommandConfigurer().configure(ec);
		b.add (ec.createButton(), "wmin button, bottom, left");
		b.addHelpBorder ("Help_VMBroadcast", "VoicemailBroadcast.title", "displayName");

		return b.getForm();
	}
}
