/*
 * Entry point: each startApp builds a new Browser, links it to this MIDlet, and starts it.
 */
import javax.microedition.midlet.MIDlet;

public class TinyEncryptor extends MIDlet {

	Lang lang;
	Config config;
	String pre;

	public void startApp() {
		Browser mid = new Browser();
		mid.midlet = this;
		
		mid.startApp();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}
}
