/*
 * Asks for a new key and confirms it. setPass shows a form with two password fields and remembers
 * the screen that was current, so either command can return to it. On OK, the first entry must be
 * at least 8 characters unless config.smallpass is set, and both entries must match before the
 * text is stored in key. Otherwise an alert is shown and the form stays. setPass has to run before
 * commandAction, because commandAction reads the fields that setPass creates.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class Pwd
    implements CommandListener
{
    MIDlet midlet;
    Displayable disp;
    
    TextField tf1, tf2;
    Command ok, back;
    /**
     * Holds the last confirmed entry; setPass checks its length to tell the user that a key is
     * already set.
     */
    String key="";
    Lang lang;
    
    Pwd(MIDlet _midlet) // constructor
    {
        midlet = _midlet;
        lang = ((TinyEncryptor)midlet).lang;
        
        ok = new Command(lang.get("Ок"), Command.OK, 1);
        back = new Command(lang.get("Отмена"), Command.EXIT, 2);
    }

    void setPass()
    {
        Form f=new Form(lang.get("Изменить ключ"));
        f.addCommand(ok);
        f.addCommand(back);

        if(key.length() > 0)
            f.append(lang.get("Ключ уже установлен"));

        tf1 = new TextField(
                lang.get("Новый ключ"), "", 255, TextField.PASSWORD);
        tf2 = new TextField(
                lang.get("Повтор ключа"), "", 255, TextField.PASSWORD);
        f.append(tf1);
        f.append(tf2);

        f.setCommandListener(this);
        // The current screen is captured before switching, so OK and Cancel go back to the
        // caller's screen rather than to this form.
        disp = Display.getDisplay(midlet).getCurrent();
        Display.getDisplay(midlet).setCurrent(f);
    }

    public void commandAction(Command c, Displayable d)
    {
        if (c == ok)
        {
             // Only the first field's length is checked, since the second must equal it anyway.
             // For example, "abc" with smallpass false is rejected here, before the match test
             // runs.
             if(tf1.getString().length() < 8 && 
                 !((TinyEncryptor)midlet).config.smallpass)
             {
                Display.getDisplay(midlet).setCurrent(new Alert(
                    lang.get("Ошибка"),
                    lang.get("Минимальная длина ключа - 8 символов"), 
                    null, null));
                    return;
                }

            if (tf1.getString().compareTo(tf2.getString())==0)
            {
                // The key changes only when both entries are identical; Cancel never touches it.
                key = tf1.getString();
                Display.getDisplay(midlet).setCurrent(disp);
            }
            else
            {
                Display.getDisplay(midlet).setCurrent(new Alert(
                    lang.get("Ошибка"),
                    lang.get("Ключи не совпадают"), null, null));
                // Both fields are cleared after a mismatch so the user types the key twice again.
                tf1.setString("");
                tf2.setString("");
            }
        }

        if(c == back)
            Display.getDisplay(midlet).setCurrent(disp);
    }
}
