/*
 * Captures a product photo for the order in the static OrderID and uploads it. onCreate launches
 * the camera app unless a saved state shows it is already open. The camera writes into a temp
 * file; onActivityResult calls setPic, which decodes that file into the bitmap field, deletes it
 * and scales the bitmap to 640x480 or 480x640. The upload button sends that bitmap from a worker
 * thread. On the server's success text it appends the bitmap to the shared product image list in
 * WebServices, then shows the reply and finishes. isCameraOpened and photoFile survive recreation
 * through onSaveInstanceState.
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

import com.mibetec.deliveryexecutive.models.WebServices;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class ProdutcsCaptureActivity extends Activity {

    LinearLayout linear;
    String mCurrentPhotoPath;
    private Button takePhoto_Button;
    private Button uploadPhoto_Button;
    /**
     * Request code for the camera intent; it is never assigned, so it keeps the default 0, and
     * onActivityResult matches against the same field.
     */
    private int CAMERA_PIC_REQUEST;
    ImageView iv;
    private File photoFile;
    private ProgressDialog dialog;
    /**
     * Static, so it is shared by all instances; it prefixes the uploaded image name.
     */
    public static String OrderID;
    private String tempDir;
    private Bitmap bitmap;
    /**
     * Set once the camera is launched so that recreating the activity while the camera app is in
     * front does not start a second capture.
     */
    private boolean isCameraOpened = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);
        iv = (ImageView) findViewById(R.id.CameraPhotoImage);

        // Restoring photoFile lets setPic find the image the camera wrote even when this activity
        // was destroyed and recreated meanwhile.
        if (savedInstanceState != null) {
            isCameraOpened = savedInstanceState.getBoolean("camera");

            photoFile = (File) savedInstanceState.getSerializable("file");
        }

        if (!isCameraOpened) {
            openCamera();
        }

        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        Log.d("OrderID id === ", OrderID);

        Button cancel = (Button) findViewById(R.id.takenPhotoCancel_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards the shown photo by starting a fresh capture, which replaces
                // photoFile.
                openCamera();
            }
        });

        uploadPhoto_Button = (Button) findViewById(R.id.uploadPhoto_btn);
        // Upload the captured product photo
        uploadPhoto_Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Nothing is uploaded until setPic has produced a bitmap.
                if (bitmap == null)
                    return;

                dialog.show();
                new Thread() {
                    public void run() {
                        try {

                            // The name is the order id plus the next index: for order "42" with
                            // two images already stored, it is "42-3".
                            String name = OrderID + "-" + (WebServices.getInstance().getProductsImages().size()+1);

                            ArrayList<Bitmap> images = new ArrayList<Bitmap>();
                            images.add(bitmap);
                            final JSONObject res = WebServices
                                    .getInstance()
                                    .postResourcesWithImages( WebServices.UPLAOD_PRODUCT_IMAGE_URL, name, images);

                            handler.post(new Runnable() {
                                public void run() {
                                    dialog.dismiss();
                                    if (res == null) {
                                        Toast.makeText(getApplicationContext(), "Please check your Internet Connection",
                                                Toast.LENGTH_LONG).show();
                                    } else if (res != null) {
                                        // The second post defers the result handling to a later
                                        // main-thread message; it reads the same final res.
                                        handler.post(new Runnable() {
                                            public void run() {
                                                // Only the exact success text adds the bitmap to the
                                                // shared list, so the next image index advances only
                                                // on success; the server text is shown and the
                                                // screen closes either way.
                                                if (res.optString("fileuploadedresult").equals("File Uploaded Successfully")) {
                                                    WebServices.getInstance().getProductsImages().add(bitmap);
                                                    Log.d("OrderID id === ", OrderID);
                                                }
                                                Toast.makeText(ProdutcsCaptureActivity.this,res.optString("fileuploadedresult"),Toast.LENGTH_SHORT).show();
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
                }.start();
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved here and read back in onCreate.
        outState.putBoolean("camera", isCameraOpened);
        outState.putSerializable("file", photoFile);
        super.onSaveInstanceState(outState);
    }

    /**
     * If no app handles ACTION_IMAGE_CAPTURE, or the temp file cannot be created, no capture
     * starts, but isCameraOpened is still set to true.
     */
    private void openCamera() {
        isCameraOpened = true;

        Intent takePictureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Toast.makeText(getApplicationContext(), "Unable to save the photo", Toast.LENGTH_LONG).show();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // With EXTRA_OUTPUT the camera writes the full image to photoFile, so setPic reads
                // the file rather than the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent,
                        CAMERA_PIC_REQUEST);
            }
        }
    }

    /**
     * Scales bm to exactly newWidth by newHeight and stores the result in the bitmap field instead
     * of returning it; the return value is always true.
     */
    boolean getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        // For a 4000x3000 photo scaled to 640x480, both factors are 0.16. Unequal factors stretch
        // the image.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();

        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        bitmap = Bitmap
                .createBitmap(bm, 0, 0, width, height, matrix, false);
        return true;

    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts random digits between prefix and suffix, so two photos taken in
        // the same second still get distinct names.
        File image = File.createTempFile(imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        );

        // Remember the file path
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;

    }

    private Handler handler = new Handler();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture with the matching request code loads the picture; a cancelled
        // capture leaves the previous bitmap in place.
        if (requestCode == CAMERA_PIC_REQUEST && resultCode == RESULT_OK) {
            setPic();
        }
    }

    private void setPic() {
        try {

            FileInputStream input = new FileInputStream(photoFile);
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            // The file is deleted once decoded, so the public Pictures directory does not keep a
            // copy.
            photoFile.delete();

            // Wider-than-tall images go to 640x480; square or taller ones go to 480x640. A
            // 3000x3000 image is scaled by 0.16 and about 0.213.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                getResizedBitmap(bitmap, 640, 480);
            } else {
                getResizedBitmap(bitmap, 480, 640);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even after an exception, so the view shows whatever the bitmap field holds at
        // that point.
        iv.setImageBitmap(bitmap);
    }

}
