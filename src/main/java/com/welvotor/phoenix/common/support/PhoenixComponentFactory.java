package com.welvotor.phoenix.common.support;

import com.welvotor.phoenix.common.ui.filters.BaseTextComponentFilter;
import com.welvotor.phoenix.util.XMLConfiguration;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.table.TableModel;

import org.springframework.richclient.core.LabelInfo;
import org.springframework.richclient.factory.DefaultComponentFactory;

/**
 * Custom Component Factory for Phoenix-specific component initialization issues
 *
 */
public class PhoenixComponentFactory extends DefaultComponentFactory {

	/**
	 * the character to use for measuring text sizes. generally, the fattest char that you dare to use...
	 */
	private static final char		TEXT_FIELD_WIDTH_CHAR	= '0';
	/**
	 * the number of "widest possible chars" allowed in a text field
	 */
	private static final int			TEXT_FIELD_NUM_CHARS	= 25;

	/* (non-Javadoc)
	 * @see org.springframework.richclient.factory.DefaultComponentFactory#getLabelInfo(java.lang.String)
	 */
	@Override
	protected LabelInfo getLabelInfo(String labelKey) {
		// Label keys holding a bare '&' can make the parent's lookup throw
		// IllegalArgumentException; the retry escapes every '&' as "\&". A second failure is not
		// caught and reaches the caller.
		try {
			return super.getLabelInfo(labelKey);
		}
		catch(IllegalArgumentException e) {
			//try and escape potential '&' characters and try again
			return super.getLabelInfo(labelKey.replace("&", "\\&"));
		}
	}
	
	/**
	 * Same '&' escape-and-retry as getLabelInfo, applied to tab titles. A failure on the escaped
	 * key is not caught.
	 */
	@Override
	public void addConfiguredTab(JTabbedPane tabbedPane, String titleKey, JComponent tabComponent) {
		try {
			super.addConfiguredTab(tabbedPane, titleKey, tabComponent);
		} catch(IllegalArgumentException e) {
			super.addConfiguredTab(tabbedPane, titleKey.replace("&", "\\&"), tabComponent);
		}
	}

	/**
	 * allow the font size to influence the width of the text field. otherwise
	 * we'll have some pretty skinny text fields
	 */
	protected void configureTextField(JTextField textField) {
		// The filter is applied before sizing, and the preferred width below depends only on font
		// and insets, not on the text.
		new BaseTextComponentFilter().applyFilter(textField);

		final FontMetrics fontMetrics = textField.getFontMetrics(textField.getFont());
		final int charWidth = fontMetrics.charWidth(TEXT_FIELD_WIDTH_CHAR);

		final Dimension prefSize = textField.getPreferredSize();
		final Insets insets = textField.getInsets();
		// Width fits 25 of the '0' glyph plus the left and right insets and one extra pixel. For
		// example, a 7px '0' with 3px insets on each side gives 25*7+3+3+1 = 182. Only the width
		// changes; the preferred height stays as Swing computed it.
		prefSize.width = TEXT_FIELD_NUM_CHARS * charWidth + insets.left + insets.right + 1;
		textField.setPreferredSize(prefSize);
	}

	public JPanel createGradientPanel(LayoutManager layout) {
		return new GradientPanel(layout);
	}

	public JPanel createGradientPanel() {
		return createGradientPanel(null);
	}

	@Override
	public void configureForEnum(JComboBox comboBox, Class enumType) {
		super.configureForEnum(comboBox, enumType);
	}

	public JComboBox createComboBox() {
		// Every combo box made here, including the enum variant below, gets the 10-row popup
		// behaviour.
		return new Show10ComboBox();
	}

	public JComboBox createComboBox(Class enumType) {
		final JComboBox newComboBox = createComboBox();
		configureForEnum(newComboBox, enumType);
		return newComboBox;
	}
	
	@Override
	public JButton createButton(String labelKey) {
		JButton newButton = super.createButton(labelKey);
		// Nearly every factory method clears opacity so the parent's background, such as a
		// GradientPanel, shows through. A component that is left opaque paints its own background
		// over it.
		newButton.setOpaque(false);
		return newButton;
	}
	
	@Override
	public JCheckBox createCheckBox(String message) {
		JCheckBox checkBox = super.createCheckBox(message);
		// Text is aligned to the top so that multi-line labels line up with the box. The String[]
		// overload keeps the same settings.
		checkBox.setVerticalTextPosition(SwingConstants.TOP);
		checkBox.setOpaque(false);
		return checkBox;
	}
	
	@Override
	public JCheckBox createCheckBox(String[] msgCodeBase) {
		JCheckBox checkBox = super.createCheckBox(msgCodeBase);
		checkBox.setVerticalTextPosition(SwingConstants.TOP);
		checkBox.setOpaque(false);
		return checkBox;
	}
	
	@Override
	public JList createList() {
		JList list = super.createList();
		list.setOpaque(false);
		return list;
	}
	
	public JPanel createPanel() {
		return createPanel(null);
	}
	
	@Override
	public JPanel createPanel(LayoutManager manager) {
		JPanel panel = super.createPanel(manager);
		panel.setOpaque(false);
		return panel;
	}
	
	@Override
	public JRadioButton createRadioButton(String message) {
		JRadioButton radioButton = super.createRadioButton(message);
		radioButton.setVerticalTextPosition(SwingConstants.TOP);
		radioButton.setOpaque(false);
		return radioButton;
	}
	
	@Override
	public JRadioButton createRadioButton(String[] msgCodeBase) {
		JRadioButton radioButton = super.createRadioButton(msgCodeBase);
		radioButton.setVerticalTextPosition(SwingConstants.TOP);
		radioButton.setOpaque(false);
		return radioButton;
	}
	
	@Override
	public JScrollPane createScrollPane() {
		JScrollPane scrollPane = super.createScrollPane();
		scrollPane.setOpaque(false);
		// The viewport paints separately from the scroll pane, so both must be non-opaque for the
		// background to show through.
		scrollPane.getViewport().setOpaque(false);
		return scrollPane;
	}
	
	@Override
	public JScrollPane createScrollPane(Component view) {
		JScrollPane scrollPane = super.createScrollPane(view);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		return scrollPane;
	}
	
	@Override
	public JScrollPane createScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
		JScrollPane scrollPane = super.createScrollPane(view, vsbPolicy, hsbPolicy);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		return scrollPane;
	}
	
	@Override
	public JTabbedPane createTabbedPane() {
		JTabbedPane tabbedPane = super.createTabbedPane();
		tabbedPane.setOpaque(false);
		return tabbedPane;
	}
	
	@Override
	public JTable createTable() {
		JTable table = super.createTable();
		table.setOpaque(false);
		return table;
	}
	
	@Override
	public JTable createTable(TableModel tableModel) {
		JTable table = super.createTable(tableModel);
		table.setOpaque(false);
		return table;
	}
	
	@Override
	public JToggleButton createToggleButton(String message) {
		JToggleButton newButton = super.createToggleButton(message);
		newButton.setOpaque(false);
		return newButton;
	}
	
	@Override
	public JToggleButton createToggleButton(String[] command) {
		JToggleButton newButton = super.createToggleButton(command);
		newButton.setOpaque(false);
		return newButton;
	}
	
	@Override
	public JComponent createToolBar() {
		JComponent comp = super.createToolBar();
		comp.setOpaque(false);
		return comp;
	}
	
	/**
	 * shows 10 rows when the list holds 10 items or fewer
	 */
	private static class Show10ComboBox extends JComboBox {

		/**
		 * lists up to this size report this many rows
		 */
		private static final int SHOW_ALL_THRESHOLD = 10;

		/**
		 * normally we want to "show all", but if there are more than the "show all" number, let the
		 * super figure it out
		 */
		@Override
		public int getMaximumRowCount() {
			// A model with 10 or fewer items always reports 10 rows, even when it holds fewer.
			// Larger models fall back to the parent's row count.
			if (getModel().getSize() <= SHOW_ALL_THRESHOLD) return SHOW_ALL_THRESHOLD;
			return super.getMaximumRowCount();
		}
	}
	
	/**
	 * @param userSettingKey the user setting key to acces to save/load the default "last" used directory. if null, do not persist value
	 * @return a FileChooser
	 */
	public static JFileChooser createFileChooser(String userSettingKey) {
		// A null key gives a chooser that neither reads nor stores a remembered directory.
		return new RememberSettingsFileChooser(userSettingKey);
	}
	
	/**
	 * @param userSettingKey the key to store the last used directory, or null to not persist.
	 * @param defaultDir the default directory value (from config properties for example)
	 * @return a FileChooser that remembers its settings between user sessions
	 */
	public static JFileChooser createFileChooser(String userSettingKey, String defaultDir) {
		return new RememberSettingsFileChooser(userSettingKey, defaultDir);
	}
	
	public static JFileChooser createFileChooser(File defaultDirectory) {
		JFileChooser fileChooser = new JFileChooser(defaultDirectory);
		fileChooser.setMultiSelectionEnabled(false);
		return fileChooser;
	}
	
	public static JFileChooser createFileChooser() {
		// This chooser starts in the process working directory and never persists its location.
		JFileChooser fileChooser = new JFileChooser(System.getProperty("user.dir"));
		fileChooser.setMultiSelectionEnabled(false);
		return fileChooser;
	}
	
	/**
	 * a FileChooser that remembers the last-used directory between user sessions
	 *
	 */
	private static class RememberSettingsFileChooser extends JFileChooser {
		
		/**
		 * the key to decide whether to save the last-used directory
		 */
		private final String userSettingsKey;
		
		/**
		 * @param userSettingsKey the key to store the last used directory, or null to not persist.
		 */
		public RememberSettingsFileChooser(String userSettingsKey) {
			this(userSettingsKey, null);
		}
		
		/**
		 * @param userSettingsKey the key to store the last used directory, or null to not persist.
		 * @param defaultDirectory the default directory if we haven't saved a "last directory"
		 */
		public RememberSettingsFileChooser(String userSettingsKey, String defaultDirectory) {
			this.userSettingsKey = userSettingsKey;
			//set the default directory, if directory is not set (or not found) go to the "user.dir" dir
			if(defaultDirectory == null || defaultDirectory.length() == 0) {
				defaultDirectory = System.getProperty("user.dir");
			}
			//set up single file selection
			setMultiSelectionEnabled(false);
			
			//figure out the path to show
			String lastDirectory = null;
			if(userSettingsKey != null) {
				lastDirectory = XMLConfiguration.getUserSettings().get(userSettingsKey);
			}
			// A missing or empty saved value uses the default directory.
			if(lastDirectory == null || lastDirectory.length() == 0) {
				lastDirectory = defaultDirectory;
			}
			
			//figure out the parent if we were currently pointing to a file
			File asDirectory = new File(lastDirectory);
			// A saved path that is a file, or that no longer exists, is reduced to its parent.
			// getParentFile can return null for a bare name or a root.
			if(asDirectory.isFile() || !asDirectory.exists()) {
				asDirectory = asDirectory.getParentFile();
			}
			//and if that parent was weird set to the provided default or current if there's no default
			if(asDirectory == null || !asDirectory.exists()) {
				// Last resort: the default directory. It is assumed to exist and is not checked
				// again.
				asDirectory = new File(defaultDirectory);
			}	
			
			//set it on the chooser
			setCurrentDirectory(asDirectory);
		}
		
		@Override
		public int showDialog(Component lastParent, String approveLabel) throws HeadlessException {
			final int action = super.showDialog(lastParent, approveLabel);
			//if a key was set, and user clicked approve, set in the xml configuration their last directory
			if(userSettingsKey != null && action == JFileChooser.APPROVE_OPTION) {
				// The stored value is the selected file's full path, not its directory. The
				// constructor's isFile/parent step turns it back into a directory on the next use.
				String newLastDir = getSelectedFile().getAbsolutePath();
				XMLConfiguration.getUserSettings().set(userSettingsKey, newLastDir);
			}
			
			return action;
		}
	}
}
