/*
 * Builds the on-hold and transfer settings form for an OnHoldRingBack and reloads that object
 * whenever the load or delete audio-file command runs. The constructor fetches both commands by id
 * and sets their database paths. initListeners registers the form as their interceptor and
 * removeListeners undoes this, so postExecution only runs between those calls. createFormControl
 * stacks the music panel above the transfer panel, then ties the musicFileTime value to the delete
 * button. The double-beep radio button and the transfer label share state through musicLabel,
 * which setLabelText rewrites.
 */
package com.welvotor.phoenix.onhold;

import com.welvotor.phoenix.commands.DeleteAudioFileCommand;
import com.welvotor.phoenix.commands.LoadAudioFileCommand;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;
import com.welvotor.phoenix.data.TSDataAccessException;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.ActionCommandInterceptor;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

/**
 * Form controller responsible for the visual representation of a {@link OnHoldRingBack} instance.
 */
public class OnHoldForm extends AbstractForm implements ActionCommandInterceptor
{
	/**
	 * Log instance.
	 */
	private static final Log LOG = LogFactory.getLog( OnHoldForm.class );

	/**
	 * An in-memory reference to the loaded {@link ActionCommand}.
	 */
	private DeleteAudioFileCommand deleteAudioFileCommand;

	/**
	 * An in-memory reference to the loaded {@link ActionCommand}.
	 */
	private LoadAudioFileCommand loadAudioFileCommand;

	/**
	 * Loader instance, passed to the constructor of this instance. Used to reload the current {@link OnHoldRingBack} when a command executes.
	 */
	private final OnHoldLoader onHoldLoader;

	/**
	 * Assigned while the music panel is built; the musicFileTime listener in createFormControl
	 * relies on it already being set.
	 */
	private AbstractButton deleteWavFileButton;

	/**
	 * Assigned in createTransferSettingsPanel; setLabelText writes to it, so it must be set before
	 * that method is first called.
	 */
	private JRadioButton musicLabel;

	/**
	 * Constructs an instance of this form with the given {@link OnHoldRingBack} and {@link OnHoldLoader}.
	 * 
	 * @param formModel
	 *            the model to use.
	 * @param onHoldLoader
	 *            the {@link OnHoldLoader} to use.
	 */
	public OnHoldForm(final OnHoldRingBack formModel, final OnHoldLoader onHoldLoader)
	{
		super( formModel );

		this.onHoldLoader = onHoldLoader;

		getFormModel().setId( "OnHoldForm" );

		// Commands are looked up by id in the active window's command manager and pointed at the
		// music-on-hold file entries here; interception only begins once initListeners is called.
		final CommandManager commandManager = this.getActiveWindow().getCommandManager();

		this.loadAudioFileCommand = (LoadAudioFileCommand) commandManager.getCommand( "loadAudioFileCommand" );
		this.loadAudioFileCommand.setDbPath( "/db/musicOnHold/files/entry[1]/musicOnHoldFile" );

		this.deleteAudioFileCommand = (DeleteAudioFileCommand) commandManager.getCommand( "deleteAudioFileCommand" );
		this.deleteAudioFileCommand.setDbPath( "/db/musicOnHold/files/entry[1]/deleteMOHFileCommand" );
	}

	/**
	 * Registers this form as interceptor of the audio file commands.
	 */
	public void initListeners()
	{
		// Must be paired with removeListeners; until then this form receives postExecution for
		// every run of either command.
		this.loadAudioFileCommand.addCommandInterceptor( this );
		this.deleteAudioFileCommand.addCommandInterceptor( this );
	}

	/**
	 * Removes this form as interceptor of the audio file commands.
	 */
	public void removeListeners()
	{
		this.loadAudioFileCommand.removeCommandInterceptor( this );
		this.deleteAudioFileCommand.removeCommandInterceptor( this );
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * <p>
	 * Implementation returns {@code true} in all cases.
	 * </p>
	 */
	@Override
	public boolean preExecution( final ActionCommand command )
	{
		return true;
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 */
	@Override
	public void postExecution( final ActionCommand command )
	{
		// Committing first writes pending edits into the form object before refreshModel reloads
		// it. If the reload throws, onMusicFileChanged is skipped and the error is only logged.
		try
		{
			this.commit(); // Commit all form changes.
			OnHoldRingBack onHoldRingBack = (OnHoldRingBack) getFormObject();
			this.onHoldLoader.refreshModel( onHoldRingBack ); // Reloads the model from the DB.

			onHoldRingBack.onMusicFileChanged();
		}
		catch ( TSDataAccessException exception )
		{
			LOG.error( "postExecution(ActionCommand)", exception );
		}
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * <p>
	 * Implementation assembles a set of subforms into a single {@link JComponent}.
	 * </p>
	 */
	@Override
	protected JComponent createFormControl()
	{
		final MiGLayoutBuilder builder = new MiGLayoutBuilder( "ins 10, fillx, gapy 10" );

		builder.add( createMusicSettingsPanel(), "growx" );
		builder.row();
		builder.add( createTransferSettingsPanel(), "growx" );

		// Registered after both panels exist because the listener uses deleteWavFileButton, which
		// createMusicSettingsPanel assigns; a zero time disables the button.
		getFormModel().getValueModel( "musicFileTime" ).addValueChangeListener( new PropertyChangeListener()
			{
				@Override
				public void propertyChange( PropertyChangeEvent evt )
				{
					int time = (Integer) evt.getNewValue();
					deleteWavFileButton.setEnabled( time != 0 );
				}
			} );

		return builder.getPanel();
	}

	/**
	 * Creates the music settings panel.
	 * 
	 * @return the component created.
	 */
	private JComponent createMusicSettingsPanel()
	{
		final MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder( getBindingFactory(), "insets 10, gapy 10lp" );

		formBuilder.add( getComponentFactory().createLabel( "OnHoldForm.musicSettings.intro" ), "spanx" );

		formBuilder.row();

		final ButtonGroup buttonGroup = new ButtonGroup();

		// The three radio buttons share one ButtonGroup, so selecting music or file deselects
		// double-beep and fires the DESELECTED branch below.
		JRadioButton doubleBeepRadio = new JRadioButton();
		buttonGroup.add( doubleBeepRadio );
		Binding binding = this.getBindingFactory().bindControl( doubleBeepRadio, "playDoubleBeep" );
		formBuilder.add( binding, "", "span 3" );
		doubleBeepRadio.addItemListener( new ItemListener()
			{
				@Override
				public void itemStateChanged( ItemEvent e )
				{
					// Switches the transfer label text to match the double-beep choice on both
					// selection and deselection.
					if ( ItemEvent.SELECTED == e.getStateChange() )
						setLabelText( true );

					if ( ItemEvent.DESELECTED == e.getStateChange() )
						setLabelText( false );
				}
			} );

		formBuilder.row();

		JRadioButton musicRadio = new JRadioButton();
		buttonGroup.add( musicRadio );
		binding = this.getBindingFactory().bindControl( musicRadio, "playMusic" );
		formBuilder.add( binding, "", "span 3" );

		formBuilder.row();

		JRadioButton fileRadio = new JRadioButton();
		buttonGroup.add( fileRadio );
		binding = this.getBindingFactory().bindControl( fileRadio, "playFile" );
		formBuilder.add( binding );

		// Both buttons come from the shared commands, so clicking them runs the commands this form
		// intercepts.
		final AbstractButton loadWavFileButton = this.loadAudioFileCommand.createButton();

		formBuilder.add( loadWavFileButton, "sg button" );

		formBuilder.row();

		// The cast assumes the binding factory is a SwingBindingFactory and throws
		// ClassCastException if it is not.
		Binding sizeBinding = ( (SwingBindingFactory) this.getBindingFactory() ).createBoundLabel( "musicFileTimeSeconds" );
		formBuilder.add( sizeBinding, "gapx 20lp, split 2", "w 100lp" );

		deleteWavFileButton = this.deleteAudioFileCommand.createButton();
		formBuilder.add( deleteWavFileButton, "skip, sg button" );

		formBuilder.row();

		final Binding dateBinding = this.getBindingFactory().createBinding( JLabel.class, "musicFileDate" );
		formBuilder.add( dateBinding, "gapx 20lp, split 2", "w 100lp" );

		formBuilder.row();

		JComboBox volumeCombo = this.createVolumeCombo();
		JLabel volumeLabel = formBuilder.createLabelFor( "playBackVolume" );
		binding = this.getBindingFactory().bindControl( volumeCombo, "playBackVolume" );
		// From here on the code uses the control held by the binding, so setEditable and the
		// layout act on the component the binding works with.
		volumeCombo = (JComboBox) binding.getControl();
		volumeCombo.setEditable( false );
		formBuilder.add( volumeLabel, "gapx 20lp, split 2" );
		formBuilder.add( volumeCombo, "sg button" );

		formBuilder.addHelpBorder( "onHoldSettings.title", "Help_OnHoldRingBack_OnHold" );

		// setting initial state of deleteWavFileButton
		int fileSize = (Integer) getFormModel().getValueModel( "musicFileTime" ).getValue();
		deleteWavFileButton.setEnabled( 0 != fileSize );

		return formBuilder.getForm();
	}

	/**
	 * Creates the transfer settings panel.
	 * 
	 * @return the component created.
	 */
	private JComponent createTransferSettingsPanel()
	{
		final MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder( getBindingFactory(), "insets 10, gapy 10lp" );

		String labelText = this.getMessage( "transferSettings.text" );

		formBuilder.add( new JLabel( labelText ) );

		formBuilder.row();

		final ButtonGroup buttonGroup = new ButtonGroup();

		Binding binding;

		binding = this.getBindingFactory().bindControl( new JRadioButton(), "musicOnTransfer" );
		// Element 1 of the components returned by add is kept as musicLabel so its text can follow
		// the double-beep choice.
		musicLabel = (JRadioButton) formBuilder.add( binding )[1];
		formBuilder.add( binding.getControl() );
		buttonGroup.add( (JRadioButton) binding.getControl() );

		formBuilder.row();

		binding = this.getBindingFactory().bindControl( new JRadioButton(), "ringBackOnTransfer" );
		formBuilder.add( binding );
		buttonGroup.add( (JRadioButton) binding.getControl() );

		formBuilder.row();

		formBuilder.addHelpBorder( "transferSettings.title", "Help_OnHoldRingBack_Xfer" );

		final JComponent xferPanel = formBuilder.getForm();

		// Runs after musicLabel is assigned above; afterwards the double-beep item listener keeps
		// the label in step.
		boolean playDoubleBeep = (Boolean) getFormModel().getValueModel( "playDoubleBeep" ).getValue();
		setLabelText( playDoubleBeep );

		return xferPanel;
	}

	private JComboBox createVolumeCombo()
	{
		// Lists every PlayVolume constant in declaration order.
		JComboBox volumeCombo = new JComboBox( PlayVolume.values() );
		volumeCombo.setRenderer( new PropertiesListRenderer() );
		return volumeCombo;
	}

	/**
	 * Picks the double-beep message key when true and the music message key otherwise.
	 */
	private void setLabelText( boolean playDoubleBeep )
	{
		if ( playDoubleBeep )
			musicLabel.setText( getMessage( "OnHoldForm.doubleBeepOnTransfer.label" ) );
		else
			musicLabel.setText( getMessage( "OnHoldForm.musicOnTransfer.label" ) );

	}
}
