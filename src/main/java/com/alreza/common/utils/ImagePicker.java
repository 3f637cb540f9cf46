package com.alreza.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Picks a picture from the gallery or takes one with the camera, for a screen; the picture's address comes back.
 * takePhoto, pickPhoto and crop answer as (address, cropped, kind: "camera", "gallery" or "crop").
 */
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
                File file = FileUtils.getFileIfExists(FileUtils.getPath(requireContext(), uri));
                callback.onPicked(uri, file == null ? Collections.emptyList() : Collections.singletonList(file), null);
            }
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_CROP = 3;

    private final FragmentActivity activity;
    private int aspectX = 1;
    private int aspectY = 1;

    private ImagePicker(FragmentActivity activity) {
        this.activity = activity;
    }

    public static ImagePicker with(FragmentActivity activity) {
        return new ImagePicker(activity);
    }

    public static void takePhoto(FragmentActivity activity, Function3<Uri, Boolean, String, Unit> callback) {
        File file = FileUtils.getInstance().createFile("/cache/picker_camera.jpg");
        Uri uri = FileProvider.getUriForFile(activity, FileUtils.getFileProviderName(), file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        ResultFragment.start(activity, intent, REQUEST_CAMERA, (data) -> callback.invoke(uri, false, "camera"));
    }

    public static void pickPhoto(FragmentActivity activity, Function3<Uri, Boolean, String, Unit> callback) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        ResultFragment.start(activity, intent, REQUEST_GALLERY, (data) -> callback.invoke(data.getData(), false, "gallery"));
    }

    public ImagePicker aspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
        return this;
    }

    /** Has the phone's cropper crop the picture at the address; the cropped one comes back as a file of the app (without a cropper, the picture itself, uncropped). */
    public void crop(Uri uri, Function3<Uri, Boolean, String, Unit> callback) {
        File file = FileUtils.getInstance().createFile("/cache/picker_crop.jpg");
        Uri output = FileProvider.getUriForFile(activity, FileUtils.getFileProviderName(), file);
        Intent intent = new Intent("com.android.camera.action.CROP").setDataAndType(uri, "image/*")
                .putExtra("crop", "true").putExtra("aspectX", aspectX).putExtra("aspectY", aspectY)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            ResultFragment.start(activity, intent, REQUEST_CROP, (data) -> callback.invoke(output, true, "crop"));
        } catch (ActivityNotFoundException e) {
            // no cropper on this phone: the picture goes on as it is
            callback.invoke(uri, false, "crop");
        }
    }

    interface ResultListener {
        void onResult(Intent data);
    }

    /** Starts the other app and hands its answer (when RESULT_OK) on. */
    public static class ResultFragment extends Fragment {
        private int requestCode;
        private ResultListener listener;

        static void start(FragmentActivity activity, Intent request, int requestCode, ResultListener listener) {
            ResultFragment fragment = new ResultFragment();
            fragment.requestCode = requestCode;
            fragment.listener = listener;
            activity.getSupportFragmentManager().beginTransaction().add(fragment, "image_picker_" + requestCode).commitNow();
            fragment.startActivityForResult(request, requestCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
                listener.onResult(data);
            }
        }
    }
}
