/*
 * Shows the installed version and, on request, fetches the newest version string from the update
 * server in a background thread. Each reply replaces the status item at index t1. A differing
 * version adds a second Yes command that hands the jar link to the platform. Back restores the
 * screen that was current before this form.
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
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

class UpdateForm extends Form implements CommandListener {

	Display d;
	Displayable old;
	MIDlet midlet;
	Lang lang;
	String ver = null;
	Command back, check_yes, update_yes;
	/**
	 * Index of the status item that each later step replaces via set().
	 */
	int t1;

	UpdateForm(MIDlet _midlet){
		super("");
		midlet = _midlet;
		lang = ((TinyEncryptor)midlet).lang;
		back 	= new Command(lang.get("Назад"), Command.EXIT, 1);
		check_yes= new Command(lang.get("Да"), Command.OK, 1);
		// The two commands share a label, so commandAction tells checking apart from downloading
		// only by object identity.
		update_yes = new Command(lang.get("Да"), Command.OK, 1);

		setTitle(lang.get("Обновление"));
		ver = midlet.getAppProperty("MIDlet-Version");

		d = Display.getDisplay(midlet);
		// This is read before setCurrent(this), so Back returns to the caller's screen.
		old = d.getCurrent();
		append(lang.get("Текущая версия") + ": " + ver);
		t1 = append("\n" + lang.get("Проверить наличие обновления") + " ?");
		addCommand(back);
		addCommand(check_yes);
		setCommandListener(this);
		d.setCurrent(this);
	}

	public void commandAction(Command c, Displayable s){
		if (c == back) d.setCurrent(old);
		if (c == update_yes) {
			removeCommand(update_yes);
			set(t1, new StringItem("", "\n"+lang.get("Установите скачанное приложение")+"."));
			try{
				midlet.platformRequest("http://updates.example/files/TinyEncryptor.jar");
			}catch(Exception e){ set(t1, new StringItem("", "\n"+lang.get("Ошибка скачивания")+".")); }
		}
		if (c == check_yes){
			set(t1, new StringItem("", "\n"+lang.get("Связь с сервером") + "..."));
			removeCommand(check_yes);
			// The server is asked in a thread of its own, so that the form is shown meanwhile and
			// the phone can ask for the network permission.
			new Thread() {
				public void run() {
					InputConnection ic;
					InputStream is;
					String ans="";
					try {
						// The first request reads one byte and then closes; only the .ver file
						// supplies the version text.
						ic = (InputConnection)Connector.open("http://updates.example/update.php?midlet=" + midlet.getAppProperty("MIDlet-Name"));
						is = ic.openInputStream();
						is.read();
						is.close();
						ic.close();
						ic = (InputConnection)Connector.open("http://updates.example/files/TinyEncryptor.ver");
						is = ic.openInputStream();
						try {
							byte[] an = new byte[1000];
							int rd,rr;rr=0;rd=0;
							while (rd!=-1) {
								// Reads up to 100 bytes per call, appending at offset rr until
								// read returns -1.
								rd = is.read(an,rr,100);
								rr+=rd;
							}
							// the final -1 from read() is undone by rr+1
							ans = new String(an, 0, rr+1);
							// A reply longer than 15 characters takes the error path below, like a
							// network failure.
							if (ans.length() > 15) throw new Exception();
						} finally {
							is.close();
							ic.close();
						}
						
					} catch (Exception e) {
						set(t1, new StringItem("", "\n"+lang.get("Ошибка связи с сервером")+"."));
						d.setCurrent(new Alert(lang.get("Ошибка"), lang.get("Ошибка соединения"), null, AlertType.ERROR));
						return;
					}
					// Plain string comparison with MIDlet-Version; for example "1.2" against "1.3"
					// offers the update.
					if (ans.compareTo(ver)==0)	set(t1, new StringItem("", "\n"+lang.get("Вы используете последнюю версию программы")));
					else { 						set(t1, new StringItem("", "\n"+lang.get("Доступна версия")+": " + ans + "\n" + lang.get("Скачать обновление") + "?"));
												addCommand(update_yes); }
				}
			}.start();
		}
	}
}
