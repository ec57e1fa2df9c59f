// Stand-in for Spring Rich Client: ObservableEventList, a GlazedLists event list that is also an observable list.
package org.springframework.binding.value.support;

import ca.odell.glazedlists.EventList;

public interface ObservableEventList<E> extends EventList<E>, ObservableList<E> {
}
