/*
 * Small string helpers. getName returns the last path segment of a URL or path. getSSID and
 * setSSID remove or add the double quotes around a network name.
 */
package com.tortador.f25.util;

import android.util.Log;

import java.io.File;

public class StringUtil {

	private static final String TAG = "StringUtil";
	
	public static String getName(String url)
	{

	    // With no separator, lastIndexOf gives -1 and the whole string is returned. For example,
	    // "a/b.png" gives "b.png".
	    int filePosi=url.lastIndexOf(File.separator);
	    return url.substring(filePosi+1,url.length());
	}
	
	public static String getSSID(String ssid)
	{
		if (ssid.length()>=2)
		{
			Log.e(TAG, ssid.substring(ssid.length()-1, ssid.length()));
			Log.d(TAG, ssid.substring(0,1));
			// Quotes are removed only when both ends are quotes: "\"net\"" becomes "net", while
			// "\"net" is returned unchanged.
			if(ssid.substring(0,1).equals("\"")&&ssid.substring(ssid.length()-1, ssid.length()).equals("\""))
			{
				Log.d(TAG, "substring:"+ssid);
				ssid=ssid.substring(1, ssid.length()-1);
			}
			Log.i(TAG, ssid);

		}
		return ssid;
	}
	
	public static String setSSID(String str)
	{
		if (str.length()>=2)
		{
			Log.d(TAG, str.substring(0,1));
			// Quotes are added only when neither end is a quote, so a string quoted at just one
			// end is left as is.
			if(!str.substring(0,1).equals("\"")&&!str.substring(str.length()-1, str.length()).equals("\""))
			{
				Log.d(TAG, "substring:"+str);
				str="\""+str+"\"";
			}
			Log.i(TAG, str);

		}
		else
		{
			// A one-character string is always wrapped, so "a" becomes "\"a\"".
			str="\""+str+"\"";
		}
	return str;	
	}

}
