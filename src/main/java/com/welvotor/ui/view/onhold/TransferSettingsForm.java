/*
 * Builds the panel for choosing the transfer sound, shown as a radio list of OnHoldTransferSound
 * values bound to system.onHold.aaTransferSound. The label of the music entry depends on the
 * on-hold action in the same form model: with beep selected it uses the double-beep text. A list
 * renderer produces its text only when the list is painted, so a listener on the action value
 * model repaints the list whenever the action changes. That keeps the entry's text current even
 * though the transfer sound itself has not changed.
 */
package com.welvotor.ui.view.onhold;

import com.welvotor.model.OnHoldAction;
import com.welvotor.model.OnHoldTransferSound;
import com.welvotor.ui.component.renderer.TranslatedRadioButtonListRender;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class TransferSettingsForm extends PhoenixForm {

	public TransferSettingsForm(FormModel formModel) {
		super(formModel);
	}

	protected JComponent createFormControl() {
		ComponentFactory componentFactory = getComponentFactory();
		BindingFactory bf = getBindingFactory();

		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bf, "ins 10, gapy 10");

		builder.add(componentFactory.createLabel("transferSettings.text"));
		builder.row();

		// One action value model is shared by the renderer, which reads it, and the repaint
		// listener, which watches it.
		ValueModel actionVM = getValueModel("system.onHold.action");
		
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("selectableItems", OnHoldTransferSound.values());
		context.put("renderer", new TransferSoundRenderer(actionVM));

		Binding binding = bf.createBinding(JList.class, "system.onHold.aaTransferSound", context);
		builder.addSingle(binding, "grow");
		
		// The listener holds the bound list control, the component whose renderer text depends on
		// the action.
		actionVM.addValueChangeListener(new RepaintListener(binding.getControl()));

		builder.addHelpBorder("transferSettings.title", "Help_OnHoldRingBack_Xfer");
		
		return builder.getForm();
	}
	
	private static class RepaintListener implements PropertyChangeListener {
		private final Component component;

		public RepaintListener(Component component) {
			this.component = component;
		}

		/**
		 * Only repaints; the next paint runs the renderer again, and that is when the new action
		 * is read.
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			component.repaint();
		}
		
	}
	
	private static class TransferSoundRenderer extends TranslatedRadioButtonListRender {
		private final ValueModel actionVM;
		
		public TransferSoundRenderer(ValueModel actionVM) {
			this.actionVM = actionVM;
			setMargin(5, 2, 5, 5);
		}
		
		@Override
		protected String getTextValue(Object value) {
			if(OnHoldTransferSound.ONHOLD_RINGBACK == value) {
				return super.getTextValue("OnHoldForm.ONHOLD_RINGBACK.label");
			} else if(OnHoldTransferSound.ONHOLD_MUSIC == value) {
				if(OnHoldAction.ONHOLD_BEEP == actionVM.getValue()) {
					return super.getTextValue("OnHoldForm.ONHOLD_DOUBLE_BEEP.label");
				} else {
					return super.getTextValue("OnHoldForm.ONHOLD_MUSIC.label");
				}
			} else {
				return "";
			}
		}
	}
}
