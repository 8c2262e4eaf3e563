/*
 * A search screen for either ringtones or short videos; the intent extra "search type" picks the
 * kind once, in onCreate, and it never changes. The screen first shows a grid of hot items fetched
 * from the server. A keyboard search, or a tap on a hot ringtone tag, resets paging and posts a
 * signed, paged search request. Each response appends to one result list and switches the screen
 * between the hot grid, the results and the empty view. Load-more raises the shared pageNum, a
 * failed page lowers it again, and the cancel button either returns from results to the hot grid
 * or closes the screen.
 */
package com.velravo.lrls.activity5;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.umeng.analytics.MobclickAgent;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity.VideoShortPlayActivity;
import com.velravo.lrls.activity5.adapter.MusicAdapter;
import com.velravo.lrls.activity5.view.MusicFloatWindow;
import com.velravo.lrls.adapter.RingHotAdapter;
import com.velravo.lrls.adapter.VideoHotAdapter;
import com.velravo.lrls.adapter.VideoSearchResultAdapter;
import com.velravo.lrls.diy.util.DialogTool;
import com.velravo.lrls.model.GetRingResultInfo;
import com.velravo.lrls.model.HotRingInfo;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.model.ShortVideoInfo;
import com.velravo.lrls.model.ShortVideoResultInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.StatusBarUtil;
import com.velravo.lrls.util.URLUtils;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 搜索页面
 */
public class SearchActivity extends BasicsActivity {
    private Context mContext = this;
    /**
     * Read once when the activity is constructed; its id is sent as "userId" with every ringtone
     * and video search request.
     */
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();
    private HttpUtils httpUtils = new HttpUtils();
    /**
     * Two pull layouts wrap the two result lists, and only their load-more gesture is enabled;
     * each one's listener raises pageNum and repeats the last search.
     */
    private SmartRefreshLayout ringRefresh, videoRefresh;
    //熱鈴 頁面
    private View ringSearchHot;
    private RingHotAdapter ringHotAdapter;
    private RecyclerView ringRecycle;
    //短視頻熱搜
    private View videoSearchHot;
    private RecyclerView videoRecycle;
    private VideoHotAdapter videoHotAdapter;

    private FrameLayout searchFrame;
    private TextView searchCancel, searchContent;
    private EditText searchEdt;
    private ListView ringResultList;    //熱鈴結果列表
    /**
     * Accumulates ringtone results across pages; a new search clears it, and each successful page
     * is appended before the whole list is passed to ringAdapter again.
     */
    private List<RingInfo> ringInfos = new ArrayList<>();
    private MusicAdapter ringAdapter;
    private RecyclerView videoResultRecycle; //短視頻結果列表
    private VideoSearchResultAdapter videoAdapter;
    private List<ShortVideoInfo> hotShortVideoInfos = new ArrayList<>();
    /**
     * Accumulates video search results across pages; the same list object is handed to the player
     * activity when a result is tapped.
     */
    private List<ShortVideoInfo> searchVideoInfos = new ArrayList<>();
    private String searchString;
    private boolean flag = true;
    private String currentListName = "ringSearch";
    /**
     * One page counter serves both search kinds, because a given activity instance runs only one
     * of them. A new search resets it to 1, load-more adds 1, and a failed page above 1 subtracts
     * 1.
     */
    private int pageNum = 1;
    private LinearLayout noLinear;
    private int searchType; // 0 熱鈴   1视频
    private ImageView clearSearch;
    private int shareType = 0;
    private String shareId = "";
    private static int START = 1;
    private static int STOP = -1;
    private int state = STOP;
    private Handler handler = new Handler();
    /**
     * Attached to the root layout in onCreate, shared with the ringtone result adapter, and
     * released in onDestroy.
     */
    private MusicFloatWindow musicFloatWindow;
    private RelativeLayout search_activity_rl;

    /**
     * Binds the views, installs the cancel, clear and keyboard-search listeners, then builds
     * either the ringtone or the video half of the screen, depending on searchType.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setColor(SearchActivity.this, R.color.new_red);

        setContentView(R.layout.search_activity);
        // Records a MobclickAgent analytics event each time the screen is created.
        MobclickAgent.onEvent(this, "80001");
        ringSearchHot = findViewById(R.id.ring_hot);
        videoSearchHot = findViewById(R.id.video_hot);
        ringRefresh = (SmartRefreshLayout) findViewById(R.id.ring_refresh);
        videoRefresh = (SmartRefreshLayout) findViewById(R.id.video_refresh);
        searchFrame = (FrameLayout) findViewById(R.id.search_main_frame);
        searchCancel = (TextView) findViewById(R.id.search_cancel);
        searchContent = (TextView) findViewById(R.id.search_content);
        clearSearch = (ImageView) findViewById(R.id.clear_search);
        searchEdt = (EditText) findViewById(R.id.search_edt);
        noLinear = (LinearLayout) findViewById(R.id.no_linear);
        search_activity_rl = (RelativeLayout) findViewById(R.id.search_activity_rl);

        // Defaults to 0 (ringtones) when the extra is absent; any value other than 0 takes the
        // video path in both the editor listener and the final setup branch.
        searchType = getIntent().getIntExtra("search type", 0);

        searchEdt = (EditText) findViewById(R.id.search_edt);
        // The float window is added to the root relative layout before any adapter is created,
        // because MusicAdapter is constructed with it in initRingView.
        musicFloatWindow = new MusicFloatWindow(this);
        musicFloatWindow.addFloatWindow(search_activity_rl);
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdt.setText("");
            }
        });
        // Cancel acts as a two-step back. While the hot grid is visible it finishes the activity;
        // otherwise it hides the result views and shows the hot grid again. A search disables this
        // button until its response or failure arrives.
        searchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noLinear.setVisibility(View.GONE);
                if (searchType == 0) {
                    if (ringSearchHot.getVisibility() == View.VISIBLE) {
                        finish();
                    } else {
                        ringSearchHot.setVisibility(View.VISIBLE);
                        ringResultList.setVisibility(View.GONE);
                        ringRefresh.setVisibility(View.GONE);
                    }
                } else if (searchType == 1) {
                    if (videoSearchHot.getVisibility() == View.VISIBLE) {
                        finish();
                    } else {
                        videoSearchHot.setVisibility(View.VISIBLE);
                        videoResultRecycle.setVisibility(View.GONE);
                        videoRefresh.setVisibility(View.GONE);
                        ringRefresh.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Only afterTextChanged is used: the clear icon is shown whenever the field holds at least
        // one character and hidden when it is empty.
        searchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    clearSearch.setVisibility(View.GONE);
                } else {
                    clearSearch.setVisibility(View.VISIBLE);
                }
            }
        });

        // Handles the keyboard's search action. Any other action, and an empty query, return
        // false, so the editor keeps its default handling; a started search returns true to
        // consume the event.
        searchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchString = searchEdt.getText().toString();
                    if (searchString.length() == 0) {
                        return false;
                    }
                    // Cancel stays disabled while the request is in flight; both response
                    // callbacks of doSearchRing and doSearchVideo turn it back on.
                    searchCancel.setClickable(false);
                    // 收起键盘
                    View view = getWindow().peekDecorView();
                    // Hides the soft keyboard using the token of the decor view, so the result
                    // list is not covered.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    // For ringtones only the backing list is cleared here; the adapter keeps
                    // showing the old rows until the first page arrives and setData is called.
                    if (searchType == 0) {
                        ringSearchHot.setVisibility(View.GONE);
                        searchContent.setVisibility(View.VISIBLE);

                        searchContent.setText("搜索\"" + searchString +"\"");

                        ringInfos.clear();
                        pageNum = 1;
                        doSearchRing(searchString);
                    } else {
                        videoSearchHot.setVisibility(View.GONE);
                        searchContent.setVisibility(View.VISIBLE);
                        searchContent.setText("搜索\"" + searchString +"\"");

                        // For videos the cleared list is pushed to the adapter at once and the
                        // list is scrolled to the top, so stale results disappear before the new
                        // request is sent.
                        pageNum = 1;
                        searchVideoInfos.clear();
                        videoAdapter.setData(searchVideoInfos);
                        videoResultRecycle.scrollToPosition(0);
                        doSearchVideo(searchString);
                    }
                    return true;
                }
                return false;
            }
        });

        // The view setup runs after the listeners are installed, and initVideoView creates
        // videoAdapter, which the editor listener above uses only later, when a search is
        // submitted.
        if (searchType == 0) {
            searchEdt.setHint("请输入铃声名称、歌手");
            initRingView();
        } else {
            searchEdt.setHint("请输入视频名称、关键字");
            initVideoView();
        }

    }

    /**
     * Shows the hot ringtone grid, wires load-more paging on ringRefresh, binds the result
     * ListView to ringInfos, and starts the hot-ringtone request.
     */
    private void initRingView() {
        ringSearchHot.setVisibility(View.VISIBLE);
        videoSearchHot.setVisibility(View.GONE);
        ringRefresh.setEnableLoadMore(true);
        ringRefresh.setEnableRefresh(false);
        // Load-more requests the next page of the same query; searchString is the query last
        // stored by a keyboard search or a hot-tag tap.
        ringRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                pageNum++;
                doSearchRing(searchString);
            }
        });
        ringResultList = (ListView) findViewById(R.id.ring_result_list);
        ringAdapter = new MusicAdapter(this, ringInfos, musicFloatWindow);
        ringResultList.setAdapter(ringAdapter);
        ringRecycle = (RecyclerView) findViewById(R.id.hot_ring_recycle);
        // The hot ringtone tags are laid out in two columns.
        GridLayoutManager manager = new GridLayoutManager(mContext, 2);
        ringRecycle.setLayoutManager(manager);
        ringHotAdapter = new RingHotAdapter(mContext);
        ringRecycle.setAdapter(ringHotAdapter);
        // Tapping a hot tag runs the same steps as a typed search. It clears results, resets to
        // page 1, shows the label, hides the keyboard, disables cancel and searches for the tag
        // text.
        ringHotAdapter.setOnItemClick(new RingHotAdapter.OnItemClick() {
            @Override
            public void onItemClick(String text) {
                Log.e("ring", "11");
                MobclickAgent.onEvent(mContext, "80025");
                ringInfos.clear();
                pageNum = 1;
                searchEdt.setText(text);
                // Puts the cursor after the inserted tag text; for a 4-character tag the selection
                // becomes 4.
                searchEdt.setSelection(searchEdt.getText().length());
                searchString = text;
                ringSearchHot.setVisibility(View.GONE);
                searchContent.setVisibility(View.VISIBLE);

                searchContent.setText("搜索\"" + searchString +"\"");

                View view = getWindow().peekDecorView();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                searchCancel.setClickable(false);
                doSearchRing(searchString);
            }
        });
        // The hot list loads asynchronously, and the grid stays empty until getHotRing's success
        // callback supplies data.
        getHotRing();
    }

    /**
     * Shows the hot video grid, wires load-more paging on videoRefresh, sets up the vertical
     * result list, and starts the hot-video request.
     */
    private void initVideoView() {
        ringSearchHot.setVisibility(View.GONE);
        videoSearchHot.setVisibility(View.VISIBLE);

        videoRefresh.setEnableLoadMore(true);
        videoRefresh.setEnableRefresh(false);
        videoRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                pageNum++;
                doSearchVideo(searchString);
            }
        });
        videoResultRecycle = (RecyclerView) findViewById(R.id.video_result_recycle);
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        videoResultRecycle.setLayoutManager(llm);
        videoAdapter = new VideoSearchResultAdapter(mContext);
        videoResultRecycle.setAdapter(videoAdapter);
        // gridId is used as the start index into searchVideoInfos, so the player opens the tapped
        // item within the full accumulated result list.
        videoAdapter.setOnItemClick(new VideoSearchResultAdapter.OnItemClick() {
            @Override
            public void onItemClick(int gridId) {
                Intent intent = new Intent(mContext, VideoShortPlayActivity.class);
                Bundle bundle = new Bundle();
                // The cast holds because searchVideoInfos is always the ArrayList created in its
                // field initializer.
                bundle.putSerializable("videoInfo", (Serializable) searchVideoInfos);
                bundle.putInt("startPosition", gridId);
                bundle.putBoolean("isMore", false);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        videoRecycle = (RecyclerView) findViewById(R.id.hot_video_recycle);
        // Hot videos are laid out in three columns.
        GridLayoutManager manager = new GridLayoutManager(mContext, 3);
        videoRecycle.setLayoutManager(manager);
        videoHotAdapter = new VideoHotAdapter(mContext);
        videoRecycle.setAdapter(videoHotAdapter);
        getHotVideo();

    }

    /**
     * 热门铃声
     */
    private void getHotRing() {
        // The signature is computed over timestamp and appKey with the shared secret, and is then
        // added to the same map as "sign".
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", MyApplication.getTime() + "");
        params.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(params, Comment.secret);
        params.put("sign", sign);
        RequestParams requestParams = new RequestParams(params);
        String ringSearch = URLUtils.getRingHot();
        Log.e("ring search", requestParams.toString());
        HttpUtils.post(mContext, ringSearch, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("ring search", responseString);
                Gson gson = new Gson();
                HotRingInfo hotRingInfo = gson.fromJson(responseString, HotRingInfo.class);
                // Data is shown only when the body's code is "200"; a failed request, or any other
                // code, leaves the hot grid empty without a message.
                if (hotRingInfo.getCode().equals("200")) {
                    ringHotAdapter.setData(hotRingInfo.getData());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    /**
     * 热门视频接口
     */
    private void getHotVideo() {
        // Same signed request as getHotRing, but the response holds short videos rather than
        // ringtone tags.
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", MyApplication.getTime() + "");
        params.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(params, Comment.secret);
        params.put("sign", sign);
        RequestParams requestParams = new RequestParams(params);
        String ringSearch = URLUtils.getVideoHot();
        Log.e("ring search", requestParams.toString());
        HttpUtils.post(mContext, ringSearch, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("ring search", responseString);
                Gson gson = new Gson();
                final ShortVideoResultInfo mVideoResultInfo = gson.fromJson(responseString, ShortVideoResultInfo.class);
                if (mVideoResultInfo.getCode().equals("200")) {
                    videoHotAdapter.setData(mVideoResultInfo.getData());
                    // The click listener is set inside the success callback, so it can capture
                    // this response and pass the tapped hot list to the player together with the
                    // grid position.
                    videoHotAdapter.setOnItemClick(new VideoHotAdapter.OnItemClick() {
                        @Override
                        public void onItemClick(int gridId) {
                            Intent intent = new Intent(mContext, VideoShortPlayActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("videoInfo", (Serializable) mVideoResultInfo.getData());
                            bundle.putInt("startPosition", gridId);
                            bundle.putBoolean("isMore", false);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    /**
     * 热铃搜索
     */
    private void doSearchRing(String keyword) {
        // Posts one page of ringtone results for keyword, using the current pageNum and a page
        // size of 15. The success handler appends to ringInfos and refreshes the list; the failure
        // handler rolls the page back and shows a toast.
        try {
            View loadingView = null;
            // A full-frame loading view appears only for the first page; later pages rely on the
            // load-more footer of ringRefresh.
            if (pageNum == 1) {
                loadingView = DialogTool.addLoading(this, searchFrame, "搜索中...");
            }
            // The view is copied into a final local so the callbacks can remove it; it is null on
            // pages after the first.
            final View finalView = loadingView;
            Map<String, String> params = new HashMap<>();
            params.put("timestamp", MyApplication.getTime() + "");
            params.put("appKey", Comment.appkey);
            // The signature is computed before "content" and "userId" are added, so it covers only
            // timestamp and appKey.
            String sign = Md5Util.sign(params, Comment.secret);
            params.put("sign", sign);
            // The keyword is URL-encoded twice with UTF-8. A space becomes "+" and then "%2B", and
            // "搜" becomes "%E6%90%9C" and then "%25E6%2590%259C".
            params.put("content", URLEncoder.encode(URLEncoder.encode(keyword, "utf-8"), "utf-8"));
            params.put("userId",userInfo.getId());
            RequestParams requestParams = new RequestParams(params);
            String ringSearch = URLUtils.getRingSearch();
            // pageNum and pageSize are put on the RequestParams after it is built, so they sit
            // outside both the map and the signature; page 3 asks for the third block of 15.
            requestParams.put("pageNum", pageNum);
            requestParams.put("pageSize", 15);
            HttpUtils.post(mContext, ringSearch, requestParams, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.e("search ring", responseString);
                    // Cancel is enabled again, and the page-1 loading view is removed, before the
                    // body is parsed.
                    searchCancel.setClickable(true);
                    if (pageNum == 1 && finalView != null) {
                        searchFrame.removeView(finalView);
                    }
                    ringRefresh.setVisibility(View.VISIBLE);
                    // Ends the footer animation after a 100 ms delay when this response answers a
                    // load-more gesture.
                    if (ringRefresh.isLoading()) {
                        ringRefresh.finishLoadMore(100);
                    }


                    searchContent.setVisibility(View.GONE);
                    ringResultList.setVisibility(View.VISIBLE);
                    ringRefresh.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    GetRingResultInfo ringResultInfo = gson.fromJson(responseString, GetRingResultInfo.class);
                    // A code other than "200" appends nothing, but the adapter is still refreshed
                    // and the empty view is still updated below.
                    if (ringResultInfo.getCode().equals("200")) {
                        ringInfos.addAll(ringResultInfo.getData());
                    }
                    // -1 is passed on every response, including load-more pages, before the
                    // accumulated list is handed to the adapter again.
                    ringAdapter.setClickedId(-1);
                    ringAdapter.setData(ringInfos);

                    // The empty view depends on the total accumulated count, not on this page, so
                    // a blank later page keeps the existing rows visible.
                    if (ringInfos.size() == 0) {
                        noLinear.setVisibility(View.VISIBLE);
                    } else {
                        noLinear.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    searchContent.setVisibility(View.GONE);
                    searchCancel.setClickable(true);
                    if (ringRefresh.isLoading()) {
                        ringRefresh.finishLoadMore(100);
                    }
                    if (pageNum == 1 && finalView != null) {
                        searchFrame.removeView(finalView);
                    }
                    // Rolls back the increment made by load-more, so the next gesture asks for the
                    // same page. For example, a page 2 that fails resets pageNum to 1, and the
                    // retry requests 2 again.
                    if (pageNum > 1) {
                        pageNum--;
                    }
                    Toast.makeText(SearchActivity.this, "网络开小差了...", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // Runs if building the request throws, for instance on the encoding calls. The page
            // rollback and footer stop match the failure callback, but no toast is shown and the
            // page-1 loading view is not removed.
            if (pageNum > 1) {
                pageNum--;
            }
            ringRefresh.finishLoadMore(100);
        }
    }

    /**
     * 视频搜索
     */
    private void doSearchVideo(String keyword) {
        // Same flow as doSearchRing, but with a page size of 10, results appended to
        // searchVideoInfos and shown in videoResultRecycle, and a different failure toast.
        try {
            View loadingView = null;
            if (pageNum == 1) {
                loadingView = DialogTool.addLoading(this, searchFrame, "搜索中...");
            }
            final View finalView = loadingView;
            Map<String, String> params = new HashMap<>();
            params.put("timestamp", MyApplication.getTime() + "");
            params.put("appKey", Comment.appkey);

            String sign = Md5Util.sign(params, Comment.secret);
            params.put("sign", sign);
            params.put("content", URLEncoder.encode(URLEncoder.encode(keyword, "utf-8"), "utf-8"));
            params.put("userId",userInfo.getId());
            RequestParams requestParams = new RequestParams(params);
            String ringSearch = URLUtils.getVideoSearch();
            requestParams.put("pageNum", pageNum);
            // Video pages hold 10 items, so page 2 covers results 11 to 20 of the accumulated
            // list.
            requestParams.put("pageSize", 10);
            HttpUtils.post(mContext, ringSearch, requestParams, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                    searchCancel.setClickable(true);
                    if (pageNum == 1 && finalView != null) {
                        searchFrame.removeView(finalView);
                    }
                    videoRefresh.setVisibility(View.VISIBLE);
                    if (videoRefresh.isLoading()) {
                        videoRefresh.finishLoadMore(100);
                    }

                    searchContent.setVisibility(View.GONE);
                    videoResultRecycle.setVisibility(View.VISIBLE);
                    videoRefresh.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    ShortVideoResultInfo shortVideoResultInfo = gson.fromJson(responseString, ShortVideoResultInfo.class);
                    // Results are appended only on code "200". The adapter always receives the
                    // same list instance, so indices passed on item click match searchVideoInfos.
                    if (shortVideoResultInfo.getCode().equals("200")) {
                        searchVideoInfos.addAll(shortVideoResultInfo.getData());
                    }
                    videoAdapter.setData(searchVideoInfos);
                    if (searchVideoInfos.size() == 0) {
                        noLinear.setVisibility(View.VISIBLE);
                    } else {
                        noLinear.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    searchContent.setVisibility(View.GONE);
                    searchCancel.setClickable(true);
                    if (videoRefresh.isLoading()) {
                        videoRefresh.finishLoadMore(100);
                    }
                    if (pageNum == 1 && finalView != null) {
                        searchFrame.removeView(finalView);
                    }
                    // Same page rollback as the ringtone search: a failed load-more does not skip
                    // a page on the next attempt.
                    if (pageNum > 1) {
                        pageNum--;
                    }
                    Toast.makeText(SearchActivity.this, "服务器开小差了...", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while building the request; the callbacks never run in that
            // case, so the page is rolled back and the footer stopped here.
            if (pageNum > 1) {
                pageNum--;
            }
            videoRefresh.finishLoadMore(100);
        }
    }

    /**
     * The resume and pause hooks are passed to MobclickAgent, which pairs them for session
     * tracking.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the float window that was attached to the root layout in onCreate.
        musicFloatWindow.onDestroy();
        flag = false;
    }

}
