/*
 * Tests the encrypted text jobs: making a new text from the browser, then opening, editing and
 * saving an existing .cryt with the browser's key. Phone.crypt makes and reads the files outside
 * the program, so the tests check the bytes on disk as well as the screens. Both jobs need a key
 * set first; with none, or a wrong one, an alert comes and no editor opens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Jobs 7 (new text) and 8 (edit a .cryt). */
public class TextTest {
	static final String KEY = "password1";

	@Test(timeout = 60000)
	public void newTextWithTheDateOpensTheEditor() {
		Phone.reset();
		GList card = Phone.card();
		Phone.menu(card, new String[] {"File...", "New text"});
		// Without a key, New text only alerts.
		assertEquals("Key isn't set", Phone.alert());
		Phone.setKey(card, KEY);
		Phone.menu(card, new String[] {"File...", "New text"});
		TextBox box = (TextBox) Phone.screen();
		box.setString("note");
		// Insert date appends today as ddMMyy, so "note" becomes "note" plus day, month and
		// two-digit year; Create then adds .cryt.
		Phone.press(box, "Insert date");
		String name = "note" + new SimpleDateFormat("ddMMyy").format(new Date()) + ".cryt";
		assertEquals(name, box.getString() + ".cryt");
		// Create writes an empty file to the card, appends it as the list's last row and opens the
		// editor on it.
		ECanvas editor = (ECanvas) Phone.press(box, "Create");
		assertEquals(name, editor.title);
		assertEquals("", editor.getText());
		assertTrue(new File(Phone.CARD, name).exists());
		assertEquals(name, card.getString(card.items.size() - 1));
		// Key code -6 leaves the editor for the card list.
		Phone.key(editor, -6);
		assertSame(card, Phone.screen());
	}

	@Test(timeout = 60000)
	public void editingATextSavesItEncrypted() throws Exception {
		Phone.reset();
		Phone.file("t.cryt", Phone.crypt(true, KEY, "first line\nsecond".getBytes("UTF-8")));
		GList card = Phone.card();
		Phone.setKey(card, "wrongkey1");
		card.selectString("t.cryt");
		Phone.key(card, Canvas.KEY_NUM5);
		assertEquals("Wrong key", Phone.alert());

		Phone.setKey(card, KEY);
		Phone.key(card, Canvas.KEY_NUM5);
		ECanvas editor = (ECanvas) Phone.screen();
		assertEquals("first line\nsecond", editor.getText());
		// Key 5 in the editor opens the text in a TextBox; Accept puts the new text back and marks
		// the title with *.
		Phone.key(editor, Canvas.KEY_NUM5);
		TextBox box = (TextBox) Phone.screen();
		assertEquals("first line\nsecond", box.getString());
		box.setString("new text");
		Phone.press(box, "Accept");
		assertEquals("t.cryt*", editor.title);
		// Leaving with unsaved changes asks first, and No stays in the editor.
		Phone.key(editor, -6);
		Form ask = (Form) Phone.screen();
		assertEquals("Text had been changed.\nQuit without saving?", Phone.text(ask));
		assertSame(editor, Phone.press(ask, "No"));
		// Key code -7 saves: the title loses its * and the file on disk decrypts with the key to
		// the new text in UTF-8, the encoding for encid 1.
		Phone.key(editor, -7);
		assertEquals("t.cryt", editor.title);
		assertEquals("new text", new String(Phone.crypt(false, KEY, Phone.read(new File(Phone.CARD, "t.cryt"))), "UTF-8"));
		Phone.key(editor, -6);
		assertSame(card, Phone.screen());
	}

	@Test(timeout = 60000)
	public void aRussianTextInCp1251IsSavedAndReopenedTheSame() throws Exception {
		Phone.reset();
		// With Russian chosen, encid is 0 and the text goes through windows-1251 when read and
		// when saved.
		Phone.file("t.cryt", Phone.crypt(true, KEY, "Привет, мир".getBytes("windows-1251")));
		GList roots = Phone.firstStart(false);
		assertEquals(0, Phone.midlet().config.encid);
		Phone.key(roots, Canvas.KEY_NUM5);
		GList card = (GList) Phone.screen();
		Phone.setKey(card, KEY);
		card.selectString("t.cryt");
		Phone.key(card, Canvas.KEY_NUM5);
		ECanvas editor = (ECanvas) Phone.screen();
		assertEquals("Привет, мир", editor.getText());
		Phone.key(editor, Canvas.KEY_NUM5);
		TextBox box = (TextBox) Phone.screen();
		box.setString("Новый текст");
		Phone.press(box, "Принять");
		Phone.key(editor, -7);
		assertEquals("Новый текст", new String(Phone.crypt(false, KEY, Phone.read(new File(Phone.CARD, "t.cryt"))), "windows-1251"));
		Phone.key(editor, -6);
		// Reopening decrypts the saved file, so the editor shows the Cyrillic text unchanged.
		Phone.key(card, Canvas.KEY_NUM5);
		assertEquals("Новый текст", ((ECanvas) Phone.screen()).getText());
	}
}
