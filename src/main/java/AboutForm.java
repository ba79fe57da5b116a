/*
 * Builds and immediately shows a static information screen with the application name, version and
 * info URL taken from the descriptor, plus translated author and year lines; its single Back
 * command restores whichever screen was current when the form was constructed.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

final class AboutForm extends Form implements CommandListener {
    private MIDlet midlet;

    private Display display;

    /**
     * Captured in the constructor before this form is shown, so it is the screen that opened this
     * form.
     */
    private Displayable previousScreen;

    private Lang strings;

    private Command backCommand;

    AboutForm(MIDlet midlet) {
        super("");

        this.midlet = midlet;
        strings = ((TinyEncryptor) this.midlet).lang;

        setTitle(strings.translate("О программе"));

        backCommand = new Command(strings.translate("Назад"), Command.OK, 1);

        display = Display.getDisplay(this.midlet);

        // Must be read before the setCurrent call at the end of the constructor, otherwise it
        // would return this form itself.
        previousScreen = display.getCurrent();

        StringItem name;

        name = new StringItem(this.midlet.getAppProperty("MIDlet-Name"), "");

        name.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                Font.SIZE_MEDIUM));

        append(name);
        append("\nFREEWARE\n");
        append(strings.translate("Версия").concat(": ")
                .concat(this.midlet.getAppProperty("MIDlet-Version")));
        append("\n");

        String url = this.midlet.getAppProperty("MIDlet-Info-URL");

        // MIDlet-Info-URL is optional in the descriptor, so a missing property becomes an empty
        // line rather than the text "null".
        append(url == null ? "" : url);

        append("\n");

        StringItem author = new StringItem(strings.translate("Автор").concat(
                "\n"), strings.translate("Иван Петрович Сидоров")
                .concat("\n"));

        author.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                Font.SIZE_MEDIUM));

        append(author);

        append("2009 ".concat(strings.translate("г.")));

        addCommand(backCommand);

        setCommandListener(this);

        display.setCurrent(this);
    }

    public final void commandAction(Command command,
            Displayable displayable) {
        if (command == backCommand) {
            display.setCurrent(previousScreen);
        }
    }
}
