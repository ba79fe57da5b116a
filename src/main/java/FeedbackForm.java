/*
 * Collects a name and a message and sends them as one HTTP GET query to a fixed script, then shows
 * success or an error. commandAction checks both fields, shows a waiting form and starts a thread.
 * The thread percent-encodes the text, reads up to 1000 bytes of the reply and tests it for a
 * leading "Ok.". The result forms use this object as listener, so their ok and back commands come
 * back here. Ok and cancel return to the screen that was current when the form was built; back
 * returns to the message form with its fields intact.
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

final class FeedbackForm extends Form implements CommandListener {
	private MIDlet midlet;
	/**
	 * The encoded text is appended directly, so this must end with the parameter name and '='.
	 */
	private String replyUrl = "http://feedback.example/reply.php?msg="; /* form handling script */
	private Displayable previous;
	private Display display;
	private Command sendCommand;
	private Command backCommand;
	private Command okCommand;

	private Command cancelCommand;
	private TextField nameField;
	private TextField messageField;
	private Lang strings;
	private Form sendingForm;

	FeedbackForm(MIDlet invoker) {
		super("");
		this.midlet = invoker;
		strings = ((TinyEncryptor) midlet).lang;
		setTitle(strings.translate("Сообщение автору"));
		sendCommand = new Command(strings.translate("Послать"), Command.OK, 1);
		backCommand = new Command(strings.translate("Назад"), Command.OK, 1);
		okCommand = new Command(strings.translate("Ок"), Command.OK, 1);
		cancelCommand = new Command(strings.translate("Отмена"),
				Command.EXIT, 1);
		nameField = new TextField(strings.translate("Ваше имя"), "", 255,
				TextField.ANY);
		messageField = new TextField(strings.translate("Сообщение"), "", 10000,
				TextField.ANY);
		display = Display.getDisplay(midlet);
		// Captured before setCurrent(this), so ok and cancel can restore the caller's screen.
		previous = display.getCurrent();
		append(nameField);
		append(messageField);
		this.addCommand(sendCommand);
		this.addCommand(cancelCommand);
		this.setCommandListener(this);
		sendingForm = new Form(strings.translate("Ждите") + ".");
		sendingForm.append(strings.translate("Передача сообщения") + "...");
		display.setCurrent(this);
	}

	public final void commandAction(Command c, Displayable s) {
		if (c == backCommand) {
			display.setCurrent(this);
		}

		if (c == okCommand) {
			display.setCurrent(previous);
		}

		if (c == cancelCommand) {
			display.setCurrent(previous);
		}

		if (c == sendCommand) {
			String name = nameField.getString();

			String message = messageField.getString();

			// If either field is empty, an info alert is shown over the form and nothing is sent.
			if (name.length() == 0 || message.length() == 0) {
				display.setCurrent(new Alert(strings.translate("Ошибка"),
						strings.translate("Заполните все поля"), null,
						AlertType.INFO));
				return;
			}

			display.setCurrent(sendingForm);

			String str = "";

			name = "От: ".concat(name);

			str += name + "\n";
			str += message;
			// With a MIDlet-Name of App, name "Ann" and message "Hi", the text becomes "(App)\nОт:
			// Ann\nHi".
			message = "(" + midlet.getAppProperty("MIDlet-Name").concat(")\n");
			str = message + str;

			final String text = str;
			// The request runs in a thread of its own, so that the sending form is shown and the
			// phone can ask for the network permission.
			new Thread() {
				public void run() {
					try {
						// conversion to %hh escapes
						byte[] b = (text + " ").getBytes("UTF-8");
						String encoded = "";
						for (int i = 0; i < b.length; i++) {
							// Java bytes are signed, so negatives are moved into 0–255 before hex
							// conversion.
							int j = b[i];
							if (j < 0) {
								j += 256;
							}
							String h = Integer.toString(j, 16);
							if (h.length() < 2) {
								h = "0" + h;
							}
							encoded += "%" + h;
						}
						InputConnection in = (InputConnection) Connector
								.open(replyUrl + encoded);
						InputStream input = in.openInputStream();
						int size = 1000;
						byte[] buf = new byte[size];
						int received = 0;
						int read = 0;
						String strRes;
						try {
							// Only the start of a long reply is kept.
							while (read != -1 && received < size) {
								// Reads chunks of at most 100 bytes until end of stream or until
								// the 1000-byte buffer is full.
								read = input.read(buf, received, Math.min(100, size - received));
								received += read;
							}
							strRes = new String(buf, 0, Math.min(received + 1, size));
						} finally {
							input.close();
							in.close();
						}

						// A reply not starting with "Ok." is turned into an exception so it
						// reaches the same error screen as network failures.
						if (strRes.startsWith("Ok.")) {
							Form end = new Form(strings.translate("Успешно"));
							end.append(strings
									.translate("Сообщение передано.\n\nСпасибо за ваш отзыв!"));
							end.addCommand(FeedbackForm.this.okCommand);
							end.setCommandListener(FeedbackForm.this);
							display.setCurrent(end);
						} else {
							throw new Exception(strings.translate("Неверный ответ сервера"
									+ "."));
						}
					} catch (Exception e) {
						// The error screen shows the exception text; its back command returns to
						// the filled-in form for another try.
						Form err = new Form(strings.translate("Ошибка передачи =("));
						err.append(e.toString());
						err.addCommand(FeedbackForm.this.backCommand);
						err.setCommandListener(FeedbackForm.this);
						display.setCurrent(err);
					}
				}
			}.start();
		}
	}
}
