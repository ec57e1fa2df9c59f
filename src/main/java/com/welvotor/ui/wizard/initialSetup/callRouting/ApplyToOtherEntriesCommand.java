/*
 * Lets the user copy the call handling of one phone line to other lines. The line is either a PSTN
 * line or a VoIP number. The command holds the edited line, the configuration database and a
 * parser for action values. Its inner dialog lists every other supported PSTN line and active VoIP
 * number as a row with a checkbox. When the user presses Apply, the dialog copies ring count,
 * action and ring-extension list from modes 0 and 1 of the edited line onto every checked row. The
 * table, the Select All and Deselect All buttons and the finish step all share one
 * WrappingListHolder, through the form model's "list" property.
 */
package com.welvotor.ui.wizard.initialSetup.callRouting;

import com.welvotor.model.CallHandlingLocalExtRing;
import com.welvotor.model.CallHandlingTargetType;
import com.welvotor.model.CallHandlingWithMode3;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.Dist;
import com.welvotor.model.PSTN;
import com.welvotor.model.Targetable;
import com.welvotor.model.VoIPNumber;
import com.welvotor.model.WeakChangeSupport;
import com.welvotor.model.type.LoadableCallHandlingTarget;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTable;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class ApplyToOtherEntriesCommand extends PhoenixCommand {
	/**
	 * Set once in the constructor and read only by the inner classes. formObject is the source
	 * line and is left out of the list, db supplies the candidate lines, and loadableAction turns
	 * a target key or an action name back into an action.
	 */
	private final LoadableCallHandlingTarget loadableAction;
	private final Object formObject;
	private final ConfigurationDb db;

	/**
	 * The object should be a PSTN or a VoIPNumber, because onFinish casts anything that is not a
	 * PSTN to VoIPNumber.
	 */
	public ApplyToOtherEntriesCommand(ConfigurationDb db, LoadableCallHandlingTarget loadableAction, Object object) {
		this.db = db;
		this.formObject = object;
		this.loadableAction = loadableAction;
	}

	@Override
	protected void doExecuteCommand() {
	}

	/**
	 * Shows the checkable list of other lines and applies the source line's settings to the
	 * checked ones when Apply is pressed.
	 */
	public class ApplySettingsDialog extends LoadingDialog {

		private final ActionCommand selectAllCommand;
		private final ActionCommand deselectAllCommand;
		/**
		 * Initialised as a field, so it exists before the constructor body asks for the form model
		 * and fills the list.
		 */
		private final WrappingListHolder model = new WrappingListHolder();

		public ApplySettingsDialog(String title) {
			super(title, 300, 300);

			selectAllCommand = new SelectAllCommand(getFormModel());
			deselectAllCommand = new DeselectAllCommand(getFormModel());

			// buildList clears and refills the holder's existing list in place rather than
			// replacing it, so anything already holding that list object sees the rows.
			model.buildList(db);
		}

		@Override
		protected String getFinishCommandId() {
			return "Button_Apply";
		}

		@Override
		protected Form createForm() {
			return new ApplyToOtherEntriesForm(getFormModel());
		}

		public Object getConfigured() {
			return "";
		}

		@Override
		protected ValidatingFormModel createFormModel() {
			// The form model wraps the holder, so its "list" property is the list the table binds
			// to and onFinish reads back.
			ValidatingFormModel formModel = FormModelHelper.createFormModel(model, "EditCallHandlingLocalExtRingListForm");
			FormHelper.addValueModelToFormModel(formModel, "configured", getConfigured());
			return formModel;
		}

		@Override
		protected Object[] getCommandGroupMembers() {
			// Sets the button order: Select All, Deselect All, Apply, Cancel.
			return new Object[] { getSelectAllCommand(), getDeselectAllCommand(), getFinishCommand(), getCancelCommand() };
		}

		@Override
		protected boolean onFinish() {

			// The copy runs only when the superclass finish step succeeds.
			if (super.onFinish()) {

				@SuppressWarnings("unchecked")
				List<WrappingListHolder.WrappingSelectableValue> selected = (List<WrappingListHolder.WrappingSelectableValue>) getValue("list");

				String actionMode1 = null;
				String actionMode2 = null;
				int ringsMode1 = 5;
				int ringsMode2 = 5;
				Targetable targetMode1 = null;
				Targetable targetMode2 = null;
				Boolean hasTarget = false;
				// Each selected line gets its own copy of these two lists, so the lines do not
				// share the current line's ring-extension list objects.
				List<CallHandlingLocalExtRing> extRingMode1;
				List<CallHandlingLocalExtRing> extRingMode2;

				// Reads modes 0 and 1 of the source line: through the first Dist entry for a PSTN
				// line, directly for a VoIP number. At least two modes must exist, and a PSTN line
				// needs a Dist entry.
				if (formObject instanceof PSTN) {
					PSTN currentLine = (PSTN) formObject;
					ringsMode1 = currentLine.getDist().get(0).getCallHandling().getMode().get(0).getRings();
					extRingMode1 = currentLine.getDist().get(0).getCallHandling().getMode().get(0).getExtRing();
					actionMode1 = currentLine.getDist().get(0).getCallHandling().getMode().get(0).getAction().getType()
							.toString();
					hasTarget = currentLine.getDist().get(0).getCallHandling().getMode().get(0).getAction().getType()
							.hasTarget();
					// The target is read only when the action type reports one, so targetMode1
					// stays null for target-less actions and the apply step falls back to the
					// action name.
					if (hasTarget) {
						targetMode1 = currentLine.getDist().get(0).getCallHandling().getMode().get(0).getAction()
								.getTarget();
					}
					ringsMode2 = currentLine.getDist().get(0).getCallHandling().getMode().get(1).getRings();
					extRingMode2 = currentLine.getDist().get(0).getCallHandling().getMode().get(1).getExtRing();
					actionMode2 = currentLine.getDist().get(0).getCallHandling().getMode().get(1).getAction().getType()
							.toString();
					// hasTarget is reused for mode 1; its mode 0 value has already been used
					// above.
					hasTarget = currentLine.getDist().get(0).getCallHandling().getMode().get(1).getAction().getType()
							.hasTarget();
					if (hasTarget) {
						targetMode2 = currentLine.getDist().get(0).getCallHandling().getMode().get(1).getAction()
								.getTarget();
					}

				} else {
					VoIPNumber currentLine = (VoIPNumber) formObject;
					ringsMode1 = currentLine.getCallHandling().getMode().get(0).getRings();
					extRingMode1 = currentLine.getCallHandling().getMode().get(0).getExtRing();
					actionMode1 = currentLine.getCallHandling().getMode().get(0).getAction().getType().toString();
					hasTarget = currentLine.getCallHandling().getMode().get(0).getAction().getType().hasTarget();
					if (hasTarget) {
						targetMode1 = currentLine.getCallHandling().getMode().get(0).getAction().getTarget();
					}
					ringsMode2 = currentLine.getCallHandling().getMode().get(1).getRings();
					extRingMode2 = currentLine.getCallHandling().getMode().get(1).getExtRing();
					actionMode2 = currentLine.getCallHandling().getMode().get(1).getAction().getType().toString();
					hasTarget = currentLine.getCallHandling().getMode().get(1).getAction().getType().hasTarget();
					if (hasTarget) {
						targetMode2 = currentLine.getCallHandling().getMode().get(1).getAction().getTarget();
					}

				}

				// Only checked rows change; the source line is never in this list.
				for (WrappingListHolder.WrappingSelectableValue lineWrapper : selected) {
					if (lineWrapper.isSelected()) {
						if (lineWrapper.getObject() instanceof PSTN) {
							PSTN pstnLine = (PSTN) lineWrapper.getObject();
							// Ring counts are copied as plain values for both modes.
							pstnLine.getDist().get(0).getCallHandling().getMode().get(0).setRings(ringsMode1);
							pstnLine.getDist().get(0).getCallHandling().getMode().get(1).setRings(ringsMode2);

							// Each mode is rebuilt from its target key when that mode had a
							// target, and from its action name otherwise.
							if (targetMode1 != null || targetMode2 != null) {
								if (targetMode1 != null) {
									pstnLine.getDist().get(0).getCallHandling().getMode().get(0).setAction(loadableAction
											.parseModelValue(targetMode1.getTargetKey()));
								} else {
									pstnLine.getDist().get(0).getCallHandling().getMode().get(0)
											.setAction(loadableAction.parseModelValue(actionMode1));
								}

								if (targetMode2 != null) {
									pstnLine.getDist().get(0).getCallHandling().getMode().get(1).setAction(loadableAction
											.parseModelValue(targetMode2.getTargetKey()));
								} else {
									pstnLine.getDist().get(0).getCallHandling().getMode().get(1)
											.setAction(loadableAction.parseModelValue(actionMode2));
								}
							} else {
								pstnLine.getDist().get(0).getCallHandling().getMode().get(0)
										.setAction(loadableAction.parseModelValue(actionMode1));
								pstnLine.getDist().get(0).getCallHandling().getMode().get(1)
										.setAction(loadableAction.parseModelValue(actionMode2));

							}
							
							// new ArrayList copies only the list. The CallHandlingLocalExtRing
							// entries are the same objects in the source line and in every target
							// line, so editing an entry's fields later shows up on all of them.
							pstnLine.getDist().get(0).getCallHandling().getMode().get(0)
							.setExtRing(new ArrayList<CallHandlingLocalExtRing>(extRingMode1));
							pstnLine.getDist().get(0).getCallHandling().getMode().get(1)
							.setExtRing(new ArrayList<CallHandlingLocalExtRing>(extRingMode2));

						} else if (lineWrapper.getObject() instanceof VoIPNumber) {
							VoIPNumber voipLine = (VoIPNumber) lineWrapper.getObject();

							voipLine.getCallHandling().getMode().get(0).setRings(ringsMode1);
							voipLine.getCallHandling().getMode().get(1).setRings(ringsMode2);

							// Same per-mode choice between target key and action name as for PSTN
							// lines.
							if (targetMode1 != null || targetMode2 != null) {
								if (targetMode1 != null) {
									voipLine.getCallHandling().getMode().get(0).setAction(loadableAction.parseModelValue(targetMode1
											.getTargetKey()));
								} else {
									voipLine.getCallHandling().getMode().get(0).setAction(loadableAction
											.parseModelValue(actionMode1));
								}

								if (targetMode2 != null) {
									voipLine.getCallHandling().getMode().get(1).setAction(loadableAction.parseModelValue(targetMode2
											.getTargetKey()));
								} else {
									voipLine.getCallHandling().getMode().get(1).setAction(loadableAction
											.parseModelValue(actionMode2));
								}
							} else {
								voipLine.getCallHandling().getMode().get(0).setAction(loadableAction.parseModelValue(actionMode1));
								voipLine.getCallHandling().getMode().get(1).setAction(loadableAction.parseModelValue(actionMode2));

							}
							
							// Same shallow copy: a new list for each line, with shared entries.
							voipLine.getCallHandling().getMode().get(0).setExtRing(new ArrayList<CallHandlingLocalExtRing>(extRingMode1));
							voipLine.getCallHandling().getMode().get(1).setExtRing(new ArrayList<CallHandlingLocalExtRing>(extRingMode2));
							
						}
					}
				}

			}

			// Returns true even when the superclass finish step did not succeed and nothing was
			// copied.
			return true;
		}

		public ActionCommand getSelectAllCommand() {
			return selectAllCommand;
		}

		public ActionCommand getDeselectAllCommand() {
			return deselectAllCommand;
		}

		/**
		 * Bean behind the form model; its "list" property feeds the table and is read back in
		 * onFinish.
		 */
		public class WrappingListHolder {

			private List<WrappingSelectableValue> list = new ArrayList<WrappingSelectableValue>();

			public List<WrappingSelectableValue> getList() {
				return this.list;
			}

			public void setList(List<WrappingSelectableValue> list) {
				this.list = list;
			}

			/**
			 * Rows start unchecked. PSTN lines are added first, then VoIP numbers; the table then
			 * sorts by the number column.
			 */
			private void buildList(final ConfigurationDb db) {
				list.clear();

				PSTN currentPstn = null;
				VoIPNumber currentVoipNumber = null;

				if (formObject instanceof PSTN) {
					currentPstn = (PSTN) formObject;

				} else if (formObject instanceof VoIPNumber) {
					currentVoipNumber = (VoIPNumber) formObject;
				}

				for (PSTN line : db.getAllPSTNs()) {
					if (line.isSupported()) {
						// Identity comparison leaves out only the exact object being edited, not
						// other objects that compare equal.
						if (currentPstn != line)
							list.add(new WrappingSelectableValue(false, line));
					}
				}
				for (VoIPNumber line : db.getAllVoIPNumbers()) {
					if (line.isTargetActive()) {
						if (currentVoipNumber != line)
							list.add(new WrappingSelectableValue(false, line));
					}
				}
			}

			/**
			 * One table row. The columns "selected", "number" and "configured" read isSelected,
			 * getNumber and getConfigured.
			 */
			public class WrappingSelectableValue extends WeakChangeSupport {
				private boolean selected;
				/**
				 * buildList only ever passes PSTN or VoIPNumber objects here.
				 */
				private Targetable object;
				private VoIPNumber voipLine;
				private PSTN pstnLine;

				public WrappingSelectableValue(final boolean selected, final Targetable obj) {
					this.selected = selected;
					this.object = obj;
				}

				public boolean isSelected() {
					return this.selected;
				}

				/**
				 * Fires a "selected" change with the old and new values, so listeners bound to
				 * this row see the checkbox change.
				 */
				public void setSelected(boolean selected) {
					Object oldValue = this.selected;
					this.selected = selected;
					firePropertyChange("selected", oldValue, selected);
				}

				public Object getObject() {
					return object;
				}

				public String getNumber() {

					if (object instanceof PSTN) {
						pstnLine = (PSTN) object;
						String number = pstnLine.getDist().get(0).getNumber();
						String prefix = " Unit " + pstnLine.getBoxId() + " Line " + pstnLine.getPstnId() + "";

						// The Dist number must be non-null, since length() is called on it.
						if (number.length() > 0) {
							return prefix + " - " + number;
						} else {
							return prefix;
						}

					} else if (object instanceof VoIPNumber) {
						voipLine = (VoIPNumber) object;
						return voipLine.getDigits();
					}

					return null;
				}

				/**
				 * Ring extensions win over actions. If there are none, the text comes from a mode
				 * whose action is not NOTHING; otherwise it is the "not configured" message.
				 */
				public String getConfigured() {
					Boolean configured = false;
					String actionString = null;

					ArrayList<CallHandlingTargetType> actionsList = isCHConfigured(object);
					// When both modes have a real action, the later mode's message overwrites the
					// earlier one. Example: types [A, NOTHING] show A's message, while [A, B] show
					// B's.
					for (CallHandlingTargetType ch : actionsList) {
						if ((ch != null) && (!ch.equals(CallHandlingTargetType.NOTHING))) {
							configured = true;
							actionString = getMessages().getMessage(ch.name());
						}
					}

					/* In case when a CH is not configured for a line,
					 * but if there are ring extensions configured we also want to
					 * display that ring extensions are configured for that line.
					 */
					if (isRingExtensionsConfigured(object) != null) {
						// The ring-extension check is run a second time here to get the text it
						// returned above.
						return isRingExtensionsConfigured(object);
					} else if (configured) {
						return actionString;
					} else {
						return getMessage("CH_NOT_CONFIGURATED_INFO");
					}
				}

				/**
				 * Returns the RING_EXTENSIONS message as soon as any mode has a non-empty list. It
				 * returns null for a null object or when every list is empty. Any non-null object
				 * that is not a PSTN is cast to VoIPNumber.
				 */
				public String isRingExtensionsConfigured(Object object) {
					if (object != null) {

						if (object instanceof PSTN) {
							PSTN pstnLine = (PSTN) object;
							CallHandlingWithMode3 lineCH = pstnLine.getDist().get(0).getCallHandling();
							for (int j = 0; j < lineCH.getMode().size(); j++) {
								// check if there are any ring extensions configured on that line
								List<CallHandlingLocalExtRing> extRingMode = pstnLine.getDist().get(0).getCallHandling().getMode()
										.get(j).getExtRing();

								if (extRingMode.size() > 0) {
									return getMessages().getMessage("RING_EXTENSIONS");
								}
							}
						} else {
							VoIPNumber voipLine = (VoIPNumber) object;
							CallHandlingWithMode3 lineCH = voipLine.getCallHandling();
							for (int j = 0; j < lineCH.getMode().size(); j++) {
								// check if there are any ring extensions configured on that line
								List<CallHandlingLocalExtRing> extRingMode = voipLine.getCallHandling().getMode().get(j)
										.getExtRing();

								if (extRingMode.size() > 0) {
									return getMessages().getMessage("RING_EXTENSIONS");
								}
							}
						}
					}

					return null;
				}

				/**
				 * Returns one action type per mode, in mode order, and an empty list for null.
				 * Entries may be null; getConfigured skips them.
				 */
				public ArrayList<CallHandlingTargetType> isCHConfigured(Object object) {

					ArrayList<CallHandlingTargetType> actionsList = new ArrayList<CallHandlingTargetType>();

					if (object != null) {

						if (object instanceof PSTN) {
							PSTN pstnLine = (PSTN) object;
							CallHandlingWithMode3 lineCH = pstnLine.getDist().get(0).getCallHandling();
							for (int j = 0; j < lineCH.getMode().size(); j++) {
								// check if action is configured on that line

								CallHandlingTargetType action = pstnLine.getDist().get(0).getCallHandling().getMode().get(j)
										.getAction().getType();
								actionsList.add(action);
								pstnLine.getDist().get(0).getCallHandling().getMode().get(j).getExtRing();

							}
						} else {
							VoIPNumber voipLine = (VoIPNumber) object;
							CallHandlingWithMode3 lineCH = voipLine.getCallHandling();
							for (int j = 0; j < lineCH.getMode().size(); j++) {
								// check if action is configured on that line

								CallHandlingTargetType action = voipLine.getCallHandling().getMode().get(j).getAction()
										.getType();
								actionsList.add(action);
								voipLine.getCallHandling().getMode().get(j).getExtRing();

							}
						}
					}

					return actionsList;
				}
			}
		}

		/**
		 * Builds the dialog body: an info label across the top and the row table in a scroll pane
		 * below it.
		 */
		private final class ApplyToOtherEntriesForm extends AbstractForm {

			public ApplyToOtherEntriesForm(FormModel formModel) {
				super(formModel);
			}

			@Override
			protected JComponent createFormControl() {
				final ComponentFactory componentFactory = getComponentFactory();
				final BindingFactory bindingFactory = getBindingFactory();
				final MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10, ins 0, fill");

				builder.add(componentFactory.createLabel("ApplyToOtherEntriesForm.info.label"), "spanx, growx");
				builder.row();

				Map<Object, Object> context = new HashMap<Object, Object>();
				// These names must match the wrapper's bean properties, in the order used by the
				// column indexes in customizeTable.
				context.put("COLUMNS_PROP", new String[] { "selected", "number", "configured" });
				// Only the checkbox column can be edited; number and configured text are
				// read-only.
				context.put("EDITABLE_PROP", new Boolean[] { true, false, false });
				// Index 1 is the "number" column, so rows are first ordered by their number text.
				context.put("INITIAL_SORT_COLUMN_PROP", 1);
				context.put("SELECTED_PROP", null);
				Binding binding = bindingFactory.createBinding(JTable.class, "list", context);

				// The headers are set on the bound JTable before it is placed in the scroll pane.
				customizeTable((JTable) binding.getControl());

				builder.addInScrollPane(binding.getControl(), "grow");

				return builder.getForm();
			}

			private void customizeTable(JTable table) {
				// Column 0 holds the checkboxes and gets an empty header.
				table.getColumnModel().getColumn(0).setHeaderValue("");
				table.getColumnModel().getColumn(1).setHeaderValue(getMessage("ApplyToOtherEntriesForm.number.label"));
				table.getColumnModel().getColumn(2).setHeaderValue(getMessage("ApplyToOtherEntriesForm.configured.label"));

				// Only the number and configured columns are resized to fit their content; the
				// checkbox column keeps its width.
				FormHelper.autoResizeTable(table, new Integer[] { 1, 2 }, FormHelper.DEFAULT_TABLE_HEADER_PADDING, FormHelper.DEFAULT_TABLE_CELL_PADDING);
			}

		}

		/**
		 * Checks every row by setting "selected" to true on each child form model that has that
		 * property; children without it are skipped.
		 */
		private final class SelectAllCommand extends ActionCommand {

			private final HierarchicalFormModel formModel;

			public SelectAllCommand(HierarchicalFormModel formModel) {
				super("Button_SelectAll");
				this.formModel = formModel;
			}

			@Override
			protected void doExecuteCommand() {
				for (FormModel child : formModel.getChildren()) {
					if (child.hasValueModel("selected")) {
						child.getValueModel("selected").setValue(true);
					}
				}
			}
		}

		/**
		 * Mirror of SelectAllCommand: sets "selected" to false on every child form model that has
		 * it.
		 */
		private final class DeselectAllCommand extends ActionCommand {

			private final HierarchicalFormModel formModel;

			public DeselectAllCommand(HierarchicalFormModel formModel) {
				super("Button_DeselectAll");
				this.formModel = formModel;
			}

			@Override
			protected void doExecuteCommand() {
				for (FormModel child : formModel.getChildren()) {
					if (child.hasValueModel("selected")) {
						child.getValueModel("selected").setValue(false);
					}
				}
			}
		}

	}
}
