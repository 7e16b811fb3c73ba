/*
 * Static helpers for licensing diagnostics: they map init codes to messages and build a report of
 * package name, signing-certificate MD5, app key and the last init outcome. The report is written
 * to a log file on external storage. webLoginfo and code are shared static state that
 * getPkgSigKeyLog reads, so they must be set before the call to appear in the report.
 */
package com.pelrofen.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.text.TextUtils;

import com.pelrofen.base.AppKeyUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Calendar;

public class CommonUtil {

	public static final String DIR_LOG_RESULT = Environment
			.getExternalStorageDirectory() + "/NimbusLog/";
	public static String webLoginfo = "";
	/**
	 * -100 marks that no init code is recorded; while it holds, getPkgSigKeyLog omits the code
	 * lines.
	 */
	public static int code = -100;

	static String sVendorId = "Nimbus";

	/**
	 * Each byte becomes two uppercase hex digits; masking with 0x0f drops the sign extension, so
	 * byte 0xAF (-81) gives A then F.
	 */
	private static String byteArrayToHex(byte[] bytes) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
				'B', 'C', 'D', 'E', 'F' };
		StringBuilder sb = new StringBuilder();

		for (byte b : bytes) {
			sb.append(hexDigits[(b >> 4) & 0x0f]);
			sb.append(hexDigits[b & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * Returns null for any code not listed; several codes share a message, e.g. -1 and 102.
	 */
	public static String commentMsg(int i) {
		String msg = null;
		switch (i) {
		case 0:
			msg = "初始化成功";
			break;
		case -1:
			msg = "AppKEY错误";
			break;
		case -2:
			msg = "包名有误";
			break;
		case -3:
			msg = "超过时间限制";
			break;
		case 201:
			msg = "签名有误";
			break;
		case 202:
			msg = "其他错误";
			break;
		case 203:
			msg = "服务器错误";
			break;
		case 204:
			msg = "网络错误";
			break;
		case 205:
			msg = "包名/签名错误";
			break;
		case 103:
			msg = "超过时间限制";
			break;
		case 104:
			msg = "达到设备限制";
			break;
		case 102:
			msg = "AppKEY错误";
			break;
		case 101:
			msg = "包名有误";
			break;

		default:
			break;
		}
		return msg;

	}

	public static String getPkgSigKeyLog(Context context, String appKey) {
		StringBuffer msg = new StringBuffer();
		// get package name
		String packageName = context.getPackageName();

		// get signature
		String sign = getSignature(context, packageName);

		msg.append("请将下面日志发送给Nimbus技术支持：");
		msg.append(packageName == null ? ""
				: ("Pkg:" + packageName + "\n"));
		msg.append(sign != null ? ("Sig:" + sign + "\n") : "");
		msg.append("Appkey:" + appKey + "\n");
		// The expiry date is looked up only for keys of at least 26 characters.
		if (appKey.length() >= 26) {
			msg.append("ExpireDate:" + AppKeyUtil.getExpireDate(appKey) + "\n");
		}

		if (!TextUtils.isEmpty(webLoginfo)) {
			msg.append("web response:" + webLoginfo + "\n");
		}

		if (code != -100) {
			msg.append("init code:" + code + "\n");
			msg.append("init msg:" + commentMsg(code) + "\n");
		}

		// The report is also written to the log file, overwriting it; write failures are ignored
		// and the text is still returned.
		try {
			CommonUtil.writeEror_to_txt(msg.toString());
		} catch (IOException e) {

		}
		return msg.toString();
	}

	/**
	 * Returns the MD5 hex of the first signing certificate, or null when there is none or any step
	 * throws.
	 */
	private static String getSignature(Context context, String pkg) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(pkg,
					PackageManager.GET_SIGNATURES);
			Signature[] signatures = packageInfo.signatures;
			if (signatures.length == 0)
				return null;
			return stringMD5(signatures[0].toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String get_nowDate() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);// 获取年份
		int month = cal.get(Calendar.MONTH);// 获取月份
		int day = cal.get(Calendar.DATE);// 获取日
		// Calendar.MONTH counts from 0, hence month + 1; parts are not zero-padded, so the fifth
		// of March comes out as year-3-5.
		return String.valueOf(year) + "-" + String.valueOf(month + 1) + "-"
				+ String.valueOf(day);
	}

	private static String stringMD5(byte[] src) {
		try {
			MessageDigest md;
			md = MessageDigest.getInstance("MD5");

			md.update(src);
			byte[] md5 = md.digest();
			return byteArrayToHex(md5);
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * Creates the directory and the file on demand, then replaces the file's content with one
	 * timestamped line, since the writer opens with append false. Errors while writing are
	 * printed, while those from createNewFile or close propagate.
	 */
	public static void writeEror_to_txt(String msg) throws IOException {
		File outPutDir = new File(DIR_LOG_RESULT);
		if (!outPutDir.exists())
			outPutDir.mkdirs();
		File file = new File(DIR_LOG_RESULT + "NimbusLog.txt");
		if (!file.exists())
			file.createNewFile();

		FileWriter fileWriter = null;
		try {
			String text = "时间:" + get_nowDate() + "---error:";// 写入时间和error
			text += msg;
			fileWriter = new FileWriter(file, false);// true:在后面添加 false：不添加，清空txt内容
			fileWriter.write(text + "\r\n");

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fileWriter != null)
				fileWriter.close();
		}
	}

}
