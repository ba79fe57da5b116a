/*
 * Acts as a password gate. The constructor builds a locked-screen form with a caption, an image
 * and a password field, and makes itself current straight away. commandAction compares the typed
 * text with config.enterpass and, on an exact match, hands control to browser.startApp2. A wrong
 * entry shows an alert and leaves the form in place, and the exit command ends the MIDlet.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class ProgramPass extends Form implements CommandListener
{
    MIDlet midlet;
    Browser browser;
    
    Config config;
    Lang lang;
    Display d;
    TextField tf;
    
    Command ok, cancel;
    
    ProgramPass(MIDlet _midlet, Browser _browser) // constructor
    {
        super("");
        midlet = _midlet;
        browser = _browser;
        setTitle(midlet.getAppProperty("MIDlet-Name"));
        // The MIDlet must be a TinyEncryptor, and its config and lang must already be set when
        // this form is built, since both are read here.
        config = ((TinyEncryptor)midlet).config;
        lang = ((TinyEncryptor)midlet).lang;
        d = Display.getDisplay(midlet);

        try
        {
        	ImageItem im=new ImageItem("", Image.createImage("/medium/closed.png"), ImageItem.LAYOUT_CENTER, "");
        	StringItem si=new StringItem(lang.get("Заблокировано")+"\n", "");
        	si.setLayout(Item.LAYOUT_CENTER);
        	append(si);
            append(im);
        }
        catch (Exception e)
        {
            // A failure to create the image or the caption is passed to browser.Die.
            browser.Die(e);
        }

        append("\n");
        append(tf=new TextField(
            lang.get("Введите пароль"), "", 255, TextField.PASSWORD));

        addCommand(ok = new Command(lang.get("Ок"), Command.OK, 1));
        addCommand(cancel = new Command(lang.get("Выход"), Command.EXIT, 1));
        setCommandListener(this);
        
        d.setCurrent(this);
    }

    public void commandAction(Command c, Displayable ds)
    {
        if (c == cancel)
            midlet.notifyDestroyed();

        if (c == ok)
        {
            // The test is an exact, case-sensitive match against the stored password; only then is
            // browser.startApp2 called, and any exception it throws goes to browser.Die.
            if (tf.getString().compareTo(config.enterpass)==0)
            try
                {
                    browser.startApp2();
                }
                catch (Exception e)
                {
                    browser.Die(e);
                }
            else
                d.setCurrent(new Alert("",
                    lang.get("Неверный пароль"), null, null));
        }
    }
}
