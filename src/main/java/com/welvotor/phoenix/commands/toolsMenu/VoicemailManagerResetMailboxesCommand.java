/*
 * Shows a dialog for resetting voice mailboxes and carries out the resets it asks for. The dialog
 * gets its model from the "voiceMailboxLoader" bean and lists the mailboxes whose activation type
 * has voicemail enabled, sorted by display name, as check boxes. preLoad turns off the select and
 * deselect buttons and postLoad turns them back on. When the user finishes, a background thread
 * shows a progress card and calls the static resetMailbox once for each selected mailbox.
 * resetMailbox sends a reset entry, plus a delete-directory-name entry if that option is ticked,
 * through the DataManager.
 */
package com.welvotor.phoenix.commands.toolsMenu;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.CommandBunch;
import com.welvotor.phoenix.data.impl.CommandEntry;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.model.ObjectListHolder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.voicemailpreferences.VoiceMailbox;
import com.welvotor.phoenix.voicemailpreferences.VoiceMailboxLoader;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.config.CommandConfigurer;
import org.springframework.richclient.factory.ComponentFactory;

/**
 * VoicemailManagerResetMailboxesCommand displays a list of all enabled mailboxes allowing the user to choose
 * which mailboxes to reset and whether to delete their directory name.
 */
public class VoicemailManagerResetMailboxesCommand extends PhoenixCommand {
  private static Log logger = LogFactory.getLog(VoicemailManagerResetMailboxesCommand.class);

  /**
   * The arguments are the mailbox type, the mailbox id and the box id; for example "Sub", 5 and 2
   * give "/db/SubVM[5]/box[2]/resetMailboxCommand".
   */
  private static final MessageFormat RESET_PATH_TEMPLATE = new MessageFormat("/db/{0}VM[{1}]/box[{2}]/resetMailboxCommand");
  private static final MessageFormat DELETE_PATH_TEMPLATE = new MessageFormat("/db/{0}VM[{1}]/box[{2}]/deleteDirNameCommand");
  
  public VoicemailManagerResetMailboxesCommand() {
  }

  protected void doExecuteCommand() {
    saveCurrentForm();
    // The title comes from the message key, and the dialog size is 300 by 281.
    new LoadableApplicationDialog<ObjectListHolder<VoiceMailbox>>("voicemailManagerResetMailboxesCommand.label", 300, 281) {
      // getModelObject returns this holder as the model the loader works on, and createForm sorts
      // and filters its list.
      private ObjectListHolder<VoiceMailbox> listHolder = new ObjectListHolder<VoiceMailbox>();
      private JCheckBox deleteNameCheckBox;
      private JList list;

      // Selects every row from index 0 to size minus 1; with four mailboxes that is indices 0
      // through 3.
      private ActionCommand selectAllCommand = new ActionCommand("Button_SelectAll") {
        @Override
        protected void doExecuteCommand() {
          int min = 0;
          int max = list.getModel().getSize() - 1;
          list.getSelectionModel().addSelectionInterval(min, max);
        }
      };
      private ActionCommand deselectAllCommand = new ActionCommand("Button_DeselectAll") {
        @Override
        protected void doExecuteCommand() {
          list.getSelectionModel().clearSelection();
        }
      };
      private static final String BUTTON_CARD = "BUTTON_CARD";
      private static final String PROGRESS_CARD = "PROGRESS_CARD";
      
      @Override
      protected Object[] getCommandGroupMembers() {
        // This order sets the button order, because createButtonBar makes one button per
        // AbstractCommand in this array.
        return new AbstractCommand[] { selectAllCommand, deselectAllCommand, getFinishCommand(), getCancelCommand() };
      }

      @Override
      protected void preLoad() throws Exception {
        // preLoad and postLoad can throw Exception, so the enable changes are queued on the Swing
        // event thread with invokeLater.
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            selectAllCommand.setEnabled(false);
            deselectAllCommand.setEnabled(false);
          }
        });
      }

      @Override
      protected void postLoad() throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            selectAllCommand.setEnabled(true);
            deselectAllCommand.setEnabled(true);

          }
        });
      }

      @Override
      protected JComponent createForm() {
        ComponentFactory componentFactory = getComponentFactory();
        
        // Sorts the holder's list in place with case-sensitive String.compareTo, so "Zeta" sorts
        // before "alpha".
        Collections.sort(listHolder.getList(), new Comparator<VoiceMailbox>() {
          @Override
          public int compare(VoiceMailbox o1, VoiceMailbox o2) {
            return o1.getDisplayName().compareTo(o2.getDisplayName());
          }
            
        });
        
        // Only mailboxes whose activation type reports voicemail enabled are shown, while the
        // holder still keeps every loaded mailbox.
        ArrayList<VoiceMailbox> activeList = new ArrayList<VoiceMailbox>();
        for(VoiceMailbox mb : listHolder.getList()) {
          if(mb.getActivationType().isVmEnabled()) {
            activeList.add(mb);
          }
        }
        
        MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 10, gapy 10, fill", "[grow]", "[][grow][]");
        
        JLabel label = componentFactory.createLabel("DELETE_PASSWORD_Text");
        label.setIcon(new ImageIcon(this.getClass().getResource("/images/icons/error.png")));
        builder.add(label, "growx");
        builder.row();
        
        list = componentFactory.createList();
        // The list shows an array copy of activeList, so later changes to activeList do not reach
        // the list.
        list.setListData(activeList.toArray());
        FormHelper.renderAsCheckBoxList(list);
        builder.add(componentFactory.createScrollPane(list), "growx, growy");
        builder.row();
        
        deleteNameCheckBox = componentFactory.createCheckBox("DELETE_DIRECTORY_NAME");
        builder.add(deleteNameCheckBox);
        
        return builder.getPanel();
      }


      @Override
      protected AbstractModelLoader<ObjectListHolder<VoiceMailbox>> getLoader() {
        return (VoiceMailboxLoader) getApplicationContext().getBean("voiceMailboxLoader");
      }


      @Override
      protected ChangeSetProvider getChangeSetProvider() {
        return null;
      }

      @Override
      protected ObjectListHolder<VoiceMailbox> getModelObject() {
        return listHolder;
      }

      @Override
      public boolean onFinish() {
        
        new Thread(new Runnable() {
          public void run(){
            cardLayout.show(cardPanel, PROGRESS_CARD);
            // The selected values are read once when the loop starts, and the mailboxes are reset
            // one at a time.
            for (Object obj : list.getSelectedValues()){
            
              VoiceMailbox mailbox = (VoiceMailbox)obj;
              
              // Each mailbox gets its own command bunch and execute call, and resetMailbox catches
              // the data-access failure itself, so one failed mailbox does not stop the others.
              VoicemailManagerResetMailboxesCommand.resetMailbox(VoicemailManagerResetMailboxesCommand.this.getDataManager(), deleteNameCheckBox.isSelected(), mailbox.getType(), mailbox.getId(), mailbox.getBoxId());
              
              
            }
                    
            dispose();
            // Switches the button card back into view once the resets are done.
            cardLayout.show(cardPanel, BUTTON_CARD);
          }
        }).start();
       
        return false;
      }
      
  
    // createButtonBar adds both cards to this panel, and onFinish switches between them.
    private CardLayout cardLayout = new CardLayout();
    private JPanel cardPanel = getComponentFactory().createPanel(cardLayout);
  
    @Override
    protected JComponent createButtonBar() {
        ComponentFactory componentFactory = this.getComponentFactory();
        MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 10, bottom, center");
        CommandConfigurer commandConfigurer = this.getCommandConfigurer();
        for (Object obj : this.getCommandGroupMembers()) {
            if (obj instanceof AbstractCommand) {
                AbstractCommand cmd = (AbstractCommand)obj;
                commandConfigurer.configure(cmd);
                // "sgx 1" puts every button in one size group, so they all get the same width.
                builder.add(cmd.createButton(), "wmin button, sgx 1");
            }
        }
        cardPanel.add(builder.getPanel(), BUTTON_CARD);
        
        // This is the panel with a progress bar that is shown while resetting the selected mailboxes
        builder = new MiGLayoutBuilder("ins 10, fillx, bottom");
        builder.add(componentFactory.createLabel("ONE_MOMENT_PLEASE"));
        builder.row();
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        builder.add(progressBar, "growx");
        cardPanel.add(builder.getPanel(), PROGRESS_CARD);
        
        return cardPanel;
    }
    
    @Override
    protected void addDialogComponents() {
        // Calls createButtonBar directly, so both cards exist before the dialog is shown.
        getDialogContentPane().add(this.createDialogContentPane(), BorderLayout.CENTER);
        getDialogContentPane().add(this.createButtonBar(), BorderLayout.SOUTH);
  }

    }.showDialog();
  }

  /**
   * Builds one command bunch for one mailbox and sets the value "1" on each entry. The
   * delete-directory-name entry is added only when deleteDirName is true.
   */
  public static void resetMailbox(DataManager dataManager, boolean deleteDirName, 
          String mbType, int mbId, int boxId) {
    CommandBunch bunch = new CommandBunch();
    CommandEntry resetCommand = bunch.createEntry(RESET_PATH_TEMPLATE.format(new Object[] { mbType, mbId, boxId }));
    resetCommand.setValue("1");
    bunch.add(resetCommand);
    
    if(deleteDirName) {
      CommandEntry deleteCommand = bunch.createEntry(DELETE_PATH_TEMPLATE.format(new Object[] { mbType, mbId, boxId }));
      deleteCommand.setValue("1");
      bunch.add(deleteCommand);
    }            
    
    try {
      if (bunch.hasEntries()) {
        dataManager.execute(bunch);
      }
    } catch (TSDataAccessException e) {
      GenericErrorDialog errorDialog = new GenericErrorDialog("Connect_Error");
      AWTEventThreadHelper.showDialog(errorDialog);
      logger.error("Failed to reset/delete selected voice mailboxes", e);
    }
  }

  @Override
  public boolean isEnabled(CommandState newState) {
    // The command is enabled only in the SYSTEM state, and INITIAL, FILE and every other state
    // give false.
    switch (newState) {
    case INITIAL:
      return false;
    case FILE:
      return false;
    case SYSTEM:
      return true;
    default:
      return false;
    }
  }
}
