/*
 * Lets a signed-in user read a list of frequently asked questions and send written feedback with
 * up to three attached pictures. onCreate tints the status bar, wires the views and starts getFAQ,
 * whose result fills the adapter; row taps come back through click, which toggles the one expanded
 * question. A picked picture arrives in onActivityResult, is resolved to a file through getPath or
 * written as a JPEG copy to the cache, and is appended to the lists bitmaps and paths, which
 * showImg draws into three fixed slots. setFeedBack posts the text with those files and, on
 * success, empties both lists and opens a web page.
 */
package com.velravo.lrls.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.MyWebView;
import com.velravo.lrls.adapter.FaqAdapter;
import com.velravo.lrls.interfaces.ListBtnClickListener;
import com.velravo.lrls.model.FaqInfo;
import com.velravo.lrls.model.GetFaqResult;
import com.velravo.lrls.model.InfoResult;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;
import com.velravo.lrls.view.MyListView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.springframework.web.multipart.MultipartFile;

public class FeedBackActivity extends AppCompatActivity {
    /**
     * Kept the same length and order as paths: index i of each describes the same picture. This
     * list drives what showImg draws, while paths drives what is uploaded.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();//图片集合
    /**
     * Files uploaded as img1 to img3, in this order.
     */
    private List<File> paths = new ArrayList<>();//图片路径集合
    private List<MultipartFile> files = new ArrayList<>();//文件集合
    private HttpUtils httpUtils = new HttpUtils();
    private FaqAdapter faqAdapter = new FaqAdapter(this);
    private List<FaqInfo> infos = new ArrayList<>();
    /**
     * Read once when the activity object is built. setFeedBack takes the user id from here, while
     * the success handler reads the current user again from AppManager.
     */
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();
    private MyListView myListView;
    private EditText editText;
    private Button sure;

    //添加图片按钮
    private LinearLayout add;

    //三张图片
    private ImageView imgOne, imgTwo, imgThree;

    //三个删除键
    private ImageView imgDelOne, imgDelTwo, imgDelThree;

    //三个外层布局
    private FrameLayout frameOne, frameTwo, frameThree;

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight() {
        // Looks up the platform's status bar height resource by name. When getIdentifier finds
        // nothing it returns 0, and this method then returns 0, so the colored view added below
        // API 21 gets no height.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Id of the expanded FAQ row, or -1 when none is open; click toggles it and mirrors it into
     * the adapter.
     */
    private int clickId = -1;//点击的内容对象ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 21 the window colors the status bar itself. Older versions instead get a plain
        // view, as tall as the status bar, added to the decor view and painted the same color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.new_red));
        } else {
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            View statusBarView = new View(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight()
            );
            statusBarView.setBackgroundColor(getResources().getColor(R.color.new_red));
            decorView.addView(statusBarView, lp);
        }
        setContentView(R.layout.activity_feed_back);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        add = (LinearLayout) findViewById(R.id.add_linear);
        imgOne = (ImageView) findViewById(R.id.img_one);
        imgTwo = (ImageView) findViewById(R.id.img_two);
        imgThree = (ImageView) findViewById(R.id.img_three);
        imgDelOne = (ImageView) findViewById(R.id.img_del_one);
        imgDelTwo = (ImageView) findViewById(R.id.img_del_two);
        imgDelThree = (ImageView) findViewById(R.id.img_del_three);
        frameOne = (FrameLayout) findViewById(R.id.frame_one);
        frameTwo = (FrameLayout) findViewById(R.id.frame_two);
        frameThree = (FrameLayout) findViewById(R.id.frame_three);
        myListView = (MyListView) findViewById(R.id.mylist);
        sure = (Button) findViewById(R.id.feed_back_sure);
        editText = (EditText) findViewById(R.id.feed_back_edit);
        // The adapter starts empty, so the list shows no rows until getFAQ's response calls
        // setInfos.
        myListView.setAdapter(faqAdapter);
        faqAdapter.setBtnClickListener(new ListBtnClickListener() {
            @Override
            public void onButtonClicked(View view, int id) {
                click(view, id);
            }
        });
        getFAQ();
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system picker for any openable image. Request code 1 is the only one
                // onActivityResult handles.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, 1);
            }
        });
        // Each delete button removes the same index from both lists so they stay aligned, then
        // showImg redraws from the front: deleting the first of three moves the second and third
        // pictures into slots one and two and shows the add button again.
        imgDelOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bitmaps.remove(0);
                paths.remove(0);
                showImg();
            }
        });
        imgDelTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bitmaps.remove(1);
                paths.remove(1);
                showImg();
            }
        });
        imgDelThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bitmaps.remove(2);
                paths.remove(2);
                showImg();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFeedBack();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled picker delivers no Intent, so nothing changes. resultCode is not checked.
        if (data == null) {
            return;
        }
        if (requestCode == 1) {
            try {
                // Decodes the whole picture from the content resolver. A failure here, or anywhere
                // in this try, ends in the empty catch below with nothing added.
                Bitmap photo = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                // When contains finds this bitmap in the list, nothing is added and the toast asks
                // the user to pick another picture.
                if (!bitmaps.contains(photo)) {
                    // The path is resolved before either list grows. A picker that gives no file
                    // path (a file browser, the downloads provider) has the picture uploaded from a
                    // copy in the cache. Any other exception lands in the empty catch with both
                    // lists unchanged.
                    File file;
                    try {
                        file = new File(getPath(this, data.getData()));
                    } catch (Exception e) {
                        // getPath can return null or throw, and new File(null) throws as well.
                        // Both cases leave an empty path, which isFile rejects, so the cache copy
                        // below is made.
                        file = new File("");
                    }
                    if (!file.isFile()) {
                        // The copy is named from the current time in milliseconds and written at
                        // JPEG quality 90 into the app's cache directory.
                        file = new File(getCacheDir(), "feedback_" + System.currentTimeMillis() + ".jpg");
                        FileOutputStream out = new FileOutputStream(file);
                        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        // The stream is closed before the file joins paths, so the upload reads a
                        // complete file. If compress or close throws, the outer catch runs before
                        // either list grows.
                        out.close();
                    }
                    paths.add(file);
                    bitmaps.add(photo);
                    showImg();
                    // Needed here because showImg's three-picture case leaves the add button's
                    // visibility as it was; hiding it at three stops a fourth pick.
                    if (bitmaps.size() >= 3) {
                        add.setVisibility(View.GONE);
                    } else {
                        add.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(this, "该图片已存在，请再次选择图片。", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }

        }

    }

    /**
     * 动态显示图片
     */
    public void showImg() {
        // Only sizes 0 to 3 are handled. Slots always fill from the front, and the add button is
        // shown for every size below three.
        switch (bitmaps.size()) {
            case 0:
                frameThree.setVisibility(View.GONE);
                frameTwo.setVisibility(View.GONE);
                frameOne.setVisibility(View.GONE);
                add.setVisibility(View.VISIBLE);
                break;
            case 1:
                imgOne.setImageBitmap(bitmaps.get(0));
                frameOne.setVisibility(View.VISIBLE);
                frameThree.setVisibility(View.GONE);
                frameTwo.setVisibility(View.GONE);
                add.setVisibility(View.VISIBLE);
                break;
            case 2:
                imgTwo.setImageBitmap(bitmaps.get(1));
                imgOne.setImageBitmap(bitmaps.get(0));
                frameTwo.setVisibility(View.VISIBLE);
                frameOne.setVisibility(View.VISIBLE);
                frameThree.setVisibility(View.GONE);
                add.setVisibility(View.VISIBLE);
                break;
            case 3:
                imgThree.setImageBitmap(bitmaps.get(2));
                imgTwo.setImageBitmap(bitmaps.get(1));
                imgOne.setImageBitmap(bitmaps.get(0));
                frameThree.setVisibility(View.VISIBLE);
                frameTwo.setVisibility(View.VISIBLE);
                frameOne.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * 点击事件
     *
     * @param v
     * @param id
     */
    public void click(View v, int id) {
        // Only taps on views with id llGroup are handled. Tapping the same row twice collapses it:
        // the first tap on row 5 sets clickId to 5, and the second finds 5 equal to 5 and resets
        // it to -1.
        switch (v.getId()) {
            case R.id.llGroup:
                if (clickId == id) {
                    clickId = -1;
                    faqAdapter.setClickId(-1);
                } else {
                    clickId = id;
                    faqAdapter.setClickId(clickId);
                }
                break;
        }
    }

    /**
     * 获取FAQ
     */
    public void getFAQ() {
        // The signature is computed over timestamp and appKey alone, before sign is put into the
        // map. pageNum and pageSize are added to the RequestParams afterwards, so they are outside
        // the signature.
        Map<String, String> params = new HashMap<String, String>();
        params.put("timestamp", MyApplication.getTime() + "");
        params.put("appKey", Comment.appkey);
        params.put("sign", Md5Util.sign(params, Comment.secret));
        String url = URLUtils.getFaq();
        RequestParams par = new RequestParams(params);
        par.put("pageNum", 1);
        // Asks for the first page of 20 questions; there is no further paging.
        par.put("pageSize", 20);
        // Timeout of 30000 milliseconds, that is 30 seconds.
        httpUtils.setTimeOut(30000);
        httpUtils.post(this, url, par, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Gson gson = new Gson();
                GetFaqResult result = gson.fromJson("" + s, GetFaqResult.class);
                // Only code "200" replaces the list; any other code leaves the rows shown before.
                if (result.getCode().equals("200")) {
                    infos = result.getData();
                    faqAdapter.setInfos(infos);
                }
            }

            // A network failure is ignored, and the list keeps whatever it showed.
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            }
        });
    }

    /**
     * 意见反馈提交
     */
    public void setFeedBack() {
        Toast.makeText(this, "内容提交中。", Toast.LENGTH_SHORT).show();
        String content = editText.getText().toString();
        // Empty text sends nothing and shows no further message.
        if (content != null && content.length() != 0) {
            Map<String, String> params = new HashMap<>();
            params.put("timestamp", "" + MyApplication.getTime());
            params.put("appKey", Comment.appkey);
            // The signature covers timestamp and appKey only; userId, content, channelCode and
            // unsubVip are put into the map after it is computed.
            params.put("sign", Md5Util.sign(params, Comment.secret));
            params.put("userId", userInfo.getId());
            try {
                //对内容进行两次utf-8编码
                String encode = URLEncoder.encode(URLEncoder.encode(content, "utf-8"), "utf-8");
                // For example "中" becomes "%E4%B8%AD" after the first pass, and the second pass
                // encodes each '%' as "%25", giving "%25E4%25B8%25AD".
                params.put("content", encode);
                //解码结果未使用
                String decode = URLDecoder.decode(URLDecoder.decode(encode, "utf-8"), "utf-8");
            } catch (Exception e) {
            }
            params.put("channelCode", "100023");//渠道号
            params.put("unsubVip", "0");//退订状态值 默认为0
            String url = URLUtils.getFeedBack();
            RequestParams par = new RequestParams(params);
            try {
                // Picture count selects how many of img1 to img3 are attached. The default branch
                // handles three, since the add button is hidden once three pictures are held. If
                // putting a file throws, the catch skips the remaining files and the text is still
                // posted.
                if (paths != null && paths.size() > 0) {
                    switch (paths.size()) {
                        case 1:
                            par.put("img1", paths.get(0));
                            break;
                        case 2:
                            par.put("img1", paths.get(0));
                            par.put("img2", paths.get(1));
                            break;
                        default:
                            par.put("img1", paths.get(0));
                            par.put("img2", paths.get(1));
                            par.put("img3", paths.get(2));
                            break;
                    }
                }
            } catch (Exception e) {
            }
            // Timeout of 30000 milliseconds, as for the FAQ request.
            httpUtils.setTimeOut(30000);
            httpUtils.post(this, url, par, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Gson gson = new Gson();
                    InfoResult infoResult = gson.fromJson(s, InfoResult.class);
                    // On code "200" an action is recorded, the text and both lists are cleared,
                    // and showImg with no pictures hides every slot and shows the add button. Then
                    // a web page is opened with the current user's id passed in its query string.
                    if (infoResult.getCode().equals("200")) {
                        AppManager.behaviorRecord(1110, httpUtils, FeedBackActivity.this);
                        Toast.makeText(FeedBackActivity.this, "提交成功，感谢您的反馈。", Toast.LENGTH_SHORT).show();
                        editText.setText("");
                        bitmaps.clear();
                        paths.clear();
                        showImg();
                        Intent intent = new Intent(FeedBackActivity.this, MyWebView.class);
                        intent.putExtra("url", "http://feedback.example:1001/cmh5/customer_service.html?userId=" + AppManager.getAppManager().getUserInfo().getId());
                        intent.putExtra("name", "懒人铃声小秘");
                        startActivity(intent);
                    } else {
                        Toast.makeText(FeedBackActivity.this, "提交失败，请稍候再次尝试。", Toast.LENGTH_SHORT).show();
                    }
                }

                // A network failure is ignored, so the user sees no result message.
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                }
            });
        }
    }

    /**
     * 获取图片路径，能兼容多种类型
     *
     * @param uri
     * @return
     */
    public String getPath(final Context context, final Uri uri) {
        // Logs the parts of the picked URI to help trace which provider supplied it.
        Log.v(" File -",
                "Authority: " + uri.getAuthority() + ", Fragment: "
                        + uri.getFragment() + ", Port: " + uri.getPort()
                        + ", Query: " + uri.getQuery() + ", Scheme: " + uri.getScheme()
                        + ", Host: " + uri.getHost() + ", Segments: "
                        + uri.getPathSegments().toString());
        // On API 19 and up, document URIs from the system picker are resolved through their
        // document id. Any other URI, and every URI below API 19, is queried directly for its data
        // column.
        if (Build.VERSION.SDK_INT >= 19) {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                return getRealPathFromUriKitKatPlus(context, uri);
            } else {
                return getRealPathFromUriMinusKitKat(context, uri);
            }
        } else {
            return getRealPathFromUriMinusKitKat(context, uri);
        }
    }

    /**
     * 获取图片路径，能兼容多种类型
     *
     * @param context
     * @param uri
     * @return
     */
    private String getRealPathFromUriKitKatPlus(final Context context,
                                                final Uri uri) {
        if (Build.VERSION.SDK_INT >= 19) { // api >= 19
            // Document ids look like "image:1234", giving picId "1234". An id without ':' throws
            // here, outside the try, and the caller copies the picture instead.
            String id = DocumentsContract.getDocumentId(uri);
            String[] id1 = id.split(":");
            String picId = id1[1];
            Cursor cursor = null;
            try {
                String column = MediaStore.Images.Media.DATA;
                String[] projection = {column};

                // Only external image rows are searched. An id with no row there yields "", and
                // the caller copies the picture instead.
                cursor = context.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, "_id=?", new String[]{picId}, null);

                // A null cursor or a missing column throws here. The catch prints the trace and
                // the method returns "", which the caller treats as having no file.
                int column_index = cursor.getColumnIndexOrThrow(projection[0]);
                String value = "";
                if (cursor.moveToFirst()) {
                    value = cursor.getString(column_index);
                }
                cursor.close();
                return value;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when the lookup throws, or when the version check fails.
        return "";
    }

    /**
     * 获取图片路径，能兼容多种类型
     *
     * @param uri
     * @return
     */
    private String getRealPathFromUriMinusKitKat(final Context context,
                                                 final Uri uri) {
        // Queries the URI itself for its data column, with no checks. A null cursor, an empty
        // result or an absent column makes this throw, and onActivityResult then falls back to a
        // cache copy.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor actualimagecursor = context.getContentResolver().query(uri, proj, null, null, null);
        actualimagecursor.moveToFirst();
        String img_path = actualimagecursor.getString(actualimagecursor.getColumnIndex(proj[0]));
        actualimagecursor.close();
        System.out.println(img_path);
        return img_path;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking. The onResume call is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
