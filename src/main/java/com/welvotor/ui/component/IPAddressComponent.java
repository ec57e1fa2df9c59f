/*
 * Edits an IPv4 address as four text fields, each limited to 0 to 255, separated by dot labels.
 * One shared key listener moves focus between the fields: typing a period jumps forward, backspace
 * at the start of a field jumps back, and an empty field being left is filled with 0. Tooltips and
 * focus listeners set on the panel are passed on to the four fields.
 */
package com.welvotor.ui.component;

import com.welvotor.ui.component.filter.LimitedValueNumberTextComponentFilter;

import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.springframework.richclient.factory.ComponentFactory;

public class IPAddressComponent extends JPanel {

	private static final class FocusChangeKeyListener extends KeyAdapter {
		private final JTextField[] fields;
		
		private FocusChangeKeyListener(JTextField[] fields) {
			this.fields = fields;
		}
		
		@Override
		public void keyPressed(KeyEvent evt) {
			final JTextField comp = (JTextField)evt.getComponent();
			final boolean isFirstComp = comp.equals(fields[0]);
			final boolean isFocusBackKey = evt.getKeyCode() == KeyEvent.VK_BACK_SPACE;
			final String currentText = comp.getText();
			final boolean hasText = currentText != null && currentText.length() > 0;
			final boolean isFirstPosition = comp.getCaretPosition() == 0;
			// Only acts when the caret is at position 0 of any field but the first; elsewhere
			// backspace deletes text as usual.
			if(isFocusBackKey && !isFirstComp && isFirstPosition) {
				comp.transferFocusBackward();
				if(!hasText)
					comp.setText("0");
				// Consumed so the backspace does not also edit the field being left.
				evt.consume();
			}
		}
		
		@Override
		public void keyTyped(KeyEvent evt) {
			final JTextField comp = (JTextField)evt.getComponent();
			final boolean isLastComp = comp.equals(fields[fields.length-1]);
			final boolean isFocusForwardKey = evt.getKeyChar() == 0x2E;	// Period
			final String currentText = comp.getText();
			final boolean hasText = currentText != null && currentText.length() > 0;
			// The period is consumed, so it is never inserted; in the last field it is neither
			// moved on nor consumed.
			if(isFocusForwardKey && !isLastComp) {
				comp.transferFocus();
				evt.consume();
				// An empty field being left gets 0, so every octet passed over holds a number.
				if(!hasText)
					comp.setText("0");
			}
		}
	}
	
	private final JTextField[] octets;

	public IPAddressComponent(ComponentFactory componentFactory) {
		setLayout(new MigLayout("ins 0, gapx 0"));		
		setOpaque(false);
		
		octets = new JTextField[4];
		
		FocusChangeKeyListener keyListener = new FocusChangeKeyListener(octets);
		
		// Adds a dot label before each field except the first, giving field, dot, field, dot,
		// field, dot, field.
		for(int i = 0; i < octets.length; i++) {
			if(i > 0) {
				add(componentFactory.createLabel("."), "shrink, gapx 1 1");
			}
			octets[i] = componentFactory.createTextField();
			octets[i].addKeyListener(keyListener);
			new LimitedValueNumberTextComponentFilter(0, 255).applyFilter(octets[i]);
			add(octets[i], "w 30lp, growx");
		}
	}
	
	public JTextField[] getOctets() { return octets; }
	
	public void setToolTipText(String text) {
		// The null check covers calls that arrive before the constructor has assigned octets.
		if(octets != null) {
			for(JTextField octet : octets) {
				octet.setToolTipText(text);
			}
		}
	}
	/**
	 * Listeners are added to each field, not to the panel itself, so they see focus moving between
	 * the octets.
	 */
	public synchronized void addFocusListener(FocusListener l) {
		if(octets != null) {
			for(JTextField octet : octets) {
				octet.addFocusListener(l);
			}
		}
	}
}
