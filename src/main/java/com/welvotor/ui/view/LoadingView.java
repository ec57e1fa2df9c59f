/*
 * Shows a centred loading animation with a localized "loading" label and hides the application
 * window's toolbar while the view is open. The toolbar is shown again when the view loses focus.
 */
package com.welvotor.ui.view;

import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.springframework.richclient.application.support.AbstractView;

public class LoadingView extends AbstractView
{
	@Override
	protected JComponent createControl()
	{
		JPanel loading = new JPanel(null);
		loading.setOpaque(false);
		loading.setLayout(new BoxLayout(loading, BoxLayout.X_AXIS));

		JLabel loadingLabel = new JLabel(getMessage("LOADING"));
		loadingLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		
		JLabel loadingIcon = new JLabel();
		loadingIcon.setBackground(SystemColor.window);
		loadingIcon.setIcon(new ImageIcon(getClass().getResource("/images/icons/loading.gif")));
		
		// Glue on both sides centres the icon, the 10-pixel gap and the label horizontally.
		loading.add(Box.createGlue());
		loading.add(loadingIcon);
		loading.add(Box.createHorizontalStrut(10));
		loading.add(loadingLabel);
		loading.add(Box.createGlue());
		
		return loading;
	}

	public String getDisplayName()
	{
		return "";
	}

	@Override
	public void componentOpened()
	{
		getActiveWindow().getToolBar().setVisible(false);
	}


	@Override
	public void componentFocusLost()
	{
		getActiveWindow().getToolBar().setVisible(true);
	}
}
