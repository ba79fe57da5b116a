/*
 * Abstract base for an operation applied to one path, giving its title and error text; the MIDlet
 * must be a TinyEncryptor.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public abstract class FileOperation {
	Form form;
	MIDlet midlet;
	Lang lang;

	FileOperation(MIDlet _midlet) {
		midlet = _midlet;
		lang = ((TinyEncryptor) midlet).lang;
	}

	public abstract void doSmth(String file) throws Exception;

	public abstract String getTitle();

	public abstract String getError();
}
