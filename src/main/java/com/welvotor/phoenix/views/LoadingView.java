/*
 * Shows a loading animation and a localized "loading" label, centered in a gradient panel. The
 * window toolbar is hidden when the view opens and shown again when it loses focus.
 */
package com.welvotor.phoenix.views;

import com.welvotor.phoenix.common.support.GradientPanel;

import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.springframework.richclient.application.support.AbstractView;

public class LoadingView extends AbstractView {

	@Override
	protected JComponent createControl() {
		JPanel loadingPanel = new GradientPanel(null);
		// BoxLayout needs the panel that already exists, so the layout is set after construction
		// rather than passed to GradientPanel.
		loadingPanel.setLayout(new BoxLayout(loadingPanel, BoxLayout.X_AXIS));
		
		JLabel loadingLabel = new JLabel(getMessage("LOADING"));
		loadingLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		JLabel loadingIcon = new JLabel();
		loadingIcon.setBackground(SystemColor.window);
		loadingIcon.setIcon(new ImageIcon(getClass().getResource("/images/icons/loading.gif")));
		
		// Equal glue on both sides keeps the icon and label centered horizontally, with a 10-pixel
		// strut between them.
		loadingPanel.add(Box.createGlue());
		loadingPanel.add(loadingIcon);
		loadingPanel.add(Box.createHorizontalStrut(10));
		loadingPanel.add(loadingLabel);
		loadingPanel.add(Box.createGlue());
		
		return loadingPanel;
	}
	
	@Override
	public String getDisplayName() {
		return "";
	}
	
	@Override
	public void componentOpened() {
		getActiveWindow().getToolBar().setVisible(false);
	}
	
	@Override
	public void componentFocusLost() {
		getActiveWindow().getToolBar().setVisible(true);
	}
}
