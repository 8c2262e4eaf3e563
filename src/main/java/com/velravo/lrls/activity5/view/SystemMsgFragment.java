/*
 * A fragment that lists system messages fetched once from the server each time its view is
 * created. onCreateView binds the adapter to dataLsit, turns off refresh and load-more, and calls
 * getRespond. getRespond sends a signed POST request and parses the JSON reply into a
 * RespondResult. A "200" code with data refills the list and hides the empty-state views; any
 * other code, or a reply with no data, shows the empty-state message. readAll marks every loaded
 * entry as read on the device only.
 */
package com.velravo.lrls.activity5.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.adapter.SystemMessageAdapter;
import com.velravo.lrls.model.RespondInfo;
import com.velravo.lrls.model.RespondResult;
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

public class SystemMsgFragment extends Fragment {

    private SideslipListView listView;
    private LinearLayout noLinear;
    private SmartRefreshLayout refreshLayout;
    /**
     * The adapter holds this same list object, so it is changed in place and never reassigned; a
     * new list would not reach the adapter.
     */
    private List<RespondInfo> dataLsit = new ArrayList<>();
    private SystemMessageAdapter systemMessageAdapter;
    /**
     * Set by getFragment and cleared in onDestroy, so a later getFragment call builds a fresh
     * fragment.
     */
    private static SystemMsgFragment instance;
    private HttpUtils httpUtils = new HttpUtils();
    private TextView myMessageText;
    private ImageView noMsgImg;


    /**
     * Returns one shared instance, created on the first call and cleared when it is destroyed.
     */
    public static SystemMsgFragment getFragment(){
        if (instance == null){
            instance = new SystemMsgFragment();
        }
        return instance;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the held instance clears the field, so destroying some other SystemMsgFragment does
        // not drop the current shared one.
        if (instance == this){
            instance = null;
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with no parent, so layout parameters on the XML root are not
        // applied against a container.
        View view= LayoutInflater.from(getContext()).inflate(R.layout.system_msg_fragment, null);
        listView = (SideslipListView) view.findViewById(R.id.list);
        noLinear = (LinearLayout) view.findViewById(R.id.no_linear);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.fresh_layout);
        myMessageText = (TextView) view.findViewById(R.id.my_message_text);
        noMsgImg = (ImageView) view.findViewById(R.id.no_msg_img);
        systemMessageAdapter = new SystemMessageAdapter(getActivity(),dataLsit);
        listView.setAdapter(systemMessageAdapter);
        // With both gestures off, getRespond in onCreateView is the only load path in this class.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);



        //获取消息内容
        getRespond();
        return view;
    }

    /**
     * Sets "1" on each entry in memory and redraws; no request is sent, and it relies on
     * onCreateView having created the adapter.
     */
    public void readAll(){
        for (int i =0;i<dataLsit.size();i++){
            dataLsit.get(i).setIsRead("1");
        }
        systemMessageAdapter.notifyDataSetChanged();
    }

    private void getRespond() {
        Map<String, String> params = new HashMap<>();
        // Only timestamp and appKey are in the map when sign is computed, so userId and
        // channelCode are not signed; moving those puts above the sign line would change the
        // signature.
        params.put("timestamp",MyApplication.getTime()+"");
        params.put("appKey", Comment.appkey);
        params.put("sign", Md5Util.sign(params,Comment.secret));
        params.put("userId", AppManager.getAppManager().getUserInfo().getId());
        params.put("channelCode","100003");
        String restURL = URLUtils.getRespond();
        RequestParams requestParams = new RequestParams(params);
        // The response handler updates the views directly; a failure only changes the message text
        // and leaves the list and the empty-state views as they were.
        HttpUtils.post(getActivity(), restURL, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("login " , " login failure " + responseString) ;
                myMessageText.setText("消息加载失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                RespondResult respondResult = gson.fromJson(responseString,RespondResult.class);
                // The code is compared as a string, so a numeric 200 parsed into a different
                // string form would take the else branch.
                if ("200".equals(respondResult.getCode())){
                    List<RespondInfo> dataList = respondResult.getData();
                    if (dataList != null){
                        // removeAll with the list itself empties it in place; a non-null but empty
                        // data list still hides the empty-state views.
                        dataLsit.removeAll(dataLsit);
                        dataLsit.addAll(dataList);
                        systemMessageAdapter.notifyDataSetChanged();
                        noLinear.setVisibility(View.GONE);
                        noMsgImg.setVisibility(View.GONE);
                    }else{
                        myMessageText.setText("暂未收到任何消息");
                        noLinear.setVisibility(View.VISIBLE);
                        noMsgImg.setVisibility(View.VISIBLE);
                    }
                }else {
                    //访问失败
                    dataLsit.removeAll(dataLsit);
                    systemMessageAdapter.notifyDataSetChanged();
                    myMessageText.setText("暂未收到任何消息");
                    noLinear.setVisibility(View.VISIBLE);
                    noMsgImg.setVisibility(View.VISIBLE);
                }
            }
        });
    }


}
