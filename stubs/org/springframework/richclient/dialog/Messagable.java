// Stand-in for Spring Rich Client: Messagable, something that shows a message it is given.
package org.springframework.richclient.dialog;

import org.springframework.binding.value.PropertyChangePublisher;
import org.springframework.richclient.core.Message;

public interface Messagable extends PropertyChangePublisher {

	void setMessage(Message message);
}
