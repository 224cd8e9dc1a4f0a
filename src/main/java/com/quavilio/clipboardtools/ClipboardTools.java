package com.quavilio.clipboardtools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ClipboardTools {
	public static ClipboardManager clipboad; 

	
	//将文本数据拷贝到剪切板
	public void copyTextToClipboad(Context context, String cache) throws Exception{
		
		// Looper.prepare runs only when this thread has no Looper, so the no-argument Handler
		// below can bind to one instead of throwing; only a Looper prepared here is quit below.
		boolean prepared = Looper.myLooper()==null;
		if(prepared){//判断当前线程是否创建过Looper
			Looper.prepare();
		}
		
		Handler handler=new Handler();
		
		clipboad=(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData localClipData = ClipData.newPlainText("data",cache);
		clipboad.setPrimaryClip(localClipData);
		if (prepared) {
			handler.getLooper().quit();
		}
	}
	
	//将剪切板里的文本数据取出来
	public String getTextFromClipboad(){ 
		
		String textcache="null";
		
		// Every "no text" case returns the four-letter string "null", not a Java null, also a first
		// item without text; clipboad stays null until copyTextToClipboad has run once.
		if (clipboad == null) {return textcache;}
		if (!clipboad.hasPrimaryClip()) {return textcache;}
		if (!clipboad.getPrimaryClipDescription().hasMimeType("text/plain")) {return textcache;}
		textcache= String.valueOf(clipboad.getPrimaryClip().getItemAt(0).getText());  

		return textcache;
	}

}
