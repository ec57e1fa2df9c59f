/*
 * A detail form for one AccessCode row in a master list: a name field with a browse button, a code
 * field, and a clear button that blanks both fields. A listener on the code field's metadata keeps
 * both buttons enabled or disabled together with that field. Before commit, addChange records
 * which fields of the selected row are dirty and adds them to the change tracker's detail changes.
 */
package com.welvotor.phoenix.permissions;

import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.forms.AbstractPhoenixDetailForm;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.model.ChangeModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;

import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class PermissionsDetailForm extends AbstractPhoenixDetailForm {

	public static final String FORM_ID = "PermissionsDetailForm";
	
	private final ChangeSetProvider changeTracker;
	private JButton browseButton;
	private JButton clearButton;
	
	/**
	 * changeTracker is read only when addChange finds a dirty field, so it must be non-null by
	 * then.
	 */
	public PermissionsDetailForm( ChangeSetProvider changeTracker, HierarchicalFormModel parentFormModel, ValueModel childFormObjectHolder, ObservableList masterList ) {
		super( parentFormModel, FORM_ID, childFormObjectHolder, masterList );
		this.changeTracker = changeTracker;
	}

	@Override
	protected JComponent createFormControl() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder( bindingFactory, "gapy 10" );

		builder.setDefaultLabelContraints( "alignx right" );
		builder.add( "name", "w 150" );
		browseButton = getComponentFactory().createButton( "Button_Browse" );
		browseButton.addActionListener( new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog gets this form's model, so its choice lands in the selected row's
				// "name".
				new PermissionsCodeBrowseDialog( getFormModel() ).showDialog();
			}
		} );
		builder.add( browseButton );
		builder.row();
		builder.add( "code", "w 150" );
		builder.row();
		clearButton = getComponentFactory().createButton( "Button_ClearCode" );
		clearButton.addActionListener( new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Both fields are set to the empty string, not null, so the code's minimum length
				// rule (applied only when not empty) does not fire.
				getValueModel( "name" ).setValue( "" );
				getValueModel( "code" ).setValue( "" );
			}
		} );
		// "skip 1" leaves the label column empty, so the button lines up under the field column.
		builder.add( clearButton, "skip 1" );

		// keep the buttons' enabled state in line with the "code" field
		getFormModel().getFieldMetadata( "code" ).addPropertyChangeListener( new PropertyChangeListener(){
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				updateControlsForEnabledState();
			}
		} );
		
		// Called once so that the initial button state matches the field before any metadata
		// change arrives; both buttons exist by this point.
		updateControlsForEnabledState();
		
		return builder.getForm();
	}
	
	private void updateControlsForEnabledState() {
		if( getFormModel().getFieldMetadata( "code" ).isEnabled() ) {
			browseButton.setEnabled( true );
			clearButton.setEnabled( true );
		} else {
			browseButton.setEnabled( false );
			clearButton.setEnabled( false );
		}
	}

	@Override
	public void preCommit( FormModel formModel ) {
		// addChange runs before the superclass's pre-commit work, so the dirty flags are read
		// first.
		addChange( getSelectedIndex() );
		super.preCommit( formModel );
	}

	@SuppressWarnings("unchecked")
	protected void addChange( int index ) {
		// -1 means no row is selected, and nothing is recorded.
		if( index == -1 ) {
			return;
		}

		// The change is keyed by the row index and carries the row object being edited.
		ChangeModel changeModel = new ChangeModel( index );
		changeModel.setModel( getFormModel().getFormObject() );

		// Examine all fields of the form
		ValidatingFormModel formModel = getFormModel();
		Set<String> fieldNames = formModel.getFieldNames();
		boolean foundChange = false;
		// Each dirty field is added by name. If only the code was edited, the change lists just
		// "code".
		for( String fieldName : fieldNames ) {
			FieldMetadata metaData = formModel.getFieldMetadata( fieldName );
			if( metaData.isDirty() ) {
				changeModel.addField( fieldName );
				foundChange = true;
			}
		}
		// Only rows with at least one dirty field add an entry, so untouched rows leave the
		// tracker unchanged.
		if( foundChange ) {
			changeTracker.getDetailChanges().add( changeModel );
		}
	}

}
