/*
 * Drives the file browser through the Phone helpers: each test writes files onto the card, opens
 * lists, presses keys and menu entries, then checks rows, titles, icons and the screen that
 * follows. Every test begins with Phone.reset, so no settings, schemes or files carry over from
 * one test to the next. The first test also restarts the program after Exit to see which folder it
 * opens.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Job 3 (browse) and job 20 (function menus and hot keys). */
public class BrowseTest {
	@Test(timeout = 60000)
	public void browseFoldersAndReopenTheSavedFolder() {
		Phone.reset();
		Phone.file("b.cry", new byte[8]);
		Phone.file("a.txt", "a".getBytes());
		Phone.file("c.cryt", new byte[8]);
		Phone.file("sub/x.txt", "x".getBytes());
		GList card = Phone.card();
		int open = Phone.openFiles();
		Browser browser = Phone.browser(card);
		// Folders come before files, each group in name order, with ".." first; the loop pairs row
		// i with icon i, so the parent, folder, plain, .cry and .cryt rows each get their own icon
		// here.
		assertArrayEquals(new String[] {"..", "sub/", "a.txt", "b.cry", "c.cryt"}, Phone.rows(card));
		for (int i = 0; i < 5; i++)
			assertSame(browser.icons[new int[] {0, 1, 2, 3, 4}[i]], card.getImage(i));

		card.selectString("sub/");
		Phone.key(card, Canvas.KEY_NUM5);
		GList sub = (GList) Phone.screen();
		assertEquals("/E:/sub/", sub.title);
		assertArrayEquals(new String[] {"..", "x.txt"}, Phone.rows(sub));
		// Inside a subfolder the ".." row carries the folder icon 1, not the icon 0 it has at the
		// top of the card.
		assertSame(browser.icons[1], sub.getImage(0));
		// Key 7 goes up one level and leaves the focus on the folder just left, and neither step
		// may keep a file connection open.
		Phone.key(sub, Canvas.KEY_NUM7);
		card = (GList) Phone.screen();
		assertEquals("/E:/", card.title);
		assertEquals("sub/", card.getString(card.getSelectedIndex()));
		assertEquals("no file left open", open, Phone.openFiles());

		// Key 5 on the focused "sub/" enters it again, so the folder current at Exit is /E:/sub/,
		// and that is the folder the next start reopens.
		Phone.key(card, Canvas.KEY_NUM5);
		Phone.menu((GList) Phone.screen(), new String[] {"Exit"});
		GList reopened = (GList) Phone.start();
		assertEquals("/E:/sub/", reopened.title);

		Phone.menu(reopened, new String[] {"Go root"});
		GList roots = (GList) Phone.screen();
		assertEquals("/", roots.title);
		Phone.menu(roots, new String[] {"Exit"});
		assertEquals("/", ((GList) Phone.start()).title);
	}

	@Test(timeout = 60000)
	public void aRootThatCannotBeListedIsAlertedOverTheRootList() {
		Phone.reset();
		File other = new File(Phone.CARD.getParentFile(), "F:");
		other.mkdirs();
		GList roots = Phone.firstStart(true);
		roots.selectString("E:/");
		Phone.key(roots, Canvas.KEY_NUM5);
		Phone.menu((GList) Phone.screen(), new String[] {"Go root"});
		// F: is removed only after the root list has been built with it, so its row is still there
		// to select.
		Phone.wipe(other);
		roots.selectString("F:/");
		Phone.key(roots, Canvas.KEY_NUM5);
		assertEquals("Path inaccessible", Phone.alert());
		assertSame(roots, Phone.screen());
	}

	@Test(timeout = 60000)
	public void hotKeysAndMenusWithTheirIcons() {
		Phone.reset();
		Phone.file("a.txt", "a".getBytes());
		Phone.file("b.txt", "b".getBytes());
		GList card = Phone.card();
		String[][] menus = {
			{"9", "File...", "New folder", "New text", "Replace key", "Properties", "Rename", "Delete"},
			{"3", "Clipboard...", "Copy", "Cut", "Paste"}};
		for (int m = 0; m < menus.length; m++) {
			Phone.key(card, menus[m][0].charAt(0));
			assertTrue(card.showMenu && card.subMenu);
			assertEquals(menus[m][1], card.subtitle);
			assertEquals("Open", ((Command) card.commands.elementAt(0)).getLabel());
			for (int i = 2; i < menus[m].length; i++) {
				assertEquals(menus[m][i], ((Command) card.commands.elementAt(i - 1)).getLabel());
				assertNotNull(menus[m][i], card.hash.get(menus[m][i]));
			}
			// -7 is the code Phone.menu sends to open the Functions popup; here it closes the
			// submenu, and the -7 after the loop opens the main popup, which the next -7 closes.
			Phone.key(card, -7);
			assertTrue(!card.showMenu && !card.subMenu);
		}
		Phone.key(card, -7);
		String[] functions = {"Open", "File...", "Clipboard...", "Service...", "Go root", "Key", "Minimize", "Exit"};
		for (int i = 1; i < functions.length; i++) {
			assertEquals(functions[i], ((Command) card.commands.elementAt(i)).getLabel());
			assertNotNull(functions[i], card.hash.get(functions[i]));
		}
		Phone.key(card, -7);

		// Key 0 marks the focused row and moves the focus down one, from a.txt at row 1 to b.txt.
		card.selectString("a.txt");
		Phone.key(card, Canvas.KEY_NUM0);
		assertTrue(card.isSelected(1));
		assertEquals("b.txt", card.getString(card.getSelectedIndex()));
		// With a row marked, key 1 opens the Replace key form, while in CryptTest, with nothing
		// marked, the same key opens the Key form.
		Phone.key(card, Canvas.KEY_NUM1);
		assertEquals("Replace key", ((Form) Phone.screen()).getTitle());
	}
}
