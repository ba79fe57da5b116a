import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 1: the first start asks the language, then the root list shows the card. */
public class StartTest {
	@Test(timeout = 60000)
	public void firstStartAsksLanguageThenListsTheCard() {
		Phone.reset();
		Phone.file("notes.txt", "hi".getBytes());
		Phone.file("docs/a.txt", "a".getBytes());
		GList roots = Phone.firstStart(true);
		assertArrayEquals(new String[] {"E:/"}, Phone.rows(roots));
		Phone.key(roots, Canvas.KEY_NUM5);
		GList card = (GList) Phone.screen();
		assertEquals("/E:/", card.title);
		assertArrayEquals(new String[] {"..", "docs/", "notes.txt"}, Phone.rows(card));
	}
}
