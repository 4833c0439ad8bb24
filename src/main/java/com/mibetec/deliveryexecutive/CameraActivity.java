/*
 * Takes a delivery photo with the system camera app, writing it into a temporary JPEG. The photo
 * is then decoded, scaled to 1024x768 or 768x1024 and shown; the upload button sends it to the
 * customer image service on a worker thread. The camera opens as soon as the activity is created,
 * unless saved state says it was already launched, and that flag and the file survive recreation
 * so the result can still be read. Uploads are named from the static OrderID, with a suffix once
 * images are already stored in the WebServices singleton; a successful upload adds the bitmap to
 * that list.
 */
package com.mibetec.deliveryexecutive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mibetec.deliveryexecutive.models.Utilities;
import com.mibetec.deliveryexecutive.models.WebServices;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class CameraActivity extends Activity {

	String mCurrentPhotoPath;
	ImageView iv;
	LinearLayout linear;
	
	private Handler handler = new Handler(); 
	/**
	 * Static, so a caller sets it before starting this activity; read when naming each upload.
	 */
	public static String OrderID;
	
	/**
	 * Target file for the camera app; saved in onSaveInstanceState because this activity may be
	 * recreated while the camera is in front.
	 */
	private File photoFile; 
	private String tempDir; 
    /**
     * Set before the camera is launched so a recreated activity does not open it a second time.
     */
    private boolean isCameraOpened = false;
	/**
	 * Keeps its default of 0, which is used both to start the camera and to match its result.
	 */
	private int CAMERA_PIC_REQUEST ;

	/**
	 * Scaled photo waiting for upload; null until a capture succeeds, which the upload button
	 * checks.
	 */
	private Bitmap bitmap;
	
	private Button uploadPhoto_Button;
	private Button takePhoto_Button;
	
	private ProgressDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		
		iv =(ImageView)findViewById(R.id.CameraPhotoImage);
		
		
		// On recreation, the flag and file are restored before deciding whether to open the camera
		// again.
		if(savedInstanceState!=null){
			isCameraOpened = savedInstanceState.getBoolean("camera");
			photoFile =(File) savedInstanceState.getSerializable("file");
		}
		if (isCameraOpened == false)
		{
			openCamera();
		} 
		
		dialog=new ProgressDialog(CameraActivity.this);
		dialog.setMessage("Loading...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		
		Button takenPhotoCancel_btn = (Button)findViewById(R.id.takenPhotoCancel_btn);
		takenPhotoCancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retake launches the camera with a new file; the current bitmap stays until a new
				// result replaces it.
				openCamera();
			}
		});
		
		uploadPhoto_Button = (Button)findViewById(R.id.uploadPhoto_btn);
		uploadPhoto_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(bitmap == null ) {
					return;
				}
				dialog.show();
				new Thread(){
					public void run(){
						// With no images stored yet, the plain order id names the upload.
						if(WebServices.getInstance().getCapturedImages().size() == 0){
							try {		
								String orderID = OrderID;
								// Create a new ArrayList 
								ArrayList<Bitmap> newList = new ArrayList<Bitmap>();
				
								// add the NEW bitmap
								newList.add(bitmap);
				
								// Blocking upload on the worker thread; a null response means no
								// usable reply and only a connection toast is shown.
								final JSONObject response = WebServices.getInstance().postResourcesWithImages(WebServices.UPLAOD_CUSTOMER_IMAGE_URL,orderID,newList);
								handler.post(new Runnable(){									
									public void run(){
										dialog.dismiss();
										if(response==null){
											Toast.makeText(getApplicationContext(),
													"Please check your Internet Connection",
															Toast.LENGTH_LONG).show();			
									}else if(response!=null){
										handler.post(new Runnable() {
											@Override
											public void run() {
												// Only this exact message counts as success and
												// stores the bitmap; any other message is still
												// shown, and the activity finishes either way.
												if(response.optString("fileuploadedresult").equals("File Uploaded Successfully")){
												WebServices.getInstance().getCapturedImages().add(bitmap);
											
												Log.d("OrderID id === ",OrderID);
												}
												Toast.makeText(CameraActivity.this,response.optString("fileuploadedresult"),Toast.LENGTH_SHORT).show();
												Utilities.savePref(CameraActivity.this, "Start", "key");
												finish();
											}
										});
									}
									}
								});
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{				
							try {
								// The suffix is the stored count plus one, e.g. order 123 with two
								// images already stored uploads as 123-3.
								String orderID = OrderID + "-"+(WebServices.getInstance().getCapturedImages().size()+1);
								// Create a new ArrayList 
								ArrayList<Bitmap> newList = new ArrayList<Bitmap>();
				
								// add the NEW bitmap
								newList.add(bitmap);
				
								final JSONObject response = WebServices.getInstance().postResourcesWithImages(WebServices.UPLAOD_CUSTOMER_IMAGE_URL,orderID,newList);
								handler.post(new Runnable(){
									public void run(){
										dialog.dismiss();
										if(response==null){
											Toast.makeText(getApplicationContext(),
													"Please check your Internet Connection",
													Toast.LENGTH_LONG).show();			
									}else if(response!=null){
										
										handler.post(new Runnable() {
											@Override
											public void run() {
												// Same success test as the first-upload branch.
												if(response.optString("fileuploadedresult").equals("File Uploaded Successfully")){
												WebServices.getInstance().getCapturedImages().add(bitmap);
											
												Log.d("OrderID id === ",OrderID);
												}
												Toast.makeText(CameraActivity.this,response.optString("fileuploadedresult"),Toast.LENGTH_SHORT).show();
												Utilities.savePref(CameraActivity.this, "Start", "key");
												finish();
											}
										});
									}
									}
								});
								
							} catch (Exception e) {
								e.printStackTrace();
							}				
						}
					}					
				}.start();				
			}
		});
		
	}
	
	/**
	 * Sets the flag even if no camera app resolves. It passes a file Uri as EXTRA_OUTPUT so the
	 * camera writes the full-size image there rather than returning a thumbnail; if the file can't
	 * be created, only a toast is shown.
	 */
	private void openCamera() {

		isCameraOpened = true;
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				Toast.makeText(getApplicationContext(), "Unable to save the photo", Toast.LENGTH_LONG).show();
			}
			if (photoFile != null) {
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photoFile));
				startActivityForResult(takePictureIntent, CAMERA_PIC_REQUEST);
			}
		}

	}
	
	 @Override
     protected void onSaveInstanceState(Bundle outState) {
             outState.putBoolean("camera", isCameraOpened);
             outState.putSerializable("file", photoFile);
             super.onSaveInstanceState(outState);
     }

     @Override
     protected void onRestoreInstanceState(Bundle savedInstanceState){
            // Only the flag is restored here; photoFile is already restored in onCreate.
            isCameraOpened =  savedInstanceState.getBoolean("camera");
            super.onRestoreInstanceState(savedInstanceState);
     }
	
	/**
	 * Scales bm into the bitmap field with separate x and y factors, so the aspect ratio can
	 * change: 4000x3000 to 1024x768 scales both by 0.256, but 4000x2000 scales by 0.256 and 0.384.
	 */
	boolean getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {

		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		bitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	
	
		return true;
	}

	/**
	 * Creates tempDir if needed, then deletes every file in it, printing any file that can't be
	 * deleted; returns whether the path is a directory.
	 */
	private boolean makedirs() {
		boolean isDirectory;
		File tempFile = new File(tempDir);
		if (!tempFile.exists()) {
			tempFile.mkdirs();
		}
		isDirectory = tempFile.isDirectory();

		// empty the directory of earlier files
		if (tempFile.isDirectory()) {
			File[] files = tempFile.listFiles();
			for (File file : files) {
				if (!file.delete()) {
					System.out.println("Failed to delete " + file);
					 
				}
			}
		}
		return isDirectory;
	}
	
	/**
	 * createTempFile inserts a unique part between prefix and suffix, so two captures in the same
	 * second still get distinct files in the public Pictures directory.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File image = File.createTempFile(imageFileName,  /* prefix */
				".jpg"          /* suffix */
		, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));

		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled or failed capture leaves the current bitmap and image unchanged.
		if (requestCode == CAMERA_PIC_REQUEST && resultCode == RESULT_OK) {
			setPic();
		}
	}
	
	/**
	 * Decodes the captured file and deletes it, then picks the landscape target when width exceeds
	 * height; a square photo gets 768x1024. Exceptions are printed, and the view shows whatever
	 * bitmap then holds.
	 */
	private void setPic() {
		
		try {
			FileInputStream fis = new FileInputStream(photoFile);
			bitmap=BitmapFactory.decodeStream(fis);
			fis.close();
			// Deleted after the stream is closed, so the full-size photo doesn't stay in shared
			// storage.
			photoFile.delete();
			
			if (bitmap.getWidth() > bitmap.getHeight()) {
				getResizedBitmap(bitmap, 1024, 768);
			}else {
				getResizedBitmap(bitmap,768,1024);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		iv.setImageBitmap(bitmap);
		
	}
}
