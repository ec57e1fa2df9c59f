/*
 * Dialog with a checkbox list for choosing extensions to print. The selected and available lists
 * live in two value models wrapped by a bean, so the form binds to them as its "selected" and
 * "available" properties. On finish, the selection is sorted by phone model and handed to
 * PrintAllLineAppearanceCommand. Select-all and deselect-all commands act on the same form model.
 */
package com.welvotor.ui.commands.printMenu;

import com.welvotor.model.LocalExt;
import com.welvotor.model.Targetable;
import com.welvotor.ui.comparator.TranslatedValueComparator;
import com.welvotor.phoenix.common.ui.ToggleListSelectionModel;
import com.welvotor.ui.component.renderer.TranslatedCheckBoxListRender;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.dialog.NoLoadingDialog;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class PrintLabelsDialog extends NoLoadingDialog {

	/**
	 * Caller-owned value models; the form reads and writes them through WrappingListHolder.
	 */
	private final ValueModel selectedVM;
	private final ValueModel availableVM;
	private ActionCommand selectAllCommand;
	private ActionCommand deselectAllCommand;

	public PrintLabelsDialog(String title, ValueModel selectedVM, ValueModel availableVM) {
		setTitle(getMessage(title));
		this.selectedVM = selectedVM;
		this.availableVM = availableVM;
	}

	@Override
	public boolean onFinish() {
		// With no selection model, finishing is refused and nothing is printed.
		if (selectedVM == null)
			return false;
		// super.onFinish commits the form, which writes the chosen list back into selectedVM
		// before it is read.
		if (super.onFinish()) {
			List<LocalExt> selectedExts = (List<LocalExt>) selectedVM.getValue();
			// Sorts the committed list in place by phone model, so labels for the same model print
			// next to each other.
			Collections.sort(selectedExts, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					LocalExt ext1 = (LocalExt) o1;
					LocalExt ext2 = (LocalExt) o2;
					return ext1.getPhoneModel().compareTo(ext2.getPhoneModel());
				}

			});
			ActionCommand printCommand = new PrintAllLineAppearanceCommand(selectedExts);
			printCommand.execute();
			
		}
		// Returns true even when the commit failed, in which case nothing is printed.
		return true;
	}

	@Override
	public String getFinishCommandId() {
		return "Button_Print";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isCommitViewOnShow() {
		return false;
	}

	protected Object createFormObject(ValueModel selectedVM, ValueModel availableVM) {
		return new WrappingListHolder(selectedVM, availableVM);
	}

	@Override
	protected ValidatingFormModel createFormModel() {
		// The form model wraps the holder bean, not the extension list itself.
		return FormModelHelper.createFormModel(createFormObject(selectedVM, availableVM), "EditTargetableListDialog");
	}

	@Override
	protected Form createForm() {
		return new EditTargetableListForm(getFormModel());
	}

	@Override
	protected Object[] getCommandGroupMembers() {
		return new Object[]{getSelectAllCommand(),getDeselectAllCommand(), getFinishCommand(), getCancelCommand()};
	}

	/**
	 * Obtain the command for select all.
	 * 
	 * @return the select all command.
	 */
	public ActionCommand getSelectAllCommand() {
		// Created lazily on first request, because the form model must exist before the command
		// can be built.
		if (selectAllCommand == null) {
			selectAllCommand = new SelectAllCommand(getFormModel());
		}
		return selectAllCommand;
	}

	/**
	 * Obtain the command for deselect all.
	 * 
	 * @return the deselect all command.
	 */
	public ActionCommand getDeselectAllCommand() {
		if (deselectAllCommand == null) {
			deselectAllCommand = new DeselectAllCommand(getFormModel());
		}
		return deselectAllCommand;
	}

	/**
	 * Bean adapter that exposes the two value models as "selected" and "available" properties. Its
	 * setters write straight into the caller's models.
	 */
	private static class WrappingListHolder {
		private final ValueModel selectedVM, availableVM;

		public WrappingListHolder(ValueModel selectedVM, ValueModel availableVM) {
			this.selectedVM = selectedVM;
			this.availableVM = availableVM;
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
	}

	/**
	 * JList form
	 */
	private static final class EditTargetableListForm extends AbstractForm {

		public EditTargetableListForm(FormModel formModel) {
			super(formModel);
		}

		@Override
		protected JComponent createFormControl() {

			BindingFactory bindingFactory = getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, fill");

			Map<Object, Object> context = new HashMap<Object,Object>();
			
			// The list choices come from "available". The filter keeps only items whose
			// targetActive is true, and clicks toggle items without dragging a selection.
			context.put("selectableItems", getValueModel("available"));
			context.put("renderer", new TranslatedCheckBoxListRender());
			context.put("comparator", new TranslatedValueComparator());
			context.put("SELECTION_MODEL_KEY", new ToggleListSelectionModel());
			context.put("DISABLE_MOUSE_MOTION_KEY", Boolean.TRUE);
			context.put("filter", new PropertyEqualsConstraint("targetActive", Boolean.TRUE));
			// The JList binding writes the checked items into "selected".
			Binding binding = bindingFactory.createBinding(JList.class, "selected", context);
			builder.addInScrollPane(binding, 
					"wrap", // Constraints
					"growx"); // Column Constraints

			builder.addHelpBorder("", "Help_PrintLabels");

			return builder.getForm();
		}

	}

	/**
	 * Select all command
	 */
	private static final class SelectAllCommand extends ActionCommand {

		private final FormModel formModel;

		public SelectAllCommand(FormModel formModel) {
			super("Button_SelectAll");
			this.formModel = formModel;
		}

		@Override
		protected void doExecuteCommand() {
			ValueModel selectedVM = formModel.getValueModel("selected");
			ValueModel availableVM = formModel.getValueModel("available");
			List available = (List) availableVM.getValue();
			// Sets "selected" to the very list object held by "available".
			selectedVM.setValue(available);
		}
	}

	/**
	 * Deselect all command
	 */
	private static final class DeselectAllCommand extends ActionCommand {

		private final FormModel formModel;

		public DeselectAllCommand(FormModel formModel) {
			super("Button_DeselectAll");
			this.formModel = formModel;
		}

		@Override
		protected void doExecuteCommand() {
			ValueModel selectedVM = formModel.getValueModel("selected");
			// A new empty list replaces the selection, so the available list object is left
			// untouched.
			selectedVM.setValue(new ArrayList());
		}
	}
}
