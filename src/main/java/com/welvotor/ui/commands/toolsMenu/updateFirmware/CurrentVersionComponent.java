/*
 * A Swing panel that shows the connected system as a tree, with one node per active box and the
 * connected box's firmware version below it. initializeComponents() must run first, because it
 * creates the tree model and the label that load() fills from the configuration database. As a
 * TaskListener, the panel changes box icons when an upload task, a clone task or any other task
 * starts running, which shows the direction of the firmware transfer.
 */
package com.welvotor.ui.commands.toolsMenu.updateFirmware;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.model.Box;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.TaskListener;
import com.welvotor.util.BuildTypeHelper;

import java.awt.Component;
import java.awt.Font;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class CurrentVersionComponent extends JPanel implements TaskListener {
    /**
     * Resolved once, when the class is first loaded, from the application's service locator.
     */
    private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);

    /**
     * Filled by load(), with one node per active box in list order. statusChange loops over it, so
     * load() must run before tasks report RUNNING.
     */
    private TSNode boxNodes[];
    private DefaultTreeModel treeModel;
    private JLabel versionLabel;
    private int currentVersion;
    
    public void initializeComponents() {
        MiGLayoutBuilder builder = new MiGLayoutBuilder(this, "fill");
        
        JTree tree = new JTree();
        treeModel = new DefaultTreeModel(new TSNode(""));
        tree.setModel(treeModel);
        tree.setCellRenderer(new TSSystemRenderer());
        tree.setFont(new Font("Tahoma", Font.BOLD, 12));
        // Disabling the tree stops the user from selecting or collapsing nodes.
        tree.setEnabled(false);
        tree.setExpandsSelectedPaths(false);
        tree.setRowHeight(32);
        tree.setVisibleRowCount(5);
        tree.setBorder(new EmptyBorder(5, 5, 5, 5));
        
        JScrollPane scroll = new JScrollPane(tree);
        scroll.setOpaque(false);
        
        builder.add(scroll, "h 180:180:180, w 180:180:180");
        builder.row();
        
        versionLabel = new JLabel();
        builder.add(versionLabel, "pushy, aligny bottom");
        
        builder.addHelpBorder("UpgradeFirmwareTaskDialog.system.label", "Help_Tools_UpdateFirmware");
    }
    
    /**
     * Builds a new root each time it is called and swaps it in at the end, so the previous tree
     * stays shown until the new one is ready.
     */
    public void load(CommunicationManager communicationManager) throws TSDataAccessException {
        TSNode systemNode;
        try {
            DataEntry entry = new DataEntry("/db/System/name");
            communicationManager.getDataManager().get(entry);
            systemNode = new TSNode(entry.getValue());
        }
        catch (TSDataAccessException e) {
            systemNode = new TSNode("");
        }
        
        ConfigurationDb db = communicationManager.getDataManager().getDb();
        Box connectedBox = db.getSystem().getConnectedBox();
        currentVersion = connectedBox.getFirmwareVersion();
        
        List<Box> boxes = db.getActiveBoxes();
        boxNodes = new TSNode[boxes.size()];
        for (int i = 0; i < boxes.size(); i++) {
            Box box = boxes.get(i);
            // Each box node holds the connected box's id, so it can later tell whether it is the
            // sending box.
            boxNodes[i] = new TSNode(treeModel, connectedBox.getBoxId(), box.getBoxId(), box.getHardwareVer());
            systemNode.add(boxNodes[i]);
        }
        
        int major = connectedBox.getFirmwareVerMajor();
        int minor = connectedBox.getFirmwareVerMinor();
        int build = connectedBox.getFirmwareBuild();
        // Minor is padded to two digits and build to three: major 6, minor 2, build 55 gives
        // "6.02.055".
        String currentVer = messageSource.getMessage("UpgradeFirmwareTaskDialog.currentVersion.label", new Object[] {String.format("%d.%02d.%03d", major, minor, build)});
        versionLabel.setText(currentVer);
        treeModel.setRoot(systemNode);
    }
    
    public int getCurrentVersion() {
    	return currentVersion;
    }
    
    /**
     * One JLabel is reused for every row. Its icon and text are set again for each TSNode, and any
     * other kind of value keeps the previous row's content.
     */
    private class TSSystemRenderer extends JLabel implements TreeCellRenderer {
        
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            if (value instanceof TSNode) {
                TSNode node = (TSNode) value;
                setIcon(node.getIcon());
                setText(node.getLabel());
            }
                                    
            getPreferredSize();
            return this;
        }
        
    }

    private class TSNode extends DefaultMutableTreeNode {
        /**
         * These are instance fields, so each node loads its own copies of the four images.
         */
        private final ImageIcon SYSTEM_ICON = new ImageIcon(getClass().getResource("/images/icons/ts32.png"));
        private final ImageIcon BOX_ICON = new ImageIcon(getClass().getResource("/images/icons/firmware-upgrade.png"));
        private final ImageIcon BOX_UP_ICON = new ImageIcon(getClass().getResource("/images/icons/firmware-upgradeTRANS.png"));
        private final ImageIcon BOX_DOWN_ICON = new ImageIcon(getClass().getResource("/images/icons/firmware-upgradeREC.png"));

        private ImageIcon icon;
        private String label;
        
        private int connectedBox;
        private int boxId;
        private DefaultTreeModel treeModel;
        
        public TSNode(String systemName) {
            icon = SYSTEM_ICON;
            label = systemName;
        }
        
        /**
         * Box nodes show "boxId - hardware model", such as "3 - " followed by the translated model
         * name.
         */
        public TSNode(DefaultTreeModel treeModel, int connectedBox, int boxId, String hwType) {
            icon = BOX_ICON;
            label = boxId + " - " + BuildTypeHelper.tranlsateHardwareModel(hwType);
            this.connectedBox = connectedBox;
            this.boxId = boxId;
            this.treeModel = treeModel;
        }
        
        public ImageIcon getIcon() {
            return icon;
        }
        
        public String getLabel() {
            return label;
        }
        
        /**
         * During an upload, only the connected box gets the receiving icon, and the others show
         * the plain icon.
         */
        public void uploadingFirmware() {
            if (connectedBox == boxId) {
                icon = BOX_DOWN_ICON;
            }
            else {
                icon = BOX_ICON;
            }
            // nodeChanged makes the tree repaint this row with the new icon.
            treeModel.nodeChanged(this);
        }
        
        /**
         * During cloning, the connected box shows the sending icon, and every other box shows the
         * receiving icon.
         */
        public void cloning() {
            if (connectedBox == boxId) {
                icon = BOX_UP_ICON;
            }
            else {
                icon = BOX_DOWN_ICON;
            }
            treeModel.nodeChanged(this);
        }
        
        public void reset() {
            icon = BOX_ICON;
            treeModel.nodeChanged(this);
        }
    }

    /**
     * These listener callbacks are no-ops. The panel only reacts to status changes.
     */
    public void appendError(String message) {}
    public void appendWarning(String message) {}
    public void appendInfo(String message) {}
    public void appendTask(Task newTask) {}
    public void insertTask(Task newTask) {}
    public void progressUpdate(long current, long total) {}
    
    /**
     * Only the RUNNING transition changes icons, so a finished task leaves its icons in place
     * until the next task starts.
     */
    public void statusChange(final Task.TaskStatus status, final Task task) {
        if (status == Task.TaskStatus.RUNNING) {
            // Task status may come from a worker thread, so node and model updates are moved onto
            // the Swing event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (task instanceof UploadFileTask) {
                        for (TSNode node : boxNodes) {
                            node.uploadingFirmware();
                        }
                    }
                    else if (task instanceof CloneTask) {
                        for (TSNode node : boxNodes) {
                            node.cloning();
                        }
                    }
                    else {
                        for (TSNode node : boxNodes) {
                            node.reset();
                        }
                    }
                }
            });
        }
    }

}
