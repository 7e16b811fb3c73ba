package com.pelrofen.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.sdk.CommonUtil;
import com.pelrofen.sdk.ProperTies;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

/**
 * Base of the SDK: the licence check that must grant the app key before the engine starts, and
 * HTTPS requests to the SDK's servers, whose addresses come from urlconfig.properties.
 */
public class BaseSDK
{
	private static final String TAG = "BaseSDK";

	/**
	 * Property keys of the servers, by API index: 0 the licence server, 1 the recognition server.
	 */
	private static final String[] APILIST = { "auth_url", "bcr_cn_url" };

	/**
	 * The licence server answers a code in its body: 0 grants, anything else refuses (see
	 * CommonUtil.commentMsg). 204 is recorded when it gives no answer.
	 */
	private static final int CODE_GRANTED = 0;
	private static final int CODE_NO_ANSWER = 204;

	private Context mSdkContext;

	/**
	 * Asks the licence server about the app key for this package and device; only a grant starts
	 * the engine with the template at dataPath. A refusal or no answer records the code and the
	 * server's answer in CommonUtil, logs them, and returns -1.
	 */
	public int initIDCardScan(Context context, String dataPath, String appKey,
			String serialNumber, String vendorId)
	{
		mSdkContext = context;
		String deviceId = getDeviceId(context);
		String uri = "/auth?key=" + urlencode(appKey) + "&package="
				+ urlencode(context.getPackageName()) + "&client_id="
				+ urlencode(deviceId) + "&vendor_id=" + urlencode(vendorId);
		int code = CODE_NO_ANSWER;
		try
		{
			operation(uri, new ResponseHandler()
			{
				public void onResponseOk(HttpsURLConnection conn, int status)
						throws RequestException
				{
					try
					{
						CommonUtil.webLoginfo = getBody(conn.getInputStream());
					} catch (IOException e)
					{
						throw new RequestException(status, e);
					}
				}
			}, 0, 3000);
			code = Integer.parseInt(CommonUtil.webLoginfo.trim());
		} catch (RequestException | NumberFormatException e)
		{
			Log.w(TAG, "licence check got no answer", e);
		}
		CommonUtil.code = code;
		if (code != CODE_GRANTED)
		{
			Log.e(TAG, CommonUtil.getPkgSigKeyLog(context, appKey));
			return -1;
		}
		return BCREngine.InitEngine(context, dataPath, appKey, serialNumber,
				vendorId, deviceId);
	}

	/**
	 * The server address of the API index.
	 */
	public String getAPI(int i)
	{
		return ProperTies.getPropertiesValue(APILIST[i], mSdkContext);
	}

	/**
	 * The middle 16 of the 32 lowercase hex digits of the text's MD5 (UTF-8).
	 */
	public static String toMD516(String s)
	{
		try
		{
			byte[] md5 = MessageDigest.getInstance("MD5").digest(
					s.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : md5)
			{
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.substring(8, 24);
		} catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Sends the request to the API's server and hands an HTTP 200 answer to the handler. Any other
	 * status, or a failure on the way, is thrown as RequestException. Blocks; call it off the main
	 * thread.
	 */
	protected void operation(String uri, ResponseHandler handler, int api,
			int timeout) throws RequestException
	{
		HttpsURLConnection conn = null;
		try
		{
			conn = (HttpsURLConnection) new URL(getAPI(api) + uri)
					.openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			handler.post(conn);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
			{
				throw new RequestException(code, null);
			}
			handler.onResponseOk(conn, code);
		} catch (IOException e)
		{
			throw new RequestException(0, e);
		} finally
		{
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * The id of this device for the SDK: made once, at random, and kept in the SDK's preferences.
	 */
	protected String getDeviceId(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(
				"pelrofen_sdk", Context.MODE_PRIVATE);
		String deviceId = preferences.getString("device_id", null);
		if (deviceId == null)
		{
			deviceId = UUID.randomUUID().toString();
			preferences.edit().putString("device_id", deviceId).apply();
		}
		return deviceId;
	}

	private static String urlencode(String s)
	{
		try
		{
			return URLEncoder.encode(s, "utf-8");
		} catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * What one request does with its connection.
	 */
	public abstract static class ResponseHandler
	{
		/**
		 * Called before the request is sent; by default it goes as a GET without a body.
		 */
		public void post(HttpsURLConnection conn) throws PostException
		{
		}

		public abstract void onResponseOk(HttpsURLConnection conn, int code)
				throws RequestException;

		/**
		 * The whole stream as UTF-8 text.
		 */
		public String getBody(InputStream in) throws IOException
		{
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer))
			{
				body.write(buffer, 0, n);
			}
			return body.toString("UTF-8");
		}
	}
}
