/*
 * Stand-in for the maker's cloud service: the account API (client.php), the login code picture
 * (verifycode.php) and the app update API (upbin/api.php) with the files it names. It listens on
 * loopback over HTTPS with a certificate made on this machine, and answers from its data file
 * (stubs/cloud/cloud.txt).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CloudService {
	private final Path dir;
	private final URI base;
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, List<Map<String, Object>>> cameras = new HashMap<>();
	private final List<Map<String, String>> alarms = new ArrayList<>();
	private Map<String, String> version;
	private final Map<String, Integer> failures = new HashMap<>();
	private final Map<String, String> sidUser = new HashMap<>();
	/** the code each sid must send back, for users past three failures */
	public final Map<String, String> codes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private HttpsServer server;

	public CloudService(Path dataFile, URI base) throws IOException {
		this.dir = dataFile.getParent();
		this.base = base;
		for (String line : Files.readAllLines(dataFile)) {
			String[] words = line.trim().split("\\s+");
			if (words[0].equals("account")) {
				Map<String, String> f = Http.fields(line, 1);
				passwords.put(f.get("user"), f.get("pwd"));
			} else if (words[0].equals("camera")) {
				Map<String, Object> cam = new LinkedHashMap<>();
				for (Map.Entry<String, String> e : Http.fields(line, 2).entrySet()) {
					cam.put(e.getKey(), Http.value(e.getValue()));
				}
				cameras.computeIfAbsent(words[1], k -> new ArrayList<>()).add(cam);
			} else if (words[0].equals("alarm")) {
				Map<String, String> f = Http.fields(line, 2);
				f.put("user", words[1]);
				alarms.add(f);
			} else if (words[0].equals("version")) {
				version = Http.fields(line, 1);
			}
		}
	}

	public void start(Path keyStore, char[] password) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore.toFile())) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), base.getPort()), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (RuntimeException e) {
				Http.reply(ex, 500, String.valueOf(e));
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = Http.query(ex);
		String path = ex.getRequestURI().getPath();
		if (path.endsWith("/webapp/api/client.php")) {
			Http.reply(ex, 200, Http.json(client(q)));
		} else if (path.endsWith("/webapp/api/verifycode.php") && codes.containsKey(q.get("sid"))) {
			Http.reply(ex, 200, "image/png", picture(codes.get(q.get("sid"))));
		} else if (path.endsWith("/upbin/api.php")) {
			Map<String, Object> out = new LinkedHashMap<>();
			boolean newer = version != null && compare(version.get("name"), q.getOrDefault("version", "")) > 0;
			out.put("error", newer ? 1 : 0);
			if (newer) {
				Map<String, Object> data = new LinkedHashMap<>();
				data.put("html", base.resolve("upbin/files/" + version.get("page")).toString());
				data.put("bin", base.resolve("upbin/files/" + version.get("apk")).toString());
				out.put("data", data);
			}
			Http.reply(ex, 200, Http.json(out));
		} else if (path.startsWith("/upbin/files/") && version != null
				&& (path.endsWith("/" + version.get("page")) || path.endsWith("/" + version.get("apk")))) {
			Path file = dir.resolve(path.substring(path.lastIndexOf('/') + 1));
			Http.reply(ex, 200, file.toString().endsWith(".html") ? "text/html; charset=utf-8"
					: "application/vnd.android.package-archive", Files.readAllBytes(file));
		} else {
			Http.reply(ex, 404, "");
		}
	}

	private Map<String, Object> client(Map<String, String> q) {
		Map<String, Object> out = new LinkedHashMap<>();
		String act = q.getOrDefault("act", "");
		if (act.equals("login")) {
			String user = q.get("username");
			int failed = failures.getOrDefault(user, 0);
			String sid = q.get("sid");
			boolean codeOk = sid != null && q.get("code") != null && q.get("code").equals(codes.get(sid));
			if (failed >= 3 && !codeOk) {
				sid = newSid(user);
				codes.put(sid, String.format("%04d", random.nextInt(10000)));
				out.put("result", -3);
				out.put("sid", sid);
			} else if (passwords.containsKey(user) && passwords.get(user).equals(q.get("password"))) {
				failures.remove(user);
				codes.remove(sid);
				out.put("result", 0);
				out.put("sid", newSid(user));
			} else {
				failures.put(user, failed + 1);
				out.put("result", -1);
			}
			return out;
		}
		String user = sidUser.get(q.get("sid"));
		if (user == null) {
			out.put("result", -2);
			return out;
		}
		List<Object> data = new ArrayList<>();
		if (act.equals("getobjs")) {
			data.addAll(cameras.getOrDefault(user, List.of()));
		} else if (act.equals("getalarm") || act.equals("getalarm_file") || act.equals("getalarms")) {
			for (Map<String, String> a : alarms) {
				boolean match = a.get("user").equals(user) && (act.equals("getalarms")
						|| (act.equals("getalarm") && a.get("obj_id").equals(q.get("obj_id")))
						|| (act.equals("getalarm_file") && a.get("aid").equals(q.get("aid"))));
				if (match) {
					Map<String, Object> item = new LinkedHashMap<>();
					a.forEach((k, v) -> item.put(k, Http.value(v)));
					item.remove("user");
					data.add(item);
				}
			}
		}
		out.put("result", 0);
		out.put("data", data);
		return out;
	}

	private String newSid(String user) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sidUser.put(sid, user);
		return sid;
	}

	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int num(String s) {
		return s.matches("\\d+") ? Integer.parseInt(s) : 0;
	}

	private static byte[] picture(String digits) throws IOException {
		BufferedImage im = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 40);
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
		g.drawString(digits, 12, 30);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		return out.toByteArray();
	}
}
