/*
 * Edits the holiday settings for scheduling mode 3 in dialogs over a fresh child form model of the
 * change mode form. When mode3DatesStale is true, a warning dialog first lists the stale dates so
 * the user can purge them, and the settings dialog always follows. The settings form pairs a month
 * view bound to mode3Dates with a list of the same dates, flags a chosen country's holidays in
 * both, and offers the cascade mode. Finishing copies mode3Dates and mode3Cascade to the parent.
 */
package com.welvotor.phoenix.commands;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.DisplayValueProviderListRenderer;
import com.welvotor.phoenix.common.ui.PhoenixMonthView;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;
import com.welvotor.phoenix.common.ui.binding.PhoenixMonthViewBinding;
import com.welvotor.phoenix.scheduling.ModeEnum;
import com.welvotor.phoenix.util.CountryHolidayHelper;
import com.welvotor.phoenix.util.XMLConfiguration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.dialog.FormBackedDialogPage;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;
import org.springframework.richclient.list.TextValueListRenderer;

public class EditHolidayModeSettingsCommand extends ActionCommand {

	// Child form model of the change mode form, from which we get the current state; our changes
	// are committed back into the mode3 dates of the parent.
	private FormModel formModel = null;
	/**
	 * Form model supplied at construction; it must be non-null, and it receives the mode3Dates and
	 * mode3Cascade values when the settings dialog finishes.
	 */
	private HierarchicalFormModel parentFormModel = null;
	
	public EditHolidayModeSettingsCommand(HierarchicalFormModel formModel) {
		super("editHolidayModeSettingsCommand");
		this.parentFormModel = formModel;
	}
	
	/**
	 * Both dialogs work on the same child model, so a purge committed in the first one changes the
	 * mode3Dates that the second one shows.
	 */
	protected void doExecuteCommand() {
		if(parentFormModel == null) {
			throw new UnsupportedOperationException("EditHolidayModeSettingsCommand has not been initialized!");
		}
		
		// Create the form model for the child form.
		formModel = FormModelHelper.createChildPageFormModel(parentFormModel, "ChangeModeForm");
		
		// Check if we have any stale dates. If so, we need to show the purge dialog.
		if(Boolean.TRUE.equals(formModel.getValueModel("mode3DatesStale").getValue())) {
			// Yes commits the purge of the selected stale dates and No reverts the child form; in
			// both cases the settings dialog below still opens.
			new ApplicationDialog() {
				private AbstractForm form;
				
				@Override
				protected JComponent createDialogContentPane() {
					this.setTitle(getMessage("WARNING"));
					form = new StaleHolidaysForm(formModel);
					
					return new FormBackedDialogPage(form).getControl();
				}
				
				@Override
				protected String getFinishCommandId() {
					return "Button_YES";
				}
				
				@Override
				protected String getCancelCommandId() {
					return "Button_No";
				}
				
				@Override
				protected boolean onFinish() {
					form.commit();
					return true;
				}
				
				@Override
				protected void onCancel() {
					form.revert();
					super.onCancel();
				}
			}.showDialog();
		}
		
		new ApplicationDialog() {
			private AbstractForm form;

			@Override
			protected JComponent createDialogContentPane() {
				this.setTitle(getMessage("Holiday_Settings"));
				form = new HolidaySettingsForm(formModel);
				return new FormBackedDialogPage(form).getControl();
			}

			@Override
			protected boolean onFinish() {
				// The parent receives the child's current values by property name; mode3Cascade
				// can only be one of the two mode values offered by the combo box.
				parentFormModel.getValueModel("mode3Dates").setValue(form.getValueModel("mode3Dates").getValue());
				parentFormModel.getValueModel("mode3Cascade").setValue(form.getValueModel("mode3Cascade").getValue());
				
				form.commit();
				return true;
			}

			@Override
			protected void onCancel() {
				form.revert();
				super.onCancel();
			}
		}.showDialog();
	}
	
	
	
	//========================================================
	//  Purge form for prompting user after dates in objects
	//      have become stale.
	//========================================================
	private class StaleHolidaysForm extends AbstractForm {
		/**
		 * Lists the stale dates; its selection decides which of them the purge removes.
		 */
		private JList staleList;
		
		public StaleHolidaysForm(FormModel formModel) {
			super(formModel);
		}
		
		@Override
		protected JComponent createFormControl() {
			ComponentFactory componentFactory = this.getComponentFactory();
			
			MiGLayoutBuilder builder = new MiGLayoutBuilder();
			
			builder.add(componentFactory.createLabel("PURGE_OLD_HOLIDAYS_TEXT1"));
			builder.row();
			
			@SuppressWarnings("unchecked")
			Collection<java.util.Date> staleDates = (Collection<java.util.Date>)getValue("staleMode3Dates");
			
			staleList = new JList(staleDates.toArray());
			staleList.setCellRenderer(new HolidayListRenderer());
			// Every stale date starts selected, so answering Yes without changes purges them all,
			// while deselecting a date keeps it.
			staleList.getSelectionModel().addSelectionInterval(0, staleList.getModel().getSize()-1);
			
			builder.add(componentFactory.createScrollPane(staleList),"growx, growy");
			
			builder.row();
			builder.add(FormHelper.createHTMLLabel(getMessage("PURGE_OLD_HOLIDAYS_TEXT2"), 300));
			
			return builder.getPanel();
		}
		
		/**
		 * Replaces AbstractForm's commit by writing a filtered copy of mode3Dates directly into
		 * its value model. For example, with dates A, B and C and only A selected in the stale
		 * list, the model is set to a new list holding B and C; removeAll also drops any
		 * duplicates of A.
		 */
		public void commit() {
			// Remove all elements which are actually stale.
			ValueModel datesValueModel = getValueModel("mode3Dates");
			@SuppressWarnings("unchecked")
			Collection<Object> allDates = (Collection<Object>)datesValueModel.getValue();
			
			// Filtering a copy leaves the collection held by the value model untouched until the
			// new list is set.
			List<Object> newDates = new ArrayList<Object>(allDates);
			List<Object> statleDates = Arrays.asList(staleList.getSelectedValues());
			
			newDates.removeAll(statleDates);
			
			datesValueModel.setValue(newDates);
		}		
	}
	
	

	//========================================================
	// Holiday settings form, this is the main form which
	// allows the user to modify the holiday settings
	//========================================================
	private class HolidaySettingsForm extends AbstractForm {
		private JList list;
		private HolidayListRenderer listRenderer;
		private JComboBox countryComboBox;
		private PhoenixMonthView monthView;

		public HolidaySettingsForm(FormModel formModel) {
			super(formModel);
		}

		/**
		 * Places the calendar and selected-dates panels side by side between two explanatory
		 * labels, followed by the mode3Cascade combo box, which is limited to the first two mode
		 * names.
		 */
		protected JComponent createFormControl() {
			// layout the panel
			SwingBindingFactory bindingFactory = new SwingBindingFactory(getFormModel());
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 20");

			builder.add(FormHelper.createHTMLLabel(getMessage("SCHED_MODES_SETTINGS_TEXT1"), 600), "spanx");
			builder.row();
			builder.add(createCalendarComponent(), "growx, growy");
			builder.add(createSelectedComponent(), "growx, growy");
			builder.row();
			builder.add(FormHelper.createHTMLLabel(getMessage("SCHED_MODES_SETTINGS_TEXT2"), 600), "spanx");
			builder.row();

			Binding binding = bindingFactory.createBoundComboBox("mode3Cascade", new ModeEnum[] { ModeEnum.MODENAME1,
					ModeEnum.MODENAME2 });
			((JComboBox) binding.getControl()).setRenderer(new DisplayValueProviderListRenderer());
			builder.add(binding, "split2, spanx", "");

			JComponent form = builder.getForm();
			form.validate();

			// Render the flagged dates once both the month view and the list renderer exist
			updateFlaggedDates();

			return form;
		}

		/**
		 * Builds the country selector, the populate button and the month view bound to mode3Dates;
		 * the populate button only flags holidays and stores the choice, and it adds no dates.
		 */
		private JComponent createCalendarComponent() {
			ComponentFactory componentFactory = getComponentFactory();

			MiGLayoutBuilder builder = new MiGLayoutBuilder("", "[grow][]");

			builder.add(componentFactory.createLabel("POPULATE_CALENDAR_HOLIDAYS"), "spanx");
			builder.row();

			this.countryComboBox = new JComboBox(CountryHolidayHelper.getCountryHolidayKeys());
			// The country used last time is restored from user settings; when none is stored, or
			// the stored value is empty, the first country is selected.
			String lastSelected = XMLConfiguration.getUserSettings().get("userSettings/lastHolidaySelection");
			if (null != lastSelected && lastSelected.length() > 0)
				countryComboBox.setSelectedItem(lastSelected);
			else
				countryComboBox.setSelectedIndex(0);

			countryComboBox.setRenderer(new PropertiesListRenderer());
			builder.add(countryComboBox, "growx");

			JButton populateButton = componentFactory.createButton("Button_Populate");
			populateButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String lastSelected = (String) countryComboBox.getSelectedItem();
					XMLConfiguration.getUserSettings().set("userSettings/lastHolidaySelection", lastSelected);

					updateFlaggedDates();
				}
			});
			builder.add(populateButton, "wmin button");
			builder.row("20");
			// The month view is this binding's control, so dates picked in it edit mode3Dates.
			Binding binding = new PhoenixMonthViewBinding(getFormModel(), "mode3Dates", false);
			monthView = (PhoenixMonthView) binding.getControl();
			builder.add(monthView, "spanx");

			builder.addTitleBorder("Calendar");
			return builder.getPanel();
		}

		/**
		 * Looks up the selected country's holidays as a date-to-name map and hands the same map to
		 * the month view for flagging and to the list renderer for labels. The list is repainted
		 * because replacing the renderer's map does not redraw the visible rows by itself.
		 */
		private void updateFlaggedDates() {
			String lastSelected = (String) countryComboBox.getSelectedItem();
			Map<Date, String> flaggedDates = CountryHolidayHelper.getHolidays(lastSelected);
			monthView.setFlaggedDates(flaggedDates);
			
			listRenderer.setHolidayMap(flaggedDates);
			list.repaint();
		}

		/**
		 * Builds the list of chosen dates with a remove button that is enabled only while at least
		 * one row is selected.
		 */
		private JComponent createSelectedComponent() {
			ComponentFactory componentFactory = getComponentFactory();
			MiGLayoutBuilder builder = new MiGLayoutBuilder("fill", "", "[][grow][]");

			builder.add(componentFactory.createLabel("SELECT DAYS TEXT"));
			builder.row();

			list = new JList(new DefaultListModel());
			// The list mirrors mode3Dates: this listener rebuilds it whenever the value changes,
			// and the call below fills it once at the start.
			getValueModel("mode3Dates").addValueChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					updateList();
				}
			});
			updateList();

			listRenderer = new HolidayListRenderer();
			list.setCellRenderer(listRenderer);

			builder.add(new JScrollPane(list), "growx, growy");
			builder.row();
			final JButton removeButton = componentFactory.createButton("REMOVE");

			list.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					removeButton.setEnabled(list.getSelectedIndices().length > 0);
				}
			});

			// Removal goes through the month view, which is bound to mode3Dates, instead of
			// editing the list model; the list only changes when mode3Dates does.
			removeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Object[] dates = list.getSelectedValues();
					for (Object date : dates) {
						monthView.removeSelectedDate((java.util.Date) date);
					}
				}
			});
			removeButton.setEnabled(list.getSelectedIndices().length > 0);
			builder.add(removeButton, "wmin button");
			builder.row();

			builder.addTitleBorder("Selected_Dates");
			return builder.getPanel();
		}

		private void updateList() {
			DefaultListModel listModel = (DefaultListModel) list.getModel();
			// From here on, list names this local list of dates, not the JList field; the list
			// model was taken from the field first.
			List<java.util.Date> list = (List<java.util.Date>) getValue("mode3Dates");

			listModel.clear();
			for (java.util.Date date : list) {
				listModel.addElement(date);
			}
		}
	}
	
	
	
	// =======================================================
	// Implement a list renderer for holiday custom dates.
	// Will append the holiday name (if any) directly after
	// the date for easy presentation.
	// =======================================================
	private class HolidayListRenderer extends TextValueListRenderer {
		/**
		 * Shows dates as day/month/year. For example, a date on the fifth of March appears as
		 * 05/03 and its four-digit year, followed by " - " and the holiday name when the map holds
		 * that date.
		 */
		private final DateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		private Map<Date, String> holidayMap = new HashMap<Date, String>();

		@Override
		protected String getTextValue(Object value) {
			Date date = (Date) value;
			String display = format.format(date);

			// The lookup relies on Date equality, so a holiday is named only when its date matches
			// the row's date to the millisecond.
			if (holidayMap.containsKey(date)) {
				display += " - " + holidayMap.get(date);
			}

			return display;
		}

		public void setHolidayMap(Map<Date, String> holidayMap) {
			this.holidayMap = holidayMap;
		}
	}
	
}
