/*
 * Loads the time configuration string from the data manager and splits it into date, time, zone,
 * auto-adjust flag and server. These are edited through value models added to a form model over a
 * bare Object, and the date and time models are also stored on the owning command. On finish, from
 * either its own button or Apply, the values are joined into one string and written back to the
 * same path as a direct-to-box entry.
 */
package com.welvotor.ui.commands.optionsMenu.setTimeDate;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.model.TimeZoneLibrary;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.valueModel.RunningCalendarValueModel;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

class SetTimeDateDialog extends LoadingDialog {
	final SetTimeDateCommand command;
	/**
	 * Created at field initialization, so Apply is tied to this dialog from construction.
	 */
	private ActionCommand applyCommand = new ApplyCommand(this,"Button_Apply");
	
	SetTimeDateDialog(SetTimeDateCommand command, String title, int width, int height) {
		super(title, width, height);
		this.command  = command;
	}
	@Override
	protected Object[] getCommandGroupMembers() {
		return new AbstractCommand[]{applyCommand, getFinishCommand(), getCancelCommand()};
	}
	@Override
	protected String getLayoutConstraints() {
		return "ins 0 0 2 2, fill, gapy 10";
	}
	
	@Override
	public void postCreatedForm(){
		// default NTP server when none is configured
		ValueModel ntpVM = getFormModel().getValueModel("ntpServer");
		// Checking with "".equals also copes with a null value, which is left as it is rather than
		// replaced.
		if("".equals(ntpVM.getValue())){
			ntpVM.setValue("clock.sjc.he.net");
		}
	}
	
	@Override
	protected ValidatingFormModel createFormModel() {
		ValidatingFormModel formModel = FormModelHelper.createFormModel(new Object(), "AdjustSystemTimeForm");
		
		try {
			String timeConfig = getDataManager().get("/db/System/time/timeConfig");
			MessageFormat configFormat = new MessageFormat("{0}_TIME_ZONE{1}_AUTO_ADJUST{2}_NTPSERVER{3}");
			// The four placeholders come back as strings in order; text that doesn't fit the
			// pattern raises a ParseException, which is wrapped below.
			Object[] objs = configFormat.parse(timeConfig);
			// The pattern reads a two-digit day, month and year, then a 12-hour time with an AM or
			// PM marker.
			Date date = new SimpleDateFormat("'DAY'dd'_MONTH'MM'_YEAR'yy'_TIME'hh:mm:ss a").parse((String) objs[0]);
			Date time = new SimpleDateFormat("'DAY'dd'_MONTH'MM'_YEAR'yy'_TIME'hh:mm:ss a").parse((String) objs[0]);
			TimeZoneLibrary timeZone = TimeZoneLibrary.getTimeZone((String) objs[1]);
			// Only the exact text 1 turns auto-adjust on; any other value leaves it off.
			Boolean autoAdjust = "1".equals(objs[2]);
			String ntpServer = (String) objs[3];
			
			command.dateValueModel = new RunningCalendarValueModel(date);
			command.timeValueModel = new RunningCalendarValueModel(time);
			
			FormHelper.addValueModelToFormModel(formModel, "date", command.dateValueModel);
			FormHelper.addValueModelToFormModel(formModel, "time", command.timeValueModel);
			FormHelper.addValueModelToFormModel(formModel, "timeZone", timeZone);
			FormHelper.addValueModelToFormModel(formModel, "autoAdjust", autoAdjust);
			FormHelper.addValueModelToFormModel(formModel, "ntpServer", ntpServer);
		} catch (Exception e) {
			throw new RuntimeException("Could not parse system time", e);
		}
		
		return formModel;
	}
	@Override
	protected Form createForm() {
		return new AdjustSystemTimeForm(getFormModel());
	}
	@Override
	protected boolean onFinish() {
		// Nothing is written unless the base class accepts the finish; otherwise the method
		// returns false.
		if(super.onFinish()){
			String date = new SimpleDateFormat("'DAY'dd'_MONTH'MM'_YEAR'yy").format((Date)getValue("date"));
			String time = new SimpleDateFormat("hh:mm:ss a").format((Date)getValue("time"));
			TimeZoneLibrary zone = (TimeZoneLibrary)getValue("timeZone");
			Boolean autoAdjust = (Boolean)getValue("autoAdjust");
			String ntpServer = (String)getValue("ntpServer");
			
			// The zone is written as its index and the flag as 1 or 0; a null zone or flag would
			// throw here.
			Object[] args = {date, time, zone.getIndex(), autoAdjust ? "1" : "0", ntpServer};
			String timeConfig = MessageFormat.format("{0}_TIME{1}_TIME_ZONE{2}_AUTO_ADJUST{3}_NTPSERVER{4}", args);
			
			try {
				DataEntry entry = new DataEntry("/db/System/time/timeConfig", timeConfig);
				entry.setDirectToBox(true);
				getDataManager().set(entry);
				return true;
			} catch (TSDataAccessException e) {
				throw new RuntimeException("Could not set system time",e);
			}
		}
		return false;
	}
}
