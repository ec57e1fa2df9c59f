/*
 * Lets the user tick which local extensions require an access code: a checkbox list bound to
 * "system.permissions.accessCodeRequired" offers the root model's "allLocalExts", filtered to
 * targetActive and sorted by translated value. A select-all button replaces the selection with the
 * targetable extensions and a clear button replaces it with an empty list. The list and both
 * buttons have disable rules tied to "system.permissions.activate".
 */
package com.welvotor.ui.view.classOfService;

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
import javax.swing.ScrollPaneConstants;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

/**
 * 
 * Selection of LocalExt objects for Access Code required dialog.
 * 
 * 
 */
public class PermissionsExtSelectionForm extends PhoenixForm {

	public PermissionsExtSelectionForm(FormModel formModel) {
		super(formModel);
		// Ties the enabled state of the required-extensions list to the activate flag, as the two
		// buttons below are tied.
		addDisableRule("system.permissions.accessCodeRequired",
				"system.permissions.activate", false);
	}

	@Override
	protected JComponent createFormControl() {

		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory,
				"fill");

		FormModel parentFormModel = PhoenixFormHelper
				.getRootFormModel(getFormModel());
		// The selectable items come from the root model, so all detail forms share one extension
		// list.
		ValueModel allExtensionsVM = parentFormModel
				.getValueModel("allLocalExts");

		Map<Object, Object> context = new HashMap<Object, Object>();
		context.put("selectableItems", allExtensionsVM);

		TranslatedCheckBoxListRender checkRenderer = new TranslatedCheckBoxListRender();
		checkRenderer.setMargin(1, 5, 1, 5);

		context.put("renderer", new FillWidthWrappingListCellRenderer(
				checkRenderer));
		context.put("comparator", new TranslatedValueComparator());
		context.put("SELECTION_MODEL_KEY",
				new ToggleListSelectionModel());
		context.put("DISABLE_MOUSE_MOTION_KEY", Boolean.TRUE);
		// With VERTICAL_WRAP and 14 visible rows, items fill a column of 14 and then wrap into the
		// next column, so 30 extensions take three columns.
		context.put("VISIBLE_ROW_COUNT_KEY", 14);
		context.put("LAYOUT_ORIENTATION", JList.VERTICAL_WRAP);
		context.put("filter", new PropertyEqualsConstraint("targetActive", true));

		Binding binding = bindingFactory.createBinding(JList.class,
				"system.permissions.accessCodeRequired", context);

		JScrollPane scrollPane = builder.addSingleInScrollPane(binding,
				"spanx, growx, growy, hmin 200");

		// Both scroll bars are off, so the list must fit the area given by "growx, growy, hmin
		// 200"; wrapping into columns is what keeps long lists visible.
		scrollPane
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		scrollPane
				.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		builder.row();

		JButton selectAllButton = getComponentFactory().createButton(
				"Button_SelectExtensions.label");
		addDisableRule("system.permissions.activate", false, selectAllButton);
		selectAllButton.addActionListener(new ActionListener() {
			@SuppressWarnings("unchecked")
			public void actionPerformed(ActionEvent e) {
				List<LocalExt> allExt = (List<LocalExt>)getValueModel("allLocalExts").getValue();
				// Copies the root model's list and filters the copy, so the selection holds
				// only targetable extensions; the copy keeps the selection from sharing the same
				// list instance and leaves the root model's list intact.
				List<LocalExt> selected = new ArrayList<LocalExt>(allExt);
				// The return value is not used, so the filtering works in place on the copy.
				ModelHelper.filterTargetableList(selected);
				getValueModel("system.permissions.accessCodeRequired").setValue(selected);
			}

		});
		builder.add(selectAllButton);

		JButton clearButton = getComponentFactory().createButton(
				"Button_ClearExtensions.label");
		addDisableRule("system.permissions.activate", false, clearButton);
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A new empty list is set instead of clearing the current one, so the value model
				// receives a different value.
				getValueModel("system.permissions.accessCodeRequired").setValue(
						new ArrayList<LocalExt>());
			}

		});
		builder.add(clearButton, "pushx");

		// The help border title uses this form's id as key prefix and links the "Help_Perm_ExtAC"
		// help entry.
		builder.addHelpBorder(getId() + ".ExtensionsPanel.label", "Help_Perm_ExtAC");

		return builder.getForm();
	}

}
