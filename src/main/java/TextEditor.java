/*
 * Shows text in a full-screen canvas, wrapped into lines that each keep their trailing space or
 * newline, so joining the lines rebuilds the text. paint draws a title bar, the visibleLines lines
 * from topLine with justified spacing, a soft-key bar and a scrollbar. Arrow keys scroll or page,
 * and OK opens a TextBox holding only the visible lines. Accepting that box splices the edit back
 * between the untouched lines, rewraps the text and marks the title with an asterisk. Soft keys
 * and cancel go to the constructor's listener as backCommand or saveCommand.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

public final class TextEditor
	extends Canvas
	implements CommandListener {

	private Vector lines = new Vector(10, 5);
	private int topLine = 0;
	private int canvasWidth;
	private int canvasHeight;
	private Font font = Font.getDefaultFont();
	private int lineHeight;
	private int visibleLines;
	private int textTop;
	private TextBox editBox;
	String title;
	private MIDlet midlet;
	private Settings settings;
	private ColorScheme palette;
	private Lang resources;
	private CommandListener listener;

	Command saveCommand;
	Command backCommand;
	private Command acceptCommand;
	private Command cancelCommand;
	private Command yesCommand;
	private Command noCommand;

	TextEditor(MIDlet m, CommandListener l, String name, String text) {
		midlet = m;
		resources = ((TinyEncryptor) m).lang;
		settings = ((TinyEncryptor) m).settings;
		palette = settings.colorScheme;
		// Font size 0, 1 and 2 pick small, medium and large system fonts; any other value keeps
		// the default font.
		switch (settings.fontSize) {

			case 0:
				font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				break;
			case 1:
				font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
				break;
			case 2:
				font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
				break;
			default:
				break;

		}

		acceptCommand = new Command(resources.translate("Принять"), Command.OK, 1);
		cancelCommand = new Command(resources.translate("Отмена"), Command.CANCEL, 2);
		yesCommand = new Command(resources.translate("Да"), Command.OK, 1);
		noCommand = new Command(resources.translate("Нет"), Command.EXIT, 2);
		saveCommand = new Command(resources.translate("Сохранить"), Command.OK, 1);
		backCommand = new Command(resources.translate("Назад"), Command.EXIT, 2);
		listener = l;
		// Full-screen mode is set before width and height are read, so the layout uses the whole
		// display.
		setFullScreenMode(true);
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		lineHeight = font.getHeight();
		// Two line heights are reserved for the title and soft-key bars, and the leftover pixels
		// are split above and below the text; height 330 with 20-pixel lines gives 14 visible
		// lines and textTop 5.
		visibleLines = canvasHeight / lineHeight - 2;
		textTop = (canvasHeight - 2 * lineHeight - visibleLines * lineHeight) / 2;
		wrapText(text);
		title = name;
	}

	/**
	 * Joining the lines gives back the text minus the carriage returns that wrapText removed.
	 */
	public String getText() {
		String content = "";

		for (int i = 0; i < lines.size(); i++) {
			content = content.concat((String) lines.elementAt(i));
		}
		return content;
	}

	private void wrapText(String s) {
		lines.removeAllElements();
		if (s.length() == 0) {
			return;
		}

		String text = "";
		StringBuffer sb = new StringBuffer(s);
		int pos = 0;

		// Carriage returns (code 13) are dropped, so a CR LF pair ends a line only once.
		while ( (pos = sb.toString().indexOf(13)) >= 0) {
			sb.deleteCharAt(pos);
		}
		s = new String(sb);
		for (int i = 0; i < s.length(); i++) {

			char next = s.charAt(i);

			text = text + next;

			// When a character pushes the line past canvasWidth - 5, a space or newline stays at
			// the end of the full line and any other character starts the next one, so words are
			// split at that point rather than moved whole.
			if (font.stringWidth(text) > canvasWidth - 5) {
				if (next == '\n' || next == ' ') {
					lines.addElement(text);
					text = "";
				} else {
					lines.addElement(text.substring(0, text.length() - 1));
					text = new Character(next).toString();
				}
			} else if (next == '\n') {
				lines.addElement(text);
				text = "";
			}
		}
		if (text.length() > 0) {
			lines.addElement(text);
		}
	}

	public void paint(Graphics g) {
		g.setColor(palette.colors[2]);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		g.setFont(font);

		g.setColor(palette.colors[0]);
		g.fillRect(0, 0, canvasWidth, lineHeight);
		g.setColor(palette.colors[1]);
		g.drawString(title, 4, 0, 0);
		//рисуем разделительные полосы, если верхний отступ не меньше трех пикселей
		if (textTop >= 3) {
			g.setColor(palette.colors[10]);
			g.setStrokeStyle(Graphics.DOTTED);
			g.drawLine(0, lineHeight + textTop - 2, canvasWidth, lineHeight + textTop - 2);
			g.drawLine(0, canvasHeight - lineHeight - textTop + 1, canvasWidth,
					   canvasHeight - lineHeight - textTop + 1);
			g.setStrokeStyle(Graphics.SOLID);
		}

		g.setColor(palette.colors[6]);
		g.fillRect(0, canvasHeight - lineHeight, canvasWidth, lineHeight);
		g.setColor(palette.colors[7]);
		g.drawLine(0, canvasHeight - lineHeight, canvasWidth, canvasHeight - lineHeight);
		String label = backCommand.getLabel();
		g.drawString(label, 2, canvasHeight - lineHeight + 1, 0);

		label = saveCommand.getLabel();
		g.drawString(label, canvasWidth - 2 - font.stringWidth(label),
					 canvasHeight - lineHeight + 1, 0);
		g.setColor(palette.colors[3]);
		for (int i = 0; i < visibleLines && i < lines.size(); i++) {
			String line = (String) lines.elementAt(i + topLine);
			// обрабатываем контрольный символ в конце строки
			char controlChar = line.charAt(line.length() - 1);
			// вырезаем пробелы по краям
			line = line.trim();
			//читаем промежутки между словами, управляем ими для строки
			if (controlChar == '\n' || i + topLine == lines.size() - 1) {
				// Lines that end a paragraph, and the last line, are drawn left-aligned without
				// stretching.
				g.drawString(line, 0, textTop + (i + 1) * lineHeight,
							 0);
			} else { // equalize
				float f = (float) (( - 7.0 + canvasWidth - font.stringWidth(line)) /
						  line.length());
				float pos = 0f;

				for (int k = 0; k < line.length(); k++) {
					g.drawChar(line.charAt(k), (int) pos,
							   textTop + (i + 1) * lineHeight,
							   0);
					pos = pos + (font.charWidth(line.charAt(k)) + f);
				}
				// A line not ending in a space was broken inside a word, so a 2-by-2 mark is drawn
				// near the right edge.
				if (controlChar != ' ') {
					g.setColor(palette.colors[0]);
					g.fillRect(canvasWidth - 7, textTop + (i + 1) * lineHeight + lineHeight / 2,
							   2, 2);
					g.setColor(palette.colors[3]);
				}
			}
		}
		// рисуем вертикальную полосу
		g.setColor(palette.colors[10]);
		g.fillRect(canvasWidth - 4, lineHeight, 4, canvasHeight - 2 * lineHeight);
		g.setColor(palette.colors[11]);
		int thumbTop = 0;
		int thumbHeight = canvasHeight - 2 * lineHeight;

		try {
			// The thumb scales with the share of lines shown: a 280-pixel track with 100 lines,
			// topLine 30 and 14 visible lines puts it 84 pixels down and 39 high. With no lines
			// the division throws and the thumb fills the track.
			thumbTop = (canvasHeight - 2 * lineHeight) * topLine / lines.size();
			thumbHeight = (canvasHeight - 2 * lineHeight) * visibleLines / lines.size();

		} catch (Exception ex) {
		}
		if (thumbHeight > canvasHeight - 2 * lineHeight) {
			thumbHeight = canvasHeight - 2 * lineHeight;
		}
		g.fillRect(canvasWidth - 3, lineHeight + thumbTop, 2, thumbHeight);
	}

	private void openEditBox() {
		String text = "";

		// Only the visible window goes into the TextBox, which is capped at 10000 characters.
		for (int i = topLine; i < topLine + visibleLines && i < lines.size(); i++) {
			text = text + lines.elementAt(i);
		}
		editBox = new TextBox(resources.translate("Редактирование"), text, 10000, 0);
		Display.getDisplay(midlet).setCurrent(editBox);
		editBox.addCommand(acceptCommand);
		editBox.addCommand(cancelCommand);
		editBox.setCommandListener(this);
	}

	private void clampTopLine() {
		// topLine is kept between 0 and lines.size() - visibleLines; with fewer lines than fit on
		// screen it stays 0.
		if (topLine > lines.size() - visibleLines) {
			topLine = lines.size() - visibleLines;
		}
		if (topLine < 0) {
			topLine = 0;
		}
	}

	public void keyPressed(int keyCode) {
		int oldTop = topLine;
		// читаем команду
		String st = (String) KeyMap.keyNames.get(new Integer(keyCode));

		// Keys with no name in KeyMap.keyNames become an empty string and do nothing.
		if (st == null) {
			st = "";
		}

		if (st.equals("[DOWN]")) {
			topLine++;
		} else if (st.equals("[UP]")) {
			topLine--;
		} else if (st.equals("[LEFT]")) {
			topLine = topLine - visibleLines;
		} else if (st.equals("[RIGHT]")) {
			topLine = topLine + visibleLines;
		} else if (st.equals("[OK]")) {
			openEditBox();
		} else if (st.equals("[Cancel]") || st.equals("[LeftSoftkey]")) {
			listener.commandAction(backCommand, this);
		} else if (st.equals("[RightSoftkey]")) {
			listener.commandAction(saveCommand, this);
		} else if (st.equals("[Minimize]")) {
			// Passing null to setCurrent may ask the platform to put the MIDlet in the background.
			Display.getDisplay(midlet).setCurrent(null);

		}
		clampTopLine();
		if (oldTop != topLine) {
			repaint();
		}
	}

	public void commandAction(Command c, Displayable t) {
		// подтверждение отмены
		if (c == cancelCommand) {
			Form cancelScreen = new Form(c.getLabel());
			cancelScreen.append(resources.translate("Отменить изменения").
								concat("?"));
			cancelScreen.addCommand(yesCommand);
			cancelScreen.addCommand(noCommand);
			cancelScreen.setCommandListener(this);
			Display.getDisplay(midlet).setCurrent(cancelScreen);
		}
		// Yes discards the edit by returning to the canvas, whose lines were never changed; No
		// goes back to the still-open TextBox.
		if (c == yesCommand) {
			Display.getDisplay(midlet).setCurrent(this);
		}
		if (c == noCommand) {
			Display.getDisplay(midlet).setCurrent(editBox);
		}

		//принимаем изменения
		if (c == acceptCommand) {
			String newText = editBox.getString();

			if (!title.endsWith("*")) {
				title = title + "*";
			}
			String oldText = "";

			// The edit replaces the lines from topLine to topLine + visibleLines - 1, and the text
			// before and after is rebuilt from the untouched lines.
			for (int i = 0; i < topLine; i++) {
				oldText = oldText + lines.elementAt(i);
			}
			newText = oldText + newText;
			oldText = "";
			for (int k = topLine + visibleLines; k < lines.size(); k++) {
				oldText = oldText + lines.elementAt(k);
			}
			newText = newText + oldText;

			// reTranslating our new string
			wrapText(newText);
			// Rewrapping can change the line count, so topLine is clamped again before repainting.
			clampTopLine();
			repaint();
			Display.getDisplay(midlet).setCurrent(this);
		}

	}

}
