/*
 * Client for the game box score service. Each public method builds a JSON request, hands it to the
 * RequestSender under a method name, and parses the JSON reply with org.json. URISyntaxException,
 * IOException and JSONException are all rethrown as ServiceException, so callers handle one
 * checked type. Writes (user creation and score submission) carry a timestamp and a token signed
 * from it, while reads send no token.
 */
package com.solbelor.api.score;

import com.solbelor.api.score.model.GameInfo;
import com.solbelor.api.score.model.RankEntry;
import com.solbelor.api.net.HttpRequestSender;
import com.solbelor.api.util.Signer;
import com.solbelor.api.RequestSender;
import com.solbelor.api.config.GameBoxConfig;
import com.solbelor.api.error.ServiceException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreClient {

	/**
	 * Shared instance built when the class loads, using GameBoxConfig's base URL.
	 */
	public static ScoreClient INSTANCE = new ScoreClient(new GameBoxConfig());

	protected GameBoxConfig config;

	protected RequestSender requester;

	protected ScoreClient(GameBoxConfig config) {
		this.config = config;
		try {
			requester = new HttpRequestSender(config);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	public void createGameUser(String userName, String labelName)
			throws ServiceException {
		try {
			JSONObject params = new JSONObject();
			// The timestamp is Date.toString() text in the device's default time zone, and the
			// token is derived from exactly this string.
			String timestamp = new Date().toString();
			String token = Signer.sign("", timestamp);
			params.put("username", userName);
			params.put("labelName", labelName);
			params.put("timestamp", timestamp);
			params.put("token", token);
			// The response is discarded; only a thrown exception signals failure.
			requester.request("creategameuser", params.toString());

		} catch (URISyntaxException e) {
			throw new ServiceException(e);
		} catch (IOException e) {
			throw new ServiceException(e);
		} catch (JSONException e) {
			throw new ServiceException(e);
		}
	}

	public void submitScore(String userName, String packageName, int score,
			String country, String imei) throws ServiceException {
		try {
			JSONObject params = new JSONObject();
			String timestamp = new Date().toString();
			String token = Signer.sign("", timestamp);
			params.put("imei", imei);
			params.put("timestamp", timestamp);
			params.put("token", token);
			params.put("userName", userName);
			params.put("packageName", packageName);
			params.put("score", score);
			// dateTime is epoch milliseconds, separate from the text timestamp used for the token.
			params.put("dateTime", System.currentTimeMillis());
			// The country argument is sent under the key locale.
			params.put("locale", country);

			requester.request("submitgamescore", params.toString());

		} catch (URISyntaxException e) {
			throw new ServiceException(e);
		} catch (IOException e) {
			throw new ServiceException(e);
		} catch (JSONException e) {
			throw new ServiceException(e);
		}
	}

	public List<GameInfo> getGameList() throws ServiceException {
		List<GameInfo> result = new LinkedList<GameInfo>();
		try {
			// Sends an empty body; the reply must be an object with a results array.
			String response = requester.request("getgamelist", "");
			JSONObject object_Result = new JSONObject(response);
			JSONArray jsonResults = object_Result.getJSONArray("results");
			for (int i = 0; i < jsonResults.length(); i++) {
				JSONObject object = jsonResults.getJSONObject(i);
				GameInfo gameInfo = new GameInfo();
				// Every key below is required: a missing or mistyped field in any entry throws
				// JSONException, so one bad entry fails the whole list instead of being skipped.
				gameInfo.labelName = object.getString("labelName");
				gameInfo.packageName = object.getString("packageName");
				gameInfo.iconLink = object.getString("iconLink");
				gameInfo.downloadUrl = object.getString("downloadURI");
				gameInfo.description = object.getString("desc");
				gameInfo.hot = object.getBoolean("isHot");
				gameInfo.own = object.getBoolean("isOwn");
				gameInfo.downloadCount = object.getInt("downloadCnt");
				gameInfo.clickCount = object.getInt("clickCnt");
				result.add(gameInfo);
			}
			// An empty results array yields an empty list, not an exception.
			return result;
		} catch (URISyntaxException e) {
			throw new ServiceException(e);
		} catch (IOException e) {
			throw new ServiceException(e);
		} catch (JSONException e) {
			throw new ServiceException(e);
		}
	}

	public int getRank(String packageName, int score) throws ServiceException {
		try {
			JSONObject object_Request = new JSONObject();
			object_Request.put("packageName", packageName);
			object_Request.put("score", score);
			String response = requester.request("getrank",
					object_Request.toString());
			JSONObject object_Result = new JSONObject(response);
			// Throws, wrapped as ServiceException, if the reply has no rank convertible to int.
			return object_Result.getInt("rank");
		} catch (URISyntaxException e) {
			throw new ServiceException(e);
		} catch (IOException e) {
			throw new ServiceException(e);
		} catch (JSONException e) {
			throw new ServiceException(e);
		}
	}

	public List<RankEntry> getTopScores(String packageName, int num, int offset)
			throws ServiceException {
		List<RankEntry> result = new LinkedList<RankEntry>();
		try {
			JSONObject object_Request = new JSONObject();
			// The package name goes out under gameName here, though getRank and the returned
			// entries use packageName.
			object_Request.put("gameName", packageName);
			// num is sent as length and offset is passed unchanged; neither is checked for
			// negative values.
			object_Request.put("length", num);
			object_Request.put("offset", offset);
			String response = requester.request("getgametopscores",
					object_Request.toString());
			JSONObject object_Result = new JSONObject(response);
			JSONArray jsonResults = object_Result.getJSONArray("results");
			for (int i = 0; i < jsonResults.length(); i++) {
				JSONObject object = jsonResults.getJSONObject(i);
				RankEntry rankEntry = new RankEntry();
				rankEntry.userName = object.getString("userName");
				rankEntry.packageName = object.getString("packageName");
				rankEntry.score = object.getInt("score");
				// dateTime is read as a long, so it can hold epoch milliseconds like those
				// submitScore sends.
				rankEntry.dateTime = object.getLong("dateTime");
				rankEntry.locale = object.getString("locale");
				result.add(rankEntry);
			}
			return result;
		} catch (URISyntaxException e) {
			throw new ServiceException(e);
		} catch (IOException e) {
			throw new ServiceException(e);
		} catch (JSONException e) {
			throw new ServiceException(e);
		}
	}
}
