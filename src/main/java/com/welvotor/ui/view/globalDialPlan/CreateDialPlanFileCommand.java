/*
 * Opens a dialog for editing the global dial plan file, queued to show later on the AWT event
 * thread. The dialog's form model is built directly on the database's dial plan file object. Its
 * only button is the cancel command, shown with the Button_Close label. Closing is refused with an
 * error dialog while the stored location codes differ in length.
 */
package com.welvotor.ui.view.globalDialPlan;

import com.welvotor.model.GlobalDialPlanFileLocation;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.util.XMLConfiguration;

import java.util.List;
import java.util.Locale;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class CreateDialPlanFileCommand extends PhoenixCommand {

	
	protected void doExecuteCommand()
	{
		
		// The default width is 670 and drops to 595 when the display language is English; the
		// height stays 300.
		int sizeX=670;
		int sizeY = 300;
		
		// The name comes from Locale.getDisplayLanguage(), which is rendered in the JVM's default
		// locale, so the match only works when that default displays the name in English.
		if(getCurrentLocalLanguage().equalsIgnoreCase("english"))
			sizeX=595;

		AWTEventThreadHelper.showDialogLater(new LoadingDialog("CreateDialPlanFileForm.title", sizeX, sizeY)
		{
			// The dialog only closes when all location codes have the same length
			protected void onCancel()
			{
				boolean unmatched = false;
				List<GlobalDialPlanFileLocation> locationsList = getDb().getGlobalDialPlanFile().getLocationsList();
				// The first pass compares the first location's code length with every location. If
				// any differs, the error is shown and the loop ends. Example: codes "100" and
				// "2000" have lengths 3 and 4, so the dialog stays open. An empty list leaves
				// unmatched false, so the dialog closes.
				for ( GlobalDialPlanFileLocation loc : locationsList){
					unmatched = false;
					List<GlobalDialPlanFileLocation> locations = getDb().getGlobalDialPlanFile().getLocationsList();
					for(GlobalDialPlanFileLocation location : locations) {
						if (location.getCode().length() != loc.getCode().length()) {
							unmatched = true;
							break;
						}
					}
					if(unmatched) {
						GenericErrorDialog dialog = new GenericErrorDialog("DifferentCodeSizeConstraint.error.label", "");
						dialog.showDialog();
						break;
					}
				}
				if(!unmatched) {
					// Only this call actually closes the dialog.
					super.onCancel();
				}
			}
			
			protected void onAboutToShow()
			{
				super.onAboutToShow();
			}
			
			protected ValidatingFormModel createFormModel()
			{
				return FormModelHelper.createFormModel(getDb().getGlobalDialPlanFile() , "CreateDialPlanFileForm");
			}

			@Override
			protected Form createForm()
			{
				return new CreateDialPlanFileForm(getFormModel(), getDb());
			}

			@Override
			protected Object[] getCommandGroupMembers()
			{
				// The cancel command is the only button.
				return new AbstractCommand[] { getCancelCommand()};
			}

			@Override
			protected String getCancelCommandId()
			{
				return "Button_Close";
			}
		});
	
	
	}
	  private String getCurrentLocalLanguage()
      {
              // A setting such as "en_US" is split on the underscore, and only the language part
              // builds the Locale.
              String localeStr = XMLConfiguration.getUserSettings().get("userSettings/" + "locale");
              String[] localeParts = localeStr.split("_");
              Locale locale = new Locale(localeParts[0]);
              return locale.getDisplayLanguage();
      }
}
