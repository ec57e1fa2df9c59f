/*
 * Shows a list of error messages in a dialog, one label per message, with a single button.
 * Messages longer than 60 characters are wrapped by giving each label an HTML view and capping
 * that view's width at the width of the first 60 characters.
 */
package com.welvotor.ui.view.globalDialPlan;

import com.welvotor.ui.support.MiGLayoutBuilder;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.ApplicationDialog;

public class ValidationDialog extends ApplicationDialog {

	/**
	 * Wrapping limit in characters; messages at or under this length keep their natural width.
	 */
	private static final int MAX_CHARS = 60;
	private static final String OK_FACE_DESCRIPTOR_ID = "okCommand";

	private Collection<String> messages;

	public ValidationDialog(Collection<String> messages) {
		setTitle(getMessage("ERROR"));
		this.messages = messages;
	}

	@Override
	protected JComponent createDialogContentPane() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder();

		for (String m : messages) {
			JLabel component = getComponentFactory().createLabel("");
			component.setVerticalTextPosition(JLabel.TOP);
			// The text is set before resizeLabel, which reads it to decide the wrap width.
			component.setText(m);
			resizeLabel(component);
			builder.add(component);
			builder.row();
		}

		return builder.getPanel();
	}

	public void resizeLabel(JLabel label) {
		Font font = label.getFont();
		FontMetrics fm = label.getFontMetrics(font);

		Insets insets = label.getInsets();
		Dimension prefSize = new Dimension(insets.left + insets.right, insets.top + insets.bottom);
		String text = label.getText();
		// Null or empty text leaves the label unchanged.
		if (text != null && text.length() > 0) {
			int maxWidth = -1;
			if (text.length() > MAX_CHARS) {
				// For example, a 100-character message gets a limit equal to the pixel width of
				// its first 60 characters in the label's font.
				maxWidth = fm.charsWidth(text.toCharArray(), 0, MAX_CHARS);
			}

			View v = (View) label.getClientProperty(BasicHTML.propertyKey);

			// wrapping the text in html makes the label install an HTML view
			if (v == null) {
				// Wrapping the text in html tags also replaces the label text with its HTML form.
				label.setText("<html>" + text + "</html>");
				v = (View) label.getClientProperty(BasicHTML.propertyKey);
			}
			if (v != null) {
				int width = (int) v.getPreferredSpan(View.X_AXIS);
				// limit the view to the width of MAX_CHARS characters
				if (maxWidth != -1 && width > maxWidth) {
					// Narrowing the view makes it wrap its text, so the preferred span is read
					// again afterwards.
					v.setSize(maxWidth, 0);
					width = (int) v.getPreferredSpan(View.X_AXIS);
				}
				prefSize.width += width + 6;
				prefSize.height += (int) v.getPreferredSpan(View.Y_AXIS);
			}
		}
	}

	@Override
	protected String getCancelCommandId() {
		// Giving the cancel command the "okCommand" id lets the lone button carry the OK face.
		return OK_FACE_DESCRIPTOR_ID;
	}

	@Override
	protected Object[] getCommandGroupMembers() {
		return new AbstractCommand[] { getCancelCommand() };
	}

	@Override
	protected boolean onFinish() {
		return true;
	}

}
