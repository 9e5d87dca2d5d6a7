/*
 * Stand-in for the game's score server (the gamebox-server that GameBoxConfig's URL names), which
 * is not part of this project. It answers the five calls ScoreClient makes, each a POST of JSON to
 * /gamebox-server/<call>, from the scores it has been sent: it keeps every submitted score in
 * memory; ranks and top-score pages count each device's (imei's) best score per game. It listens
 * on 127.0.0.1 only; stubs/scoreserver/hosts points the URL's host name here.
 */
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
	private static final String PATH = "/gamebox-server/";

	/** Names of the calls received, in order. */
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private final List<JSONObject> scores = new ArrayList<JSONObject>();
	private HttpServer server;

	public static void main(String[] args) throws IOException {
		new ScoreServer().start(8080);
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String call = exchange.getRequestURI().getPath().substring(PATH.length());
				calls.add(call);
				String reply;
				try {
					reply = answer(call, read(exchange.getRequestBody()));
				} catch (JSONException e) {
					reply = null;
				}
				byte[] body = reply == null ? new byte[0] : reply.getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/json; charset=UTF-8");
				exchange.sendResponseHeaders(reply == null ? 400 : 200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The JSON reply to one call, or null for a call it does not know. */
	private synchronized String answer(String call, String request) throws JSONException {
		if (call.equals("creategameuser")) {
			return "{}";
		} else if (call.equals("submitgamescore")) {
			scores.add(new JSONObject(request));
			return "{}";
		} else if (call.equals("getgamelist")) {
			return "{\"results\":[]}";
		} else if (call.equals("getrank")) {
			JSONObject params = new JSONObject(request);
			int rank = 1;
			for (JSONObject best : bests(params.getString("packageName"))) {
				if (best.getInt("score") > params.getInt("score")) {
					rank++;
				}
			}
			return new JSONObject().put("rank", rank).toString();
		} else if (call.equals("getgametopscores")) {
			JSONObject params = new JSONObject(request);
			List<JSONObject> bests = bests(params.getString("gameName"));
			int from = Math.min(params.getInt("offset"), bests.size());
			int to = Math.min(from + params.getInt("length"), bests.size());
			JSONArray results = new JSONArray();
			for (JSONObject s : bests.subList(from, to)) {
				results.put(new JSONObject().put("userName", s.getString("userName"))
						.put("packageName", s.getString("packageName")).put("score", s.getInt("score"))
						.put("dateTime", s.getLong("dateTime")).put("locale", s.getString("locale")));
			}
			return new JSONObject().put("results", results).toString();
		}
		return null;
	}

	/** Each device's best score for the game, highest first; of equal scores the earlier comes first. */
	private List<JSONObject> bests(String packageName) throws JSONException {
		Map<String, JSONObject> best = new HashMap<String, JSONObject>();
		for (JSONObject s : scores) {
			JSONObject old = best.get(s.getString("imei"));
			if (s.getString("packageName").equals(packageName) && (old == null || s.getInt("score") > old.getInt("score"))) {
				best.put(s.getString("imei"), s);
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>(best.values());
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int byScore = b.optInt("score") - a.optInt("score");
				return byScore != 0 ? byScore : Long.compare(a.optLong("dateTime"), b.optLong("dateTime"));
			}
		});
		return list;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) >= 0) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}
}
