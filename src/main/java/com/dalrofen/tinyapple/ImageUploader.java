/*
 * Lets the web page upload an image. openImageChooser records the upload URL and starts a chooser
 * that offers the gallery plus a camera intent, which saves its photo to a file Uri. uploadImage
 * takes the chosen Uri and falls back to the camera file when the Uri is null. It then resolves
 * the Uri to a file and an extension, shows a progress dialog and calls uploadFile. uploadFile
 * Base64-encodes the file and POSTs it to the recorded URL with FileChooserStringRequest, whose
 * listeners receive this instance. One instance is shared, while the static activity is replaced
 * on every getInstance call.
 */
package com.dalrofen.tinyapple;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.Request;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageUploader {

    /**
     * Static, so each getInstance call overwrites it and every method uses the most recently
     * passed activity.
     */
    static Activity activity;
    private static ImageUploader instance;
    /**
     * The URL that uploadFile posts to; openImageChooser sets it and clearOutput nulls it.
     */
    private String outputPath;
    /**
     * The file Uri handed to the camera in openImageChooser; uploadImage uses it when the result
     * Uri is null.
     */
    private Uri photoUri;

    /**
     * Set only when the instance is first created; later getInstance calls with another WebView do
     * not replace it.
     */
    WebView webView;
    /**
     * A progress dialog created for each upload in uploadImage; uploadFile dismisses it when there
     * is nothing to send.
     */
    Dialog dialog;

    private ImageUploader(Activity activity) {
        this.activity = activity;
    }

    public static final ImageUploader getInstance(Activity activity, WebView webView) {
        ImageUploader.activity = activity;
        if (instance == null) {
            instance = new ImageUploader(ImageUploader.activity);
            instance.webView = webView;
        }
        return instance;
    }

    @SuppressLint("NewApi")
    private void uploadFile(final File file, final String ext) {
        String imageFileBase64;
        // A path that starts with an http or https scheme is sent as that text instead of being
        // encoded.
        if (file.toString().startsWith("https:") || file.toString().startsWith("http:")) {
            imageFileBase64 = file.toString();
        } else {
            // encodeFileBase64 returns an empty string when the file cannot be read, and null when
            // closing a stream fails.
            imageFileBase64 = encodeFileBase64(file);
        }
        // A file that could not be read is not sent.
        if (imageFileBase64 == null || imageFileBase64.equals("")) {
            dialog.dismiss();
            Toast.makeText(activity, activity.getString(R.string.toast_filechoose_disable), Toast.LENGTH_SHORT).show();
            return;
        }
        // The extension and Base64 text go into the request along with this instance.
        // openImageChooser must have run first so that outputPath holds the target URL.
        FileChooserStringRequest stringRequest = new FileChooserStringRequest(this, Request.Method.POST, outputPath,
                new FileChooserResponseListener(this),
                new NetworkErrorListener(this), ext, imageFileBase64);
        VolleySingleton.getInstance(this.activity).getRequestQueue().add(stringRequest);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private File resolveFile(Uri uri) {
        String path = "";
        // A path containing ":" is treated as a document Uri whose id has the form type:number,
        // and the number is looked up as a row id in the external images table; for example, the
        // id "image:42" queries _id=42.
        if (uri.getPath().contains(":")) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] docIdA = docId.split(":");
            String selection = "_id=?";

            String[] filePathColA = {MediaStore.Images.Media.DATA};
            Cursor imgCursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColA, selection, new String[]{docIdA[1]}, null);
            int colIndex = imgCursor.getColumnIndex(filePathColA[0]);
            // If no row matches, path stays empty and new File("") is returned; it cannot be read,
            // so uploadFile shows the disable toast.
            if (imgCursor.moveToFirst()) {
                path = imgCursor.getString(colIndex);
            }
            imgCursor.close();
        } else {
            String[] proj = {MediaStore.Images.Media.DATA};
            // Other content Uris are queried directly for their DATA column; any other scheme,
            // such as file, uses the Uri path as it is.
            if (uri.getScheme().equalsIgnoreCase("content")) {
                final Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);
                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    path = cursor.getString(column_index);
                }
                cursor.close();
            } else {
                path = uri.getPath();
            }
        }

        return new File(path);
    }

    public String getExtension(Uri uri) {

        ContentResolver cr = activity.getContentResolver();
        String mime = cr.getType(uri);
        String type = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        // An unknown MIME type (a file Uri has none) falls back to the extension in the Uri.
        if (type == null) type = MimeTypeMap.getFileExtensionFromUrl(uri.toString());

        // "jpeg" is reported as "jpg", so the server always receives a single spelling for JPEG
        // images.
        if (type.equals("jpeg"))
            type = "jpg";

        return type;
    }

    public String encodeFileBase64(File file) {
        ByteArrayOutputStream bos = null;
        FileInputStream fis = null;

        String entity = new String();

        try {

            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream();

            // The file is read in 1 KB chunks and held in memory in full before it is encoded.
            byte[] buffer = new byte[1024];
            int length = 0;

            while ((length = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }

            byte[] data = bos.toByteArray();

            // NO_WRAP keeps the Base64 text on one line with no line breaks.
            entity = new String(Base64.encodeToString(data, Base64.NO_WRAP));

        } catch (IOException ex) {
            ex.printStackTrace();

        } finally {

            try {
                // If the FileInputStream could not be opened, both streams are still null.
                if (fis != null) fis.close();
                if (bos != null) bos.close();

            } catch (Exception e) {
                e.printStackTrace();
                // A failure while closing returns null and discards the encoded text, even if
                // reading succeeded.
                return null;
            }
        }

        return entity;
    }

    public final void openImageChooser(String path) {

        this.outputPath = path;

        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra("return-data", true);
        // The camera saves the photo to photoUri, where uploadImage finds it.
        photoUri = Uri.fromFile(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg"));
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        Intent contentSelectionIntent = new Intent();
        contentSelectionIntent.setAction(Intent.ACTION_PICK);
        contentSelectionIntent.setType("image/*");

        // The gallery pick is the main intent, and the camera is added as an extra choice through
        // EXTRA_INITIAL_INTENTS.
        Intent chooserIntent = Intent.createChooser(contentSelectionIntent, activity.getString(R.string.file_choose));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{takePhotoIntent});

        // The result comes back to the activity's onActivityResult under request code 10002.
        activity.startActivityForResult(chooserIntent, 10002);
    }

    public final void clearOutput() {
        // The upload URL is forgotten, so openImageChooser must run again before another upload.
        this.outputPath = null;
    }

    public final void uploadImage(Uri uri) {

        // A camera result carries no data: its photo was saved to photoUri.
        if (uri == null && photoUri != null && new File(photoUri.getPath()).length() > 0)
            uri = photoUri;
        // With no result Uri and no non-empty camera file there is nothing to upload, and no
        // dialog is shown.
        if (uri == null)
            return;

        File file = resolveFile(uri);
        String ext = getExtension(uri);

        // Each upload creates a new progress dialog and replaces the reference to any earlier one.
        this.dialog = new Dialog(activity, R.style.NewDialog);
        View v = LayoutInflater.from(activity).inflate(R.layout.progress_circle, null);
        this.dialog.setContentView(v);
        this.dialog.show();

        uploadFile(file, ext);
    }
}
