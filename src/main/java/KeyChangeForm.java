/*
 * Collects an old key, a new key and a confirmation for the entry or selection highlighted in a
 * BaseForm navigator, checks them, and passes them on as KeyChangeParams to a DeleteScanForm. The
 * constructor adds a header describing the target, then the three password fields, and then shows
 * itself. commandAction runs its checks in a fixed order and stops at the first one that fails,
 * showing an error alert. Cancel goes back to the navigator.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class KeyChangeForm extends Form implements CommandListener {
    private MIDlet midlet;
    private BaseForm fileNavigator;
    private Lang strings;
    private Display display;
    private Command changeCommand;
    private Command cancelCommand;
    private FileBrowser owner;

    private Image warnImage;

    /**
     * Filled only when the change command fires and kept afterwards, even if a later check rejects
     * the keys.
     */
    private String oldKey = "";
    private String newKey = "";

    private TextField oldKeyField;
    private TextField newKeyField;
    private TextField confirmKeyField;

    KeyChangeForm(MIDlet midlet, FileBrowser owner, BaseForm fileNavigator) {
        super("");
        this.owner = owner;
        this.midlet = midlet;
        this.fileNavigator = fileNavigator;

        strings = ((TinyEncryptor)midlet).lang;
        this.setTitle(
                strings.translate("Замена ключа")
                );
        try {
            // A missing or unreadable image leaves warnImage null; the exception is ignored and
            // the form is still built.
            warnImage = Image.createImage("/warn.png");
        } catch (Exception ex) {
        }
        // type 0: a single entry is selected
        if (this.fileNavigator.getSelectedType() == 0) {
            String s = this.fileNavigator.currentPath +
                     this.fileNavigator.getName(this.fileNavigator.getSelectedIndex());
            FileConnection fc = null;
            try {
                fc = (FileConnection) Connector.open("file://" + s);
                // A directory gets the warning image and a centred folder label under its path; a
                // plain file shows only its path.
                if (fc.isDirectory()) {
                    append(new StringItem(s + "\n", ""));
                    append(new ImageItem("", warnImage, ImageItem.LAYOUT_CENTER, ""));
                    append("\n");
                    StringItem d = new StringItem(
                            "(" + strings.translate("Папка")  + ")\n", ""
                            );
                    d.setLayout(ImageItem.LAYOUT_CENTER);

                    append(d);
                } else {
                    append(
                            s + "\n"
                            );
                }
                fc.close();
            } catch (Exception e) {}
        } else {

            // For a multi-entry selection no path is shown, only the warning image and a centred
            // label.
            append(new ImageItem("", warnImage, ImageItem.LAYOUT_CENTER, ""));
            append("\n");

            StringItem d = new StringItem(
                    "(" + strings.translate("Выделение")  + ")\n", ""
                    );
            d.setLayout(ImageItem.LAYOUT_CENTER);
            append(d);
        }
        changeCommand = new Command(strings.translate("Изменить"), Command.OK, 1);
        cancelCommand = new Command(strings.translate("Отмена"), Command.EXIT, 1);

        oldKeyField = new TextField(strings.translate("Старый ключ"), "", 255, TextField.PASSWORD);
        append(oldKeyField);

        newKeyField = new TextField(strings.translate("Новый ключ"), "", 255, TextField.PASSWORD);
        append(newKeyField);

        confirmKeyField = new TextField(strings.translate("Повтор ключа"), "", 255, TextField.PASSWORD);
        append(confirmKeyField);

        addCommand(changeCommand);
        addCommand(cancelCommand);

        setCommandListener(this);

        display = Display.getDisplay(midlet);
        display.setCurrent(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == changeCommand) {
            // This check runs first, so two empty new-key fields pass it and are caught by the
            // empty-field test below. On a mismatch both new-key fields are cleared but the old
            // key is kept.
            if (newKeyField.getString().compareTo(confirmKeyField.getString()) != 0) {
                Alert a = new Alert(strings.translate("Ошибка"), strings.translate("Ключи не совпадают"), null, null);
                Display.getDisplay(midlet).setCurrent(a);
                newKeyField.setString("");
                confirmKeyField.setString("");
                return;
            }
            newKey = newKeyField.getString();
            oldKey = oldKeyField.getString();
            // Example: a blank old key with new and confirm both set to "abcdefgh" passes the
            // match test, then stops here with no field cleared.
            if (oldKey.length() == 0 || newKey.length() == 0) {
                Alert a = new Alert(strings.translate("Ошибка"), strings.translate("Заполните все поля"), null, null);
                Display.getDisplay(midlet).setCurrent(a);
                return;
            }
            if (newKey.compareTo(oldKey) == 0) {
                Alert a = new Alert(strings.translate("Ошибка"), strings.translate("Новый и старый ключи идентичны"), null, null);
                Display.getDisplay(midlet).setCurrent(a);
                return;
            }
            // Example: a seven-character new key is rejected when allowShortKeys is false and
            // accepted when it is true; eight or more characters pass.
            if (newKey.length() < 8 && !((TinyEncryptor)midlet).settings.allowShortKeys) {
                Alert a = new Alert(strings.translate("Ошибка"), strings.translate("Минимальная длина ключа - 8 символов"), null, null);
                Display.getDisplay(midlet).setCurrent(a);
                newKeyField.setString("");
                confirmKeyField.setString("");
                return;
            }
            // Reached only after all four checks pass; this method hands off to DeleteScanForm
            // without switching the display itself.
            KeyChangeParams p = new KeyChangeParams(midlet, oldKey, newKey);
            new DeleteScanForm(owner, fileNavigator, p);
        }
        if (c == cancelCommand) {
            // Returns to the navigator passed in, not to whatever screen was current before this
            // form.
            display.setCurrent(fileNavigator);
        }
    }
}
