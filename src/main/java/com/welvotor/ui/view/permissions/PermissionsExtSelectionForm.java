/*
 * Lets the user mark which local extensions require an access code, in a check-box list bound to
 * system.permissions.accessCodeRequired. The choices come from the root form model's allLocalExts
 * value model. They are filtered to extensions whose targetActive is true, sorted by translated
 * text, and laid out in vertically wrapping columns without scroll bars. Two buttons replace the
 * whole selection: one with a filtered copy of all extensions, the other with an empty list. The
 * list and both buttons get disable rules on system.permissions.activate with the value false.
 */
package com.welvotor.ui.view.permissions;

import com.welvotor.model.LocalExt;
import com.welvotor.model.util.ModelHelper;
import com.welvotor.ui.comparator.TranslatedValueComparator;
import com.welvotor.phoenix.common.ui.ToggleListSelectionModel;
import com.welvotor.ui.component.renderer.FillWidthWrappingListCellRenderer;
import com.welvotor.ui.component.renderer.TranslatedCheckBoxListRender;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class PermissionsExtSelectionForm extends PhoenixForm {
	public PermissionsExtSelectionForm(FormModel formModel) {
		super(formModel);

		// The list's disable rule is registered in the constructor, before createFormControl
		// builds the control.
		addDisableRule("system.permissions.accessCodeRequired",
				"system.permissions.activate", false);
	}

	protected JComponent createFormControl() {
		BindingFactory bf = getBindingFactory();

		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bf, "fill");

		FormModel parentFormModel = PhoenixFormHelper
				.getRootFormModel(getFormModel());
		// The value model itself, not a snapshot of its list, is handed to the binding as the
		// selectable items.
		ValueModel allExtensionsVM = parentFormModel
				.getValueModel("allLocalExts");

		Map<Object, Object> context = new HashMap<Object, Object>();
		context.put("selectableItems", allExtensionsVM);

		TranslatedCheckBoxListRender checkRenderer = new TranslatedCheckBoxListRender();
		checkRenderer.setMargin(1, 5, 1, 5);

		context.put("renderer",
				new FillWidthWrappingListCellRenderer(checkRenderer));
		context.put("comparator",
				new TranslatedValueComparator());
		// The remaining keys are options for the JList binding. With vertical wrap and 14 visible
		// rows, 30 extensions fill columns of 14, 14 and 2.
		context.put(
				"SELECTION_MODEL_KEY",
				new ToggleListSelectionModel());
		context.put("DISABLE_MOUSE_MOTION_KEY", Boolean.TRUE);
		context.put("VISIBLE_ROW_COUNT_KEY", 14);
		context.put("LAYOUT_ORIENTATION", JList.VERTICAL_WRAP);

		// Only list extensions whose targetActive property is true
		context.put("filter",
				new PropertyEqualsConstraint("targetActive", Boolean.TRUE));

		Binding binding = bf.createBinding(JList.class,
				"system.permissions.accessCodeRequired", context);

		JScrollPane scrollPane = builder.addSingleInScrollPane(binding,
				"spanx, growx, growy, hmin 200");
		// Both scroll bars are off, so the list must fit the cell the layout gives it, which is at
		// least 200 high.
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		builder.row();

		JButton selectAllButton = getComponentFactory().createButton(
				"Button_SelectExtensions.label");
		addDisableRule("system.permissions.activate", false, selectAllButton);
		selectAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The value must be a non-null list, since the ArrayList copy constructor throws
				// on null.
				List<LocalExt> allExt = (List<LocalExt>) getValueModel(
						"allLocalExts").getValue();
				// A copy is filtered and set, so the shared list held by the value model stays
				// whole and the property receives a new list instance and raises a change event.
				List<LocalExt> selected = new ArrayList<LocalExt>(allExt);
				ModelHelper.filterTargetableList(selected);
				getValueModel("system.permissions.accessCodeRequired")
						.setValue(selected);
			}
		});
		builder.add(selectAllButton);

		JButton clearButton = getComponentFactory().createButton(
				"Button_ClearExtensions.label");
		addDisableRule("system.permissions.activate", false, clearButton);
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clearing stores an empty list rather than null, so the property still holds a
				// list afterwards.
				getValueModel("system.permissions.accessCodeRequired")
						.setValue(new ArrayList<LocalExt>());
			}
		});
		// "pushx" lets this last column take the spare width, keeping the two buttons together on
		// the left.
		builder.add(clearButton, "pushx");

		// The border title key is built from the form id, so it follows whatever id the form is
		// given.
		builder.addHelpBorder(getId() + ".ExtensionsPanel.label",
				"Help_Perm_ExtAC");

		return builder.getForm();
	}
}
