/*
 * Loadable view for the speed dial settings. One settings object per view is bound to a form model
 * named "SpeedDial" and wrapped in the master form, which also serves as the change-set provider,
 * while the loader is taken from the application context. refreshList refilters the table and,
 * when nothing is selected, selects its first row.
 */
package com.welvotor.phoenix.speeddials;

import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.views.AbstractLoadableView;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.FormModelHelper;

public class SpeedDialView extends AbstractLoadableView<SpeedDialSettings> {

  private SpeedDialSettings settings = new SpeedDialSettings();
  private SpeedDialMasterForm masterForm;

  @Override
  protected JComponent createForm() {
    ValidatingFormModel masterModel = FormModelHelper.createFormModel(settings, "SpeedDial");
    masterForm = new SpeedDialMasterForm(masterModel,
      "speedDials", "SpeedDialMaster", SpeedDial.class);
    addCommitableForm(masterForm);

    return masterForm.getControl();
  }

  @Override
  protected AbstractModelLoader<SpeedDialSettings> createLoader() {
    // The bean named speedDialLoader must be a SpeedDialLoader, or this cast fails.
    return (SpeedDialLoader) getApplicationContext().getBean("speedDialLoader");
  }

  @Override
  protected ChangeSetProvider getChangeSetProvider() {
    return masterForm;
  }

  @Override
  protected SpeedDialSettings getModelObject() {
    return settings;
  }

  public void refreshList() {
    // Reapplies the matcher so the table reflects the current list contents.
    masterForm.getMatcher().updatedList();
    // Selection is deferred to the event queue so it runs after the work already queued there;
    // rows stay unselected when the table is empty.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        // Put selection on first item, if it isn't already.
        if (masterForm.getMasterTable().getSelectedRow() == -1) {
          if (masterForm.getMasterTable().getRowCount() > 0) {
            masterForm.getMasterTable().getSelectionModel().setSelectionInterval(0, 0);
          }
        }
      }
    });

  }
}
