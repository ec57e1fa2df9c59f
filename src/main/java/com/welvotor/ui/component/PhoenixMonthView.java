package com.welvotor.ui.component;

import com.welvotor.ui.component.renderer.PhoenixCalendarRenderer;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXMonthView;
import org.jdesktop.swingx.calendar.CalendarUtils;
import org.jdesktop.swingx.calendar.DateSelectionModel;
import org.jdesktop.swingx.calendar.DefaultDateSelectionModel;
import org.jdesktop.swingx.event.DateSelectionListener;
import org.jdesktop.swingx.plaf.basic.BasicMonthViewUI;
import org.jdesktop.swingx.plaf.basic.CalendarRenderingHandler;

/**
 * Basically a copy of JXMonthView, but with a far prettier UI (by default) and added things like going to the next and previous month.
 * 
 */
public class PhoenixMonthView extends JPanel {
	private static final long serialVersionUID = 2971863380580714194L;

	private Map<Date, String> flaggedMap = new HashMap<Date, String>();

	private final DateFormat titleFormatter = new SimpleDateFormat("MMMM yyyy");

	private JButton prevButton;
	private JButton nextButton;
	private JLabel monthLabel;
	private JXMonthView monthView;

	private boolean singleSelection;

	public PhoenixMonthView() {
		this(true);
	}

	public PhoenixMonthView(boolean singleSelection) {
		super(new MigLayout("ins 0, fill"));

		this.singleSelection = singleSelection;

		setOpaque(false);

		createControls();
		initializeMonthView();
	}

	public void addDateSelectionListener(DateSelectionListener l) {
		monthView.getSelectionModel().addDateSelectionListener(l);
	}

	private void createControls() {
		monthView = new JXMonthView();

		prevButton = new JButton("<<");
		this.prevButton.setOpaque(false);
		this.prevButton.addActionListener(new PrevMonthAction());

		this.nextButton = new JButton(">>");
		this.nextButton.setOpaque(false);
		this.nextButton.addActionListener(new NextMonthAction());

		this.monthLabel = new JLabel("MONTH HERE", JLabel.CENTER);
		updateMonthLabel();
		this.monthLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));

		this.add(this.prevButton, "wmin 50, pushx");
		this.add(this.monthLabel, "");
		this.add(this.nextButton, "wmin 50, right, pushx");
		this.add(this.monthView, "newline, growx, growy, spanx");
	}

	private void initializeMonthView() {
		monthView.setOpaque(false);

		// allow for multiple selection to toggle.
		if (!singleSelection) {
			// Only the multiple-selection view toggles; the single-selection view keeps the
			// default model.
			monthView.setSelectionModel(new ToggleDateSelectionModel());
		}

		monthView.setUI(new PhoenixMonthViewUI());
		monthView.setTraversable(true);

		// The default motion listeners are removed before adding our own, so only this listener
		// sets tool tips.
		for (MouseMotionListener l : monthView.getMouseMotionListeners()) {
			monthView.removeMouseMotionListener(l);
		}
		monthView.addMouseMotionListener(new MouseMotionListener() {
			@Override
			public void mouseDragged(MouseEvent e) {
			}

			/**
			 * Checks to see if there are tool tips available. If not, no message is displayed.
			 */
			@Override
			public void mouseMoved(MouseEvent e) {
				Date date = monthView.getDayAtLocation(e.getX(), e.getY());

				// Tool tips are looked up by the start-of-day keys that setFlaggedDates stores, so
				// the day returned here must match those keys.
				if (monthView.isFlaggedDate(date)) {
					monthView.setToolTipText(flaggedMap.get(date));
				} else {
					monthView.setToolTipText(null);
				}
			}
		});
	}

	/**
	 * Sets the list of dates as, well, selected.
	 * 
	 * @param dates
	 *            Collection of dates.
	 */
	public void setSelectedDates(Collection<Date> dates) {
		monthView.clearSelection();
		for (Date d : dates) {
			monthView.addSelectionInterval(d, d);
		}
	}

	/**
	 * Sets the selected date in the month view, if it is selectable.
	 * 
	 * @param date
	 *            Date to set as selected.
	 */
	public void setSelectedDate(Date date) {
		monthView.clearSelection();
		monthView.addSelectionInterval(date, date);
	}

	/**
	 * Gets a list of selected dates from the month view.
	 * 
	 * @return list of selected dates, or empty list.
	 */
	public List<Date> getSelectedDates() {
		return new ArrayList<Date>(this.monthView.getSelection());
	}

	/**
	 * Gets a single date (the first date found), or null.
	 * 
	 * @return The date found, or null if none are found.
	 */
	public Date getSelectedDate() {
		return this.monthView.getSelectionDate();
	}

	public void removeSelectedDate(Date date) {
		monthView.removeSelectionInterval(date, date);
	}

	public void setTimeZone(TimeZone timeZone) {
		monthView.setTimeZone(timeZone);
	}

	/**
	 * Must be called after the time zone is set (for calendar's current by default)
	 * 
	 * @param flaggedMap
	 */
	public void setFlaggedDates(Map<Date, String> flaggedMap) {
		this.flaggedMap.clear();

		// The local default calendar gives the start of day; this is why the month view time zone
		// must be set first, or keys can land on a different day than the view shows.
		Calendar cal = Calendar.getInstance();
		for (Date date : flaggedMap.keySet()) {
			String str = flaggedMap.get(date);
			cal.setTime(date);
			CalendarUtils.startOfDay(cal);
			// Dates that fall on the same day collapse to one key, and the last text read for that
			// day wins.
			this.flaggedMap.put(cal.getTime(), str);
		}

		this.monthView.setFlaggedDates(this.flaggedMap.keySet().toArray(new Date[0]));
	}

	private void updateMonthLabel() {
		this.monthLabel.setText(this.titleFormatter.format(this.monthView.getFirstDisplayedDay()));
	}

	private class PrevMonthAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			Date lowerBound = monthView.getLowerBound();

			// Moves back only when the first shown day is after the lower bound, so a view already
			// at its bound stays put.
			if (lowerBound == null || lowerBound.before(monthView.getFirstDisplayedDay())) {
				// The month view calendar is moved back one month and used as the new first day;
				// the label is refreshed after it, since it reads the first shown day.
				Calendar cal = monthView.getCalendar();
				cal.add(Calendar.MONTH, -1);
				monthView.setFirstDisplayedDay(cal.getTime());

				updateMonthLabel();
			}
		}
	}

	private class NextMonthAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			Date upperBound = monthView.getUpperBound();

			// Moves forward only while the upper bound lies after the last shown day; a null bound
			// means no limit.
			if (upperBound == null || upperBound.after(monthView.getLastDisplayedDay())) {
				Calendar cal = monthView.getCalendar();
				cal.add(Calendar.MONTH, 1);
				monthView.setFirstDisplayedDay(cal.getTime());

				updateMonthLabel();
			}
		}
	}

	/**
	 * Custom Month View UI that uses the PhoenixCalendarRenderer.
	 * 
	 */
	private class PhoenixMonthViewUI extends BasicMonthViewUI {
		private PhoenixCalendarRenderer renderer = new PhoenixCalendarRenderer();

		protected CalendarRenderingHandler createRenderingHandler() {
			return renderer;
		}

		// we do not want the separator below the day of week row.
		protected void paintDaysOfWeekSeparator(Graphics g, Calendar month) {
		}

		// no traversable grid positions exist.
		@Override
		protected int getTraversableGridPositionAtLocation(int x, int y) {
			// A value of -1 reports no grid position at any point, so clicks never hit traversal
			// areas because the header is hidden.
			return -1;
		}

		// we don't need this height.
		@Override
		protected int getMonthHeaderHeight() {
			return 0;
		}
	}

	/**
	 * A date selection model that toggles dates on selection, to support rapid selection and unselection of dates. It is used when the view is not
	 * created for single selection.
	 * 
	 */
	private class ToggleDateSelectionModel extends DefaultDateSelectionModel {
		public ToggleDateSelectionModel() {
			setSelectionMode(DateSelectionModel.SelectionMode.MULTIPLE_INTERVAL_SELECTION);
		}

		@Override
		public void setSelectionInterval(Date startDate, Date endDate) {
			// not selected
			if (!isSelected(startDate)) {
				super.addSelectionInterval(startDate, endDate);
			}
			// already selected
			else {
				super.removeSelectionInterval(startDate, endDate);
			}
		}
	}

	public boolean isSingleSelection() {
		return singleSelection;
	}
}
