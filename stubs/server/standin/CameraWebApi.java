/*
 * Stand-in for the cameras' own web API (the *.cgi pages CgiNetUtils and the settings pages call
 * at http://host:port/). One loopback listener per "camera" line of the cameras' data file (the
 * file the native camera library stand-in reads too); every call checks user and pwd.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CameraWebApi {
	private static final String[] PARAMS = { "brightness=128", "contrast=128", "hue=128", "saturation=128",
			"sharpness=128", "flip=0", "resolution=0", "stream1_codec=0", "stream1_resolution=0", "stream2_codec=0",
			"stream2_resolution=1", "stream3_codec=0", "stream3_resolution=2", "stream4_codec=0",
			"stream4_resolution=3", "alarm_motion_armed=0", "alarm_motion_sensitivity=5", "alarm_input_armed=0",
			"alarm_sound_armed=0", "wifi_enable=0", "wifi_ssid=" };
	private static final String[] PROPERTIES = { "brightness_min=0", "brightness_max=255", "brightness_default=128",
			"contrast_min=0", "contrast_max=255", "contrast_default=128", "hue_min=0", "hue_max=255",
			"hue_default=128", "saturation_min=0", "saturation_max=255", "saturation_default=128",
			"sharpness_min=0", "sharpness_max=255", "sharpness_default=128", "flip_min=0", "flip_max=3",
			"flip_default=0", "mic=1", "speaker=1", "ptz=1", "wireless=1", "sensor=1", "max_streams_number=4",
			"resolution_capability=7", "temperature=1", "humidity=0" };

	/** One camera of the data file and what it was told since. */
	public static class Camera {
		public final Map<String, String> def;
		public final List<Map<String, Object>> wifi = new ArrayList<>();
		public final List<Map<String, Object>> records = new ArrayList<>();
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, Integer> music = new LinkedHashMap<>();
		public boolean rebooted;

		Camera(Map<String, String> def) {
			this.def = def;
			for (String p : PARAMS) {
				params.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
			}
			params.put("id", def.get("id"));
			params.put("alias", def.get("name"));
			music.put("playing", 0);
			music.put("track", 1);
			music.put("volume", 5);
			music.put("led_night", 0);
		}
	}

	public final Map<String, Camera> cameras = new LinkedHashMap<>();
	private final List<HttpServer> servers = new ArrayList<>();

	public CameraWebApi(Path dataFile) throws IOException {
		for (String line : Files.readAllLines(dataFile)) {
			String[] words = line.trim().split("\\s+");
			if (words[0].equals("camera")) {
				Map<String, String> def = Http.fields(line, 1);
				cameras.put(def.get("id"), new Camera(def));
			} else if ((words[0].equals("wifi") || words[0].equals("record")) && cameras.containsKey(words[1])) {
				Map<String, Object> item = new LinkedHashMap<>();
				for (Map.Entry<String, String> e : Http.fields(line, 2).entrySet()) {
					item.put(e.getKey(), Http.value(e.getValue()));
				}
				Camera cam = cameras.get(words[1]);
				(words[0].equals("wifi") ? cam.wifi : cam.records).add(item);
			}
		}
	}

	public void start() throws IOException {
		for (Camera cam : cameras.values()) {
			HttpServer server = HttpServer.create(
					new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(cam.def.get("port"))), 0);
			server.createContext("/", ex -> handle(cam, ex));
			server.start();
			servers.add(server);
		}
	}

	public void stop() {
		for (HttpServer s : servers) {
			s.stop(0);
		}
	}

	private void handle(Camera cam, HttpExchange ex) throws IOException {
		Map<String, String> q = Http.query(ex);
		String page = ex.getRequestURI().getPath().substring(1);
		if (!cam.def.get("user").equals(q.get("user")) || !cam.def.get("pwd").equals(q.get("pwd"))) {
			Http.reply(ex, 401, "{\"error\":-14}");
			return;
		}
		String reply;
		synchronized (cam) {
			reply = answer(cam, page, q);
		}
		Http.reply(ex, reply == null ? 404 : 200, reply == null ? "" : reply);
	}

	private String answer(Camera cam, String page, Map<String, String> q) {
		Map<String, Object> out = new LinkedHashMap<>();
		switch (page) {
		case "check_user.cgi":
			out.put("error", 0);
			break;
		case "wifi_scan.cgi":
			// a camera that sees no network answers with an error
			out.put("error", cam.wifi.isEmpty() ? -1 : 0);
			out.put("ap", cam.wifi);
			break;
		case "set_params.cgi":
			for (Map.Entry<String, String> e : q.entrySet()) {
				if (!List.of("user", "pwd", "json", "save", "reboot").contains(e.getKey())) {
					cam.params.put(e.getKey(), e.getValue());
				}
			}
			cam.rebooted |= "1".equals(q.get("reboot"));
			out.put("error", 0);
			break;
		case "get_params.cgi":
			for (Map.Entry<String, String> e : cam.params.entrySet()) {
				out.put(e.getKey(), Http.value(e.getValue()));
			}
			break;
		case "get_properties.cgi":
			for (String p : PROPERTIES) {
				out.put(p.substring(0, p.indexOf('=')), Http.value(p.substring(p.indexOf('=') + 1)));
			}
			out.put("model", Http.value(cam.def.get("model")));
			break;
		case "search_record.cgi":
			long now = System.currentTimeMillis() / 1000;
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> r : cam.records) {
				Map<String, Object> copy = new LinkedHashMap<>(r);
				copy.put("start_time", at(now, r.get("start")));
				copy.put("end_time", at(now, r.get("end")));
				copy.remove("start");
				copy.remove("end");
				list.add(copy);
			}
			out.put("record", list);
			break;
		case "del_record.cgi":
			out.put("error", cam.records.removeIf(r -> r.get("name").equals(q.get("name"))) ? 0 : -17);
			break;
		case "music_ctrl.cgi":
			for (Map.Entry<String, String> e : q.entrySet()) {
				int v = e.getValue().matches("-?\\d+") ? Integer.parseInt(e.getValue()) : 0;
				switch (e.getKey()) {
				case "play":
					cam.music.put("playing", 1);
					break;
				case "stop":
					cam.music.put("playing", 0);
					break;
				case "up":
					cam.music.put("track", Math.max(1, cam.music.get("track") - 1));
					break;
				case "down":
					cam.music.put("track", cam.music.get("track") + 1);
					break;
				case "volume":
					cam.music.put("volume", Math.max(0, Math.min(10, cam.music.get("volume") + v)));
					break;
				case "led_night":
					cam.music.put("led_night", v);
					break;
				default:
				}
			}
			out.putAll(cam.music);
			break;
		case "read_comm.cgi":
			return "170,85,83,6," + cam.def.get("spo2") + "," + cam.def.get("pulse")
					+ ",0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,170,85";
		default:
			return null;
		}
		return Http.json(out);
	}

	/** A record time of the data file: seconds since 1970, or back from now when negative. */
	private static long at(long now, Object t) {
		long v = ((Number) t).longValue();
		return v < 0 ? now + v : v;
	}
}
