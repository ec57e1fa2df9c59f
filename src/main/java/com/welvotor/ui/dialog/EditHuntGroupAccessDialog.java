/*
 * Extends the targetable list dialog with a third bound property, hg80EnforceRules, shown as a
 * field under the checkbox list. The form object wraps the caller's three value models, so the
 * form reads and writes them directly. The form model takes formId as its id, and formId plus
 * ".title" gives the title key. When hg80EnforceRulesAllowed is false the field is still shown but
 * disabled.
 */
package com.welvotor.ui.dialog;

import com.welvotor.model.Targetable;
import com.welvotor.phoenix.common.ui.ToggleListSelectionModel;
import com.welvotor.ui.component.renderer.TranslatedCheckBoxListRender;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class EditHuntGroupAccessDialog extends EditTargetableListDialog {
	
	private final String formId;
	private final ValueModel hg80EnforceRulesVM;
	private final boolean hg80EnforceRulesAllowed;
	
	public EditHuntGroupAccessDialog(String formId, ValueModel selectedVM, ValueModel availableVM, ValueModel hg80EnforceRulesVM, boolean hg80EnforceRulesAllowed) {
		super(formId + ".title", selectedVM, availableVM);
		this.formId = formId;
		this.hg80EnforceRulesVM = hg80EnforceRulesVM;
		this.hg80EnforceRulesAllowed = hg80EnforceRulesAllowed;
	}
	
	/**
	 * Overrides the base hook so the form model is built on the three-model holder; it reads
	 * hg80EnforceRulesVM, which is only assigned after the super constructor returns.
	 */
	protected Object createFormObject(ValueModel selectedVM, ValueModel availableVM) {
		return new WrappingListHolder(selectedVM, availableVM, hg80EnforceRulesVM);
	}
	
	protected ValidatingFormModel createFormModel() {
		ValidatingFormModel formModel = super.createFormModel();
		formModel.setId(formId);
		return formModel;
	}
	
	protected Form createForm() {
		return new EditHuntGroupAccessForm(getFormModel(), hg80EnforceRulesAllowed);
	}

	/**
	 * Bean whose property names selected, available and hg80EnforceRules are what the form model
	 * binds to; each getter reads and each setter writes the matching value model, and the bean
	 * keeps no copy of its own.
	 */
	private static class WrappingListHolder {
		private final ValueModel selectedVM;
		private final ValueModel availableVM;
		private final ValueModel hg80EnforceRulesVM;
		
		
		public WrappingListHolder(ValueModel selectedVM, ValueModel availableVM, ValueModel hg80EnforceRulesVM) {
			super();
			this.selectedVM = selectedVM;
			this.availableVM = availableVM;
			this.hg80EnforceRulesVM = hg80EnforceRulesVM;
		}

		public List<Targetable> getSelected() {
			return (List<Targetable>) selectedVM.getValue();
		}
		
		public void setSelected(List<Targetable> selected) {
			selectedVM.setValue(selected);
		}
		
		public List<Targetable> getAvailable() {
			return (List<Targetable>) availableVM.getValue();
		}
		
		public void setAvailable(List<Targetable> available) {
			availableVM.setValue(available);
		}
		
		/**
		 * Casts whatever the value model holds; a null value comes back as null, and a non-Boolean
		 * value throws ClassCastException.
		 */
		public Boolean getHg80EnforceRules() {
			return (Boolean) hg80EnforceRulesVM.getValue();
		}
		
		public void setHg80EnforceRules(Boolean hg80EnforceRules) {
			hg80EnforceRulesVM.setValue(hg80EnforceRules);
		}
	}
	
	private static class EditHuntGroupAccessForm extends AbstractForm {
		
		public EditHuntGroupAccessForm(FormModel formModel, boolean hg80EnforceRulesAllowed) {
			super(formModel);
			if (!hg80EnforceRulesAllowed) {
				// The field is disabled on its metadata here in the constructor, before
				// createFormControl builds the controls.
				getFormModel().getFieldMetadata("hg80EnforceRules").setEnabled(false);				
			}
		}

		@SuppressWarnings("unchecked")
		protected JComponent createFormControl() {
			BindingFactory bindingFactory = getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10, ins 0, fill");
			// The binding context configures the JList: options come from the available property,
			// rows render as translated check boxes, clicks toggle selection, nine rows are
			// visible and items pass through a filter on targetActive. Unlike the base form, no
			// comparator is given.
			Map<Object, Object> context = new HashMap<Object, Object>();
			context.put("selectableItems", getValueModel("available"));
			context.put("renderer", new TranslatedCheckBoxListRender());
			context.put("SELECTION_MODEL_KEY", new ToggleListSelectionModel());
			context.put("DISABLE_MOUSE_MOTION_KEY", Boolean.TRUE);
			context.put("VISIBLE_ROW_COUNT_KEY", 9);
			context.put("filter", new PropertyEqualsConstraint("targetActive", true));
			Binding binding = bindingFactory.createBinding(JList.class, "selected", context);
			JLabel label = builder.createLabelFor("selectedHuntGroups");
			FormHelper.updateHTMLLabelSize(label, 400);
			
			builder.add(label);
			builder.row();
			
			builder.addSingleInScrollPane(binding, "grow, hmin pref");
			
			builder.row();
			
			// Add the hg80 enforce rules field
			JComponent[] comps = builder.add("hg80EnforceRules");
			// Sizes the second component returned for the field to 390, just under the 400 used
			// for the list label above.
			FormHelper.updateHTMLLabelSize(comps[1], 390);
			
			return builder.getForm();
		}
	}
}
