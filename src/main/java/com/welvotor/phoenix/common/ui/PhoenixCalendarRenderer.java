/*
 * Supplies the component drawn in each cell of a SwingX month view. Seven labels are built once
 * with fixed font, colour and border, and each call picks one by cell state, sets its text and
 * returns it, so one label instance serves many cells. Selection outranks flagging, and today's
 * date only changes colour, weight or border within those cases.
 */
package com.welvotor.phoenix.common.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.JXMonthView;
import org.jdesktop.swingx.plaf.basic.CalendarRenderingHandler;
import org.jdesktop.swingx.plaf.basic.CalendarState;

public class PhoenixCalendarRenderer implements CalendarRenderingHandler {
	/**
	 * Patterns format day of month, short weekday name and week of year. They use the default
	 * locale, since setLocale leaves them unchanged.
	 */
	private DateFormat dayFormatter = new SimpleDateFormat("d");
	private DateFormat weekDayFormatter = new SimpleDateFormat("EE");
	private DateFormat weekOfYearFormatter = new SimpleDateFormat("w");
	
	/**
	 * Smaller insets are used inside the etched border of selected cells and for today's
	 * unselected, unflagged cell. Other cells use the larger insets.
	 */
	private Insets ETCHED_BORDER_INSETS = new Insets(4, 8, 4, 8);
	private Insets BORDER_INSETS = new Insets(6, 11, 6, 11);
	
	private JLabel weekDayLabel;
	private JLabel normalLabel;
	private JLabel normalTodayLabel;
	private JLabel flaggedLabel;
	private JLabel flaggedTodayLabel;
	private JLabel selectedLabel;
	private JLabel selectedTodayLabel;

	public PhoenixCalendarRenderer() {
		weekDayLabel = new JLabel("", SwingConstants.CENTER);
		weekDayLabel.setOpaque(false);

		normalLabel = new JLabel("", SwingConstants.CENTER);
		initializeLabel(normalLabel, false, false, false);

		normalTodayLabel = new JLabel("", SwingConstants.CENTER);
		initializeLabel(normalTodayLabel, false, false, true);

		flaggedLabel = new JLabel("", SwingConstants.CENTER);
		initializeLabel(flaggedLabel, false, true, false);

		flaggedTodayLabel = new JLabel("", SwingConstants.CENTER);
		initializeLabel(flaggedTodayLabel, false, true, true);

		selectedLabel = new JLabel("", SwingConstants.CENTER);
		initializeLabel(selectedLabel, true, false, false);

		selectedTodayLabel = new JLabel("", SwingConstants.CENTER);
		initializeLabel(selectedTodayLabel, true, false, true);
	}

	/**
	 * Every label starts at 13.5 pt. Selected and flagged labels, and today's plain label, are
	 * bold. Colours are blue or green when selected, grey or green when flagged, and dark blue or
	 * dark green otherwise, with green marking today.
	 */
	private void initializeLabel(JLabel label, boolean isSelected, boolean isFlagged, boolean isToday) {
		label.setOpaque(false);
		label.setFont(label.getFont().deriveFont(13.5f));

		Color fontColour;

		if (isSelected) {
			label.setFont(label.getFont().deriveFont(Font.BOLD));
			fontColour = (isToday) ? new Color(0, 207, 0) : new Color(0, 0, 255);

			// Only selected cells get an etched outline, padded inside by the smaller insets.
			Border outside = BorderFactory.createEtchedBorder();
			EmptyBorder inside = new EmptyBorder(ETCHED_BORDER_INSETS);
			label.setBorder(new CompoundBorder(outside, inside));
		} else if (isFlagged) {
			fontColour = (isToday) ? new Color(0, 207, 0) : new Color(127, 127, 127);
			label.setFont(label.getFont().deriveFont(Font.BOLD));
			label.setBorder(new EmptyBorder(BORDER_INSETS));
		} else {
			fontColour = (isToday) ? new Color(0, 127, 0) : new Color(0, 0, 95);
			if (isToday) {
				label.setFont(label.getFont().deriveFont(Font.BOLD));
				label.setBorder(new EmptyBorder(ETCHED_BORDER_INSETS));
			} else {
				label.setBorder(new EmptyBorder(BORDER_INSETS));
			}

		}

		label.setForeground(fontColour);
	}

	public JComponent prepareRenderingComponent(JXMonthView monthView, Calendar calendar, CalendarState state) {
		JLabel label = null;
		// Leading and trailing days from neighbouring months take the same path as in-month days,
		// so they are styled the same.
		if (state == CalendarState.IN_MONTH || state == CalendarState.TODAY || state == CalendarState.TRAILING || state == CalendarState.LEADING) {
			boolean isSelected = monthView.isSelected(calendar.getTime());
			boolean isFlagged = monthView.isFlaggedDate(calendar.getTime());
			boolean isToday = (state == CalendarState.TODAY);

			if (isSelected) {
				label = (isToday) ? selectedTodayLabel : selectedLabel;
			} else if (isFlagged) {
				label = (isToday) ? flaggedTodayLabel : flaggedLabel;
			} else {
				label = (isToday) ? normalTodayLabel : normalLabel;
			}

			// Text is the day of month without padding, e.g. "7".
			label.setText(dayFormatter.format(calendar.getTime()));
		} else {
			// Week numbers, weekday names and the title all share the single header label, and the
			// title is left blank. Any state not listed returns null.
			if (state == CalendarState.WEEK_OF_YEAR) {
				label = weekDayLabel;
				label.setText(weekOfYearFormatter.format(calendar.getTime()));
			} else if (state == CalendarState.DAY_OF_WEEK) {
				label = weekDayLabel;
				label.setText(weekDayFormatter.format(calendar.getTime()));
			} else if (state == CalendarState.TITLE) {
				label = weekDayLabel;
				label.setText("");
			}
		}
		return label;
	}

	public void setLocale(Locale locale) {
		// locale changes are ignored
	}
}
