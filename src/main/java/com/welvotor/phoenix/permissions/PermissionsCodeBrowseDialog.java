/*
 * A dialog that picks an access code name from the form's allNames list. The constructor saves the
 * current "name" value and builds the combo box model from allNames. The inner form preselects the
 * saved name if it is in the list, and the first entry otherwise. Finishing writes the selected
 * item into "name", and cancelling writes back the saved value.
 */
package com.welvotor.phoenix.permissions;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.form.AbstractForm;

public class PermissionsCodeBrowseDialog extends ApplicationDialog {
	
	public static final String FORM_ID = "PermissionsCodeBrowse";
	
	private FormModel formModel;
	private Object originalValue;
	private DefaultComboBoxModel comboModel;
	
	public PermissionsCodeBrowseDialog( FormModel formModel ) {
		setTitle( getMessage(FORM_ID + ".title" ) );
		this.formModel = formModel;
		originalValue = formModel.getValueModel( "name" ).getValue();
		// allNames must be a non-null List. Its contents are copied into the combo model, so later
		// changes to the list do not reach this dialog.
		List names = (List)formModel.getValueModel( "allNames" ).getValue();
		comboModel = new DefaultComboBoxModel( names.toArray() );
	}

	@Override
	protected JComponent createDialogContentPane() {
		return new PermissionsCodeBrowseForm( formModel ).createFormControl();
	}
	
	@Override
	protected void onCancel() {
		// Restores the name saved at construction before the normal cancel handling runs.
		formModel.getValueModel( "name" ).setValue( originalValue );
		super.onCancel();
	}

	@Override
	protected boolean onFinish() {
		// The selection is written directly into the bound "name" value, and returning true
		// reports that finishing succeeded.
		formModel.getValueModel( "name" ).setValue( comboModel.getSelectedItem() );
		return true;
	}
	
	private class PermissionsCodeBrowseForm extends AbstractForm {
		
		public PermissionsCodeBrowseForm( FormModel formModel ) {
			super( formModel );
		}

		@Override
		protected JComponent createFormControl() {
			JPanel panel = getComponentFactory().createPanel( new MigLayout( "fill", "[][grow]" ) );
			panel.add( new JLabel( getMessage( FORM_ID + ".name.label" ) ) );

			// With an empty allNames list, getElementAt(0) returns null, so nothing is selected.
			if( comboModel.getIndexOf( originalValue ) != -1 ) {
				comboModel.setSelectedItem( originalValue );
			} else {
				comboModel.setSelectedItem( comboModel.getElementAt( 0 ) );
			}
			// Minimum width of 100, and the combo box fills the growing second column.
			panel.add( new JComboBox( comboModel ), "wmin 100, growx" );
			return panel;
		}
	}

}
