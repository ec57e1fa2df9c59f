/*
 * Lists the conference room entries in a table sorted by id, with id and name columns. Around the
 * table it binds two system-wide fields: the conference room dial number
 * (conferenceRoom.system.displayName) and the enabled flag. The dial number gets a number filter
 * and is checked against restricted and already-used dial plan numbers of type CONFERENCE_ROOM. It
 * is disabled whenever enabled is false. Editing of a single entry goes to
 * ConferenceRoomDetailForm through createDetailForm. The info text at the top takes its arguments
 * from the dial plan mode of the ConfigurationDb passed in.
 */
package com.welvotor.ui.view.conferenceRoom;

import com.welvotor.model.ConferenceRoomEntry;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.DialPlanMode;
import com.welvotor.model.DialPlanNumberType;
import com.welvotor.ui.component.filter.NumberTextComponentFilter;
import com.welvotor.ui.constraints.RestrictedDialPlanNumberConstraint;
import com.welvotor.ui.constraints.UniqueDialPlanNumberConstraint;
import com.welvotor.ui.form.AbstractHorizontalMasterDetailForm;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.form.PhoenixMasterForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.AbstractDetailForm;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class ConferenceRoomMasterForm extends PhoenixMasterForm {
	/**
	 * Read only by getInfoLabel, which uses it to look up the current dial plan mode.
	 */
	private ConfigurationDb db;

	public ConferenceRoomMasterForm(ValidatingFormModel parentFormModel,
		ConfigurationDb db) {
		// Binds this master form to the "conferenceRoom.entries" collection, using the parent
		// model's id.
		super(parentFormModel, "conferenceRoom.entries", parentFormModel.getId(), ConferenceRoomEntry.class);
		this.db = db;
		setSortProperty("id");
		addValidation(new RestrictedDialPlanNumberConstraint("conferenceRoom.system.displayName", DialPlanNumberType.CONFERENCE_ROOM));
		addValidation(new UniqueDialPlanNumberConstraint("conferenceRoom.system.displayName", DialPlanNumberType.CONFERENCE_ROOM));
		addComponentFilter("conferenceRoom.system.displayName", new NumberTextComponentFilter());
		addDisableRule("conferenceRoom.system.displayName", "conferenceRoom.system.enabled", Boolean.FALSE);
	}

	@Override
	protected String[] getColumnPropertyNames() {
		return new String[] { "id", "name" };
	}

	@Override
	protected TableCellRenderer[] getColumnCellRenderers() {
		return new TableCellRenderer[] {new ActionTableCellRenderer(), null};
	}


	/**
	 * Chooses the two arguments for the info message from the dial plan mode. For example,
	 * FOUR_DIGIT_MODE gives "0" and "9", and FIVE_DIGIT_MODE gives "00" and "99". Any other mode,
	 * null included, falls through to the else branch.
	 */
	private JComponent getInfoLabel() {
		Object[] prefix;
		DialPlanMode mode = db.getSystem().getDialPlanMode();
		if (mode == DialPlanMode.FOUR_DIGIT_MODE)
			prefix= new Object[] { "0", "9" };
		else if (mode == DialPlanMode.FIVE_DIGIT_MODE)
			prefix= new Object[] { "00", "99" };
		else
			prefix= new Object[] { "", "" };
		return getComponentFactory().createLabel("ConferenceRoom.info.label", prefix);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected JComponent createFormControl() {
		// The builder binds through the form model that PhoenixFormHelper returns as the root.
		// That way, property paths that start at conferenceRoom.system resolve from the top of the
		// configuration and not from the entries collection.
		FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
		SwingBindingFactory bindingFactory = new SwingBindingFactory(parentFormModel);
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10,gapy 10");
		builder.add(getInfoLabel(), "span");
		builder.row("10");
		builder.add("conferenceRoom.system.displayName");
		builder.row("20");
		// The table and detail panel from the superclass get a help border first. Then a
		// 10/20/20/20 empty border is stacked inside it, and the existing border is kept as the
		// outer part of the CompoundBorder.
		JComponent comp = super.createFormControl();
		FormHelper.addHelpBorder(comp, "ModeratorCodes.title.label", "Help_CR_Activate");
		Border border = new EmptyBorder(10, 20, 20, 20);
		comp.setBorder(new CompoundBorder(comp.getBorder(), border));
		builder.add(comp, "span, growx");
		// The checked border is bound to conferenceRoom.system.enabled. This is the same flag that
		// drives the disable rules in this form and in the detail form.
		builder.addCheckedBorder("conferenceRoom.system.enabled", "Help_CR_Activate", "ConferenceRoom.activate.label");
		return builder.getForm();
	}

	@Override
	protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel, ValueModel childFormObjectHolder, ObservableList masterList) {
		return new ConferenceRoomDetailForm(parentFormModel, childFormObjectHolder, masterList);
	}

	/**
	 * Draws the id column in header style. String.valueOf turns any value, null included, into
	 * text before the superclass renderer gets it.
	 */
	private class ActionTableCellRenderer extends AbstractHorizontalMasterDetailForm.HeaderRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
			return super.getTableCellRendererComponent(table, String.valueOf(value), isSelected, hasFocus, row, column);
		}
	}

	@Override
	protected int getTableWidth(JTable table) {
		// Makes the table 25 pixels narrower than the width the superclass works out.
		return super.getTableWidth(table) - 25;
	}
}
