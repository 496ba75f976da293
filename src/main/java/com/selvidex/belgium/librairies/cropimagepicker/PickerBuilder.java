package com.selvidex.belgium.librairies.cropimagepicker;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lets the user take a photo (type 1) or pick one from the gallery (type 0) and hands its Uri to
 * the listener; nothing is reported when the user backs out. The request runs from a headless
 * fragment, so its result never reaches the host activity's onActivityResult.
 */
public class PickerBuilder {

    /**
     * Receives the Uri of the photo taken or picked.
     */
    public interface onImageReceivedListener {
        void onImageReceived(Uri imageUri);
    }

    private Activity activity;
    private int type;
    private onImageReceivedListener listener;

    public PickerBuilder(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public PickerBuilder setOnImageReceivedListener(onImageReceivedListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        PickerFragment fragment = new PickerFragment();
        fragment.builder = this;
        activity.getFragmentManager().beginTransaction().add(fragment, "PickerBuilder").commit();
    }

    /**
     * Starts the camera or gallery when added, and reports the result and removes itself when it
     * comes back. Kept across configuration changes, so the builder stays known.
     */
    public static class PickerFragment extends Fragment {
        private static final int REQUEST_IMAGE = 7301;
        PickerBuilder builder;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (builder == null) {
                // re-created after the process was killed: the listener is gone with it
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            setRetainInstance(true);
            Intent intent = builder.type == 1
                    ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    : new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_IMAGE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (requestCode != REQUEST_IMAGE || resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            Uri uri = data.getData();
            if (builder.type == 1) {
                // without EXTRA_OUTPUT the camera returns the photo as a bitmap, which is written
                // to a file the caller can read through the Uri
                try {
                    File file = new File(getActivity().getCacheDir(), "picker_camera.jpg");
                    FileOutputStream out = new FileOutputStream(file);
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    uri = Uri.fromFile(file);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            builder.listener.onImageReceived(uri);
        }
    }
}
