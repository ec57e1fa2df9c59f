/*
 * Shows a list's selection as one compact line: the bound JList stays off screen, and its selected
 * values are translated, sorted and joined with commas into a label whose tooltip lists one value
 * per line. A button beside the label opens a dialog holding that same JList, with select-all and
 * deselect-all commands acting on it. A selection listener keeps the label in step with each
 * change. Cancelling the dialog restores the indices captured when it opened, and finishing keeps
 * the edits.
 */
package com.welvotor.ui.binding;

import com.welvotor.ui.comparator.TranslatedValueComparator;
import com.welvotor.ui.support.MiGLayoutBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.springframework.binding.form.FormModel;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.NoSuchMessageException;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.factory.ComponentFactory;

/**
 * 
 * TextFieldListBinding - binds a list to a textfield.
 * 
 */
public class TextFieldListBinding extends ExtendedListBinding
{
    /**
     * Constructor
     * 
     * @param list
     *            The list holding the selectable values
     * @param formModel
     *            The form model
     * @param formFieldPath
     *            The path of the bound form field
     * @param requiredSourceClass
     *            The required class of the source values
     */
    public TextFieldListBinding(JList list, FormModel formModel,
	    String formFieldPath, Class<?> requiredSourceClass)
    {
	super(list, formModel, formFieldPath, requiredSourceClass);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JComponent createControl()
    {
	ComponentFactory componentFactory = getComponentFactory();
	JButton button = componentFactory.createButton("...");
	final JLabel label = componentFactory.createLabel("");
	// The superclass builds and binds the JList; it is placed only in the edit dialog, not in this
	// panel.
	final JList list = (JList) super.createControl();
	list.getSelectionModel().addListSelectionListener(
		new ListSelectionListener()
		{
		    public void valueChanged(ListSelectionEvent e)
		    {
			updateTextFieldFromList(label, list);
		    }
		});

	// Called directly once so the label shows the initial selection before any change event.
	updateTextFieldFromList(label, list);

	button.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
		// A new dialog per click captures the selection at that moment for cancel.
		new EditListDialog(list).showDialog();
	    }
	});

	MiGLayoutBuilder builder = new MiGLayoutBuilder(
		"fill, ins 0, gapx 0", "[grow][]");
	JScrollPane scroll = builder.addInScrollPane(label, "grow");
	// No border and no scrollbars, so overflowing text is cut off in the viewport while the
	// tooltip still lists every value.
	scroll.setBorder(null);
	scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

	builder.add(button, "h 17!");
	return builder.getPanel();
    }
    
    /**
     * Updates the label text and tool tip from the selected list values
     * 
     * @param label
     *            The label
     * @param list
     *            The list
     */
    private void updateTextFieldFromList(final JLabel label, JList list)
    {
	Object[] selected = list.getSelectedValues();
	// Sorts the array from getSelectedValues, which changes display order only, not the list
	// selection.
	Arrays.sort(selected, new TranslatedValueComparator());

	StringBuilder valueBuilder = new StringBuilder();
	// Each value is followed by <br>, so the tooltip ends with a trailing break; with nothing
	// selected it is just <html></html>.
	StringBuilder toolTipBuilder = new StringBuilder("<html>");
	for (Object obj : selected)
	{
	    String text = getTextValue(obj);
	    // Values translating to null or empty are skipped, adding neither a comma nor a tooltip
	    // line; selecting A, an empty value and B gives "A, B".
	    if (text != null && text.length() > 0)
	    {
		if (valueBuilder.length() > 0)
		    valueBuilder.append(", ");
		
		valueBuilder.append(text);
		toolTipBuilder.append(text).append("<br>");
	    }
	}
	
	toolTipBuilder.append("</html>");
	
	label.setToolTipText(toolTipBuilder.toString());
	label.setText(valueBuilder.toString());

    }

    /**
     * Resolvables are resolved directly, anything else is looked up with its string form as the
     * key, and a missing message falls back to that string; null becomes empty text, which the
     * caller skips.
     */
    protected String getTextValue(Object value)
    {
	try
	{
	    if (value == null)
		return "";

	    if (value instanceof MessageSourceResolvable)
	    {
		return getMessages()
			.getMessage((MessageSourceResolvable) value);
	    }
	    else
	    {
		return getMessages().getMessage(String.valueOf(value));
	    }
	}
	catch (NoSuchMessageException e)
	{
	    return String.valueOf(value);
	}
    }

    /**
     * The edit list dialog, shows the list to the user.
     * 
     */
    private static final class EditListDialog extends ApplicationDialog
    {
	private final AbstractCommand selectAllCmd;
	private final AbstractCommand deselectAllCmd;
	private final JList list;
	/**
	 * Captured at construction and restored by onCancel.
	 */
	private final int[] originalSelection;

	public EditListDialog(JList list)
	{
	    this.selectAllCmd = new SelectAllCommand(list);
	    this.deselectAllCmd = new DeselectAllCommand(list);

	    this.list = list;
	    this.originalSelection = list.getSelectedIndices();
	}

	protected Object[] getCommandGroupMembers()
	{
	    // Select-all and deselect-all come before finish and cancel in the command group.
	    return new Object[]
	    { selectAllCmd, deselectAllCmd, getFinishCommand(), getCancelCommand() };
	}

	protected boolean onFinish()
	{
	    // Nothing to commit, because selection changes were applied to the list as they happened.
	    return true;
	}

	protected void onCancel()
	{
	    // Restoring the saved indices also refreshes the label through its selection listener.
	    list.setSelectedIndices(originalSelection);
	    super.onCancel();
	}

	protected JComponent createDialogContentPane()
	{
	    MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fill");
	    builder.addInScrollPane(list, "grow");
	    return builder.getPanel();
	}
    }

    /**
     * Selects all elements
     */
    private static final class SelectAllCommand extends ActionCommand
    {
	private final JList list;

	public SelectAllCommand(JList list)
	{
	    super("Button_SelectAll");
	    this.list = list;
	}

	protected void doExecuteCommand()
	{
	    int min = 0;
	    // A model of 5 items gives the interval 0 to 4; an empty model gives max -1.
	    int max = list.getModel().getSize() - 1;
	    list.clearSelection();
	    list.setSelectionInterval(min, max);
	}
    }

    /**
     * Deselects all elements
     */
    private static final class DeselectAllCommand extends ActionCommand
    {
	private final JList list;

	public DeselectAllCommand(JList list)
	{
	    super("Button_DeselectAll");
	    this.list = list;
	}

	protected void doExecuteCommand()
	{
	    list.clearSelection();
	}
    }
}
