/*
 * Lists the songs the current user has liked, and lets each row be played, commented on, set as a
 * ring, liked or unliked, downloaded or shared. getMyLike fetches the whole list in one request
 * and replaces ringInfoList, which every row action then indexes by adapter position. Playback
 * goes through the music service held by AppManager. A background thread posts a message every 500
 * ms, and the handler copies the player's duration and position into the progress bar of the
 * tapped row, but only while the service's current page is this list and that row is on screen.
 * onComplete and onPause update the adapter's playing marker when they are invoked.
 */
package com.velravo.lrls.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity.CommentActivity;
import com.velravo.lrls.activity.MyLikeActivity;
import com.velravo.lrls.adapter.MusicListAdapter;
import com.velravo.lrls.dialog.BindPhoneDialog;
import com.velravo.lrls.dialog.DownloadDialog;
import com.velravo.lrls.dialog.LoginUserDialog;
import com.velravo.lrls.dialog.OrderRingDialog;
import com.velravo.lrls.dialog.SettingRingDialog;
import com.velravo.lrls.interfaces.ListBtnClickListener;
import com.velravo.lrls.model.ClickCommentResultInfo;
import com.velravo.lrls.model.GetRingResultInfo;
import com.velravo.lrls.model.GetVipInfo;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.service.MyMusicService;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.Constants;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class MyLikeSongFragment extends Fragment {
    private String TAG = MyLikeSongFragment.class.getSimpleName();
    /**
     * Read again from AppManager each time getMyLike runs, so later requests send the current
     * user's id.
     */
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();
    public HttpUtils httpUtils = new HttpUtils();

    /**
     * Replaced as a whole by each successful getMyLike and null until the first reply arrives; row
     * actions read it by the adapter position they are given.
     */
    private List<RingInfo> ringInfoList;
    private static MyLikeSongFragment instance;
    /**
     * Stored in the music service when a row is played; the progress handler compares it with
     * getCurrentPage to check that the service is playing from this list.
     */
    private String currentListName = "likeSong";
    private LinearLayout noLinear;
    private ImageView noMsgImg;
    private TextView songText;
    private ListView songListView;
    private MusicListAdapter adapter;
    private MediaPlayer mediaPlayer;
    private int currentIndex = -1;
    /**
     * Row the user last tapped to play, reset to -1 for each new view; the handler skips its
     * updates while this is negative.
     */
    private int playPosition;

    private MyMusicService musicService;
    private String downloadId = "";


    private int shareType = 0;
    /**
     * Saved when the share sheet opens and read later by shareListener.onResult, which reports
     * them to the server; this list sets type 2.
     */
    private String shareId = "";

    private SettingRingDialog settingRingDialog;

    /**
     * Hands out one shared fragment, created on the first call after any earlier one was destroyed.
     */
    public static MyLikeSongFragment getFragment() {
        if (instance == null) {
            instance = new MyLikeSongFragment();
        }
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_like_song, null);
        // A new view starts with no tapped row, so progress updates wait until a row is tapped in
        // this view.
        playPosition = -1;
        songListView = (ListView) view.findViewById(R.id.my_like_song_list);
        noLinear = (LinearLayout) view.findViewById(R.id.no_linear);
        noMsgImg = (ImageView) view.findViewById(R.id.no_msg_img);
        songText = (TextView) view.findViewById(R.id.like_song_text);
        adapter = new MusicListAdapter(getContext());
        songListView.setAdapter(adapter);
        adapter.setListBtnClickListener(new ListBtnClickListener() {
            @Override
            public void onButtonClicked(View view, int position) {
                // Only a tap on the whole row moves playPosition; the other buttons leave the
                // progress bar on the row being played.
                if (view.getId() == R.id.llGroup) {
                    playPosition = position;
                }
                MyLikeSongFragment.this.setAdapterClick(view, position);
            }
        });
        // The load is asynchronous, and rows appear only when its onSuccess calls setData.
        getMyLike();
        musicService = AppManager.getAppManager().getMusicService();
        // The handler polls this MediaPlayer for isPlaying, duration and position.
        mediaPlayer = musicService.getMediaPlayer();
        currentIndex = -1;
        // Sets the playing marker to -2, the same value onComplete restores after playback
        // finishes.
        adapter.setPlaying(-2);
        // Set before the thread starts so that its loop condition holds; onDestroyView and
        // onDestroy set it false again.
        flag = true;
        // Polls every 500 ms so the handler can update the playing item's progress bar
        pollThread = new Thread() {
            @Override
            public void run() {
                // Runs until onDestroyView or onDestroy clears flag, or until a newer view
                // replaces this thread as pollThread.
                while (flag && pollThread == this) {
                    myHandler.sendEmptyMessage(1);
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        pollThread.start();

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        flag = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        flag = false;
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Volatile so that an older poll loop sees the thread started for a newer view and exits its
     * loop.
     */
    private volatile Thread pollThread;

    private boolean flag = true;

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that builds the fragment, and it touches list views from there.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        if (musicService.getCurrentPage() == null
                            || !musicService.getCurrentPage().equals(currentListName)
                            || playPosition < 0) {
                            return;
                        }
                        int headerViewCount = songListView.getHeaderViewsCount();
                        int firstVisibleItem = songListView.getFirstVisiblePosition();
                        int lastVisibleItem = songListView.getLastVisiblePosition();
                        // For example, with no header views, playPosition 7 and rows 5 to 12
                        // visible, the row is child 7 - 5 = 2; outside that range no child is
                        // looked up and nothing changes.
                        if (playPosition + headerViewCount >= firstVisibleItem && playPosition + headerViewCount <= lastVisibleItem) {
                            MusicListAdapter.ViewHolder viewHolder = (MusicListAdapter.ViewHolder) songListView.getChildAt(playPosition + headerViewCount -
                                firstVisibleItem).getTag();
                            // The maximum is set again on every tick, so the bar follows the
                            // length of whichever track is playing, in MediaPlayer's milliseconds.
                            viewHolder.musicProgress.setMax(mediaPlayer.getDuration());
                            viewHolder.musicProgress.setProgress(mediaPlayer.getCurrentPosition());
                        }
                    }
                    break;
            }

        }
    };

    private List<String> downloadName = new ArrayList<>();

    public void onComplete(boolean isComplete) {
        if(isComplete){
            // When playback finishes, the adapter gets -2, the marker it was given when the view
            // was built, and redraws.
            adapter.setPlaying(-2);
            adapter.notifyDataSetChanged();
        }
    }

    public void onPrepare(boolean isPrepare) {

    }

    public void onPause(boolean isPause){
        // Stores the pause state in MyApplication; when isFromPlayer is set, the tapped row is
        // marked as playing again and the list redraws.
        MyApplication.isPause = isPause;
        if(MyApplication.isFromPlayer){
            adapter.setPlaying(playPosition);
            adapter.notifyDataSetChanged();
        }
    }

    public void setAdapterClick(View view, final int position) {
        // Local value passed to setPlay as 0; it hides the flag field, so it has no effect on the
        // poll thread.
        int flag = 0;
        Map<String,String> map;
        switch (view.getId()) {
            case R.id.llGroup:
                // Reads the service and player again if either is still null before starting
                // playback.
                if (musicService == null) {
                    musicService = AppManager.getAppManager().getMusicService();
                }
                if (adapter != null) {
                    if (mediaPlayer == null) {
                        mediaPlayer = musicService.getMediaPlayer();
                    }
                    musicService.start(ringInfoList.get(position));
                    // Tags the service with this list's name after starting playback, so the
                    // progress handler accepts updates for this row.
                    musicService.setCurrentPage(currentListName);
                    adapter.setPlaying(position);
                    adapter.notifyDataSetChanged();
                }
                // Each row action reports its own number to behaviorRecord: 1012 here, 1016 for
                // comments, 1020 for setting the ring, 1014 for likes and 1015 for shares.
                AppManager.behaviorRecord(ringInfoList.get(position).getId(), 1012, httpUtils, getContext());
                AppManager.setPlay(ringInfoList.get(position).getId(), httpUtils, getContext(), flag,null);
                break;
            case R.id.setting_linear:
                RingInfo ringInfo = ringInfoList.get(position);
                // The cache path is built from the ring name plus .mp3 and passed to the dialog
                // together with the ring.
                final String path = Constants.ringCachePath + File.separator + ringInfo.getRingName() + ".mp3";
                settingRingDialog = new SettingRingDialog(getContext(), R.style.MyDiaLog);
                ringInfoList.get(position).getRingingId();
                settingRingDialog.setRingInfo(ringInfo);
                settingRingDialog.setPath(path);
                settingRingDialog.show();
                break;
            case R.id.music_comment_linear:
                AppManager.behaviorRecord(ringInfoList.get(position).getId(), 1016, httpUtils, getContext());
                String composeId = ringInfoList.get(position).getId();
                Intent intent = new Intent(getContext(), CommentActivity.class);
                // The whole RingInfo is passed as an extra, which putExtra accepts only for a
                // Serializable or Parcelable type.
                intent.putExtra("ring_info", ringInfoList.get(position));
                intent.putExtra("composeId", composeId);
                startActivity(intent);
                break;
            case R.id.setting_ring_linear:
                map = new HashMap<>();
                map.put("timestamp",""+ MyApplication.getTime());
                map.put("appKey", Comment.appkey);
                // As in getMyLike, the signature covers only timestamp and appKey; userId and
                // ringId are added afterwards.
                map.put("sign",Md5Util.sign(map,Comment.secret));
                map.put("userId",userInfo.getId());
                map.put("ringId",ringInfoList.get(position).getRingingId());
                String url = URLUtils.getSetRing();
                RequestParams requestParams = new RequestParams(map);
                httpUtils.setTimeOut(10*1000);
                HttpUtils.post(getContext(), url, requestParams, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Gson gson = new Gson();
                        GetVipInfo getVipInfo = gson.fromJson(responseString,GetVipInfo.class);
                        // Recorded for every successful HTTP reply, before its code is checked.
                        AppManager.behaviorRecord(ringInfoList.get(position).getId(), 1020, httpUtils, getContext());
                        // 203 opens the order dialog. 202 sends visitors (isVisitor "1") to login
                        // and everyone else to phone binding. 201 and 200 show failure and success
                        // toasts, and any other code does nothing.
                        if(getVipInfo.getCode().equals("203")){
                            new OrderRingDialog(getContext(), R.style.MyDiaLog).show();
                        }else if(getVipInfo.getCode().equals("202")){
                            if (userInfo.getIsVisitor() != null && userInfo.getIsVisitor().equals("1")) {
                                new LoginUserDialog(getContext()).show();
                            } else {
                                new BindPhoneDialog(getContext(), R.style.MyDiaLog).show();
                            }
                        }else if(getVipInfo.getCode().equals("201")){
                            Toast.makeText(getContext(),"彩铃设置失败",Toast.LENGTH_SHORT).show();
                        }else if(getVipInfo.getCode().equals("200")){
                            Toast.makeText(getContext(),"彩铃设置成功。",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    }
                });
                break;
            case R.id.music_like_linear:
                map = new HashMap<>();
                map.put("timestamp",""+ MyApplication.getTime());
                map.put("appKey", Comment.appkey);
                map.put("sign",Md5Util.sign(map,Comment.secret));
                map.put("userId",userInfo.getId());
                map.put("typeId",ringInfoList.get(position).getId());
                String url2 = URLUtils.getLike();
                RequestParams requestParams2 = new RequestParams(map);
                // The like endpoint receives type 2 along with the ring's id as typeId.
                requestParams2.put("type", Integer.valueOf("2"));
                HttpUtils.post(getContext(), url2, requestParams2, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Gson gson = new Gson();
                        ClickCommentResultInfo clickLikeInfo = gson.fromJson(responseString,ClickCommentResultInfo.class);
                        if(clickLikeInfo.getCode().equals("200")){
                            AppManager.behaviorRecord(ringInfoList.get(position).getId(), 1014, httpUtils, getContext());
                            // On code 200 the local state flips without a refetch: isLike 0
                            // becomes 1 and a likeNum of 4 becomes 5, while any other isLike
                            // becomes 0 and the count drops by one.
                            if(ringInfoList.get(position).getIsLike() == 0){
                                ringInfoList.get(position).setIsLike(1);
                                ringInfoList.get(position).setLikeNum(ringInfoList.get(position).getLikeNum()+1);
                            }else{
                                ringInfoList.get(position).setIsLike(0);
                                ringInfoList.get(position).setLikeNum(ringInfoList.get(position).getLikeNum()-1);
                            }
                            // Passes the same list back to the adapter so that the changed row
                            // redraws.
                            adapter.setData(ringInfoList);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }
                });
                break;
            case R.id.music_download_linear:
                RingInfo ringInfo1 = ringInfoList.get(position);
                DownloadDialog downloadDialog = new DownloadDialog(getContext(), R.style.MyDiaLog);
                // The dialog is shown first, then given the ring's download URL and name.
                downloadDialog.show();
                downloadDialog.setUrl(ringInfo1.getRingingDownloadUrl(), ringInfo1.getRingName(), 1);
                break;
            case R.id.music_share_linear:
                AppManager.behaviorRecord(ringInfoList.get(position).getId(), 1015, httpUtils, getContext());
                UMImage imagelocal1 = new UMImage(getContext(), R.mipmap.share_img);
                UMWeb web1 = new UMWeb("http://share.example:1020/cmweb/single.html?id=" + ringInfoList.get
                    (position).getId() + "&type=" + 1);
                web1.setTitle(ringInfoList.get(position).getRingName());
                web1.setThumb(imagelocal1);
                web1.setDescription("#懒人铃声");
                shareId = ringInfoList.get(position).getId();
                // Saved here because the share result arrives later in shareListener.onResult.
                shareType = 2;
                // The context is cast to MyLikeActivity, so hosting this fragment in any other
                // activity throws ClassCastException when share is tapped.
                new ShareAction((MyLikeActivity) getContext()).withMedia(web1).
                    setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(shareListener).open();
                break;
        }
    }

    public void getMyLike(){
        Map<String,String> map = new HashMap<>();
        map.put("timestamp",""+ MyApplication.getTime());
        map.put("appKey", Comment.appkey);
        map.put("sign",Md5Util.sign(map,Comment.secret));
        userInfo = AppManager.getAppManager().getUserInfo();
        map.put("userId",userInfo.getId());
        String url = URLUtils.getMyLikeList();
        RequestParams requestParams = new RequestParams(map);
        // No paging fields are sent, so the whole liked list arrives in one reply and replaces
        // ringInfoList.
        requestParams.put("type", Integer.valueOf("2"));
        httpUtils.setTimeOut(10000);
        HttpUtils.post(getContext(), url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                GetRingResultInfo getRingResultInfo = gson.fromJson(responseString, GetRingResultInfo.class);
                if (getRingResultInfo.getCode().equals("200")) {
                    ringInfoList = getRingResultInfo.getData();
                    // An empty list shows the empty-state views, and setData runs in both cases,
                    // so the adapter always gets the new list.
                    if(ringInfoList.size() == 0){
                        songText.setVisibility(View.VISIBLE);
                        noMsgImg.setVisibility(View.VISIBLE);
                        noLinear.setVisibility(View.VISIBLE);
                    }else{
                        noLinear.setVisibility(View.GONE);
                    }
                    adapter.setData(ringInfoList);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {}

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // After the toast, the share is reported with the type and id saved when the sheet
            // opened; the reply is ignored.
            Toast.makeText(getContext(), "成功了", Toast.LENGTH_LONG).show();
            Map<String, String> map = new HashMap<>();
            map.put("timestamp", "" + MyApplication.getTime());
            map.put("appKey", Comment.appkey);
            map.put("sign", Md5Util.sign(map, Comment.secret));
            map.put("type", shareType + "");
            map.put("id", shareId);
            map.put("userId", userInfo.getId());
            String url = URLUtils.getShare();
            RequestParams requestParams = new RequestParams(map);
            HttpUtils.post(getContext(), url, requestParams, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable
                    throwable) {
                }
            });
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // The toast appends the throwable's message to the failure text.
            Toast.makeText(getContext(), "失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {}
    };
}
