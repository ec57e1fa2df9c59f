/*
 * Shows a loading placeholder while the form is built on a background thread, then swaps the built
 * form into one BorderLayout panel on the event thread. Both createDialogContentPane variants
 * return that panel at once, disable every command but Cancel during the build, and re-enable them
 * when the form arrives, except an optional skipped command. A build exception swaps in an error
 * panel instead. The preferred size passed to the constructors sizes the loading and error panels,
 * and reload repeats the sequence in the same panel.
 */
package com.welvotor.ui.dialog;

import com.welvotor.ui.form.FormHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;

public abstract class LoadingDialog extends NoLoadingDialog {
    protected static final Log logger = LogFactory.getLog(LoadingDialog.class);

    /**
     * One panel is reused across loads; every swap clears it and adds a single child.
     */
    private JPanel panel = getComponentFactory().createPanel(new BorderLayout());

    /**
     * Null when a constructor without a size is used; passed unchanged to the loading and error
     * panel factories.
     */
    private Dimension preferredSize = null;

    public LoadingDialog() {
        super();
    }

    public LoadingDialog(String title) {
        super(title);
    }

    public LoadingDialog(ActionCommand callingCommand) {
        super(callingCommand);
    }

    /**
     * The size-only constructors call the no-arg superclass constructor implicitly.
     */
    public LoadingDialog(int width, int height) {
        preferredSize = new Dimension(width, height);
    }

    public LoadingDialog(String title, int width, int height) {
        super(title);
        preferredSize = new Dimension(width, height);
    }

    public LoadingDialog(ActionCommand callingCommand, int width, int height) {
        super(callingCommand);
        preferredSize = new Dimension(width, height);
    }

    public LoadingDialog(Dimension dimension) {
        preferredSize = dimension;
    }

    public LoadingDialog(String title, Dimension dimension) {
        super(title);
        preferredSize = dimension;
    }

    public LoadingDialog(ActionCommand callingCommand, Dimension dimension) {
        super(callingCommand);
        preferredSize = dimension;
    }

    /**
     * The placeholder is added on the calling thread, and createFormControl runs on a new thread;
     * the swap is posted with invokeLater because Swing components are changed on the event
     * thread. Cancel stays enabled throughout the build.
     */
    @Override
    protected JComponent createDialogContentPane() {
        panel.removeAll();
        panel.add(FormHelper.createLoadingPanel(preferredSize));
        panel.revalidate();
        panel.repaint();
        setCommandsEnabled(false, getCancelCommand());
        final NoLoadingDialog thisDialog = this;
        (new Thread(new Runnable() {
            public void run() {
                try {
                    final JComponent comp = thisDialog.createFormControl();
                    logger.info("Prefered loaded panel size is: " + comp.getPreferredSize());
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            panel.removeAll();
                            panel.add(comp);
                            panel.revalidate();
                            panel.repaint();
                            setCommandsEnabled(true, null);
                            comp.requestFocus();
                        }
                    });
                } catch (Exception e) {
                    logger.error("Failed to load panel", e);
                    showErrorPanel();
                }
            }
        })).start();
        return panel;
    }

    /**
     * Same sequence, but the given command is left alone when commands are re-enabled, so it stays
     * disabled after the form arrives unless it is Cancel.
     */
    protected JComponent createDialogContentPane(AbstractCommand except) {
        panel.removeAll();
        panel.add(FormHelper.createLoadingPanel(preferredSize));
        panel.revalidate();
        panel.repaint();
        setCommandsEnabled(false, getCancelCommand());
        final NoLoadingDialog thisDialog = this;
        final AbstractCommand toSkip = except;
        (new Thread(new Runnable() {
            public void run() {
                try {
                    final JComponent comp = thisDialog.createFormControl();
                    logger.info("Prefered loaded panel size is: " + comp.getPreferredSize());
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            panel.removeAll();
                            panel.add(comp);
                            panel.revalidate();
                            panel.repaint();
                            setCommandsEnabled(true, toSkip);
                            comp.requestFocus();
                        }
                    });
                } catch (Exception e) {
                    logger.error("Failed to load panel", e);
                    showErrorPanel();
                }
            }
        })).start();
        return panel;
    }

    /**
     * Sets every AbstractCommand from getCommandGroupMembers except the one equal to except; a
     * null except matches none, so all commands change.
     */
    private void setCommandsEnabled(boolean enabled, AbstractCommand except) {
        for (Object obj : getCommandGroupMembers()) {
            if (obj instanceof AbstractCommand) {
                if (!obj.equals(except)) {
                    ((AbstractCommand) obj).setEnabled(enabled);
                }
            }
        }
    }

    /**
     * Posted to the event thread because it is called from the background build thread.
     */
    @Override
    public void showErrorPanel() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                panel.removeAll();
                panel.add(FormHelper.createErrorPanel(preferredSize));
                panel.revalidate();
                panel.repaint();
            }
        });
    }

    @Override
    public void postCreatedForm() {
        // This does nothing, for developers to override.
    }

    @Override
    public void preCreateForm() {
        // This does nothing, for developers to override.
    }

    private ActionCommand reloadCommand;

    /**
     * Created lazily on first use and reused afterward.
     */
    protected ActionCommand getReloadCommand() {
        if (reloadCommand == null)
            reloadCommand = new ReloadFormCommand();
        return reloadCommand;
    }

    private class ReloadFormCommand extends ActionCommand {
        public ReloadFormCommand() {
            super(getReloadCommandId());
        }

        @Override
        protected void doExecuteCommand() {
            onReload();
        }
    }

    protected String getReloadCommandId() {
        return "Button_Reload";
    }

    /**
     * Clears the form and rebuilds with the variant that skips no command, so all commands are
     * enabled after a reload; the returned panel is the existing one, so its result can be
     * ignored.
     */
    protected void onReload() {
        clearForm();
        createDialogContentPane();
    }
}
