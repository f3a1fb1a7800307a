// Stand-in for the object storage servers of Qiniu, Aliyun OSS, Tencent COS and Huawei OBS, for tests and runs.
package stubs;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.*;
import java.net.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.*;

/** TLS on 127.0.0.1:443 with stubs/stub.p12; objects in memory by decoded key. Run from the project root. */
public class ObjectStore {
	static final Map<String, byte[]> OBJECTS = new ConcurrentHashMap<>();
	static final String JSON = "Content-Type: application/json\r\n";
	static Thread acceptor;

	public static void main(String[] args) throws Exception {
		start().join();
	}

	public static synchronized Thread start() throws Exception {
		if (acceptor == null) {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(new FileInputStream("stubs/stub.p12"), "changeit".toCharArray());
			KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
			keys.init(keyStore, "changeit".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(keys.getKeyManagers(), null, null);
			ServerSocket server = ssl.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
			acceptor = daemon(() -> {
				while (!server.isClosed()) {
					try {
						Socket socket = server.accept();
						daemon(() -> serve(socket));
					} catch (IOException e) {
						// the handshake failed
					}
				}
			});
		}
		return acceptor;
	}

	static Thread daemon(Runnable task) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	static void serve(Socket socket) {
		try (socket) {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = new BufferedOutputStream(socket.getOutputStream());
			for (String line; !(line = readLine(in)).isEmpty(); out.flush()) {
				Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
				for (String header; !(header = readLine(in)).isEmpty(); ) {
					headers.put(header.replaceAll(":.*", ""), header.replaceAll("^[^:]*: *", ""));
				}
				if ("100-continue".equalsIgnoreCase(headers.get("Expect"))) {
					out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(ISO_8859_1));
					out.flush();
				}
				String[] request = line.split("[ ?]");
				handle(request[0], request[1], headers, readBody(in, headers), out);
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	/**
	 * No request is checked for a signature or credentials, and the Host header is never read, so
	 * every bucket shares one map. The real services reject unsigned requests and keep each bucket
	 * apart.
	 */
	static void handle(String method, String path, Map<String, String> headers, byte[] body, OutputStream out) throws IOException {
		String key = URLDecoder.decode(path.substring(1).replace("+", "%2B"), UTF_8);
		byte[] object = OBJECTS.get(key);
		if (path.equals("/v3/query")) {
			// Qiniu's region query: every later call goes to the same name
			String hosts = "{\"acc\":{\"main\":[\"uc.qbox.me\"]}}";
			respond(out, 200, ("{\"hosts\":[{\"ttl\":86400,\"up\":" + hosts + ",\"rs\":" + hosts + "}]}").getBytes(UTF_8), JSON, false);
		} else if (method.equals("POST") && key.isEmpty()) {
			// Qiniu's form upload: multipart parts by name
			Map<String, byte[]> parts = new HashMap<>();
			for (String part : new String(body, ISO_8859_1).split("--" + headers.get("Content-Type").replaceAll(".*boundary=\"?([^\";]*).*", "$1"))) {
				if (part.contains("name=\"")) {
					parts.put(part.replaceAll("(?s).*?name=\"([^\"]*).*", "$1"), part.substring(part.indexOf("\r\n\r\n") + 4, part.length() - 2).getBytes(ISO_8859_1));
				}
			}
			OBJECTS.put(new String(parts.get("key"), UTF_8), parts.get("file"));
			respond(out, 200, "{}".getBytes(), JSON, false);
		} else if (method.equals("POST")) {
			// Qiniu's stat and delete of b64url("bucket:key")
			String entry = new String(Base64.getUrlDecoder().decode(path.replaceAll("/.*/", "")), UTF_8).replaceAll("^[^:]*:", "");
			object = path.startsWith("/stat/") ? OBJECTS.get(entry) : OBJECTS.remove(entry);
			// Stat answers with fsize alone, whereas Qiniu's stat also returns fields such as hash
			// and mimeType.
			respond(out, object == null ? 612 : 200, (object == null ? "{\"error\":\"no such file\"}" : "{\"fsize\":" + object.length + "}").getBytes(), JSON, false);
		} else if (method.equals("PUT")) {
			OBJECTS.put(key, body);
			respond(out, 200, new byte[0], "", false);
		} else if (method.equals("DELETE")) {
			OBJECTS.remove(key);
			respond(out, 204, new byte[0], "", false);
		} else if (object == null) {
			// OBS asks HEAD /?apiversion first
			respond(out, key.isEmpty() ? 200 : 404, new byte[0], "", method.equals("HEAD"));
		} else {
			boolean partial = headers.containsKey("Range");
			String[] range = headers.getOrDefault("Range", "=0-" + object.length).replaceAll(".*=", "").split("-");
			int from = Integer.parseInt(range[0]), to = Math.min(Integer.parseInt(range[1]), object.length - 1);
			respond(out, partial ? 206 : 200, Arrays.copyOfRange(object, from, to + 1),
					partial ? "Content-Range: bytes " + from + "-" + to + "/" + object.length + "\r\n" : "", method.equals("HEAD"));
		}
	}

	static void respond(OutputStream out, int status, byte[] body, String headers, boolean head) throws IOException {
		out.write(("HTTP/1.1 " + status + (status < 300 ? " OK" : " Error") + "\r\nX-Reqid: stub\r\n" + headers
				+ "Content-Length: " + body.length + "\r\n\r\n").getBytes(ISO_8859_1));
		out.write(head ? new byte[0] : body);
	}

	static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		if (!"chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
			return in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int size; (size = Integer.parseInt(readLine(in).replaceAll(";.*", "").trim(), 16)) > 0; readLine(in)) {
			body.write(in.readNBytes(size));
		}
		while (!readLine(in).isEmpty()) {
			// trailers
		}
		return body.toByteArray();
	}

	/** One line without its CRLF, empty at the end. */
	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0 && b != '\n'; ) {
			line.write(b == '\r' ? new byte[0] : new byte[] {(byte) b});
		}
		return line.toString(ISO_8859_1);
	}
}
