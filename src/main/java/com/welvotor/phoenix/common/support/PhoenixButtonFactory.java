/*
 * Makes the four button kinds that the Spring Rich Client default factory creates transparent, so
 * the form background shows through behind them. Each override calls the superclass and then turns
 * off opacity on the result.
 */
package com.welvotor.phoenix.common.support;

import javax.swing.AbstractButton;

import org.springframework.richclient.factory.DefaultButtonFactory;

public class PhoenixButtonFactory extends DefaultButtonFactory {

    @Override
    public AbstractButton createButton() {
        AbstractButton button = super.createButton();
        // Buttons come from the superclass; only their opacity changes here.
        button.setOpaque(false);
        return button;
    }

    @Override
    public AbstractButton createCheckBox() {
        AbstractButton checkBox = super.createCheckBox();
        checkBox.setOpaque(false);
        return checkBox;
    }

    @Override
    public AbstractButton createRadioButton() {
        AbstractButton button = super.createRadioButton();
        button.setOpaque(false);
        return button;
    }

    @Override
    public AbstractButton createToggleButton() {
        AbstractButton button = super.createToggleButton();
        button.setOpaque(false);
        return button;
    }

}
