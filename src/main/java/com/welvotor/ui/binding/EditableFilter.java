package com.welvotor.ui.binding;

/**
 * Les cellules sont éditables si elles rencontrent ce filtre
 */

public interface EditableFilter {

    /** revoit vrai si la cellule doit être éditée par un cellule editor
     * @param row
     * @param column
     * @return vrai ou faux si la cellule doit être éditée par un cellule editor
     */
    boolean isCellEditable(int row, int column);
	
}
