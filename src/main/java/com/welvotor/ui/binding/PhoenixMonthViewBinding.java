package com.welvotor.ui.binding;

import com.welvotor.ui.component.PhoenixMonthView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;

import org.jdesktop.swingx.event.DateSelectionEvent;
import org.jdesktop.swingx.event.DateSelectionListener;
import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.support.CustomBinding;

/**
 * Binds a month view to a Date (single selection) or to a List of Dates; a date the user picks
 * also calls {@link #manualValueChanged()}.
 */
public class PhoenixMonthViewBinding extends CustomBinding {
	private final PhoenixMonthView monthView;

	/**
	 * True while the form value is shown, so the selection events this causes are not taken for
	 * the user's.
	 */
	private boolean showingValue = false;

	public PhoenixMonthViewBinding(FormModel formModel, String formPropertyPath, boolean isSingleSelection) {
		super(formModel, formPropertyPath, isSingleSelection ? Date.class : List.class);
		this.monthView = new PhoenixMonthView(isSingleSelection);
	}

	/**
	 * Called after the user picked a date; does nothing here.
	 */
	protected void manualValueChanged() {
	}

	@SuppressWarnings("unchecked")
	protected void valueModelChanged(Object newValue) {
		showingValue = true;
		if (monthView.isSingleSelection()) {
			monthView.setSelectedDate((Date) newValue);
		} else {
			monthView.setSelectedDates((List<Date>) newValue);
		}
		showingValue = false;
	}

	protected JComponent doBindControl() {
		valueModelChanged(getValue());
		monthView.addDateSelectionListener(new DateSelectionListener() {
			public void valueChanged(DateSelectionEvent ev) {
				if (showingValue) {
					return;
				}
				if (monthView.isSingleSelection()) {
					controlValueChanged(ev.getSelection().isEmpty() ? null : ev.getSelection().first());
				} else {
					controlValueChanged(new ArrayList<Date>(ev.getSelection()));
				}
				manualValueChanged();
			}
		});
		return monthView;
	}

	protected void enabledChanged() {
		monthView.setEnabled(fieldMetadata.isEnabled() && !fieldMetadata.isReadOnly());
	}

	protected void readOnlyChanged() {
		monthView.setEnabled(fieldMetadata.isEnabled() && !fieldMetadata.isReadOnly());
	}
}
