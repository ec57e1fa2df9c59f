/*
 * Lets the user choose which local extensions ring and with how many rings. WrappingListHolder
 * pairs every extension from allLocalExtVM with its existing ring entry, or a new one with 1 ring,
 * plus a selected flag. The dialog's form model wraps that holder under the id "ringSequence", and
 * the form binds its "list" property to a three-column table. Each checkbox or ring-count change
 * writes the selected entries straight back into extRingVM. The select-all and deselect-all
 * commands set "selected" on each child form model that has that property.
 */
package com.welvotor.ui.view.telephoneLines;

import com.welvotor.model.CallHandlingLocalExtRing;
import com.welvotor.model.LocalExt;
import com.welvotor.model.WeakChangeSupport;
import com.welvotor.ui.binding.TableBindingHelper;
import com.welvotor.ui.comparator.TranslatedValueComparator;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class EditLocalExtRingListDialog extends LoadingDialog {

	/**
	 * Builds a heading label over a scrollable table of the holder's "list", with one row per
	 * wrapper.
	 */
	private static final class EditCallHandlingLocalExtRingListForm extends AbstractForm {
		public EditCallHandlingLocalExtRingListForm(FormModel formModel) {
			super(formModel);
		}

		@Override
		protected JComponent createFormControl() {
			ComponentFactory componentFactory = getComponentFactory();
			BindingFactory bindingFactory = getBindingFactory();

			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10, ins 0, fill");

			builder.add(componentFactory.createLabel("Line_Handling_RingSequenceDialog_label"), "spanx, growx");
			builder.row();

			// Only fields ending in "rings" get a combo box offering 1 to 9; every other column
			// keeps the default binding.
			TableBindingHelper bindingHelper = new TableBindingHelper() {
				@Override
				public Binding createColumnBinding(FormModel formModel, BindingFactory bindingFactory, String fieldName) {
					if (fieldName.endsWith("rings")) {
						JComboBox combo = EditCallHandlingLocalExtRingListForm.this.getComponentFactory().createComboBox();

						// New entries start at 1, the first option offered.
						Integer[] options = { 1, 2, 3, 4, 5, 6, 7, 8, 9 };
						combo.setModel(new DefaultComboBoxModel<Integer>(options));

						updateBindingControl(combo);

						return bindingFactory.bindControl(combo, fieldName);
					}

					return super.createColumnBinding(formModel, bindingFactory, fieldName);
				}
			};

			Map<Object, Object> context = new HashMap<Object, Object>();

			// These arrays line up by index: column 0 "selected" is editable, column 1 "localExt"
			// is read-only and sorted by translated value, and column 2 "rings" is editable. Index
			// 1 is both the maximized column and the initial sort column.
			context.put("COLUMNS_PROP", new String[]{"selected", "localExt", "rings"});
			context.put("TABLE_BINDING_HELPER_PROP", bindingHelper);
			context.put("EDITABLE_PROP", new Boolean[]{true, false, true});
			context.put("MAXIMIZED_COLS_PROP", new Integer[]{1});
			context.put("COMPARATORS_PROP", new Comparator[]{null, new TranslatedValueComparator(), null});
			context.put("INITIAL_SORT_COLUMN_PROP", 1);
			// The filter is given only to the table binding; the holder's list itself still
			// includes every extension.
			context.put("FILTER_PROP", new PropertyEqualsConstraint("localExt.targetActive",  Boolean.TRUE));
			context.put("SELECTED_PROP", null);

			Binding binding = bindingFactory.createBinding(JTable.class, "list", context);

			// Headers are set after the binding has created the table, because customizeTable
			// needs its column model.
			customizeTable((JTable)binding.getControl());

			builder.addInScrollPane(binding.getControl(), "grow");

			return builder.getForm();
		}

		/**
		 * Column indexes 0 to 2 follow the COLUMNS_PROP order, so changing that array means
		 * changing these indexes too.
		 */
		private void customizeTable(JTable table) {
			table.getColumnModel().getColumn(0).setHeaderValue("");
			table.getColumnModel().getColumn(1).setHeaderValue(getMessage("Line_Handling_RingSequenceDialog_ExtensionRing_label"));
			table.getColumnModel().getColumn(2).setHeaderValue(getMessage("Line_Handling_RingSequenceDialog_RingSequence_label"));

			FormHelper.autoResizeTable(table, new Integer[]{1}, 5, 5);
		}
	}

	/**
	 * The bean the form model binds to: "list" holds one wrapper per local extension, and any edit
	 * pushes the selected entries back into extRingVM.
	 */
	private static class WrappingListHolder {
		private final ValueModel extRingVM;
		private List<WrappingSelectableValue> list;

		public WrappingListHolder(ValueModel extRingVM, ValueModel allLocalExtVM) {
			this.extRingVM = extRingVM;
			this.list = new ArrayList<WrappingSelectableValue>();
			buildList(allLocalExtVM);
		}

		public List<WrappingSelectableValue> getList() {
			return list;
		}

		/**
		 * Replacing the whole list immediately writes the new selection to extRingVM.
		 */
		public void setList(List<WrappingSelectableValue> list) {
			this.list = list;
			updateList();
		}

		@SuppressWarnings("unchecked")
		private void buildList(ValueModel allLocalExtVM) {
			// Both value models must hold non-null lists, because the loops below iterate over
			// them directly.
			List<CallHandlingLocalExtRing> extRingList = (List<CallHandlingLocalExtRing>)extRingVM.getValue();
			List<LocalExt> localExtList = (List<LocalExt>)allLocalExtVM.getValue();

			// Keyed by target key, so if two ring entries share a key, the later one wins.
			Map<String, CallHandlingLocalExtRing> extRingMap = new HashMap<String, CallHandlingLocalExtRing>(0);
			for (CallHandlingLocalExtRing extRing : extRingList) {
				extRingMap.put(extRing.getLocalExt().getTargetKey(), extRing);
			}

			// Example: extensions A, B and C with a stored entry only for A at 3 rings give A
			// selected with 3, and B and C unselected with 1, in allLocalExtVM order. A stored
			// entry whose extension is missing from allLocalExtVM gets no row, so the first
			// updateList drops it from extRingVM.
			list.clear();
			for (LocalExt localExt : localExtList) {
				CallHandlingLocalExtRing extRing = extRingMap.get(localExt.getTargetKey());
				boolean selected = extRing != null;

				if (extRing == null) {
					extRing = new CallHandlingLocalExtRing(localExt, 1);
				}

				list.add(new WrappingSelectableValue(extRing, selected));
			}
		}

		/**
		 * Collects only the selected wrappers' entries, in list order. Unselected rows keep their
		 * ring counts in their wrappers but are not written out.
		 */
		public void updateList() {
			List<CallHandlingLocalExtRing> extRings = new ArrayList<CallHandlingLocalExtRing>();

			for (WrappingSelectableValue value : list) {
				if (value.isSelected()) {
					extRings.add(value.getLocalExtRing());
				}
			}

			// A new list is set each time instead of editing the one extRingVM already holds.
			extRingVM.setValue(extRings);
		}

		/**
		 * Non-static so that each wrapper can call its own holder's updateList. It fires
		 * "selected" and "rings" property changes for its listeners.
		 */
		public class WrappingSelectableValue extends WeakChangeSupport {
			private final CallHandlingLocalExtRing localExtRing;
			private boolean selected = false;

			public WrappingSelectableValue(CallHandlingLocalExtRing localExtRing, boolean selected) {
				this.localExtRing = localExtRing;
				this.selected = selected;
			}

			public CallHandlingLocalExtRing getLocalExtRing() {
				return localExtRing;
			}

			public boolean isSelected() {
				return selected;
			}

			public void setSelected(boolean selected) {
				Object oldValue = this.selected;
				this.selected = selected;
				// extRingVM is updated before the event fires, so "selected" listeners already see
				// the new ring list.
				WrappingListHolder.this.updateList();

				firePropertyChange("selected", oldValue, Boolean.valueOf(selected));
			}

			public LocalExt getLocalExt() {
				return localExtRing.getLocalExt();
			}

			public Integer getRings() {
				return localExtRing.getRings();
			}

			public void setRings(Integer rings) {
				// Changes the wrapped CallHandlingLocalExtRing in place; for a row that was
				// selected at load time, this is the same object as the entry in extRingVM's
				// original list.
				Object oldValue = localExtRing.getRings();
				localExtRing.setRings(rings);
				WrappingListHolder.this.updateList();

				firePropertyChange("rings", oldValue, rings);
			}
		}
	}

	/**
	 * Sets "selected" to true on each child form model that exposes it and skips the others.
	 */
	private static final class SelectAllCommand extends ActionCommand {
		private final HierarchicalFormModel formModel;

		public SelectAllCommand(HierarchicalFormModel formModel) {
			super("Button_SelectAll");
			this.formModel = formModel;
		}

		@Override
		protected void doExecuteCommand() {
			for (FormModel child : formModel.getChildren()) {
				if (child.hasValueModel("selected")) {
					child.getValueModel("selected").setValue(true);
				}
			}
		}
	}

	/**
	 * Mirrors SelectAllCommand but sets "selected" to false.
	 */
	private static final class DeselectAllCommand extends ActionCommand {
		private final HierarchicalFormModel formModel;

		public DeselectAllCommand(HierarchicalFormModel formModel) {
			super("Button_DeselectAll");
			this.formModel = formModel;
		}

		@Override
		protected void doExecuteCommand() {
			for (FormModel child : formModel.getChildren()) {
				if (child.hasValueModel("selected")) {
					child.getValueModel("selected").setValue(false);
				}
			}
		}
	}

	private final WrappingListHolder model;
	private final ActionCommand selectAllCommand;
	private final ActionCommand deselectAllCommand;

	public EditLocalExtRingListDialog(String title, ValueModel extRingVM, ValueModel allLocalExtVM) {
		super(title, 400, 300);

		// Both value models are read once, here; later changes to allLocalExtVM are not reflected
		// in the dialog.
		model = new WrappingListHolder(extRingVM, allLocalExtVM);
		// Both commands keep the dialog's form model and walk its children when run.
		selectAllCommand = new SelectAllCommand(getFormModel());
		deselectAllCommand = new DeselectAllCommand(getFormModel());
	}

	@Override
	protected Form createForm() {
		return new EditCallHandlingLocalExtRingListForm(getFormModel());
	}

	@Override
	protected ValidatingFormModel createFormModel() {
		// The form model wraps the holder, so the form's "list" property resolves through getList
		// and setList.
		return FormModelHelper.createFormModel(model, "ringSequence");
	}

	@Override
	protected Object[] getCommandGroupMembers() {
		// Button order: select all, deselect all, finish, cancel.
		return new Object[] { getSelectAllCommand(), getDeselectAllCommand(), getFinishCommand(), getCancelCommand() };
	}

	public ActionCommand getSelectAllCommand() {
		return selectAllCommand;
	}

	public ActionCommand getDeselectAllCommand() {
		return deselectAllCommand;
	}
}
