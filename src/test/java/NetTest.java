/*
 * Runs the Update and Send reply screens against a local HTTP server, which the program reaches
 * through the http.proxyHost and http.proxyPort properties. The server is given the version file,
 * pom.xml and the messages file, and a sent reply is read back from that messages file. Requests
 * run off the event thread, so the helpers poll the screen until it shows the outcome. The last
 * test uses sockets that never answer, to see the waiting screens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 18 (update) and 19 (send reply), against the stand-in server of stubs/. */
public class NetTest {
	/**
	 * The version the server reports; each update case writes it first.
	 */
	File version = new File("target/TinyEncryptor.ver");
	/**
	 * Deleted before each test, so it holds only the replies sent during that test.
	 */
	File messages = new File("target/replies.txt");
	StandInServer server = new StandInServer(version, new File("pom.xml"), messages);

	@Before
	public void serve() throws Exception {
		messages.delete();
		System.setProperty("http.proxyHost", "127.0.0.1");
		// Sends every HTTP request of the program to the port that server.start returns.
		System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Waits for the request's own thread to show what it got. */
	static void until(BooleanSupplier shown) {
		// Polls at most 300 times, 100 ms apart, about 30 seconds; if the wait runs out it returns
		// silently, and the caller's next assertion fails instead.
		for (int i = 0; i < 300 && !shown.getAsBoolean(); i++)
			Phone.sleep(100);
	}

	/** The update form's text once the server has been asked. */
	static String checked(Form update) {
		until(() -> !Phone.text(update).endsWith("Connecting to server..."));
		return Phone.text(update);
	}

	/** The screen that follows the waiting form of Send reply. */
	static Form sent(Form reply) {
		// sendf is the waiting form shown while the reply is sent; any other screen means the
		// request has ended.
		until(() -> Phone.screen() != ((ReplySender) reply).sendf);
		return (Form) Phone.screen();
	}

	static Form service(String entry) {
		Phone.reset();
		GList roots = Phone.firstStart(true);
		return (Form) Phone.menu(roots, new String[] {"Service...", entry});
	}

	@Test(timeout = 60000)
	public void updateOffersANewerVersionOrSaysItIsTheLatest() throws Exception {
		// 1.1 is newer than the running 1.0, so a download is offered.
		Files.write(version.toPath(), "1.1".getBytes());
		Form update = service("Update");
		assertEquals("Current version: 1.0\nCheck for update ?", Phone.text(update));
		Phone.press(update, "Yes");
		assertEquals("Current version: 1.0\nAvailable version: 1.1\nDownload update?", checked(update));
		Phone.press(update, "Yes");
		assertEquals("Current version: 1.0\nRun downloaded file.", Phone.text(update));

		Files.write(version.toPath(), "1.0".getBytes());
		update = service("Update");
		Phone.press(update, "Yes");
		assertEquals("Current version: 1.0\nYou are using the latest version of the program", checked(update));

		// With the server stopped, the form shows the error and an alert follows; the server is
		// then started again, so a running server is left for the @After stop.
		server.stop();
		update = service("Update");
		Phone.press(update, "Yes");
		assertEquals("Current version: 1.0\nError connecting to server.", checked(update));
		until(() -> Phone.screen() instanceof Alert);
		assertEquals("Connection error", Phone.alert());
		server.start(0);
	}

	@Test(timeout = 60000)
	public void aReplyArrivesDecodedAndBothFieldsAreNeeded() throws Exception {
		Form reply = service("Send reply");
		Phone.type(reply, new String[] {"", "Привет"});
		Phone.press(reply, "Send");
		assertEquals("Fill all fields", Phone.alert());
		Phone.type(reply, new String[] {"Анна", "Привет"});
		Phone.press(reply, "Send");
		Form sent = sent(reply);
		assertEquals("Successfully", sent.getTitle());
		// The stored message holds a header line, the name after "От: ", and the text followed by
		// a space and a newline, read back as UTF-8.
		assertEquals("(TinyEncryptor)\nОт: Анна\nПривет \n", new String(Files.readAllBytes(messages.toPath()), "UTF-8"));
		Phone.press(sent, "Ok");

		server.stop();
		Phone.press(reply, "Send");
		Form error = sent(reply);
		assertEquals("Error while sending =(", error.getTitle());
		assertSame(reply, Phone.press(error, "Back"));
		server.start(0);
	}

	/** The requests run beside the phone's event thread: the screens wait while the server is silent. */
	@Test(timeout = 60000)
	public void theScreensWaitWhileTheServerIsSilent() throws Exception {
		// The socket queues connections in its backlog of 5 but never reads or answers, so each
		// request waits until the socket is closed.
		ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
		Form update = service("Update");
		Phone.press(update, "Yes");
		assertEquals("Current version: 1.0\nConnecting to server...", Phone.text(update));
		silent.close();
		assertEquals("Current version: 1.0\nError connecting to server.", checked(update));
		until(() -> Phone.screen() instanceof Alert);
		Phone.alert();

		silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
		Form reply = service("Send reply");
		Phone.type(reply, new String[] {"Анна", "Привет"});
		// The waiting form is the screen returned by Send, before any answer comes.
		assertEquals("Wait.", Phone.press(reply, "Send").getTitle());
		silent.close();
		assertEquals("Error while sending =(", sent(reply).getTitle());
	}
}
