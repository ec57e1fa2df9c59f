// Stand-in for Spring Rich Client: ObservableList, a list that tells list data listeners about its changes.
package org.springframework.binding.value.support;

import java.util.List;

import javax.swing.ListModel;

public interface ObservableList<E> extends List<E>, ListModel<E> {
}
