/*
 * Sends a feedback message to a fixed web address as an HTTP GET. The constructor builds a form
 * for a name and a message, remembers the screen it replaced and shows itself. On Send,
 * commandAction checks both fields, shows a waiting form, and puts the application name and the
 * sender in front of the text. A background thread then percent-encodes the UTF-8 bytes into the
 * query string and reads the reply. A reply starting with "Ok." shows a success form, while any
 * other reply or any exception shows an error form. The commands on both forms come back to
 * commandAction, which returns to this form or to the saved screen.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

class ReplySender extends Form
    implements CommandListener
{
    MIDlet midlet;
    String st = "http://feedback.example/reply.php?msg=";
    /**
     * This is the screen that was current when this form was built; Cancel and the success form's
     * OK both return to it.
     */
    Displayable old;
    Display d;
    
    Command send;
    Command err_ok;
    Command send_ok;
    Command cancel;
    TextField tf1, tf2;
    Lang lang;
    Form sendf;

    ReplySender(MIDlet _midlet)
    {
        super("");
        midlet = _midlet;
        lang = ((TinyEncryptor)midlet).lang;
        setTitle(lang.get("Сообщение автору"));

        send = new Command(lang.get("Послать"), Command.OK, 1);
        err_ok = new Command(lang.get("Назад"), Command.OK, 1);
        send_ok = new Command(lang.get("Ок"), Command.OK, 1);
        cancel = new Command(lang.get("Отмена"), Command.EXIT, 1);
        tf1 = new TextField(lang.get("Ваше имя"), "", 255, TextField.ANY);
        tf2 = new TextField(lang.get("Сообщение"), "", 10000, TextField.ANY);

        d = Display.getDisplay(midlet);
        old = d.getCurrent();

        append(tf1);
        append(tf2);
        addCommand(send);
        addCommand(cancel);

        setCommandListener(this);
        sendf = new Form(lang.get("Ждите")+".");
        sendf.append(lang.get("Передача сообщения")+"...");
        d.setCurrent(this);
    }

    public void commandAction(Command c, Displayable ds)
    {
        if (c == err_ok)
        {
            // Back on the error form returns here with the typed fields untouched, so the user can
            // send again.
            d.setCurrent(this);
        }

        if (c == send_ok)
        {
            d.setCurrent(old);
        }

        if (c == cancel)
        {
            d.setCurrent(old);
        }

        if (c == send)
        {
            String name = tf1.getString();
            String msg = tf2.getString();
            if (name.length() == 0 || msg.length()== 0)
            {
                d.setCurrent(
                new Alert(lang.get("Ошибка"),
                lang.get("Заполните все поля"), null, AlertType.INFO));
                return;
            }
            // Show the waiting form first, while the request below runs.
            d.setCurrent(sendf);
            // The text becomes the application name in parentheses, a new line, the sender line, a
            // new line, and then the message body.
            name = "От: "+name;
            name = name+"\n";
            msg = name+msg;
            String mname = midlet.getAppProperty("MIDlet-Name")+")\n";
            mname = "("+mname;
            msg = mname+msg;
            final String text = msg;
            // The request runs in a thread of its own, so that the waiting form is shown and the
            // phone can ask for the network permission.
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        // A trailing space is added first, and every byte, ASCII or not, becomes
                        // %xx in lower-case hex. For example, 'A' (65) gives "%41", and the byte
                        // -48 is shifted to 208 and gives "%d0".
                        byte[] msgb = (text+" ").getBytes("UTF-8");
                        String buf = "";
                        for (int i =  0; i < msgb.length; i++)
                        {
                            int v = msgb[i];
                            if (v < 0)
                                v += 256;
                            String p = Integer.toString(v, 16);
                            // Values below 16 need a leading zero: 10 gives "a" and then "%0a".
                            if (p.length() < 2)
                                p = "0"+p;
                            p = "%"+p;
                            buf += p;
                        }

                        InputConnection ic =
                            (InputConnection) Connector.open(st+buf);

                        InputStream is = ic.openInputStream();
                        // The reply is read into a buffer of at most 1000 bytes, in chunks of no
                        // more than 100 bytes each.
                        byte[] an = new byte[1000];

                        int rr = 0;
                        int rd = 0;
                        String ans;
                        try
                        {
                            // Only the start of a long reply is kept.
                            while (rd != -1 && rr < an.length)
                            {
                                rd = is.read(an, rr, Math.min(100, an.length - rr));
                                rr += rd;
                            }
                            // The final read returns -1, which lowers rr by one, and rr+1 restores
                            // the count. For example, the 3-byte reply "Ok." gives rr=3, then -1
                            // makes rr=2, so 3 bytes are decoded; a full buffer gives min(1001,
                            // 1000), which is 1000.
                            ans = new String(an, 0, Math.min(rr+1, an.length));
                        }
                        finally
                        {
                            // Closing happens in finally, so the stream and the connection are
                            // released even when reading throws.
                            is.close();
                            ic.close();
                        }
                        // Only this prefix counts as success. Any other reply is turned into an
                        // exception, so it reaches the same error form as a network failure.
                        if (ans.startsWith("Ok."))
                        {
                            Form f = new Form(lang.get("Успешно"));
                            f.append(lang.get(
                                "Сообщение передано.\n\nСпасибо за ваш отзыв!"));
                            f.addCommand(send_ok);
                            f.setCommandListener(ReplySender.this);
                            d.setCurrent(f);
                        }
                        else
                            throw new Exception(
                                lang.get("Неверный ответ сервера")+".");
                    }
                    catch (Exception e)
                    {
                        Form err = new Form(lang.get("Ошибка передачи =("));
                        // The exception text is shown as it is, whether it comes from the
                        // bad-reply case above or from the network.
                        err.append(e.toString());
                        err.addCommand(err_ok);
                        err.setCommandListener(ReplySender.this);
                        d.setCurrent(err);
                    }
                }
            }.start();
        }
    }
}
