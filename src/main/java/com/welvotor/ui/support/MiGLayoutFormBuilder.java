/*
 * Builds Spring Rich Client forms on a MigLayout panel by turning property bindings into label and
 * control pairs. Every placement goes through the wrapped MiGLayoutBuilder, which owns the panel
 * that getForm returns. The many add, addInScrollPane and addSingle overloads funnel into the two
 * four-argument add methods or into addSingle(Binding, String). Along the way they fill in the
 * default label and component constraints held here whenever a caller leaves them out. Check boxes
 * and radio buttons carry their label text themselves and span two columns instead of getting a
 * separate label. The border and label methods can format a title from form values and rebuild it
 * whenever those values change.
 */
package com.welvotor.ui.support;

import com.welvotor.ui.component.border.HelpBorder;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.ConstraintParser;

import org.springframework.binding.value.ValueModel;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.form.builder.AbstractFormBuilder;

public class MiGLayoutFormBuilder extends AbstractFormBuilder {
	/**
	 * MigLayout absolute position used for the check box that addCheckedBorder places on the form,
	 * so that box is taken out of the normal grid flow.
	 */
	private static String CHECK_BORDER_CONSTRAINTS = "pos 0 -19";
	/**
	 * Line colour of the titled border built by addBoundBorder.
	 */
	private static Color BORDER_LINE_COLOUR = new Color(49, 95, 183);

	/**
	 * Null until set, so overloads that use the default pass null component constraints to the
	 * layout builder.
	 */
	private String defaultComponentConstraints;
	/**
	 * Label constraint for every overload that takes no label constraints; the CC overloads parse
	 * this string again on each call, so a later setDefaultLabelContraints affects them as well.
	 */
	private String defaultLabelContraints = "right";
	private final MiGLayoutBuilder layoutBuilder;

	/**
	 * Uses a layout builder with its own defaults; the string overloads below pass layout, column
	 * and row constraints through to the builder they create.
	 */
	public MiGLayoutFormBuilder(BindingFactory bindingFactory) {
		this(bindingFactory, new MiGLayoutBuilder());
	}

	@SuppressWarnings("WeakerAccess")
	public MiGLayoutFormBuilder(BindingFactory bindingFactory, MiGLayoutBuilder layoutBuilder) {
		super(bindingFactory);
		this.layoutBuilder = layoutBuilder;
	}

	public MiGLayoutFormBuilder(BindingFactory bindingFactory, String layoutConstraints) {
		this(bindingFactory, new MiGLayoutBuilder(layoutConstraints));
	}

	public MiGLayoutFormBuilder(BindingFactory bindingFactory, String layoutConstraints, String colConstraints) {
		this(bindingFactory, new MiGLayoutBuilder(layoutConstraints, colConstraints));
	}

	public MiGLayoutFormBuilder(BindingFactory bindingFactory, String layoutConstraints, String colConstraints, String rowConstraints) {
		this(bindingFactory, new MiGLayoutBuilder(layoutConstraints, colConstraints, rowConstraints));
	}

	/**
	 * Adds a bound property with both default constraints; see the string-based four-argument add
	 * for how check boxes and radio buttons are handled.
	 */
	public JComponent[] add(Binding binding) {
		return add(binding, defaultLabelContraints, defaultComponentConstraints);
	}

	@SuppressWarnings("unused")
	public final JComponent[] add(Binding binding, CC componentConstraints) {
		return add(binding, ConstraintParser.parseComponentConstraint(defaultLabelContraints), componentConstraints);
	}

	@SuppressWarnings("unused")
	public final JComponent[] add(Binding binding, CC labelConstraints, CC componentConstraints) {
		return add(binding, labelConstraints, componentConstraints, false);
	}

	/**
	 * CC-based placement: wraps the control in a plain JScrollPane when asked, creates the
	 * property label for that component, then adds the label followed by the component and returns
	 * both as {label, component}. For a radio button or check box, the label text goes onto the
	 * button instead, and the button is laid out alone across two columns. The label is still
	 * returned but is never added to the panel. The CC passed in is changed in place, and a null
	 * one is replaced by a new one.
	 */
	@SuppressWarnings("unchecked")
	public final JComponent[] add(Binding binding, CC labelConstraints, CC componentConstraints, boolean inScrollPane) {
		JComponent component;
		if (inScrollPane) {
			component = new JScrollPane(binding.getControl());
		} else {
			component = binding.getControl();
		}
		// The label is created for the component that is actually placed, which is the scroll pane
		// when one is used.
		JLabel label = createLabelFor(binding.getProperty(), component);

		if (component instanceof JRadioButton || component instanceof JCheckBox) {
			((AbstractButton) component).setText(label.getText());
			if (componentConstraints == null) {
				componentConstraints = new CC();
			}
			// A span of 1 is read as unset, so an explicit span of 1 is also widened to 2; any
			// other span is kept as given.
			if (componentConstraints.getSpanX() == 1) { // un-specified span
				componentConstraints.setSpanX(2);
			}
			layoutBuilder.add(component, componentConstraints);
			component.setOpaque(false);
		} else {
			layoutBuilder.add(label, labelConstraints);
			layoutBuilder.add(component, componentConstraints);
		}

		return new JComponent[] { label, component };
	}

	public final JComponent[] add(Binding binding, String componentConstraints) {
		return add(binding, defaultLabelContraints, componentConstraints);
	}

	public final JComponent[] add(Binding binding, String labelConstraints, String componentConstraints) {
		return add(binding, labelConstraints, componentConstraints, false);
	}

	/**
	 * String-based placement, reached by most overloads; it returns {label, component} in the same
	 * way as the CC version, with the same button handling.
	 */
	public final JComponent[] add(Binding binding, String labelConstraints, String componentConstraints, boolean inScrollPane) {
		JComponent component;
		if (inScrollPane) {
			// Here the scroll pane comes from the form's component factory, whereas the CC
			// overload builds a JScrollPane directly.
			component = getComponentFactory().createScrollPane(binding.getControl());
		} else {
			component = binding.getControl();
		}
		JLabel label = createLabelFor(binding.getProperty(), component);
		label.setOpaque(false);

		if (component instanceof JRadioButton || component instanceof JCheckBox) {
			((AbstractButton) component).setText(label.getText());
			// Decides whether to add a two-column span. Null constraints become "spanx 2".
			// Otherwise each comma-separated token is trimmed, and any token starting with span
			// but not spany counts as a horizontal span the caller already chose. For example,
			// "growx" becomes "growx, spanx 2", "spany 2" becomes "spany 2, spanx 2", and "span 3"
			// or "spanx 3" stay as given.
			boolean addSpan = true;
			boolean newSpan = true;
			if (componentConstraints != null) {
				newSpan = false;
				String[] constraints = componentConstraints.split(",");
				for (String constraint : constraints) {
					constraint = constraint.trim();
					if (constraint.startsWith("span")) {
						if (!constraint.startsWith("spany")) {
							addSpan = false;
						}
					}
				}
			}
			if (newSpan) {
				componentConstraints = "spanx 2";
			} else if (addSpan) {
				componentConstraints += ", spanx 2";
			}
			// Making the button non-opaque lets the panel background show behind it.
			component.setOpaque(false);
			layoutBuilder.add(component, componentConstraints);
		} else {
			layoutBuilder.add(label, labelConstraints);
			layoutBuilder.add(component, componentConstraints);
		}

		return new JComponent[] { label, component };
	}

	@SuppressWarnings("unused")
	public void add(JComponent component) {
		layoutBuilder.add(component);
	}

	@SuppressWarnings("WeakerAccess")
	public void add(JComponent component, CC componentAttributes) {
		layoutBuilder.add(component, componentAttributes);
	}

	public void add(JComponent component, String componentAttributes) {
		layoutBuilder.add(component, componentAttributes);
	}

	/**
	 * The binding factory picks the default control type for the field.
	 */
	public final JComponent[] add(String fieldName) {
		return add(createDefaultBinding(fieldName));
	}

	/**
	 * Forces a control of bindingClass instead of the default one.
	 */
	public final JComponent[] add(Class<?> bindingClass, String fieldName) {
		return add(getBindingFactory().createBinding(bindingClass, fieldName));
	}

	@SuppressWarnings("unused")
	public final JComponent[] add(String fieldName, CC componentConstraints) {
		return add(createDefaultBinding(fieldName), ConstraintParser.parseComponentConstraint(defaultLabelContraints), componentConstraints);
	}

	@SuppressWarnings("unused")
	public final JComponent[] add(String fieldName, CC labelConstraints, CC componentConstraints) {
		return add(createDefaultBinding(fieldName), labelConstraints, componentConstraints);
	}

	public final JComponent[] add(String fieldName, String componentConstraints) {
		return add(createDefaultBinding(fieldName), defaultLabelContraints, componentConstraints);
	}

	public final JComponent[] add(String fieldName, String labelConstraints, String componentConstraints) {
		return add(createDefaultBinding(fieldName), labelConstraints, componentConstraints);
	}

	/**
	 * Sets a titled border on the form. Its title comes from passing titleFmt as a message code to
	 * getMessage, with the current values at argPaths as arguments. A listener on each path's
	 * value model keeps that title current. MessageSourceResolvable values are resolved to text
	 * before formatting. With no argPaths, the title is formatted once with an empty argument
	 * array and is never updated.
	 */
	@SuppressWarnings("WeakerAccess")
	public void addBoundBorder(final String titleFmt, final String... argPaths) {
		final TitledBorder helpBorder = new TitledBorder(titleFmt);
		helpBorder.setBorder(new LineBorder(BORDER_LINE_COLOUR, 1));
		final ValueModel[] valueModels = new ValueModel[argPaths.length];
		for (int argIndex = 0; argIndex < argPaths.length; argIndex++) {
			// Value models are looked up through the binding factory's form model, so each path
			// must name a property of that model.
			ValueModel valueModel = getBindingFactory().getFormModel().getValueModel(argPaths[argIndex]);
			valueModels[argIndex] = valueModel;
			valueModel.addValueChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// Each listener rebuilds the whole argument array, not just its own slot, so a
					// change at any path refreshes the title from all current values.
					Object args[] = new Object[argPaths.length];
					for (int ix = 0; ix < argPaths.length; ix++) {
						args[ix] = valueModels[ix].getValue();
						if (args[ix] instanceof MessageSourceResolvable) {
							args[ix] = getMessage((MessageSourceResolvable) args[ix]);
						}
					}
					helpBorder.setTitle(getMessage(titleFmt, args));
					// Only a fixed top-left area of the form is repainted, which is where a titled
					// border draws its title by default.
					getForm().repaint(0, 0, 300, 50);
				}
			});
		}
		// The initial title is computed the same way as in the listener, because the listeners
		// only react to later changes.
		Object args[] = new Object[argPaths.length];
		for (int ix = 0; ix < argPaths.length; ix++) {
			args[ix] = valueModels[ix].getValue();
			if (args[ix] instanceof MessageSourceResolvable) {
				args[ix] = getMessage((MessageSourceResolvable) args[ix]);
			}
		}
		helpBorder.setTitle(getMessage(titleFmt, args));
		getForm().repaint(0, 0, 300, 50);
		// The border is handed to the layout builder only after its title has been set.
		setBorder(helpBorder);
	}

	/**
	 * Uses the property's label text as the border title and passes no help key.
	 */
	@SuppressWarnings("unused")
	public HelpBorder addCheckedBorder(String propertyPath) {
		JLabel label = createLabelFor(propertyPath);
		return addCheckedBorder(propertyPath, null, label.getText());
	}

	@SuppressWarnings("unused")
	public HelpBorder addCheckedBorder(String propertyPath, String helpKey) {
		JLabel label = createLabelFor(propertyPath);
		return addCheckedBorder(propertyPath, helpKey, label.getText());
	}
	
	/**
	 * Binds propertyPath to a check box, gives it the help border title colour and places it with
	 * CHECK_BORDER_CONSTRAINTS. It then sets a HelpBorder built on the form as the form's border.
	 * The help key, which may be null, is stored as the form's HELP_PAGE client property and
	 * replaces any earlier value.
	 */
	@SuppressWarnings("WeakerAccess")
	public HelpBorder addCheckedBorder(String propertyPath, String helpKey, String titleKey) {
		Binding binding = getBindingFactory().createBinding(JCheckBox.class, propertyPath);
		JCheckBox control = (JCheckBox) binding.getControl();
		control.setForeground(HelpBorder.BORDER_TITLE_COLOUR);
		add(control, CHECK_BORDER_CONSTRAINTS);
		HelpBorder helpBorder = new HelpBorder(getForm(), titleKey, true);
		setBorder(helpBorder);
		getForm().putClientProperty("HELP_PAGE", helpKey);

		return helpBorder;
	}
	
	/**
	 * Builds the checked border with titleFmt as its initial title. That title is then replaced by
	 * titleFmt formatted from the argPaths values, and it is updated and repainted the same way as
	 * in addBoundBorder whenever a value changes.
	 */
	@SuppressWarnings("unused")
	public HelpBorder addCheckedBorder(String propertyPath, String helpKey, final String titleFmt, final String... argPaths) {
		final HelpBorder helpBorder = addCheckedBorder(propertyPath, helpKey, titleFmt);
		final ValueModel[] valueModels = new ValueModel[argPaths.length];
		for (int argIndex = 0; argIndex < argPaths.length; argIndex++) {
			ValueModel valueModel = getBindingFactory().getFormModel().getValueModel(argPaths[argIndex]);
			valueModels[argIndex] = valueModel;
			valueModel.addValueChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					Object args[] = new Object[argPaths.length];
					for (int ix = 0; ix < argPaths.length; ix++) {
						args[ix] = valueModels[ix].getValue();
						if (args[ix] instanceof MessageSourceResolvable) {
							args[ix] = getMessage((MessageSourceResolvable) args[ix]);
						}
					}
					helpBorder.setTitle(getMessage(titleFmt, args));
					getForm().repaint(0, 0, 300, 50);
				}
			});
		}
		Object args[] = new Object[argPaths.length];
		for (int ix = 0; ix < argPaths.length; ix++) {
			args[ix] = valueModels[ix].getValue();
			if (args[ix] instanceof MessageSourceResolvable) {
				args[ix] = getMessage((MessageSourceResolvable) args[ix]);
			}
		}
		helpBorder.setTitle(getMessage(titleFmt, args));
		getForm().repaint(0, 0, 300, 50);
		
		return helpBorder;
	}

	@SuppressWarnings("unused")
	public HelpBorder addHelpBorder(String helpKey) {
		// The layout builder creates and returns the border; this class does not call setBorder
		// for help borders.
		return layoutBuilder.addHelpBorder(helpKey);
	}
	
	@SuppressWarnings("WeakerAccess")
	public HelpBorder addHelpBorder(String titleKey, String helpKey) {
		return layoutBuilder.addHelpBorder(titleKey, helpKey);
	}
	
	/**
	 * Gives a layout-builder help border the same value-driven title as addBoundBorder, but
	 * requests no repaint after the title changes.
	 */
	@SuppressWarnings("unused")
	public HelpBorder addHelpBorder(String helpKey, final String titleFmt, final String... argPaths) {
		final HelpBorder helpBorder = addHelpBorder(titleFmt, helpKey);
		final ValueModel[] valueModels = new ValueModel[argPaths.length];
		for (int argIndex = 0; argIndex < argPaths.length; argIndex++) {
			ValueModel valueModel = getBindingFactory().getFormModel().getValueModel(argPaths[argIndex]);
			valueModels[argIndex] = valueModel;
			valueModel.addValueChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					Object args[] = new Object[argPaths.length];
					for (int ix = 0; ix < argPaths.length; ix++) {
						args[ix] = valueModels[ix].getValue();
						if (args[ix] instanceof MessageSourceResolvable) {
							args[ix] = getMessage((MessageSourceResolvable) args[ix]);
						}
					}
					helpBorder.setTitle(getMessage(titleFmt, args));
				}
			});
		}
		Object args[] = new Object[argPaths.length];
		for (int ix = 0; ix < argPaths.length; ix++) {
			args[ix] = valueModels[ix].getValue();
			if (args[ix] instanceof MessageSourceResolvable) {
				args[ix] = getMessage((MessageSourceResolvable) args[ix]);
			}
		}
		helpBorder.setTitle(getMessage(titleFmt, args));
		
		return helpBorder;
	}

	@SuppressWarnings("unused")
	public void addTitleBorder(String titleKey) {
		layoutBuilder.addTitleBorder(titleKey);
	}

	@SuppressWarnings("unused")
	public void addBorderInsets(int top, int left, int bottom, int right) {
		layoutBuilder.addBorderInsets(top, left, bottom, right);
	}

	@SuppressWarnings("unused")
	public void removeBorderInsets() {
		layoutBuilder.removeBorderInsets();
	}

	/**
	 * Binding overloads of addInScrollPane keep the label outside the scroll pane and wrap only
	 * the control.
	 */
	@SuppressWarnings("unused")
	public final JComponent[] addInScrollPane(Binding binding) {
		return add(binding, defaultLabelContraints, defaultComponentConstraints, true);
	}

	@SuppressWarnings("unused")
	public final JComponent[] addInScrollPane(Binding binding, String componentConstraints) {
		return add(binding, defaultLabelContraints, componentConstraints, true);
	}

	@SuppressWarnings("unused")
	public final JComponent[] addInScrollPane(Binding binding, CC labelConstraints, CC componentConstraints) {
		return add(binding, labelConstraints, componentConstraints, true);
	}

	public final JComponent[] addInScrollPane(Binding binding, String labelConstraints, String componentConstraints) {
		return add(binding, labelConstraints, componentConstraints, true);
	}

	/**
	 * For bare components, the layout builder creates the scroll pane and returns it.
	 */
	public JScrollPane addInScrollPane(JComponent component) {
		return layoutBuilder.addInScrollPane(component);
	}

	@SuppressWarnings("unused")
	public JScrollPane addInScrollPane(JComponent component, String componentAttributes) {
		return layoutBuilder.addInScrollPane(component, componentAttributes);
	}

	@SuppressWarnings("unused")
	public final JComponent[] addInScrollPane(String fieldName) {
		return addInScrollPane(createDefaultBinding(fieldName));
	}

	@SuppressWarnings("unused")
	public final JComponent[] addInScrollPane(String fieldName, CC labelConstraints, CC componentConstraints) {
		return addInScrollPane(createDefaultBinding(fieldName), labelConstraints, componentConstraints);
	}

	public final JComponent[] addInScrollPane(String fieldName, String labelConstraints, String componentConstraints) {
		return addInScrollPane(createDefaultBinding(fieldName), labelConstraints, componentConstraints);
	}

	@SuppressWarnings("unused")
	public final JComponent addSingle(Class<?> bindingClass, String fieldName, String componentConstraints) {
		return addSingle(getBindingFactory().createBinding(bindingClass, fieldName), componentConstraints);
	}

	@SuppressWarnings("unused")
	public final JComponent addSingle(Class<?> bindingClass, String fieldName) {
		return addSingle(getBindingFactory().createBinding(bindingClass, fieldName));
	}

	/**
	 * Adds only the control with the default component constraints; no label is created.
	 */
	@SuppressWarnings("WeakerAccess")
	public JComponent addSingle(Binding binding) {
		return addSingle(binding, defaultComponentConstraints);
	}

	/**
	 * Toggle buttons, which include check boxes and radio buttons, are made non-opaque; unlike in
	 * add, their text is not taken from a label.
	 */
	public final JComponent addSingle(Binding binding, String componentConstraints) {
		JComponent component = binding.getControl();
		if (component instanceof JToggleButton) {
			component.setOpaque(false);
		}
		layoutBuilder.add(component, componentConstraints);

		return component;
	}

	@SuppressWarnings("unused")
	public final JScrollPane addSingleInScrollPane(Binding binding) {
		return addSingleInScrollPane(binding, defaultComponentConstraints);
	}

	@SuppressWarnings("unused")
	public final JScrollPane addSingleInScrollPane(Binding binding, String componentConstraints) {
		// The scroll pane comes from the component factory, and no label is added.
		JScrollPane component = getComponentFactory().createScrollPane(binding.getControl());
		layoutBuilder.add(component, componentConstraints);

		return component;
	}

	@SuppressWarnings("unused")
	public final JComponent addSingle(String fieldName) {
		return addSingle(createDefaultBinding(fieldName));
	}

	public final JComponent addSingle(String fieldName, String componentConstraints) {
		return addSingle(createDefaultBinding(fieldName), componentConstraints);
	}

	public JLabel createLabelFor(String fieldName) {
		return super.createLabelFor(fieldName, null);
	}

	@Override
	public JLabel createLabelFor(String fieldName, JComponent component) {
		return super.createLabelFor(fieldName, component);
	}

	/**
	 * Creates the field's label and treats its label text as a MessageFormat pattern filled with
	 * the current argPaths values, reformatting it whenever one changes. Single quotes are doubled
	 * first so they print literally: "Owner's {0}" with "car" becomes "Owner''s {0}" and formats
	 * to "Owner's car". Unlike the border methods, the pattern comes from the field face's label
	 * info, not from getMessage.
	 */
	@SuppressWarnings("unused")
	public JLabel createLabelFor(final String fieldName, final String... argPaths) {
		final JLabel label = super.createLabelFor(fieldName, null);
		final ValueModel[] valueModels = new ValueModel[argPaths.length];
		for (int argIndex = 0; argIndex < argPaths.length; argIndex++) {
			ValueModel valueModel = getBindingFactory().getFormModel().getValueModel(argPaths[argIndex]);
			valueModels[argIndex] = valueModel;
			valueModel.addValueChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					Object args[] = new Object[argPaths.length];
					for (int ix = 0; ix < argPaths.length; ix++) {
						args[ix] = valueModels[ix].getValue();
						if (args[ix] instanceof MessageSourceResolvable) {
							args[ix] = getMessage((MessageSourceResolvable) args[ix]);
						}
					}
					String message = getFormModel().getFieldFace(fieldName).getLabelInfo().getText();
					message = message.replaceAll("\'", "\'\'");
					label.setText(MessageFormat.format(message, args));
				}
			});
		}
		Object args[] = new Object[argPaths.length];
		for (int ix = 0; ix < argPaths.length; ix++) {
			args[ix] = valueModels[ix].getValue();
			if (args[ix] instanceof MessageSourceResolvable) {
				args[ix] = getMessage((MessageSourceResolvable) args[ix]);
			}
		}
		String message = getFormModel().getFieldFace(fieldName).getLabelInfo().getText();
		message = message.replaceAll("\'", "\'\'");
		label.setText(MessageFormat.format(message, args));

		return label;
	}

	/**
	 * The panel belongs to the layout builder; everything added through this class ends up on it.
	 */
	public JPanel getForm() {
		return layoutBuilder.getPanel();
	}

	public MiGLayoutBuilder getLayoutBuilder() {
		return layoutBuilder;
	}

	public void row() {
		layoutBuilder.row();
	}

	@SuppressWarnings("unused")
	public void row(String size) {
		layoutBuilder.row(size);
	}

	public void unrelatedGapCol() {
		layoutBuilder.unrelatedGapCol();
	}

	public void unrelatedGapRow() {
		layoutBuilder.unrelatedGapRow();
	}

	@SuppressWarnings("unused")
	public void setBorder(Border border) {
		layoutBuilder.setBorder(border);
	}

	/**
	 * Affects only adds made after this call, since the overloads read the field each time they
	 * run.
	 */
	public void setDefaultComponentConstraints(String defaultComponentConstraints) {
		this.defaultComponentConstraints = defaultComponentConstraints;
	}

	public String getDefaultComponentConstraints() {
		return defaultComponentConstraints;
	}

	public void setDefaultLabelContraints(String defaultLabelContraints) {
		this.defaultLabelContraints = defaultLabelContraints;
	}

	public String getDefaultLabelContraints() {
		return defaultLabelContraints;
	}

	/**
	 * All message lookups, including border titles and resolvable arguments, are delegated to the
	 * layout builder.
	 */
	protected String getMessage(MessageSourceResolvable resolvable) {
		return layoutBuilder.getMessage(resolvable);
	}

	protected String getMessage(String messageCode) {
		return layoutBuilder.getMessage(messageCode);
	}

	protected String getMessage(String messageCode, Object[] args) {
		return layoutBuilder.getMessage(messageCode, args);
	}
}
