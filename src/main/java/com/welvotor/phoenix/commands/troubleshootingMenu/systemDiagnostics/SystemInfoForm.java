/*
 * Builds the system tab, which stacks three titled panels: a table with one row per box, the
 * installed language prompts, and general system values, all read from a SystemDiagnostics through
 * a form model. The box and prompt counts are taken once in the constructor, so getBoxes() and
 * getPrompts() must be non-null then, and later changes to their size don't add rows. Three
 * private JLabel subclasses rewrite the text that bindings set: a unit id becomes a message,
 * underscores in a hardware version become spaces, and uptime seconds become localized hours,
 * minutes and seconds.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.systemDiagnostics;

import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.binding.PropertiesLabelBinding;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class SystemInfoForm extends AbstractPhoenixForm {
	
	/**
	 * Row counts are fixed when the form is constructed, not when its control is built.
	 */
	private final int numBoxes, numPrompts;
	
	/**
	 * Prompt slot value for a slot with no language; such slots are skipped in the prompts panel.
	 */
	private static final String EMPTY_SLOT = "PROMPT_EMPTY";
	
	public SystemInfoForm(SystemDiagnostics formObject) {
		super(FormModelHelper.createFormModel(formObject, "SystemInfoForm"));
		numBoxes = formObject.getBoxes().size();
		numPrompts = formObject.getPrompts().size();
	}
	
	@Override
	protected JComponent createFormControl() {
	
		BindingFactory bd = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bd, "ins 10, gapy 10, fill");

		builder.add(getBoxInfoComponent(), "spanx, grow");
		builder.row();
		builder.add(getPromptsInfoComponent(), "spanx, grow");
		builder.row();
		builder.add(getSystemInfoComponent(), "spanx, grow");
		
		return builder.getForm();
	}
	
	private JComponent getBoxInfoComponent() {
		BindingFactory bd = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bd, "ins 10, fillx");
		
		// column headers
		String prefix = "boxes.";
		// Six header labels from "boxes." message keys, matching the six cells added for each box
		// row below.
		builder.add(builder.createLabelFor(prefix + "id"), "center");
		builder.add(builder.createLabelFor(prefix + "hardwareVer"), "center");
		builder.add(builder.createLabelFor(prefix + "macAddress"), "center");
		builder.add(builder.createLabelFor(prefix + "ipAddress"), "center");
		builder.add(builder.createLabelFor(prefix + "firmwareVersion"), "center");
		builder.add(builder.createLabelFor(prefix + "uptime"), "center");
		
		for (int i=0; i < numBoxes; i++) {
			// Each row binds indexed paths such as boxes[0].id and boxes[0].uptime.
			prefix = "boxes[" + i + "].";
			builder.row();
			Binding b = bd.bindControl(new UnitLabel(), prefix + "id");
			builder.addSingle(b, "center");
			b = bd.bindControl(new HarwareVerLabel(), prefix + "hardwareVer");
			builder.addSingle(b, "center");
			b = bd.createBinding(JLabel.class, prefix + "macAddress");
			builder.addSingle(b, "center");
			b = bd.createBinding(JLabel.class, prefix + "ipAddress");
			builder.addSingle(b, "center");
			b = bd.createBinding(JLabel.class, prefix + "firmwareVersion");
			builder.addSingle(b, "center");
			b = bd.bindControl(new UptimeLabel(), prefix + "uptime");
			builder.addSingle(b, "center");
		}
		
		builder.addTitleBorder("SystemInfoForm.boxes.title");
		return builder.getForm();
	}	
	
	/**
	 * Shows a message instead of the raw id; for example, text "1" displays the message for
	 * "UNIT_1".
	 */
	private class UnitLabel extends JLabel {
		public void setText(String text) {
			super.setText(getMessage("UNIT_" + text));
		}
	}
	
	/**
	 * For example, "A_B" is shown as "A B".
	 */
	private class HarwareVerLabel extends JLabel {
		public void setText(String text) {
			super.setText(text.replaceAll("_", " "));
		}
	}
	
	/**
	 * Text is seconds of uptime. Null or empty shows blank, and text that is not a number makes
	 * parseLong throw. For example, 45 gives NUM_SECONDS(45), 125 gives NUM_MINUTES_AND_SECONDS(2,
	 * 5), and 3725 gives NUM_HOURS_MINUTES_AND_SECONDS(1, 2, 5).
	 */
	private class UptimeLabel extends JLabel {
		public void setText(String text) {
			if (text == null || text.length() == 0) {
				super.setText("");
			} else {				
				String timeStr;
				Long time = Long.parseLong(text);
				if (time < 60) {
					timeStr = getMessage("NUM_SECONDS", new Object[] { time } );
				} else if (time < 3600) {
					long mins = time/60;
					long secs = time%60;
					timeStr = getMessage("NUM_MINUTES_AND_SECONDS", new Object[] { mins, secs } );
				} else {
					long hours = time/3600;
					long mins = (time/60)%60;
					long secs = time%60;
					timeStr = getMessage("NUM_HOURS_MINUTES_AND_SECONDS", new Object[] { hours, mins, secs } );
				}	
				// Drops a zero unit that has a space before it, such as " 0 minutes", so "1 hour 0
				// minutes 5 seconds" becomes "1 hour 5 seconds". A leading zero with no space
				// before it stays.
				timeStr = timeStr.replaceAll("\\ 0\\ \\w*","");
				super.setText(timeStr);
			}
		}
	}	
	
	private JComponent getPromptsInfoComponent() {

		BindingFactory bd = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bd, "ins 10");

		builder.add(builder.createLabelFor("prompts"), "right");

		String temp = "";	

		// The first shown prompt sits beside the "prompts" label with no constraint. Each later
		// prompt uses "newline, skip 1", which starts a new row under the one before and skips the
		// label column. For example, ["A", "PROMPT_EMPTY", "B"] puts A beside the label and B one
		// row below.
		for (int i=0; i < numPrompts; i++) {
			final String path = "prompts[" + i + "]";
			Object value = getValue(path);
			if (!EMPTY_SLOT.equals(value)) {
				PropertiesLabelBinding b = new PropertiesLabelBinding(getFormModel(), path);
				builder.addSingle(b, temp);
				temp = "newline, skip 1";
			}
		}
		
		builder.row("10");
		
		builder.add(builder.createLabelFor("defaultPrompts"), "right");
		// Read once into a plain label rather than bound, so it shows the value the model had when
		// this control was built.
		builder.add(getComponentFactory().createLabel( (String) getValue("defaultPrompts")));

		builder.addTitleBorder("SystemInfoForm.prompts.title");
		return builder.getForm();
	}	
	
	private JComponent getSystemInfoComponent() {

		BindingFactory bd = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bd, "ins 10, gapy 10");

		builder.add(bd.createBinding(JLabel.class,"systemTime"));
		builder.row();
		builder.add(bd.createBinding(JLabel.class,"applicationVersion"));
		builder.row();
		
		builder.add(bd.createBinding(JLabel.class, "lastConfigChange"));
		builder.row();
		
		builder.add(builder.createLabelFor("connectionType"), "right");
		// connectionType and region are read once with toString, so both must be non-null when the
		// form is built.
		builder.add(getComponentFactory().createLabel(getValue("connectionType").toString()));
		builder.row();
		
		builder.add(builder.createLabelFor("region"), "right");
		builder.add(getComponentFactory().createLabel(getValue("region").toString()));
		
		builder.addTitleBorder("SystemInfoForm.title");
		return builder.getForm();
	}	
}
