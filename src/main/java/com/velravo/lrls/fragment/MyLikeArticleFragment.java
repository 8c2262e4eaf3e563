/*
 * Shows the signed-in user's liked articles, each of which can carry a ring, and handles every
 * button on their rows. onCreateView builds the list, registers playback callbacks on the shared
 * music service, starts a thread that posts a progress tick every 500 ms, and asks the server for
 * the liked list. getMyLike fills musicArticleInfos, and setAdapterClick reads it by the row
 * position the adapter reports, so clicks are only meaningful after that list has loaded.
 * playPosition is the row shared by the click handler, the playback callbacks and the progress
 * handler.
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
import android.util.Log;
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
import com.velravo.lrls.activity.MoreArticleActivity;
import com.velravo.lrls.activity.MyLikeActivity;
import com.velravo.lrls.adapter.MoreArticleListAdapter;
import com.velravo.lrls.dialog.BindPhoneDialog;
import com.velravo.lrls.dialog.DownloadDialog;
import com.velravo.lrls.dialog.LoginUserDialog;
import com.velravo.lrls.dialog.OrderRingDialog;
import com.velravo.lrls.dialog.SettingRingDialog;
import com.velravo.lrls.interfaces.ListBtnClickListener;
import com.velravo.lrls.interfaces.MusicStateListener;
import com.velravo.lrls.model.ClickCommentResultInfo;
import com.velravo.lrls.model.GetVipInfo;
import com.velravo.lrls.model.MusicArticleInfo;
import com.velravo.lrls.model.MusicPubResultInfo;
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

public class MyLikeArticleFragment extends Fragment {
    /**
     * Single shared instance handed out by getFragment; onDestroy clears it so the next call
     * builds a fresh fragment.
     */
    private static MyLikeArticleFragment instance = null;
    /**
     * Keeps the polling loop alive; set true in onCreateView and false in onDestroy.
     */
    private boolean flag;
    /**
     * Volatile so the running loop sees a replacement thread and stops comparing equal to itself.
     */
    private volatile Thread pollThread;
    private String TAG = MyLikeArticleFragment.class.getSimpleName();
    private ListView listView;
    /**
     * Read once when the fragment is constructed; getMyLike reads it again, and the click requests
     * use whatever value it holds then.
     */
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();
    public HttpUtils httpUtils = new HttpUtils();
    private MoreArticleListAdapter adapter;
    private List<MusicArticleInfo> musicArticleInfos = new ArrayList<>();
    private int pageNum = 1;
    private MyMusicService musicService;
    private MediaPlayer mediaPlayer;
    private int currentIndex = -1;
    private int playPosition;
    /**
     * Tag handed to the music service as its current page, so progress is drawn here only when the
     * service is playing this list's rings.
     */
    private String currentListName = "likeArticle";
    private MyLikeSongFragment myLikeSongFragment;
    private SettingRingDialog settingRingDialog;
    private ImageView noMsgImg;
    private LinearLayout noLinear;
    private TextView articleText;
    /**
     * Runs on the main thread and receives the ticks from the polling thread, moving the progress
     * bar of the playing row.
     */
    private Handler myHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only draws if the player is running, the service's page is this list and a row has
            // been chosen (playPosition stays -1 until then).
            if (msg.what==1){
                if (mediaPlayer!=null&&mediaPlayer.isPlaying()
                        &&musicService.getCurrentPage()!=null
                        &&musicService.getCurrentPage().equals(currentListName)&&playPosition>=0){
                    // The adapter position is shifted by the header count to get a list position,
                    // then checked against the visible range, because getChildAt only covers rows
                    // on screen.
                    int headerNum=listView.getHeaderViewsCount();
                    int firstNum=listView.getFirstVisiblePosition();
                    int lastNum=listView.getLastVisiblePosition();
                    if (playPosition+headerNum>=firstNum&&playPosition+headerNum<=lastNum){
                        // Child index is list position minus first visible position; e.g.
                        // playPosition 5, one header, first visible 4 gives child 2.
                        MoreArticleListAdapter.ViewHolder viewHolder= (MoreArticleListAdapter.ViewHolder) listView.getChildAt(playPosition+headerNum-firstNum).getTag();
                        //播放内容区域处理
                        viewHolder.musicProgress.setMax(mediaPlayer.getDuration());
                        viewHolder.musicProgress.setProgress(mediaPlayer.getCurrentPosition());
                    }
                }
            }
        }
    };
    /**
     * None of these three are read by the code here; nowPlay and lastPlay hold the times of the
     * last two preview taps.
     */
    private List<String> downloadName = new ArrayList<>();
    private String downloadId="";
    private long nowPlay=0,lastPlay=0;

    /**
     * Lazily creates the instance; not synchronized, so it is meant to be called from the main
     * thread.
     */
    public static MyLikeArticleFragment getFragment(){
        if (instance==null){
            instance =new MyLikeArticleFragment();
        }
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from a container are not applied to the
        // root.
        View view=inflater.inflate(R.layout.fragment_my_like_article,null);
        // Resets the playing row to none each time the view is rebuilt, so the progress handler
        // stays idle until a preview is tapped.
        playPosition=-1;
        flag=true;
        myLikeSongFragment=MyLikeSongFragment.getFragment();
        // Cleared because getMyLike appends; without this a recreated view would show every liked
        // article twice.
        if (musicArticleInfos!=null&&musicArticleInfos.size()>0)
            musicArticleInfos.clear();
        listView=view.findViewById(R.id.my_like_article_list);
        noMsgImg=view.findViewById(R.id.no_msg_img);
        noLinear=view.findViewById(R.id.no_linear);
        articleText=view.findViewById(R.id.like_article_text);
        adapter=new MoreArticleListAdapter(getContext());
        listView.setAdapter(adapter);
        // Each button inside a row reports here with its view and the row's position in
        // musicArticleInfos.
        adapter.setListBtnClickListener(new ListBtnClickListener() {
            @Override
            public void onButtonClicked(View view, int position) {
                setAdapterClick(view,position);
            }
        });
        // The player comes from the shared service, so whatever it is already playing stays
        // reachable by this fragment.
        musicService=AppManager.getAppManager().getMusicService();
        mediaPlayer=musicService.getMediaPlayer() ;
        // Registers callbacks on the service and forwards each event to the liked-songs fragment,
        // so both lists keep the same play state.
        musicService.setMusicStateListener(new MusicStateListener() {
            @Override
            public void OnPrepare(boolean isNext) {
                myLikeSongFragment.onPrepare(isNext);
            }

            @Override
            public void OnPause(boolean isPlay) {
                MyApplication.isPause=isPlay;
                adapter.setPlayNum(playPosition);
                adapter.notifyDataSetChanged();
                myLikeSongFragment.onPause(isPlay);
            }

            @Override
            public void OnComplete(boolean isComplete) {
                // -2 matches no row, so on completion no item is shown as playing.
                if (isComplete) {
                    adapter.setPlayNum(-2);
                    adapter.notifyDataSetChanged();
                }
                myLikeSongFragment.onComplete(isComplete);
            }


        });
        // Posts a progress tick about every 500 ms for as long as flag stays true. onDestroy
        // clears the flag, or a newer view starts its own thread, and the loop then ends after
        // its current sleep.
        pollThread=new Thread(){
            @Override
            public void run() {
                // The identity check lets an old thread stop once a newer view has started its own
                // loop.
                while (flag&&pollThread==this){
                    myHandler.sendEmptyMessage(1);
                    try {
                        Thread.sleep(500);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        };
        pollThread.start();
        getMyLike();
        return view;
    }
    /**
     * Asks the server for the liked items of type 1 and appends them to musicArticleInfos.
     */
    public void getMyLike() {
        String time = "" + MyApplication.getTime();
        Map params = new HashMap<>();
        params.put("timestamp", time);
        params.put("appKey", Comment.appkey);
        // The signature is made before userId is added, so it covers only timestamp and appKey;
        // userId and type are sent unsigned.
        String sign = Md5Util.sign(params, Comment.secret);
        params.put("sign", sign);
        userInfo = AppManager.getAppManager().getUserInfo();
        params.put("userId", userInfo.getId());
        String url = URLUtils.getMyLikeList();
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("type", Integer.valueOf("1"));
        // The ten second timeout is set on the shared HttpUtils and stays in force for later
        // requests that use it.
        httpUtils.setTimeOut(10 * 1000);
        httpUtils.post(getContext(), url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MusicPubResultInfo musicPubResultInfo=new Gson().fromJson(""+responseString,MusicPubResultInfo.class);
                // Any code other than "200" leaves the list and empty-state views untouched; HTTP
                // failures are ignored too.
                if (musicPubResultInfo.getCode().equals("200")){
                    musicArticleInfos.addAll(musicPubResultInfo.getData());
                    // An empty result shows the empty-state image, text and container; otherwise
                    // only the container is hidden.
                    if (musicArticleInfos.size()==0){
                        articleText.setVisibility(View.VISIBLE);
                        noMsgImg.setVisibility(View.VISIBLE);
                        noLinear.setVisibility(View.VISIBLE);
                    }else{
                        noLinear.setVisibility(View.GONE);
                    }
                    adapter.setData(musicArticleInfos);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    /**
     * Dispatches on the id of the clicked view; position indexes musicArticleInfos, not the
     * ListView, which may also count headers.
     */
    public void setAdapterClick(View view,int position){
        switch (view.getId()){
            // Row body: plays the article's ring as a preview.
            case R.id.llGroup:
                //试听
                if (musicArticleInfos.get(position).getRing().getRingingListenUrl()!=null&&musicArticleInfos.get(position).getRing().getRingingListenUrl().length()!=0){
                    if (musicService==null)
                        musicService=AppManager.getAppManager().getMusicService();
                    if (mediaPlayer==null)
                        mediaPlayer=musicService.getMediaPlayer();
                    if (adapter!=null){
                        // A second tap on the same row less than 1000 apart, as measured by
                        // MyApplication.getTime, is dropped so a double tap does not restart the
                        // track.
                        lastPlay=nowPlay;
                        nowPlay= MyApplication.getTime();
                        if (nowPlay-lastPlay<1000&&playPosition==position){
                            return;
                        }
                        // Marks this list as the playing page before starting, so the progress
                        // handler and callbacks treat the new track as this list's.
                        musicService.setCurrentPage(currentListName);
                        // Progress of the old track is saved only if it is still playing when
                        // another preview starts.
                        if (mediaPlayer.isPlaying()){
                            //正在播放时保存进度
                            MyApplication.playTime=mediaPlayer.getCurrentPosition();
                            MyApplication.musicLength=mediaPlayer.getDuration();
                        }
                        if (musicArticleInfos.get(position).getRing().getRingingId()!=null&&musicArticleInfos.get(position).getRing().getRingingId().length()!=0)
                            Log.e("ring id",musicArticleInfos.get(position).getRing().getRingingId());
                        else
                            Log.e("ring id","null");
                        adapter.setPlayNum(position);
                        adapter.notifyDataSetChanged();
                        // Set before start so the next progress tick already targets the new row.
                        playPosition=position;//将选择的item位置赋值给全局变量
                        musicService.start(musicArticleInfos.get(position).getRing());
                    }
                    //记录行为
                }else{
                    Toast.makeText(getContext(),"该歌曲无法试听",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reached only after a preview starts or is dropped as a double tap; logs action
                // 1012 and reports the play as type 1 with the article's newsId.
                AppManager.behaviorRecord(musicArticleInfos.get(position).getRing().getId(),1012,httpUtils,getContext());
                AppManager.setPlay(musicArticleInfos.get(position).getRing().getId(),httpUtils,getContext(),1,musicArticleInfos.get(position).getNewsId());
                break;
            case R.id.music_comment_linear://评论
                // Logs action 1016, then opens comments with the whole ring and its id as the
                // compose id.
                AppManager.behaviorRecord(musicArticleInfos.get(position).getRing().getId(),1016,httpUtils,getContext());
                String sid = musicArticleInfos.get(position).getRing().getId();
                Intent intent= new Intent(getContext(), CommentActivity.class);
                intent.putExtra("ring_info",musicArticleInfos.get(position).getRing());
                intent.putExtra("composeId",sid);
                startActivity(intent);
                break;
            case R.id.music_download_linear:
                RingInfo ringInfo = musicArticleInfos.get(position).getRing();
                // The dialog is shown before setUrl gives it the ring's download URL and name.
                final DownloadDialog downloadDialog = new DownloadDialog(getContext(), R.style.MyDiaLog);
                downloadDialog.show();
                downloadDialog.setUrl(ringInfo.getRingingDownloadUrl(), ringInfo.getRingName(),1);
                break;
            // Toggles the like on the ring itself (type 2, typeId is the ring id).
            case R.id.music_like_linear:
                //喜欢音乐
                String timeNew = "" + MyApplication.getTime();
                Map params = new HashMap<>();
                params.put("timestamp", timeNew);
                params.put("appKey", Comment.appkey);
                String sign = Md5Util.sign(params, Comment.secret);
                params.put("sign", sign);
                params.put("userId", userInfo.getId());
                params.put("typeId", musicArticleInfos.get(position).getRing().getId());
                String url = URLUtils.getLike();
                RequestParams requestParams = new RequestParams(params);
                requestParams.put("type", Integer.valueOf("2"));
                httpUtils.post(getContext(), url, requestParams, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Gson gson_myself = new Gson();
                        ClickCommentResultInfo clickCommentResultInfo = gson_myself.fromJson(responseString, ClickCommentResultInfo.class);
                        if (clickCommentResultInfo.getCode().equals("200")) {
                            //记录
                            AppManager.behaviorRecord(musicArticleInfos.get(position).getRing().getId(),1014,httpUtils,getContext());
                            // E.g. isLike 1 with likeNum 8 becomes isLike 0 with likeNum 7; the
                            // reverse adds one.
                            if (musicArticleInfos.get(position).getRing().getIsLike() == 1) {
                                musicArticleInfos.get(position).getRing().setIsLike(0);
                                musicArticleInfos.get(position).getRing().setLikeNum(musicArticleInfos.get(position).getRing().getLikeNum() - 1);
                            } else {
                                musicArticleInfos.get(position).getRing().setIsLike(1);
                                musicArticleInfos.get(position).getRing().setLikeNum(musicArticleInfos.get(position).getRing().getLikeNum() + 1);
                            }
                            // Only the visible row's icon is changed here, with no
                            // notifyDataSetChanged; an off-screen row gives a null child and picks
                            // up the new flag when it is next bound.
                            View child = listView.getChildAt(position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
                            if (child != null) {
                                MoreArticleListAdapter.ViewHolder viewHolder = (MoreArticleListAdapter.ViewHolder) child.getTag();
                                if (musicArticleInfos.get(position).getRing().getIsLike() == 0) {
                                    viewHolder.musicLike.setImageResource(R.drawable.ic_unlike);
                                } else {
                                    viewHolder.musicLike.setImageResource(R.drawable.ic_like);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }
                });
                break;
            // Toggles the like on the article (type 1, typeId is newsId) and refreshes the whole
            // list to show it.
            case R.id.music_pub_item_like_img:
            case R.id.music_pub_no_ring_item_like_img:
                String timeNew1 = "" + MyApplication.getTime();
                Map params1 = new HashMap<>();
                params1.put("timestamp", timeNew1);
                params1.put("appKey", Comment.appkey);
                String sign1 = Md5Util.sign(params1, Comment.secret);
                params1.put("sign", sign1);
                params1.put("userId", userInfo.getId());
                params1.put("typeId", musicArticleInfos.get(position).getNewsId());
                String url1 = URLUtils.getLike();
                RequestParams requestParams1 = new RequestParams(params1);
                requestParams1.put("type", Integer.valueOf("1"));
                httpUtils.post(getContext(), url1, requestParams1, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Gson gson_myself = new Gson();
                        ClickCommentResultInfo clickCommentResultInfo = gson_myself.fromJson(responseString, ClickCommentResultInfo.class);
                        if (clickCommentResultInfo.getCode().equals("200")) {
                            if (musicArticleInfos.get(position).getIsLike() == 1) {
                                musicArticleInfos.get(position).setIsLike(0);
                                musicArticleInfos.get(position).setLikeNum(musicArticleInfos.get(position).getLikeNum() - 1);
                            } else {
                                musicArticleInfos.get(position).setIsLike(1);
                                musicArticleInfos.get(position).setLikeNum(musicArticleInfos.get(position).getLikeNum() + 1);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }

                });
                break;
            // Title and more buttons both open the article detail, keyed by the item's typeId.
            case R.id.music_pub_item_more:
            case R.id.music_pub_no_ring_item_more:
            case R.id.music_pub_item_title:
            case R.id.music_pub_no_ring_item_title:
                //跳到详情页面
                Intent musicPubArticleIntent=new Intent(getContext(),MoreArticleActivity.class);
                musicPubArticleIntent.putExtra("typeId",musicArticleInfos.get(position).getTypeId());
                startActivity(musicPubArticleIntent);

                break;
            // The article share link uses newsId with type=2, the ring share link below uses the
            // ring id with type=1.
            case R.id.music_pub_item_share_img:
            case R.id.music_pub_no_ring_share_img:
                //分享
                UMImage image1 = new UMImage(getContext(), R.mipmap.share_img);
                String url2 = "http://t.share.example:1020/cmweb/article.html?id="+musicArticleInfos.get(position).getNewsId()+"&type=2";
                UMWeb web = new UMWeb(url2);
                web.setTitle(musicArticleInfos.get(position).getTitle());//标题
                web.setThumb(image1);  //缩略图
                web.setDescription("#懒人铃声");//描述
                // The cast requires the fragment to be hosted by MyLikeActivity; any other host
                // throws ClassCastException.
                new ShareAction((MyLikeActivity) getContext()).withMedia(web)
                        .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener).open();
                break;
            case R.id.music_share_linear:
                //铃声分享
                AppManager.behaviorRecord(musicArticleInfos.get(position).getRing().getId(),1015,httpUtils,getContext());
                UMImage image2 = new UMImage(getContext(), R.mipmap.share_img);
                String url3 = "http://t.share.example:1020/cmweb/single.html?id="+musicArticleInfos.get(position).getRing().getId()+"&type=1";
                UMWeb web2 = new UMWeb(url3);
                web2.setTitle(musicArticleInfos.get(position).getRing().getRingName());//标题
                web2.setThumb(image2);  //缩略图
                web2.setDescription("#懒人铃声");//描述
                new ShareAction((MyLikeActivity) getContext()).withMedia(web2)
                        .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener).open();
                break;
            case R.id.setting_linear:
                //设置铃声
                String filePath = Constants.ringCachePath + File.separator + musicArticleInfos.get(position).getRing().getRingName() + ".mp3";
                musicArticleInfos.get(position).getRing().getRingingId();
                settingRingDialog = new SettingRingDialog(getContext(), R.style.MyDiaLog);
                settingRingDialog.setRingInfo(musicArticleInfos.get(position).getRing());
                settingRingDialog.setPath(filePath);
                settingRingDialog.show();
                break;
            // Sends the ring's ringingId to the server to set it as the user's caller ring.
            case R.id.setting_ring_linear:
                //设置彩铃
                String timeR = "" + MyApplication.getTime();
                Map paramsR = new HashMap<>();
                paramsR.put("timestamp", timeR);
                paramsR.put("appKey", Comment.appkey);
                String signR = Md5Util.sign(paramsR, Comment.secret);
                paramsR.put("sign", signR);
                paramsR.put("userId", userInfo.getId());
                paramsR.put("ringId", musicArticleInfos.get(position).getRing().getRingingId());
                String urlR = URLUtils.getSetRing();
                RequestParams requestParamsR = new RequestParams(paramsR);
                httpUtils.setTimeOut(10 * 1000);
                httpUtils.post(getContext(), urlR, requestParamsR, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Gson gsonR = new Gson();
                        GetVipInfo getVipInfo = gsonR.fromJson(responseString, GetVipInfo.class);
                        // Logged for every response that arrives, whatever its code.
                        AppManager.behaviorRecord(musicArticleInfos.get(position).getRing().getId(),1020,httpUtils,getContext());
                        // 203 opens the order dialog; 202 asks visitors (isVisitor "1") to log in
                        // and other users to bind a phone; 201 and 200 show a failure or success
                        // toast; any other code shows nothing.
                        if (getVipInfo.getCode().equals("203")) {
                            new OrderRingDialog(getContext(), R.style.MyDiaLog).show();
                        } else if (getVipInfo.getCode().equals("202")) {
                            if (userInfo.getIsVisitor()!=null&&userInfo.getIsVisitor().equals("1")){
                                new LoginUserDialog(getContext()).show();
                            }else {
                                new BindPhoneDialog(getContext(), R.style.MyDiaLog).show();
                            }
                        } else if (getVipInfo.getCode().equals("201")) {
                            Toast.makeText(getContext(), "彩铃设置失败", Toast.LENGTH_SHORT).show();
                        } else if (getVipInfo.getCode().equals("200")) {
                            Toast.makeText(getContext(), "彩铃设置成功。", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                    }
                });
                break;
        }
    }
    //分享监听器
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(getContext(), "成功了", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(getContext(), "失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the progress polling thread and lets getFragment build a new instance.
        flag=false;
        // Checked so that destroying an older fragment does not drop a newer instance from
        // getFragment.
        if (instance==this){
            instance=null;
        }
    }
}
