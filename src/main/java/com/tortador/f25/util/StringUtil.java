package com.tortador.f25.util;

import android.util.Log;

import java.io.File;

public class StringUtil {

	private static final String TAG = "StringUtil";
	
	/**
	 * Returns the part after the last File.separator, for example "a/b.jpg" gives "b.jpg". When
	 * there is no separator, lastIndexOf gives -1 and the whole url is returned.
	 */
	public static String getName(String url)
	{

	    String filename;
	    int filePosi=url.lastIndexOf(File.separator);
	    filename = url.substring(filePosi+1,url.length());
	    return filename;
	}
	
	/**
	 * Removes one pair of surrounding double quotes, so "\"home\"" becomes "home". Strings shorter
	 * than two characters are returned unchanged.
	 */
	public static String getSSID(String STR)
	{
		if (STR.length()>=2)
		{
			Log.e(TAG, STR.substring(STR.length()-1, STR.length()));
			Log.d(TAG, STR.substring(0,1));
			if(STR.substring(0,1).equals("\"")&&STR.substring(STR.length()-1, STR.length()).equals("\""))
			{
				Log.d(TAG, "substring:"+STR);
				STR=STR.substring(1, STR.length()-1);
			}
			Log.i(TAG, STR);

		}
		return STR;
	}
	
	/**
	 * Adds quotes only when neither end already has one. Strings shorter than two characters are
	 * always quoted.
	 */
	public static String setSSID(String str)
	{
		if (str.length()>=2)
		{
			Log.d(TAG, str.substring(0,1));
			if(!str.substring(0,1).equals("\"")&&!str.substring(str.length()-1, str.length()).equals("\""))
			{
				Log.d(TAG, "substring:"+str);
				str=new String("\""+str+"\"");
			}
			Log.i(TAG, str);

		}
		else
		{
			str=new String("\""+str+"\"");
		}
	return str;	
	}

}
