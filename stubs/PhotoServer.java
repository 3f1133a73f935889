/*
 * Stand-in for the Flickr and Picasa web services, which can't be reached here: a small HTTP
 * server on 127.0.0.1 that serves the photos of a folder laid out as
 * <folder>/<userId>/<albumId>/<title>.png|jpg, computing every answer from that folder. The
 * program reaches it through HttpClientUtils.SERVER_PROPERTY.
 * Run it by itself with: java stubs/PhotoServer.java <folder> [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class PhotoServer {
	private final File folder;
	private final HttpServer server;

	public PhotoServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		PhotoServer photoServer = new PhotoServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("Serving " + args[0] + " at " + photoServer.getAddress());
	}

	public String getAddress() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String[] parts = path.split("/");
		Map<String, String> query = new HashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", StandardCharsets.UTF_8));
		}
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		int max = Integer.parseInt(query.getOrDefault("max-results", "1000"));
		File file = new File(folder, path.substring(Math.min(path.length(), "/photos/".length())));
		try {
			if (path.equals("/services/rest/")) {
				reply(exchange, 200, "jsonFlickrApi(" + flickr(query, base) + ")");
			} else if (path.equals("/data/feed/api/all")) {
				List<File> found = new ArrayList<>();
				for (File photo : photos(folder)) {
					if (title(photo).toLowerCase().contains(query.getOrDefault("q", "").toLowerCase())) {
						found.add(photo);
					}
				}
				reply(exchange, 200, feed(found.subList(0, Math.min(max, found.size())), base));
			} else if (parts.length == 8 && path.startsWith("/data/feed/api/user/") && parts[6].equals("albumid")
					&& new File(folder, parts[5] + "/" + parts[7]).isDirectory()) {
				List<File> album = photos(new File(folder, parts[5] + "/" + parts[7]));
				reply(exchange, 200, feed(album.subList(0, Math.min(max, album.size())), base));
			} else if (path.startsWith("/photos/") && file.isFile()) {
				byte[] bytes = Files.readAllBytes(file.toPath());
				exchange.getResponseHeaders().set("Content-Type", Files.probeContentType(file.toPath()));
				exchange.sendResponseHeaders(200, bytes.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(bytes);
				}
			} else {
				reply(exchange, 404, "not found: " + path);
			}
		} catch (Exception e) {
			reply(exchange, 500, e.toString());
		}
	}

	private String flickr(Map<String, String> query, String base) throws IOException, URISyntaxException {
		String method = query.getOrDefault("method", "");
		File user = new File(folder, query.getOrDefault("user_id", ""));
		// Any non-empty api_key passes here, unlike Flickr, which answers keys it has not issued
		// with an "Invalid API Key" failure.
		if (query.getOrDefault("api_key", "").isEmpty()) {
			return fail("Invalid API Key");
		} else if (method.equals("flickr.people.getPublicPhotos")) {
			if (query.getOrDefault("user_id", "").isEmpty() || !user.isDirectory()) {
				return fail("User not found");
			}
			List<File> photos = photos(user);
			StringBuilder list = new StringBuilder();
			for (File photo : photos.subList(0, Math.min(photos.size(), Integer.parseInt(query.getOrDefault("per_page", "100"))))) {
				list.append(list.length() == 0 ? "" : ",").append("{\"id\":").append(string(id(photo)))
						.append(",\"owner\":").append(string(user.getName()))
						.append(",\"secret\":").append(string(Long.toHexString(photo.length())))
						.append(",\"server\":").append(string(photo.getParentFile().getName()))
						.append(",\"farm\":1,\"title\":").append(string(title(photo))).append("}");
			}
			return "{\"photos\":{\"photo\":[" + list + "]},\"stat\":\"ok\"}";
		} else if (method.equals("flickr.photos.getSizes")) {
			for (File photo : photos(folder)) {
				if (id(photo).equals(query.get("photo_id"))) {
					BufferedImage image = ImageIO.read(photo);
					// Only an "Original" size is listed here, whereas Flickr's getSizes also lists
					// smaller scaled sizes such as Square, Thumbnail and Medium.
					return "{\"sizes\":{\"size\":[{\"label\":\"Original\",\"width\":" + image.getWidth()
							+ ",\"height\":" + image.getHeight() + ",\"source\":" + string(url(photo, base))
							+ "}]},\"stat\":\"ok\"}";
				}
			}
			return fail("Photo not found");
		}
		return fail("Method \"" + method + "\" not found");
	}

	private String feed(List<File> photos, String base) throws URISyntaxException {
		StringBuilder entries = new StringBuilder();
		for (File photo : photos) {
			String album = relative(photo.getParentFile());
			entries.append(entries.length() == 0 ? "" : ",")
					.append("{\"id\":{\"$t\":").append(string(base + "/data/entry/api/user/" + album.replace("/", "/albumid/") + "/photoid/" + id(photo)))
					.append("},\"content\":{\"src\":").append(string(url(photo, base)))
					.append("},\"link\":[{\"rel\":\"http://schemas.google.com/photos/2007#canonical\",\"href\":")
					.append(string(base + "/" + album + "#" + id(photo))).append("}]}");
		}
		return "{\"feed\":{\"entry\":[" + entries + "]}}";
	}

	/** The photos below dir, at any depth, in name order. */
	private static List<File> photos(File dir) {
		List<File> photos = new ArrayList<>();
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				photos.addAll(photos(file));
			} else if (file.getName().matches("(?i).*\\.(png|jpg)")) {
				photos.add(file);
			}
		}
		return photos;
	}

	private String relative(File file) {
		return folder.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
	}

	private String id(File photo) {
		return Integer.toUnsignedString(relative(photo).hashCode());
	}

	private static String title(File photo) {
		return photo.getName().replaceFirst("\\.[^.]*$", "");
	}

	private String url(File photo, String base) throws URISyntaxException {
		return base + new URI(null, null, "/photos/" + relative(photo), null).toASCIIString();
	}

	private static String fail(String message) {
		// Failures carry only an "err" text here, unlike Flickr, whose failure replies give a
		// numeric "code" and a "message" field.
		return "{\"stat\":\"fail\",\"err\":" + string(message) + "}";
	}

	private static String string(String value) {
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
