/*
 * Lets the user edit the fourteen labelled colours of the active colour scheme, each entry showing
 * a translated label and a swatch. Edits go straight into settings.colorScheme; a snapshot taken
 * in the constructor is copied back on Cancel, while Accept persists the live values through
 * settings.save(). ColorPicker and SchemeScreen are created with this form, and applyEditedColor
 * and setColorSet write a single colour or a whole scheme back. Export and Import copy the records
 * of the SchemeScreen record store to or from one fixed file in the configured folder.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

final class ColorSettings extends BaseForm implements CommandListener {
    private Display display;

    private Displayable previousScreen;
    private Settings settings;

    // saved state
    private ColorScheme savedColors = new ColorScheme();

    private Command changeCommand;

    private Command acceptCommand;

    private Command defaultCommand;

    private Command cancelCommand;

    private Command saveCommand;

    private Command loadCommand;

    private ColorPicker colorEditor;

    private FileBrowser parentScreen;

    /**
     * Set once export creates a new file; Cancel and Accept then call parentScreen.refresh(false)
     * before leaving.
     */
    private boolean fileCreated = false;

    /**
     * Running position used by addColorItem: the n-th call labels and colours entry n, so the call
     * order in populateItems fixes which colour slot each label edits.
     */
    private int colorIndex = 0;

    private static String exportFileName = "TE_export.colors";

    private Command importCommand;

    private Command exportCommand;

    private Command okCommand;

    /**
     * Square image one font line high on each side, filled with colour n of the live scheme; it is
     * recreated whenever that colour changes.
     */
    private Image createSwatch(int n) {
        Image image = Image.createImage(font.getHeight(), font.getHeight());

        Graphics graphics = image.getGraphics();

        graphics.setColor(settings.colorScheme.colors[n]);

        graphics.fillRect(0, 0, font.getHeight(), font.getHeight());

        return image;
    }

    private void addColorItem(String string) {
        addEntry(Lang.instance.translate(string), createSwatch(colorIndex));

        colorIndex++;
    }

    /**
     * Rebuilds every entry from the live scheme; colorIndex must be reset after clearEntries,
     * otherwise a second build would read slots 14 onward.
     */
    private void populateItems() {
        clearEntries();

        colorIndex = 0;

        addColorItem("Фон заголовка");
        addColorItem("Текст заголовка");

        addColorItem("Фон текста");
        addColorItem("Цвет текста");

        addColorItem("Фон курсора");
        addColorItem("Текст под курсором");

        addColorItem("Фон меню");
        addColorItem("Текст меню");

        addColorItem("Фон курсора меню");
        addColorItem("Текст под курсором меню");

        addColorItem("Скроллер - цвет 1");
        addColorItem("Скроллер - цвет 2");

        addColorItem("Фон выделения");
        addColorItem("Текст выделения");
    }

    /**
     * Sets lineHeight and the layout before any entries are added, then snapshots the current
     * colours and captures the previous screen before setCurrent(this) at the end.
     */
    ColorSettings(FileBrowser parentScreen) {
        super(Lang.instance.translate("Цвета"), 0);

        lineHeight = font.getHeight();
        initLayout();

        midlet = AppHolder.midlet;
        this.parentScreen = parentScreen;

        localizer = ((TinyEncryptor) midlet).lang;
        settings = ((TinyEncryptor) midlet).settings;

        // Copies element by element instead of sharing the array, so edits to the live scheme
        // leave this snapshot untouched until Cancel restores it.
        for (int n = 0; n < savedColors.colors.length; n++) {
            savedColors.colors[n] = settings.colorScheme.colors[n];
        }

        display = Display.getDisplay(midlet);
        previousScreen = display.getCurrent();

        changeCommand = new Command(Lang.instance.translate("Изменить"),
                Command.OK, 1);
        acceptCommand = new Command(Lang.instance.translate("Принять"),
                Command.ITEM, 1);

        defaultCommand = new Command(Lang.instance.translate("По умолчанию"),
                Command.ITEM, 1);

        saveCommand = new Command(Lang.instance.translate("Сохранить схему"),
                Command.ITEM, 1);

        loadCommand = new Command(Lang.instance.translate("Загрузить схему"),
                Command.ITEM, 1);

        cancelCommand = new Command(Lang.instance.translate("Отмена"),
                Command.ITEM, 1);

        importCommand = new Command(Lang.instance.translate("Импорт"),
                Command.ITEM, 1);

        exportCommand = new Command(Lang.instance.translate("Экспорт"),
                Command.ITEM, 1);

        okCommand = new Command(Lang.instance.translate("Ок"), Command.OK,
                1);

        setLeftCommand(changeCommand);

        addCommand(acceptCommand);

        addCommand(defaultCommand);
        addCommand(saveCommand);
        addCommand(loadCommand);

        addCommand(importCommand);
        addCommand(exportCommand);

        addCommand(cancelCommand);

        setCommandListener(this);

        populateItems();

        display.setCurrent(this);
    }

    /**
     * Writes colorEditor.color into the currently selected slot and redraws only that entry;
     * colorEditor must already have been created by the Change command for the same selection.
     */
    public final void applyEditedColor() {
        int n = selectedIndex();

        settings.colorScheme.colors[n] = colorEditor.color;

        updateEntry(n, colorLabel(n), createSwatch(n));

        display.setCurrent(this);
    }

    /**
     * Loops over colorSet's length, so a shorter source leaves the remaining live slots unchanged;
     * all entries are then rebuilt so every swatch matches.
     */
    public final void setColorSet(ColorScheme colorSet) {
        for (int n = 0; n < colorSet.colors.length; n++) {
            settings.colorScheme.colors[n] = colorSet.colors[n];
        }

        populateItems();
        display.setCurrent(this);
    }

    public final void commandAction(Command command,
            Displayable displayable) {
        // export
        if (command == exportCommand) {
            String folderPath = ((TinyEncryptor) midlet).settings.folderPath;

            if (folderPath.length() == 0) {
                display.setCurrent(new Alert(Lang.instance.translate("Ошибка"),
                        Lang.instance.translate("Путь не установлен"), null,
                        null));

                return;
            }

            try {
                FileConnection cxn = (FileConnection) Connector.open("file://"
                        + folderPath + exportFileName);

                // A new file sets fileCreated so the parent browser is refreshed on leaving; an
                // existing file is reused and emptied.
                if (!cxn.exists()) {
                    cxn.create();
                    fileCreated = true;
                } else {
                    // An older export may be longer than this one.
                    cxn.truncate(0);
                }

                DataOutputStream os = new DataOutputStream(cxn
                        .openOutputStream());

                // Opened with create set, so exporting with no saved schemes makes an empty store
                // and writes an empty file.
                RecordStore rs = RecordStore.openRecordStore(
                        SchemeScreen.storeName, true);

                try {
                    RecordEnumeration re = rs.enumerateRecords(null, null, false);

                    while (re.hasNextElement()) {
                        byte[] b = re.nextRecord();
                        // Each record is framed as a 4-byte big-endian length followed by its
                        // bytes, e.g. a 12-byte record takes 16 bytes in the file; import reads
                        // the same framing back.
                        os.writeInt(b.length);
                        os.write(b);
                    }
                } finally {
                    rs.closeRecordStore();

                    os.close();
                    cxn.close();
                }

                // The success form carries okCommand, which this listener handles by returning to
                // the colour list.
                Form f = new Form(Lang.instance.translate("Экспорт"));
                f.append(Lang.instance.translate("Успешно") + "!\n"
                        + Lang.instance.translate("Создан файл") + ":\n" + "\""
                        + folderPath + exportFileName + "\"");

                f.addCommand(okCommand);
                f.setCommandListener(this);
                display.setCurrent(f);
            } catch (Exception e) {
                display.setCurrent(new Alert(Lang.instance.translate("Экспорт"),
                        Lang.instance.translate("Ошибка") + "\n"
                                + e.toString(), null, null));
            }
        }

        // import
        if (command == importCommand) {
            String folderPath = ((TinyEncryptor) midlet).settings.folderPath;

            if (folderPath.length() == 0) {
                display.setCurrent(new Alert(Lang.instance.translate("Ошибка"),
                        Lang.instance.translate("Путь не установлен"), null,
                        null));

                return;
            }

            try {
                FileConnection cxn = (FileConnection) Connector.open("file://"
                        + folderPath + exportFileName);

                // A missing file is reported on a form that okCommand also closes; the connection
                // is closed here because the finally block below is not reached on this path.
                if (!cxn.exists()) {
                    Form f = new Form(Lang.instance.translate("Импорт"));
                    f.append(Lang.instance.translate("Ошибка") + "\n"
                            + Lang.instance.translate("Файл не найден")
                            + ":\n\"" + folderPath + exportFileName + "\"");

                    f.setCommandListener(this);

                    f.addCommand(okCommand);
                    display.setCurrent(f);
                    cxn.close();

                    return;
                }

                DataInputStream is = new DataInputStream(cxn.openInputStream());

                RecordStore rs = RecordStore.openRecordStore(
                        SchemeScreen.storeName, true);

                try {
                    while (true) {
                        // readInt throws EOFException once no further length prefix remains, which
                        // is how this loop normally ends; the catch swallows it and the finally
                        // still closes the store and streams.
                        byte[] b = new byte[is.readInt()];
                        is.readFully(b);

                        boolean found = false;

                        RecordEnumeration re = rs.enumerateRecords(null, null,
                                false);

                        while (re.hasNextElement()) {
                            String record = new String(re.nextRecord());

                            // Each imported record is compared as a String against every stored
                            // record, so the whole store is rescanned once per imported record.
                            if (record.compareTo(new String(b)) == 0) {
                                found = true;
                                break;
                            }
                        }

                        // Only records without an exact match are appended, so importing the same
                        // file twice adds nothing the second time.
                        if (!found) {
                            rs.addRecord(b, 0, b.length);
                        }
                    }
                } catch (EOFException e) {
                    // end of file reached
                } finally {
                    rs.closeRecordStore();
                    is.close();
                    cxn.close();
                }

                display.setCurrent(new Alert(Lang.instance.translate("Импорт"),
                        Lang.instance.translate("Успешно") + "!", null, null));
            } catch (Exception e) {
                display.setCurrent(new Alert(Lang.instance.translate("Импорт"),
                        Lang.instance.translate("Ошибка") + "\n"
                                + e.toString(), null, null));
            }
        }

        if (command == okCommand) {
            display.setCurrent(this);
        }

        if (command == saveCommand) {
            (new SchemeScreen(midlet, this)).showNameInput();
        }

        if (command == loadCommand) {
            (new SchemeScreen(midlet, this)).showSchemeList();
        }

        // Opens a ColorPicker on the selected entry's current colour and label, passing this form
        // to it.
        if (command == changeCommand) {
            colorEditor = new ColorPicker(
                    settings.colorScheme.colors[selectedIndex()],
                    colorLabel(selectedIndex()), this);
        }

        // cancel - reset all to saved colors
        if (command == cancelCommand) {
            // Restores the constructor snapshot, discarding every edit, default reset or loaded
            // scheme made since this screen opened; nothing is saved.
            for (int n = 0; n < savedColors.colors.length; n++) {
                settings.colorScheme.colors[n] = savedColors.colors[n];
            }

            display.setCurrent(previousScreen);

            if (fileCreated) {
                parentScreen.refresh(false);
            }
        }

        // save
        if (command == acceptCommand) {
            ((TinyEncryptor) midlet).settings.save();

            // Edits already live in settings.colorScheme, so after save() the screen only needs to
            // return to the previous one.
            display.setCurrent(previousScreen);

            if (fileCreated) {
                parentScreen.refresh(false);
            }
        }

        // reset to default

        if (command == defaultCommand) {
            // A freshly constructed ColorScheme supplies the default colours; they are copied into
            // the live scheme but not saved, so Cancel can still undo them.
            ColorScheme colorSet = new ColorScheme();

            for (int n = 0; n < colorSet.colors.length; n++) {
                settings.colorScheme.colors[n] = colorSet.colors[n];
            }

            populateItems();
        }
    }
}
