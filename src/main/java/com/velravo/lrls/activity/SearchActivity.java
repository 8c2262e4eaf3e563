package com.velravo.lrls.activity;

import android.content.SharedPreferences;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.broadcast.ListernFailureReceiver;
import com.velravo.lrls.fragment.SearchInfoFragment;
import com.velravo.lrls.fragment.SearchResultFragment;
import com.velravo.lrls.model.AlbumInfo;
import com.velravo.lrls.model.GetRingResultInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;

import org.apache.http.Header;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Old search screen: search history and hot words (SearchInfoFragment) until a keyword is searched,
 * then the results (SearchResultFragment). The history is kept in prefs "searchHistory", newest
 * first.
 */
public class SearchActivity extends BaseActivity {
    private ListernFailureReceiver listernFailureReceiver;
    private EditText searchEdit;
    private SearchInfoFragment infoFragment = new SearchInfoFragment();
    private SearchResultFragment resultFragment = new SearchResultFragment();
    private SharedPreferences sp;
    private HttpUtils httpUtils = new HttpUtils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_search);
        sp = getSharedPreferences("searchHistory", MODE_PRIVATE);
        searchEdit = (EditText) findViewById(R.id.old_search_edit);
        findViewById(R.id.old_search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.old_search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch(searchEdit.getText().toString().trim());
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch(searchEdit.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        SearchInfoFragment.DoSearch search = new SearchInfoFragment.DoSearch() {
            @Override
            public void doSearch(String word) {
                SearchActivity.this.doSearch(word);
            }
        };
        infoFragment.setDoSearchListener(search);
        resultFragment.setDoSearchListener(search);
        infoFragment.setInfoChangeListener(new SearchInfoFragment.InfoChangeListener() {
            @Override
            public void InfoChangeListener(LinkedList<String> infoList) {
                saveHistory(infoList);
            }
        });
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.old_search_frame, infoFragment)
                .add(R.id.old_search_frame, resultFragment)
                .hide(resultFragment)
                .commitNow();
        // A copy each time: setSearchInfo empties the list it held before adopting the new one.
        infoFragment.setSearchInfo(loadHistory());
    }

    private LinkedList<String> loadHistory() {
        LinkedList<String> list = new Gson().fromJson(sp.getString("history", "[]"), new TypeToken<LinkedList<String>>() {
        }.getType());
        return list == null ? new LinkedList<String>() : list;
    }

    private void saveHistory(LinkedList<String> list) {
        sp.edit().putString("history", new Gson().toJson(list)).commit();
    }

    private void doSearch(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
            return;
        }
        searchEdit.setText(keyword);
        LinkedList<String> history = loadHistory();
        history.remove(keyword);
        history.addFirst(keyword);
        saveHistory(history);
        infoFragment.setSearchInfo(loadHistory());
        getSupportFragmentManager().beginTransaction().hide(infoFragment).show(resultFragment).commitNow();
        searchRing(keyword);
    }

    private void searchRing(String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", MyApplication.getTime() + "");
        params.put("appKey", Comment.appkey);
        params.put("sign", Md5Util.sign(params, Comment.secret));
        try {
            params.put("content", URLEncoder.encode(URLEncoder.encode(keyword, "utf-8"), "utf-8"));
        } catch (Exception e) {
            return;
        }
        params.put("userId", AppManager.getAppManager().getUserInfo().getId());
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("pageNum", 1);
        requestParams.put("pageSize", 15);
        httpUtils.setTimeOut(10000);
        httpUtils.post(this, URLUtils.getRingSearch(), requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(SearchActivity.this, "网络开小差了...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                GetRingResultInfo result = new Gson().fromJson(responseString, GetRingResultInfo.class);
                if (result.getCode().equals("200")) {
                    resultFragment.setSongListInfo(result.getData());
                    // The backend has no album search, so the album part stays empty.
                    resultFragment.setAlbumInfo(new ArrayList<AlbumInfo>());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (resultFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().hide(resultFragment).show(infoFragment).commitNow();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // a ring MyMusicService cannot play is reported here, as on the other old screens
        listernFailureReceiver = new ListernFailureReceiver(this);
        registerReceiver(listernFailureReceiver, new IntentFilter("com.sairui.ring.LISTERN_FAILURE"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(listernFailureReceiver);
    }
}
