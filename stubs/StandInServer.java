import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the update server (http://updates.example/) and the feedback server
 * (http://feedback.example/), which can't be had: one small HTTP server on this machine, which
 * the program reaches as its proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so it
 * gets absolute URLs. It serves the version held in its version file and the built jar; it
 * decodes each reply.php?msg= message (every UTF-8 byte as %hh), appends it to its messages file
 * and answers "Ok."; a message it can't decode gets an error.
 */
public class StandInServer implements HttpHandler {
	final File version;
	final File jar;
	final File messages;
	HttpServer server;

	StandInServer(File version, File jar, File messages) {
		this.version = version;
		this.jar = jar;
		this.messages = messages;
	}

	/** Listens on the loopback address; port 0 takes a free one. Returns the port. */
	int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
		return server.getAddress().getPort();
	}

	void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		String path = host + uri.getPath();
		if (path.equals("updates.example/update.php")) {
			answer(exchange, 200, "Ok.".getBytes(StandardCharsets.US_ASCII));
		} else if (path.equals("updates.example/files/TinyEncryptor.ver")) {
			answer(exchange, 200, Files.readAllBytes(version.toPath()));
		} else if (path.equals("updates.example/files/TinyEncryptor.jar")) {
			answer(exchange, 200, Files.readAllBytes(jar.toPath()));
		} else if (path.equals("feedback.example/reply.php") && uri.getRawQuery() != null
				&& uri.getRawQuery().startsWith("msg=")) {
			try {
				String message = decode(uri.getRawQuery().substring(4));
				synchronized (this) {
					OutputStream out = new FileOutputStream(messages, true);
					out.write((message + "\n").getBytes(StandardCharsets.UTF_8));
					out.close();
				}
				answer(exchange, 200, "Ok.".getBytes(StandardCharsets.US_ASCII));
			} catch (IllegalArgumentException | CharacterCodingException e) {
				answer(exchange, 400, ("Error: " + e).getBytes(StandardCharsets.UTF_8));
			}
		} else {
			answer(exchange, 404, "Error: not found".getBytes(StandardCharsets.US_ASCII));
		}
	}

	/** %hh escapes to bytes, then strict UTF-8. */
	static String decode(String query) throws CharacterCodingException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < query.length(); i++) {
			char c = query.charAt(i);
			if (c == '%') {
				if (i + 3 > query.length())
					throw new IllegalArgumentException("cut escape");
				bytes.write(Integer.parseInt(query.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				bytes.write(c);
			}
		}
		return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes.toByteArray())).toString();
	}

	static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * Serves on the port of -Dhttp.proxyPort the version in stubs/TinyEncryptor.ver and
	 * target/TinyEncryptor.jar, keeping messages in phone/replies.txt. With arguments, it then
	 * opens the phone window with them in this JVM (the README's start command).
	 */
	public static void main(String[] args) throws Exception {
		File messages = new File("phone/replies.txt");
		int port = new StandInServer(new File("stubs/TinyEncryptor.ver"), new File("target/TinyEncryptor.jar"), messages)
				.start(Integer.parseInt(System.getProperty("http.proxyPort")));
		System.out.println("Stand-in update and feedback server on 127.0.0.1:" + port + ", messages in " + messages);
		if (args.length > 0)
			org.microemu.app.Main.main(args);
	}
}
