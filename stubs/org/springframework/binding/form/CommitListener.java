// Stand-in for Spring Rich Client: CommitListener, told before and after a form model commits.
package org.springframework.binding.form;

public interface CommitListener {

    void preCommit(FormModel formModel);

    void postCommit(FormModel formModel);
}
