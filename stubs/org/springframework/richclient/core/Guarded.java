// Stand-in for Spring Rich Client: Guarded, something that can be enabled and disabled by a guard.
package org.springframework.richclient.core;

public interface Guarded {

    boolean isEnabled();

    void setEnabled(boolean enabled);
}
