/*
 * Builds a confirmation screen before deletion. With no entries selected it shows the focused
 * entry's full path, adding a warning icon and a folder label for a directory; otherwise it lists
 * the names of all selected entries under the icon and a selection label. The constructor shows
 * the form itself. Choosing delete hands the browser, the selection and a new DeleteFileScreen to
 * DeleteScanForm, which does the work, while cancel returns to the selection form.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public final class DeleteConfirmForm extends Form implements CommandListener {
	private MIDlet midlet;
	private BaseForm selection;
	private Lang strings;
	private Display display;
	private Command deleteCommand;
	private Command cancelCommand;
	private FileBrowser callback;
	private Image warnIcon;

	DeleteConfirmForm(MIDlet invoker, FileBrowser callerForm, BaseForm selection) {
		super("");
		this.callback = callerForm;
		this.midlet = invoker;
		this.selection = selection;
		strings = ((TinyEncryptor) midlet).lang;
		setTitle(strings.translate("Удалить") + "?");
		try {
			// If the icon cannot be loaded the exception is swallowed and warnIcon stays null, so
			// the ImageItems below get a null image.
			warnIcon = Image.createImage("/warn.png");
		} catch (Exception e) {
		}
		// A selection count of zero means only the focused entry is confirmed; directory is joined
		// directly with the name, so it must already end with a separator.
		if (this.selection.getSelectionCount() == 0) {
			String path = this.selection.directory
					+ this.selection.getName(this.selection.getFocusedIndex());
			try {
				// The connection is opened only to learn whether the path is a directory. Any
				// failure leaves the form without entry text, but the commands are still added.
				FileConnection f = (FileConnection) Connector
						.open("file://" + path);
				if (f.isDirectory()) {
					append(new StringItem(path + "\n", ""));
					append(new ImageItem("", warnIcon, Item.LAYOUT_CENTER, ""));
					append("\n");
					StringItem s = new StringItem("("
							+ strings.translate("Папка") + ")\n", "");
					s.setLayout(Item.LAYOUT_CENTER);
					append(s);
				} else {
					append(path + "\n");
				}
				f.close();
			} catch (Exception e) {
			}
		} else {
			// Only names are listed, since every selected entry shares selection.directory.
			for (int i = 0; i < this.selection.entries.size(); i++) {
				if (this.selection.isSelected(i)) {
					append(this.selection.getName(i) + "\n");
				}
			}
			append(new ImageItem("", warnIcon, Item.LAYOUT_CENTER, ""));
			append("\n");
			StringItem s = new StringItem("("
					+ strings.translate("Выделение") + ")\n", "");
			s.setLayout(Item.LAYOUT_CENTER);
			append(s);
		}
		deleteCommand = new Command(strings.translate("Удалить"), Command.OK, 1);
		cancelCommand = new Command(strings.translate("Отмена"),
				Command.EXIT, 1);
		this.addCommand(deleteCommand);
		this.addCommand(cancelCommand);
		this.setCommandListener(this);
		display = Display.getDisplay(midlet);
		display.setCurrent(this);
	}

	public final void commandAction(Command c, Displayable s) {
		if (c == deleteCommand) {
			// DeleteScanForm runs its whole scan inside its constructor, so nothing more is needed
			// here.
			new DeleteScanForm(callback, selection, new DeleteFileScreen(midlet));
		}
		if (c == cancelCommand) {
			display.setCurrent(selection);
		}
	}
}
