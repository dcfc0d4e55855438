/*
 * Bridges the picture popup and the chat screen. onCreate starts the camera or the album at once.
 * onActivityResult turns the answer into a JPEG in the cache folder, adds its path to
 * Bimp.previewList and calls the picture listener held by ConnectionManager, then closes. The
 * camera choice comes from the intent action that SendPicturePopup sets.
 */
package com.common.ntesfeedback.sendpicture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import com.common.ntesfeedback.activities.ConnectionManager;
import com.common.ntesfeedback.activities.ServiceActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a picture with the camera or picks one from the album, stores it as a JPEG in the cache
 * folder and hands it to the screen's picture listener.
 */
public class PickPictureActivity extends Activity {
    private static final int REQUEST_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (isCamera()) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_PICTURE);
    }

    private boolean isCamera() {
        return ServiceActivity.sendCameraPicAction.equals(getIntent().getAction());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            try {
                Bitmap bitmap;
                if (isCamera()) {
                    // The camera returns only a small bitmap in the "data" extra, since no output
                    // file is passed to it.
                    bitmap = (Bitmap) data.getExtras().get("data");
                } else {
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                }
                // Naming the file by the current milliseconds gives each pick its own file.
                File file = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                Bimp.previewList.add(file.getAbsolutePath());
                // The screen must have set its picture listener before this point, or this call
                // fails.
                ConnectionManager.getInstance().getPictureListener().sendPreviewPictures();
            } catch (IOException e) {
                // an unreadable picture sends nothing
            }
        }
        // Also runs on cancel and on error, so this activity never stays open.
        finish();
    }
}
