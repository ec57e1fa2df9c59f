/*
 * Wraps a SwingX month calendar in a panel that has its own previous/next buttons and a centred
 * month-and-year title, and hides the calendar's built-in header and navigation through a custom
 * UI delegate. The constructor builds the controls first and then configures the calendar. Every
 * public method forwards to the one month view, whose first displayed day drives the title.
 * Flagged days are kept in a map from start-of-day dates to text, and a mouse-motion listener
 * reads it to show that text as a tooltip over the hovered day. In multi-selection mode, the
 * selection model turns setSelectionInterval into a toggle.
 */
package com.welvotor.phoenix.common.ui;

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
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXMonthView;
import org.jdesktop.swingx.calendar.CalendarUtils;
import org.jdesktop.swingx.calendar.DateSelectionModel;
import org.jdesktop.swingx.calendar.DefaultDateSelectionModel;
import org.jdesktop.swingx.event.DateSelectionListener;
import org.jdesktop.swingx.plaf.basic.BasicMonthViewUI;
import org.jdesktop.swingx.plaf.basic.CalendarRenderingHandler;

public class PhoenixMonthView extends JPanel
{
    private static final long	serialVersionUID	= 2971863380580714194L;

    private JButton				prevButton;
    private JButton				nextButton;
    private JLabel				monthLabel;
    private JXMonthView			monthView;
    /**
     * True keeps the month view's default selection model; false installs the toggling model.
     */
    private boolean				singleSelection;
    /**
     * setFlaggedDates normalises these keys to the start of their day, and the month view gets
     * this same key set as its flagged dates.
     */
    private Map<Date, String>	flaggedMap			= new HashMap<Date, String>();

    /**
     * Formats the first displayed day as the full month name and four-digit year for the title
     * label.
     */
    private final DateFormat	titleFormatter		= new SimpleDateFormat("MMMM yyyy");

    public PhoenixMonthView()
    {
	// Defaults to single selection.
	this(true);
    }

    public PhoenixMonthView(boolean singleSelection)
    {
	// Zero insets and fill let the calendar row take all spare space.
	super(new MigLayout("ins 0, fill"));
	this.singleSelection = singleSelection;
	setOpaque(false);
	// createControls must run first, because it creates the month view that initializeMonthView
	// configures.
	createControls();
	initializeMonthView();
    }

    public void addDateSelectionListener(DateSelectionListener l)
    {
	// Registers on the selection model current at call time; the constructor has already installed
	// any toggle model before a caller can get here.
	monthView.getSelectionModel().addDateSelectionListener(l);
    }

    private void createControls()
    {

	// Created before updateMonthLabel runs, since that method reads this view's first displayed
	// day.
	monthView = new JXMonthView();

	prevButton = new JButton("<<");
	prevButton.setOpaque(false);
	prevButton.addActionListener(new PrevMonthAction());

	nextButton = new JButton(">>");
	nextButton.setOpaque(false);
	nextButton.addActionListener(new NextMonthAction());

	// The placeholder text is replaced by the next call.
	monthLabel = new JLabel("MONTH HERE", SwingConstants.CENTER);
	updateMonthLabel();
	monthLabel.setFont(new Font("Tahoma", Font.PLAIN, 14));

	// Both buttons push horizontally so the label sits between them; the calendar goes on its own
	// row spanning all columns.
	add(prevButton, "wmin 50, pushx");
	add(monthLabel,"");
	add(nextButton, "wmin 50, right, pushx");
	add(monthView, "newline, growx, growy, spanx");
    }

    @SuppressWarnings("serial")
	private void initializeMonthView()
    {
	monthView.setOpaque(false);
        
        if(!singleSelection)
        {
            //Set selection mode to MULTIPLE_INTERVAL_SELECTION
            monthView.setSelectionModel(new ToggleDateSelectionModel());
        }
	// The UI is installed before the listener sweep below, so the sweep also removes motion
	// listeners installed along with the UI.
	monthView.setUI(new PhoenixMonthViewUI());
	monthView.setTraversable(true);
	// Removing every motion listener drops drag handling and leaves only the tooltip listener
	// added next.
	for (MouseMotionListener l : monthView.getMouseMotionListeners())
	{
	    monthView.removeMouseMotionListener(l);
	}
	monthView.addMouseMotionListener(new MouseMotionListener()
	{
	    @Override
	    public void mouseDragged(MouseEvent e)
	    {
	    }

	    @Override
	    public void mouseMoved(MouseEvent e)
	    {
		// The hovered day is looked up in flaggedMap by exact Date equality, which is why
		// setFlaggedDates normalises keys to the start of day.
		Date date = monthView.getDayAtLocation(e.getX(), e.getY());
		if (monthView.isFlaggedDate(date))
		{
		    monthView.setToolTipText(flaggedMap.get(date));
		}
		else
		{
		    // Clears the tooltip when the pointer leaves a flagged day, so stale text is not
		    // shown.
		    monthView.setToolTipText(null);
		}
	    }

	});

    }

    public void setSelectedDates(Collection<Date> dates)
    {
	// Each date becomes a one-day interval. addSelectionInterval is called directly, so with the
	// toggle model these dates are added, not toggled.
	monthView.clearSelection();
	for (Date d : dates)
	{
	    monthView.addSelectionInterval(d, d);
	}
    }

    public void setSelectedDate(Date date)
    {
	monthView.clearSelection();
	monthView.addSelectionInterval(date, date);
    }

    public List<Date> getSelectedDates()
    {
	// The copy lets callers change the list without touching the view's selection.
	return new ArrayList<Date>(monthView.getSelection());
    }

    public Date getSelectedDate()
    {
	return monthView.getSelectionDate();
    }

    public void removeSelectedDate(Date date)
    {
	// Removes just that one day from the selection.
	monthView.removeSelectionInterval(date, date);
    }

    public void setTimeZone(TimeZone timeZone)
    {
	monthView.setTimeZone(timeZone);
    }

    /**
     * Map of Dates to text that will be stored. Dates are copied and alter to start at
     * the start of day, as with CalendarUtils.startOfDay(cal)
     * @param flaggedMap
     */
    public void setFlaggedDates(Map<Date, String> flaggedMap)
    {
	// Old flags are discarded first, so the new map replaces the old one instead of merging with
	// it.
	this.flaggedMap.clear();
	// One Calendar is reused for all keys; getTime returns a new Date on each call, so the stored
	// keys are separate objects.
	Calendar cal = Calendar.getInstance();
	for (Date date : flaggedMap.keySet())
	{
	    String flagText = flaggedMap.get(date);
	    cal.setTime(date);
	    // Example: a date at 15:30 becomes the same day at 00:00:00.000 in the default time zone.
	    // Two input dates on the same day collapse to one key, and the last one iterated wins.
	    CalendarUtils.startOfDay(cal);
	    this.flaggedMap.put(cal.getTime(), flagText);
	}

	monthView.setFlaggedDates(this.flaggedMap.keySet().toArray(new Date[]
	{}));
    }

    private class PrevMonthAction implements ActionListener
    {

	@Override
	public void actionPerformed(ActionEvent e)
	{
	    Date lowerBound = monthView.getLowerBound();
	    // Moves back only when there is no lower bound or the bound lies before the first
	    // displayed day; if the bound is that day or later, the click does nothing.
	    if (lowerBound == null || lowerBound.before(monthView.getFirstDisplayedDay()))
	    {
		Calendar cal = monthView.getCalendar();
		cal.add(Calendar.MONTH, -1);
		monthView.setFirstDisplayedDay(cal.getTime());
		// The label is refreshed after the move so it names the newly shown month.
		updateMonthLabel();
	    }
	}
    }

    private class NextMonthAction implements ActionListener
    {

	@Override
	public void actionPerformed(ActionEvent e)
	{
	    Date upperBound = monthView.getUpperBound();
	    // Moves forward only when there is no upper bound or the bound lies after the last
	    // displayed day.
	    if (upperBound == null || upperBound.after(monthView.getLastDisplayedDay()))
	    {
		Calendar cal = monthView.getCalendar();
		cal.add(Calendar.MONTH, 1);
		monthView.setFirstDisplayedDay(cal.getTime());
		updateMonthLabel();
	    }
	}
    }

    private class PhoenixMonthViewUI extends BasicMonthViewUI
    {
	/**
	 * One renderer instance is returned for every request.
	 */
	private PhoenixCalendarRenderer	renderer	= new PhoenixCalendarRenderer();

	@Override
	protected CalendarRenderingHandler createRenderingHandler()
	{
	    return renderer;
	}

	@Override
	protected void paintDaysOfWeekSeparator(Graphics g, Calendar month)
	{
	    // do nothing
	}

	@Override
	protected int getTraversableGridPositionAtLocation(int x, int y)
	{
	    // Returning -1 for every location means no point counts as a built-in navigation area, so
	    // only the panel's buttons change the month.
	    return -1;
	}

	@Override
	protected int getMonthHeaderHeight()
	{
	    // Zero height removes the built-in month header; the panel's label takes its place.
	    return 0;
	}
    }
    
    //SelectionModel that allows toggling of selected dates in days of the month
    private class ToggleDateSelectionModel extends DefaultDateSelectionModel
    {
	public ToggleDateSelectionModel()
	{
	    // Multiple intervals let toggled days be scattered across the month.
	    setSelectionMode(DateSelectionModel.SelectionMode.MULTIPLE_INTERVAL_SELECTION);
	}
        
	@Override
	public void setSelectionInterval(Date startDate, Date endDate)
	{
	    // Only startDate is checked: if it is unselected the whole interval is added, otherwise
	    // the whole interval is removed. Example: a call on a selected day deselects it, and a
	    // second call reselects it.
	    if (!isSelected(startDate))
	    {
		super.addSelectionInterval(startDate, endDate);
	    }
	    else
	    {
		super.removeSelectionInterval(startDate, endDate);
	    }
	}
    }

    private void updateMonthLabel()
    {
	monthLabel.setText(titleFormatter.format(monthView.getFirstDisplayedDay()));
    }

    public boolean isSingleSelection()
    {
	return this.singleSelection;
    }
}
