/*
 * Every endpoint method maps to a path under BASE_URL/api and goes through request, which builds a
 * UTF-8 form with gameid, username and the call's pairs, POSTs it and returns the body; post then
 * binds that body to the reply class with one shared Gson. Any IO error, non-200 status or
 * unparsable JSON becomes null, so callers check for null before reading fields. UConstants.init
 * must have run first: with BASE_URL null the URL text begins with "null", which URL rejects, and
 * the call returns null.
 */
package com.valnonor.sdk.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.CouponListResult;
import com.valnonor.sdk.domain.CouponMyListResult;
import com.valnonor.sdk.domain.DealResult;
import com.valnonor.sdk.domain.DeductionResult;
import com.valnonor.sdk.domain.FloatTrumpetResult;
import com.valnonor.sdk.domain.GiftReceiveResult;
import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.domain.GongLueResult;
import com.valnonor.sdk.domain.InitResult;
import com.valnonor.sdk.domain.LoginResult;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.domain.OrderResult;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.ServerResult;
import com.valnonor.sdk.domain.SystemMessageResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 平台服务器接口。请求是阻塞的，须在子线程调用；没有可用的回复时返回 null。
 * 每个请求都带上游戏id和当前登录的用户名。
 */
public class ApiClient {
	private static ApiClient instance;
	/**
	 * Gson instances can be shared across threads, so the singleton's background calls reuse this
	 * one.
	 */
	private final Gson gson = new Gson();

	private ApiClient() {
	}

	/**
	 * Synchronized so concurrent first calls from background threads still create a single
	 * instance.
	 */
	public static synchronized ApiClient getInstance(Context context) {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	public InitResult initSdk() {
		return post("init", InitResult.class);
	}

	public LoginResult login(String user, String password) {
		return post("login", LoginResult.class, "username", user, "password", password);
	}

	public ABCResult requestSmsCode(String type, String phone) {
		return post("sms", ABCResult.class, "type", type, "phone", phone);
	}

	public ABCResult changePassword(String code, String phone, String password) {
		return post("password", ABCResult.class, "code", code, "phone", phone, "password", password);
	}

	public ABCResult changeNickname(String nickname, String username) {
		// The nickname target goes out as trumpet, next to the username that request adds for the
		// logged-in account.
		return post("nickname", ABCResult.class, "nickname", nickname, "trumpet", username);
	}

	public FloatTrumpetResult getTrumpetList() {
		return post("trumpets", FloatTrumpetResult.class);
	}

	/** 注销账号，返回原始 JSON：{"code":..,"msg":..} */
	public String cancelAccount(String password) {
		return request("cancel", "password", password);
	}

	public CouponListResult getCouponList() {
		return post("coupons", CouponListResult.class);
	}

	public ABCResult receiveCoupon(String cid) {
		return post("coupon/receive", ABCResult.class, "cid", cid);
	}

	public CouponMyListResult getMyCoupons(String page) {
		return post("coupons/mine", CouponMyListResult.class, "page", page);
	}

	public DealResult getDealList(String page) {
		return post("deals", DealResult.class, "page", page);
	}

	public GongLueResult getGongLueList(String type, String page) {
		return post("guides", GongLueResult.class, "type", type, "page", page);
	}

	public MainfragmentResult getMainInfo() {
		return post("main", MainfragmentResult.class);
	}

	public ServerResult getServerList(String page, String status) {
		return post("servers", ServerResult.class, "page", page, "status", status);
	}

	public GiftResult getGiftList(String page, int type) {
		// The int type is sent as its decimal text, e.g. 2 becomes "2".
		return post("gifts", GiftResult.class, "page", page, "type", String.valueOf(type));
	}

	public GiftReceiveResult receiveGoldGift(String id) {
		return post("gift/gold", GiftReceiveResult.class, "id", id);
	}

	public GiftReceiveResult receiveWelfareGift(String id) {
		return post("gift/receive", GiftReceiveResult.class, "id", id);
	}

	public SystemMessageResult getSystemMessages(int page) {
		return post("messages", SystemMessageResult.class, "page", String.valueOf(page));
	}

	public ABCResult readSystemMessage(String id) {
		return post("message/read", ABCResult.class, "id", id);
	}

	public ResultCode submitIdentify(String json) {
		// The JSON text travels as the single form value data, URL-encoded like any other value.
		return post("identify", ResultCode.class, "data", json);
	}

	public DeductionResult getDeductionList() {
		return post("deductions", DeductionResult.class);
	}

	public OrderResult createOrder(String money) {
		return post("order", OrderResult.class, "money", money);
	}

	public OrderResult getOrderStatus(String orderId) {
		return post("order/status", OrderResult.class, "orderid", orderId);
	}

	private <T> T post(String path, Class<T> type, String... params) {
		String body = request(path, params);
		// request already folded every transport failure into null.
		if (body == null) {
			return null;
		}
		try {
			return gson.fromJson(body, type);
		} catch (JsonParseException e) {
			// JsonSyntaxException is a subclass, so malformed JSON and a shape that cannot bind
			// both return null.
			return null;
		}
	}

	/** 表单 POST 到 BASE_URL/api/path，params 为名、值交替；返回回复正文，失败时返回 null */
	private String request(String path, String... params) {
		// LinkedHashMap keeps insertion order, so the body lists gameid, username, then the pairs
		// in call order; a pair reusing one of those names replaces its value but keeps its place.
		Map<String, String> form = new LinkedHashMap<>();
		form.put("gameid", ValnonorSDKAppService.gameId);
		if (ValnonorSDKAppService.userInfo != null) {
			form.put("username", ValnonorSDKAppService.userInfo.username);
		}
		// params must hold name, value pairs; an odd count throws ArrayIndexOutOfBoundsException,
		// which the IOException catch does not cover.
		for (int i = 0; i < params.length; i += 2) {
			form.put(params[i], params[i + 1]);
		}
		HttpURLConnection conn = null;
		try {
			StringBuilder query = new StringBuilder();
			for (Map.Entry<String, String> entry : form.entrySet()) {
				// A null value drops the field entirely, so a null gameId, username or argument is
				// left out rather than sent as text.
				if (entry.getValue() == null) {
					continue;
				}
				if (query.length() > 0) {
					query.append('&');
				}
				// Only values are encoded; with gameid 7, username "a b" and page "2" the body is
				// gameid=7&username=a+b&page=2.
				query.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(UConstants.BASE_URL + "/api/" + path).openConnection();
			// 10 second connect and read limits; a timeout is a SocketTimeoutException, an
			// IOException, so the call returns null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(query.toString().getBytes(StandardCharsets.UTF_8));
			}
			// Any other status, including other 2xx codes, gives null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				// Reads in 4 KB chunks until end of stream and decodes the whole body once, so
				// multi-byte characters split across chunks stay intact.
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
				return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early returns.
				conn.disconnect();
			}
		}
	}
}
