/*
 * Panel that lays four octet text fields out in one row, separated by dots, and lets the keyboard
 * move between them. One shared key listener moves focus forward when a dot is typed. It moves
 * focus back when backspace is pressed at the start of a field. Each field also gets a number
 * filter built with bounds 0 and 255.
 */
package com.welvotor.phoenix.ipconfiguration;

import com.welvotor.phoenix.common.ui.filters.LimitedValueNumberTextComponentFilter;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class IPAddressComponent extends JPanel {
	private final JTextField[] octets;

	/**
	 * The array needs at least four fields, because the layout uses indexes 0 to 3.
	 */
	public IPAddressComponent(JTextField[] octets) {
		this.octets = octets;

		layoutGUI();
	}

	private JLabel createDotLabel() {
		JLabel dotLabel = new JLabel(".");
		dotLabel.setOpaque(false);
		return dotLabel;
	}

	private void layoutGUI() {
		setLayout(new MigLayout("insets 0 0 0 0"));
		
		// split 7 puts the four fields and three dot labels in one layout cell, each field 30
		// logical pixels wide.
		add(octets[0], "w 30lp, split 7");
		add(createDotLabel(), "shrink, gapx 1 1");
		add(octets[1], "w 30lp");
		add(createDotLabel(), "shrink, gapx 1 1");
		add(octets[2], "w 30lp");
		add(createDotLabel(), "shrink, gapx 1 1");
		add(octets[3], "w 30lp");
		
		setOpaque(false);

		KeyAdapter keyListener = new FocusChangeKeyListener(octets);
		for (int i = 0; i < octets.length; i++) {
			octets[i].addKeyListener(keyListener);
			new LimitedValueNumberTextComponentFilter(0, 255).applyFilter(octets[i]);
		}
	}
	
	/**
	 * The KeyListener used to handle focus changes. This is done with a dedicated key listener to ensure that we can 
	 * "eat" the key clicks and prevent the dot from being added. Also, we can listen to key presses to detect the
	 * backspace key.
	 */
	private static final class FocusChangeKeyListener extends KeyAdapter {
		private final JTextField[] fields;

		private FocusChangeKeyListener(JTextField[] fields) {
			this.fields = fields;
		}

		@Override
		public void keyPressed(KeyEvent evt) {
			JTextField comp = (JTextField) evt.getComponent();
			
			boolean isFirstComp = comp.equals(fields[0]);
			boolean isFocusBackKey = evt.getKeyCode() == KeyEvent.VK_BACK_SPACE;
			String currentText = comp.getText();
			boolean hasText = currentText != null && currentText.length() > 0;
			boolean isFirstPosition = comp.getCaretPosition() == 0;
			
			// Backspace at caret 0 in any field but the first moves focus to the previous field.
			// It is consumed so it deletes nothing, and the field it left is set to 0 if empty.
			if (isFocusBackKey && !isFirstComp && isFirstPosition) {
				comp.transferFocusBackward();

				if (!hasText) {
					comp.setText("0");
				}
				
				evt.consume();
			}
		}

		@Override
		public void keyTyped(KeyEvent evt) {
			JTextField comp = (JTextField) evt.getComponent();
			boolean isLastComp = comp.equals(fields[fields.length - 1]);
			boolean isFocusForwardKey = evt.getKeyChar() == '.';
			String currentText = comp.getText();
			boolean hasText = currentText != null && currentText.length() > 0;
			
			// A dot typed in any field but the last moves focus on and is consumed, so no dot is
			// inserted. An empty field left behind becomes 0.
			if (isFocusForwardKey && !isLastComp) {
				comp.transferFocus();
				evt.consume();
				
				if (!hasText) {
					comp.setText("0");
				}
			}
		}
		
	}
}
