/*
 * Lists the active auto attendants in a table bound to the configuration database, with add, edit
 * and remove buttons. Add and edit jump to AddAutoAttendantPage: they point this page's next page
 * at it, link its next and previous pages back here, call the wizard's onNext, and then clear this
 * page's next link. The attendant to edit, or null for a new one, travels through the wizard
 * context under EDIT_AA_KEY. The selectedAA value model is filled from the table selection and
 * drives whether edit and remove are enabled.
 */
package com.welvotor.ui.wizard.initialSetup.autoAttendant;

import com.welvotor.model.AutoAttendant;
import com.welvotor.model.AutoAttendantDtmf;
import com.welvotor.model.CallHandlingTargetType;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.Targetable;
import com.welvotor.model.util.ModelHelper;
import com.welvotor.ui.binding.TableBindingHelper;
import com.welvotor.ui.component.renderer.TranslatedTableCellRenderer;
import com.welvotor.ui.constraints.ObservablePropertyEqualsConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.wizard.common.PhoenixWizard;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.wizard.WizardPage;

public class AutoAttendantsPage extends PhoenixWizardPage {

	public final static String EDIT_AA_KEY = "EDIT_AA_KEY";

	/**
	 * This holds the outer page so the anonymous commands can hand it to the add page, because
	 * inside them this is the command.
	 */
	private WizardPage thisPage = this;
	private final ConfigurationDb db;

	private final ActionCommand addCommand = new ActionCommand("Button_AddAnotherAutoAttendant") {
		protected void doExecuteCommand() {
			// Clearing the key makes AddAutoAttendantPage create a new attendant instead of
			// reusing one left from an earlier edit.
			setWizardContextValue(EDIT_AA_KEY, null);
			PhoenixWizardPage addPage = (PhoenixWizardPage)getWizard().getPage("AddAutoAttendantPage");
			setNextPage(addPage);
			addPage.setNextPage(thisPage);
			addPage.setPreviousPage(thisPage);
			((PhoenixWizard)getWizard()).onNext();
			// The temporary link is removed after the jump, so a later plain Next does not follow
			// it.
			setNextPage(null);
		}
	};

	private final ActionCommand editCommand = new ActionCommand("Button_Edit") {
		protected void doExecuteCommand() {
			PhoenixWizardPage addPage = (PhoenixWizardPage)getWizard().getPage("AddAutoAttendantPage");
			AutoAttendant aa = (AutoAttendant)getFormModel().getValueModel("selectedAA").getValue();
			// Nothing happens with no selection; the listener also disables this command then.
			if (aa != null) {
				setWizardContextValue(EDIT_AA_KEY, aa);
				setNextPage(addPage);
				addPage.setNextPage(thisPage);
				addPage.setPreviousPage(thisPage);
				((PhoenixWizard)getWizard()).onNext();
				setNextPage(null);
			}
		}
	};

	private final ActionCommand removeCommand = new ActionCommand("Button_Remove") {
		protected void doExecuteCommand() {
			AutoAttendant aa = (AutoAttendant)getFormModel().getValueModel("selectedAA").getValue();
			if (aa != null) {
				// The attendant stays in the database, and the table's filter on active equal to
				// TRUE hides its row.
				aa.setActive(false);
			}
		}
	};

	private final PropertyChangeListener selectionListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			// The event is ignored and the current selection is read instead, which lets the
			// constructor call this with null.
			final Object selection = getFormModel().getValueModel("selectedAA").getValue();
			if (selection == null) {
				removeCommand.setEnabled(false);
				editCommand.setEnabled(false);
			} else {
				removeCommand.setEnabled(true);
				editCommand.setEnabled(true);
			}
		}
	};

	public AutoAttendantsPage(final ConfigurationDb db) {
		super("AutoAttendantsPage");
		this.db = db;

		//Initial state of edit and remove buttons
		selectionListener.propertyChange(null);
	}

	/**
	 * This is re-evaluated on every showing, so after adding the last free attendant the add
	 * button is disabled when the page returns.
	 */
	@Override
	public void onAboutToShow() {
		//Enable the add another button
		addCommand.setEnabled(ModelHelper.findNextAvailableAutoAttendant(db) != null);
	}

	@Override
	protected ValidatingFormModel createFormModel() {
		ValidatingFormModel fm = FormModelHelper.createFormModel(db, this.getId());

		// selectedAA is not a database property, so it is added as an extra value model; the table
		// writes its selection here through SELECTED_PROP.
		FormHelper.addValueModelToFormModel(fm, "selectedAA", AutoAttendant.class);

		fm.getValueModel("selectedAA").addValueChangeListener(selectionListener);

		return fm;
	}

	@Override
	protected Form createForm() {
		return new AutoAttendantsForm(getFormModel());
	}

	private class AutoAttendantsForm extends PhoenixForm {

		public AutoAttendantsForm(final FormModel formModel) {
			super(formModel);
		}

		@Override
		protected JComponent createFormControl() {
			getCommandConfigurer().configure(addCommand);
			getCommandConfigurer().configure(editCommand);
			getCommandConfigurer().configure(removeCommand);

			ComponentFactory componentFactory = getComponentFactory();
			BindingFactory bindingFactory = getBindingFactory();

			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fill, ins 0, gapy 10", "[grow][]", "[][grow]");

			builder.add(componentFactory.createLabel(getId() + ".intro"), "spanx");

			builder.row();

			Map<String, Object> context = new HashMap<String, Object>();
			// Column 0 shows the attendant and column 1 its digit actions. Both columns are
			// read-only, and column 1 takes the spare width.
			context.put("COLUMNS_PROP", new String[]{ "autoAttendant", "dtmf" });
			context.put("FILTER_PROP", new ObservablePropertyEqualsConstraint("active", Boolean.TRUE));
			context.put("EDITABLE_PROP", new Boolean[]{ false, false });
			context.put("CUSTOM_RENDERERS_PROP", new TableCellRenderer[]{ new TranslatedTableCellRenderer(), new ActionsRenderer() });
			context.put("TABLE_BINDING_HELPER_PROP", new AATableBindingHelper());
			context.put("SELECTED_PROP", "selectedAA");
			context.put("MAXIMIZED_COLS_PROP", new Integer[]{ 1 });

			Binding binding = bindingFactory.createBinding(JTable.class, "autoAttendant", context);
			builder.addSingleInScrollPane(binding, "grow");


			AbstractButton b;
			b = addCommand.createButton();
			// The buttons show only icons, with the command text moved to the tooltip; sg btn
			// gives them equal size, and split 3 with flowy stacks them in the right column.
			b.setToolTipText(b.getText());
			b.setText(null);
			b.setIcon(new ImageIcon(getClass().getResource("/images/icons/add.png")));
			builder.add(b, "split 3, flowy, top, pushy, sg btn");

			b = editCommand.createButton();
			b.setToolTipText(b.getText());
			b.setText(null);
			b.setIcon(new ImageIcon(getClass().getResource("/images/icons/edit.png")));
			builder.add(b, "sg btn");

			b = removeCommand.createButton();
			b.setToolTipText(b.getText());
			b.setText(null);
			b.setIcon(new ImageIcon(getClass().getResource("/images/icons/remove.png")));
			builder.add(b, "sg btn");

			return builder.getForm();
		}
	}

	private static final class AATableBindingHelper extends TableBindingHelper {

		@Override
		public HierarchicalFormModel createFormModel(final Object rowObject, final String parentFormId) {
			ValidatingFormModel formModel = FormModelHelper.createFormModel(rowObject, parentFormId);
			FormHelper.addValueModelToFormModel(formModel, "autoAttendant", rowObject);
			return formModel;
		}
	}

	private static class ActionsRenderer extends TranslatedTableCellRenderer {
		@Override
		protected String getTextValue(final Object value) {
			// Entries whose action type is NOTHING are dropped. For example, digit 1 with a
			// targeted action becomes "1: type - target". The cell text joins entries with ", "
			// and the HTML tooltip puts one entry per line. If no entries remain, the tooltip is
			// cleared and the text is empty.
			if (value instanceof List) {
				List<?> list = new ArrayList((List<?>)value);
				StringBuilder valueBuilder = new StringBuilder();
				StringBuilder toolTipBuilder = new StringBuilder("<html>");
				for (Object obj : list) {
					int digit = ((AutoAttendantDtmf)obj).getDigit();
					CallHandlingTargetType type = ((AutoAttendantDtmf)obj).getAction().getType();
					if (type != CallHandlingTargetType.NOTHING) {
						Targetable target = ((AutoAttendantDtmf)obj).getAction().getTarget();
						String text = digit + ": " + super.getTextValue(type);
						if (type.hasTarget()) {
							text += " - " + super.getTextValue(target);
						}
						if (text != null && text.length() > 0) {
							if (valueBuilder.length() > 0) valueBuilder.append(", ");
							valueBuilder.append(text);
							toolTipBuilder.append(text);
							toolTipBuilder.append("<br>");
						}
					}
				}
				toolTipBuilder.append("</html>");
				if (valueBuilder.length() > 0) {
					setToolTipText(toolTipBuilder.toString());
				} else {
					setToolTipText(null);
				}
				return valueBuilder.toString();
			} else {
				return super.getTextValue(value);
			}
		}
	}
}
