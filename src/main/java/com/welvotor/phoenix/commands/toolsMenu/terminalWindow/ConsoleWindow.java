package com.welvotor.phoenix.commands.toolsMenu.terminalWindow;

public interface ConsoleWindow {

	void notifyEnter(String line);

	void notifyEnterComplete();

	void notifyTab(String parm, int index);

	/**
	 * Null is passed after Enter and history moves; otherwise an offset.
	 */
	void setCaretPosition(Integer pos);

}
