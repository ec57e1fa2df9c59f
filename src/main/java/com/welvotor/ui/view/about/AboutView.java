/*
 * Shows the About screen: a welcome image on top and, below it, the system-information form, built
 * on a background thread while a loading panel stands in. createForm builds the AboutForm over a
 * form model on the configuration database and, when connected, replaces the system time value
 * model with a running calendar model that componentClosed stops again.
 */
package com.welvotor.ui.view.about;

import com.welvotor.data.CommunicationManager;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.valueModel.RunningCalendarValueModel;
import com.welvotor.ui.view.common.SingleFormLoadingView;

import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.springframework.binding.form.ConfigurableFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

/**
 * <p>
 * Title: AboutView.java
 * </p>
 * <p>
 * Description: Shows the about screen. Composed of a background welcome image and a system information form that
 * is loaded in the background.
 * </p>
 */
public class AboutView extends SingleFormLoadingView {
	private static final String ABOUT_BACKGROUND_KEY = "About.welcome.image";
	private RunningCalendarValueModel runningValueModel = null;
	
	/**
	 * Set only by createForm when not in file mode, hence the null check.
	 */
	public void componentClosed() {
		if (runningValueModel != null) {
			runningValueModel.stop();
		}
	}
	
	@Override
    protected JComponent createControl() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder("fill, ins 0", "[grow]", "[grow][]");

		// The message value is a classpath resource path for the image.
		final String welcomeIconPath = getMessage(ABOUT_BACKGROUND_KEY);

		JComponent mainIcon = new JComponent() {
			ImageIcon icon = new ImageIcon(getClass().getResource(welcomeIconPath));

			@Override
            public void paint(Graphics g) {
				// Draws the image at its natural size from the top-left corner, with no scaling to
				// the component's bounds.
				g.drawImage(icon.getImage(), 0, 0, null);
			}
		};

		builder.add(mainIcon, "growx, growy, aligny top");
		builder.row();

		final JPanel panel = getComponentFactory().createPanel(new BorderLayout());
		FormHelper.addHelpBorder(panel, "systeminformation.title", "Help_About");
		builder.add(panel, "growx, hmin 140, gap 5 5 5 5");
		panel.add(FormHelper.createLoadingPanel());

		// The form control is built on a separate thread so the loading panel can show meanwhile;
		// the swap is posted to the event dispatch thread, where Swing components must be changed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JComponent comp = getForm().getControl();
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// Removes the loading panel; revalidate and repaint then make the new form
						// lay out and appear.
						panel.removeAll();
						panel.add(comp);
						panel.revalidate();
						panel.repaint();
					}
				});
			}
		}).start();

		return builder.getPanel();
	}

	@Override
	protected Form createForm() {
		CommunicationManager.ConnectionType connectionType = getCommunicationManager().getSystemConnectionType();

		Form form = new AboutForm(connectionType, getFormModel());
        if (connectionType != CommunicationManager.ConnectionType.CONNTYPE_FILE) {
			ConfigurableFormModel formModel = form.getFormModel();
			// Wraps the existing model so the time label keeps running, and keeps it in the field
			// so componentClosed can stop it.
			ValueModel oldVM = formModel.getValueModel("system.time.dateAndTime");			
			runningValueModel = new RunningCalendarValueModel(oldVM);
			formModel.add("system.time.dateAndTime", runningValueModel);
		}
		return form;
	}

	@Override
	protected ValidatingFormModel createFormModel() {
		return FormModelHelper.createFormModel(getDb(), "AboutForm");
	}
}
