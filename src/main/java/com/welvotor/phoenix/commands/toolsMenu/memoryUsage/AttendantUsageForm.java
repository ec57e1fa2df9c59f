/*
 * Shows one box's auto-attendant greeting usage as a non-selectable list that wraps into columns.
 * Each entry shows an id, a name cut to a fixed length and a greeting time. The time is formatted
 * from milliseconds into seconds, minutes or hours, and any unit with a zero value is dropped.
 * MemoryUsageCommand builds it from the connected box's MemoryStats.
 */
package com.welvotor.phoenix.commands.toolsMenu.memoryUsage;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.FillWidthWrappingListCellRenderer;
import com.welvotor.phoenix.common.ui.NoListSelectionModel;
import com.welvotor.phoenix.model.AutoAttendantStats;

import java.awt.Component;
import java.awt.Font;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class AttendantUsageForm extends AbstractForm {
	private static Log logger = LogFactory.getLog(AttendantUsageForm.class);
	
	/**
	 * The given object is wrapped in a form model. It must expose an "autoAttendantStats" list
	 * property, as MemoryStats does.
	 */
	public AttendantUsageForm(Object memoryStats) {
		super(FormModelHelper.createFormModel(memoryStats, "AttendantUsageForm"));			
	}
	
    protected JComponent createFormControl() {    	
    	SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();

    	MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory,"ins 0 10 0 10, fill");
    	

    	Binding binding = bindingFactory.createBoundList("autoAttendantStats");
    	JList list = (JList) binding.getControl();	
    	
    	list.setOpaque(false);
    	NoListSelectionModel selectionModel = new NoListSelectionModel ();
    	list.setSelectionModel(selectionModel);
    	// With VERTICAL_WRAP and a set row count, entries fill a column from top to bottom and
    	// then start a new column.
    	list.setLayoutOrientation(JList.VERTICAL_WRAP);
    	list.setFixedCellHeight(20);
    	list.setVisibleRowCount(getRowWrap());
    	list.setCellRenderer(new FillWidthWrappingListCellRenderer(new AAUsageRenderer()));
    	
    	builder.addSingle(binding, "growx");
    	    	
    	builder.setBorder(FormHelper.createTitledBorder(getMessage("AA_TIME_USAGE")));
    	
        return builder.getForm();
    }    
    
    private int getRowWrap() {
		List<?> list = (List<?>) getValue("autoAttendantStats");
		// Fewer than 10 entries give 3 rows, otherwise 4. For example, 9 entries make 3 columns of
		// 3, while 10 entries make columns of 4, 4 and 2. A null list would throw here.
		if (list.size() < 10) {
			return 3;
		} else {
			return 4;
		}
	}

	/**
	 * A single label is reused for every cell. Each call resets its text before the label is
	 * returned.
	 */
	private class AAUsageRenderer extends JLabel implements ListCellRenderer {
    	private final int MAX_LABEL_LEN = 13;
    	
    	public AAUsageRenderer() {
    		setOpaque(false);
    		setFont(getFont().deriveFont(Font.BOLD));
    	}
    	

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			if(value instanceof AutoAttendantStats){
				AutoAttendantStats stat = (AutoAttendantStats) value;
				String timeStr = getTimeString(stat.getGreetingTime());
				
				String label = stat.getName();
				// Names longer than 13 characters are cut. "MainReception1" (14 characters)
				// becomes "MainReception..." (13 characters plus the dots).
				if(label.length() > MAX_LABEL_LEN){
					label = label.substring(0, MAX_LABEL_LEN) + "...";
				}

				setText(getMessage("AA_MEMORY_USAGE", new Object[]{stat.getId(), label, timeStr}));
			} else {
				// Any other value is still shown through its toString, so the list never renders
				// empty.
				logger.warn("Not trying to render a auto attendant: " + value.getClass().getName());
				setText(value.toString());
			}
			return this;
		}
    }

    /**
     * Integer division drops leftover milliseconds. For example, 3725999 ms becomes 3725 s, which
     * is 1 hour, 2 minutes and 5 seconds, and 59999 ms becomes 59 seconds.
     */
    private String getTimeString(int time){
		// time is in millis
		time /= 1000;
    	String timeStr;
		if(time < 60){
			timeStr = getMessage("NUM_SECONDS", new Object[]{time});
		} else if(time < 3600){
			int mins = time / 60;
			int secs = time % 60;
			timeStr = getMessage("NUM_MINUTES_AND_SECONDS", new Object[]{mins, secs});
		} else {
			int hours = time / 3600;
			int mins = (time / 60) % 60;
			int secs = time % 60;
			timeStr = getMessage("NUM_HOURS_MINUTES_AND_SECONDS", new Object[]{hours, mins, secs});
		}

		// drop units whose value is zero, e.g. a trailing "0 seconds"
		// after hours and minutes isn't very user friendly.
		timeStr = timeStr.replaceAll("\\ 0\\ \\w*", "");
		
		return timeStr;
    }
}
