package com.alreza.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.Collections;
import java.util.List;

/** Picks a picture from the gallery or takes one with the camera, for a screen; the picture's address comes back. */
public class ImagePicker {
    public interface Callback {
        void onPicked(Uri uri, List<File> files, String msg);
    }

    public static void fromGallery(FragmentActivity activity, Callback callback) {
        start(activity, new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), null, callback);
    }

    public static void fromCamera(FragmentActivity activity, Callback callback) {
        File file = FileUtils.getInstance().createFile("camera/" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(activity, FileUtils.getFileProviderName(), file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(activity, intent, Uri.fromFile(file), callback);
    }

    private static void start(FragmentActivity activity, Intent intent, Uri output, Callback callback) {
        PickFragment fragment = new PickFragment();
        fragment.intent = intent;
        fragment.output = output;
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "image_picker").commitNow();
    }

    /** Starts the picker for its screen and hands on what it gives. */
    public static class PickFragment extends Fragment {
        Intent intent;
        Uri output;
        Callback callback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (intent != null) {
                startActivityForResult(intent, 1);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_OK && callback != null) {
                Uri uri = output != null ? output : data == null ? null : data.getData();
                callback.onPicked(uri, uri == null ? Collections.emptyList() : Collections.singletonList(new File(String.valueOf(uri.getPath()))), null);
            }
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
