/*
 * Customises the rich-client component factory: label keys that fail are retried with ampersands
 * escaped, text fields get a fixed 25-character preferred width, background and header panels
 * become gradient panels, combo boxes show up to ten rows, and most created components are made
 * non-opaque so painted backgrounds show through. Static helpers also build single-selection file
 * choosers, two of which remember the last chosen location in user settings under a given key.
 */
package com.welvotor.ui.support;

import com.welvotor.ui.component.GradientPanel;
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

public class PhoenixComponentFactory extends DefaultComponentFactory {
    // On failure, retries with the ampersands escaped
    protected LabelInfo getLabelInfo(String labelKey) {
    	try{
    		return super.getLabelInfo(labelKey);
    	}
    	catch (IllegalArgumentException e){
    		return super.getLabelInfo(labelKey.replace("&", "\\&"));
    	}
    }
    
    /**
     * Same escaped-ampersand retry as getLabelInfo, applied to tab labels.
     */
    public void addConfiguredTab(JTabbedPane tabbedPane, String labelKey, JComponent tabComponent) {
    	try{
    		super.addConfiguredTab(tabbedPane, labelKey, tabComponent);
    	}
    	catch (IllegalArgumentException e){
    		super.addConfiguredTab(tabbedPane, labelKey.replace("&", "\\&"), tabComponent);
    	}
    }
    private static final char TEXT_FIELD_WIDTH_CHAR = '0';
    private static final int TEXT_FIELD_NUM_CHARS = 25;
    
    /**
     * Applies the text filter first, then fixes the preferred width while keeping the preferred
     * height.
     */
    protected void configureTextField(JTextField textField) {
        new com.welvotor.ui.component.filter.BaseTextComponentFilter().applyFilter(textField);
        
    	FontMetrics metrics = textField.getFontMetrics(textField.getFont());
    	int charWidth = metrics.charWidth(TEXT_FIELD_WIDTH_CHAR);
    	Dimension prefSize = textField.getPreferredSize();
    	Insets insets = textField.getInsets();
    	// Width is 25 widths of the character '0' plus left and right insets plus one pixel; a
    	// 7-pixel '0' with 2-pixel insets gives 25*7+2+2+1 = 180.
    	prefSize.width = TEXT_FIELD_NUM_CHARS * charWidth + insets.left + insets.right +1;

    	textField.setPreferredSize(prefSize);
    	
    }
    
    public JPanel createBackgroundPanel(LayoutManager layoutManager) {
     	return new GradientPanel(layoutManager, "BackgroundGradientPanel");
    }
    
    public JPanel createHeaderPanel(LayoutManager layoutManager) {
    	return new GradientPanel(layoutManager, "HeaderGradientPanel");
    }
    
    public void configureForEnum(JComboBox comboBox, Class enumType) {
    	super.configureForEnum(comboBox, enumType);
    }
    
    /**
     * For lists of up to ten items the popup limit is raised to ten, so the whole list shows
     * without a scroll bar; with 9 items all 9 show, while 15 items fall back to the normal limit,
     * which Swing sets to 8 by default.
     */
    private static class Show10ComboBox extends JComboBox{
    	private final static int SHOW_ALL_THRESHOLD = 10;
    	@Override
		public int getMaximumRowCount() {
    		if (getModel().getSize() <= Show10ComboBox.SHOW_ALL_THRESHOLD){
    			return Show10ComboBox.SHOW_ALL_THRESHOLD;
    		}
			return super.getMaximumRowCount();
		}
    }
    
    public JComboBox createComboBox() {
    	return new Show10ComboBox();
    }
    
    public JComboBox createComboBox(Class enumType) {
    	// Built through createComboBox so enum combo boxes get the same row behaviour.
    	JComboBox comboBox = createComboBox();
    	
    	configureForEnum(comboBox, enumType);
    	return comboBox;
    }
    
    /*
     * The following methods make the created components non-opaque.
     */

	public JButton createButton(String labelKey) {
		JButton button = super.createButton(labelKey);
		button.setOpaque(false);
		return button;
	}
	public JCheckBox createCheckBox(String labelKey) {
		JCheckBox checkBox = super.createCheckBox(labelKey);
		// Text is placed at the top of the check box rather than centred, which matters for labels
		// of more than one line.
		checkBox.setVerticalTextPosition(SwingConstants.TOP);
		checkBox.setOpaque(false);
		return checkBox;
	}

	public JCheckBox createCheckBox(String[] labelKeys) {
		JCheckBox checkBox = super.createCheckBox(labelKeys);
		checkBox.setVerticalTextPosition(SwingConstants.TOP);
		checkBox.setOpaque(false);
		return checkBox;
	}

	public JList createList() {
		JList list = super.createList();
		list.setOpaque(false);
		return list;
	}

	public JPanel createPanel() {
		// Routes through the one-argument version so a panel made without a layout is non-opaque
		// as well.
		return createPanel(null);
	}
	
	public JPanel createPanel(LayoutManager layoutManager) {
		JPanel panel = super.createPanel(layoutManager);
		panel.setOpaque(false);
		return panel;
	}

	public JRadioButton createRadioButton(String labelKey) {
		JRadioButton radioButton = super.createRadioButton(labelKey);
		radioButton.setVerticalTextPosition(SwingConstants.TOP);
		radioButton.setOpaque(false);
		return radioButton;
	}

	public JRadioButton createRadioButton(String[] labelKeys) {
		JRadioButton radioButton = super.createRadioButton(labelKeys);
		radioButton.setVerticalTextPosition(SwingConstants.TOP);
		radioButton.setOpaque(false);
		return radioButton;
	}

	public JScrollPane createScrollPane() {
		JScrollPane scrollPane = super.createScrollPane();
		scrollPane.setOpaque(false);
		// The viewport is made non-opaque too, otherwise it would paint its own background over
		// the whole area.
		scrollPane.getViewport().setOpaque(false);
		return scrollPane;
	}

	public JScrollPane createScrollPane(Component view) {
		JScrollPane scrollPane = super.createScrollPane(view);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		return scrollPane;
	}

	public JScrollPane createScrollPane(Component v, int vsbPolicy,
			int hsbPolicy) {
		JScrollPane scrollPane = super.createScrollPane(v, vsbPolicy, hsbPolicy);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		return scrollPane;
	}

	public JTabbedPane createTabbedPane() {
		JTabbedPane tabbedPane = super.createTabbedPane();
		tabbedPane.setOpaque(false);
		return tabbedPane;
	}

	public JTable createTable() {
		JTable table = super.createTable();
		table.setOpaque(false);
		return table;
	}

	public JTable createTable(TableModel model) {
		JTable table = super.createTable(model);
		table.setOpaque(false);
		return table;
	}

	public JToggleButton createToggleButton(String labelKey) {
		JToggleButton toggleButton = super.createToggleButton(labelKey);
		toggleButton.setOpaque(false);
		return toggleButton;
	}

	public JToggleButton createToggleButton(String[] labelKeys) {
		JToggleButton toggleButton = super.createToggleButton(labelKeys);
		toggleButton.setOpaque(false);
		return toggleButton;
	}

	public JComponent createToolBar() {
		JComponent comp = super.createToolBar();
		comp.setOpaque(false);
		return comp;
	}

	/**
	 * File chooser whose starting folder comes from user settings under a key and which writes the
	 * chosen file's path back there when the user approves.
	 */
	private static class RememberSettingsFileChooser extends JFileChooser{
		private final String userSettingsKey;		
		
		public RememberSettingsFileChooser(String userSettingsKey){
			this(userSettingsKey, null);
		}
		
		public RememberSettingsFileChooser(String userSettingsKey, String defaultDirectory){
			this.userSettingsKey = userSettingsKey;
			// A missing or empty default falls back to the working directory.
			if (defaultDirectory == null || defaultDirectory.length() == 0){
				defaultDirectory = System.getProperty("user.dir");
			}
			this.setMultiSelectionEnabled(false);
			String path = null;
			if (userSettingsKey != null){
				path = XMLConfiguration.getUserSettings().get(userSettingsKey);				
			}
			if (path == null || path.length() == 0){
				path = defaultDirectory;
			}
			File dir = new File(path);
			// A stored path that is a file, or no longer exists, is reduced to its parent; a saved
			// ".../in/report.xml" opens in ".../in". If that parent is null or also missing, the
			// default directory is used.
			if (dir.isFile() || !dir.exists()){
				dir = dir.getParentFile();
			}
			if (dir==null || !dir.exists()){
				dir = new File(defaultDirectory);
			}
			this.setCurrentDirectory(dir);
		}
		
		@Override
		public int showDialog(Component parent, String approveButtonText)
				throws HeadlessException {
			// showOpenDialog and showSaveDialog both go through showDialog, so either records the
			// selection; cancelled dialogs and a null key store nothing.
			int action = super.showDialog(parent, approveButtonText);
			if (userSettingsKey != null &&
					action == JFileChooser.APPROVE_OPTION){
				String path = this.getSelectedFile().getAbsolutePath();
				XMLConfiguration.getUserSettings().set(userSettingsKey, path);
			}
			return action;
		}
	}
	
	public static JFileChooser createFileChooser(String userSettingKey){
		
		return new RememberSettingsFileChooser(userSettingKey);
	}
	
	public static JFileChooser createFileChooser(String userSettingKey, String defaultDirectory){
		return new RememberSettingsFileChooser(userSettingKey, defaultDirectory);
	}
	
	/**
	 * Unlike the key-taking overloads, this one and the no-argument version remember nothing and
	 * simply start in the given folder or the working directory.
	 */
	public static JFileChooser createFileChooser(File defaultDirectory){
		JFileChooser fileChooser = new JFileChooser(defaultDirectory);
		fileChooser.setMultiSelectionEnabled(false);
		return fileChooser;
	}
	
	public static JFileChooser createFileChooser(){
		JFileChooser fileChooser = new JFileChooser(System.getProperty("user.dir"));
		fileChooser.setMultiSelectionEnabled(false);
		return fileChooser;
	}
	
}
