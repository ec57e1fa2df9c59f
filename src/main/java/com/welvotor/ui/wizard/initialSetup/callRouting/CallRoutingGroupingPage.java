/*
 * Lets the user choose how the active PSTNs and VoIP numbers are grouped for call routing: all of
 * them in GROUP1, each assigned by hand to GROUP1, GROUP2 or no group, or no grouping at all. A
 * map owned by the page, from each number to its group, backs a table whose group column reads and
 * writes that map through GroupValueModel. onAboutToShow syncs the map with the configuration
 * database each time the page appears. onNext publishes a copy of the chosen grouping under
 * PSTN_GROUPING_KEY in the wizard context, where CallRoutingSetupPage and
 * CallRoutingGroupSetupPage read it to decide whether they are skipped.
 */
package com.welvotor.ui.wizard.initialSetup.callRouting;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.PSTN;
import com.welvotor.model.VoIPNumber;
import com.welvotor.ui.binding.TableBindingHelper;
import com.welvotor.ui.comparator.TranslatedValueComparator;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.component.renderer.TranslatedTableCellRenderer;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.AbstractValueModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

/**
 * Page which allows the user to put PSTNs into groups. Groups become sets of
 * PSTNs with the same call handling. The groups are then set up on further
 * pages.
 * <p>
 * 
 */
@SuppressWarnings("serial")
public class CallRoutingGroupingPage extends PhoenixWizardPage
{

	// Context key for the grouping structure.

	public static final String PSTN_GROUPING_KEY = "PSTN_GROUPING_KEY";

	/**
	 * Keys are PSTN or VoIPNumber objects, and a null value means no group. The map lives as long
	 * as the page, so manual assignments survive when the user goes back and returns.
	 */
	private final Map<Object, CallRoutingGroup> pstnGroupMap = new HashMap<>();

	private final ConfigurationDb db;

	/**
	 * These two flags are bound to the first two radio buttons, and when both are false the third
	 * option, no grouping, is in effect. The default puts everything in GROUP1.
	 */
	private boolean groupAll = true;
	private boolean groupSome = false;

	/***************************************************************************
	 * CONSTRUCTOR
	 **************************************************************************/

	public CallRoutingGroupingPage(ConfigurationDb db)
	{
		super("CallRoutingGroupingPage");
		this.db = db;
	}

	/***************************************************************************
	 * METHODS
	 **************************************************************************/

	@Override
	public void onAboutToShow()
	{
		// The object stored under DEDICATED_FAX_PSTN_KEY is compared by equals and kept out of the
		// map.
		Object dedicatedFax = getWizardContextValue("DEDICATED_FAX_PSTN_KEY");

		// add in new PSTNs.
		for (PSTN pstn : db.getAllPSTNs())
			if (pstn.isTargetActive() && !pstn.equals(dedicatedFax))
			{
				// Entries already present keep their group, and new ones start with null. Inactive
				// entries and the fax entry are removed, so the map lists only current candidates.
				if (!pstnGroupMap.containsKey(pstn))
					pstnGroupMap.put(pstn, null);
			} else
				pstnGroupMap.remove(pstn);

		// add in new VoIPNumbers
		for (VoIPNumber voipNum : db.getAllVoIPNumbers())
			if (voipNum.isTargetActive())
			{
				if (!pstnGroupMap.containsKey(voipNum))
					pstnGroupMap.put(voipNum, null);
			} else
				pstnGroupMap.remove(voipNum);

		// A new list of the current keys replaces the table rows. Its order comes from the
		// HashMap, but the table sorts on column 0.
		getFormModel().getValueModel("list").setValue(new ArrayList<>(pstnGroupMap.keySet()));
	}

	@Override
	public void onNext()
	{
		// The form is committed before the flags are read.
		commit();
		if (groupAll)
		{
			// Example: with three active numbers and groupAll set, all three map to GROUP1
			// whatever the table says. The manual values stay in pstnGroupMap for a later switch
			// back to manual grouping.
			Map<Object, CallRoutingGroup> singleGroupMap = new HashMap<>();
			for (Object pstn : pstnGroupMap.keySet())
				singleGroupMap.put(pstn, CallRoutingGroup.GROUP1);
			setWizardContextValue(PSTN_GROUPING_KEY, new HashMap<>(singleGroupMap));
		} else if (groupSome)
		{
			// A copy is stored so that later edits on this page do not change the map the
			// following pages already hold.
			setWizardContextValue(PSTN_GROUPING_KEY, new HashMap<>(pstnGroupMap));
		} else
		{
			// A null value makes every group page skip itself and leaves each per-number page free
			// to show.
			setWizardContextValue(PSTN_GROUPING_KEY, null);
		}
	}

	public boolean isGroupAll()
	{
		return groupAll;
	}

	public void setGroupAll(boolean groupAll)
	{
		this.groupAll = groupAll;
	}

	public boolean isGroupSome()
	{
		return groupSome;
	}

	public void setGroupSome(boolean groupSome)
	{
		this.groupSome = groupSome;
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected ValidatingFormModel createFormModel()
	{
		// The form object is the page itself, so "groupAll" and "groupSome" resolve to the page's
		// getters and setters. "groupNone" is an extra value model seeded from the two flags.
		ValidatingFormModel formModel = FormModelHelper.createUnbufferedFormModel(this, getId());
		FormHelper.addValueModelToFormModel(formModel, "list", new ArrayList(pstnGroupMap.keySet()));
		FormHelper.addValueModelToFormModel(formModel, "groupNone", !groupAll && !groupSome);
		return formModel;
	}

	@Override
	protected Form createForm()
	{
		return new CallRoutingGroupsForm(getFormModel());
	}

	private class CallRoutingGroupsForm extends PhoenixForm
	{

		/***************************************************************************
		 * CONSTRUCTOR
		 **************************************************************************/

		public CallRoutingGroupsForm(FormModel formModel)
		{
			super(formModel);
		}

		/***************************************************************************
		 * METHODS
		 **************************************************************************/

		@Override
		protected JComponent createFormControl()
		{
			ComponentFactory componentFactory = getComponentFactory();
			BindingFactory bindingFactory = getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fill, ins 0");
			Binding binding;

			// Add label that describes what Group assignments do
			builder.add(componentFactory.createLabel(getId() + ".info"), "top");

			// The ButtonGroup keeps the three options mutually exclusive.
			ButtonGroup buttonGroup = new ButtonGroup();

			JRadioButton allButton = componentFactory.createRadioButton("");
			JRadioButton someButton = componentFactory.createRadioButton("");
			JRadioButton noneButton = componentFactory.createRadioButton("");
			buttonGroup.add(allButton);
			buttonGroup.add(someButton);
			buttonGroup.add(noneButton);

			// Add button to make all PSTNs part of Group 1
			binding = bindingFactory.bindControl(allButton, "groupAll");
			builder.addSingle(binding, "pushx");
			builder.row();

			// Add button to assign groups manually
			binding = bindingFactory.bindControl(someButton, "groupSome");
			builder.addSingle(binding, "skip 1, pushx");
			builder.row();

			// Add button to use no grouping at all
			binding = bindingFactory.bindControl(noneButton, "groupNone");
			builder.add(noneButton, "skip 1, pushx");
			builder.row("10");

			// Add the list of PSTNs to choose a Group assignment.
			Map<String, Object> context = new HashMap<>();
			// The table shows two editable columns. "object" is shown with a translated renderer,
			// and "group" is edited through GroupBindingHelper's combo box. Both columns sort by
			// translated value, and rows start sorted on column 0.
			context.put("COLUMNS_PROP", new String[]
			{ "object", "group" });
			context.put("EDITABLE_PROP", new Boolean[]
			{ true, true });
			context.put("CUSTOM_RENDERERS_PROP", new TableCellRenderer[]
			{ new TranslatedTableCellRenderer(), null });
			context.put("SELECTED_PROP", null);
			context.put("INITIAL_SORT_COLUMN_PROP", 0);
			context.put("COMPARATORS_PROP", new Comparator[]
			{ new TranslatedValueComparator(), new TranslatedValueComparator() });
			context.put("TABLE_BINDING_HELPER_PROP", new GroupBindingHelper());
			binding = bindingFactory.createBinding(JTable.class, "list", context);
			JComponent comp = builder.addSingleInScrollPane(binding, "spanx, grow");

			// The groups are only shown when the groupSome button is
			// checked.
			addHideRule("groupAll", true, comp);
			addHideRule("groupNone", true, comp);

			return builder.getForm();
		}

	}

	/**
	 * Supplies each row's form model and the combo box editor for the group column. Other columns
	 * fall back to the default binding.
	 */
	private class GroupBindingHelper extends TableBindingHelper
	{

		/***************************************************************************
		 * METHODS
		 **************************************************************************/

		@Override
		public Binding createColumnBinding(FormModel formModel, BindingFactory bindingFactory, String fieldName)
		{
			if ("group".equals(fieldName))
			{
				// The null item stands for no group.
				Map<String, Object> context = new HashMap<>();
				// The combo box offers exactly three choices: no group, GROUP1 or GROUP2.
				context.put("selectableItems", new Object[]
				{ null, CallRoutingGroup.GROUP1, CallRoutingGroup.GROUP2 });
				context.put("renderer", new TranslatedListRenderer("NO"));
				Binding binding = bindingFactory.createBinding(JComboBox.class, fieldName, context);
				updateBindingControl(binding.getControl());
				return binding;
			} else
			{
				return super.createColumnBinding(formModel, bindingFactory, fieldName);
			}
		}

		@Override
		public HierarchicalFormModel createFormModel(Object rowObject, String parentFormId)
		{
			// "group" is backed by a GroupValueModel rather than a property of the row object, so
			// a combo box choice lands straight in pstnGroupMap. "object" holds the row object
			// itself for display.
			ValidatingFormModel formModel = FormModelHelper.createFormModel(rowObject, parentFormId);
			ValueModel groupVM = new GroupValueModel(rowObject);
			FormHelper.addValueModelToFormModel(formModel, "group", groupVM);
			FormHelper.addValueModelToFormModel(formModel, "object", rowObject);
			return formModel;
		}

	}

	/**
	 * Reads and writes a single key's entry in the outer pstnGroupMap.
	 */
	private class GroupValueModel extends AbstractValueModel
	{

		/***************************************************************************
		 * MEMBER VARIABLES
		 **************************************************************************/

		private final Object key;

		/***************************************************************************
		 * CONSTRUCTOR
		 **************************************************************************/

		public GroupValueModel(Object key)
		{
			this.key = key;
		}

		/***************************************************************************
		 * METHODS
		 **************************************************************************/

		@Override
		public Object getValue()
		{
			return pstnGroupMap.get(key);
		}

		@Override
		public void setValue(Object newValue)
		{
			// The combo box only offers null and CallRoutingGroup values, so the cast holds for
			// its choices. Setting a key that is not in the map adds it.
			pstnGroupMap.put(key, (CallRoutingGroup) newValue);
		}

	}

}
