/*
 * Java side of a native card-recognition library: loading the class loads the library, and the
 * static methods forward to native entry points. Callers set languages, then recognize an image
 * file into a Result whose ResultItem array and rotation angle the native code fills. ScaleImage
 * and ImageProcess read one image path and write another, returning an int code.
 */
package com.pelrofen.nativelib;

import android.content.Context;

import java.util.Arrays;

public class BCREngine
{
	public static class ResultItem
	{
		public String Content;
		public int AttrbStyle;
		public String[] extraData;
		public String toString()
		{
			return "ResultItem [AttrbStyle=" + AttrbStyle + ", Content="
					+ Content + "]\n";
		}

	}

	public static class Result
	{
		public int result;
		public ResultItem[] items;
		public byte[] feature;
		public int rotateAngle;

		public int getResultCode()
		{
			return result;
		}

		public int getRotateAngle()
		{
			return rotateAngle;
		}

		public String toString()
		{
			return "Result [rotateAngle=" + rotateAngle + ", items=\n"
					+ Arrays.toString(items) + ", result=" + result + "]";
		}

	}

	/**
	 * Runs once when the class is first used, so the native methods below are bound before any
	 * call; if the library cannot be loaded, class initialization fails.
	 */
	static
	{
		System.loadLibrary("BCREngine");
	}

	public static int InitEngine(Context context, String file, String appKey,
			String serialNumber, String vendorId, String deviceId)
	{
		return InitEngineByPath(context, file, appKey, serialNumber, vendorId,
				deviceId);

	}

	private static native int InitEngineByPath(Context context, String dataPath,
			String appKey, String serialNumber, String vendor_id,
			String device_id);

	public static native int SetLanguage(int languages[]);

	public static native String GetVersion();

	private static native int RecognizeCard(String sImagePath, Result res,
			int mode);

	/**
	 * Passes a fresh Result to the native overload in mode 1, then overwrites result with the
	 * native return code, so getResultCode reports that code whatever the native side wrote there.
	 */
	public static Result RecognizeCard(String sImagePath)
	{
		Result result = new Result();
		int ret = RecognizeCard(sImagePath, result, 1);
		result.result = ret;
		return result;
	}

	public static native int ScaleImage(String sInputCardPath,
			int nRotateDegree, float fResizeScale, int nQualityScale,
			String sOutputPath);

	public static native int ImageProcess(String sInputCardPath,
			String sOutputPath);
}
