/*
 * Stores small values in the app's default SharedPreferences through OSApplication.sContext, and
 * converts Serializable objects to Base64 strings and back, a string form that putString can hold.
 * saveObject writes with ObjectOutputStream and then encodes, and loadObject decodes and reads
 * with ObjectInputStream, so the two are inverses. The current Locale lives only in a static field
 * that starts as English and is not persisted, unlike the language index.
 */
package com.melretec.ossdk.agent.util;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.melretec.ossdk.agent.ui.OSApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

import lombok.SneakyThrows;

public class PrefsUtil {
    // Deserializes an object from its Base64 form; returns "" when reading fails
    @SneakyThrows
    public static Object loadObject(String source) {
        // @SneakyThrows lets an IOException from close() in the finally block escape unchecked,
        // since the method declares none.
        ObjectInputStream input = null;
        ByteArrayInputStream byteArrayInputStream =null;
        Object result = "";
        try {
			byteArrayInputStream = new ByteArrayInputStream(Base64Codec.decode(source));
			input = new ObjectInputStream(byteArrayInputStream);
			result = input.readObject();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
			if (input != null) {
				input.close();
			}
			if(byteArrayInputStream !=null) {
				byteArrayInputStream.close();
			}
        }
        return result;
    }

    // Serializes an object and returns it Base64-encoded
    @SneakyThrows
    public static String saveObject(Object data) {
		ObjectOutputStream output = null;
		ByteArrayOutputStream byteArrayOutputStream=null;
        byte[] result = null;
        try {
			byteArrayOutputStream = new ByteArrayOutputStream();
			output = new ObjectOutputStream(byteArrayOutputStream);
			output.writeObject(data);
			result = byteArrayOutputStream.toByteArray();
		} catch (Exception ex) {
            ex.printStackTrace();
		} finally {
			if(null != byteArrayOutputStream) {
				byteArrayOutputStream.close();
			}
			if (null != output) {
				output.close();
			}
        }
        return new String(Base64Codec.encode(result));
    }
    
    public static void setLanguageSelect(int index){
		SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(OSApplication.sContext);
		Editor edit = spref.edit();
		// commit writes synchronously and blocks until the value is on disk, unlike apply; its
		// boolean result is ignored.
		edit.putInt("" + "language_select", index);
		edit.commit(); 
    }
        
    public static int getLanguageSelect(){
    	SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(OSApplication.sContext);
    	// Returns 0 when no selection has ever been saved.
    	return spref.getInt("" + "language_select", 0);
    }

    /**
     * Reset to English on every process start, because setLocale only changes this field.
     */
    private static Locale currentLocale = Locale.ENGLISH;
    
    public static Locale getLocale() {
    	return currentLocale;
    }
    
    public static void setLocale(Locale loc) {
    	currentLocale = loc;
    }

	public static void putString(String key, String value) {
		SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(OSApplication.sContext);
		Editor edit = spref.edit();
		edit.putString(key, value);
		edit.commit();
	}

	public static String getString(String key) {
		SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(OSApplication.sContext);
		// A missing key returns "", so callers cannot tell an unset key from one stored as empty.
		return spref.getString(key, "");
	}
}
