/*
 * Shows a dialog wrapping a RebootOptionsPanel, optionally headed by a message label, whose Reboot
 * button runs the panel's reboot(). When built to wait, the command first records the MAC
 * addresses of the active units and listens for REBOOT_STARTED and REBOOT_FINISHED. After the
 * dialog, if the user chose to reboot now or on lockdown, it waits for both events and then for
 * the active-unit count to match again, all within one 22-minute limit. In the waiting case the
 * listener is removed after the dialog, whichever choice was made.
 */
package com.welvotor.phoenix.commands.toolsMenu.rebootWelvoTor;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;

import org.springframework.richclient.dialog.ApplicationDialog;

public class RebootWelvoTorCommand extends PhoenixCommand {
  private final boolean waitForReboot;

  private String messageKey = null;

  public RebootWelvoTorCommand() {
    waitForReboot = false;
  }

  public RebootWelvoTorCommand(String messageKey, boolean waitForReboot) {
    this.messageKey = messageKey;
    this.waitForReboot = waitForReboot;
  }

  @Override
  protected void doExecuteCommand() {
    RebootListener rebootListener = null;
    // The MACs and the listener are set up before the dialog, so events from the reboot it
    // triggers are not missed.
    if (waitForReboot) {
      rebootListener = new RebootListener();
      rebootListener.setActiveMACs();
      rebootListener.addRebootListenerTo(getCommunicationManager());
    }
    final RebootOptionsPanel panel = new RebootOptionsPanel(getCommunicationManager());

    ApplicationDialog dialog = new ApplicationDialog() {
      @Override
      protected JComponent createDialogContentPane() {
        setTitle(getMessage("RebootTask.label"));
        MiGLayoutBuilder builder = new MiGLayoutBuilder("gapy 10, ins 0");
        if (messageKey != null) {
          builder.add(getComponentFactory().createLabel(messageKey));
          builder.row();
        }
        builder.add(panel);
        return builder.getPanel();
      }

      @Override
      protected boolean onFinish() {
        // Returning false from reboot() keeps the dialog open.
        return panel.reboot();
      }

      protected String getFinishCommandId() {
        return "Button_Reboot";
      }
    };
    dialog.showDialog();

    if (waitForReboot) {
      // Only these two choices restart the device right away; idle and timed reboots, or a dialog
      // left with actionTaken NONE, skip the wait.
      if (panel.getActionTaken() == RebootOptionsPanel.RebootAction.REBOOT_NOW || panel.getActionTaken() == RebootOptionsPanel.RebootAction.REBOOT_ON_LOCKDOWN) {
        rebootListener.waitForReboot();
      }
      rebootListener.removeRebootListenerFrom(getCommunicationManager());
    }
  }

  public boolean isEnabled(CommandState newState) {
    // Enabled only in the SYSTEM state; FILE, INITIAL and any other state disable it.
    switch (newState) {
      case FILE:
        return false;
      case INITIAL:
        return false;
      case SYSTEM:
        return true;
    }
    return false;
  }

  private class RebootListener implements PropertyChangeListener {
    /**
     * Guards both event flags; propertyChange sets a flag under it and wakes the waiting thread.
     */
    private Object mutex = new Object();
    /**
     * Nothing notifies this monitor, so each wait on it lasts the full POLL_WAIT between unit
     * checks.
     */
    private Object mutexForUnitsReconnection = new Object();
    private boolean rebootStarted = false;
    private boolean rebootFinished = false;
    /**
     * Absolute deadline in milliseconds since the epoch, set by waitForReboot.
     */
    private long rebootTimeoutAt = 0;
    private Set<String> activeMacs = null;
    private int POLL_WAIT = 1000;

    public void addRebootListenerTo(CommunicationManager communicationManager) {
      communicationManager.addPropertyChangeListener("REBOOT_STARTED", this);
      communicationManager.addPropertyChangeListener("REBOOT_FINISHED", this);
    }

    public void removeRebootListenerFrom(CommunicationManager communicationManager) {
      communicationManager.removePropertyChangeListener("REBOOT_STARTED", this);
      communicationManager.removePropertyChangeListener("REBOOT_FINISHED", this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      if ("REBOOT_STARTED".equals(evt.getPropertyName())) {
        synchronized (mutex) {
          rebootStarted = true;
          mutex.notifyAll();
        }
      } else if ("REBOOT_FINISHED".equals(evt.getPropertyName())) {
        synchronized (mutex) {
          rebootFinished = true;
          mutex.notifyAll();
        }
      }
    }

    public boolean isRebooted() {
      // True only once both events have arrived, in either order.
      return rebootStarted && rebootFinished;
    }

    /**
     * Can be zero or negative once the deadline passes; the wait loop calls wait() only with a
     * positive value.
     */
    private long getMaxRebootWaitTime() {
      return rebootTimeoutAt - System.currentTimeMillis();
    }

    private boolean isRebootTimedOut() {
      return System.currentTimeMillis() > rebootTimeoutAt;
    }

    public void setActiveMACs() {
      activeMacs = getActiveMACs();
    }

    /** MAC addresses of the units active now, read fresh from the system; empty if that fails. */
    private Set<String> getActiveMACs() {
      Set<String> macs = new HashSet<String>();
      try {
        TSPropertiesLoader.clearCachedSystemProperties();
        for (TSBox box : TSPropertiesLoader.getSystemProperties(getCommunicationManager()).getActiveBoxes()) {
          macs.add(box.getMacAddress());
        }
      } catch (TSDataAccessException e) {
      }
      return macs;
    }

    public boolean waitAllUnitsToConnect() {
      // Compares counts only: the wait ends once the system reports as many active units as were
      // recorded before the reboot.
      return getActiveMACs().size() == activeMacs.size();
    }

    private void waitForReboot() {
      long startedAt = System.currentTimeMillis();
      // 22 minutes, 1,320,000 ms, for the whole wait.
      rebootTimeoutAt = System.currentTimeMillis() + (1000 * 60 * 22);
      // Loops because wait() can return early on spurious wakeups, interrupts or an event that
      // does not complete the pair.
      // The check and the wait hold the mutex together, so an event between them is not lost.
      synchronized (mutex) {
        while (!isRebooted() && !isRebootTimedOut()) {
          try {
            long remaining = getMaxRebootWaitTime();
            if (remaining > 0) {
              mutex.wait(remaining);
            }
          } catch (InterruptedException e) {
          }
        }
      }

      // check the time consumed sofar
      long endedAt = System.currentTimeMillis();
      // Time already spent waiting for the events, for example 300000 ms after five minutes.
      long timeDiff = (endedAt - startedAt);

      // get the remaining timeout time
      rebootTimeoutAt = System.currentTimeMillis() + ((1000 * 60 * 22) - timeDiff);

      // Re-reads the active units about once a second until the count matches or the deadline
      // passes.
      while (!waitAllUnitsToConnect() && !isRebootTimedOut()) {
        try {
          synchronized (mutexForUnitsReconnection) {
            mutexForUnitsReconnection.wait(POLL_WAIT);
          }
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
