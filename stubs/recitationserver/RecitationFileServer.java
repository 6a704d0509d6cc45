// Stand-in for the recitation server that RecitationDownloadService's url names, which can't be had
// here: a small HTTP server on this machine that serves a folder of recitation files by their path
// (<reciter folder>/<sss><aaa>.mp3, <reciter folder>/bismillah.mp3, ...) and answers 404 for a file
// it lacks.
package recitationserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class RecitationFileServer {

	private final HttpServer server;

	/** Serves the folder root on a free port of the loopback address. */
	public RecitationFileServer(File root) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath());
			if (file.isFile()) {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
	}

	/** The address to give RecitationDownloadService as its url. */
	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
