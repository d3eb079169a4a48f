/*
 * Shows one s2Canvas, built along with the MIDlet, each time the MIDlet starts; the static
 * instance lets the static quitApp end it.
 */
package lab3;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class s2controlMidlet extends MIDlet {

	static s2controlMidlet instance;
	s2Canvas displayable = new s2Canvas();


	public s2controlMidlet() {
		instance = this;
	}

	public void startApp() {
		Display.getDisplay(this).setCurrent(displayable);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	/**
	 * Runs destroyApp before notifyDestroyed tells the platform to end the MIDlet, then drops the
	 * static reference.
	 */
	public static void quitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

}
