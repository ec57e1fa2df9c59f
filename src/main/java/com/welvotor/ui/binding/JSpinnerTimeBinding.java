/*
 * Binds a Date property to a JSpinner that uses a minute-stepping SpinnerDateModel and shows its
 * value through a date-format editor. Value-model updates are written into the spinner model while
 * valueModelChanging is set, so the spinner's change listener does not send them back. Changes the
 * user makes reach controlValueChanged through that listener. Typing, mouse clicks in the editor
 * and every user change also call the manualValueChanged hook. When the editor loses focus, the
 * typed text is committed, or the last valid value is restored if the text does not parse.
 */
package com.welvotor.ui.binding;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.support.CustomBinding;

/**
 * Class to bind a JSpinner to a DateTime with the option to also format it
 * correctly. Just specify the format in the constructor.
 */
public class JSpinnerTimeBinding extends CustomBinding implements FocusListener {
	private static final String DEFAULT_DATE_FORMAT = "hh:mm a";

	/**
	 * Starts at the current date and time and has no lower or upper bound. Calendar.MINUTE is the
	 * field stepped by the arrow buttons.
	 */
	private SpinnerModel spinnerModel = new SpinnerDateModel(new Date(), null,
			null, Calendar.MINUTE);
	private JSpinner.DateEditor editor;
	private JSpinner spinner = new JSpinner();
	private boolean valueModelChanging = false;

	public JSpinnerTimeBinding(FormModel formModel, String formPropertyPath,
			String format) {
		super(formModel, formPropertyPath, Date.class);
		spinner.setModel(spinnerModel);
		// The format is a SimpleDateFormat pattern; the default "hh:mm a" shows 12-hour time with
		// an AM/PM marker, for example 02:30 PM.
		editor = new JSpinner.DateEditor(spinner, format);
		spinner.setEditor(editor);
		editor.getTextField().addFocusListener(this);
		// The preferred size is read after the editor is installed and then widened by 5 pixels.
		Dimension d = spinner.getPreferredSize();
		d.width += 5;
		spinner.setPreferredSize(d);
	}

	public JSpinnerTimeBinding(FormModel formModel, String formPropertyPath) {
		this(formModel, formPropertyPath, DEFAULT_DATE_FORMAT);
	}

	/**
	 * {@inheritDoc}. Sets the Date value displayed by the spinner.
	 */
	@Override
	protected void valueModelChanged(Object newValue) {
		// While this flag is true, the change listener added in doBindControl ignores the
		// resulting model event, so values coming from the form are not written back to it.
		valueModelChanging = true;
		// A null value is skipped and the spinner keeps its previous date.
		if (spinnerModel != null && newValue != null)
			spinnerModel.setValue(newValue);
		valueModelChanging = false;
	}

	@Override
	protected JComponent doBindControl() {
		// SpinnerDateModel rejects null, so a null value leaves the spinner's own date. It is set
		// before the change listener is added.
		if (getValue() != null)
			spinnerModel.setValue(getValue());
		// Component 0 of the DateEditor is its formatted text field, so key and mouse events are
		// watched on the text itself.
		editor.getComponent(0).addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyTyped(KeyEvent e) {
				manualValueChanged();
			}
		});

		editor.getComponent(0).addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent e) {

				
				manualValueChanged();
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}
		});

		spinnerModel.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Only changes that did not come from valueModelChanged reach the form property.
				if (!valueModelChanging) {
					manualValueChanged();
					controlValueChanged(spinnerModel.getValue());
				}
			}
		});
		return spinner;
	}

	protected void manualValueChanged() {
		// Override to add functionality on modified values.
	}

	@Override
	protected void enabledChanged() {
		// The enabled and read-only handlers compute the same state, so the spinner is enabled
		// only when the field is enabled and not read-only, whichever change arrives first.
		spinner.setEnabled(fieldMetadata.isEnabled() && !fieldMetadata.isReadOnly());
	}

	@Override
	protected void readOnlyChanged() {
		spinner.setEnabled(fieldMetadata.isEnabled() && !fieldMetadata.isReadOnly());
	}

	@Override
	public void focusGained(FocusEvent e) {

	}

	@Override
	public void focusLost(FocusEvent e) {
		try {
			// Parses the editor text into the spinner model; a successful parse fires the change
			// listener, which updates the form property.
			spinner.commitEdit();
		} catch (ParseException e1) {
			// Text that does not parse is replaced with the spinner's current value.
			editor.getTextField().setValue(spinner.getValue());
		}
	}

}
