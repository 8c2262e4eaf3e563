/*
 * Lets the user pick a new avatar, either by taking a photo or by choosing an image from the local
 * grid, then crops it to a square and uploads it. The camera returns with request code 1 and feeds
 * cropImage. The cropper returns with request code 2, which deletes the camera file and calls
 * changeIcon. The two paths newPhoneImage and newCropImage carry state between these steps and are
 * kept in the saved instance state. A successful upload broadcasts the new icon URL, stores it in
 * the in-memory user info and in the "loginInfo" preferences, then finishes; onDestroy deletes the
 * cropped file.
 */
package com.velravo.lrls.activity5;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.adapter.ImageAdapter;
import com.velravo.lrls.activity5.handle.LocalImageHandler;
import com.velravo.lrls.activity5.model.ImageDirBean;
import com.velravo.lrls.model.ChangeIconResult;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.StatusBarUtil;
import com.velravo.lrls.util.URLUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;

/**
 * 设置头像
 */
public class SelectImageActivity extends BasicsActivity {
    /**
     * One HTTP helper is reused for the upload, and changeIcon sets its timeout to 30 seconds
     * before posting.
     */
    private HttpUtils httpUtils = new HttpUtils();
    private SharedPreferences.Editor editor;
    /**
     * Opened on the private "loginInfo" file in onCreate; the editor from it persists the uploaded
     * icon URL.
     */
    private SharedPreferences sp;

    /**
     * The external storage DCIM folder with a trailing slash; both the camera output and the crop
     * output get generated names inside it.
     */
    private String imageDir;
    /**
     * Backs the grid and is shared with the adapter, so appending to it and notifying the adapter
     * is enough to show new images; index 0 is the "camera" entry added in init.
     */
    private List<String> listPath;
    private GridView select_image_gv;
    private ImageAdapter imageAdapter;
    private LinearLayout v5_select_image_close;
    /**
     * The file the camera writes to; it is set before launching the camera, read when request code
     * 1 returns and deleted when request code 2 returns.
     */
    private String newPhoneImage;
    /**
     * The file the cropper writes to; it is set in cropImage, uploaded by changeIcon and deleted
     * in onDestroy.
     */
    private String newCropImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, R.color.new_red);
        setContentView(R.layout.v5_select_image_activity);
        sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        editor = sp.edit();
        // The activity can be recreated while the camera or cropper is in front, so both paths are
        // restored here; without this, onActivityResult would work with null paths.
        if (savedInstanceState != null) {
            newPhoneImage = savedInstanceState.getString("newPhoneImage");
            newCropImage = savedInstanceState.getString("newCropImage");
        }
        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("newPhoneImage", newPhoneImage);
        outState.putString("newCropImage", newCropImage);
    }

    private void init() {
        select_image_gv = (GridView) findViewById(R.id.select_image_gv);
        v5_select_image_close = (LinearLayout) findViewById(R.id.v5_select_image_close);
        imageDir = Environment.getExternalStorageDirectory() + "/DCIM/";

        listPath = new ArrayList<>();
        // A sentinel entry that the item click listener recognises; any other entry is treated as
        // a real file path to crop.
        listPath.add("camera");
        imageAdapter = new ImageAdapter(this, listPath);
        select_image_gv.setAdapter(imageAdapter);

        v5_select_image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imageAdapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String imagePath) {
                if ("camera".equals(imagePath)) {
                    // 照相
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The path is stored before launching so that request code 1 in
                    // onActivityResult knows which file to crop. It is kept in the saved instance
                    // state so it survives if the activity is recreated while the camera is open.
                    newPhoneImage = imageDir + getPhotoFileName();

                    File file = new File(newPhoneImage);
                    Uri duri = Uri.fromFile(file);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果在Android7.0以上,使用FileProvider获取Uri
                        Uri contentUri = FileProvider.getUriForFile(SelectImageActivity.this, "com.sairui.ring.fileprovider", file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                        startActivityForResult(intent, 1);
                    } else { //否则使用Uri.fromFile(file)方法获取Uri
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, duri);
                        startActivityForResult(intent, 1);
                    }

                } else {
                    // 裁剪
                    cropImage(imagePath);
                }
            }
        });

        // The callback appends to listPath directly but posts the adapter refresh through
        // runOnUiThread, because views may only be touched on the main thread.
        LocalImageHandler.setLocalImage(this, new LocalImageHandler.LocalImageListener() {
            @Override
            public void updateList(List<String> data, List<ImageDirBean> listDirs) {
                listPath.addAll(data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 删除裁剪图片
        try {
            // The field is null when no crop was started, and the result of delete is ignored.
            if(newCropImage != null){
                File file = new File(newCropImage);
                file.delete();
            }
        }catch (Exception e){
        }
    }

    /**
     * Builds a name such as IMG_ followed by eight date digits, an underscore and six time digits,
     * then a random int that can be negative and so add a minus sign, then ".jpg"; the random part
     * keeps two names made in the same second apart.
     */
    private String getPhotoFileName() {
        Random random = new Random();
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + String.valueOf(random.nextInt()) + ".jpg";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled camera or crop results are ignored, so no upload happens and no file is
        // deleted here.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // 照相
                cropImage(newPhoneImage);
            } else if (requestCode == 2) {
                // 裁剪
                try {
                    // Any exception from deleting the camera file is swallowed, so the upload
                    // below still runs.
                    File file = new File(newPhoneImage);
                    file.delete();
                } catch (Exception e) {
                }
                // 写上传
                Toast.makeText(SelectImageActivity.this, "头像修改成功", Toast.LENGTH_LONG).show();
                changeIcon(newCropImage);
            }
        }
    }


    /**
     * Starts the crop action on the given file, asking for a 1:1 aspect ratio and 500 by 500 JPEG
     * output written to a file rather than returned as data; the result comes back as request code
     * 2.
     */
    private void cropImage(String path) {
        // 裁剪
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);// 裁剪成的宽
        intent.putExtra("outputY", 500);// 裁剪成的高
        intent.putExtra("scale ", true);
        intent.putExtra("return-data", false);// 返回的是Uri
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果在Android7.0以上,使用FileProvider获取Uri
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Only the input image gets a content Uri and read grant; the output below is still
            // passed as a file Uri.
            Uri contentUri = FileProvider.getUriForFile(SelectImageActivity.this, "com.sairui.ring.fileprovider", new File(path));
            intent.setDataAndType(contentUri, "image/*");
        } else { //否则使用Uri.fromFile(file)方法获取Uri
            intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        }
        // A fresh name for each crop, so repeated crops write separate files; only the latest one
        // is deleted in onDestroy.
        newCropImage = imageDir + getPhotoFileName();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(newCropImage)));
        startActivityForResult(intent, 2);
    }


    /**
     * 修改头像
     */
    private void changeIcon(String url) {

        // The sign is computed over timestamp and appKey only, and userId is added after signing.
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", "" + MyApplication.getTime());
        map.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(map, Comment.secret);
        map.put("sign", sign);
        map.put("userId", AppManager.getAppManager().getUserInfo().getId());


        String getRegistKeyUrl = URLUtils.getChangeIcon();
        RequestParams params = new RequestParams(map);
        try {
            // If the file is missing, the exception is logged, the user is told and no request
            // is sent.
            params.put("MultipartFile", new File(url));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(SelectImageActivity.this, "上传头像失败", Toast.LENGTH_LONG).show();
            return;
        }

        httpUtils.setTimeOut(30*1000);

        httpUtils.post(this, getRegistKeyUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(SelectImageActivity.this, "上传头像失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                ChangeIconResult headResult = gson.fromJson(s, ChangeIconResult.class);
                // Only code 200 counts as success; any other code shows the failure toast and
                // leaves the activity open.
                if(headResult.getCode() == 200) {

                    // Any exception in this block is swallowed, and finish is then skipped, so the
                    // activity stays open.
                    try {
                        String user_icon = headResult.getData().getIconUrl();
                        // The broadcast carries the new URL under "user_icon" so other screens can
                        // refresh.
                        Intent intent = new Intent("com.sairui.ring.CHANGE_ICON");
                        intent.putExtra("user_icon", user_icon);
                        AppManager.getAppManager().getUserInfo().setIconUrl(user_icon);
                        sendBroadcast(intent);

                        // 保存headUrl
                        editor.putString("iconUrl",user_icon);
                        // commit writes synchronously, so the URL is on disk before the activity
                        // finishes.
                        editor.commit();

                        finish();
                    } catch (Exception e) {
                    }

                }else {
                    Toast.makeText(SelectImageActivity.this, "上传头像失败", Toast.LENGTH_LONG).show();
                }

            }
        });

    }
}
