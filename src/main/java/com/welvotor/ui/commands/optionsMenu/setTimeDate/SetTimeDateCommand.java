/*
 * Opens a dialog that reads the system clock settings from one stored string and lets the user
 * edit the date, time, time zone, automatic adjustment and NTP server. It then writes them back as
 * one string under the same path. createFormModel splits the stored value with PARSE and wraps the
 * date and time in running calendar value models, which it keeps in the two fields. onFinish
 * rebuilds the string with FORMAT. Once showDialog returns, doExecuteCommand stops both running
 * models.
 */
package com.welvotor.ui.commands.optionsMenu.setTimeDate;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.model.TimeZoneLibrary;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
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

public class SetTimeDateCommand extends PhoenixCommand
{
	/**
	 * On read, the text before "_TIME_ZONE" is the combined date-time, which DATE_TIME then
	 * parses. On write, FORMAT splits that part into {0} and {1} joined by "_TIME", so DATE
	 * output, then "_TIME", then TIME output rebuilds the DATE_TIME shape.
	 */
	private static final String PARSE = "{0}_TIME_ZONE{1}_AUTO_ADJUST{2}_NTPSERVER{3}";
	private static final String FORMAT = "{0}_TIME{1}_TIME_ZONE{2}_AUTO_ADJUST{3}_NTPSERVER{4}";
	private static final String DATE_TIME = "'DAY'dd'_MONTH'MM'_YEAR'yy'_TIME'hh:mm:ss a";
	private static final String DATE = "'DAY'dd'_MONTH'MM'_YEAR'yy";
	private static final String TIME = "hh:mm:ss a";
	
	private static final String DEFAULT_NTP_SERVER = "clock.sjc.he.net";
	
	/**
	 * Only createFormModel sets these, and they are read after the dialog closes. They stay null
	 * if the form model was never built, which is why the stop calls check for null.
	 */
	RunningCalendarValueModel dateValueModel = null;
	RunningCalendarValueModel timeValueModel = null; 

	protected void doExecuteCommand() {
		new LoadingDialog("AdjustSystemTimeForm.title" , 602, 409) {
			// Writes the settings through the same onFinish path the finish command uses; the
			// returned flag is ignored here.
			private ActionCommand applyCommand = new ActionCommand("Button_Apply") {

				@Override
				protected void doExecuteCommand() {
					onFinish();
				}
			};
			
			@Override
			protected Object[] getCommandGroupMembers() {
				return new AbstractCommand[]{applyCommand, getFinishCommand(), getCancelCommand()};
			}
			
			@Override
			protected String getLayoutConstraints(){
				return "ins 0 0 2 2, fill, gapy 10";
			}

			@Override
			public void postCreatedForm(){
				ValueModel ntpVM = getFormModel().getValueModel("ntpServer");
				// Only an exact empty string is replaced by the default server; any other stored
				// value, including null, is kept as it is.
				if("".equals(ntpVM.getValue())){
					ntpVM.setValue(DEFAULT_NTP_SERVER);
				}
			}

			@Override
			protected ValidatingFormModel createFormModel() {
				ValidatingFormModel formModel = FormModelHelper.createFormModel(new Object(), "AdjustSystemTimeForm");
				try {
					String timeConfig = getDataManager().get("/db/System/time/timeConfig");
					// MessageFormat.parse throws if the stored text does not match PARSE. Any
					// parse, cast or data access failure is rethrown as a RuntimeException, so no
					// half-filled form model is returned.
					Object[] objs = new MessageFormat(PARSE).parse(timeConfig);
					Date date = new SimpleDateFormat(DATE_TIME).parse((String)objs[0]);
					// Both models start from the same parsed instant; onFinish later formats one
					// with DATE and the other with TIME.
					Date time = new SimpleDateFormat(DATE_TIME).parse((String)objs[0]);
					TimeZoneLibrary timeZone = TimeZoneLibrary.getTimeZone((String)objs[1]);
					// Only the exact string "1" counts as true, and onFinish writes back "1" or
					// "0".
					Boolean autoAdjust = "1".equals(objs[2]);
					String ntpServer = (String)objs[3];

					dateValueModel = new RunningCalendarValueModel(date);
					timeValueModel = new RunningCalendarValueModel(time);			
					
					FormHelper.addValueModelToFormModel(formModel, "date", dateValueModel);
					FormHelper.addValueModelToFormModel(formModel, "time", timeValueModel);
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
			protected boolean onFinish(){
				// Nothing is stored when super.onFinish() returns false, and this method then
				// returns false too.
				if (super.onFinish()) {
					String date = new SimpleDateFormat(DATE).format((Date) getValue("date"));
					String time = new SimpleDateFormat(TIME).format((Date) getValue("time"));
					TimeZoneLibrary zone = (TimeZoneLibrary) getValue("timeZone");
					Boolean autoAdjust = (Boolean) getValue("autoAdjust");
					String ntpServer = (String) getValue("ntpServer");
					
					Object[] args = new Object[] { 
						date, time,	zone.getIndex(), (autoAdjust? "1":"0"), ntpServer
					};
					
					String timeConfig = MessageFormat.format(FORMAT, args);
					
					try {
						DataEntry entry = new DataEntry("/db/System/time/timeConfig", timeConfig);
						entry.setDirectToBox(true);
						getDataManager().set(entry);
						
						return true;
					} catch (TSDataAccessException e) {
						throw new RuntimeException("Could not set system time", e);
					}
				}
				return false;
			}

		}.showDialog();
		
		// the running clocks are no longer needed once the dialog has closed
		if(dateValueModel != null) dateValueModel.stop();
		if(timeValueModel != null) timeValueModel.stop();
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// Enabled only in the SYSTEM state; INITIAL, FILE and any state not listed return false.
		switch (newState) {
		case INITIAL:
			return false;
			
		case FILE:
			return false;

		case SYSTEM:
			return true;

		}
		
		return false;
	}

}
