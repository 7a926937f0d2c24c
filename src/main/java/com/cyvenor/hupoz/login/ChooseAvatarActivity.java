/*
 * Lets the user pick an avatar by camera or gallery, resize it, crop it square, pass it through a
 * filter page and upload it. Tapping the avatar calls showImageDialog, which replaces the work
 * file through deletePhotoFile and createPhotoFile and starts the camera or gallery;
 * onActivityResult then chains CAPTURE_IMAGE or SELECT_IMAGE into CROP_ACTIVITY, FILTER_PAGE and
 * finally UploadAvatarTask. avatarFile and its name avatarFileDir are shared by every step and
 * survive recreation through the saved instance state. The enter button appears only after a
 * successful upload and returns RESULT_OK to the caller.
 */
package com.cyvenor.hupoz.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvenor.hupoz.constant.Constants;
import com.cyvenor.hupoz.crop.CropImage;
import com.cyvenor.hupoz.profile.FilterPage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import cyvenor.hupoz.ConstantClass;
import cyvenor.hupoz.HttpManagerClass;
import cyvenor.hupoz.R;
import cyvenor.hupoz.ResultFromServer;
import cyvenor.hupoz.SQLiteManager;
import cyvenor.hupoz.StaticClass;

public class ChooseAvatarActivity extends Activity {
    private ImageView avatarImageView;
    private TextView textView;
    private Dialog dialog;
    private Button localPhotoButton, cameraButton;
    private ProgressDialog progressDialog;
    /**
     * The working image file under ConstantClass.IMAGE_BASE_PATH; the camera output is written to
     * it and the crop is given its path.
     */
    private File avatarFile;
    /**
     * Holds a file name relative to IMAGE_BASE_PATH, not a full path; deletePhotoFile sets it to
     * an empty string, which onCreate treats as nothing to restore.
     */
    private String avatarFileDir;
    private Bitmap avatarBitmap;
    private String avatarUrl;
    private ImageButton enterImageButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avatar_choose_layout);
        resourseMap();
        if (savedInstanceState != null
                && !TextUtils.isEmpty(savedInstanceState.getString("avatarFileDir"))) {
            // 拍照时页面被重建：找回相机写入的文件
            avatarFileDir = savedInstanceState.getString("avatarFileDir");
            avatarFile = new File(ConstantClass.IMAGE_BASE_PATH, avatarFileDir);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the name is saved; onCreate rebuilds avatarFile from it when the activity is
        // recreated while another app, such as the camera, is in front.
        outState.putString("avatarFileDir", avatarFileDir);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {// 只是重建时，新页面还要用这个文件
            deletePhotoFile();
        }
    }

    private void resourseMap() {
        avatarImageView = (ImageView) findViewById(R.id.avatarImageView);
        textView = (TextView) findViewById(R.id.textView);
        enterImageButton = (ImageButton) findViewById(R.id.enterImageButton);
        progressDialog = new ProgressDialog(this);
        avatarImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showImageDialog();

            }
        });
        enterImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // Every finish, from the enter button or otherwise, plays the same exit transition.
        super.finish();
        overridePendingTransition(R.anim.enter_fade_up,
                R.anim.exit_from_right_animation);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ConstantClass.CAPTURE_IMAGE) {
            // 拍照完毕进行裁剪
            if (resultCode == Activity.RESULT_OK) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Bounds-only pass: decodeFile returns no bitmap here and only fills outWidth and
                // outHeight, so avatarBitmap is assigned again below.
                options.inJustDecodeBounds = true;
                avatarBitmap = BitmapFactory.decodeFile(
                        avatarFile.getAbsolutePath(), options);
                if (options.outWidth <= 0) {// 相机没有写入照片
                    return;
                }
                // Sizing works on the shorter side s against 640: s/640 is the subsample factor,
                // e.g. a 3000x4000 photo gives s=3000 and factor 4, so the decoder reads it at
                // about a quarter per side (the decoder may round the factor to a power of two).
                int smallerLength = options.outHeight <= options.outWidth ? options.outHeight
                        : options.outWidth;
                int isampleSize = smallerLength / 640;
                if (isampleSize < 1) {
                    // image smaller than 640: decode fully and scale it up
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = 1;
                    Bitmap tempBitmap = BitmapFactory.decodeFile(
                            avatarFile.getAbsolutePath(), options);
                    // Upscale factor is 640/s+1, so the short side ends above 640: s=480 gives 2
                    // and 960 pixels, s=320 gives 3 and 960, s=600 gives 2 and 1200. outWidth and
                    // outHeight here are the full-size values from the decode at sample size 1.
                    int scalerate = 640 / smallerLength + 1;
                    avatarBitmap = Bitmap.createScaledBitmap(tempBitmap,
                            options.outWidth * scalerate, options.outHeight
                                    * scalerate, false);
                    // Only the scaled copy is kept; the full-size intermediate is freed right
                    // away.
                    if (tempBitmap != null && !tempBitmap.isRecycled()) {
                        tempBitmap.recycle();
                    }

                } else {
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = isampleSize;
                    avatarBitmap = BitmapFactory.decodeFile(
                            avatarFile.getAbsolutePath(), options);
                }
                // Hands the resized bitmap to ConstantClass.saveBitmapToSd under the same name
                // avatarFile was built from; the crop below is pointed at that file's path.
                ConstantClass.saveBitmapToSd(avatarFileDir, avatarBitmap, 100);
                // Requests a square crop written back to image-path as a 640x640 file rather than
                // returned as data.
                Intent intent = new Intent(this, CropImage.class);
                intent.putExtra("scale", true);// 如果剪裁框超过输入图像的大小，是否放大图像?
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);// 剪裁框比例的X
                intent.putExtra("aspectY", 1);// 剪裁框比例的Y
                intent.putExtra("outputX", 640);// 剪裁图像的X，即保存的文件宽度
                intent.putExtra("outputY", 640);// 剪裁图像的Y，即保存的文件的高
                intent.putExtra("return-data", false);// return-data true:CropImage to
                                                      // get Bitmap,false: to save
                                                      // to image-path
                intent.putExtra("noFaceDetection", true);// 不做脸部识别
                intent.putExtra("image-path", avatarFile.getAbsolutePath());
                startActivityForResult(intent, Constants.CROP_ACTIVITY);
            }
        } else if (requestCode == ConstantClass.SELECT_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // Same sizing as the camera branch, but the stream is reopened for each decode
                // because the bounds pass has already read it.
                Uri pictureUrl = data.getData();
                ContentResolver cr = this.getContentResolver();
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    InputStream in = cr.openInputStream(pictureUrl);
                    avatarBitmap = BitmapFactory.decodeStream(in, null, options);
                    in.close();
                    int smallerLength = options.outHeight <= options.outWidth ? options.outHeight
                            : options.outWidth;
                    int isampleSize = smallerLength / 640;
                    if (isampleSize < 1) {
                        // image smaller than 640: decode fully and scale it up
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = 1;
                        in = cr.openInputStream(pictureUrl);
                        Bitmap tempBitmap = BitmapFactory.decodeStream(in, null, options);
                        in.close();
                        int scalerate = 640 / smallerLength + 1;
                        avatarBitmap = Bitmap.createScaledBitmap(tempBitmap,
                                options.outWidth * scalerate,
                                options.outHeight * scalerate, false);
                        if (tempBitmap != null && !tempBitmap.isRecycled()) {
                            tempBitmap.recycle();
                        }

                    } else {
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = isampleSize;
                        in = cr.openInputStream(pictureUrl);
                        avatarBitmap = BitmapFactory.decodeStream(in, null, options);
                        in.close();
                    }
                } catch (IOException e) {
                    // An unreadable picture ends the flow here; no crop is started.
                    e.printStackTrace();
                    return;
                }
                // 将上面获取到的bitmap存储到本地
                ConstantClass.saveBitmapToSd(avatarFileDir, avatarBitmap, 100);
                // The bitmap is freed once stored; after filtering, the image is reloaded from
                // storage.
                if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
                    avatarBitmap.recycle();
                }
                Intent intent = new Intent(this, CropImage.class);
                intent.putExtra("scale", true);// 如果剪裁框超过输入图像的大小，是否放大图像?
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);// 剪裁框比例的X
                intent.putExtra("aspectY", 1);// 剪裁框比例的Y
                intent.putExtra("outputX", 640);// 剪裁图像的X，即保存的文件宽度
                intent.putExtra("outputY", 640);// 剪裁图像的Y，即保存的文件的高
                intent.putExtra("return-data", false);// return-data true:CropImage to
                                                      // get Bitmap,false: to save
                                                      // to image-path
                intent.putExtra("noFaceDetection", true);// 不做脸部识别
                intent.putExtra("image-path", avatarFile.getAbsolutePath());
                startActivityForResult(intent, Constants.CROP_ACTIVITY);
            }
        } else if (requestCode == Constants.CROP_ACTIVITY) {
            // 剪切完毕，加载滤镜模块
            if (resultCode == Activity.RESULT_OK) {
                // Passes the file name, not a Uri, under fileUri; the filter page's result carries
                // back the name to use next.
                Intent intent = new Intent(this, FilterPage.class);
                intent.putExtra("fileUri", avatarFileDir);
                startActivityForResult(intent, ConstantClass.FILTER_PAGE);
            } else {
                // A failed or cancelled crop ends the flow; the work file stays until the next
                // choice or until the activity finishes.
                Toast.makeText(getApplicationContext(), "crop failed",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == ConstantClass.FILTER_PAGE && resultCode == Activity.RESULT_OK
                && data != null) {
            // Reached only with RESULT_OK and non-null data; the returned name is loaded into
            // avatarBitmap, which is shown once the upload succeeds.
            avatarFileDir = data.getStringExtra("fileUri");
            avatarBitmap = ConstantClass.loadBitmapFromSd(avatarFileDir);
            new UploadAvatarTask().execute();
        }
    }

    /**
     * Returns true if the work file already exists or was created, false when external storage
     * isn't mounted, mkdirs throws SecurityException, or createNewFile fails or throws. avatarFile
     * is built from IMAGE_BASE_PATH whatever savedir is, so callers pass that same path.
     */
    private boolean createPhotoFile(String savedir, String savefile) {
        boolean bool = false;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File dir = new File(savedir);
            if (!dir.exists()) {
                try {
                    dir.mkdirs();
                } catch (SecurityException se) {
                    return bool;
                }
            }
            // Set before the file is created, so both fields name the file even when creation
            // fails.
            avatarFileDir = savefile;
            avatarFile = new File(ConstantClass.IMAGE_BASE_PATH, savefile);
            try {
                if (!avatarFile.exists()) {
                    bool = avatarFile.createNewFile();
                } else {
                    bool = true;
                }
            } catch (IOException e) {
            }
        }

        return bool;

    }

    private void showImageDialog() {
        // Clears the previous attempt's file first, then makes a new one named from the current
        // time in milliseconds plus ".jpg", giving each attempt a fresh name.
        deletePhotoFile();
        createPhotoFile(ConstantClass.IMAGE_BASE_PATH, System
                .currentTimeMillis()
                + ".jpg");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("添加头像");
        String[] items = new String[] { "拍照", "从相册中选择" };
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes its full-size photo straight into avatarFile, which is why
                    // the CAPTURE_IMAGE branch reads that file rather than the result Intent.
                    intent
                            .putExtra(MediaStore.EXTRA_OUTPUT, Uri
                                    .fromFile(avatarFile));
                    startActivityForResult(intent, ConstantClass.CAPTURE_IMAGE);
                } else if (which == 1) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, ConstantClass.SELECT_IMAGE);
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Deletes the file, drops the reference and clears the name; runs before each new choice and
     * when the activity finishes.
     */
    private void deletePhotoFile() {
        if (avatarFile != null) {
            avatarFile.delete();
            avatarFile = null;
        }
        avatarFileDir = "";
    }

    class UploadAvatarTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("上传头像...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String state = null;
            // Uploads only when both the work file and a bitmap exist; returns the new avatar URL
            // on success and null when the response has no JSON, lacks avatarUrl, or the URL is
            // empty.
            if (avatarFile != null && avatarBitmap != null) {
                // Credentials come from StaticClass.userInfo, which must be filled before this
                // task runs.
                ResultFromServer resultFromServer = HttpManagerClass
                        .avatarUploadHttp(avatarFile, StaticClass.userInfo.email,
                                StaticClass.userInfo.passWord, 0, "upfile",
                                "https://www.sample-server.example/mobile/upload");
                try {
                    JSONObject resultJsonObject = resultFromServer.resultJsonObject;
                    if (resultJsonObject == null) {
                        return null;
                    }
                    avatarUrl = resultJsonObject.getString("avatarUrl");
                } catch (JSONException e) {
                    return state;

                }
                // 这里首先更新sqlite
                if (!TextUtils.isEmpty(avatarUrl)) {
                    // The URL is put into the shared userInfo and written to SQLite before success
                    // is reported.
                    StaticClass.userInfo.avatarUrl = avatarUrl;
                    (new SQLiteManager(ChooseAvatarActivity.this))
                            .insertUserInfoTable(StaticClass.userInfo);
                    state = avatarUrl;
                }
            }
            return state;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // A non-null result means success: the image is shown and the enter button is
            // revealed.
            if (result != null) {
                avatarImageView.setImageBitmap(avatarBitmap);
                Toast.makeText(ChooseAvatarActivity.this, "头像上传成功",
                        Toast.LENGTH_SHORT).show();
                enterImageButton.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(ChooseAvatarActivity.this, "头像上传失败",
                        Toast.LENGTH_SHORT).show();
            }

        }

    }

}
