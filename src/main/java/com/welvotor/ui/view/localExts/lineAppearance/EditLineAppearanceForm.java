/*
 * Builds the Swing panel that edits each line-appearance slot as a pair of combo boxes, one for
 * the action and one for the target, bound to lineAppearanceKey[i].value. The layout follows
 * LineAppearanceProperties: a phone image and description on top, then the base slots. The base
 * slots split into two columns when there are ten or more. Phones with modules get a tab per
 * module, and each tab's enabled state follows the numBLFModules value. Slot labels come from a
 * field-face source installed in the constructor, and each row's combos get action and target
 * filters built for that slot index.
 */
package com.welvotor.ui.view.localExts.lineAppearance;

import com.welvotor.ui.component.LineAppearanceActionFilter;
import com.welvotor.ui.component.LineAppearanceCombo;
import com.welvotor.ui.component.LineAppearanceTargetFilter;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.springframework.binding.form.FieldFace;
import org.springframework.binding.form.FieldFaceSource;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.support.AbstractFormModel;
import org.springframework.binding.form.support.CachingFieldFaceSource;
import org.springframework.binding.form.support.DefaultFieldFace;
import org.springframework.binding.value.ValueModel;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class EditLineAppearanceForm extends PhoenixForm {
	private final static MessageFormat LA_KEY_FORMAT = new MessageFormat("lineAppearanceKey[{0}].value");
	/**
	 * Slot counts of at least this size are laid out as two columns.
	 */
	private final static int SPLIT_SIZE = 10;
	
	/**
	 * Labels slot properties with their index followed by a colon and passes every other field to
	 * the wrapped source; results are cached by CachingFieldFaceSource.
	 */
	private static final class WrappingFieldFaceSource extends CachingFieldFaceSource {

		private final FieldFaceSource wrapping;

		public WrappingFieldFaceSource(final FieldFaceSource wrapping) {
			this.wrapping = wrapping;
		}

		@Override
		protected FieldFace loadFieldFace(final String field, final Object context) {
			try {
				// MessageFormat.parse returns the index as text, so lineAppearanceKey[3].value is
				// labelled "3:". A field that does not match the pattern makes parse throw, and
				// the catch hands it to the wrapped source.
				final Object[] args = LA_KEY_FORMAT.parse(field);
				String label = args[0] + ":";
				return new DefaultFieldFace(label, (String) null, null, label, null);
			} catch (Exception e) {
				return wrapping.getFieldFace(field, context);
			}
		}

	}

	private final LineAppearanceProperties laProperties;

	public EditLineAppearanceForm(final FormModel formModel, final LineAppearanceProperties laProperties) {
		super(formModel);
		// The form model must be an AbstractFormModel, because its field face source is replaced
		// directly.
		final AbstractFormModel model = (AbstractFormModel) getFormModel();
		final FieldFaceSource faceSource = new WrappingFieldFaceSource((FieldFaceSource) getService(FieldFaceSource.class));
		model.setFieldFaceSource(faceSource);

		this.laProperties = laProperties;
	}

	// ===========================================================================================
	// Imp
	// ===========================================================================================

	@Override
	protected JComponent createFormControl() {
		MiGLayoutBuilder builder;
		boolean isSplit = laProperties.getMaxLineAppearance() >= SPLIT_SIZE;
		boolean hasModules = laProperties.hasModules();

		// Uses two columns, with image and description side by side, when there are ten or more
		// base keys or any modules; otherwise image, description and keys flow vertically.
		if(isSplit || hasModules) {
			builder = new MiGLayoutBuilder("ins 5",
					"[50%][50%]");

			builder.add(getImage(), "center");
			builder.add(getDescription(), "center");
			builder.row();

			if(hasModules) {
				builder.add(createTabbedControl(), "center, spanx");
			}
			else {
				builder.add(createSingleControl(), "center, spanx");
			}
		}
		else {
			builder = new MiGLayoutBuilder("ins 5, flowy",
					"",
					"[50%][50%]");

			JComponent comp = getImage();
			builder.add(comp, "center");
			// Fixes the description width to the image's preferred width, so the text column is no
			// wider than the image above it.
			builder.add(getDescription(), "center, w " + comp.getPreferredSize().width + "!");
			builder.row();
			builder.add(createSingleControl(), "center, spany");
		}
		
		return builder.getPanel();
	}

	private JComponent getImage() {
		final Image image = getImageSource().getImage(laProperties.getIcon());

		final JLabel label = getComponentFactory().createLabel("");
		label.setIcon(new ImageIcon(image));

		return label;
	}

	private JComponent getDescription() {
		return getComponentFactory().createLabel(laProperties.getDescriptionKey());
	}

	protected JComponent createSingleControl() {
		return createPanelControl(0, laProperties.getMaxLineAppearance());
	}

	protected JComponent createTabbedControl() {
		final ComponentFactory componentFactory = getComponentFactory();
		final BindingFactory bindingFactory = getBindingFactory();
		final MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory);

		final JTabbedPane tabPane = componentFactory.createTabbedPane();

		final int moduleCount = laProperties.getMaxModules();
		final Map<String, Object> context = new HashMap<String, Object>();
		// The choices run from 0 to maxModules, so 2 modules give 0, 1 and 2.
		final Integer[] moduleOptions = new Integer[moduleCount + 1]; 
		for(int i = 0; i < moduleOptions.length; i++) {
			moduleOptions[i] = Integer.valueOf(i);
		}
		context.put("selectableItems", moduleOptions);

		Binding binding = bindingFactory.createBinding(JComboBox.class, "numBLFModules", context);
		builder.add(componentFactory.createLabel("LINE_APPEARANCE_MODULES"));
		builder.addSingle(binding);
		builder.row();

		JComponent comp = createSingleControl();
		componentFactory.addConfiguredTab(tabPane, "LINE_APPEARANCE_MODULE_0", comp);

		// Module panels are split into two columns only when the base key count is below 24.
		boolean      canSplit = laProperties.getMaxLineAppearance() < 24;		
		int index = laProperties.getMaxLineAppearance();
		// Module slots follow the base slots. With 12 base keys and 18-key modules, tab 1 covers
		// slots 12 to 29 and tab 2 covers slots 30 to 47.
		for(int module = 1; module <= moduleCount; module++) {
			final int moduleSize = laProperties.getModuleSize();
			comp = createPanelControl(index, moduleSize, canSplit); 
			componentFactory.addConfiguredTab(tabPane, "LINE_APPEARANCE_MODULE_" + module, comp);

			index += moduleSize;
		}

		final ValueModel modulesVM = getValueModel("numBLFModules");
		final ModulesListener modulesListener = new ModulesListener(tabPane);
		modulesVM.addValueChangeListener(modulesListener);
		// Applies the current module count once, so the tabs match the model before any change
		// event arrives.
		modulesListener.propertyChange(modulesVM.getValue());

		builder.add(tabPane, "spanx");

		return builder.getForm();
	}

	protected JComponent createPanelControl(final int startIndex, final int count) {
		return createPanelControl(startIndex, count, true);
	}
	
	protected JComponent createPanelControl(final int startIndex, final int count, final boolean canSplit) {
		// Splits only once, because the nested calls pass false. For 13 slots starting at 0, the
		// left half holds 0 to 5 and the right half holds 6 to 12, taking the odd slot.
		if(canSplit && count >= SPLIT_SIZE) {
			final MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, gapx 10");
			
			int newCount = count / 2;
			final int remainder =  count % 2;
			builder.add(createPanelControl(startIndex, newCount, false)); 
			
			newCount += remainder;
			builder.add(createPanelControl(startIndex + (count / 2), newCount , false));
			
			return builder.getPanel();
		}
		else {
			final ComponentFactory componentFactory = getComponentFactory();
			final BindingFactory bindingFactory = getBindingFactory();
			final MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 5, gapx 5, ins 5");
	
			builder.add(componentFactory.createLabel("LINE_APPEARANCE_KEY_INDEX"));
			builder.add(componentFactory.createLabel("LINE_APPEARANCE_FUNCTION"));
			builder.add(componentFactory.createLabel("LINE_APPEARANCE_RESOURCE"));
	
			for(int i = startIndex, maxIndex = startIndex + count; i < maxIndex; i++) {
				final String property = LA_KEY_FORMAT.format(new Object[] {i});
				// The label uses i + 1, so slot 0 is shown as "1:" through the wrapping face
				// source.
				final String numbering = LA_KEY_FORMAT.format(new Object[] {i + 1});
	
				builder.row();
	
				builder.add(builder.createLabelFor(numbering), "center");
	
				final Map<String, Object> context = new HashMap<String, Object>();
				// The filters are built for this slot index and reach the LineAppearanceCombo
				// binding through the context map.
				Constraint actonFilter = new LineAppearanceActionFilter(getFormModel(), laProperties, i); 
				context.put("ACTION_FILTER_PROP", actonFilter);
	
				Constraint targetFilter = new LineAppearanceTargetFilter(getFormModel(), laProperties, i); 
				context.put("TARGET_FILTER_PROP", targetFilter);
	
				final Binding binding = bindingFactory.createBinding(LineAppearanceCombo.class, property, context);
	
				final LineAppearanceCombo laCombo = (LineAppearanceCombo) binding.getControl();
				// The size groups sgx 1 and sgx 2 give all action combos one width and all target
				// combos another, so the rows line up.
				builder.add(laCombo.getActionCombo(), "sgx 1, w pref!");
				builder.add(laCombo.getTargetCombo(), "sgx 2, w 100:200:200, growx");
			}
			return builder.getForm();
		}
	}
	/**
	 * Enables tabs 0 through the active module count and moves the selection back to tab 0 when
	 * the selected tab becomes disabled.
	 */
	private static class ModulesListener implements PropertyChangeListener {
		private final JTabbedPane tabPane;

		public ModulesListener(final JTabbedPane tabPane) {
			this.tabPane = tabPane;
		}

		public void propertyChange(final Object newValue) {
			// A null value leaves the tabs as they are.
			if(newValue != null) {
				final Integer modulesActive = (Integer) newValue;

				for(int i = 0; i < tabPane.getTabCount(); i++) {
					// Tab 0 holds the base keys. With 0 modules only tab 0 is enabled; with one
					// active module, tabs 0 and 1 are enabled.
					tabPane.setEnabledAt(i, i <= modulesActive);
				}

				if(tabPane.getSelectedIndex() > modulesActive) {
					tabPane.setSelectedIndex(0);
				}
			}
		}

		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			if(evt != null) {
				propertyChange(evt.getNewValue());
			}
		}
	};
}
