/*
 * Finds a storage root for the database directory. Below API 16 it uses the external storage
 * directory; from API 16 on it scans the children of /storage and takes the first one that exists
 * and can be listed. IsExists and GetSDFolder apply the same test, so IsExists is true exactly
 * when GetSDFolder returns a non-empty path. GetCacheFolder builds the same directory under the
 * app cache instead.
 */
package com.norriria.mobilecommerce.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.norriria.mobilecommerce.db.DBHelper;

import java.io.File;

public class SDCardManager {

	@SuppressLint("NewApi")
	public static boolean IsExists() {
		if (android.os.Build.VERSION.SDK_INT<16){
			File fSDCard = new File(Environment.getExternalStorageDirectory().getPath());
			if((fSDCard!=null) && (fSDCard.exists()) && (fSDCard.listFiles()!=null)){
				return true;
			}else{
				return false;
			}
		}else{
			File fSDCard = new File("/storage");
			File[] vStorages = fSDCard.listFiles();
			if(vStorages!=null){
				for(File fTmp : vStorages){
					if(fTmp.exists() && fTmp.listFiles()!=null){
						return true;
					}
				}
			}
			return false;	
		}
	}
	public static String GetCacheFolder(Context context){
		
			return context.getCacheDir().toString()+"/"+DBHelper.DBDirectory;
		
	}
	
	@SuppressLint("NewApi")
	public static String GetSDFolder(){
		if (android.os.Build.VERSION.SDK_INT<16){
			File fSDCard = new File(Environment.getExternalStorageDirectory().getPath());
			if((fSDCard!=null) && (fSDCard.exists()) && (fSDCard.listFiles()!=null)){
				return fSDCard.toString()+"/"+DBHelper.DBDirectory;
			}else{
				return "";
			}
		}else{
			File fSDCard = new File("/storage");
			File[] vStorages = fSDCard.listFiles();
			if(vStorages!=null){
				// File.listFiles guarantees no order, so with several listable volumes the chosen
				// one depends on the order the system returns.
				for(File fTmp : vStorages){
					if(fTmp.exists() && fTmp.listFiles()!=null){
						return fTmp.toString()+"/"+DBHelper.DBDirectory;
					}
				}
			}
			return "";	
		}
	}
}
