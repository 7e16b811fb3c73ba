/*
 * Loads key-value settings from the urlconfig.properties asset and looks up single keys in them. A
 * failed read is printed and yields an empty Properties, so a lookup then returns null.
 */
package com.pelrofen.sdk;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

public class ProperTies {
	
	public static  Properties getProperties(Context context)
	{
		Properties result = new Properties();
		
		// The asset is reopened, parsed and closed on every call.
		try (InputStream is = context.getAssets().open("urlconfig.properties")) {
			result.load(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static  String getPropertiesValue(String key,Context context)
	{
		String result = null;
		Properties properties = ProperTies.getProperties(context);
		result = properties.getProperty(key);
		// Logs every lookup, value included, under tag "TAG".
		Log.i("TAG", key+"="+result);
		return result;
	}
}
