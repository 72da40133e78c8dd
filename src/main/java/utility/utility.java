/*
 * MIDlet that shows the full-screen canvas and ties its animation thread to the lifecycle.
 * startApp creates and starts a fresh loop, pauseApp stops it, and destroyApp stops the current
 * loop through the static release. The canvas calls exitApp to quit.
 */
package utility;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class utility extends MIDlet
		implements CommandListener {
	private Command exitCommand = new Command("Exit", Command.EXIT, 99);
	private long startTime;
	StrobeCanvas canvas = new StrobeCanvas(this);
	AnimationThread loop;

	public utility() {
		canvas.setFullScreenMode(true);
		canvas.setCommandListener(this);
	}

	public void startApp()
			throws javax.microedition.midlet.MIDletStateChangeException {
		// A fresh thread is needed because a Thread can be started only once, and pauseApp ends
		// the previous one.
		loop = new AnimationThread(canvas);
		startTime = 0L;
		canvas.showScreen();
		loop.startLoop();  
	}

	public void destroyApp(boolean unconditional)
			throws javax.microedition.midlet.MIDletStateChangeException {
		AnimationThread.release();
		loop = null;
		canvas = null;
		System.gc();
	}

	public void pauseApp() {
		loop.pause();
	}

	public void exitApp() {
		try {
			destroyApp(false);
			notifyDestroyed();
		} catch (MIDletStateChangeException ex) {
		}
	}

	public void commandAction(Command command, Displayable displayable) { 
	}
}
