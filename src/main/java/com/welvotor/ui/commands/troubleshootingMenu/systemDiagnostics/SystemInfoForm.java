/*
 * Builds the system information tab as three stacked titled panels: a grid of active boxes, the
 * installed prompt languages, and general system details. It runs on a child page of the parent
 * form model and pulls in the parent's connectionType and systemTime value models so its bindings
 * can reach them. Rows are laid out once per build from the list sizes read at that moment.
 * Several JLabel subclasses reformat bound values in setText before they are shown.
 */
package com.welvotor.ui.commands.troubleshootingMenu.systemDiagnostics;

import com.welvotor.phoenix.common.ui.binding.PropertiesLabelBinding;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.util.BuildTypeHelper;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

@SuppressWarnings("serial")
public class SystemInfoForm extends PhoenixForm {

	public SystemInfoForm(HierarchicalFormModel formModel) {
		super(FormModelHelper.createChildPageFormModel(formModel, "SystemInfoForm"));
		
		/* get a couple of important value models from main from model */
		FormHelper.addValueModelFromFormModel(getFormModel(), formModel, "connectionType");
		// Both must already exist in the parent form model; the diagnostics command adds them when
		// it creates the model.
		FormHelper.addValueModelFromFormModel(getFormModel(), formModel, "systemTime");
	}
	
	@Override
	protected JComponent createFormControl() {
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory,
				"ins 10, gapy 10, fill");
		
		builder.add(getBoxInfoComponent(),"spanx, grow");
        builder.row();
        builder.add(getPromptsInfoComponent(),"spanx, grow");
        builder.row();
        builder.add(getSystemInfoComponent(),"spanx, grow");
        
        return builder.getForm();
	}
	
	/**
	 * Lays out a header row of seven column labels, then one row per entry of activeBoxes with its
	 * cells in the same order.
	 */
	private JComponent getBoxInfoComponent() {
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory,	"ins 10, fillx");
		Binding binding;
		
		String prefix = "boxes.";
		builder.add(builder.createLabelFor(prefix+"id"), "center");
        builder.add(builder.createLabelFor(prefix+"unitKeyCodeID"), "center");
        builder.add(builder.createLabelFor(prefix+"hardwareVer"), "center");
        builder.add(builder.createLabelFor(prefix+"macAddress"), "center");
        builder.add(builder.createLabelFor(prefix+"ipAddress"), "center");
        builder.add(builder.createLabelFor(prefix+"firmwareVersion"), "center");
        builder.add(builder.createLabelFor(prefix+"uptime"), "center");
        
        // The row count is taken once when the control is built; boxes added or removed later do
        // not add or remove rows.
        Integer count = ((List<?>) getValue("activeBoxes")).size();
        for(int i = 0; i<count; i++) {
        	prefix = "activeBoxes["+i+"].";
        	builder.row();
        	
        	binding = bindingFactory.bindControl(new UnitLabel(), prefix+"boxId");
        	binding.getControl().setEnabled(true);
            builder.addSingle(binding, "center");
        	
            binding = bindingFactory.createBinding(JLabel.class, prefix+"unitKeyCodeID");
            builder.addSingle(binding, "center");
            
            binding = bindingFactory.bindControl(new HarwareVerLabel(), prefix+"hardwareVer");
            builder.addSingle(binding, "center");
            
            binding = bindingFactory.createBinding(JLabel.class, prefix+"macAddress");
            builder.addSingle(binding, "center");
            
            // The IP column shows the box's current unit IP from its beacon info rather than a
            // plain ipAddress property.
            binding = bindingFactory.createBinding(JLabel.class, prefix+"beaconInfo.currentUnitIP");
            builder.addSingle(binding, "center");
            
            binding = bindingFactory.bindControl(new FirmwareVerLabel(), prefix+"firmwareVersion");
            binding.getControl().setEnabled(true);
            builder.addSingle(binding, "center");
            
            binding = bindingFactory.bindControl(new UptimeLabel(), prefix+"uptime");
            builder.addSingle(binding, "center");
        }
        
        builder.addTitleBorder("SystemInfoForm.boxes.title");
        
        return builder.getForm();
	}
	
	/**
	 * Shows the localized message for "UNIT_" followed by the bound box ID.
	 */
	private class UnitLabel extends JLabel {
		@Override
		public void setText(String text) {
			super.setText(getMessage("UNIT_"+text));
		}
	}
	
	/**
	 * Translates the hardware model code through BuildTypeHelper and shows it with underscores
	 * turned into spaces.
	 */
	private class HarwareVerLabel extends JLabel {
		@Override
		public void setText(String text) {
			text = BuildTypeHelper.tranlsateHardwareModel(text);			
			super.setText(text.replaceAll("_", " "));
		}
	}
	
	private class FirmwareVerLabel extends JLabel {
		@Override
		public void setText(String text) {
			// For example, "1234567" becomes "1.23.456"; any characters past the sixth are
			// dropped.
			if(text.length() >= 6) {
				/* Formats the first 6 digits as x.xx.xxx */
				super.setText(text.substring(0, 1) + "." + text.substring(1, 3) + "." + text.substring(3, 6));
			} else {
				/* if not the right format just set it your self */
				super.setText(text);
			}
		}
	}
	
	/**
	 * Treats the bound text as a count of seconds and picks a seconds, a minutes-and-seconds or an
	 * hours-minutes-seconds message; null or empty text clears the label.
	 */
	private class UptimeLabel extends JLabel {
		@Override
		public void setText(String text) {
			if(text != null && text.length()!=0) {
				Long time = Long.parseLong(text);
				
				String timeStr;
				if(time < 60) { /* LESS THAN A MINUTE */
					timeStr = getMessage("NUM_SECONDS", new Object[] {time});
				} else if(time < 3600) { /* LESS THAN AN HOUR */
					long mins = time / 60;
					long secs = time % 60;
					timeStr = getMessage("NUM_MINUTES_AND_SECONDS", new Object[] {mins,secs});
				} else { /* MORE THAN AN HOUR */
					long hours = time / 3600;
					// For example, 3725 seconds gives 3725/3600 = 1 hour, (3725/60)%60 = 2 minutes
					// and 3725%60 = 5 seconds.
					long mins = (time / 60) % 60; 
					long secs = time % 60;
					timeStr = getMessage("NUM_HOURS_MINUTES_AND_SECONDS", new Object[] {hours,mins,secs});
				}
				// Removes every run of a space, a 0, a space and a word, so with a message such as
				// "1 hours 0 minutes 5 seconds" the zero part is dropped; "10 minutes" is kept
				// because its 0 is not preceded by a space.
				super.setText(timeStr.replaceAll("\\ 0\\ \\w*",""));
			} else {
				super.setText("");			
			}
		}
	}
	
	/**
	 * Lists the language of each filled language slot under a single "prompts" label, then the
	 * default language.
	 */
	private JComponent getPromptsInfoComponent() {
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory,	"ins 10");
		String constraints = "";
		
        builder.add(builder.createLabelFor("prompts"), "right");
        Integer count = ((List<?>) getValue("languages.languageSlots")).size();
        for(int i = 0; i<count; i++) {
			String prefix = "languages.languageSlots["+i+"].";
			// A slot is listed only when its empty flag is exactly Boolean.FALSE; a null flag
			// hides it.
			if(Boolean.FALSE.equals(getValue(prefix + "empty"))) {
				PropertiesLabelBinding binding = new PropertiesLabelBinding(getFormModel(), prefix + "language");
				builder.addSingle(binding, constraints);
				// The first language sits beside the label; each later one starts a new row and
				// skips the label column so the languages line up.
				constraints = "newline, skip 1";
			}
        }
        builder.row("10");
        builder.add(builder.createLabelFor("defaultPrompts"), "right");
        // The default language is read once into a plain label, so it does not follow later
        // changes the way the bound fields do.
        builder.add(getComponentFactory().createLabel((String)getValue("languages.defaultLanguage")));
        builder.addTitleBorder("SystemInfoForm.prompts.title");
        
        return builder.getForm();
	}
	
	private JComponent getSystemInfoComponent() {
		ComponentFactory componentFactory = getComponentFactory();
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");
		Binding binding;

		// Bound to the running clock value model shared from the parent, so this label follows the
		// clock.
		builder.add(bindingFactory.createBinding(JLabel.class, "systemTime"));
		
		builder.row();
		builder.add(builder.createLabelFor("applicationVersion"), builder.getDefaultLabelContraints());
		JLabel version = componentFactory.createLabel(getApplicationVersion());
		builder.add(version);
		
		builder.row();
		binding = bindingFactory.createBinding(JLabel.class, "system.lastConfigChange");
		builder.add(binding);
		
		builder.row();
		builder.add(builder.createLabelFor("connectionType"), builder.getDefaultLabelContraints());
		// connectionType must be non-null here; its toString is read once at build time.
		builder.add(getComponentFactory().createLabel(getValue("connectionType").toString()));
		
		builder.row();
		builder.add(builder.createLabelFor("region"), builder.getDefaultLabelContraints());
		// The label text is "COUNTRY_" followed by the country name held in countryInfo.
		builder.add(getComponentFactory().createLabel("COUNTRY_"+getValue("countryInfo.countryCode.countryName")));
		
		builder.addTitleBorder("SystemInfoForm.title");
		
		return builder.getForm();
	}

	/**
	 * The version comes from the package's manifest attributes: for example, specification "2.1"
	 * and implementation "345" give "2.1.345"; if either is missing, the result is "Dev Version".
	 */
	public String getApplicationVersion()
	{
		Package p = getClass().getPackage();
		
		if (p.getSpecificationVersion() != null && p.getImplementationVersion() != null)
		{
			return p.getSpecificationVersion()+"."+p.getImplementationVersion();
		}
		
		return "Dev Version";
	}
	
}
