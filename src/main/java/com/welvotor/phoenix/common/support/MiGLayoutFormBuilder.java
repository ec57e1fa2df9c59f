/*
 * Builds Swing forms from Spring Rich Client bindings by passing each bound control, usually with
 * a label, to a MiGLayoutBuilder that owns the panel and handles rows, borders and messages.
 * Binding-based adds put the label and control in separate cells, but a check box or radio button
 * takes the label text as its own and spans two columns instead. Several methods register
 * value-change listeners on form model paths, so a border title or label text is rebuilt from the
 * current values of all listed paths whenever any one of them changes. The default label and
 * component constraints are read on each call, so set them before adding the fields that rely on
 * them.
 */
package com.welvotor.phoenix.common.support;

import com.welvotor.phoenix.common.ui.HelpBorder;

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
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.form.builder.AbstractFormBuilder;

public class MiGLayoutFormBuilder extends AbstractFormBuilder {

    /**
     * MiG absolute position x 0, y -19, placing the check box 19 pixels above the layout origin,
     * on the border line that addCheckedBorder draws.
     */
    private static String CHECK_BORDER_CONSTRAINTS = "pos 0 -19";
    /**
     * Colour of the 1-pixel line that addBoundBorder draws around the titled border.
     */
    private static Color BORDER_LINE_COLOUR = new Color(0x31, 0x5f, 0xb7);

    /**
     * Null until setDefaultComponentConstraints is called; the overloads without constraints then
     * pass null to the layout builder as it is.
     */
    private String defaultComponentConstraints;
    private String defaultLabelContraints = "right"; //$NON-NLS-1$
    /**
     * Owns the panel; every add, border, row and message call in this class ends up here.
     */
    private final MiGLayoutBuilder layoutBuilder;

    public MiGLayoutFormBuilder(BindingFactory bindingFactory) {
        this(bindingFactory, new MiGLayoutBuilder());
    }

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

    public JComponent[] add(Binding binding) {
        return add(binding, defaultLabelContraints, defaultComponentConstraints);
    }

    /**
     * The default label string is parsed into a fresh CC on every call, so a later
     * setDefaultLabelContraints takes effect for later adds.
     */
    public final JComponent[] add(Binding binding, CC componentConstraints) {
        return add(binding, ConstraintParser.parseComponentConstraint(defaultLabelContraints), componentConstraints);
    }

    public final JComponent[] add(Binding binding, CC labelConstraints, CC componentConstraints) {
        return add(binding, labelConstraints, componentConstraints, false);
    }
    
    public final JComponent[] add(Binding binding, CC labelConstraints, CC componentConstraints, boolean inScrollPane) {
        JComponent component;
        // Wrapped with a plain JScrollPane here, unlike the String overload, which asks the
        // component factory for its scroll pane.
        if (inScrollPane)
            component = new JScrollPane(binding.getControl());
        else
            component = binding.getControl();
        // A label is created even for toggles, so the returned array always holds {label,
        // component}; for a check box or radio button the label is never added to the layout.
        JLabel label = createLabelFor(binding.getProperty(), component);
        // The test is on the added component, so a check box wrapped in a scroll pane fails it and
        // is laid out with a separate label.
        if (component instanceof JRadioButton || component instanceof JCheckBox) {
            ((AbstractButton)component).setText(label.getText());
            if (componentConstraints == null)
                componentConstraints = new CC();
            // A span of 1 (the CC default) is widened to 2 so the toggle covers both the label and
            // control columns; an explicit span such as 3 is kept. The caller's CC object is
            // changed in place.
            if (componentConstraints.getSpanX() == 1)
                componentConstraints.setSpanX(2);
            layoutBuilder.add(component, componentConstraints);
            component.setOpaque(false);
        }
        else {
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
    public final JComponent[] add(Binding binding, String labelConstraints, String componentConstraints, boolean inScrollPane) {
        JComponent component;
        if (inScrollPane)
            component = getComponentFactory().createScrollPane(binding.getControl());
        else
            component = binding.getControl();
        JLabel label = createLabelFor(binding.getProperty(), component);
        // Unlike the CC overload, the label is made transparent before it is added.
        label.setOpaque(false);
        if (component instanceof JRadioButton || component instanceof JCheckBox) {
            ((AbstractButton)component).setText(label.getText());
            // newSpan means no constraints were given; addSpan stays true unless some
            // comma-separated token already sets a horizontal span.
            boolean addSpan = true;
            boolean newSpan = true;
            if (componentConstraints != null) {
                newSpan = false;
                // Examples: null becomes "spanx 2"; "growx, span 3" is kept as is; "growx, spany
                // 2" becomes "growx, spany 2, spanx 2", because spany is ignored by the check
                // below.
                String[] constraints = componentConstraints.split(",");
                for (String constraint : constraints) {
                    constraint = constraint.trim();
                    if (constraint.startsWith("span") && !constraint.startsWith("spany"))
                        addSpan = false;
                }
            }
            if (newSpan)
                componentConstraints = "spanx 2";
            else if (addSpan)
                componentConstraints += ", spanx 2";
            component.setOpaque(false);
            layoutBuilder.add(component, componentConstraints);
        }
        else {
            layoutBuilder.add(label, labelConstraints);
            layoutBuilder.add(component, componentConstraints);
        }
        return new JComponent[] { label, component };
    }

    /**
     * Added with no constraints, so MiG uses its defaults for the cell.
     */
    public void add(JComponent component) {
        layoutBuilder.add(component);
    }

    public void add(JComponent component, CC componentAttributes) {
        layoutBuilder.add(component, componentAttributes);
    }

    public void add(JComponent component, String componentAttributes) {
        layoutBuilder.add(component, componentAttributes);
    }

    public final JComponent[] add(String fieldName) {
        // Uses whatever binding and control the binding factory picks by default for the property.
        return add(createDefaultBinding(fieldName));
    }

    public final JComponent[] add(Class<?> bindingClass, String fieldName) {
        return add(getBindingFactory().createBinding(bindingClass, fieldName));
    }

    public final JComponent[] add(String fieldName, CC componentConstraints) {
        return add(createDefaultBinding(fieldName), ConstraintParser.parseComponentConstraint(defaultLabelContraints), componentConstraints);
    }

    public final JComponent[] add(String fieldName, CC labelConstraints, CC componentConstraints) {
        return add(createDefaultBinding(fieldName), labelConstraints, componentConstraints);
    }

    public final JComponent[] add(String fieldName, String componentConstraints) {
        return add(createDefaultBinding(fieldName), defaultLabelContraints, componentConstraints);
    }

    public final JComponent[] add(String fieldName, String labelConstraints, String componentConstraints) {
        return add(createDefaultBinding(fieldName), labelConstraints, componentConstraints);
    }

    public void addBoundBorder(final String titleFmt, final String...argPaths){
        // The title starts as the raw format string and is only reformatted when a listened value
        // changes; no initial formatting is done here, unlike the HelpBorder variants.
        final TitledBorder helpBorder = new TitledBorder(titleFmt);
        helpBorder.setBorder(new LineBorder(BORDER_LINE_COLOUR, 1));
        // Shared by all listeners: each listener reads every model, so a change on any one path
        // rebuilds the whole title from all current values.
        final ValueModel[] valueModels = new ValueModel[argPaths.length];
        for (int argIndex = 0; argIndex < argPaths.length; ++argIndex){
            final ValueModel valueModel = getBindingFactory().getFormModel().getValueModel(argPaths[argIndex]);
            valueModels[argIndex] = valueModel;
            valueModel.addValueChangeListener(new PropertyChangeListener(){

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    Object[] args = new Object[argPaths.length];
                    for (int ix = 0; ix < argPaths.length; ++ix)
                        args[ix] = valueModels[ix].getValue();
                    helpBorder.setTitle(getMessage(titleFmt, args));
                    // Repaints only the form's top-left 300 by 50 pixel area, where the title is
                    // drawn, instead of the whole panel.
                    getForm().repaint(0, 0, 300, 50);
                }
                
            });
        }
        setBorder(helpBorder);
    }
    
    public HelpBorder addCheckedBorder(String propertyPath){
        JLabel label = createLabelFor(propertyPath);
        // The property's label text is used as the title key, and the help key is null, so the
        // HELP_PAGE client property is set to null.
        return addCheckedBorder(propertyPath, null, label.getText()); //$NLS-CheckBox.Text$
    }

    public HelpBorder addCheckedBorder(String propertyPath, String helpKey){
        JLabel label = createLabelFor(propertyPath);
        return addCheckedBorder(propertyPath, helpKey, label.getText()); //$NLS-CheckBox.Text$
    }

    public HelpBorder addCheckedBorder(String propertyPath, String helpKey, String titleKey){
        // A bound JCheckBox is always created here, whatever control the factory would pick by
        // default for the property.
        Binding binding = getBindingFactory().createBinding(JCheckBox.class, propertyPath);
        JCheckBox control = (JCheckBox)binding.getControl();
        control.setForeground(HelpBorder.BORDER_TITLE_COLOUR);
        // Placed at the absolute position from CHECK_BORDER_CONSTRAINTS so it sits on the border
        // line.
        add(control, CHECK_BORDER_CONSTRAINTS);
        HelpBorder helpBorder = new HelpBorder(this.getForm(), titleKey, true);
        setBorder(helpBorder);
        // The help key is stored on the panel as the "HELP_PAGE" client property.
        getForm().putClientProperty("HELP_PAGE", helpKey);
        return helpBorder;
    }

    public HelpBorder addCheckedBorder(final String propertyPath, final String helpKey, final String titleFmt, final String...argPaths){
        // The border is first built with the unformatted format string as its title; the initial
        // formatting below replaces it.
        final HelpBorder helpBorder = addCheckedBorder(propertyPath, helpKey, titleFmt);
        final ValueModel[] valueModels = new ValueModel[argPaths.length];
        for (int argIndex = 0; argIndex < argPaths.length; ++argIndex){
            final ValueModel valueModel = getBindingFactory().getFormModel().getValueModel(argPaths[argIndex]);
            valueModels[argIndex] = valueModel;
            valueModel.addValueChangeListener(new PropertyChangeListener(){

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    Object[] args = new Object[argPaths.length];
                    for (int ix = 0; ix < argPaths.length; ++ix)
                        args[ix] = valueModels[ix].getValue();
                    helpBorder.setTitle(getMessage(titleFmt, args));
                    getForm().repaint(0, 0, 300, 50);
                }
                
            });
        }
        // Formats the title once now from the current values, so it is correct before any change
        // fires.
        Object[] args = new Object[argPaths.length];
        for (int ix = 0; ix < argPaths.length; ++ix)
            args[ix] = valueModels[ix].getValue();
        helpBorder.setTitle(getMessage(titleFmt, args));
        getForm().repaint(0, 0, 300, 50);
        return helpBorder;
    }

    public HelpBorder addHelpBorder(String helpKey){
        return layoutBuilder.addHelpBorder(helpKey);
    }

    public HelpBorder addHelpBorder(String titleKey, String helpKey){
        return layoutBuilder.addHelpBorder(titleKey, helpKey);
    }

    public HelpBorder addHelpBorder(final String helpKey, final String titleFmt, final String...argPaths){
        // The two-argument overload takes the title first, so the parameters are passed in swapped
        // order.
        final HelpBorder helpBorder = addHelpBorder(titleFmt, helpKey);
        final ValueModel[] valueModels = new ValueModel[argPaths.length];
        for (int argIndex = 0; argIndex < argPaths.length; ++argIndex){
            final ValueModel valueModel = getBindingFactory().getFormModel().getValueModel(argPaths[argIndex]);
            valueModels[argIndex] = valueModel;
            // Unlike the checked-border variant, this listener does not request a repaint after
            // changing the title.
            valueModel.addValueChangeListener(new PropertyChangeListener(){

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    Object[] args = new Object[argPaths.length];
                    for (int ix = 0; ix < argPaths.length; ++ix)
                        args[ix] = valueModels[ix].getValue();
                    helpBorder.setTitle(getMessage(titleFmt, args));
                }
                
            });
        }
        Object[] args = new Object[argPaths.length];
        for (int ix = 0; ix < argPaths.length; ++ix)
            args[ix] = valueModels[ix].getValue();
        helpBorder.setTitle(getMessage(titleFmt, args));
        return helpBorder;
    }

    public void addTitleBorder(String titleKey){
        layoutBuilder.addTitleBorder(titleKey);
    }

    public void addBorderInsets(int top, int left, int bottom, int right){
        layoutBuilder.addBorderInsets(top, left, bottom, right);
    }

    public void removeBorderInsets(){
        layoutBuilder.removeBorderInsets();
    }
    
    /**
     * Goes through the String path, so the scroll pane comes from the component factory and the
     * default constraints apply.
     */
    public final JComponent[] addInScrollPane(Binding binding){
        return add(binding, defaultLabelContraints, defaultComponentConstraints, true);
    }

    public final JComponent[] addInScrollPane(Binding binding, String componentConstraints){
        return add(binding, defaultLabelContraints, componentConstraints, true);
    }

    /**
     * Goes through the CC path, which wraps the control in a plain JScrollPane.
     */
    public final JComponent[] addInScrollPane(Binding binding, CC labelConstraints, CC componentConstraints){
        return add(binding, labelConstraints, componentConstraints, true);
    }

    public final JComponent[] addInScrollPane(Binding binding, String labelConstraints, String componentConstraints){
        return add(binding, labelConstraints, componentConstraints, true);
    }

    public void addInScrollPane(JComponent component) {
        layoutBuilder.addInScrollPane(component);
    }

    public void addInScrollPane(JComponent component, String componentAttributes) {
        layoutBuilder.addInScrollPane(component, componentAttributes);
    }
    
    public final JComponent[] addInScrollPane(String fieldName){
        return addInScrollPane(createDefaultBinding(fieldName));
    }

    public final JComponent[] addInScrollPane(String fieldName, CC labelConstraints, CC componentConstraints) {
        return addInScrollPane(createDefaultBinding(fieldName), labelConstraints, componentConstraints);
    }

    public final JComponent[] addInScrollPane(String fieldName, String labelConstraints, String componentConstraints) {
        return addInScrollPane(createDefaultBinding(fieldName), labelConstraints, componentConstraints);
    }

    public final JComponent addSingle(Class<?> bindingClass, String fieldName, String componentConstraints) {
        return addSingle(getBindingFactory().createBinding(bindingClass, fieldName), componentConstraints);
    }

    public final JComponent addSingle(Class<?> bindingClass, String fieldName) {
        return addSingle(getBindingFactory().createBinding(bindingClass, fieldName));
    }

    public JComponent addSingle(Binding binding) {
        return addSingle(binding, defaultComponentConstraints);
    }

    /**
     * Adds the control with no label and passes the constraints on unchanged, so no two-column
     * span is added; any JToggleButton, check boxes and radio buttons included, is made
     * transparent.
     */
    public final JComponent addSingle(Binding binding, String componentConstraints) {
        JComponent component = binding.getControl();
        if (component instanceof JToggleButton)
            component.setOpaque(false);
        layoutBuilder.add(component, componentConstraints);
        return component;
    }

    public final JComponent addSingleInScrollPane(Binding binding) {
        return addSingleInScrollPane(binding, defaultComponentConstraints);
    }

    public final JComponent addSingleInScrollPane(Binding binding, String componentConstraints) {
        // The scroll pane comes from the component factory, and its opacity is left as the factory
        // set it.
        JComponent component = getComponentFactory().createScrollPane(binding.getControl());
        layoutBuilder.add(component, componentConstraints);
        return component;
    }

    public final JComponent addSingle(String fieldName) {
        return addSingle(createDefaultBinding(fieldName));
    }

    public final JComponent addSingle(String fieldName, String componentConstraints) {
        return addSingle(createDefaultBinding(fieldName), componentConstraints);
    }

    public JLabel createLabelFor(String fieldName) {
        // Passing null leaves the label unattached to any control.
        return super.createLabelFor(fieldName, null);
    }

    @Override
    public JLabel createLabelFor(String fieldName, JComponent fieldComponent) {
        return super.createLabelFor(fieldName, fieldComponent);
    }

    /**
     * Label text is the field face's label text used as a MessageFormat pattern, with the current
     * values of argPaths filling {0}, {1} and so on, and it is rebuilt whenever any of those
     * values changes.
     */
    public JLabel createLabelFor(final String fieldName, final String ...argPaths){
        final JLabel label = super.createLabelFor(fieldName, null);
        final ValueModel[] valueModels = new ValueModel[argPaths.length];
        for (int argIndex = 0; argIndex < argPaths.length; ++argIndex){
            final ValueModel valueModel = getBindingFactory().getFormModel().getValueModel(argPaths[argIndex]);
            valueModels[argIndex] = valueModel;
            valueModel.addValueChangeListener(new PropertyChangeListener(){

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    Object[] args = new Object[argPaths.length];
                    for (int ix = 0; ix < argPaths.length; ++ix)
                        args[ix] = valueModels[ix].getValue();
                    // The pattern is read again from the field face on each change, not cached.
                    String message = getFormModel().getFieldFace(fieldName).getLabelInfo().getText();
                    // Single quotes are doubled so MessageFormat prints apostrophes literally:
                    // "Don't {0}" becomes "Don''t {0}" and formats to "Don't" followed by the
                    // value. This also means quotes in the label text cannot be used to escape
                    // braces.
                    message = message.replaceAll("'", "''");
                    label.setText(MessageFormat.format(message, args));
                }
                
            });
        }
        Object[] args = new Object[argPaths.length];
        for (int ix = 0; ix < argPaths.length; ++ix)
            args[ix] = valueModels[ix].getValue();
        String message = getFormModel().getFieldFace(fieldName).getLabelInfo().getText();
        message = message.replaceAll("'", "''");
        label.setText(MessageFormat.format(message, args));
        return label;
    }

    public JPanel getForm() {
        return layoutBuilder.getPanel();
    }

    public MiGLayoutBuilder getLayoutBuilder() {
        return layoutBuilder;
    }

    public void row() {
        layoutBuilder.row();
    }

    public void row(String size) {
        layoutBuilder.row(size);
    }

    public void unrelatedGapCol() {
        layoutBuilder.unrelatedGapCol();
    }

    public void unrelatedGapRow() {
        layoutBuilder.unrelatedGapRow();
    }

    public void setBorder(Border border) {
        layoutBuilder.setBorder(border);
    }
    
    /**
     * Only later add calls use the new value; components already added keep their constraints.
     */
    public void setDefaultComponentConstraints(String defaultComponentConstraints) {
        this.defaultComponentConstraints = defaultComponentConstraints;
    }
    public void setDefaultLabelContraints(String defaultLabelContraints) {
        this.defaultLabelContraints = defaultLabelContraints;
    }

    protected String getMessage(String messageCode){
        return layoutBuilder.getMessage(messageCode);
    }
    
    /**
     * Title formatting and message lookup are left to the layout builder.
     */
    protected String getMessage(String messageCode, Object[] args){
        return layoutBuilder.getMessage(messageCode, args);
    }
}
