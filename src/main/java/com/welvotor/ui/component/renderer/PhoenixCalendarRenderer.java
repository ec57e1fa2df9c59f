/*
 * Paints the cells of a SwingX month view with seven reused labels: six day labels styled once in
 * the constructor (selected, flagged or plain, each with a today variant) and one plain label
 * shared by week numbers, weekday names and the title. prepareRenderingComponent picks a label by
 * state, writes the cell's text into it and returns it, so the same label instance serves every
 * cell of its style. Dates are formatted with the default locale, since setLocale ignores its
 * argument.
 */
package com.welvotor.ui.component.renderer;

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
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.JXMonthView;
import org.jdesktop.swingx.plaf.basic.CalendarRenderingHandler;
import org.jdesktop.swingx.plaf.basic.CalendarState;

public class PhoenixCalendarRenderer implements CalendarRenderingHandler {
	/**
	 * These patterns give the day of the month without padding, a short weekday name and the week
	 * of the year.
	 */
	private DateFormat dayFormatter = new SimpleDateFormat("d");
	private DateFormat weekDayFormatter = new SimpleDateFormat("EE");
	private DateFormat weekOfYearFormatter = new SimpleDateFormat("w");

	/**
	 * Smaller inner padding, used inside the etched border of selected days and for an unselected,
	 * unflagged today.
	 */
	private Insets ETCHED_BORDER_INSETS = new Insets(4, 8, 4, 8);
	private Insets BORDER_INSETS = new Insets(6, 11, 6, 11);

	private JLabel weekDayLabel = new JLabel("", JLabel.CENTER);

	private JLabel normalLabel = new JLabel("", JLabel.CENTER);
	private JLabel normalTodayLabel = new JLabel("", JLabel.CENTER);
	private JLabel flaggedLabel = new JLabel("", JLabel.CENTER);
	private JLabel flaggedTodayLabel = new JLabel("", JLabel.CENTER);
	private JLabel selectedLabel = new JLabel("", JLabel.CENTER);
	private JLabel selectedTodayLabel = new JLabel("", JLabel.CENTER);

	public PhoenixCalendarRenderer() {
		weekDayLabel.setOpaque(false);

		initializeLabel(normalLabel, false, false, false);
		initializeLabel(normalTodayLabel, false, false, true);
		initializeLabel(flaggedLabel, false, true, false);
		initializeLabel(flaggedTodayLabel, false, true, true);
		initializeLabel(selectedLabel, true, false, false);
		initializeLabel(selectedTodayLabel, true, false, true);
	}

	/**
	 * Selected beats flagged: a selected label gets bold text and an etched border whatever
	 * isFlagged says. Today is shown in a brighter green in the selected and flagged styles than
	 * in the plain style.
	 */
	private void initializeLabel(JLabel label, boolean isSelected, boolean isFlagged, boolean isToday) {
		label.setOpaque(false);
		label.setFont(label.getFont().deriveFont(13.5f));
		Color fontColour;

		if (isSelected) {
			label.setFont(label.getFont().deriveFont(Font.BOLD));
			fontColour = isToday ? new Color(0, 207, 0) : new Color(0, 0, 255);

			Border outside = BorderFactory.createEtchedBorder();
			EmptyBorder inside = new EmptyBorder(ETCHED_BORDER_INSETS);

			label.setBorder(new CompoundBorder(outside, inside));
		} else if (isFlagged) {
			fontColour = isToday ? new Color(0, 207, 0) : new Color(127, 127, 127);
			label.setFont(label.getFont().deriveFont(Font.BOLD));
			label.setBorder(new EmptyBorder(BORDER_INSETS));
		} else {
			fontColour = isToday ? new Color(0, 127, 0) : new Color(0, 0, 95);
			if (isToday) {
				label.setFont(label.getFont().deriveFont(Font.BOLD));
				label.setBorder(new EmptyBorder(ETCHED_BORDER_INSETS));
			} else {
				label.setBorder(new EmptyBorder(BORDER_INSETS));
			}
		}

		label.setForeground(fontColour);
	}

	public void setLocale(Locale locale) {
	}

	public JComponent prepareRenderingComponent(JXMonthView monthView, Calendar calendar, CalendarState state) {
		JLabel label = null;
		if ((state == CalendarState.IN_MONTH) || (state == CalendarState.TODAY) || (state == CalendarState.TRAILING)
				|| (state == CalendarState.LEADING)) {

			// Selection is checked before flagging, so a date that is both selected and flagged
			// gets a selected label.
			boolean isSelected = monthView.isSelected(calendar.getTime());
			boolean isFlagged = monthView.isFlaggedDate(calendar.getTime());
			boolean isToday = state == CalendarState.TODAY;

			if (isSelected) {
				label = isToday ? selectedTodayLabel : selectedLabel;
			} else if (isFlagged) {
				label = isToday ? flaggedTodayLabel : flaggedLabel;
			} else {
				label = isToday ? normalTodayLabel : normalLabel;
			}

			// E.g. the 5th of a month gives the text 5.
			label.setText(dayFormatter.format(calendar.getTime()));
		} else {
			// Week numbers, weekday names and the title share one label, and the title is left
			// blank; any other state returns null.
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

}
