/*
 * Tests the rules the file browser rests on, driven through the Phone helpers: how a GList orders
 * its rows for each sort setting, which rows the 0 key marks, when dot-prefixed files are listed,
 * and that Config and Color survive a write and read. Each test that uses the phone starts with
 * Phone.reset.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The rules the file jobs rest on: GList's sorting and marks, hidden files, Config and Color. */
public class RulesTest {
	/**
	 * Builds a fresh list after setting config.sortid, so the order comes from that setting, then
	 * sorts it and returns its rows. The names are appended in the unsorted order, so sortid 0
	 * should give them back unchanged.
	 */
	static String[] sorted(TinyEncryptor midlet, int sortid) {
		midlet.config.sortid = sortid;
		GList list = new GList("/E:/", 16, midlet);
		String[] names = {"..", "b/", "a/", "120309x.txt", "abc.txt", "050310y.txt"};
		for (int i = 0; i < names.length; i++)
			list.append(names[i], null);
		list.sort(3);
		return Phone.rows(list);
	}

	@Test(timeout = 60000)
	public void sortingNoneByNameOrByTheDateInFront() {
		Phone.reset();
		TinyEncryptor midlet = Phone.midlet();
		Phone.card();
		assertArrayEquals(new String[] {"..", "b/", "a/", "120309x.txt", "abc.txt", "050310y.txt"}, sorted(midlet, 0));
		// Sort 1 orders folders and files each by name, with '..' kept first and folders before
		// files.
		assertArrayEquals(new String[] {"..", "a/", "b/", "050310y.txt", "120309x.txt", "abc.txt"}, sorted(midlet, 1));
		// Sort 2 reads a leading ddMMyy date: 120309 is 12.03.09 and 050310 is 05.03.10, so the
		// 2009 file comes first and abc.txt, with no date, comes last.
		assertArrayEquals(new String[] {"..", "a/", "b/", "120309x.txt", "050310y.txt", "abc.txt"}, sorted(midlet, 2));
	}

	@Test(timeout = 60000)
	public void marksSkipTheParentRowAndTheRootList() {
		Phone.reset();
		Phone.file("a.txt", "a".getBytes());
		Phone.file("b.txt", "b".getBytes());
		GList roots = Phone.firstStart(true);
		// On the root list, 0 marks nothing.
		Phone.key(roots, Canvas.KEY_NUM0);
		assertEquals(0, roots.numSelected());
		// Key 5 opens the selected root, the card.
		Phone.key(roots, Canvas.KEY_NUM5);
		GList card = (GList) Phone.screen();
		// Three presses of 0 leave exactly two rows marked and none at row 0, so the '..' row
		// never takes a mark.
		for (int i = 0; i < 3; i++)
			Phone.key(card, Canvas.KEY_NUM0);
		assertEquals(2, card.numSelected());
		assertFalse(card.isSelected(0));
		// Pressing 0 on a marked row unmarks it: a.txt clears and b.txt, at row 2, stays marked.
		card.selectString("a.txt");
		Phone.key(card, Canvas.KEY_NUM0);
		assertEquals(1, card.numSelected());
		assertTrue(card.isSelected(2));
	}

	@Test(timeout = 60000)
	public void hiddenFilesAreListedOnlyWhenSet() {
		Phone.reset();
		Phone.file(".secret", "s".getBytes());
		Phone.file("open.txt", "o".getBytes());
		GList card = Phone.card();
		// A name starting with a dot is left out while showhidden is false.
		assertArrayEquals(new String[] {"..", "open.txt"}, Phone.rows(card));
		Phone.midlet().config.showhidden = true;
		// After the setting changes, the folder has to be rescanned, and the rows are then read
		// from the list on screen.
		Phone.browser(card).reScan();
		assertArrayEquals(new String[] {"..", ".secret", "open.txt"}, Phone.rows((GList) Phone.screen()));
	}

	@Test(timeout = 60000)
	public void configIsWrittenAndReadBack() {
		Phone.reset();
		TinyEncryptor midlet = Phone.midlet();
		// A second Config made on the same midlet must load every field written here, including a
		// Cyrillic path, so write and the constructor must use the same store.
		Config config = new Config(midlet);
		config.path = "/E:/Документы/";
		config.langid = 1;
		config.encid = 1;
		config.fontid = 2;
		config.iconsid = 1;
		config.sortid = 2;
		config.enterpass = "secret";
		config.colors.color[5] = 0x123456;
		config.showhidden = true;
		config.smallpass = true;
		config.replace = true;
		config.calcsize = false;
		config.write();
		Config back = new Config(midlet);
		assertEquals("/E:/Документы/", back.path);
		assertEquals(Arrays.toString(new int[] {1, 1, 2, 1, 2}),
			Arrays.toString(new int[] {back.langid, back.encid, back.fontid, back.iconsid, back.sortid}));
		assertEquals("secret", back.enterpass);
		// Colors are compared through their string form, which is what the store holds.
		assertEquals(config.colors.toString(), back.colors.toString());
		// calcsize is set to false, against the true of the other flags, so that both boolean
		// values are read back.
		assertEquals("true true true false", back.showhidden + " " + back.smallpass + " " + back.replace + " " + back.calcsize);
	}

	@Test
	public void colorsGoToTheirStringAndBack() {
		Color colors = new Color();
		colors.color[3] = 0xABCDEF;
		colors.color[19] = 7;
		Color back = new Color();
		// toString and fromString carry every slot across, checked here on two changed slots.
		back.fromString(colors.toString());
		assertArrayEquals(colors.color, back.color);

		colors.color[12] = 0;
		colors.color[13] = 0;
		// Zeros in slots 12 and 13 are not taken: back keeps the default values of a new Color
		// there.
		back.fromString(colors.toString());
		assertEquals(new Color().color[12], back.color[12]);
		assertEquals(new Color().color[13], back.color[13]);
	}
}
