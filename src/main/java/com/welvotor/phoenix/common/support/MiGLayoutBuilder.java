/*
 * Builds a Swing panel laid out by MigLayout through the rich-client LayoutBuilder interface,
 * either on a caller's panel or on one created by the ComponentFactory. Components are added one
 * at a time and the most recently added one is remembered. The row and gap methods work by editing
 * that component's constraints after it was added, so a row break or gap is attached to the
 * component that ends the row or precedes the gap. Borders are kept as two parts, an inset border
 * and a content border, which updateBorder() merges into the panel's single border whenever either
 * changes.
 */
package com.welvotor.phoenix.common.support;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.ui.HelpBorder;

import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.springframework.context.MessageSource;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.layout.LayoutBuilder;

public class MiGLayoutBuilder implements LayoutBuilder {

	private final MigLayout layout;

	private final JPanel panel;

	private final MessageSource messageSource;

	private ComponentFactory componentFactory;

	/**
	 * The component most recently passed to any add method. The row and gap methods edit its
	 * constraints, and they do nothing while it is still null.
	 */
	private JComponent lastComponent;

	/**
	 * The content border (titled, help or caller-given) is kept apart from insetBorder so
	 * updateBorder() can recombine them whenever either one changes.
	 */
	private Border border = null;

	private Border insetBorder = null;

	public MiGLayoutBuilder() {
		this(new MigLayout());
	}

	public MiGLayoutBuilder(JPanel panel) {
		this(panel, new MigLayout());
	}

	public MiGLayoutBuilder(JPanel panel, String layoutConstraints) {
		this(panel, new MigLayout(layoutConstraints));
	}

	public MiGLayoutBuilder(JPanel panel, String layoutConstraints,
			String colConstraints) {
		this(panel, new MigLayout(layoutConstraints, colConstraints));
	}

	public MiGLayoutBuilder(JPanel panel, String layoutConstraints,
			String colConstraints, String rowConstraints) {
		this(panel, new MigLayout(layoutConstraints, colConstraints,
				rowConstraints));
	}

	/**
	 * Uses the caller's panel: its layout manager is replaced by the given MigLayout, and it is
	 * made non-opaque so a parent background such as GradientPanel shows through.
	 */
	public MiGLayoutBuilder(JPanel panel, MigLayout layout) {
		messageSource = (MessageSource) ApplicationServicesLocator.services()
				.getService(MessageSource.class);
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

	public MiGLayoutBuilder(LC layoutConstraints, AC colConstraints,
			AC rowConstraints) {
		this(new MigLayout(layoutConstraints, colConstraints, rowConstraints));
	}

	public MiGLayoutBuilder(String layoutConstraints) {
		this(new MigLayout(layoutConstraints));
	}

	public MiGLayoutBuilder(String layoutConstraints, String colConstraints) {
		this(new MigLayout(layoutConstraints, colConstraints));
	}

	public MiGLayoutBuilder(String layoutConstraints, String colConstraints,
			String rowConstraints) {
		this(new MigLayout(layoutConstraints, colConstraints, rowConstraints));
	}

	/**
	 * Creates the panel through getComponentFactory(). No factory has been set yet at this point,
	 * so it is looked up from the application services. A later setComponentFactory() does not
	 * affect this panel.
	 */
	protected MiGLayoutBuilder(MigLayout layout) {
		messageSource = (MessageSource) ApplicationServicesLocator.services()
				.getService(MessageSource.class);
		this.layout = layout;
		panel = getComponentFactory().createPanel(this.layout);
		panel.setOpaque(false);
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

	/**
	 * The scroll pane, not the wrapped component, becomes lastComponent, so a following row() puts
	 * the wrap on the scroll pane.
	 */
	public void addInScrollPane(JComponent component) {
		this.add(getComponentFactory().createScrollPane(component));
	}

	public void addInScrollPane(JComponent component,
			String componentConstraints) {
		this.add(getComponentFactory().createScrollPane(component),
				componentConstraints);
	}

	/**
	 * Looked up lazily on first use and then cached. A factory given to setComponentFactory()
	 * before the first call is used instead.
	 */
	public ComponentFactory getComponentFactory() {
		if (componentFactory == null) {
			componentFactory = (ComponentFactory) ApplicationServicesLocator
					.services().getService(ComponentFactory.class);
		}
		return componentFactory;
	}

	public JPanel getPanel() {
		return panel;
	}

	/**
	 * Ends the current row after the last added component. With no constraints it sets "wrap", and
	 * a CC is changed in place. A string gets ",wrap" appended unless it already contains "wrap"
	 * anywhere: "growx" becomes "growx,wrap" and "" becomes "wrap".
	 */
	public void row() {

		if (null == lastComponent) {
			return;
		}

		Object constraints = layout.getComponentConstraints(lastComponent);

		// After this call the local constraints is still null, so neither branch below runs.
		if (null == constraints) {
			layout.setComponentConstraints(lastComponent, "wrap");
		}

		if (constraints instanceof CC) {
			CC cc = (CC) constraints;
			cc.setWrap(true);
		} else if (constraints instanceof String) {
			String sc = (String) constraints;
			if (!sc.contains("wrap")) {
				StringBuilder builder = new StringBuilder(sc);
				if (sc.length() > 0) {
					builder.append(",");
				}
				builder.append("wrap");
				layout
						.setComponentConstraints(lastComponent, builder
								.toString());
			}
		}

	}

	/**
	 * Like row(), but the string forms carry the size after wrap: size "15" with constraints
	 * "growx" gives "growx,wrap 15". A CC only gets setWrap(true) here.
	 */
	public void row(String size) {

		if (null == lastComponent) {
			return;
		}

		Object constraints = layout.getComponentConstraints(lastComponent);

		if (null == constraints) {
			layout.setComponentConstraints(lastComponent, "wrap " + size);
		}

		if (constraints instanceof CC) {
			CC cc = (CC) constraints;
			cc.setWrap(true);
		} else if (constraints instanceof String) {
			String sc = (String) constraints;
			if (!sc.contains("wrap")) {
				StringBuilder builder = new StringBuilder(sc);
				if (sc.length() > 0) {
					builder.append(",");
				}
				builder.append("wrap " + size);
				layout.setComponentConstraints(lastComponent, builder
						.toString());
			}
		}

	}

	/**
	 * Handed straight to MigLayout, so any constraint type MigLayout accepts, such as a String or
	 * AC, is allowed.
	 */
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

	/**
	 * Follows the same pattern as row() but with an unrelated gap: the string shorthand "u", and
	 * wrap("unrelated") on a CC.
	 */
	public void unrelatedGapRow() {

		if (null == lastComponent) {
			return;
		}

		Object constraints = layout.getComponentConstraints(lastComponent);

		if (null == constraints) {
			layout.setComponentConstraints(lastComponent, "wrap u");
		}

		if (constraints instanceof CC) {
			CC cc = (CC) constraints;
			cc.wrap("unrelated");
		} else if (constraints instanceof String) {
			String sc = (String) constraints;
			if (!sc.contains("wrap")) {
				StringBuilder builder = new StringBuilder(sc);
				if (sc.length() > 0) {
					builder.append(",");
				}
				builder.append("wrap u");
				layout
						.setComponentConstraints(lastComponent, builder
								.toString());
			}
		}

	}

	/**
	 * Puts a related horizontal gap before the last component, written as min:pref:max with only
	 * the preferred size given. String constraints that already mention gapx are left unchanged.
	 */
	public void gapCol() {

		if (null == lastComponent) {
			return;
		}

		Object constraints = layout.getComponentConstraints(lastComponent);

		if (null == constraints) {
			layout.setComponentConstraints(lastComponent, "gapx null:rel:null");
		}

		if (constraints instanceof CC) {
			CC cc = (CC) constraints;
			cc.gapX(null, "rel");
		} else if (constraints instanceof String) {
			String sc = (String) constraints;
			if (!sc.contains("gapx")) {
				StringBuilder builder = new StringBuilder(sc);
				if (sc.length() > 0) {
					builder.append(",");
				}
				builder.append("gapx null:rel:null");
				layout
						.setComponentConstraints(lastComponent, builder
								.toString());
			}
		}
	}

	/**
	 * Same as gapCol() but with the unrelated gap size.
	 */
	public void unrelatedGapCol() {

		if (null == lastComponent) {
			return;
		}

		Object constraints = layout.getComponentConstraints(lastComponent);

		if (null == constraints) {
			layout.setComponentConstraints(lastComponent,
					"gapx null:unrel:null");
		}

		if (constraints instanceof CC) {
			CC cc = (CC) constraints;
			cc.gapX(null, "unrel");
		} else if (constraints instanceof String) {
			String sc = (String) constraints;
			if (!sc.contains("gapx")) {
				StringBuilder builder = new StringBuilder(sc);
				if (sc.length() > 0) {
					builder.append(",");
				}
				builder.append("gapx null:unrel:null");
				layout
						.setComponentConstraints(lastComponent, builder
								.toString());
			}
		}

	}
	
	/**
	 * Stores helpKey on the panel as the "HELP_PAGE" client property and installs a HelpBorder,
	 * built from the panel and the title key, as the content border. Any insets are kept.
	 */
	public HelpBorder addHelpBorder(String titleKey, String helpKey) {
		
		this.panel.putClientProperty("HELP_PAGE", helpKey);

		HelpBorder helpBorder = new HelpBorder(this.panel, titleKey);
		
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

	/**
	 * insetBorder is the outer part of the CompoundBorder, so insets add space outside the content
	 * border. With neither border set, the panel's border is cleared.
	 */
	private void updateBorder() {
		
		if (insetBorder != null && border != null) {
			panel.setBorder(new CompoundBorder(insetBorder, border));
		} else if (border != null) {
			panel.setBorder(border);
		} else if (insetBorder != null) {
			panel.setBorder(insetBorder);
		} else {
			panel.setBorder(null);
		}

	}
	
	/**
	 * The title key is resolved to text before the border is made, so an unknown key is shown as
	 * the key itself.
	 */
	public void addTitleBorder(String titleKey) {
		Border border = FormHelper.createTitledBorder(getMessage(titleKey));
		setBorder(border);
	}
	
	/**
	 * Replaces any earlier insets rather than adding to them.
	 */
	public void addBorderInsets(int top, int left, int bottom, int right) {
		insetBorder = new EmptyBorder(top, left, bottom, right);
		updateBorder();
	}
	
	public void removeBorderInsets() {
		insetBorder = null;
		updateBorder();
	}
	
	/**
	 * Falls back to the code itself as the default message and uses the JVM default locale, so
	 * getMessage("a.b") returns "a.b" when no message exists.
	 */
	protected String getMessage(String messageCode) {
		return this.messageSource.getMessage(messageCode, null, messageCode,
				Locale.getDefault());
	}
	
	/**
	 * args fill the message's placeholders; the fallback and locale are the same as in the
	 * one-argument form.
	 */
	protected String getMessage(String messageCode, Object[] args) {
		return this.messageSource.getMessage(messageCode, args, messageCode,
				Locale.getDefault());
	}
}
