/*
 * Saves, lists, loads and deletes named color schemes in the "schemes" record store. Each record
 * holds the scheme's toString text followed by "~~~" and the name, and records are found by
 * scanning all of them and comparing decoded names. Save takes the name from a text box, replaces
 * any record with that name and returns to the parent screen. Load parses the settings part and
 * hands it to the parent, and cancel returns to the parent.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class SchemeScreen implements CommandListener{

	private MIDlet midlet;
	private ColorSettings parentScreen;

	// текст для названия текущей цветовой схемы
	private String schemeName = "";

	// варианты выбора
	private Command okCommand;
	private Command cancelCommand;
	private Command loadCommand;
	private Command deleteCommand;

	// интерфейс
	private TextBox nameBox;
	private List schemeList;
	private Display display;
	private Lang resources;

	// название для хранилища настроек
	static String storeName = "schemes";

	SchemeScreen(MIDlet midlet, ColorSettings parentScreen) {

		this.midlet = midlet;
		this.parentScreen = parentScreen;
		resources = ((TinyEncryptor) this.midlet).lang;
		display = Display.getDisplay(this.midlet);
		okCommand = new Command(resources.translate("Ок"), Command.OK, 1);
		cancelCommand = new Command(resources.translate("Отмена"), Command.EXIT,
									1);
		loadCommand = new Command(resources.translate("Загрузить"), Command.ITEM, 1);
		deleteCommand = new Command(resources.translate("Удалить"), Command.ITEM, 1);
	}

	final void showNameInput() {
		nameBox = new TextBox(resources.translate("Введите имя"), "", 255, 0);
		nameBox.addCommand(okCommand);
		nameBox.addCommand(cancelCommand);
		nameBox.setCommandListener(this);
		display.setCurrent(nameBox);
	}

	final void showSchemeList() {
		schemeList = new List(resources.translate("Схемы"), List.IMPLICIT);
		try {
			// Opening with create set to true makes a missing store read as empty instead of
			// failing.
			RecordStore rs = RecordStore.openRecordStore(SchemeScreen.storeName, true);
			RecordEnumeration renum = rs.enumerateRecords(null, null, false);

			while (renum.hasNextElement()) {
				String record = new String(renum.nextRecord());
				// The name follows the first ",~~~", so "1,2,3,~~~Night" yields "Night"; the
				// search relies on the scheme text ending in a comma.
				String parsedName = record.substring(record.indexOf(",~~~") + 4,
													 record.length());
				// convert string to UTF-8
				try {
					// Two spaces are appended before the bytes are reread as UTF-8 and two
					// characters are cut afterwards; an exception here is swallowed and the name
					// is used as it stands at that point.
					parsedName = parsedName.concat("  ");
					parsedName = new String(parsedName.getBytes(), 0,
											parsedName.length(), "UTF-8");
					parsedName = parsedName.substring(0, parsedName.length() - 2);
				} catch (Exception ex) {
				}
				schemeList.append(parsedName, null);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}

		// Selecting an item fires loadCommand, and the delete command is offered only while there
		// is something to delete.
		schemeList.setSelectCommand(this.loadCommand);
		if (schemeList.size() != 0) {
			schemeList.addCommand(deleteCommand);
		}
		schemeList.addCommand(this.loadCommand);
		schemeList.addCommand(this.cancelCommand);
		schemeList.setCommandListener(this);
		display.setCurrent(schemeList);
	}

	/**
	 * Returns the id of the first record whose decoded name equals name, or -1 when none matches;
	 * the decoding is the same as in showSchemeList, so names shown in the list match stored ones.
	 */
	private static int findRecordId(RecordStore rs, String name) throws RecordStoreException {
		RecordEnumeration renum = rs.enumerateRecords(null, null, false);

		while (renum.hasNextElement()) {
			int recordId = renum.nextRecordId();
			String record = new String(rs.getRecord(recordId));
			String parsedName = record.substring(record.indexOf(",~~~") + 4,
												 record.length());
			// convert string to UTF-8
			try {
				parsedName = parsedName.concat("  ");
				parsedName = new String(parsedName.getBytes(), 0, parsedName.length(),
										"UTF-8");
				parsedName = parsedName.substring(0, parsedName.length() - 2);
			} catch (Exception ex) {
			}
			if (parsedName.compareTo(name) == 0) {
				return recordId;
			}
		}
		return -1;
	}

	public void commandAction(Command command, Displayable displayable) {

		if (command == deleteCommand) {
			// ни чего не делаем, если список пуст
			if (schemeList.size() == 0) {
				return;
			}
			try {
				RecordStore rs = RecordStore.openRecordStore(SchemeScreen.storeName, true);

				// The selected list string is the decoded name, which findRecordId maps back to
				// its record; the list item is removed only after deleteRecord succeeds.
				int recordId = findRecordId(rs, schemeList.getString(schemeList.
						getSelectedIndex()));
				rs.deleteRecord(recordId);
				schemeList.delete(schemeList.getSelectedIndex());
				rs.closeRecordStore();
			} catch (Exception e) {
			}
			// Once the last scheme is gone the delete command is withdrawn, matching how
			// showSchemeList adds it.
			if (schemeList.size() == 0) {
				schemeList.removeCommand(deleteCommand);
			}
		}
		if (command == loadCommand) {
			// ничего не делаем, если список пуст
			if (schemeList.size() == 0) {
				return;
			}
			try {
				RecordStore rs = RecordStore.openRecordStore(SchemeScreen.storeName, true);

				int rId = SchemeScreen.findRecordId(rs, schemeList.getString(schemeList.
						getSelectedIndex()));
				// get settings from string
				String record = new String(rs.getRecord(rId));
				// The settings part runs up to and including the comma before "~~~", for example
				// "1,2,3," from "1,2,3,~~~Night".
				String parsedSet = record.substring(0, record.indexOf(",~~~") + 1);
				ColorScheme newSet = new ColorScheme();
				newSet.parse(parsedSet);
				// apply
				parentScreen.setColorSet(newSet);
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
		// cохраняем настройки
		if (command == okCommand) {
			// ничего не делаем, если путое
			if (nameBox.getString().length() == 0) {
				return;
			}
			try {
				// normalizeName copies the typed name into schemeName, re-encoded through its
				// UTF-8 bytes, before it is stored.
				normalizeName();
				RecordStore rs = RecordStore.openRecordStore(SchemeScreen.storeName, true);
				// The record stores the color scheme from the current settings, not one held by
				// this screen.
				String record = ((TinyEncryptor) midlet).settings.colorScheme.toString();
				record = record.concat("~~~".concat(schemeName));

				try {
					// A record with the typed name is deleted first, so saving under a used name
					// replaces it instead of adding a duplicate.
					int rId = SchemeScreen.findRecordId(rs, nameBox.getString());

					if (rId != -1) {
						rs.deleteRecord(rId);
					}
					rs.addRecord(record.getBytes(), 0, record.getBytes().length);
				} finally {
					rs.closeRecordStore();
				}
				display.setCurrent(parentScreen);
			} catch (Exception ex) {
				// On failure an alert shows the exception text, after which the display falls back
				// to the parent screen.
				display.setCurrent(new Alert(resources.translate("Ошибка"), ex.toString(),
											 null, null), parentScreen);
			}
		}

		if (command == cancelCommand) {
			display.setCurrent(parentScreen);
		}
	}

	// fix encoding problem
	private void normalizeName() {
		schemeName = nameBox.getString();
		try {
			schemeName = new String(schemeName.getBytes("UTF-8"));
		} catch (Exception ex) {
		}
	}

}
