/*
 * Stand-in for the library's chat server, which the app cannot reach here. It answers each POSTed
 * message (UTF-8) in the reply body: "help", "book <words>" from books.txt beside it, "Q: <question>
 * A: <answer>" to learn an answer, and any other text with the answer it was taught.
 * Run from the project's root: java stubs/server/LibraryServer.java [port]   (default 8080)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LibraryServer implements HttpHandler {
	private static final Pattern TEACH = Pattern.compile("Q:\\s*(.+?)\\s+A:\\s*(.+)", Pattern.DOTALL);
	private static final String HELP = "help：看看我能听懂什么\n"
			+ "book 书名：在馆藏里找书，例如 book Java\n"
			+ "Q: 问题 A: 答案：教我回答一个问题\n"
			+ "其它的话：我用你教过的答案回答";

	private final Map<String, String> taught = new ConcurrentHashMap<String, String>();
	private final List<String> books;
	private int port;

	private LibraryServer(List<String> books) {
		this.books = books;
	}

	/** Starts a server on the loopback address; port 0 takes a free one. */
	public static HttpServer start(int port) throws IOException {
		LibraryServer server = new LibraryServer(
				Files.readAllLines(Paths.get("stubs/server/books.txt"), StandardCharsets.UTF_8));
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.port = http.getAddress().getPort();
		http.createContext("/", server);
		http.start();
		return http;
	}

	public static void main(String[] args) throws IOException {
		HttpServer http = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("library server on http://localhost:" + http.getAddress().getPort() + "/");
	}

	public void handle(HttpExchange exchange) throws IOException {
		String reply;
		if ("POST".equals(exchange.getRequestMethod())) {
			InputStream in = exchange.getRequestBody();
			reply = answer(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} else {
			String query = exchange.getRequestURI().getRawQuery();
			reply = findBooks(query != null && query.startsWith("q=")
					? URLDecoder.decode(query.substring(2), StandardCharsets.UTF_8) : "");
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String answer(String message) {
		String text = message.trim();
		Matcher teach = TEACH.matcher(text);
		if (teach.matches()) {
			taught.put(teach.group(1), teach.group(2));
			return "我学会了：" + teach.group(1);
		}
		if (text.startsWith("book ")) {
			return findBooks(text.substring(5).trim());
		}
		if (text.equalsIgnoreCase("help")) {
			return HELP;
		}
		String answer = taught.get(text);
		return answer != null ? answer
				: "“" + text + "”我还不会回答。请在“教我”里写下这个问题和它的答案，我就学会了。";
	}

	/** Each line of books.txt is the title's words, then author, press, year and call number. */
	private String findBooks(String words) {
		List<String> found = new ArrayList<String>();
		String[] wanted = words.toLowerCase(Locale.ROOT).split("\\s+");
		for (String line : books) {
			String[] fields = line.trim().split(" ");
			String title = String.join(" ", Arrays.copyOf(fields, Math.max(0, fields.length - 4))).toLowerCase(Locale.ROOT);
			boolean match = !words.isEmpty() && fields.length > 4;
			for (String word : wanted) {
				match &= title.contains(word);
			}
			if (match) {
				found.add(line.trim());
			}
		}
		if (found.isEmpty()) {
			return "没有找到与“" + words + "”相关的书。";
		}
		return "http://localhost:" + port + "/book?q=" + URLEncoder.encode(words, StandardCharsets.UTF_8) + "\n"
				+ "找到 " + found.size() + " 本书\n" + String.join("\n", found);
	}
}
