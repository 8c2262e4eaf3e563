/*
 * Lists the articles the current user likes and opens an article when its title, cover or text is
 * tapped. Each time the view is created, the fragment posts a signed my-like request with type 1.
 * On a "200" reply with data, it refills the list the adapter holds, notifies the adapter, and
 * toggles the empty-state layout. getFragment keeps one static instance and records the caller's
 * float window each time it is called.
 */
package com.velravo.lrls.activity5.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.MusicArticleDetaiActivity;
import com.velravo.lrls.adapter.MoreArticleListAdapter;
import com.velravo.lrls.interfaces.ListBtnClickListener;
import com.velravo.lrls.model.MusicArticleInfo;
import com.velravo.lrls.model.MusicPubResultInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * The articles the user likes (my-like type 1); the title, cover or text opens the article.
 */
public class MyLikeArticleFragment extends Fragment {
    private static MyLikeArticleFragment instance;
    /**
     * Static, so every getFragment call overwrites it for all users of the shared fragment.
     */
    private static MusicFloatWindow musicFloatWindow;
    private HttpUtils httpUtils = new HttpUtils();
    private List<MusicArticleInfo> articleInfos = new ArrayList<>();
    private MoreArticleListAdapter adapter;
    private LinearLayout noLinear;

    /** One shared fragment; the window is the one of the screen that asked last. */
    public static MyLikeArticleFragment getFragment(MusicFloatWindow window) {
        // The window is stored even when an existing instance is returned.
        musicFloatWindow = window;
        if (instance == null) {
            instance = new MyLikeArticleFragment();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            // Only clears the static when it still points at this fragment, leaving any newer
            // instance in place.
            instance = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root.
        View view = inflater.inflate(R.layout.fragment_my_like_article, null);
        ListView listView = (ListView) view.findViewById(R.id.my_like_article_list);
        noLinear = (LinearLayout) view.findViewById(R.id.no_linear);
        adapter = new MoreArticleListAdapter(getActivity());
        // The adapter gets this same list object, so the reply changes it in place.
        adapter.setData(articleInfos);
        adapter.setListBtnClickListener(new ListBtnClickListener() {
            @Override
            public void onButtonClicked(View btn, int position) {
                // Any of the six title, text or cover ids, from both row layouts, opens the
                // article; taps on other buttons do nothing.
                switch (btn.getId()) {
                    case R.id.music_pub_item_gif:
                    case R.id.music_pub_item_text:
                    case R.id.music_pub_item_title:
                    case R.id.music_pub_no_ring_item_gif:
                    case R.id.music_pub_no_ring_item_text:
                    case R.id.music_pub_no_ring_item_title:
                        Intent intent = new Intent(getActivity(), MusicArticleDetaiActivity.class);
                        // Passes the article's news id and title as the "newsId" and "name"
                        // extras; position indexes articleInfos directly.
                        intent.putExtra("newsId", articleInfos.get(position).getNewsId());
                        intent.putExtra("name", articleInfos.get(position).getTitle());
                        startActivity(intent);
                        break;
                }
            }
        });
        listView.setAdapter(adapter);
        // Reloads on every view creation.
        getMyLike();
        return view;
    }

    private void getMyLike() {
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", MyApplication.getTime() + "");
        map.put("appKey", Comment.appkey);
        // The signature is computed over timestamp and appKey only, before userId and type are
        // added.
        map.put("sign", Md5Util.sign(map, Comment.secret));
        map.put("userId", AppManager.getAppManager().getUserInfo().getId());
        RequestParams params = new RequestParams(map);
        // Type 1 selects liked articles from the shared my-like endpoint.
        params.put("type", 1);
        httpUtils.post(getActivity(), URLUtils.getMyLikeList(), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MusicPubResultInfo info = new Gson().fromJson(responseString, MusicPubResultInfo.class);
                // Ignores any reply that lacks code "200" or data, so the previous rows stay.
                if (info.getCode().equals("200") && info.getData() != null) {
                    articleInfos.clear();
                    articleInfos.addAll(info.getData());
                    adapter.notifyDataSetChanged();
                    // Shows the empty-state layout when zero articles came back and hides it
                    // otherwise.
                    noLinear.setVisibility(articleInfos.size() == 0 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }
}
