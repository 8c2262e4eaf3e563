/*
 * Builds a search panel with the user's search history list and a grid of hot search words fetched
 * from the server; tapping an entry in either passes its text to the DoSearch listener. The
 * history is a LinkedList that setSearchInfo takes by reference from the caller; the inner adapter
 * reads it directly, and the delete buttons and the clear action change it in place, then hand it
 * to InfoChangeListener. Both listeners are called directly, so they must be set before the user
 * taps, deletes or clears.
 */
package com.velravo.lrls.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.adapter.WordAdpater;
import com.velravo.lrls.model.HotSearchResultInfo;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;
import com.velravo.lrls.view.MyGridView;
import com.velravo.lrls.view.MyListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class SearchInfoFragment extends Fragment {
    private MyListView searchHistoryList;
    private DoSearch doSearchListener;
    private InfoChangeListener infoChangeListener;
    /**
     * Replaced by the caller's own list in setSearchInfo; the adapter and every handler read this
     * field at call time, so they follow the replacement.
     */
    private LinkedList<String> searchList = new LinkedList<>();
    private SearchInfoAdapter adapter = new SearchInfoAdapter();
    private TextView clearText;
    private TextView changeText;
    private MyGridView hotSearchList;
    private WordAdpater wordAdpater;
    private LinearLayout searchInfoLinear;
    private HttpUtils httpUtils = new HttpUtils();
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_info,null);
        searchInfoLinear = (LinearLayout) v.findViewById(R.id.search_info_head);
        searchHistoryList = (MyListView) v.findViewById(R.id.search_info_list);
        hotSearchList = (MyGridView) v.findViewById(R.id.hot_search_list);
        clearText = (TextView) v.findViewById(R.id.search_info_clear);
        changeText = (TextView) v.findViewById(R.id.search_info_change);
        // Takes the search text from the tapped row's item_info view instead of looking it up in
        // the list by position.
        searchHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView textView = (TextView) view.findViewById(R.id.item_info);

                String info = textView.getText().toString();
                if (info!=null){
                    doSearchListener.doSearch(info);
                }
            }
        });
        // Hot words are read the same way, from the word_text view of the tapped grid cell.
        hotSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView textView = (TextView) view.findViewById(R.id.word_text);

                String info = textView.getText().toString();

                if (info!=null){
                    doSearchListener.doSearch(info);
                }
            }
        });
        changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHotSearchInfo();
            }
        });
        // Requests the hot words and then binds the history; both run each time the view is
        // created.
        getHotSearchInfo();
        showInfo();
        return v;
    }
    /**
     * Signs timestamp and appKey and posts them for the hot words; a reply with code "200"
     * rebuilds the grid, and a failure leaves the grid as it was. The change button calls this
     * again and redraws from the new reply.
     */
    public void getHotSearchInfo(){
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", "" + MyApplication.getTime());
        params.put("appKey", Comment.appkey);
        String sign = Md5Util.sign(params, Comment.secret);
        params.put("sign", sign);
        String searchInfo = URLUtils.getHotSearch();

        RequestParams requestParams = new RequestParams(params);
        // pageSize is put on the RequestParams only, after signing, so it is not part of the
        // signed map.
        requestParams.put("pageSize",Integer.valueOf(9));

        httpUtils.setTimeOut(10000);
        httpUtils.post(getContext(), searchInfo, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                HotSearchResultInfo hotSearchResultInfo = gson.fromJson(responseString,HotSearchResultInfo.class);
                if (hotSearchResultInfo.getCode().equals("200")){
                    showHotSearchInfo(hotSearchResultInfo.getData());
                }
            }
        });
    }
    /**
     * A new WordAdpater is created for every reply instead of updating the old one.
     */
    public void showHotSearchInfo(List<String> infos){
        wordAdpater = new WordAdpater(getContext(),infos);
        hotSearchList.setAdapter(wordAdpater);
    }
    /**
     * Hides the history header and list when there is no history, binds the adapter and installs
     * the delete and clear handlers; only setSearchInfo makes those views visible again.
     */
    public void showInfo(){
        if (searchList.size()==0||searchList==null){
            searchInfoLinear.setVisibility(View.GONE);
            searchHistoryList.setVisibility(View.GONE);
        }
        searchHistoryList.setAdapter(adapter);
        adapter.setIsChangeListener(new InfoChange() {
            @Override
            public void deleteInfo(int position) {
                // Removes by the row position the adapter reported, then passes the same list
                // object to the listener, so the caller's list shrinks as well.
                searchList.remove(position);
                infoChangeListener.InfoChangeListener(searchList);
                if (searchList.size()==0){
                    searchInfoLinear.setVisibility(View.GONE);
                    searchHistoryList.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }
        });

        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchList.clear();
                searchInfoLinear.setVisibility(View.GONE);
                searchHistoryList.setVisibility(View.GONE);
                infoChangeListener.InfoChangeListener(searchList);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Empties the current list unless it is the one passed in, then adopts the caller's list
     * without copying it. Later deletes
     * and clears change the caller's list too.
     */
    public void setSearchInfo(LinkedList<String> infos){
        if (infos != searchList) {
            searchList.clear();
        }
        searchList = infos;
        if (searchList.size()>0) {
            searchInfoLinear.setVisibility(View.VISIBLE);
            searchHistoryList.setVisibility(View.VISIBLE);
        }
        // Duplicates are removed after the list is adopted, so this also changes the caller's
        // list.
        removeDuplicate(searchList);
        adapter.notifyDataSetChanged();
    }
    /**
     * Keeps the first copy of each string and removes later ones; j runs backwards so a removal
     * does not shift entries not yet checked. Example: [a,b,a,c,b] becomes [a,b,c,b] while i=0,
     * then [a,b,c] while i=1.
     */
    public static void removeDuplicate( LinkedList<String> list) {
        for  ( int  i  =   0 ; i  <  list.size()  -   1 ; i ++ )  {
            for  ( int  j  =  list.size()  -   1 ; j  >  i; j -- )  {
                if  (list.get(j).equals(list.get(i)))  {
                    list.remove(j);
                }
            }
        }
    }
    class SearchInfoAdapter extends BaseAdapter {
        private InfoChange infoChange;

        @Override
        public void notifyDataSetChanged() {
            // remove(Object) takes out only the first empty string, so each redraw strips at most
            // one blank entry before the rows are rebuilt.
            if (searchList.contains("")){
                searchList.remove("");
            }
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return searchList.size();
        }

        @Override
        public Object getItem(int position) {
            return searchList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
            // A new row gets its views stored in a ViewHolder tag; a recycled row reuses them
            // without new lookups.
            if (convertView==null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_history_item,null);
                holder.info = (TextView) convertView.findViewById(R.id.item_info);
                holder.delete = (ImageView) convertView.findViewById(R.id.item_delete);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.info.setText(searchList.get(position));
            // The click handler is set again on every bind, so a recycled row deletes its current
            // position and not the one it showed before.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoChange.deleteInfo(position);
                }
            });
            return convertView;
        }
        void setIsChangeListener(InfoChange infoChange){
            this.infoChange = infoChange;
        }
    }
    /**
     * Callback from a row's delete button to the fragment; showInfo installs the only
     * implementation.
     */
    private interface InfoChange{
        void deleteInfo(int position);
    }
    class ViewHolder{
        TextView info;
        ImageView delete;
    }
    public void setDoSearchListener(DoSearch listener){
        this.doSearchListener = listener;
    }
    public interface DoSearch{
        public void doSearch(String search);
    }
    public void setInfoChangeListener(InfoChangeListener listener){
        this.infoChangeListener = listener;
    }
    public interface InfoChangeListener{
        public void InfoChangeListener(LinkedList<String> infoList);
    }
    /**
     * Returns the live list rather than a copy, so changes made by the caller are seen by the
     * adapter on the next redraw.
     */
    public LinkedList<String> getSearchInfo(){
        return searchList;
    }
}
