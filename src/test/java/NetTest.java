import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 18 (update) and 19 (send reply), against the stand-in server of stubs/. */
public class NetTest {
	File version = new File("target/TinyEncryptor.ver");
	File messages = new File("target/replies.txt");
	StandInServer server = new StandInServer(version, new File("pom.xml"), messages);

	@Before
	public void serve() throws Exception {
		messages.delete();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
	}

	@After
	public void stop() {
		server.stop();
	}

	static Form service(String entry) {
		Phone.reset();
		GList roots = Phone.firstStart(true);
		return (Form) Phone.menu(roots, new String[] {"Service...", entry});
	}

	@Test(timeout = 60000)
	public void updateOffersANewerVersionOrSaysItIsTheLatest() throws Exception {
		Files.write(version.toPath(), "1.1".getBytes());
		Form update = service("Update");
		assertEquals("Current version: 1.0\nCheck for update ?", Phone.text(update));
		Phone.press(update, "Yes");
		assertEquals("Current version: 1.0\nAvailable version: 1.1\nDownload update?", Phone.text(update));
		Phone.press(update, "Yes");
		assertEquals("Current version: 1.0\nRun downloaded file.", Phone.text(update));

		Files.write(version.toPath(), "1.0".getBytes());
		update = service("Update");
		Phone.press(update, "Yes");
		assertEquals("Current version: 1.0\nYou are using the latest version of the program", Phone.text(update));

		server.stop();
		update = service("Update");
		Phone.press(update, "Yes");
		assertEquals("Connection error", Phone.alert());
		assertEquals("Current version: 1.0\nError connecting to server.", Phone.text(update));
		server.start(0);
	}

	@Test(timeout = 60000)
	public void aReplyArrivesDecodedAndBothFieldsAreNeeded() throws Exception {
		Form reply = service("Send reply");
		Phone.type(reply, new String[] {"", "Привет"});
		Phone.press(reply, "Send");
		assertEquals("Fill all fields", Phone.alert());
		Phone.type(reply, new String[] {"Анна", "Привет"});
		Form sent = (Form) Phone.press(reply, "Send");
		assertEquals("Successfully", sent.getTitle());
		assertEquals("(TinyEncryptor)\nОт: Анна\nПривет \n", new String(Files.readAllBytes(messages.toPath()), "UTF-8"));
		Phone.press(sent, "Ok");

		server.stop();
		Form error = (Form) Phone.press(reply, "Send");
		assertEquals("Error while sending =(", error.getTitle());
		assertSame(reply, Phone.press(error, "Back"));
		server.start(0);
	}
}
