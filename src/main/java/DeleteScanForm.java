/*
 * Walks each chosen path depth first and reports every entry to a FileTask, collecting the paths
 * that throw. The constructor does all the work. It shows an empty form titled by the task and
 * hands that form to the task. It then scans either the focused entry or every selected one and
 * clears the form. If anything failed, the form lists the failed paths with a back command;
 * otherwise the browser is refreshed at once.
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

final class DeleteScanForm implements CommandListener {
	private MIDlet midlet;

	/**
	 * Paths whose open, listing or task callback threw, in the order met; capacity starts at 10
	 * and grows by 5.
	 */
	private Vector failedPaths = new Vector(10, 5);

	private FileTask progress;
	private Display display;
	private Command backCommand;
	private Lang strings;
	private FileBrowser callback;
	private Form form;
	private BaseForm selection;
	private boolean finished = false;

	/**
	 * Children are scanned before showDirectory is called for their directory, so a directory is
	 * reported only after its contents. When progress is enabled, showPath runs before descending;
	 * otherwise it runs afterwards, once per entry.
	 */
	private void scan(String path) {
		try {
			FileConnection f = (FileConnection) Connector.open("file://" + path);
			try {
				if (progress.isProgressEnabled()) {
					progress.showPath(path);
				}
				if (f.isDirectory()) {
					// Passing true includes hidden entries. FileConnection returns directory names
					// with a trailing slash, so plain concatenation builds the child path.
					Enumeration lst = f.list("*", true);
					while (lst.hasMoreElements()) {
						scan(path + lst.nextElement());
					}
					progress.showDirectory(path,failedPaths);
				}
				if (!progress.isProgressEnabled()) {
					progress.showPath(path);
				}
			} finally {
				f.close();
			}
		} catch (Exception e) {
			// A child's failure is caught in its own call, so only this path is recorded here and
			// the walk goes on with the siblings.
			failedPaths.addElement(path);
		}
	}

	DeleteScanForm(FileBrowser callerForm, BaseForm selection, FileTask progress) {
		callback = callerForm;
		this.selection = selection;
		this.midlet = this.selection.midlet;
		strings = ((TinyEncryptor) midlet).lang;
		backCommand = new Command(strings.translate("Назад"), Command.OK, 1);
		this.progress = progress;
		display = Display.getDisplay(midlet);
		form = new Form(this.progress.getTitle());
		form.setCommandListener(this);
		// The task writes its progress into this form, so the form must be set before any scan
		// runs.
		this.progress.form = this.form;
		display.setCurrent(form);
		if (this.selection.getSelectionCount() == 0) {
			scan(this.selection.directory
					+ this.selection.getName(this.selection.getFocusedIndex()));
		} else {
			for (int i = 0; i < this.selection.entries.size(); i++) {
				if (this.selection.isSelected(i)) {
					scan(this.selection.directory + this.selection.getName(i));
				}
			}
		}
		// Progress output is cleared before the result is shown.
		form.deleteAll();
		if (failedPaths.size() > 0) {
			form.append(new StringItem(this.progress.getFailureLabel(), ""));
			for (int i = 0; i < failedPaths.size(); i++) {
				form.append((String) failedPaths.elementAt(i));
			}
			form.addCommand(backCommand);
		} else {
			callback.refresh(false);
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == backCommand) {
			callback.refresh(false);
		}
	}
}
