/*
 * A form binding for a hunt group's type, which is held as a list: either an ordered list of phone
 * lines, or a one-element list holding a VoIP provider or the digital-lines type. A combo box
 * picks the kind. The phone-line list is kept aside in its own holder, so switching away and back
 * restores it. Form changes reach the combo through valueModelChanged, and combo changes reach the
 * form through selectedTypeListener. Each path calls updateControlsForState, which shows the
 * matching group of components and refreshes its counters. doBindControl must run first, because
 * it creates the counter labels those refreshes write to.
 */
package com.welvotor.ui.view.huntgroups;

import com.welvotor.data.CommunicationManager;
import com.welvotor.model.Box;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.DigitalLinesHuntGroupType;
import com.welvotor.model.PSTN;
import com.welvotor.model.Targetable;
import com.welvotor.model.VoIPServiceProvider;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.dialog.EditTargetableListDialog;
import com.welvotor.ui.support.MiGLayoutBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.springframework.binding.form.FieldFace;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.support.CustomBinding;
import org.springframework.richclient.list.DynamicComboBoxListModel;
import org.springframework.richclient.list.DynamicListModel;

public class HuntGroupTypeBinding extends CustomBinding {

	/**
	 * Looks the communication manager bean up on each call, with no caching, so every caller sees
	 * the configuration database of the moment.
	 */
	public static ConfigurationDb getDb(){
		Application app = Application.instance();
		ApplicationContext ctx = app.getApplicationContext();
		return ((CommunicationManager) ctx.getBean("communicationManager")).getDataManager().getDb();
	}
	
	/**
	 * The combo's entry for the phone-line kind. It is a string, so the translating renderer shows
	 * it through its key.
	 */
	private final Object PSTN_OBJECT = "HG_TYPE_PHONELINE";

	/**
	 * Holds the phone-line list while another type is selected, so choosing the phone-line entry
	 * again can put it back into the form.
	 */
	private final ValueHolder coValueHolder;

	/**
	 * The combo's selection. It starts on the phone-line entry and drives the form value through
	 * selectedTypeListener.
	 */
	private final ValueHolder selectedTypeVM;

	/**
	 * Only the label, combo and list are in this group, so only they follow enabledChanged. The
	 * three phone-line buttons get their state from ButtonEnablementListener instead.
	 */
	private List<JComponent> components;
	private List<JComponent> coComponents;
	private List<JComponent> spComponents;
	private List<JComponent> priComponents;

	private JLabel availableLinesField;
	private JLabel reservedLinesField;

	private JLabel availableChannelsField;

	protected HuntGroupTypeBinding(FormModel formModel, String formPropertyPath) {
		super(formModel, formPropertyPath, null);
		coValueHolder = new ValueHolder(new ArrayList<Object>());
		selectedTypeVM = new ValueHolder(PSTN_OBJECT);
		components = new ArrayList<JComponent>();
		coComponents = new ArrayList<JComponent>();
		spComponents = new ArrayList<JComponent>();
		priComponents = new ArrayList<JComponent>();
		// The listener field is used here even though it is declared further down. Instance field
		// initializers run before the constructor body, so it is already set.
		selectedTypeVM.addValueChangeListener(selectedTypeListener);
	}

	protected void valueModelChanged(Object newValue) {
		if (newValue instanceof List<?>) {
			List<?> list = (List<?>) newValue;
			// An empty list counts as the phone-line kind, so a new hunt group starts on that
			// entry with no lines.
			if (list.isEmpty() || (list.get(0) instanceof PSTN)) {
				coValueHolder.setValue(newValue);
				// The silent update keeps selectedTypeListener from firing, which would otherwise
				// write a value back into the form while it is still being loaded.
				selectedTypeVM.setValueSilently(PSTN_OBJECT, selectedTypeListener);
			} else {
				coValueHolder.setValue(new ArrayList<Object>());
				// A non-phone-line value holds one element, the provider or digital type, and that
				// element becomes the combo selection.
				selectedTypeVM.setValueSilently(list.get(0), selectedTypeListener);
			}
			updateControlsForState();
		}
	}

	private final PropertyChangeListener selectedTypeListener = new PropertyChangeListener() {

		public void propertyChange(PropertyChangeEvent evt) {

			final Object newValue = evt.getNewValue();
			// Choosing the phone-line entry writes the saved phone-line list back as the form
			// value.
			if (PSTN_OBJECT.equals(newValue)) {
				controlValueChanged(coValueHolder.getValue());
			} else {
				// The current form list is saved only when leaving the phone-line entry. Moving
				// from one provider to another must not overwrite the saved lines with a provider
				// list. For example, form [lineA, lineB] and choosing provider X saves [lineA,
				// lineB] and sets the form to [X]; choosing the phone-line entry again restores
				// [lineA, lineB].
				if (PSTN_OBJECT.equals(evt.getOldValue()))
					coValueHolder.setValue(getValue());
				controlValueChanged(Arrays.asList(newValue));
			}

			updateControlsForState();
		}
	};

	// shows the component group matching the type of the first element in the bound list
	private void updateControlsForState() {
		List<?> list = (List<?>) getValue();
		// A null or empty list, or one starting with a phone line, shows the phone-line group. A
		// first element of any other unlisted type leaves visibility unchanged.
		if (list == null || list.isEmpty() || (list.get(0) instanceof PSTN)) {
			for (JComponent component : coComponents) {
				component.setVisible(true);
			}
			for (JComponent component : spComponents) {
				component.setVisible(false);
			}
			for (JComponent component : priComponents) {
				component.setVisible(false);
			}
		} else if (list.get(0) instanceof VoIPServiceProvider) {
			updateVoIPLineCounts(list.get(0));
			for (JComponent component : coComponents) {
				component.setVisible(false);
			}
			for (JComponent component : spComponents) {
				component.setVisible(true);
			}
			for (JComponent component : priComponents) {
				component.setVisible(false);
			}
		} else if (list.get(0) instanceof DigitalLinesHuntGroupType) {
			updatePRIChannelsCounts();
			for (JComponent component : coComponents) {
				component.setVisible(false);
			}
			for (JComponent component : spComponents) {
				component.setVisible(false);
			}
			for (JComponent component : priComponents) {
				component.setVisible(true);
			}
		}
	}
	
	private void updatePRIChannelsCounts() {

		// The position of the active-channels enum constant plus one is shown, so the first
		// constant displays 1.
		Integer availableChannels = getDb().getDigitalLinesSystem().getActiveChannels().ordinal() + 1;

		availableChannelsField.setText(String.valueOf(availableChannels));
	}
	
	/**
	 * Available lines are the VoIP trunks of all active boxes minus the lines reserved by every
	 * other provider. For example, active boxes with 8 and 4 trunks, selected provider reserving 3
	 * and another reserving 2, give available 10 and reserved 3.
	 */
	private void updateVoIPLineCounts(Object selectedType) {
		int availableVoIPLines = 0;
		int reservedVoIPLines = 0;
		ConfigurationDb db = getDb();
		for (Box box : db.getBox()) {
			if (box.isActive()) {
				availableVoIPLines += box.getVoIPTrunks();
			}
		}

		for (VoIPServiceProvider sp : db.getVoIPSys().getSp()) {
			if (sp.equals(selectedType)) {
				reservedVoIPLines = sp.getReservedLines();
			} else {
				availableVoIPLines -= sp.getReservedLines();
			}
		}

		availableLinesField.setText(String.valueOf(availableVoIPLines));
		reservedLinesField.setText(String.valueOf(reservedVoIPLines));
	}

	@SuppressWarnings("unchecked")
	protected JComponent doBindControl() {
		ComponentFactory componentFactory = getComponentFactory();
		// the unique vertical panel for the whole control
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, gapy 10");

		FieldFace fieldFace = getFormModel().getFieldFace(getProperty());
		JLabel label = componentFactory.createLabel("");
		components.add(label);
		fieldFace.configure(label);

		// the first row with the label and the combo box
		JComboBox typeCombo = componentFactory.createComboBox();
		components.add(typeCombo);
		// Order of the combo entries: the phone-line entry first, then the digital type only when
		// E1/T1 hardware exists, then each active provider.
		final List<Object> types = new ArrayList<Object>();
		final ConfigurationDb db = getDb();
		types.add(PSTN_OBJECT);
		if (getDb().hasE1T1s())
			types.add(new DigitalLinesHuntGroupType());
		for (VoIPServiceProvider sp : db.getVoIPSys().getSp()) {
			if (sp.getActive())
				types.add(sp);
		}
		typeCombo.setRenderer(new CustomTypeRenderer());
		// The combo model is bound to selectedTypeVM, so picking an entry fires
		// selectedTypeListener rather than writing the form directly.
		typeCombo.setModel(new DynamicComboBoxListModel(selectedTypeVM, types));
		builder.add(label);
		builder.add(typeCombo);
		builder.row();

		// creating the components for Phone Lines table
		JList list = componentFactory.createList();
		components.add(list);
		list.setOpaque(true);
		list.setCellRenderer(new TranslatedListRenderer());
		// The list shows the form value itself, so its rows are the bound list's elements in
		// order.
		list.setModel(new DynamicListModel(getValueModel()));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// JScrollPane, width extendable to 256 if possible
		coComponents.add(builder.addInScrollPane(list,
				"hidemode 3, grow, w 200:256, spany, spanx 2"));
		builder.row();
		AbstractButton editButton = componentFactory
				.createButton("Button_AddRemoveLines");
		editButton.addActionListener(new EditActionListner(getFormModel()));
		coComponents.add(editButton);
		builder.add(editButton, "hidemode 3, wmin button, gapbottom 10, aligny top, sgx 1");
		builder.row();
		AbstractButton upButton = componentFactory
				.createButton("Button_Move_Up");
		upButton.addActionListener(new MoveUpActionListner(list, getValueModel()));
		coComponents.add(upButton);
		builder.add(upButton, "hidemode 3, wmin button, aligny top, sgx 1");
		builder.row();
		AbstractButton downButton = componentFactory
				.createButton("Button_Move_Down");
		downButton.addActionListener(new MoveDownActionListner(list, getValueModel()));
		coComponents.add(downButton);
		builder.add(downButton, "hidemode 3, wmin button, aligny top, sgx 1, pushy");

		// setting the auto enablement on the three related buttons
		ButtonEnablementListener enablementListener = new ButtonEnablementListener(
				list, editButton, upButton, downButton);
		list.addListSelectionListener(enablementListener);
		list.addPropertyChangeListener("enabled", enablementListener);
		// A null event runs the update at once, giving the buttons their state before any
		// selection happens.
		enablementListener.valueChanged(null);

		// SP (voip line bank) components
		builder.row();
		JComponent comp = componentFactory
				.createLabel("HG_AUTOMATICLINE_LABEL");
		spComponents.add(comp);
		builder.add(comp, "hidemode 3, spanx");

		builder.row();
		fieldFace = getFormModel().getFieldFace("type.availableLines");
		JLabel availableLinesLabel = componentFactory.createLabel("");
		spComponents.add(availableLinesLabel);
		fieldFace.configure(availableLinesLabel);
		availableLinesField = componentFactory.createLabel("");
		spComponents.add(availableLinesField);
		builder.add(availableLinesLabel, "hidemode 3, split 2, spanx");
		builder.add(availableLinesField, "hidemode 3");

		builder.row();
		fieldFace = getFormModel().getFieldFace("type.reservedLines");
		JLabel reservedLinesLabel = componentFactory.createLabel("");
		fieldFace.configure(reservedLinesLabel);
		spComponents.add(reservedLinesLabel);
		reservedLinesField = componentFactory.createLabel("");
		spComponents.add(reservedLinesField);
		builder.add(reservedLinesLabel, "hidemode 3, split 2, spanx");
		builder.add(reservedLinesField, "hidemode 3");
		
		//PRI Components
		builder.row();
		JComponent compPRI = componentFactory.createLabel("HG_PRILINE_LABEL");
		priComponents.add(compPRI);
		builder.add(compPRI, "hidemode 3, spanx");

		builder.row();
		fieldFace = getFormModel().getFieldFace("type.availableChannels");
		JLabel availableChannelsLabel = componentFactory.createLabel("");
		priComponents.add(availableChannelsLabel);
		fieldFace.configure(availableChannelsLabel);
		availableChannelsField = componentFactory.createLabel("");
		priComponents.add(availableChannelsField);
		builder.add(availableChannelsLabel, "hidemode 3, split 2, spanx");
		builder.add(availableChannelsField, "hidemode 3");
		
		return builder.getPanel();
	}

	// update the enablement of all components based on current state
	protected void enabledChanged() {
		// Read-only and disabled are treated the same way: either one disables the label, combo
		// and list.
		boolean enabled = !isReadOnly() && isEnabled();
		for (JComponent component : components) {
			component.setEnabled(enabled);
		}
	}

	protected void readOnlyChanged() {
		enabledChanged();
	}

	private static class EditActionListner implements ActionListener {

		private final FormModel formModel;

		public EditActionListner(FormModel formModel) {
			this.formModel = formModel;
		}

		public void actionPerformed(ActionEvent e) {
			List<Targetable> typeList = new ArrayList<Targetable>();
			ConfigurationDb db = getDb();
			for (Box box : db.getBox()) {
				if (box.isActive()) {
					for (PSTN pstn : box.getPSTN()) {
						// A phone line is offered only if its box is active and the first entry of
						// its getDist() list is active.
						if (pstn.getDist().get(0).getActive()) {
							typeList.add(pstn);
						}
					}
				}
			}
			// The dialog edits the form's "type" property directly, starting from the candidate
			// lines gathered above.
			new EditTargetableListDialog("HG_ADD_REMOVE_LINE_title", this.formModel,
					"type", typeList).showDialog();
		}
	}

	private static class MoveUpActionListner implements ActionListener {

		private final JList comp;
		private final ValueModel listVM;

		public MoveUpActionListner(JList comp, ValueModel listVM) {
			this.comp = comp;
			this.listVM = listVM;
		}

		public void actionPerformed(ActionEvent e) {
			List<?> list = (List<?>) listVM.getValue();
			Object selected = comp.getSelectedValue();

			ArrayList<Object> newList = new ArrayList<Object>(list);
			// Without a selection indexOf gives -1, so the target is -2 and the method returns
			// before touching the list.
			int source = newList.indexOf(selected);
			int target = source - 1;
			if (target < 0)
				return;

			Object obj1 = newList.get(source);
			Object obj2 = newList.get(target);
			newList.set(target, obj1);
			newList.set(source, obj2);

			// A new list is set, rather than the old one changed in place, so the value model sees
			// a changed value and notifies the form and the list model.
			listVM.setValue(newList);
			// The selection follows the moved item, so repeated clicks keep moving the same entry.
			comp.setSelectedIndex(target);
		}
	}

	private static class MoveDownActionListner implements ActionListener {

		private final JList comp;
		private final ValueModel listVM;

		public MoveDownActionListner(JList comp, ValueModel listVM) {
			this.comp = comp;
			this.listVM = listVM;
		}

		public void actionPerformed(ActionEvent e) {
			List<?> list = (List<?>) listVM.getValue();
			Object selected = comp.getSelectedValue();

			ArrayList<Object> newList = new ArrayList<Object>(list);
			int source = newList.indexOf(selected);
			int target = source + 1;
			// Nothing happens when the selected item is already last. The enablement listener
			// keeps this button disabled without a selection.
			if (target > (list.size() - 1))
				return;

			Object obj1 = newList.get(source);
			Object obj2 = newList.get(target);
			newList.set(target, obj1);
			newList.set(source, obj2);

			listVM.setValue(newList);
			comp.setSelectedIndex(target);
		}
	}

	private static class ButtonEnablementListener implements
			ListSelectionListener, PropertyChangeListener {

		private final JList list;
		private final AbstractButton editButton;
		private final AbstractButton upButton;
		private final AbstractButton downButton;

		public ButtonEnablementListener(JList list,
				AbstractButton editButton, AbstractButton upButton,
				AbstractButton downButton) {
			this.list = list;
			this.editButton = editButton;
			this.upButton = upButton;
			this.downButton = downButton;
		}

		public void valueChanged(ListSelectionEvent e) {
			// Events fired while a selection is still adjusting are skipped, so the update runs
			// once the selection settles.
			if (e != null && e.getValueIsAdjusting())
				return;
			propertyChange(null);
		}

		public void propertyChange(PropertyChangeEvent evt) {
			if (!list.isEnabled()) {
				editButton.setEnabled(false);
				upButton.setEnabled(false);
				downButton.setEnabled(false);
			} else {
				editButton.setEnabled(true);
				int index = list.getSelectedIndex();
				if (index == -1 || !list.isEnabled()) {
					upButton.setEnabled(false);
					downButton.setEnabled(false);
				} else {
					// For a list of 3 items with index 2 selected, up is enabled and down is
					// disabled, because 2 is not less than 2.
					upButton.setEnabled(index > 0);
					int items = list.getModel().getSize();
					downButton.setEnabled(index < items - 1);
				}
			}
		}
	}

	private static class CustomTypeRenderer extends TranslatedListRenderer {

		protected String getTextValue(Object value) {
			if (value instanceof VoIPServiceProvider) {
				VoIPServiceProvider sp = (VoIPServiceProvider) value;
				String message = "";
				int spId = sp.getServiceProviderId();
				// Provider id 0 uses its own key. Any other id is appended to a key prefix, so id
				// 2 looks up "HG_TYPE_SPVOIP_2".
				if (spId == 0) {
					message = super.getTextValue("HG_TYPE_TSVOIP");
				} else {
					message = super.getTextValue("HG_TYPE_SPVOIP_" + spId);
				}

				String name = sp.getProviderName();
				// A non-empty provider name is appended in parentheses after the translated label.
				if (name != null && name.length() > 0) {
					message = message + " ( " + name + " )";
				}

				return message;
			}
			// Values other than providers, such as the phone-line entry and the digital type, go
			// to the normal translation.
			return super.getTextValue(value);
		}
	}
}
