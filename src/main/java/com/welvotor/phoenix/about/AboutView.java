/*
 * Hosts the AboutForm below a welcome image on a gradient panel, with a card layout that starts on
 * a loading panel. The view owns the one About instance that the form, the loader and
 * getModelObject all use. On close, it stops the model's running calendar.
 */
package com.welvotor.phoenix.about;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.GradientPanel;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.views.AbstractLoadableView;

import java.awt.CardLayout;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * System Information View
 * 
 */
public class AboutView extends AbstractLoadableView<About> {

    private static final String ABOUT_BACKGROUND_KEY = "About.welcome.image";
    
	/**
	 * Created once in the constructor and handed to the form and the loader through
	 * getModelObject.
	 */
	private About about;

	public AboutView() {
		super();
		about = new About();
	}
	
	@Override
	public void close() {
		super.close();
		// Stops the clock so it does not keep ticking after the view is closed.
		if (about.getRunningCalendar() != null)
			about.getRunningCalendar().stop();
	}
	@Override
	public JComponent createControl() {
        form = getComponentFactory().createPanel(new CardLayout());
        
        // The loading panel is added first under LOADING_PANEL.
        form.add(FormHelper.createLoadingPanel(), LOADING_PANEL);
        
	    // Two rows: the growing first row holds the image, and the second row holds the form.
	    MiGLayoutBuilder builder = new MiGLayoutBuilder(new GradientPanel(), "fill, ins 0", "[grow]", "[grow][]");
	    
	    // The image path comes from the message source under ABOUT_BACKGROUND_KEY.
	    final String welcomeIconPath = getMessage(ABOUT_BACKGROUND_KEY);
	    
	    //Add the welcome image
	    JComponent mainIcon = new JComponent() {
            ImageIcon icon = new ImageIcon(getClass().getResource(welcomeIconPath));
            
            public void paint(Graphics g) {                
                // Draws the image at its natural size from the top-left corner, without scaling.
                g.drawImage(icon.getImage(), 0, 0, null);
            }
                
        };
        
	    builder.add(mainIcon, "growx, growy, aligny top");
	    builder.row();
        FormHelper.addHelpBorder(form, "systeminformation.title", "Help_About");
        
        builder.add(form, "growx, hmin 140, gap 5 5 5 5");
		return builder.getPanel();
	}

	@Override
	protected JComponent createForm() {
		AboutForm form = new AboutForm(about);
		JComponent formControl = form.getControl();		
		// Made non-opaque so the gradient background shows through the form.
		formControl.setOpaque(false);
		return formControl;
	}

	@Override
	protected AbstractModelLoader<About> createLoader() {
		// The loader comes from the Spring application context bean "aboutLoader".
		return (AboutLoader) getApplicationContext().getBean(
				"aboutLoader");
	}

	@Override
	protected ChangeSetProvider getChangeSetProvider() {
		return null;
	}

	@Override
	protected About getModelObject() {
		return about;
	}
}
