/*
 * Compares the connected system's clock with the PC clock. When they differ by more than ten
 * minutes, it opens a dialog that shows the system time beside an editable proposal taken from the
 * PC. The system time is loaded once; a clone moved to the PC zone and time is the dialog's model,
 * and the dialog gets the same loader. Failures are logged, not shown.
 */
package com.welvotor.phoenix.commands.optionsMenu.setTimeDate;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.data.impl.SystemDataManagerImpl;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.model.TimeZoneLibrary;

import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.dialog.FormBackedDialogPage;

public class CheckTimeNotInSyncCommand extends PhoenixCommand
{
	private static Log logger = LogFactory.getLog(SystemDataManagerImpl.class);
	
	/**
	 * 1000 × 60 × 10 = 600000 ms. The difference must exceed this, so exactly ten minutes does not
	 * open the dialog.
	 */
	private static final int MAX_SYS_TIME_DIFF = 1000 * 60 * 10; // 10 minutes
	
	@Override
	protected void doExecuteCommand()
	{
		try {
			SystemTimeModel systemTime = new SystemTimeModel();
			
			// Load the current TS time
			SystemTimeModelLoader loader = new SystemTimeModelLoader();
			loader.setCommunicationManager(getCommunicationManager());
			loader.load(systemTime);

			// Construct the Calendar for TS
			Calendar sysCal = Calendar.getInstance(systemTime.getTimeZone().getTimeZone());
			// The running calendar's wall-clock fields are copied into a calendar in the system's
			// own zone, which gives an absolute instant that can be subtracted from the PC time.
			// HOUR is paired with AM_PM so the 12-hour reading lands in the right half of the day.
			Calendar running = systemTime.getRunningCalendar().getCalendar();
			sysCal.set(Calendar.HOUR, running.get(Calendar.HOUR));
			sysCal.set(Calendar.MINUTE, running.get(Calendar.MINUTE));
			sysCal.set(Calendar.SECOND, running.get(Calendar.SECOND));
			sysCal.set(Calendar.DATE, running.get(Calendar.DATE));
			sysCal.set(Calendar.MONTH, running.get(Calendar.MONTH));
			sysCal.set(Calendar.YEAR, running.get(Calendar.YEAR));
			sysCal.set(Calendar.AM_PM, running.get(Calendar.AM_PM));

			Calendar pcCal = Calendar.getInstance();
			
			// Compare
			long timeDiff = Math.abs(pcCal.getTimeInMillis() - sysCal.getTimeInMillis());
			logger.info("Check Time In Sync: Diff=" + timeDiff + " ms, PC=" + pcCal.getTime() + ", TS=" + sysCal.getTime());
			if (timeDiff > MAX_SYS_TIME_DIFF)
			{
				// Open the adjust time dialog ..
				// Notifies user that TS time is not in sync with pc time (could be other causes ..)
				logger.debug("Time out of sync opening dialog");

				// The model is cloned so the proposal can take the PC zone and time while
				// systemTime keeps the loaded values.
				final SystemTimeModel nowTime = systemTime.clone();
				// TimeZone
				pcCal = Calendar.getInstance();
				nowTime.setTimeZone(TimeZoneLibrary.getTimeZone(pcCal.getTimeZone()));
				nowTime.getRunningCalendar().updateFieldsFromDate(pcCal, Calendar.HOUR, Calendar.MINUTE, Calendar.SECOND, Calendar.DATE, Calendar.MONTH, Calendar.YEAR, Calendar.AM_PM);
				
				LoadableApplicationDialog<SystemTimeModel> dialog = new LoadableApplicationDialog<SystemTimeModel>("TimeNotInSyncForm.title", 602, 510)
				{

					@Override
					public JComponent createDialogContentPane()
					{
						// Force load, system time is already loaded
						try {
							// The post-load steps run directly instead of loading again; if they
							// fail, postLoadFailed is called and the root form is still returned.
							postLoad();
							loadForm();
						} catch (Exception e) {
							postLoadFailed();
						}
						return getRootForm();
					}
					
					@Override
					protected JComponent createForm()
					{
						MiGLayoutBuilder mb = new MiGLayoutBuilder();
						mb.add(new JLabel(getMessage("TimeNotInSyncForm.message")), "spanx");
						mb.row();
						JPanel p = getComponentFactory().createPanel(new MigLayout());
						p.add(new JLabel(getMessage("TimeNotInSyncForm.systemTime.label")));
						mb.add(p, "wmin pref, aligny top");
						TimeNotInSyncForm bottom = new TimeNotInSyncForm(systemTime);
						mb.add(new FormBackedDialogPage(bottom).getControl());
						mb.row();
						p = getComponentFactory().createPanel(new MigLayout());
						p.add(new JLabel(getMessage("TimeNotInSyncForm.currentTime.label")));
						mb.add(p, "spanx");
						mb.row();
						// Only this date-only form is registered for commit; the TimeNotInSyncForm
						// above is built over the loaded systemTime and is not.
						AdjustSystemTimeForm form = new AdjustSystemTimeForm(nowTime, true);
						addCommitableForm(form);
						mb.add(new FormBackedDialogPage(form).getControl(), "spanx");
						return mb.getPanel();
					}

					@Override
					protected AbstractModelLoader<SystemTimeModel> getLoader()
					{
						return loader;
					}

					@Override
					protected ChangeSetProvider getChangeSetProvider()
					{
						return null;
					}

					@Override
					protected SystemTimeModel getModelObject()
					{
						return nowTime;
					}
				};
				
				dialog.showDialog();
				// The proposal's ticking calendar is stopped once showDialog returns.
				nowTime.getRunningCalendar().stop();
			}

			systemTime.getRunningCalendar().stop();
		} catch (Exception e) {
			logger.error("Failed to check if system time is in sync", e);
		}
	}
	
	@Override
	public boolean isEnabled(CommandState newState)
	{
		// Only the SYSTEM state enables this check.
		switch (newState)
		{
			case INITIAL:
			{
				return false;
			}
			case FILE:
			{
				return false;
			}
			case SYSTEM:
			{
				return true;
			}
			default:
			{
				return false;
			}
		}
	}

}
