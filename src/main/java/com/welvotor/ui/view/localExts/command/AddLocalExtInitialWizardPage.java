/*
 * Runs the first page of the add-extension wizard. On this page the user picks an extension type,
 * a box from 1 to 4 and a slot from E1 to E32. Listeners on the form move box and slot to the next
 * free extension whenever the type or box changes. onAboutToShow loads the wizard's current
 * extension into the form. onNext commits the form into the private ChooseExtModel, looks up a
 * free LocalExt through ModelHelper, fills in its defaults and default phone model, activates it
 * and its voicemail, and hands it to the wizard with setSelectedExtension.
 */
package com.welvotor.ui.view.localExts.command;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.ExtensionType;
import com.welvotor.model.LocalExt;
import com.welvotor.model.PhoneModel;
import com.welvotor.model.PhoneType;
import com.welvotor.model.util.ModelHelper;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.view.localExts.filter.ExtensionTypeFilter;
import com.welvotor.ui.view.localExts.filter.SlotFilter;
import com.welvotor.ui.view.localExts.filter.UnitFilter;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.list.TextValueListRenderer;

public class AddLocalExtInitialWizardPage extends PhoenixWizardPage {

	private final AddLocalExtensionWizard wizard;
	private final ConfigurationDb db;
	/**
	 * Bean behind the form model: createFormModel wraps it, and onNext reads it only after a
	 * commit.
	 */
	private ChooseExtModel model;
	
	protected AddLocalExtInitialWizardPage(AddLocalExtensionWizard wizard, ConfigurationDb db) {
		super("AddLocalExtInitialWizardPage");
		setTitle(getMessage("ExtensionDetails.add.title"));
		this.wizard = wizard;
		this.db = db;
		// Created here so it already exists when createFormModel wraps it.
		model = new ChooseExtModel();
	}
	
	@Override
	public void onAboutToShow() {
		LocalExt ext = wizard.getSelectedExtension();
		if(ext != null) {
			// Re-init the model w/ the current values of the selected extension
			FormModel formModel = getFormModel();
			// Forces the type to IPEXT when the extension has no analog support, so the type combo
			// matches the extension.
			if(!ext.isAnalogSupported()) {
				formModel.getValueModel("extensionType").setValue(ExtensionType.IPEXT);
			}
		
			// Type, box and slot are set in that order because the type and box listeners
			// overwrite box and slot; setting box and slot last leaves the selected extension's
			// own values in the form.
			formModel.getValueModel("boxId").setValue(ext.getBoxId());
			formModel.getValueModel("extId").setValue(ext.getExtId());
		}
	}

	
	@Override
	protected ValidatingFormModel createFormModel() {
		return FormModelHelper.createFormModel(model, "ExtensionDetails");
	}

	@Override
	protected Form createForm() {
		return new ChooseExtSlotForm(getFormModel(), db);
	}
	
	@Override
	public void onNext() {
		// Pushes the form's values into model; without this the getters below would still return
		// the values from before editing.
		getFormModel().commit();
		
		ExtensionType extType = model.getExtensionType();
		// Only REGULAREXT needs an analog slot; for example, IPEXT gives false.
		boolean requiresAnalog = extType == ExtensionType.REGULAREXT;
		int extId = model.getExtId();
		int boxId = model.getBoxId();
		
		// Searches first at the chosen box and slot; the retry below passes null for both, so any
		// box and slot of the right kind is accepted.
		LocalExt ext = ModelHelper.findNextAvailableLocalExt(db, boxId, extId, requiresAnalog);
		if(ext == null) {
			// Nothing of the type is free at the chosen box and slot, so the first free one is taken.
			ext = ModelHelper.findNextAvailableLocalExt(db, null, null, requiresAnalog);
		}
		ext.applyDefaults();
		
		// The phone model comes from two default lookups: the type's default PhoneType, then that
		// PhoneType's default PhoneModel.
		PhoneType phoneType = extType.getDefaultSelection();
		PhoneModel phoneModel = phoneType.getDefaultSelection();
		ext.setPhoneModel(phoneModel);
		
		ext.setActive(true);
		ext.getVoicemail().setActive(true);
		
		wizard.setSelectedExtension(ext);
	}
	
	/**
	 * The model we use to track data on the form
	 *
	 */
	private static class ChooseExtModel {
		/**
		 * Initial form values before any extension is loaded: IPEXT, box 1, slot 1.
		 */
		private ExtensionType extensionType = ExtensionType.IPEXT;
		private int extId = 1;
		private int boxId = 1;
		
		public ChooseExtModel() {
		}
		
		public ChooseExtModel(LocalExt firstExt) {
			this.extId = firstExt.getExtId();
			this.boxId = firstExt.getBoxId();
		}

		public ExtensionType getExtensionType() {
			return extensionType;
		}

		public void setExtensionType(ExtensionType extensionType) {
			this.extensionType = extensionType;
		}

		public int getExtId() {
			return extId;
		}

		public void setExtId(int extId) {
			this.extId = extId;
		}

		public int getBoxId() {
			return boxId;
		}

		public void setBoxId(int boxId) {
			this.boxId = boxId;
		}

		public boolean isAnalogSupported() {
			return false;
		}
	}
	
	/**
	 * The form we use to interact with the model
	 *
	 */
	private static class ChooseExtSlotForm extends PhoenixForm {

		@SuppressWarnings({"serial"})
		public ChooseExtSlotForm(FormModel formModel, final ConfigurationDb db) {
			super(formModel);
			
			final ValueModel extTypeVM = formModel.getValueModel("extensionType");
			final ValueModel boxIdVM = formModel.getValueModel("boxId");
			final ValueModel extIdVM = formModel.getValueModel("extId");
			
			// When the type changes, the form jumps to the first free extension of the new kind in
			// any box; if none is free, box and slot are left unchanged.
			extTypeVM.addValueChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					
					boolean analogRequired = extTypeVM.getValue() == ExtensionType.REGULAREXT;
					LocalExt ext = ModelHelper.findNextAvailableLocalExt(db, null, null, analogRequired);
					if(ext == null) {
						return;
					}
					boxIdVM.setValue(ext.getBoxId());
					// Setting boxIdVM above also fires the box listener, and this line then writes
					// the slot last.
					extIdVM.setValue(ext.getExtId());
				}
			});
			
			// When the box changes, the slot moves to the first free extension of the current kind
			// in that box; if there is none, the slot is kept.
			boxIdVM.addValueChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					
					boolean analogRequired = extTypeVM.getValue() == ExtensionType.REGULAREXT;
					Integer boxId = (Integer)boxIdVM.getValue();
					LocalExt ext = ModelHelper.findNextAvailableLocalExt(db, boxId, null, analogRequired);
					if(ext == null) {
						return;
					}
					extIdVM.setValue(ext.getExtId());
				}
			});
		}
		
		@SuppressWarnings("serial")
		protected JComponent createFormControl() {
	    	BindingFactory bindingFactory = getBindingFactory();
	    	// MiG layout constraints: inset 10 around the form and a vertical gap of 10 between
	    	// rows.
	    	MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");

	    	Map<String, Object> context = new HashMap<String, Object>();
	    	// The combo offers every ExtensionType value, narrowed by ExtensionTypeFilter on this
	    	// form model.
	    	context.put("selectableItems", ExtensionType.values());
	    	context.put("filter", new ExtensionTypeFilter(getFormModel()));
	    	context.put("renderer", new TranslatedListRenderer());
	    	Binding binding = bindingFactory.createBinding(JComboBox.class, "extensionType", context);
	    	builder.add(binding, "growx, sgx2");
	    	builder.row();

	    	context = new HashMap<String, Object>();
	    	// Fills the box choices 1 to 4: i runs from 0 to 3, and each entry is i+1.
	    	Integer boxes[] = new Integer[4];
	    	for(int i = 0; i < boxes.length; i++) {
	    		boxes[i] = i+1;
	    	}
	    	context.put("selectableItems", boxes);
	    	context.put("filter", new UnitFilter(getFormModel()));
	    	binding = bindingFactory.createBinding(JComboBox.class, "boxId", context);
	    	builder.add(binding, "w 40lp!, sgx 1");
	    	builder.row();

	    	context = new HashMap<String, Object>();
	    	// Fills the slot choices 1 to 32 the same way; ExtIdRenderer shows each one as E1 to
	    	// E32.
	    	Integer slots[] = new Integer[32];
	    	for(int i = 0; i < slots.length; i++) {
	    		slots[i] = i+1;
	    	}
	    	context.put("selectableItems", slots);
	    	context.put("filter", new SlotFilter(getFormModel()));
	    	context.put("renderer", new ExtIdRenderer());
	    	binding = bindingFactory.createBinding(JComboBox.class, "extId", context);
	    	JComponent comps[] = builder.add(binding, "w 40lp!, sgx 1");
	    	// Ties the slot combo's components to addHideRule for the extensionType value IPEXT.
	    	addHideRule("extensionType", ExtensionType.IPEXT, comps);
	    	return builder.getForm();
		}		
	}

	/**
	 * Renders the integer that represents a slot, ie:
	 * "E" + value
	 *
	 */
	@SuppressWarnings("serial")
	private static class ExtIdRenderer extends TextValueListRenderer {
		@Override
		protected String getTextValue(Object value) {
			// For example, a slot value of 7 is shown as E7.
			return "E" + value;
		}

	}
}
