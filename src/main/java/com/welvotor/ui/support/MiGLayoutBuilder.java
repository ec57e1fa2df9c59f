/*
 * Builds a Swing panel laid out by MigLayout, either on a caller's JPanel or on one created
 * through the component factory. Every add method records the added component as lastComponent.
 * The row, unrelatedGapRow, gapCol and unrelatedGapCol methods then amend that component's
 * constraints, so they must be called after the component that ends the row or precedes the gap.
 * Border calls keep an inset border and a main border separately and recombine them on every
 * change. Message keys are resolved through the application MessageSource in the default locale.
 */
package com.welvotor.ui.support;

import com.welvotor.ui.component.border.HelpBorder;
import com.welvotor.ui.form.FormHelper;

import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.layout.LayoutBuilder;

// Implementation of LayoutBuilder using MiG Layout
public class MiGLayoutBuilder implements LayoutBuilder {

	/**
	 * Set by both constructors that do the real work and used by the getMessage helpers.
	 */
	private final MessageSource messageSource;
	private ComponentFactory componentFactory;
	/**
	 * Target of the row and gap calls, which do nothing while this is still null before the first
	 * add.
	 */
	private JComponent lastComponent;
	private final MigLayout layout;
	private final JPanel panel;
	/**
	 * border is the main border and insetBorder an empty margin placed outside it; updateBorder
	 * combines the two.
	 */
	private Border border = null;
	private Border insetBorder = null;
	
	public MiGLayoutBuilder()	{
		this(new MigLayout());
	}
	
	public MiGLayoutBuilder(JPanel panel)	{
		this(panel, new MigLayout());
	}
	
	public MiGLayoutBuilder(JPanel panel, String layoutConstraints)	{
		this(panel, new MigLayout(layoutConstraints));
	}
	
	public MiGLayoutBuilder(JPanel panel, String layoutConstraints, String colConstraints)	{
		this(panel, new MigLayout(layoutConstraints, colConstraints));
	}
	
	public MiGLayoutBuilder(JPanel panel, String layoutConstraints, String colConstraints, String rowConstraints)	{
		this(panel, new MigLayout(layoutConstraints, colConstraints, rowConstraints));
	}
	
	/**
	 * Uses the caller's panel, replacing its layout manager and making it non-opaque.
	 */
	public MiGLayoutBuilder(JPanel panel, MigLayout layout)	{
		this.messageSource = (MessageSource)ApplicationServicesLocator.services().getService(MessageSource.class);
		this.panel = panel;
		this.layout = layout;
		this.panel.setLayout(layout);
		this.panel.setOpaque(false);
	}

	public MiGLayoutBuilder(LC layoutConstraints) {
		this(new MigLayout(layoutConstraints));
	}
	
	public MiGLayoutBuilder(LC layoutConstraints, AC colConstraints) {
		this(new MigLayout(layoutConstraints, colConstraints));
	}

	public MiGLayoutBuilder(LC layoutConstraints, AC colConstraints, AC rowConstraints) {
		this(new MigLayout(layoutConstraints, colConstraints, rowConstraints));
	}

	public MiGLayoutBuilder(String layoutConstraints, String colConstraints) {
		this(new MigLayout(layoutConstraints, colConstraints));
	}
	
	public MiGLayoutBuilder(String layoutConstraints, String colConstraints, String rowConstraints) {
		this(new MigLayout(layoutConstraints, colConstraints, rowConstraints));
	}
	
	public MiGLayoutBuilder(String layoutConstraints) {
		this(new MigLayout(layoutConstraints));
	}
	
	/**
	 * The panel comes from getComponentFactory, so it is created with the service factory; a
	 * factory set later with setComponentFactory only affects scroll panes created afterwards.
	 */
	protected MiGLayoutBuilder(MigLayout layout) {
		this.messageSource = (MessageSource)ApplicationServicesLocator.services().getService(MessageSource.class);
		this.layout = layout;
		this.panel = getComponentFactory().createPanel(this.layout);
		this.panel.setOpaque(false);
	}

	public void add(JComponent component) {
		panel.add(component);
		lastComponent = component;
	}
	
	public void add(JButton component) {
		panel.add(component);
		lastComponent = component;
	}
	
	public void add(JComponent component, CC componentAttributes) {
		panel.add(component, componentAttributes);
		lastComponent = component;
	}

	public void add(JComponent component, String componentAttributes) {
		panel.add(component, componentAttributes);
		lastComponent = component;
	}

	public JScrollPane addInScrollPane(JComponent component) {
		// The scroll pane, not the wrapped component, becomes lastComponent, so a following row()
		// wraps after the pane.
		JScrollPane pane = getComponentFactory().createScrollPane(component);
		add(pane);
		return pane;
	}
	
	public JScrollPane addInScrollPane(JComponent component, String componentConstraints) {
		JScrollPane pane = getComponentFactory().createScrollPane(component);
		add(pane,componentConstraints);
		return pane;
	}
	
	public ComponentFactory getComponentFactory()	{
		// Looked up lazily on first use unless setComponentFactory supplied one first.
		if (componentFactory == null)		{
			componentFactory = (ComponentFactory)ApplicationServicesLocator.services().getService(ComponentFactory.class);
		}
		return componentFactory;
	}
	
	public JPanel getPanel()	{
		return panel;
	}

	public void row()	{
		if(null == lastComponent) {
			return;
		}
		// Handles three cases for the last component's constraints: none, a CC object, or a
		// constraint string.
		Object constraints = layout.getComponentConstraints(lastComponent);
		if(null == constraints) {
			// With no constraints the component simply gets "wrap"; null matches neither branch
			// below.
			layout.setComponentConstraints(lastComponent, "wrap");
		}
		if ( constraints instanceof CC ) {
			((CC)constraints).setWrap(true);
		} else if ( constraints instanceof String ) {
			String sc = (String) constraints;
			// An existing wrap of any kind is kept as is; otherwise wrap is appended after a
			// comma, so "growx" becomes "growx,wrap" and an empty string becomes just "wrap".
			if (!sc.contains("wrap")) {
				StringBuilder builder = new StringBuilder(sc);
				if(sc.length() > 0) builder.append(",");
				builder.append("wrap");
				layout.setComponentConstraints(lastComponent, builder.toString());
			}
		}
	}

	public void row(String size)	{
		if(null == lastComponent) {
			return;
		}
		Object constraints = layout.getComponentConstraints(lastComponent);
		if(null == constraints) {
			// size follows wrap as the gap before the next row, so row("10") on an unconstrained
			// component yields "wrap 10".
			layout.setComponentConstraints(lastComponent, "wrap " + size);
		}
		if ( constraints instanceof CC ) {
			((CC)constraints).setWrap(true);
		} else if ( constraints instanceof String ) {
			String sc = (String) constraints;
			if (!sc.contains("wrap")) {
				StringBuilder builder = new StringBuilder(sc);
				if(sc.length() > 0) builder.append(",");
				builder.append("wrap " + size);
				layout.setComponentConstraints(lastComponent, builder.toString());
			}
		}
	}
	
	public void setColumnConstraints(Object constr) {
		layout.setColumnConstraints(constr);
	}

	public void setComponentFactory(ComponentFactory componentFactory) {
		this.componentFactory = componentFactory;
	}

	public void setLayoutConstraints(Object constr) {
		layout.setLayoutConstraints(constr);
	}

	public void setRowConstraints(Object constr) {
		layout.setRowConstraints(constr);
	}

	public void unrelatedGapRow() {
		if(null == lastComponent) {
			return;
		}
		Object constraints = layout.getComponentConstraints(lastComponent);
		if(null == constraints) {
			// Asks for a wrap followed by an unrelated-sized gap; a string that already contains
			// wrap is left unchanged, so its gap is not altered.
			layout.setComponentConstraints(lastComponent, "wrap u");
		}
		if( constraints instanceof CC ) {
			((CC)constraints).wrap("unrelated");
		} else if ( constraints instanceof String ) {
			String sc = (String) constraints;
			if (!sc.contains("wrap")) {
				StringBuilder builder = new StringBuilder(sc);
				if(sc.length() > 0) builder.append(",");
				builder.append("wrap u");
				layout.setComponentConstraints(lastComponent, builder.toString());
			}
		}
	}
	
	public void gapCol() {
		if(null == lastComponent) {
			return;
		}
		Object constraints = layout.getComponentConstraints(lastComponent);
		if(null == constraints) {
			// gapx takes a min:pref:max triple, and here only the preferred size is set, to the
			// related gap.
			layout.setComponentConstraints(lastComponent, "gapx null:rel:null");
		}
		if( constraints instanceof CC ) {
			((CC)constraints).gapX(null, "rel");
		} else if ( constraints instanceof String ) {
			String sc = (String) constraints;
			// The check looks for gapx anywhere in the string, so an existing gapx setting is left
			// unchanged.
			if (!sc.contains("gapx")) {
				StringBuilder builder = new StringBuilder(sc);
				if(sc.length() > 0) builder.append(",");
				builder.append("gapx null:rel:null");
				layout.setComponentConstraints(lastComponent, builder.toString());
			}
		}
	}
	
	public void unrelatedGapCol() {
		if(null == lastComponent) {
			return;
		}
		Object constraints = layout.getComponentConstraints(lastComponent);
		if(null == constraints) {
			// Same steps as gapCol, but with the unrelated gap size.
			layout.setComponentConstraints(lastComponent, "gapx null:unrel:null");
		}
		if( constraints instanceof CC ) {
			((CC)constraints).gapX(null, "unrel");
		} else if ( constraints instanceof String ) {
			String sc = (String) constraints;
			if (!sc.contains("gapx")) {
				StringBuilder builder = new StringBuilder(sc);
				if(sc.length() > 0) builder.append(",");
				builder.append("gapx null:unrel:null");
				layout.setComponentConstraints(lastComponent, builder.toString());
			}
		}
	}
	
	public HelpBorder addHelpBorder(String titleKey, String helpKey) {
		// The help key is stored on the panel as the HELP_PAGE client property, and the HelpBorder
		// replaces any main border while keeping the insets.
		panel.putClientProperty("HELP_PAGE", helpKey);
		HelpBorder helpBorder = new HelpBorder(panel, titleKey);
		setBorder(helpBorder);
		return helpBorder;
	}
	
	public HelpBorder addHelpBorder(String helpKey) {
		return addHelpBorder("", helpKey);
	}
	
	public void setBorder(Border border) {
		this.border = border;
		updateBorder();
	}
	
	private void updateBorder() {
		if (insetBorder != null && border != null)  {
			// CompoundBorder puts its first argument outside, so the empty insets surround the
			// main border rather than sit inside it.
			panel.setBorder(new CompoundBorder(insetBorder, border));
		} else if (border != null)  {
			panel.setBorder(border);
		} else if (insetBorder != null)  {
			panel.setBorder(insetBorder);
		} else {
			panel.setBorder(null);
		}
	}
	
	public void addTitleBorder(String titleKey) {
		// titleKey is resolved first, so a key with no message becomes the title text itself.
		Border border = FormHelper.createTitledBorder(getMessage(titleKey));
		setBorder(border);
	}
	
	public void addBorderInsets(int top, int left, int bottom, int right) {
		// Replaces any earlier insets rather than adding to them.
		insetBorder = new EmptyBorder(top, left, bottom, right);
		updateBorder();
	}
	
	public void removeBorderInsets() {
		insetBorder = null;
		updateBorder();
	}
	
	protected String getMessage(MessageSourceResolvable resolvable) {
		// Unlike the String versions, this passes no default, so the result depends on the
		// resolvable's own default message.
		return messageSource.getMessage(resolvable, Locale.getDefault());
	}
	
	protected String getMessage(String messageCode) {
		// The message code doubles as the default, so a missing key yields the key itself instead
		// of an exception.
		return messageSource.getMessage(messageCode, null, messageCode, Locale.getDefault());
	}

	protected String getMessage(String messageCode, Object[] args) {
		return messageSource.getMessage(messageCode, args, messageCode, Locale.getDefault());
	}
}
