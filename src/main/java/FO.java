/*
 * Base for per-path batch operations: form must be set before doSmth, because subclasses append
 * their progress items to it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public abstract class FO {
	Form form;
	MIDlet midlet;
	Lang lang;
	FO(MIDlet _midlet) {midlet=_midlet;lang=((TinyEncryptor)midlet).lang;}
	public abstract void doSmth(String name) throws Exception;
	public void doAfter(String name, Vector errors) {}
	public abstract String getTitle();
	public abstract String getError();
	public abstract boolean dirsFirst();
}
