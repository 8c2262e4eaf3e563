/*
 * Shows search results as a grid of hot search words, a song list and an album grid, and lets the
 * user play, like, comment on, download and share songs. The hosting search screen pushes results
 * in through setSongListInfo and setAlbumInfo, and a tapped hot word goes back to it through the
 * DoSearch listener. Each song-row button copies the search results into ringInfoList, makes
 * songAdapter the active adapter and dispatches through setAdapterClick, which reads songs by
 * position from that copy. Downloads run through FileDownloader, and the status listener reports
 * each finished download to the server using the url-to-id map filled when that download started.
 * Every request is signed over timestamp and app key before its other fields are added.
 */
package com.velravo.lrls.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import com.velravo.lrls.activity.AlbumDetailActivity;
import com.velravo.lrls.activity.CommentActivity;
import com.velravo.lrls.activity.SearchActivity;
import com.velravo.lrls.adapter.AlbumAdapter;
import com.velravo.lrls.adapter.PullToRefreshListViewAdapter;
import com.velravo.lrls.adapter.WordAdpater;
import com.velravo.lrls.interfaces.ListBtnClickListener;
import com.velravo.lrls.interfaces.MusicStateListener;
import com.velravo.lrls.interfaces.OnDownloadStatusListener;
import com.velravo.lrls.model.AlbumInfo;
import com.velravo.lrls.model.ClickCommentResultInfo;
import com.velravo.lrls.model.HotSearchResultInfo;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.model.UserInfo;
import com.velravo.lrls.service.MyMusicService;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.Constants;
import com.velravo.lrls.util.DownloadUtil;
import com.velravo.lrls.util.FileUtil;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;
import com.velravo.lrls.view.MyGridView;
import com.velravo.lrls.view.MyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

/**
 * 搜索结果布局页面
 *
 */
public class SearchResultFragment extends Fragment {

    /**
     * One HTTP helper serves every request in this fragment; getHotSearchInfo sets a timeout of
     * 10000 on it before posting.
     */
    private HttpUtils httpUtils = new HttpUtils();
    private TextView change;
    private MyGridView gridView;
    private WordAdpater wordAdpater;
    private MyListView songList;
    private MyGridView albumGrid;
    private LinearLayout songLinear, albumLinear,noneLinear;
    private TextView songMoreText, albumMoreText;
    /**
     * adapter is the adapter of the list being acted on; only songAdapter is ever assigned to it
     * here. The play cases in setAdapterClick do nothing while it is null, that is, before the
     * first song-row button is pressed.
     */
    private PullToRefreshListViewAdapter adapter, songAdapter;
    private AlbumAdapter albumAdapter;
    /**
     * Read once when the fragment is built; the like request sends its id.
     */
    private UserInfo userInfo = AppManager.getAppManager().getUserInfo();
    private SearchInfoFragment.DoSearch doSearchListener;
    /**
     * The songs shown in the list; setSongListInfo points this field at the caller's list rather
     * than copying it.
     */
    private List<RingInfo> ringInfos = new ArrayList<>();
    private List<AlbumInfo> albumInfos = new ArrayList<>();
    /**
     * A copy of ringInfos that setAdapterClick indexes by row position; the music service is
     * handed this list when a song is selected.
     */
    private List<RingInfo> ringInfoList = new ArrayList<>();//当前播放列表
    private MediaPlayer mediaPlayer;
    private MyMusicService musicService;
    /**
     * Position of the selected song, or -1 when none. Together with currentListName it is compared
     * against the service's current page to tell a second tap on the same song from a new
     * selection.
     */
    private int currentIndex = -1;
    /**
     * Set to "searchList" by the song-row listener and stored in the service as the current page.
     */
    private String currentListName = "";
    /**
     * Holds only the id of the song tapped most recently; the completion report falls back to it
     * only when the finished URL is not in downloadIds.
     */
    private String downloadId = "";
    /**
     * Maps each download URL to its song id. An entry is added when a download starts and removed
     * when it completes, so several downloads at once each report their own id.
     */
    private Map<String, String> downloadIds = new HashMap<>();
    /**
     * shareId and shareType are saved when the share panel opens and read later by
     * shareListener.onResult to report the share.
     */
    private String shareId = "";
    private int shareType = 0;//2:ring
    /**
     * File names of the form "<ringName>.mp3" for downloads in progress, used to refuse a second
     * start of the same song. An entry is removed when URL detection or the download fails.
     */
    private List<String> downloadName = new ArrayList<>();//记录正在下载的歌曲

    /**
     * Inflates without a parent and registers the download status listener before building the
     * view. The listener is unregistered in onDestroy, not when the view goes, so it keeps getting
     * callbacks until the fragment is destroyed.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_search_result, null);
        DownloadUtil.registerDownloadStatusListener(fileDownloadStatusListener);
        initView(view);
        return view;
    }

    /**
     * Finds the views, wires the adapters and click handlers, loads the hot words, and hooks into
     * the shared music service.
     */
    public void initView(View view) {
        noneLinear = (LinearLayout) view.findViewById(R.id.none_info_linear);
        change = (TextView) view.findViewById(R.id.search_result_change);
        gridView = (MyGridView) view.findViewById(R.id.hot_search_list);
        wordAdpater = new WordAdpater(getContext());
        gridView.setAdapter(wordAdpater);
        songMoreText = (TextView) view.findViewById(R.id.search_result_song_more);
        albumMoreText = (TextView) view.findViewById(R.id.search_result_album_more);
        songList = (MyListView) view.findViewById(R.id.search_result_song_list);
        albumGrid = (MyGridView) view.findViewById(R.id.search_result_album_grid);
        songLinear = (LinearLayout) view.findViewById(R.id.search_result_song);
        albumLinear = (LinearLayout) view.findViewById(R.id.search_result_album);
        songMoreText.setText("更多>>");
        albumMoreText.setText("更多>>");

        // The album adapter starts on the albumInfos list. setAlbumInfo later replaces the field
        // and passes the new list through setData.
        albumAdapter = new AlbumAdapter(albumInfos, getContext());
        songAdapter = new PullToRefreshListViewAdapter(getContext());
        songList.setAdapter(songAdapter);
        albumGrid.setAdapter(albumAdapter);

        // Copies ringInfos into ringInfoList before dispatching, so the position matches the list
        // setAdapterClick reads. If ringInfos is empty, setData keeps the previous copy.
        songAdapter.setListBtnClickListener(new ListBtnClickListener() {
            @Override
            public void onButtonClicked(View view, int position) {
                setData(ringInfos);
                adapter = songAdapter;
                currentListName = "searchList";
                setAdapterClick(view, position);
            }
        });

        // Position i indexes albumInfos, the same list last given to albumAdapter, so it matches
        // the tapped cell.
        albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getContext(), AlbumDetailActivity.class);
                intent.putExtra("albumId", albumInfos.get(i).getAlbumId());
                startActivity(intent);
            }
        });

        // Searches again with the text shown in the tapped word's TextView. doSearchListener must
        // have been set through setDoSearchListener by then.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView textView = (TextView) view.findViewById(R.id.word_text);
                String textT = textView.getText().toString();
                if (textT != null) doSearchListener.doSearch(textT);
            }
        });

        // Each tap fetches the hot words again and replaces the grid's contents.
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getHotSearchInfo();
            }
        });

        getHotSearchInfo();

        // The service comes from AppManager and is kept for later calls in setAdapterClick and the
        // download listener.
        if (musicService == null) musicService = AppManager.getAppManager().getMusicService();

        // When playback reports completion, the play mark is reset to -2, the same value
        // setSongListInfo uses when new results arrive. Pause and prepare events are ignored here.
        musicService.setMusicStateListener(new MusicStateListener() {
            @Override
            public void OnComplete(boolean isComplete) {
                if (isComplete) songAdapter.setPlayNum(-2);
            }

            @Override
            public void OnPause(boolean isPause) {

            }

            @Override
            public void OnPrepare(boolean isPrepare) {

            }
        });

    }

    /**
     * Must be called before any hot word is tapped.
     */
    public void setDoSearchListener(SearchInfoFragment.DoSearch doSearchListener) {
        this.doSearchListener = doSearchListener;
    }

    /**
     * Asks for up to 9 hot search words. The sign is computed over timestamp and appKey only,
     * because pageSize is added to the RequestParams after signing. The grid is filled only when
     * the parsed code equals "200"; any other code or a failure leaves it unchanged.
     */
    public void getHotSearchInfo() {
        Map params = new HashMap<>();
        params.put("timestamp", MyApplication.getTime() + "");
        params.put("appKey", Comment.appkey);
        params.put("sign", Md5Util.sign(params, Comment.secret));

        String url = URLUtils.getHotSearch();
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("pageSize", Integer.valueOf("9"));
        httpUtils.setTimeOut(10000);
        httpUtils.post(getContext(), url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Gson gson = new Gson();
                HotSearchResultInfo hotSearchResultInfo = gson.fromJson(responseString, HotSearchResultInfo.class);
                if (hotSearchResultInfo.getCode().equals("200")) {
                    wordAdpater.setData(hotSearchResultInfo.getData());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });

    }

    /**
     * Dispatches on the id of the pressed view inside a song row. num is a position in
     * ringInfoList, so setData must have run first, which the row listener ensures. Ids that match
     * no case do nothing.
     */
    public void setAdapterClick(View view, int num) {
        switch (view.getId()) {
            case R.id.setting_linear://设置来电
                RingInfo ringInfo = ringInfoList.get(num);
                String realPath = Constants.ringCachePath + File.separator + ringInfo.getRingName() + ".mp3";
                String id = ringInfoList.get(num).getRingingId();

                break;
            // Sends the user id, the song id as typeId and type 2. On code "200" it flips isLike
            // between 0 and 1 and refreshes the active adapter with the whole list.
            case R.id.music_like_linear://喜欢音乐
                RingInfo mRingInfo = ringInfoList.get(num);
                Map map = new HashMap<>();
                map.put("timestamp", MyApplication.getTime() + "");
                map.put("appKey", Comment.appkey);
                map.put("sign", Md5Util.sign(map, Comment.secret));
                map.put("userId", userInfo.getId());
                map.put("typeId", ringInfoList.get(num).getId());

                String url = URLUtils.getLike();
                RequestParams params = new RequestParams(map);
                params.put("type", Integer.valueOf("2"));
                httpUtils.post(getContext(), url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Gson gson = new Gson();
                        ClickCommentResultInfo resultInfo = gson.fromJson(responseString, ClickCommentResultInfo.class);
                        if (resultInfo.getCode().equals("200")) {
                            // num is read against ringInfoList when the response arrives, so it
                            // updates whatever song sits at that position then.
                            if (ringInfoList.get(num).getIsLike() == 0) {
                                ringInfoList.get(num).setIsLike(1);
                            } else {
                                ringInfoList.get(num).setIsLike(0);
                            }
                            adapter.setData(ringInfoList);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }
                });
                break;
            // Opens the comment screen for the song, passing its id as composeId.
            case R.id.music_comment_linear://评论音乐
                String composeId = ringInfoList.get(num).getId();
                Intent intent = new Intent(getContext(), CommentActivity.class);
                intent.putExtra("composeId", composeId);
                startActivity(intent);
                break;
            case R.id.music_download_linear://下载音乐
                final RingInfo ringInfo1 = ringInfoList.get(num);
//判断当前歌曲是否可以下载
                if (ringInfo1.getCanDownload() == 0) {//不可下载
                    return;
                }

                // Set before the existence checks, even when the song is already downloaded.
                downloadId = ringInfo1.getId();

                // The target file is <ringCachePath>/<ringName>.mp3. For a song named "Rain" that
                // is <ringCachePath>/Rain.mp3, which createAndStart below also writes.
                String realPaths = Constants.ringCachePath + File.separator + ringInfo1.getRingName() + ".mp3";
                if (FileUtil.isExist(realPaths)) {
                    Toast.makeText(getContext(), "该歌曲已下载。", Toast.LENGTH_SHORT).show();
                } else {
                    // The same name already in downloadName means a download of this song is still
                    // running.
                    if (downloadName.contains(ringInfo1.getRingName() + ".mp3")) {
                        Toast.makeText(getContext(), "该歌曲正在下载中...", Toast.LENGTH_SHORT).show();
                    } else {
                        // The name and the URL-to-id entry are recorded before detection starts,
                        // so the completion callback can find the right id even if other songs are
                        // tapped meanwhile.
                        downloadName.add(ringInfo1.getRingName() + ".mp3");
                        downloadIds.put(ringInfo1.getRingingDownloadUrl(), ringInfo1.getId());
                        // Detection decides how to start the download. A new URL is created and
                        // started into the ring cache under the same file name. A URL the
                        // downloader already knows is restarted. A failed URL shows a message and
                        // frees the name.
                        FileDownloader.detect(ringInfo1.getRingingDownloadUrl(), new OnDetectBigUrlFileListener() {
                            @Override
                            public void onDetectNewDownloadFile(String url, String fileName, String
                                    saveDir, long fileSize) {
                                FileDownloader.createAndStart(url, Constants.ringCachePath, ringInfo1.getRingName() +
                                        ".mp3");
                            }

                            @Override
                            public void onDetectUrlFileExist(String url) {
                                FileDownloader.reStart(url);
                            }

                            @Override
                            public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason) {
                                Toast.makeText(getContext(), "下载链接失效，该歌曲无法下载", Toast.LENGTH_SHORT).show();
                                downloadName.remove(ringInfo1.getRingName() + ".mp3");
                                //反馈服务器
                                Map map = new HashMap<>();
                                map.put("timestamp", MyApplication.getTime() + "");
                                map.put("appKey", Comment.appkey);
                                map.put("sign", Md5Util.sign(map, Comment.secret));

                                map.put("id", ringInfo1.getId());

                                String downloadurl = URLUtils.getChangeDownload();
                                RequestParams params = new RequestParams(map);
                                httpUtils.post(getContext(), downloadurl, params, new TextHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                                    }
                                });
                            }
                        });
                    }
                }
                break;
            case R.id.music_share_linear://分享音乐
                // Builds a web link carrying the song id and type=1, with the song name as title
                // and the app icon as thumbnail.
                UMImage thumb = new UMImage(getContext(), R.mipmap.ic_launcher);
                UMWeb webs = new UMWeb("http://share.example:1020/cmweb/single.html?id=" + ringInfoList.get(num).getId
                        () + "&type=1");
                webs.setTitle(ringInfoList.get(num).getRingName());//标题
                webs.setThumb(thumb);  //缩略图
                webs.setDescription("#懒人铃声");//描述

                // Saved for shareListener, which reports the share only after the platform
                // confirms success.
                shareType = 2;
                shareId = ringInfoList.get(num).getId();
                // Casts the host to SearchActivity, so this fragment must be hosted in that
                // activity for sharing to work.
                new ShareAction(((SearchActivity) getContext()))
                        .withMedia(webs)
                        .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener)
                        .open();
                break;
            // This only changes which row is selected; it does not start playback, which btnStart
            // does.
            case R.id.tvPlayAmount:
                if (musicService == null) musicService = AppManager.getAppManager().getMusicService();
                if (adapter != null) {
                    if (mediaPlayer == null) mediaPlayer = musicService.getMediaPlayer();
                    String listName = musicService.getCurrentPage();
                    // A second tap on the selected row of the same list clears the selection. For
                    // example, tapping row 3 selects it and sets the service page to "searchList".
                    // Tapping row 3 again sets currentIndex back to -1. Tapping row 5 instead
                    // moves the selection to 5.
                    if (currentIndex == num && listName.equals(currentListName)) {//点击的是同一首歌曲
                        if (currentIndex == num && listName.equals(currentListName)) {
                            songAdapter.clicked(-1);
                            songAdapter.notifyDataSetChanged();
                            currentIndex = -1;
                        }
                    } else {//不是同一首歌曲 选中当前歌曲
                        // Hands the index, the list and the page name to the service so it knows
                        // what is selected and from which list.
                        musicService.setCurrentMusicIndex(num);
                        musicService.setCurrentMusicList(ringInfoList);
                        musicService.setCurrentPage(currentListName);
                        currentIndex = num;

                        if (adapter == songAdapter) {
                            songAdapter.clicked(num);
                            songAdapter.notifyDataSetChanged();
                        }
                        RingInfo info = ringInfoList.get(num);
                    }
                }
                break;
            // Starts the song at num through the service and marks that row as playing in the
            // active adapter.
            case R.id.btnStart://        此处为开始播放事件
                if (musicService == null) musicService = AppManager.getAppManager().getMusicService();
                if (adapter != null) {
                    if (mediaPlayer == null) mediaPlayer = musicService.getMediaPlayer();
                    musicService.start(ringInfoList.get(num));
                    adapter.setPlayNum(num);
                }
                break;
        }
    }

    /**
     * 更新搜索回来歌曲列表
     *
     * @param result
     */
    public void setSongListInfo(List<RingInfo> result) {

        // Empties the previous list in place before replacing the field. Because ringInfos is the
        // caller's earlier list, that list is cleared too. Null or empty input hides the song
        // section and leaves the adapter with the cleared list.
        ringInfos.clear();
        if (result == null || result.size() == 0) {
            songLinear.setVisibility(View.GONE);
        } else {
            this.ringInfos = result;
            if (this.ringInfos.size() == 0 || this.ringInfos == null) {
                songLinear.setVisibility(View.GONE);
            }

            if (this.ringInfos.size() > 0) {
                songLinear.setVisibility(View.VISIBLE);
            }
        }
        // The playing mark is reset for every new result, because the old position no longer
        // points at the same song.
        songAdapter.setPlayNum(-2);
        songAdapter.setData(ringInfos);
        songAdapter.notifyDataSetChanged();

    }

    /**
     * 更新搜索回来专辑列表
     * @param result
     */
    public void setAlbumInfo(List<AlbumInfo> result) {

        // A non-empty result shows the album section, hides the "no results" view and returns
        // early. An empty one hides the section and then shows "no results" only if no songs are
        // held either. So setSongListInfo must run first: 5 songs and 0 albums hide it, while 0
        // and 0 show it.
        albumInfos.clear();
        if (result == null || result.size() == 0) {
            albumLinear.setVisibility(View.GONE);
        } else {

            this.albumInfos = result;

            if (this.albumInfos.size() == 0 || this.albumInfos == null) {
                albumLinear.setVisibility(View.GONE);
            }
            if (this.albumInfos.size() > 0) {
                albumLinear.setVisibility(View.VISIBLE);
            }
            albumAdapter.setData(albumInfos);
            albumAdapter.notifyDataSetChanged();
            noneLinear.setVisibility(View.GONE);
            return;
        }

        if (ringInfos.size() == 0 && albumInfos.size() == 0) {
            noneLinear.setVisibility(View.VISIBLE);
        } else {
            noneLinear.setVisibility(View.GONE);
        }
    }

    /**
     * Copies into ringInfoList in place rather than swapping the reference. Null or empty input
     * leaves the previous copy untouched, so positions from an earlier list stay readable.
     */
    public void setData(List<RingInfo> ringInfos) {
        if (ringInfos != null && !ringInfos.isEmpty()) {
            ringInfoList.clear();
            ringInfoList.addAll(ringInfos);
        }
    }

    /**
     * Only a successful share reports to the server, using the shareType and shareId saved when
     * the panel opened. Errors and cancels just show a message.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(getContext(), "成功了", Toast.LENGTH_LONG).show();

            // Signed over timestamp and appKey before type and id are added, like the other
            // requests.
            Map params = new HashMap<>();
            params.put("timestamp", MyApplication.getTime() + "");
            params.put("appKey", Comment.appkey);
            params.put("sign", Md5Util.sign(params, Comment.secret));

            params.put("type", shareType + "");
            params.put("id", shareId);

            String url = URLUtils.getShare();
            RequestParams requestParams = new RequestParams(params);
            httpUtils.post(getContext(), url, requestParams, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }
            });
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(getContext(), "失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(getContext(), "取消了", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * A completion sends the id recorded for the finished URL, or the current downloadId when none
     * was recorded.
     */
    private OnFileDownloadStatusListener fileDownloadStatusListener = new OnDownloadStatusListener() {

        //等待下载
        @Override
        public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
            super.onFileDownloadStatusWaiting(downloadFileInfo);
        }

        //准备下载
        @Override
        public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
            super.onFileDownloadStatusPreparing(downloadFileInfo);
        }

        //准备完毕
        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
            // Shows a start message once the downloader has prepared the file, just before data
            // starts to arrive.
            super.onFileDownloadStatusPrepared(downloadFileInfo);
            Toast.makeText(getContext(), "开始下载...", Toast.LENGTH_SHORT).show();

        }

        //正在下载
        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long
                remainingTime) {
            super.onFileDownloadStatusDownloading(downloadFileInfo, downloadSpeed, remainingTime);

            int size = (int) downloadFileInfo.getFileSizeLong();
            double M;
            if ((M = size / 2147483647.0) > 1) {
                long downloadSize = downloadFileInfo.getDownloadedSizeLong();
                long totalSize = downloadFileInfo.getFileSizeLong();

            } else {
                long downloadSize = downloadFileInfo.getDownloadedSizeLong();
                long totalSize = downloadFileInfo.getFileSizeLong();

            }
        }

        //下载暂停
        @Override
        public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
            super.onFileDownloadStatusPaused(downloadFileInfo);
        }

        //下载完成
        @Override
        public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
            super.onFileDownloadStatusCompleted(downloadFileInfo);
            // Shows the finish message and reports the download to the server; the reply is
            // ignored.
            if (musicService == null) musicService = AppManager.getAppManager().getMusicService();
            Toast.makeText(getContext(), "下载完成。", Toast.LENGTH_SHORT).show();
            //反馈服务器
            Map params = new HashMap<>();
            params.put("timestamp", MyApplication.getTime() + "");
            params.put("appKey", Comment.appkey);
            params.put("sign", Md5Util.sign(params, Comment.secret));

            // Removing the URL's entry keeps the map from growing and gives each download its own
            // id. If A (url ua) and then B (url ub) are tapped, the map is {ua:A, ub:B} and
            // downloadId is B. When A finishes, ua yields A rather than B. downloadId is used only
            // when the URL was not recorded.
            String finishedId = downloadIds.remove(downloadFileInfo.getUrl());
            params.put("id", finishedId != null ? finishedId : downloadId);

            String url = URLUtils.getDownload();
            RequestParams requestParams = new RequestParams(params);

            httpUtils.post(getContext(), url, requestParams, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }
            });
        }

        //重试下载
        @Override
        public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryCount) {
            super.onFileDownloadStatusRetrying(downloadFileInfo, retryCount);
        }

        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
            super.onFileDownloadStatusFailed(url, downloadFileInfo, failReason);
            // Frees the file name so the song can be started again. The name matches because
            // createAndStart used "<ringName>.mp3". downloadFileInfo may be null here, so it is
            // checked first.
            if (downloadFileInfo != null) downloadName.remove(downloadFileInfo.getFileName());

            String failType = failReason.getType();
            String failUrl = failReason.getUrl();// or failUrl = url

            if (FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failType)) {
                // 下载failUrl出现非法的Url错误

            } else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failType)) {
                // 存储空间不足，导致下载failUrl失败

            } else if (FileDownloadStatusFailReason.TYPE_NETWORK_DENIED.equals(failType)) {
                // 网络访问被拒绝，导致下载failUrl失败

            } else if (FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT.equals(failType)) {
                // 网络访问超时，导致下载failUrl失败

            }
            Throwable throwable = failReason.getCause();
            // or
            String errMsg = failReason.getMessage();
        }
    };



    /**
     * Unregisters the listener registered in onCreateView, so the downloader stops calling into
     * this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DownloadUtil.unregisterDownloadStatusListener(fileDownloadStatusListener);
    }
}
