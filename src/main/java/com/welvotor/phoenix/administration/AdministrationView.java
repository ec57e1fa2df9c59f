/*
 * Ties the Administration model to its form and to the `administrationLoader` bean from the
 * application context. The model object is created once per view, and the same instance is passed
 * to the form and returned to the loader. The call cascade assistant gets the call handling loader
 * before loading and is reset on close.
 */
package com.welvotor.phoenix.administration;

import com.welvotor.phoenix.common.forms.callcascade.CallCascadeAssistant;
import com.welvotor.phoenix.common.loaders.CallHandlingLoader;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.views.AbstractLoadableView;

import javax.swing.JComponent;

public class AdministrationView extends AbstractLoadableView<Administration> {

  private final Administration administration = new Administration();

  private AdministrationForm form;

  /**
   * {@inheritDoc}
   *
   * @see com.welvotor.phoenix.views.AbstractLoadableView#createForm()
   */
  @Override
  protected JComponent createForm() {
    form = new AdministrationForm(administration);
    addCommitableForm(form);
    return form.getControl();
  }

  /**
   * {@inheritDoc}
   *
   * @see com.welvotor.phoenix.views.AbstractLoadableView#createLoader()
   */
  @Override
  protected AbstractModelLoader<Administration> createLoader() {
    return (AdministrationLoader) getApplicationContext().getBean("administrationLoader");
  }

  /**
   * {@inheritDoc}
   *
   * @see com.welvotor.phoenix.views.AbstractLoadableView#getChangeSetProvider()
   */
  @Override
  protected ChangeSetProvider getChangeSetProvider() {
    // No change set provider is supplied for this view.
    return null;
  }

  /**
   * {@inheritDoc}
   *
   * @see com.welvotor.phoenix.views.AbstractLoadableView#getModelObject()
   */
  @Override
  protected Administration getModelObject() {
    return administration;
  }

  @Override
  public void close() {
    // The assistant's shared state is cleared before the view closes, so the next view starts with
    // a fresh one.
    CallCascadeAssistant.reset();
    super.close();
  }

  // hand the call handling loader to the call cascade assistant before loading
  @Override
  protected void preLoad() throws Exception {
    super.preLoad();
    CallHandlingLoader callHandlingLoader = (CallHandlingLoader) getApplicationContext().getBean("callHandlingLoader");
    CallCascadeAssistant.setCallHandlingLoader(callHandlingLoader);
  }
}
