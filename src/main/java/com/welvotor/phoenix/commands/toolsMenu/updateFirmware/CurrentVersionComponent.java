/*
 * A Swing panel that shows a tree, with the system name as root and one node per active box, plus
 * a label with the current firmware version. initializeComponents builds the widgets and must run
 * before load, which fills the tree and label from the device's system properties. As a
 * TaskListener, it reacts only to tasks entering RUNNING. An UploadFileTask or CloneTask gives
 * each box node a state icon depending on whether it is the connected box, and any other task
 * resets the icons.
 */
package com.welvotor.phoenix.commands.toolsMenu.updateFirmware;

import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.TaskListener;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;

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
     * A shared message lookup from the application's service locator, resolved once when the class
     * loads.
     */
    private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);

    /**
     * Holds one node per active box. It is filled by load and walked by statusChange, and stays
     * null until load has run.
     */
    private TSNode[] boxNodes;
    
    private DefaultTreeModel treeModel;
    
    private JLabel versionLabel;
    
    private int currentVersion;
    
    /**
     * Creates treeModel and versionLabel, which load writes to, so this must be called first.
     */
    public void initializeComponents() {
        MiGLayoutBuilder builder = new MiGLayoutBuilder(this, "fill");
        
        JTree tree = new JTree();
        // A placeholder root until load replaces it.
        treeModel = new DefaultTreeModel(new TSNode(""));
        tree.setModel(treeModel);
        tree.setCellRenderer(new TSSystemRenderer());
        tree.setFont(new Font("Tahoma", Font.BOLD, 12));
        // Disabled, so the tree only displays status and does not react to the user.
        tree.setEnabled(false);
        tree.setExpandsSelectedPaths(false);
        tree.setRowHeight(32);
        tree.setVisibleRowCount(5);
        tree.setBorder(new EmptyBorder(5, 5, 5, 5));
        JScrollPane scroll = new JScrollPane(tree);
        scroll.setOpaque(false);
        
        // A minimum, preferred and maximum of 180 fix the scroll pane to a 180 by 180 square.
        builder.add(scroll, "h 180:180:180, w 180:180:180");
        builder.row();
        versionLabel = new JLabel();
        builder.add(versionLabel, "pushy, aligny bottom");
        builder.addHelpBorder("UpgradeFirmwareTaskDialog.system.label", "Help_Tools_UpdateFirmware");
    }
    
    public void load(CommunicationManager communicationManager) throws TSDataAccessException {
        TSNode tn;
        // A failed name read is tolerated, but a failure loading the system properties below is
        // passed on to the caller.
        try {
            DataEntry entry = new DataEntry("/db/System/name");
            communicationManager.getDataManager().get(entry);
            tn = new TSNode(entry.getValue());
        } catch(TSDataAccessException e) {
            // no system name available, use an empty label
            tn = new TSNode("");
        }
        TSProperties properties = TSPropertiesLoader.getSystemProperties(communicationManager);
        currentVersion = properties.getFirmwareVersionAsInt();
        
        List<TSBox> boxes = properties.getActiveBoxes();
        boxNodes = new TSNode[boxes.size()];
        for(int i = 0; i < boxes.size(); i++) {
            TSBox box = boxes.get(i);
            // Every box node gets the connected box id, so that it can compare it with its own id
            // when choosing an icon.
            boxNodes[i] = new TSNode(treeModel, properties.getConnectedBox(), box.getId(), box.getHardwareVer());
            tn.add(boxNodes[i]);
        }
        
        String currentVer = messageSource.getMessage("UpgradeFirmwareTaskDialog.currentVersion.label", new Object[] { properties.getFirmwareVersion() });
        versionLabel.setText(currentVer);
        // The root is set last, after all box nodes are attached.
        treeModel.setRoot(tn);
    }
    
    public int getCurrentVersion() {
        return currentVersion;
    }
    
    /**
     * These listener callbacks do nothing; only statusChange acts on task events.
     */
    public void appendError(String message) {
    }
    
    public void appendWarning(String message) {
    }
    
    public void appendInfo(String message) {
    }
    
    public void appendTask(Task newTask) {
    }
    
    public void insertTask(Task newTask) {
    }
    
    public void progressUpdate(long current, long total) {
    }
    
    /**
     * Acts only on RUNNING: the icons change when an upload or clone task starts, and go back to
     * the plain box icon when any other task starts. The update is posted with invokeLater, so the
     * model change runs on the Swing event thread.
     */
    public void statusChange(Task.TaskStatus status, final Task task) {
        if(status == Task.TaskStatus.RUNNING) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if(task instanceof UploadFileTask) {
                        for(TSNode node : boxNodes) {
                            node.uploadingFirmware();
                        }
                    } else if(task instanceof CloneTask) {
                        for(TSNode node : boxNodes) {
                            node.cloning();
                        }
                    } else {
                        for(TSNode node : boxNodes) {
                            node.reset();
                        }
                    }
                }
            });
        }
    }
    
    
    
    /**
     * A tree node for either the system root or one box. Its icon constants are loaded for each
     * node instance from classpath images.
     */
    private class TSNode extends DefaultMutableTreeNode {
        private final ImageIcon SYSTEM_ICON = new ImageIcon(getClass().getResource("/images/icons/ts32.png"));
        private final ImageIcon BOX_ICON = new ImageIcon(getClass().getResource("/images/icons/firmware-upgrade.png"));
        private final ImageIcon BOX_UP_ICON = new ImageIcon(getClass().getResource("/images/icons/firmware-upgradeTRANS.png"));
        private final ImageIcon BOX_DOWN_ICON = new ImageIcon(getClass().getResource("/images/icons/firmware-upgradeREC.png"));
        
        private ImageIcon icon;
        private String label;
        
        private int connectedBox;
        private int boxId;
        
        private DefaultTreeModel treeModel;
        
        /**
         * The root node. treeModel stays null here, so the state methods below apply only to box
         * nodes.
         */
        public TSNode(String systemName) {
            icon = SYSTEM_ICON;
            label = systemName;
        }
        
        public TSNode(DefaultTreeModel treeModel, int connectedBox, int boxId, String hwType) {
            icon = BOX_ICON;
            // Underscores in the hardware version become spaces; for example, box 2 with "X_Y" is
            // labelled "2 - X Y".
            hwType = hwType.replaceAll("_", " ");
            label = boxId + " - " + hwType;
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
         * During an upload, the connected box shows BOX_DOWN_ICON and the others show BOX_ICON.
         * nodeChanged makes the tree redraw this row.
         */
        public void uploadingFirmware() {
            if(connectedBox == boxId) {
                icon = BOX_DOWN_ICON;
            } else {
                icon = BOX_ICON;
            }
            treeModel.nodeChanged(this);
        }
        
        /**
         * During cloning, the connected box shows BOX_UP_ICON and every other box shows
         * BOX_DOWN_ICON.
         */
        public void cloning() {
            if(connectedBox == boxId) {
                icon = BOX_UP_ICON;
            } else {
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
     * One JLabel is reused for every row and configured from the node's icon and label on each
     * call.
     */
    private class TSSystemRenderer extends JLabel implements TreeCellRenderer {

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                        boolean leaf, int row, boolean hasFocus) {
            if(value instanceof TSNode) {
                TSNode node = (TSNode) value;
                setIcon(node.getIcon());
                setText(node.getLabel());
            }
            getPreferredSize();
            return this;
        }

    }
}
