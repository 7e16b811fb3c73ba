/*
 * Drives business-card recognition through BCREngine and, when a region is set, posts a scaled
 * copy of the image to a remote service for a more precise vCard result. One eagerly created
 * instance holds the context, temp directory, device id and region code that InitEngine sets, so
 * InitEngine must run before RecognizeCard. RecognizeCard recognizes locally and reports through
 * ResultCallback. It then writes a scaled image to the temp directory, optionally starts a worker
 * thread that uploads it and optionally runs image processing on it. Finally it waits for the
 * worker and deletes the scaled file.
 */
package com.pelrofen.sdk;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.pelrofen.base.BaseSDK;
import com.pelrofen.base.PostException;
import com.pelrofen.base.RequestException;
import com.pelrofen.nativelib.BCREngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class BCRSDK extends BaseSDK
{
	private Context mContext;

	/**
	 * Created when the class loads; getInstance returns this instance, so every caller shares its
	 * fields.
	 */
	static BCRSDK sBCRSDK = new BCRSDK();

	public static BCRSDK getInstance()
	{
		return sBCRSDK;
	}

	private BCRSDK()
	{
	}

	private OnUpdateCallback mOnUpdateCallback;

	private File mTmpDir;

	int type_of_report = 0;
	/**
	 * Passed to initIDCardScan and sent as vendor_id in the precise-query URL.
	 */
	String vendorId = "Nimbus";
	/**
	 * Filled by InitEngine from getDeviceId and sent as client_id in the precise query.
	 */
	String deviceId = null;

	/**
	 * Stores the context, then delegates with a null serial number.
	 */
	public int InitEngine(Context context, File tmpDir, String key, String dataPath,
			OnUpdateCallback callback, boolean en)
	{
		mContext = context;
		return InitEngine(context, tmpDir, key, null, dataPath, callback, en);
	}

	/**
	 * Returns -1 without initializing anything when dataPath is null; otherwise returns the code
	 * from initIDCardScan. The region code is chosen here: en forces 0, the first BAPILIST entry,
	 * while otherwise getRegionCode may yield -1, which turns off both the precise query and the
	 * regional API lookup.
	 */
	public int InitEngine(Context context, File tmpDir, String key,
			String serialNumber, String dataPath, OnUpdateCallback callback, boolean en)
	{
		this.mContext = context;
		this.mTmpDir = tmpDir;
		this.mOnUpdateCallback = callback;
		this.deviceId = getDeviceId(context);

		int result = -1;
		if (dataPath != null)
		{

			Log.d("getversion:", "" + BCREngine.GetVersion());

			int status = 0;
			Log.d("InitEngine", "" + status);
			int j = super.initIDCardScan(context, dataPath, key, serialNumber,
					vendorId);

			Log.d("InitEngine", "" + j);
			result = j;
			// The update check runs only when a callback was given.
			if (this.mOnUpdateCallback != null)
			{
				this.checkSDKUpdate();
			}
			if (en)
			{
				currentRegionCode = 0;
			} else
			{
				currentRegionCode = getRegionCode();
			}

		}
		return result;
	}

	void checkSDKUpdate()
	{
	}

	public interface OnUpdateCallback
	{

	}

	public static interface ResultCallback
	{
		/**
		 * 
		 * @param retcode
		 *            图像处理返回结果，小于0表示图像处理失败。
		 * @param imagePath
		 *            图像处理后图片的绝对路径。若图像处理失败，则为null。
		 */
		boolean onImageProcessed(int retcode, String imagePath);

		/**
		 * 
		 * @param retcode
		 *            识别返回结果。小于0代表错误码。
		 * @param contacts
		 *            识别结果。
		 */
		boolean onRecognize(int retcode, ContactInfo contacts);

		/**
		 * 
		 * @param retcode
		 *            0代表成功，-1代表没有得到结果。
		 * @param contacts
		 *            精确识别结果，失败时为null。
		 */
		boolean onReceivePrecisedResult(int retcode, ContactInfo contacts);
	}

	/**
	 * Only API index 1 is regional: with a region set and a context stored, it returns the value
	 * ProperTies gives for that region's BAPILIST key, e.g. region 3 reads bcr_eu_url. Every other
	 * case falls back to BaseSDK.
	 */
	@Override
	public String getAPI(int i)
	{
		if (currentRegionCode == -1)
		{
			return super.getAPI(i);
		} else if (i == 1)
		{
			String apiKey = BAPILIST[currentRegionCode];
			Log.d("currentRegionCode", apiKey);
			if (mContext != null)
			{
				Log.d("currentRegionCode", "," + "coming");
				return ProperTies.getPropertiesValue(apiKey, mContext);
			}
		}
		return super.getAPI(i);

	}

	/**
	 * 
	 * @param sImageFile
	 *            图片路径
	 * @param rgidx
	 *            识别语言，传给BCREngine.SetLanguage
	 * @param bImageProcessFlag
	 *            是否进行图像处理
	 * @param bRegisterFeaThread
	 *            是否开启精确识别线程
	 * @param resultCallback
	 *            结果回调，可为null
	 * @return 识别失败时返回错误码，否则返回0
	 */
	public int RecognizeCard(String sImageFile, int[] rgidx,
			boolean bImageProcessFlag, boolean bRegisterFeaThread,
			ResultCallback resultCallback)
	{
		BCREngine.SetLanguage(rgidx);
		BCREngine.Result result = BCREngine.RecognizeCard(sImageFile);

		int retcode = result.getResultCode();
		int orientation = result.getRotateAngle();

		// onRecognize fires even when retcode is negative, with a ContactInfo built from the
		// failed result; only after that does a negative code end the method, before any file
		// work.
		if (resultCallback != null)
		{
			ContactInfo contacts = new ContactInfo(result);
			resultCallback.onRecognize(result.getResultCode(), contacts);
		}
		if (retcode < 0)
			return retcode;

		// The scaled copy always uses this one fixed name, and both the upload and ImageProcess
		// read it.
		String sImageScaleOutputPath = this.mTmpDir.getAbsolutePath()
				+ "/scaled.jpg";
		// Scaling runs if either follow-up is requested, since both read the scaled file.
		if (bRegisterFeaThread || bImageProcessFlag)
		{
			int[] wh = getImageSize(sImageFile);
			// Caps the longer side at 1024 pixels without enlarging: a 4000x3000 image gives
			// 1024/4000 = 0.256, while an 800x600 image gives 1.28, clamped to 1.
			float fResizeScale = 1024f / Math.max(wh[0], wh[1]);
			if (fResizeScale > 1)
				fResizeScale = 1;

			// Rotates by the complement of the detected angle, e.g. a rotateAngle of 90 gives 270
			// degrees; output quality is 70.
			int nRotateDegree = 360 - orientation;
			int nQualityScale = 70;
			int code = BCREngine.ScaleImage(sImageFile, nRotateDegree,
					fResizeScale, nQualityScale, sImageScaleOutputPath);
		}

		Thread registerFeaThread = null;
		// The worker is null when no region is set; then no precise callback arrives and nothing
		// is joined.
		if (bRegisterFeaThread)
		{
			registerFeaThread = queryPrecisedResult(sImageScaleOutputPath,
					resultCallback);
		}

		// Processing reads the scaled copy, not the original, and names its output after the
		// original file; the callback gets null as the path when the code is negative.
		if (bImageProcessFlag)
		{
			File f = new File(sImageFile);
			String sProcessedImageOutputPath = this.mTmpDir.getAbsolutePath()
					+ "/" + f.getName();
			int code = BCREngine.ImageProcess(sImageScaleOutputPath,
					sProcessedImageOutputPath);
			if (resultCallback != null)
				resultCallback.onImageProcessed(code,
						code < 0 ? null : sProcessedImageOutputPath);
		}

		// Waits for the upload before deleting the scaled file it reads. An interrupt is passed
		// on, and the file is then left to the upload.
		if (registerFeaThread != null)
			try
			{
				registerFeaThread.join();
			} catch (InterruptedException e)
			{
				e.printStackTrace();
				Thread.currentThread().interrupt();
				return 0;
			}
		// Deletes the scaled copy once nothing reads it; if neither flag was set, no copy was
		// written and exists() is false.
		File fScaled = new File(sImageScaleOutputPath);
		if (fScaled.exists())
			fScaled.delete();
		return 0;
	}

	/**
	 * Property keys indexed by currentRegionCode 0 to 3, matching the values InitEngine and
	 * getRegionCode assign.
	 */
	String[] BAPILIST =
	{ "bcr_cn_url", "bcr_jp_url", "bcr_us_url", "bcr_eu_url", };

	/**
	 * -1 means no region: getAPI uses the BaseSDK API, and no precise query is sent.
	 */
	int currentRegionCode = -1;

	/**
	 * With inJustDecodeBounds set, decodeFile only reads the image header into options, so the
	 * width and height come back without a bitmap being allocated.
	 */
	private int[] getImageSize(String imagePath)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options); // 此时返回bm为空
		return new int[] { options.outWidth, options.outHeight };

	}

	/**
	 * Maps the default locale's country: US gives 2, JP gives 1, and any country in EuroList gives
	 * 3 (e.g. FR gives 3); anything else, including an empty country, gives -1. It never returns
	 * 0, so only InitEngine's en flag selects 0.
	 */
	private int getRegionCode()
	{
		String country = Locale.getDefault().getCountry();
		final String[] EuroList =
		{ "AT", "BE", "BG", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR",
				"HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
				"RO", "SK", "SI", "ES", "SE", "GB", "NO", "IS", "LI", };
		if ("US".equalsIgnoreCase(country))
			return 2;
		else if ("JP".equalsIgnoreCase(country))
			return 1;
		else
		{
			for (String code : EuroList)
			{
				if (code.equalsIgnoreCase(country))
					return 3;
			}
		}
		return -1;

	}

	// run in sub thread
	Thread queryPrecisedResult(final String imagepath,
			final ResultCallback resultCallback)
	{
		// Returns null without starting a thread when no region is set.
		if (currentRegionCode == -1) {
			return null;
		}
		Thread thread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{

				// The callback receives 0 with contacts only when the response body is non-empty;
				// an empty or null body or any exception leaves -1 and null. The callback runs on
				// this worker thread, not on the caller's.
				int code = -1;
				ContactInfo contacts = null;
				try
				{

					String vcfStr = queryPrecisedResult(imagepath);
					if (!TextUtils.isEmpty(vcfStr))
					{
						ContactInfo.Builder builder = new ContactInfo.Builder();
						builder.appendVcf(vcfStr);
						contacts = builder.create();
						code = 0;
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				if (resultCallback != null)
					resultCallback.onReceivePrecisedResult(code, contacts);

			}
		});
		thread.start();
		return thread;
	}

	/**
	 * Appends a fixed suffix before hashing with BaseSDK.toMD516; the result forms the second half
	 * of the request key.
	 */
	private String encrypt(String s)
	{
		return BaseSDK.toMD516(s + "<API_SALT>");
	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the catch does not run in practice;
	 * if it did, the raw string would be returned.
	 */
	private String urlencode(String s)
	{
		try
		{
			return URLEncoder.encode(s, "utf-8");
		} catch (UnsupportedEncodingException e)
		{
			// cannot happen
			e.printStackTrace();
		}
		return s;
	}

	final String queryPrecisedResult(final String imagePath) throws RequestException
	{
		// For a Unix time of T seconds, the key is T-encrypt(T), so the hash changes with every
		// second.
		String timestamp = (System.currentTimeMillis() / 1000) + "";
		String key = timestamp + "-" + encrypt(timestamp);
		String clientId = deviceId;

		// A one-element array lets the anonymous handler hand the body back; it stays null unless
		// onResponseOk stores one.
		final String[] retval = new String[1];
		String uri = "/BCR_VCF3?account=YOUR_ACCOUNT_ID" + "&key=" + urlencode(key)
				+ "&client_id=" + urlencode(clientId) + "&client_app="
				+ urlencode("CamCardSDK@" + "1.0.10.20161110") + "&vendor_id="
				+ urlencode(vendorId) + "&dps=" + "1";
		ResponseHandler handler = new ResponseHandler()
		{

			public void onResponseOk(HttpsURLConnection conn, int code)
					throws RequestException
			{
				try
				{
					// An IOException here leaves retval null, which the worker thread treats like
					// an empty body and reports as -1.
					retval[0] = getBody(conn.getInputStream());
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			// Calls the inherited post first, then switches to POST and streams the image file as
			// the request body in 1024-byte chunks. Any failure is wrapped in a PostException with
			// code 0, and the input stream is closed in every case.
			public void post(HttpsURLConnection conn) throws PostException
			{
				super.post(conn);

				File f = new File(imagePath);
				FileInputStream fis = null;
				try
				{
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					OutputStream out = conn.getOutputStream();
					fis = new FileInputStream(f);

					byte[] bytes = new byte[1024];
					int count = 0;
					while ((count = fis.read(bytes)) != -1)
					{
						out.write(bytes, 0, count);
					}
					out.close();
				} catch (Exception e)
				{
					e.printStackTrace();
					throw new PostException(0, e);
				} finally
				{
					if (fis != null)
						try
						{
							fis.close();
						} catch (IOException e)
						{
							e.printStackTrace();
						}
				}
			}

		};

		operation(uri, handler, 1, 3000);
		return retval[0];
	}

}
