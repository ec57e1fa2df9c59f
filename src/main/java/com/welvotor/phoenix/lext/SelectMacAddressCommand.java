/*
 * Button command that opens a phone discovery dialog bound to the given form model. The flag is
 * passed through to the dialog to decide whether it shows its extension message.
 */
package com.welvotor.phoenix.lext;

import com.welvotor.phoenix.lext.phonediscovery.PhoneDiscoveryDialog;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.command.ActionCommand;

public class SelectMacAddressCommand extends ActionCommand
{

    private final FormModel formModel;
    private boolean displayExtMessage;
    
    //---------------------------------------------------------------------

    public SelectMacAddressCommand(FormModel formModel)
    {
        // The one-argument form leaves displayExtMessage false.
        this(formModel, false);
    }
    
    //---------------------------------------------------------------------

    public SelectMacAddressCommand(FormModel formModel, boolean displayExtMessage)
    {
        super("Button_Select_Ellipsis");
        this.formModel = formModel;
        this.displayExtMessage = displayExtMessage;
    }

    //---------------------------------------------------------------------
    
    protected void doExecuteCommand()
    {
        // A new dialog is built on each execution, so no dialog state carries over from one click
        // to the next.
        new PhoneDiscoveryDialog(formModel, displayExtMessage).showDialog();
    }

    //---------------------------------------------------------------------

}
