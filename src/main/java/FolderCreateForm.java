/*
 * Shows a form with one text field for a folder name and, on the create command, makes that folder
 * inside the owner browser's current path. The constructor builds the form, records the screen
 * that was showing and displays itself. commandAction then either creates the directory through a
 * FileConnection and asks the owner to refresh, or returns to the recorded screen.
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

final class FolderCreateForm extends Form implements CommandListener {

    private Display display;
    private Displayable previousScreen;
    private MIDlet midlet;
    private Lang strings;

    private Command createCommand;
    private Command cancelCommand;

    private TextField nameField;

    private FileBrowser owner;   // Browser

    FolderCreateForm(FileBrowser owner, MIDlet midlet) {
        super("");
        this.owner = owner;
        this.midlet = midlet;
        this.strings = ((TinyEncryptor)midlet).lang;
        append(strings.translate("Создать папку") + "\n");
        nameField = new TextField(strings.translate("Введите имя"), "", 255, TextField.ANY);
        append(nameField);
        createCommand = new Command(strings.translate("Создать"), Command.OK, 1);
        cancelCommand = new Command(strings.translate("Отмена"), Command.EXIT, 1);

        display = Display.getDisplay(this.midlet);
        // This is read before setCurrent(this) below, so it holds the screen that opened this form
        // and not the form itself; cancel returns there.
        previousScreen = display.getCurrent();

        addCommand(createCommand);
        addCommand(cancelCommand);
        this.setCommandListener(this);
        display.setCurrent(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == createCommand) {
            try {
                // The typed name is appended directly to the current path, and no separator is
                // added here.
                FileConnection fc = (FileConnection) Connector.open("file://" + owner.currentList.currentPath + nameField.getString());
                try {
                    fc.mkdir();
                } finally {
                    fc.close();
                }
                owner.refresh(false);
            } catch (Exception e) {
                // Any failure, including opening the URL, shows this alert. An Alert made current
                // goes back to the previous screen when dismissed, so the user returns to this
                // form with the name still typed.
                Alert a = new Alert(strings.translate("Ошибка"), strings.translate("Не могу создать папку"), null, null);
                display.setCurrent(a);
            }
        }
        if (c == cancelCommand) {
            display.setCurrent(previousScreen);
        }
    }
}
