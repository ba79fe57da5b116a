/*
 * Covers the File and Clipboard menus (new folder, rename, delete, copy, cut and paste) and the
 * properties form. Each test builds its files on the card and works the menus through Phone. It
 * then checks both the rows the list shows and the files on disk, and most tests also check that
 * no file connection is left open.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Jobs 9 (new folder), 10 (rename), 11 (delete), 12 (copy, cut, paste) and 14 (properties). */
public class FileTest {
	/**
	 * Resolves a name against the card's folder on the host disk.
	 */
	static File card(String name) {
		return new File(Phone.CARD, name);
	}

	@Test(timeout = 60000)
	public void newFolder() {
		Phone.reset();
		GList card = Phone.card();
		int open = Phone.openFiles();
		Phone.menu(card, new String[] {"File...", "New folder"});
		Form form = (Form) Phone.screen();
		Phone.type(form, new String[] {"letters"});
		GList list = (GList) Phone.press(form, "Create");
		assertTrue(card("letters").isDirectory());
		// Create returns the new folder's parent list, where the folder is the only entry besides
		// "..".
		assertArrayEquals(new String[] {"..", "letters/"}, Phone.rows(list));
		assertEquals("no file left open", open, Phone.openFiles());
	}

	@Test(timeout = 60000)
	public void renameKeepsTheExtensionOrTheFoldersSlash() {
		Phone.reset();
		Phone.file("notes.cry", new byte[8]);
		Phone.file("docs/a.txt", "a".getBytes());
		GList card = Phone.card();
		// Each case gives the row to rename, the text the box shows, the name typed and the row
		// expected: the box drops the .cry extension or the folder's slash, and the program adds
		// it back after Ok.
		String[][] cases = {{"notes.cry", "notes", "memo", "memo.cry"}, {"docs/", "docs", "papers", "papers/"}};
		for (int i = 0; i < cases.length; i++) {
			card.selectString(cases[i][0]);
			Phone.menu(card, new String[] {"File...", "Rename"});
			TextBox box = (TextBox) Phone.screen();
			assertEquals(cases[i][1], box.getString());
			box.setString(cases[i][2]);
			Phone.press(box, "Ok");
			assertEquals(cases[i][3], card.getString(card.getSelectedIndex()));
		}
		assertTrue(card("memo.cry").isFile());
		// Renaming a folder moves its content with it.
		assertTrue(card("papers/a.txt").isFile());
		assertFalse(card("notes.cry").exists() || card("docs").exists());
	}

	@Test(timeout = 60000)
	public void deleteTheFocusedEntryOrTheMarkedOnesWithFolderContents() {
		Phone.reset();
		Phone.file("a.txt", "a".getBytes());
		Phone.file("b.txt", "b".getBytes());
		Phone.file("c.txt", "c".getBytes());
		Phone.file("dir/in/x.txt", "x".getBytes());
		GList card = Phone.card();
		int open = Phone.openFiles();
		card.selectString("a.txt");
		Phone.menu(card, new String[] {"File...", "Delete"});
		Form ask = (Form) Phone.screen();
		assertEquals("Delete?", ask.getTitle());
		// The confirmation lists the path of each entry to be deleted, each followed by a newline.
		assertEquals("/E:/a.txt\n", Phone.text(ask));
		card = (GList) Phone.press(ask, "Delete");
		assertArrayEquals(new String[] {"..", "dir/", "b.txt", "c.txt"}, Phone.rows(card));

		card.selectString("dir/");
		// With the focus on dir/, two presses of key 0 mark dir/ and then b.txt, the row below it.
		Phone.key(card, Canvas.KEY_NUM0);
		Phone.key(card, Canvas.KEY_NUM0);
		Phone.menu(card, new String[] {"File...", "Delete"});
		// Delete is pressed on the confirmation form now shown; dir/ goes together with its nested
		// folder and file.
		card = (GList) Phone.press("Delete");
		assertArrayEquals(new String[] {"..", "c.txt"}, Phone.rows(card));
		assertArrayEquals(new String[] {"c.txt"}, Phone.CARD.list());
		assertEquals("no file left open", open, Phone.openFiles());
	}

	@Test(timeout = 60000)
	public void copyAndCutFoldersThenPaste() {
		Phone.reset();
		Phone.file("src/in/f.txt", "f".getBytes());
		Phone.file("top.txt", "old".getBytes());
		Phone.file("dst/top.txt", "new".getBytes());
		Phone.file("moved/keep.txt", "k".getBytes());
		GList card = Phone.card();
		int open = Phone.openFiles();
		Phone.menu(card, new String[] {"Clipboard...", "Paste"});
		// Paste with nothing copied or cut gives an alert.
		assertEquals("Clipboard is empty", Phone.alert());

		card.selectString("src/");
		// The two presses mark src/ and then top.txt, the row after it in name order.
		Phone.key(card, Canvas.KEY_NUM0);
		Phone.key(card, Canvas.KEY_NUM0);
		Phone.menu(card, new String[] {"Clipboard...", "Copy"});
		card = (GList) Phone.screen();
		Phone.menu(card, new String[] {"Clipboard...", "Paste"});
		// Pasting into the folder the entries came from shows no error form and leaves the list as
		// the current screen.
		assertEquals(card, Phone.screen());

		card.selectString("dst/");
		Phone.key(card, Canvas.KEY_NUM5);
		GList dst = (GList) Phone.screen();
		Form errors = (Form) Phone.menu(dst, new String[] {"Clipboard...", "Paste"});
		// dst already holds a top.txt, so that file is listed as not copied and keeps its content,
		// while src/ is copied along with its nested folder.
		assertEquals("Cannot copy:\n/E:/top.txt", Phone.text(errors));
		assertEquals("new", new String(Phone.read(card("dst/top.txt"))));
		assertEquals("f", new String(Phone.read(card("dst/src/in/f.txt"))));

		Phone.press(errors, "Back");
		// With replace set, the same paste overwrites dst/top.txt with the card's top.txt.
		Phone.midlet().config.replace = true;
		dst = (GList) Phone.screen();
		Phone.menu(dst, new String[] {"Clipboard...", "Paste"});
		assertEquals("old", new String(Phone.read(card("dst/top.txt"))));

		Phone.key(dst, Canvas.KEY_NUM7);
		card = (GList) Phone.screen();
		card.selectString("src/");
		Phone.menu(card, new String[] {"Clipboard...", "Cut"});
		card = (GList) Phone.screen();
		card.selectString("moved/");
		Phone.key(card, Canvas.KEY_NUM5);
		GList moved = (GList) Phone.screen();
		moved = (GList) Phone.menu(moved, new String[] {"Clipboard...", "Paste"});
		// Cut then Paste moves src/ into moved/, so it is gone from the top of the card and the
		// returned list shows it beside keep.txt.
		assertArrayEquals(new String[] {"..", "src/", "keep.txt"}, Phone.rows(moved));
		assertEquals("f", new String(Phone.read(card("moved/src/in/f.txt"))));
		assertFalse(card("src").exists());
		assertEquals("no file left open", open, Phone.openFiles());
	}

	@Test(timeout = 60000)
	public void propertiesShowSizesAndFolderSizesOnlyWhenSet() {
		Phone.reset();
		Phone.file("small.txt", new byte[5]);
		Phone.file("big.bin", new byte[3000]);
		Phone.file("dir/in.bin", new byte[2048]);
		GList card = Phone.card();
		int open = Phone.openFiles();
		// Sizes under 1 Kb are shown in bytes alone; 3000 bytes shows as 2 Kb, the whole number of
		// 1024-byte units (2.93 cut to 2), with the exact count after it.
		String[][] cases = {
			{"small.txt", "/E:/small.txt\nSize: 5 bytes\n"},
			{"big.bin", "/E:/big.bin\nSize: 2 Kb\n(3000 bytes)\n"},
			{"dir/", "/E:/dir/\n(Folder)\nSize: 2 Kb\n(2048 bytes)\n"}};
		for (int i = 0; i < cases.length; i++) {
			card.selectString(cases[i][0]);
			Phone.menu(card, new String[] {"File...", "Properties"});
			Form form = (Form) Phone.screen();
			assertEquals(cases[i][1], Phone.text(form));
			Phone.press(form, "Back");
		}
		// With calcsize off, a folder's properties show no size at all.
		Phone.midlet().config.calcsize = false;
		card.selectString("dir/");
		Phone.menu(card, new String[] {"File...", "Properties"});
		assertEquals("/E:/dir/\n(Folder)\n", Phone.text((Form) Phone.screen()));
		Phone.press("Back");
		// The focus is still on dir/, so this press marks it, and the next press marks small.txt.
		Phone.key(card, Canvas.KEY_NUM0);
		card.selectString("small.txt");
		Phone.key(card, Canvas.KEY_NUM0);
		Phone.menu(card, new String[] {"File...", "Properties"});
		Form marked = (Form) Phone.screen();
		// For the marked entries only small.txt's 5 bytes are counted, since the folder is not
		// sized with calcsize off, and the Hidden choice offers three states.
		assertEquals("(Selection)Size: 5 bytes\nHidden", Phone.text(marked));
		ChoiceGroup hidden = (ChoiceGroup) marked.get(2);
		assertEquals(3, hidden.size());
		assertEquals("No change/Set/Unset", hidden.getString(0) + "/" + hidden.getString(1) + "/" + hidden.getString(2));
		hidden.setSelectedIndex(1, true);
		Phone.press(marked, "Save");
		assertEquals("no file left open", open, Phone.openFiles());
	}
}
