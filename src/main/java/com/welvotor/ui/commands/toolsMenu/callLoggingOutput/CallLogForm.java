/*
 * Builds the call-logging settings page as a child page of the given parent form model. The
 * constructor derives separate type and location properties from the stored typeLocation string
 * through SplitLocationTypeVMProvider, then registers disable rules, an input filter and not-empty
 * checks. createFormControl later stacks the type selector over three panels: the logging unit,
 * e-mail delivery, and a link to view the log. The unit list takes its boxes from the root form
 * model, and the link's URL is formatted from the address, port and unit id passed to the
 * constructor.
 */
package com.welvotor.ui.commands.toolsMenu.callLoggingOutput;

import com.welvotor.model.Box;
import com.welvotor.model.DayOfWeek;
import com.welvotor.ui.binding.JSpinnerTimeBinding;
import com.welvotor.ui.component.JHyperlink;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.model.GenericWrappedListSelectionModel;
import com.welvotor.phoenix.common.ui.ToggleListSelectionModel;
import com.welvotor.ui.component.renderer.FillWidthWrappingListCellRenderer;
import com.welvotor.ui.component.renderer.TranslatedCheckBoxListRender;
import com.welvotor.ui.component.renderer.TranslatedRadioButtonListRender;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.dialog.HTMLWindowDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.valueModel.SplitStringValueModelProvider;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

@SuppressWarnings("serial")
public class CallLogForm extends PhoenixForm {
	/**
	 * Address, port and unit id are used only by the view-log link; the unit id also decides
	 * whether that link is enabled.
	 */
	private final String tsAddress;
	private final String tsPort;
	private final String tsLogUnit;
	
	public CallLogForm(HierarchicalFormModel parentFormModel, String tsAddress, String tsPort, String tsLogUnit) {
		super(FormModelHelper.createChildPageFormModel(parentFormModel,
				"CallLogForm", "system.callLogging"));
		this.tsAddress = tsAddress;
		this.tsPort = tsPort;
		this.tsLogUnit = tsLogUnit;
		
		// Value models 0 and 1 of the provider back type and location, matching the order in which
		// split returns them and join reads them.
		SplitStringValueModelProvider typeLocVMProvider = new SplitLocationTypeVMProvider(getFormModel());
		FormHelper.addValueModelToFormModel(getFormModel(), "type", typeLocVMProvider.getValueModel(0), CDRType.class);
		FormHelper.addValueModelToFormModel(getFormModel(), "location", typeLocVMProvider.getValueModel(1), Box.class);
		
		// All five rules keyed on type use CDR_DEACTIVATED as the trigger value, so the location
		// and every e-mail field depend on logging being switched on.
		addDisableRule("location", "type", CDRType.CDR_DEACTIVATED);
		addDisableRule("emailEnabled", "type", CDRType.CDR_DEACTIVATED);
		addDisableRule("emailAddress", "type", CDRType.CDR_DEACTIVATED);
		addDisableRule("timeToSend", "type", CDRType.CDR_DEACTIVATED);
		addDisableRule("daysToSend", "type", CDRType.CDR_DEACTIVATED);
		
		// The three e-mail detail fields also depend on emailEnabled, which itself depends only on
		// type, so it acts as the switch for the other three.
		addDisableRule("emailAddress", "emailEnabled", false);
		addDisableRule("timeToSend", "emailEnabled", false);
		addDisableRule("daysToSend", "emailEnabled", false);
		
		addComponentFilter("emailAddress", new LimitedDigitTextComponentFilter(127));
		addValidation(new NotEmptyConstraint("daysToSend"));
		addValidation(new NotEmptyConstraint("emailAddress"));
		
	}
	
	@Override
	protected JComponent createFormControl() {
		// The three sub-panels share MiG size group sgx 1, so they get the same width under the
		// type selector.
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 0, fill, gapy 10");
		
		builder.addSingle("type");
		builder.row();
		builder.add(createUnitComponent(), "growx, sgx 1");
		builder.row();
		builder.add(createEmailComponent(), "growx, sgx 1");
		builder.row();
		builder.add(createViewLogComponent(), "growx, sgx 1");
		
		return builder.getForm();
	}

	private JComponent createUnitComponent() {
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fill, gap 10");
		
		// Items come from the root form model's box property rather than this child model, and the
		// same value model feeds the selection model below, so both see one list.
		Map<String, Object> context = new HashMap<String, Object>();
		FormModel rootFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
		ValueModel boxVM = rootFormModel.getValueModel("box");
		context.put("selectableItems", boxVM);
		context.put("renderer", new UnitListRenderer());
		context.put("SELECTION_MODEL_KEY", new UnitListSelectionModel(boxVM));
		// VERTICAL_WRAP with one visible row lays the units out side by side in a single row.
		context.put("LAYOUT_ORIENTATION", JList.VERTICAL_WRAP);
		context.put("VISIBLE_ROW_COUNT_KEY", 1);
		
		Binding binding = bindingFactory.createBinding(JList.class, "location", context);
		builder.add(binding, "wrap", "spanx, growx");
		builder.addHelpBorder("CallLogForm.units.border", "Help_Tools_CDR_Unit");
		return builder.getForm();
	}
	
	/**
	 * Draws each unit as a radio button and greys out units whose target is not active; it only
	 * ever disables, so a cell the list already disabled stays disabled.
	 */
	private static class UnitListRenderer extends FillWidthWrappingListCellRenderer {

		public UnitListRenderer() {
			super(new TranslatedRadioButtonListRender());
		}
		
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// Every item must be a Box; any other value throws ClassCastException here.
			if(comp.isEnabled() && !((Box) value).isTargetActive())
				comp.setEnabled(false);
			
			return comp;
		}
		
	}
	
	/**
	 * Ignores selections that start on a unit with an inactive target, so, together with the
	 * renderer, greyed units cannot be picked.
	 */
	private static class UnitListSelectionModel extends GenericWrappedListSelectionModel {

		private List<Box> boxList;
		
		public UnitListSelectionModel(ValueModel boxList) {
			super(new DefaultListSelectionModel());
			// Keeps the list the value model held at construction; JList row indexes are looked up
			// in it, so its order must match the displayed items.
			this.boxList = (List<Box>) boxList.getValue();
		}
		
		@Override
		public void setSelectionInterval(int index0, int index1) {
			// Only index0 is checked: clicking row 2 when box 2 has an inactive target leaves the
			// previous selection in place.
			Box box = boxList.get(index0);
			if(box.isTargetActive())
				super.setSelectionInterval(index0, index1);
		}
		
	}

	/**
	 * The address field, the send-time spinner and the day list sit inside a checked border bound
	 * to emailEnabled.
	 */
	private JComponent createEmailComponent() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fill, gapy 10");
		
		builder.add("emailAddress", "growx");
		builder.row();
		Binding binding = new JSpinnerTimeBinding(getFormModel(), "timeToSend");
		builder.add(binding);
		builder.row();
		builder.add(createDaysComponent(), "spanx, growx");
		builder.addCheckedBorder("emailEnabled", "Help_Tools_CDR_Email");
		
		return builder.getForm();
	}
	
	/**
	 * The days of the week are shown as check boxes that wrap horizontally over two visible rows
	 * and are bound to daysToSend.
	 */
	private JComponent createDaysComponent() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fill, gap 10");
		
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("selectableItems", DayOfWeek.values());
		context.put("renderer", new FillWidthWrappingListCellRenderer(new TranslatedCheckBoxListRender()));
		context.put("LAYOUT_ORIENTATION", JList.HORIZONTAL_WRAP);
		context.put("VISIBLE_ROW_COUNT_KEY", 2);
		context.put("SELECTION_MODEL_KEY", new ToggleListSelectionModel());
		context.put("DISABLE_MOUSE_MOTION_KEY", true);
		
		Binding binding = bindingFactory.createBinding(JList.class, "daysToSend", context);
		builder.addSingle(binding, "grow");
		builder.setBorder(FormHelper.createTitledBorder(getMessage("CallLogForm.daysToSend.label")));
		return builder.getForm();
	}
	
	/**
	 * Builds a titled panel with a hyperlink that opens the unit's CDR log page in an HTML dialog.
	 */
	private JComponent createViewLogComponent() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder();
		
		Object[] urlArgs = new Object[] { tsAddress, tsPort, tsLogUnit };
		// The message is formatted with address, port and unit id as arguments 0, 1 and 2, so the
		// URL text must use them in that order.
		String url = getMessage("CallLogForm.cdrLogging.url", urlArgs);
		ActionListener cdrAction = new HtmlDialogActionListner(url);
		JHyperlink link = new JHyperlink(getMessage("CallLogForm.cdrLogging.label"), cdrAction);
		// The link is disabled when the unit id is null or empty, as happens when the command
		// could not read a file unit.
		link.setEnabled(tsLogUnit != null && tsLogUnit.length() > 0);
		
		builder.add(link);
		builder.addTitleBorder("CallLogForm.cdrLogging.border");
		return builder.getPanel();
	}
	
	/**
	 * Creates the dialog once, when the form is built, and shows that same instance on every
	 * click.
	 */
	private class HtmlDialogActionListner implements ActionListener {
		private HTMLWindowDialog dialog;
		
		public HtmlDialogActionListner(String url) {
			dialog = new HTMLWindowDialog(url, 1050, 400);
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			dialog.showDialog();
		}
	}
}
