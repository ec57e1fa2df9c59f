/*
 * Edits which targetables are selected out of an available list, shown as a list of toggling check
 * boxes with Select all and Deselect all buttons. Both lists live in value models held by a small
 * bean, and the form model is built on that bean, so the list binding writes the selection back
 * into the caller's model. The two commands are created lazily on the form model, and each run
 * replaces the whole selected list.
 */
package com.welvotor.ui.dialog;

import com.welvotor.model.Targetable;
import com.welvotor.ui.comparator.TranslatedValueComparator;
import com.welvotor.phoenix.common.ui.ToggleListSelectionModel;
import com.welvotor.ui.component.renderer.TranslatedCheckBoxListRender;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class EditTargetableListDialog extends NoLoadingDialog {

	private final ValueModel selectedVM;
	private final ValueModel availableVM;
	private ActionCommand selectAllCommand;
	private ActionCommand deselectAllCommand;
	
	public EditTargetableListDialog(String title, ValueModel selectedVM, ValueModel availableVM) {
		setTitle(getMessage(title));
		this.selectedVM = selectedVM;
		this.availableVM = availableVM;
	}
	
	/**
	 * Binds the selection to a property of an existing form model, while the plain available list
	 * is wrapped in a new ValueHolder.
	 */
	public EditTargetableListDialog(String title, FormModel formModel, String selectedProperty, List<Targetable> availableList) {
		setTitle(getMessage(title));
		this.selectedVM = formModel.getValueModel(selectedProperty);
		this.availableVM = new ValueHolder(availableList);
	}
	
	public boolean isCommitViewOnShow() {
		return false;
	}
	
	/**
	 * Hook for subclasses that need extra bound properties; the bean it returns must still expose
	 * selected and available, since the form and both commands look them up by those names.
	 */
	protected Object createFormObject(ValueModel selectedVM, ValueModel availableVM) {
		return new WrappingListHolder(selectedVM, availableVM);
	}
	
	@Override
	protected ValidatingFormModel createFormModel() {
		return FormModelHelper.createFormModel(createFormObject(selectedVM, availableVM), "EditTargetableListDialog");
	}
	
	protected Form createForm() {
		return new EditTargetableListForm(getFormModel());
	}

	protected Object[] getCommandGroupMembers() {
		return new Object[] { getSelectAllCommand(), getDeselectAllCommand(), getFinishCommand(), getCancelCommand() };
	}
	
	public ActionCommand getSelectAllCommand() {
		// Created on first use and reused afterwards; it keeps the form model that getFormModel
		// returned at that first call.
		if (selectAllCommand == null) {
			selectAllCommand = new SelectAllCommand(getFormModel());
		}
		return selectAllCommand;
	}
	
	public ActionCommand getDeselectAllCommand() {
		if (deselectAllCommand == null) {
			deselectAllCommand = new DeselectAllCommand(getFormModel());
		}
		return deselectAllCommand;
	}
	
	
	/**
	 * Wrapping bean that presents the values to the UI, rather than the raw'ish value models directly
	 * provided to the constructor.
	 */
	private static class WrappingListHolder {
		
		private final ValueModel selectedVM;
		private final ValueModel availableVM;
		
		public WrappingListHolder(ValueModel selectedVM, ValueModel availableVM) {
			this.selectedVM = selectedVM;
			this.availableVM = availableVM;
		}
		
		@SuppressWarnings("unchecked")
		public List<Targetable> getSelected() {
			return (List<Targetable>) selectedVM.getValue();
		}
		
		public void setSelected(List<Targetable> selected) {
			selectedVM.setValue(selected);
		}
		
		@SuppressWarnings("unchecked")
		public List<Targetable> getAvailable() {
			return (List<Targetable>) availableVM.getValue();
		}
		
		public void setAvailable(List<Targetable> available) {
			availableVM.setValue(available);
		}
	}

	
	private static final class EditTargetableListForm extends AbstractForm {

		public EditTargetableListForm(FormModel formModel) {
			super(formModel);
		}

		@SuppressWarnings("unchecked")
		protected JComponent createFormControl() {
			BindingFactory bindingFactory = getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 0, fill");
			Map<Object, Object> context = new HashMap<Object, Object>();
			context.put("selectableItems", getValueModel("available"));
			context.put("renderer", new TranslatedCheckBoxListRender());
			context.put("comparator", new TranslatedValueComparator());
			context.put("SELECTION_MODEL_KEY", new ToggleListSelectionModel());
			context.put("DISABLE_MOUSE_MOTION_KEY", Boolean.TRUE);
			context.put("filter", new PropertyEqualsConstraint("targetActive", true));
			// The context supplies the options from the available property, translated check-box
			// rendering, a comparator, toggle-on-click selection and a filter on targetActive; the
			// checked items go to the selected property.
			Binding binding = bindingFactory.createBinding(JList.class, "selected", context);
			builder.addInScrollPane(binding.getControl(), "grow");
			return builder.getForm();
		}
	}
	
	private static final class SelectAllCommand extends ActionCommand {

		private final FormModel formModel;

		public SelectAllCommand(FormModel formModel) {
			super("Button_SelectAll");
			this.formModel = formModel;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		protected void doExecuteCommand() {
			ValueModel selectedVM = formModel.getValueModel("selected");
			ValueModel availableVM = formModel.getValueModel("available");
			// The list is copied so the selected list never shares an instance with the available
			// one; a null available value makes the copy throw NullPointerException.
			List available = (List) availableVM.getValue();
			List newList = new ArrayList(available);
			// Sorts the copy with the same comparator type that is given to the list binding.
			Collections.sort(newList, new TranslatedValueComparator());
			selectedVM.setValue(newList);
		}
	}
	
	private static final class DeselectAllCommand extends ActionCommand {

		private final FormModel formModel;

		public DeselectAllCommand(FormModel formModel) {
			super("Button_DeselectAll");
			this.formModel = formModel;
		}

		protected void doExecuteCommand() {
			ValueModel selectedVM = formModel.getValueModel("selected");
			// Clears the selection with a fresh empty list rather than null, so readers of
			// selected still get a list after a deselect.
			selectedVM.setValue(new ArrayList<Targetable>());
		}
	}	
}
