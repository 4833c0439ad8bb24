/*
 * Static helpers used across the app: a progress dialog factory, two-decimal number formatting,
 * and JPEG save and load in one folder on external storage. It also wraps string preferences in
 * the single "Pref-Values" file and converts bitmaps to and from Base64 PNG text. The preference
 * helpers all use that one file.
 */
package com.mibetec.deliveryexecutive.models;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

public final class Utilities {
	
	/**
	 * "#.##" keeps at most two decimals and drops trailing zeros: 3.14159 gives "3.14", 2.5 gives
	 * "2.5" and 2.0 gives "2".
	 */
	private final static DecimalFormat twoDForm = new DecimalFormat("#.##");
	
	
	
	/**
	 * to get progress Dialog
	 */
	public static ProgressDialog progressDialog(Context context,String message){
		
		// Marked not indeterminate, and it can be cancelled with back but not by touching outside
		// it. The caller must show it.
		ProgressDialog progressDialog = new ProgressDialog(context);
		
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		return progressDialog;
		
	}
	
	public static String getDecimalFormat(double value){
		return twoDForm.format(value);
	}
	
	
	/**
	 * get bitmap from device storage
	 */
	public static Bitmap getBitmap(String fileName) {
        
        // Reads from the same folder that imageSavingInSDCard writes to. BitmapFactory.decodeFile
        // returns null if the file is missing or can't be decoded.
        return BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Dele_Exec_PTIMG/" + fileName);
    }
	
	public static void imageSavingInSDCard(String path, Bitmap bmp) {    
		 
	    String extr = Environment.getExternalStorageDirectory().toString(); 
	    // mkdir creates only this last folder, which sits directly under the external storage
	    // root.
	    File mFolder = new File(extr + "/Dele_Exec_PTIMG");     
	    if(!mFolder.exists())            
	    {             
	        mFolder.mkdir();         
	    }     

	    File f = new File(mFolder, path);     
	    // Any existing file with this name is deleted first, so the new image replaces it.
	    if(f.exists()){
	    	f.delete();
	    }

	    try {

	        FileOutputStream out = new FileOutputStream(f);
	        // Written as JPEG at quality 90. Any failure is only printed, and nothing is returned
	        // to tell the caller.
	        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
	        out.flush();
	        out.close();

	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	
	/**
	 * To save the values in Sharedpreferences
	 */
	public static void savePref(Context context,String key, String value){
		// All preferences share the "Pref-Values" file.
		SharedPreferences sharedPref = context.getSharedPreferences("Pref-Values", Context.MODE_PRIVATE);
		
		// commit writes to disk at once and returns a success flag, which is ignored here. A null
		// value removes the key.
		SharedPreferences.Editor edit = sharedPref.edit();
		edit.putString(key, value);
		edit.commit();
		
	}
	
	/**
	 * To read from Shared preferences
	 */
	public static String loadPref(Context context, String key, String defaultValue){
		SharedPreferences sharedPref = context.getSharedPreferences("Pref-Values", Context.MODE_PRIVATE);
		// Returns defaultValue when the key has never been saved or has been removed.
		return sharedPref.getString(key, defaultValue);
		
	}
	

	public static String encodeTobase64(Bitmap image)
	{
	    // A null bitmap gives a null string instead of an exception.
	    if(image==null){
	    	return null;
	    }
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	    // PNG is lossless, so the quality argument 100 has no effect. Base64.DEFAULT inserts line
	    // breaks into longer output.
	    image.compress(Bitmap.CompressFormat.PNG, 100, baos);
	    byte[] b = baos.toByteArray();
	    String imageEncoded = Base64.encodeToString(b,Base64.DEFAULT);

	    return imageEncoded;
	}
	
	public static Bitmap decodeBase64(String input) 
	{
	    // decodeByteArray returns null when the bytes are not an image.
	    byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
	    return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length); 
	}
	/**
	 * Unlike savePref and loadPref, the key here comes from a string resource id, which is looked
	 * up before removal.
	 */
	public static void removePref(Context context,int stringResId){
		SharedPreferences sharedPrefs = context.getSharedPreferences("Pref-Values", Context.MODE_PRIVATE);
		Resources res = context.getResources();
		SharedPreferences.Editor editor =  sharedPrefs.edit();
		String key = res.getString(stringResId);
		editor.remove(key);
		editor.commit();
	}
}
