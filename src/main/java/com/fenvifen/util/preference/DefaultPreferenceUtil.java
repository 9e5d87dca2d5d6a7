/*
 * Reads and writes values in the application's default SharedPreferences. Values are stored either
 * as plain typed entries or, in the encode and decode variants, as Base64Util text of their
 * big-endian bytes. Every setter opens an editor, puts one value and commits it. The decode
 * getters treat the default's decimal text as the marker for a missing key and return the default
 * without decoding. A key must be read back with the same family, plain or encoded, that wrote it,
 * because encoded values are stored as strings.
 */
package com.fenvifen.util.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvifen.util.Base64Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class DefaultPreferenceUtil {

	public static int INVALIDATE_INT_VALUE = -1;
	public static long INVALIDATE_Long_VALUE = -1;
	
	
	/**
	 * Reads big-endian: each step shifts the result left one byte and ORs in the next, and the
	 * 0xff mask stops negative bytes from sign-extending. For example {0,0,1,2} gives 258. The
	 * array must hold at least four bytes.
	 */
	public static int  bytes2int(byte[] b) {  
        int mask=0xff;  
        int temp=0;  
        int  n=0;  
        for(int i=0;i<4;i++){  
            n<<=8;  
            temp=b[i]&mask;  
            n|=temp;  
        }  
        return n;  
    }  
    
    public static byte[] int2bytes(int s) {  
        byte[] targets = new byte[4];  
        for (int i = 0; i < 4; i++) {  
            // Byte 0 takes the highest 8 bits (shift 24) and byte 3 the lowest, so 258 becomes
            // {0,0,1,2}, the inverse of bytes2int.
            int offset = (targets.length - 1 - i) * 8;  
            targets[i] = (byte) ((s >>> offset) & 0xff);  
        }  
        return targets;  
    }  
    
    public static byte[] long2bytes(long s) {  
        ByteArrayOutputStream o = new ByteArrayOutputStream();  
        DataOutputStream dos = new DataOutputStream(o);  
        try {  
            // writeLong emits eight big-endian bytes into the in-memory stream; the catch only
            // prints the stack trace.
            dos.writeLong(s);  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return o.toByteArray();  
    }  
    
    public static long bytes2long(byte[] b) {  
        long s = 0;  
        ByteArrayInputStream i = new ByteArrayInputStream(b);  
        DataInputStream dis = new DataInputStream(i);  
        try {  
            // Reads the first eight bytes as a big-endian long. With fewer bytes readLong throws,
            // the catch prints it, and 0 is returned.
            s = dis.readLong();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return s;  
    }

	public static void setBoolean(Context context, String key, boolean value) {
		// Each call fetches the default preferences again, and the editor's change takes effect
		// only on commit.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * @return 如果没有找到key对应的值，则返回defaultValue，否则返回key对应的值
	 */
	public static Boolean getBoolean(Context context, String key, boolean defaultValue) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getBoolean(key, defaultValue);
	}

	/**
	 * 编码存取
	 */
	public static void setBooleanEncode(Context context, String key, boolean value) {
		// Booleans are stored as encoded ints, 1 for true and 0 for false.
		int v = 1;
		if (!value)
			v = 0;
		setIntEncode(context, key, v);
	}

	/**
	 * 解码读取key对应的值，如果key对应的值是一个经过编码的字符串，则解码。
	 */
	public static Boolean getBooleanDecode(Context context, String key,
			boolean defaultValue) {
		int res = 0;
		int v = 1;
		if (!defaultValue)
			v = 0;
		res = getIntDecode(context,  key, v);
		
		// Any decoded value other than 1 counts as false.
		if(res == 1)
			return true;
		else 
			return false;
	}

	public static void setInt(Context context, String key, int value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * @return 如果没有找到key对应的值，则返回defaultValue，否则返回key对应的值
	 */
	public static int getInt(Context context, String key, int defaultValue) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getInt(key, defaultValue);
	}

	/**
	 * 编码存取int值
	 */
	public static void setIntEncode(Context context, String key, int value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();		
		// Stores the four big-endian bytes as Base64Util text under the key, so the value must be
		// read back with getIntDecode.
		editor.putString(key, Base64Util.encode(int2bytes(value)));
		editor.commit();
	}

	/**
	 * 解码读取key对应的值，如果key对应的值是一个经过编码的字符串，则解码。
	 */
	public static int getIntDecode(Context context, String key, int defaultValue) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key yields the default's decimal text, for example "-1" when the default is
		// -1.
		String strValue = settings.getString(key, "" + defaultValue);
		
		int res = defaultValue;

		// Only text that differs from that marker is decoded; text that matches returns the
		// default directly.
		if (!("" + defaultValue).equals(strValue)) {		
			try {
				// A decode failure reported as UnsupportedEncodingException is printed and leaves
				// res at the default.
				res = bytes2int(Base64Util.decode(strValue));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return res;
	}

	public static void setLong(Context context, String key, long value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void setLongEncode(Context context, String key, long value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		// The eight big-endian bytes from long2bytes are stored as Base64Util text, to be read
		// back with getLongDecode.
		editor.putString(key, Base64Util.encode(long2bytes(value)));
		editor.commit();
	}
	
	/**
	 * @return 如果没有找到key对应的值，则返回defaultValue，否则返回key对应的值
	 */
	public static long getLong(Context context, String key, long defaultValue) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getLong(key, defaultValue);
	}
	
	/**
	 * 解码读取key对应的值，如果key对应的值是一个经过编码的字符串，则解码。
	 */
	public static long getLongDecode(Context context, String key, long defaultValue) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Uses the same missing-key marker as getIntDecode, here the decimal text of the long
		// default.
		String strValue = settings.getString(key, "" + defaultValue);
		
		long res = defaultValue;

		if (!("" + defaultValue).equals(strValue)) {			
			try {
				// If the decoded bytes are fewer than eight, bytes2long yields 0 instead of the
				// default.
				res = bytes2long(Base64Util.decode(strValue));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return res;
	}

	public static void setFloat(Context context, String key, float value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	/**
	 * @return 如果没有找到key对应的值，则返回defaultValue，否则返回key对应的值
	 */
	public static float getFloat(Context context, String key, float defaultValue) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getFloat(key, defaultValue);
	}

	/**
	 * @return 如果没有找到key对应的值，则返回defaultValue，否则返回key对应的值
	 */
	public static String getString(Context context, String key, String defaultValue) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);	
		return settings.getString(key, defaultValue);
	}
	
	public static void setString(Context context, String key, String value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}
}
