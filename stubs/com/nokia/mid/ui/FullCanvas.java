/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves:
 * only the members this game uses. A FullCanvas is a Canvas that runs full-screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
