/*
 * Main application window that lays out a gradient content pane with a menu bar, a left tool bar,
 * the pages and a status bar, and reacts to connection events from the CommunicationManager. The
 * constructor subscribes to seven named events, and close() removes those same seven only when the
 * window really closes. SYSTEM_CONNECTED and FILE_OPENED attach the window to the data manager,
 * whose events then keep the title in step with the system name. Reboot, lost, recovered and
 * timeout events toggle isConnectionLost, show or close dialogs on the event thread, and re-lock
 * or unlock the system. When locking fails, the window falls back to the initial view and
 * disconnects.
 */
package com.welvotor.phoenix.application;

import com.welvotor.comm.api.TSSystem;
import com.welvotor.phoenix.common.support.GradientPanel;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;

import java.awt.BorderLayout;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Vector;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationPage;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.application.config.ApplicationWindowConfigurer;
import org.springframework.richclient.application.support.DefaultApplicationWindow;

public class PhoenixApplicationWindow extends DefaultApplicationWindow implements PropertyChangeListener {
    /**
     * Resolved once when the class is initialized, so the application services must already be
     * available the first time this class is loaded.
     */
    private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator
            .services().getService(MessageSourceAccessor.class);
    private static Log logger = LogFactory.getLog(PhoenixApplicationWindow.class);
    /**
     * Serves twice: as the data-manager key read for the title suffix and as the property name
     * whose change events trigger a title refresh.
     */
    private final static String SYSTEM_NAME_PATH = "/db/System/name";

    CommunicationManager communicationManager;
    /**
     * The latest dialogs are kept so later events can close them. Both fields are read and written
     * only inside invokeLater runnables.
     */
    private RebootProgressDialog rebootDialog = null;
    private ConnectionLostDialog connectionLostDialog = null;
    /**
     * Written on the thread that delivers the event, but also read later inside a queued runnable.
     */
    boolean isConnectionLost = false;

    public PhoenixApplicationWindow(CommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
        // Each name subscribed here must also be removed in close(). Data-manager events reach
        // propertyChange through a separate, unnamed registration.
        communicationManager.addPropertyChangeListener("SYSTEM_CONNECTED", this);
        communicationManager.addPropertyChangeListener("FILE_OPENED", this);
        communicationManager.addPropertyChangeListener("REBOOT_STARTED", this);
        communicationManager.addPropertyChangeListener("REBOOT_FINISHED", this);
        communicationManager.addPropertyChangeListener("SYSTEM_LOST", this);
        communicationManager.addPropertyChangeListener("SYSTEM_RECOVERED", this);
        communicationManager.addPropertyChangeListener("SYSTEM_TIMEOUT", this);

        // Refresh the title when the language preference changes
        Preferences userPrefs = Preferences.systemRoot();
        
        userPrefs.addPreferenceChangeListener(new PreferenceChangeListener() {
			
			@Override
			public void preferenceChange(PreferenceChangeEvent evt) {
				// Only the language key matters. updateTitle(false) leaves the localized base
				// title without the system name until the next name or session event.
				if(evt.getKey().equals("language"))
					updateTitle(false);
			}
		});
    }

    @Override
    public boolean close() {
        boolean canClose = super.close();
        // If the superclass vetoes the close, the window stays subscribed and keeps receiving
        // events.
        if (canClose) {
            communicationManager.removePropertyChangeListener("SYSTEM_CONNECTED", this);
            communicationManager.removePropertyChangeListener("FILE_OPENED", this);
            communicationManager.removePropertyChangeListener("REBOOT_STARTED", this);
            communicationManager.removePropertyChangeListener("REBOOT_FINISHED", this);
            communicationManager.removePropertyChangeListener("SYSTEM_LOST", this);
            communicationManager.removePropertyChangeListener("SYSTEM_RECOVERED", this);
            communicationManager.removePropertyChangeListener("SYSTEM_TIMEOUT", this);
        }

        return canClose;
    }

    /**
     * Lays out the given window control in a standard layout with a menu bar at
     * the top, a tool bar at the left, a status bar at the bottom, and
     * between the tool and status bars a content pane that contains the pages
     * This implementation uses the values returned {@link #createMenuBarControl()},
     * {@link #createToolBarControl()}, and
     * {@link #createStatusBarControl()} for the menu, tool, and status bars. The
     * window control's content pane holds the {@link #createWindowContentPane()}
     * control.
     * 
     * @param windowControl
     *            the {@link JFrame} representing the application window
     * @param configurer
     *            the configurer for the application window
     */
    protected void applyStandardLayout(JFrame windowControl, ApplicationWindowConfigurer configurer) {
        windowControl.setTitle(configurer.getTitle());
        windowControl.setIconImages(getApplicationIconImages());
        windowControl.setJMenuBar(createMenuBarControl());
        windowControl.setContentPane(new GradientPanel(new BorderLayout()));
        windowControl.getContentPane().setLayout(new BorderLayout());
        windowControl.getContentPane().add(createToolBarControl(), BorderLayout.WEST);

        JComponent contentWindow = createWindowContentPane();
        // Left non-opaque so the GradientPanel set as content pane paints behind the pages.
        contentWindow.setOpaque(false);
        windowControl.getContentPane().add(contentWindow, BorderLayout.CENTER);
        windowControl.getContentPane().add(createStatusBarControl(), BorderLayout.SOUTH);
    }

    private List<Image> getApplicationIconImages() {
        // Four sizes (16, 24, 32 and 48 pixels) are offered so the platform can choose the best
        // fit for each place it shows the icon.
        List<Image> applicationIconList = new Vector<Image>();
        applicationIconList.add(new ImageIcon(getClass().getResource("/images/icons/ts16.png")).getImage());
        applicationIconList.add(new ImageIcon(getClass().getResource("/images/icons/ts24.png")).getImage());
        applicationIconList.add(new ImageIcon(getClass().getResource("/images/icons/ts32.png")).getImage());
        applicationIconList.add(new ImageIcon(getClass().getResource("/images/icons/ts48.png")).getImage());
        return applicationIconList;
    }

    @Override
    public void showPage(ApplicationPage page) {
        // Closing the current page first keeps only one page open. On the first call there is no
        // page, and the close is skipped.
        if (getPage() != null) {
            getPage().close();
        }

        super.showPage(page);
    }

    /**
     * The title is built as the localized base title plus an optional suffix. For example, base
     * "App" with system name "Lab 3" gives "App - Lab 3", while an empty name gives just "App". On
     * a TSDataAccessException the error is logged and the base title is used.
     */
    private void updateTitle(boolean addDescription) {
        String description = "";

        if (addDescription) {
            try {
                description = this.communicationManager.getDataManager().get(SYSTEM_NAME_PATH);
                if (description.length() > 0) {
                    description = " - " + description;
                }
            } catch (TSDataAccessException e) {
                logger.error("Failed to retrieve system name", e);
            }
        }

        getControl().setTitle(messageSource.getMessage("applicationDescriptor.title") + description);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String property = evt.getPropertyName();
        if (SYSTEM_NAME_PATH.equals(property)) {
            updateTitle(true);
        } else if ("DB_SESSION_OPENED".equals(property)) {
            updateTitle(true);
        } else if ("DB_SESSION_CLOSED".equals(property)) {
            updateTitle(false);
        } else if ("SYSTEM_CONNECTED".equals(property)) {
            // Registers for every property of the current data manager, which is how the name and
            // session events above arrive.
            this.communicationManager.getDataManager().addPropertyChangeListener(this);
        } else if ("FILE_OPENED".equals(property)) {
            this.communicationManager.getDataManager().addPropertyChangeListener(this);
        } else if ("REBOOT_STARTED".equals(property)) {

            // Set before queuing the runnable, which re-reads it when it runs. A REBOOT_FINISHED
            // handled in between clears it and so suppresses the connection-lost dialog, though
            // the reboot dialog still opens.
            isConnectionLost = true;

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    boolean ignoringReboot = RebootProgressDialog.isIgnoreNextReboot();

                    rebootDialog = new RebootProgressDialog();
                    rebootDialog.showDialog();
                    if (isConnectionLost) {
                        // Only show the connection lost dialog if we aren't ignoring the reboot.
                        if (!ignoringReboot) {
                            connectionLostDialog = new ConnectionLostDialog(communicationManager);
                            connectionLostDialog.showDialog();
                        }
                    }
                }
            });
        } else if ("REBOOT_FINISHED".equals(property)) {
            isConnectionLost = false;

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // The null checks cover a finish event that arrives without a matching start
                    // or lost event.
                    if (rebootDialog != null) {
                        rebootDialog.close();
                    }
                    if (connectionLostDialog != null) {
                        connectionLostDialog.close();
                    }
                }
            });

            try {
                // A null result means the lock succeeded. Otherwise the returned code is appended
                // to the message key shown in the error dialog.
                String error = this.communicationManager.lockSystem();
                if (error != null) {
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            // On the event thread: report the error, return to the initial view,
                            // then disconnect.
                            GenericErrorDialog errorDialog = new GenericErrorDialog("WELVOTOR_LOCKED_" + error);
                            errorDialog.showDialog();
                            showPage("initialView");
                            communicationManager.disconnect();
                        }

                    });
                } else {
                    // On success the data manager's timeout is reset; a missing data manager is
                    // only logged.
                    DataManager dataManager = this.communicationManager.getDataManager();
                    if (null != dataManager)
                        dataManager.resetTimeout();
                    else
                        logger.error("No datamanager found, closing anyway");
                }
            } catch (TSDataAccessException e) {
                logger.error("Failed to lock the system", e);

                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        // An exception while locking gets the generic connect-error message,
                        // followed by the same fallback to the initial view and a disconnect.
                        GenericErrorDialog errorDialog = new GenericErrorDialog("Connect_Error");
                        errorDialog.showDialog();
                        showPage("initialView");
                        communicationManager.disconnect();
                    }

                });
            }
        } else if ("SYSTEM_LOST".equals(property)) {
            // The flag is set for a loss of any system, but the dialog opens only if the lost
            // system's ID matches the connected one. The new value must be a TSSystem, or the cast
            // throws.
            isConnectionLost = true;

            long connectedId = this.communicationManager.getSystemId();
            long systemId = ((TSSystem) evt.getNewValue()).getSystemID();
            if (connectedId == systemId) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        connectionLostDialog = new ConnectionLostDialog(communicationManager);
                        connectionLostDialog.showDialog();
                    }
                });
            }
        } else if ("SYSTEM_RECOVERED".equals(property)) {
            // The flag is cleared for any recovered system. Dialogs are closed and the lock
            // retried only for the connected one, using the same handling as REBOOT_FINISHED.
            isConnectionLost = false;
            long connectedId = this.communicationManager.getSystemId();
            long systemId = ((TSSystem) evt.getNewValue()).getSystemID();

            if (connectedId == systemId) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (rebootDialog != null) {
                            rebootDialog.close();
                        }
                        if (connectionLostDialog != null) {
                            connectionLostDialog.close();
                        }
                    }
                });

                try {
                    String error = this.communicationManager.lockSystem();
                    if (error != null) {
                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                GenericErrorDialog errorDialog = new GenericErrorDialog("WELVOTOR_LOCKED_" + error);
                                errorDialog.showDialog();
                                showPage("initialView");
                                communicationManager.disconnect();
                            }

                        });
                    } else {
                        DataManager dataManager = this.communicationManager.getDataManager();
                        if (null != dataManager)
                            dataManager.resetTimeout();
                        else
                            logger.error("No datamanager found, closing anyway");
                    }
                } catch (TSDataAccessException e) {
                    logger.error("Failed to lock the system", e);

                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            GenericErrorDialog errorDialog = new GenericErrorDialog("Connect_Error");
                            errorDialog.showDialog();
                            showPage("initialView");
                            communicationManager.disconnect();
                        }

                    });
                }
            }
        } else if ("SYSTEM_TIMEOUT".equals(property)) {
            // A timeout is ignored while the connection is marked lost, that is, between a
            // reboot-start or lost event and the matching finish or recovered event.
            if (!isConnectionLost) {
                // Captured before disconnecting so the timeout dialog later receives this same
                // system object.
                final TSSystem timedoutSystem = this.communicationManager.getConnectedSystem();

                logger.info("System timed out unlock the system");

                try {
                    // An unlock failure is only logged, and the disconnect still proceeds.
                    communicationManager.unlockSystem();
                } catch (TSDataAccessException e) {
                    logger.error("Failed to unlock system", e);
                }

                logger.info("Timeout - Disconnecting from: " + timedoutSystem.getConnectionInfo());
                // The disconnect runs on the delivering thread, before the timeout dialog is
                // queued on the event thread.
                timedoutSystem.disconnect();

                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        TimeoutDialog timeoutDialog = new TimeoutDialog(timedoutSystem, communicationManager,
                                "Expired_Lock_Text");
                        timeoutDialog.showDialog();
                    }

                });
            }
        }

    }

} // end of class PhoenixApplicationWindow
