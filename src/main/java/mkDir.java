/*
 * A form that asks for a folder name and creates that folder inside the directory the Browser is
 * showing, whose path is taken from its list title. On success the Browser rescans. Any failure to
 * open or create the folder shows an error alert. Cancel restores the screen that was current
 * before the form.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

class mkDir extends Form implements CommandListener {

	Display d;
	Displayable old;
	MIDlet midlet;
	Lang lang;
	Command ok, cancel;
	TextField tf;
	Browser browser;

	mkDir(Browser _browser, MIDlet _midlet) {
		super("");
		browser = _browser;
		midlet = _midlet;
		lang = ((TinyEncryptor)midlet).lang;

		append(lang.get("Создать папку") + "\n");
		append(tf = new TextField(lang.get("Введите имя"), "", 255, 0));
		ok = new Command(lang.get("Создать"), Command.OK, 1);
		cancel = new Command(lang.get("Отмена"), Command.EXIT, 1);

		d = Display.getDisplay(midlet);
		old = d.getCurrent();
		addCommand(ok);
		addCommand(cancel);
		setCommandListener(this);
		d.setCurrent(this);
	}


	public void commandAction(Command c, Displayable s){
		if (c == ok) 
		try {
			// The list title serves as the path prefix, so the typed name is appended directly
			// after it with no separator added.
			FileConnection fc = (FileConnection)Connector.open("file://" + browser.ls.title + tf.getString());
			try {
				fc.mkdir();
			} finally {
				fc.close();
			}
			browser.reScan();
		} catch (Exception e) {
			d.setCurrent(new Alert(lang.get("Ошибка"), lang.get("Не могу создать папку"), null, null));
		}

		if (c == cancel) d.setCurrent(old);
	}

}
