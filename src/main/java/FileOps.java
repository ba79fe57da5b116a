/*
 * Runs a file operation over the browser's selected entries, or the highlighted one when none is
 * selected, entirely inside the constructor. Each path is list.title plus the item text, and take
 * recurses into directories, collecting every path that throws into errors. Afterwards the form
 * lists the failed paths with a back command; with no errors the browser rescans at once, and back
 * also rescans.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

class FileOps implements CommandListener {
	MIDlet midlet;
	Vector errors = new Vector(10, 5);
	FO fileOperation;
	Display display;
	Command back;
	Lang lang;
	Browser browser;
	Form form;
	GList list;
	boolean cancelled = false;

	/**
	 * Walks directories depth-first and runs doSmth on a directory before its children when the
	 * operation wants dirsFirst, after them otherwise; doAfter follows the children. Child names
	 * are appended directly to the path.
	 */
	void take(String path) {
		try {
			FileConnection sourceFc = (FileConnection) Connector.open("file://"
					+ path);
			try {
				if (fileOperation.dirsFirst())
					fileOperation.doSmth(path);
				if (sourceFc.isDirectory()) {
					// The true argument includes hidden entries.
					Enumeration e = sourceFc.list("*", true);
					while (e.hasMoreElements() || cancelled) {
						take(path + e.nextElement());
					}
					fileOperation.doAfter(path, errors);
				}
				if (!fileOperation.dirsFirst())
					fileOperation.doSmth(path);
			} finally {
				// Closed in finally so the connection is released even when the operation throws.
				sourceFc.close();
			}

		} catch (Exception e) {
			// A failure in opening, listing or the operation records the path, and the walk goes
			// on with its siblings.
			errors.addElement(path);
		}

	}

	FileOps(Browser _br, GList _list, FO _fop) {
		browser = _br;
		list = _list;
		midlet = list.midlet;
		lang = ((TinyEncryptor) midlet).lang;
		back = new Command(lang.get("Назад"), Command.OK, 1);
		fileOperation = _fop;

		display = Display.getDisplay(midlet);
		form = new Form(fileOperation.getTitle());
		form.setCommandListener(this);
		// The operation shares this form while it runs.
		fileOperation.form = form;

		display.setCurrent(form);

		if (list.numSelected() == 0)
			take(list.title + list.getString(list.getSelectedIndex()));
		else
			for (int i = 0; i < list.items.size(); i++) {
				if (list.isSelected(i))
					take(list.title + list.getString(i));
			}
		form.deleteAll();
		if (errors.size() > 0) {
			form.append(new StringItem(fileOperation.getError(), ""));
			for (int i = 0; i < errors.size(); i++)
				form.append((String) errors.elementAt(i));
			form.addCommand(back);
		} else {
			browser.reScan();
		}
	}

	public void commandAction(Command c, Displayable d) {
		if (c == back) {
			browser.reScan();
		}
	}
}
