/*
 * Full-screen text viewer and editor: the constructor picks a font from the config and wraps the
 * text into width-limited lines in the lines Vector, and paint draws the page starting at line pos
 * with a title bar, a soft-key bar and a scrollbar. Keys move pos, which fixPos clamps, or pass
 * back and save to the listener given to the constructor. Editing copies only the visible page
 * into a TextBox; on accept, commandAction splices the edited text between the lines before and
 * after the page and rewraps it all.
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

public class ECanvas extends Canvas implements CommandListener {
	/**
	 * Each wrapped line keeps its trailing newline or breaking space, so joining them in getText
	 * restores the text minus carriage returns.
	 */
	Vector lines = new Vector(10, 5);
	int pos = 0;
	int width;
	int height;
	Font font = Font.getDefaultFont();
	int fontHeight;
	int maxLines;
	int offsetY;
	TextBox textBox;
	String title;
	MIDlet midlet;
	Config config;
	Color colors;
	Lang lang;
	CommandListener listener;

	Command cm_save, cm_back, cm_ok, cm_cancel, cm_cancel_yes, cm_cancel_no;

	ECanvas(MIDlet _midlet, CommandListener cm, String title, String text) {
		midlet = _midlet;
		lang = ((TinyEncryptor) midlet).lang;
		config = ((TinyEncryptor) midlet).config;
		colors = config.colors;

		// Any other fontid keeps the default font.
		switch (config.fontid) {
		case 0:
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_SMALL);
			break;
		case 1:
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_MEDIUM);
			break;
		case 2:
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_LARGE);
			break;
		}

		cm_ok = new Command(lang.get("Принять"), Command.OK, 1);
		cm_cancel = new Command(lang.get("Отмена"), Command.CANCEL, 2);
		cm_cancel_yes = new Command(lang.get("Да"), Command.OK, 1);
		cm_cancel_no = new Command(lang.get("Нет"), Command.EXIT, 2);
		cm_save = new Command(lang.get("Сохранить"), Command.OK, 1);
		cm_back = new Command(lang.get("Назад"), Command.EXIT, 2);
		listener = cm;
		// Set before reading the size so that width and height cover the whole screen.
		setFullScreenMode(true);

		width = getWidth();
		height = getHeight();
		fontHeight = font.getHeight();
		// Rows left after the title bar and soft-key bar; offsetY centres the leftover pixels.
		// E.g. height 330, fontHeight 20: maxLines 14, offsetY (330-40-280)/2 = 5.
		maxLines = height / fontHeight - 2;
		offsetY = (height - 2 * fontHeight - maxLines * fontHeight) / 2;
		cutText(text);
		this.title = title;
	}

	public String getText() {
		String res = "";
		for (int i = 0; i < lines.size(); i++)
			res = res.concat((String) lines.elementAt(i));
		return res;
	}

	private void cutText(String text) {
		lines.removeAllElements();
		if (text.length() == 0)
			return;
		StringBuffer sb = new StringBuffer(text);
		int pos;
		// Carriage returns (code 13) are removed so CRLF line ends wrap as a single newline.
		while ((pos = sb.toString().indexOf(13)) >= 0)
			sb.deleteCharAt(pos);
		String nt = new String(sb);

		String curtext = "";
		for (int i = 0; i < nt.length(); i++) {
			char ch = nt.charAt(i);
			curtext = curtext + ch;
			// A line ends at a newline or once it grows wider than width - 5; a breaking space or
			// newline stays at the line's end, any other character moves on to start the next
			// line.
			if (font.stringWidth(curtext) > width - 5 || ch == '\n') {
				if (ch == '\n' || ch == ' ') {
					lines.addElement(curtext);
					curtext = "";
				} else {
					lines.addElement(curtext.substring(0, curtext.length() - 1));
					curtext = new Character(ch).toString();
				}
			}
		}
		if (curtext.length() > 0)
			lines.addElement(curtext);
	}

	public void paint(Graphics g) {
		g.setColor(colors.color[2]);
		g.fillRect(0, 0, width, height);
		g.setFont(font);
		g.setColor(colors.color[0]);
		g.fillRect(0, 0, width, fontHeight);
		g.setColor(colors.color[1]);
		g.drawString(title, 4, 0, Graphics.TOP | Graphics.LEFT);

		if (offsetY >= 3) {
			g.setColor(colors.color[10]);
			g.setStrokeStyle(Graphics.DOTTED);
			g.drawLine(0, fontHeight + offsetY - 2, width, fontHeight
					+ offsetY - 2);
			g.drawLine(0, height - fontHeight - offsetY + 1, width, height
					- fontHeight - offsetY + 1);
			g.setStrokeStyle(Graphics.SOLID);
		}

		// Soft key bar
		g.setColor(colors.color[6]);
		g.fillRect(0, height - fontHeight, width, fontHeight);
		g.setColor(colors.color[7]);
		g.drawLine(0, height - fontHeight, width, height - fontHeight);
		g.drawString(cm_back.getLabel(), 2, height - fontHeight + 1,
				Graphics.TOP | Graphics.LEFT);
		String labelSave = cm_save.getLabel();
		g.drawString(labelSave, width - 2 - font.stringWidth(labelSave), height
				- fontHeight + 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(colors.color[3]);
		for (int i = 0; i < maxLines && i < lines.size(); i++) {
			String currString = (String) lines.elementAt(i + pos);
			// The last character tells how the line ended; it is read before trim drops it.
			int delimiter = currString.charAt(currString.length() - 1);
			String str = currString.trim();
			if (delimiter == '\n' || i + pos == lines.size() - 1) {
				g.drawString(str, 0, offsetY + (i + 1) * fontHeight,
						Graphics.TOP | Graphics.LEFT);
			} else {
				// Justify wrapped lines by spreading extra space between characters
				Float space = new Float((-7.0d + width - font.stringWidth(str))
						/ str.length());
				// Each character is followed by (width - 7 - text width) / length extra pixels:
				// width 240, text 200 px, 25 chars gives 1.32 px.
				float cur = 0;
				for (int j = 0; j < str.length(); j++) {
					g.drawChar(str.charAt(j), new Float(cur).intValue(),
							offsetY + (i + 1) * fontHeight, Graphics.TOP
									| Graphics.LEFT);
					cur = cur + (font.charWidth(str.charAt(j))
							+ space.floatValue());
				}
				// A small mark at the right edge flags a line broken inside a word rather than at
				// a space.
				if (delimiter != ' ') {
					g.setColor(colors.color[0]);
					g.fillRect(width - 7, offsetY + (i + 1) * fontHeight
							+ (fontHeight / 2), 2, 2);
					g.setColor(colors.color[3]);
				}
			}
		}

		g.setColor(colors.color[10]);
		g.fillRect(width - 4, fontHeight, 4, height - 2 * fontHeight);

		g.setColor(colors.color[11]);

		// Thumb offset and length are track height times pos and maxLines over the line count;
		// with no lines the division throws and the defaults give a full-height thumb. E.g. track
		// 280, 30 lines, pos 16: offset 149, length 130.
		int pos_h = 0;
		int pos_height = height - 2 * fontHeight;
		try {
			pos_h = (height - 2 * fontHeight) * pos / lines.size();
			pos_height = (height - 2 * fontHeight) * maxLines / lines.size();
		} catch (Exception e) {
		}
		if (pos_height > height - 2 * fontHeight)
			pos_height = height - 2 * fontHeight;
		g.fillRect(width - 3, fontHeight + pos_h, 2, pos_height);
	}

	public void Edit() {
		String str = "";
		// Only the visible page goes into the TextBox; commandAction relies on that same range
		// when splicing the result back.
		for (int i = pos; i < pos + maxLines && i < lines.size(); i++)
			str = str + lines.elementAt(i);
		textBox = new TextBox(lang.get("Редактирование"), str, 10000, 0);
		Display.getDisplay(midlet).setCurrent(textBox);
		textBox.addCommand(cm_ok);
		textBox.addCommand(cm_cancel);
		textBox.setCommandListener(this);
	}

	private void fixPos() {
		// With fewer lines than maxLines this goes negative and the next check resets it to 0.
		if (pos > lines.size() - maxLines)
			pos = lines.size() - maxLines;
		if (pos < 0)
			pos = 0;
	}

	public void keyPressed(int kc) {
		int init_pos = pos;
		// -1 and 2 move one line back, -2 and 8 one forward, -3 and 4 a page back, -4 and 6 a page
		// forward; -6, -11 and -7 go to the listener; -5 and 5 edit.
		switch (kc) {
		case -1:
		case Canvas.KEY_NUM2:
			pos--;
			break;
		case -2:
		case Canvas.KEY_NUM8:
			pos++;
			break;
		case -3:
		case Canvas.KEY_NUM4:
			pos -= maxLines;
			break;
		case -4:
		case Canvas.KEY_NUM6:
			pos += maxLines;
			break;
		case -11:
		case -6:
			listener.commandAction(cm_back, this);
			break;
		case -7:
			listener.commandAction(cm_save, this);
			break;
		case -5:
		case Canvas.KEY_NUM5:
			Edit();
			break;
		}
		// E.g. 30 lines, maxLines 14, pos 10 plus a page gives 24, clamped to 16; repaint only
		// when pos moved.
		fixPos();
		if (init_pos != pos)
			repaint();
	}

	public void commandAction(Command c, Displayable d) {
		// Yes returns to the canvas dropping the edit; no returns to the open TextBox.
		if (c == cm_cancel) {
			Form form = new Form(c.getLabel());
			form.append(lang.get("Отменить изменения").concat("?"));
			form.addCommand(cm_cancel_yes);
			form.addCommand(cm_cancel_no);
			form.setCommandListener(this);
			Display.getDisplay(midlet).setCurrent(form);
		}
		if (c == cm_cancel_yes) {
			Display.getDisplay(midlet).setCurrent(this);
		}
		if (c == cm_cancel_no) {
			Display.getDisplay(midlet).setCurrent(textBox);
		}
		// Lines pos to pos + maxLines - 1 are replaced and everything is rewrapped, so the line
		// count may change and pos is clamped again.
		if (c == cm_ok) {
			String last = textBox.getString();
			if (!title.endsWith("*"))
				title = title.concat("*");
			String first = "";
			for (int i = 0; i < pos; i++)
				first = first + lines.elementAt(i);
			String middle = first.concat(last);
			String end = "";
			for (int i = pos + maxLines; i < lines.size(); i++)
				end = end + lines.elementAt(i);
			cutText(middle.concat(end));
			fixPos();
			repaint();
			Display.getDisplay(midlet).setCurrent(this);
		}
	}
}
