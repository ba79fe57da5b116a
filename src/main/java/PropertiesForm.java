/*
 * Shows the size and hidden flag of the focused entry, or the total size of the selection, and
 * lets the user change the hidden flag. For a single entry the constructor keeps its
 * FileConnection open in file; commandAction sets the flag through it, and the back command closes
 * it. With a selection, each selected entry is opened and closed separately, both for sizing and
 * for saving. Folder sizes are counted only when settings.computeFolderSize is on.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

final class PropertiesForm extends Form implements CommandListener {
	private Display display;
	private Displayable previous;
	private MIDlet midlet;
	private Settings settings;
	private Lang strings;
	private Command saveCommand;
	private Command backCommand;
	private FileConnection file;
	private ChoiceGroup hiddenChoice;
	private ChoiceGroup actionChoice;
	private BaseForm selection;

	/**
	 * Divides by 1024 while the quotient is non-zero, at most three times, to pick bytes, KB, MB
	 * or GB. When a larger unit is used, the exact byte count follows in brackets. Example:
	 * 5000000 → 4882 → 4, giving "4 Мб" and "(5000000 байт)"; sizes are truncated, not rounded.
	 */
	private String formatSize(long size) {
		String postfixes[] =
		{ strings.translate("байт"), strings.translate("Кб"),
				strings.translate("Мб"), strings.translate("Гб") };
		int postfixsel = 0;
		long oldsize = size; // for showing Kb/Gb sizes
		// Three steps at most keep postfixsel within the four units, even for sizes past
		// gigabytes.
		for (int i = 0; i < 3; i++) {
			if (size / 1024 != 0) {
				postfixsel++;
				size /= 1024;
			} else {
				break;
			}
		}
		String str = strings.translate("Размер") + ": ";
		str += String.valueOf(size) + " " + postfixes[postfixsel] + "\n";
		if (postfixsel > 0) {
			str += "(" + String.valueOf(oldsize) + " " + postfixes[0] + ")\n";
		}
		return str;
	}

	PropertiesForm(MIDlet invoker, BaseForm selection) {
		super("");
		this.selection = selection;
		String path = selection.directory
				+ this.selection.getName(this.selection.getFocusedIndex());
		this.midlet = invoker;
		this.settings = ((TinyEncryptor) midlet).settings;
		display = Display.getDisplay(midlet);
		previous = display.getCurrent();
		strings = ((TinyEncryptor) midlet).lang;
		setTitle(strings.translate("Свойства"));
		saveCommand = new Command(strings.translate("Сохранить"), Command.OK, 1);
		backCommand = new Command(strings.translate("Назад"),
				Command.EXIT, 1);
		hiddenChoice = new ChoiceGroup("", Choice.MULTIPLE);
		hiddenChoice.append(strings.translate("Скрытый"), null);
		if (selection.getSelectionCount() > 0) {
			append(new StringItem("(" + strings.translate("Выделение") + ")", ""));
			long size = 0;
			// The try wraps the whole loop, so the first failing entry stops the sum and the size
			// covers only the entries before it.
			try {
				for (int i = 0; i < selection.entries.size(); i++) {
					if (selection.isSelected(i)) {
						path = selection.directory + selection.getName(i);
						FileConnection f = (FileConnection) Connector
								.open("file://" + path);
						try {
							// A folder adds directorySize(true), which counts hidden files, or 0
							// when folder sizing is off; a file adds fileSize.
							size += f.isDirectory() ? settings.computeFolderSize ? f
									.directorySize(true)
									: 0
									: f.fileSize();
						} finally {
							f.close();
						}
					}
				}
			} catch (Exception e) {
			}
			append(formatSize(size));
			actionChoice = new ChoiceGroup(strings.translate("Скрытый"),
					Choice.EXCLUSIVE);
			// Indices 0, 1 and 2 mean no change, set and clear; commandAction depends on this
			// order.
			actionChoice.append("Не менять", null);
			actionChoice.append("Установить", null);
			actionChoice.append("Снять", null);
			append(actionChoice);
			addCommand(saveCommand);
		} else {
			// On failure the form keeps whatever was appended before the exception and gets no
			// save command, leaving only back.
			try {
				append(new StringItem(path, ""));
				append("\n");
				file = (FileConnection) Connector.open("file://" + path);
				if (file.isDirectory()) {
					append(new StringItem("(" + strings.translate("Папка") + ")\n",
							""));
					if (settings.computeFolderSize) {
						append(formatSize(file.directorySize(true)));
					}
				} else {
					append(formatSize(file.fileSize()));
				}
				// The checkbox starts from the entry's current hidden attribute.
				hiddenChoice.setSelectedIndex(0, file.isHidden());
				append(hiddenChoice);
				addCommand(saveCommand);
			} catch (Exception e) {
			}
		}
		addCommand(backCommand);
		setCommandListener(this);
		display.setCurrent(this);
	}

	public final void commandAction(Command c, Displayable s) {
		boolean err = false;
		if (c == saveCommand) {
			if (selection.getSelectionCount() > 0) {
				try {
					for (int i = 0; i < selection.entries.size(); i++) {
						// Index 0 means leave the flag alone, so the loop stops before opening any
						// file.
						if (actionChoice.getSelectedIndex() == 0) {
							break;
						}
						if (selection.isSelected(i)) {
							String path = selection.directory
									+ selection.getName(i);
							FileConnection f = (FileConnection) Connector
									.open("file://" + path);
							try {
								// Index 1 sets the flag and index 2 clears it.
								f.setHidden(actionChoice.getSelectedIndex() == 1);
							} finally {
								f.close();
							}
						}
					}
				} catch (Exception e) {
					// The first failure ends the loop; entries handled before it keep their new
					// flag.
					err = true;
				}
			} else {
				try {
					file.setHidden(hiddenChoice.isSelected(0));
					commandAction(backCommand, this);
				} catch (Exception e) {
					err = true;
				}
			}
			if (err) {
				commandAction(backCommand, this);
				Display d = Display.getDisplay(midlet);
				Alert alert = new Alert(strings.translate("Ошибка"),
						strings.translate("Не могу изменить"), null, null);
				// The alert appears over the previous screen, and the display returns there when
				// the alert is dismissed.
				d.setCurrent(alert, previous);
			} else {
				commandAction(backCommand, this);
			}
		}
		if (c == backCommand) {
			try {
				// file is null in selection mode or when opening it failed.
				if (file != null) {
					file.close();
				}
			} catch (Exception e) {
			}
			display.setCurrent(previous);
		}
	}
}
