/*
 * Builds a test screen around a two-page ViewPager, a waterfall grid of home content and a song
 * list, plus a separate ListView and a staggered RecyclerView; all song views share one
 * MusicFloatWindow attached to main_rl. init wires the views and fires two signed POST requests
 * for page 1: getSong for songs and getHomePageInfo for home content. Their success callbacks
 * append to hotSongInfos and data_hot and hand the full lists to the page layouts. A TextView
 * toggles the pager between its pages, and updateUI sizes the pager to the current page's content.
 */
package com.velravo.lrls.activity5;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.adapter.HomeWaterfallAdapter;
import com.velravo.lrls.activity5.adapter.MusicAdapter;
import com.velravo.lrls.activity5.adapter.MyPageAdapter;
import com.velravo.lrls.activity5.view.HomeListLayout;
import com.velravo.lrls.activity5.view.HomeWatefallListLayout;
import com.velravo.lrls.activity5.view.MusicFloatWindow;
import com.velravo.lrls.adapter.SpaceItemDecoration;
import com.velravo.lrls.model.GetRingResultInfo;
import com.velravo.lrls.model.HomePageInfo;
import com.velravo.lrls.model.HomePageResultInfo;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.DisplayUtil;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

// 专门测试布局
public class TestActivity extends AppCompatActivity{
  /**
   * The pager's pages in order: index 0 is the waterfall layout and index 1 the song list; the
   * toggle and updateUI rely on this order.
   */
  List<View> data_list;
  private HomeListLayout homeListLayout;
  private HomeWatefallListLayout homeWatefallListLayout;
  private RelativeLayout main_rl;
  private MusicFloatWindow musicFloatWindow;
  private ListView main_layout_list_hot;
  private RecyclerView test_recommend_hot;
  private MusicAdapter musicAdapter_hot;
  /**
   * This list is shared by musicAdapter_hot and, through setDate, by homeListLayout; getSong only
   * appends to it.
   */
  private List<RingInfo> hotSongInfos = new ArrayList<>();
  private HttpUtils httpUtils = new HttpUtils();
  private HomeWaterfallAdapter homeWaterfallAdapter_hot;
  /**
   * Accumulates home items after adjacent type-7 pairs are merged; it is never cleared, so each
   * response adds to it.
   */
  private List<HomePageInfo> data_hot = new ArrayList<HomePageInfo>();
  ViewPager main_vp;

  private MyPageAdapter myPageAdapter;
  private TextView test_qh;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.test_activity);
    init();
  }


  private void init() {

    main_rl = (RelativeLayout) findViewById(R.id.main_rl);
    test_qh = (TextView) findViewById(R.id.test_qh);
    // 豆腐块效果level 3
    musicFloatWindow = new MusicFloatWindow(this);
    musicFloatWindow.addFloatWindow(main_rl);

    // recommend实例化
    main_layout_list_hot = (ListView) findViewById(R.id.main_layout_list_hot);
    test_recommend_hot = (RecyclerView) findViewById(R.id.test_recommend_hot);
    main_vp= (ViewPager) findViewById(R.id.main_vp);

    // 最热 新更
    musicAdapter_hot = new MusicAdapter(this, hotSongInfos, musicFloatWindow);
    main_layout_list_hot.setAdapter(musicAdapter_hot);


    data_list = new ArrayList<>();
    homeListLayout = new HomeListLayout(this,musicFloatWindow);
    homeWatefallListLayout = new HomeWatefallListLayout(this);
    data_list.add(homeWatefallListLayout);
    data_list.add(homeListLayout);
    myPageAdapter = new MyPageAdapter(data_list);
    main_vp.setAdapter(myPageAdapter);

    getSong(2,1);


    // Two vertical columns with a 4-unit spacing decoration between items.
    StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, OrientationHelper.VERTICAL);
    test_recommend_hot.addItemDecoration(new SpaceItemDecoration(this, 4));
    test_recommend_hot.setLayoutManager(manager);
    homeWaterfallAdapter_hot = new HomeWaterfallAdapter(this);
    test_recommend_hot.setAdapter(homeWaterfallAdapter_hot);
    getHomePageInfo(2, 1);



    /**
     * 切换列表
     */
    test_qh.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
       // Any page other than 0 goes back to 0, so with two pages each click flips between them.
       if(main_vp.getCurrentItem() == 0){
         main_vp.setCurrentItem(1);
       }else{
         main_vp.setCurrentItem(0);
       }
      }
    });
    /**
     * 监听viewPager的滑动
     */
    main_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {

      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

  }


  /**
   * Fits the pager height to its current page, since a ViewPager does not size itself to its
   * children's content.
   */
  private void updateUI(){
    if(main_vp.getCurrentItem() == 0){
      // UNSPECIFIED in both directions lets the waterfall layout report its full content height
      // rather than a clipped one.
      int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      homeWatefallListLayout.measure(widthSpec,heightSpec);
      // 这里要加边距
      int height =homeWatefallListLayout.getMeasuredHeight()+ DisplayUtil.dp2px(this,4);
      // 要用这种方式设置height 否则没有效果 因为用了RelActiveLayout 所以宽高要一起设置
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height);
      main_vp.setLayoutParams(params);
    }else{
      // Each row is taken as 52dp plus one pixel; for example, if 52dp converts to 156 px, ten
      // songs give (156 + 1) * 10 = 1570 px.
      int height= (DisplayUtil.dp2px(this,52)+1)*hotSongInfos.size();
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height);
      main_vp.setLayoutParams(params);
    }
  }



  // 热门歌曲分页数据获取
  public void getSong(int newOrHot, final int pageNum) {
    Map<String, String> map = new HashMap<>();
    map.put("timestamp", "" + MyApplication.getTime());
    map.put("appKey", Comment.appkey);
    // The sign covers only timestamp and appKey; userId and the paging fields are added after it
    // is computed.
    String sign = Md5Util.sign(map, Comment.secret);
    map.put("sign", sign);
    map.put("userId", AppManager.getAppManager().getUserInfo().getId());
    map.put("pageSize", "12");
    map.put("pageNum", pageNum + "");
    map.put("newOrHot", newOrHot + "");

    String getRingInfoUrl = URLUtils.getHotSongList();
    RequestParams params = new RequestParams(map);
    httpUtils.setTimeOut(10 * 1000);

    httpUtils.post(this, getRingInfoUrl, params, new TextHttpResponseHandler() {
      @Override
      public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

      }

      @Override
      public void onSuccess(int i, Header[] headers, String s) {
        Gson gson = new Gson();
        GetRingResultInfo ringResultInfo = gson.fromJson(s, GetRingResultInfo.class);
        // Data is kept only when the body parses, the code equals the string "200" and the list is
        // non-empty; otherwise nothing changes.
        if (ringResultInfo != null && "200".equals(ringResultInfo.getCode()) && (ringResultInfo.getData() != null)  && !(ringResultInfo.getData().size() == 0)) {
          hotSongInfos.addAll(ringResultInfo.getData());
          // The whole accumulated list is passed each time, so a later page would show after the
          // earlier ones.
          homeListLayout.setDate(hotSongInfos);
        }
      }
    });


  }

  // 获取首页列表数据
  private void getHomePageInfo(int newOrHot, final int pageNum) {

    Map<String, String> map = new HashMap<>();
    map.put("timestamp", "" + MyApplication.getTime());
    map.put("appKey", Comment.appkey);
    String sign = Md5Util.sign(map, Comment.secret);
    map.put("sign", sign);

    String getHomePageInfo = URLUtils.getHomePage();
    RequestParams params = new RequestParams(map);

    // The paging values go straight into the request params and are not part of the signed map.
    params.put("newOrHot", newOrHot);
    params.put("pageNum", pageNum);

    // This local helper hides the field, so the timeout set here affects only this request.
    HttpUtils httpUtils = new HttpUtils();
    httpUtils.setTimeOut(10 * 1000);
    httpUtils.post(this, getHomePageInfo, params, new
        TextHttpResponseHandler() {
          @Override
          public void onSuccess(int i, Header[] header, String s) {
            if (!TextUtils.isEmpty(s)) {
              Gson gson = new Gson();
              HomePageResultInfo resultInfo = null;
              resultInfo = gson.fromJson(s, HomePageResultInfo.class);
              if (resultInfo != null && resultInfo.getCode() == 200) {
                final List<HomePageInfo> list = resultInfo.getData();
                if (list != null && list.size() > 0) {

                  for (int j = 0; j < list.size(); j++) {
                    HomePageInfo homePageInfo = list.get(j);
                    // The item after a type-7 entry is consumed whatever its type: for [A(7),
                    // B(7), C(5)], data_hot gets one type-7 item with tags [A, B], then C. If the
                    // type-7 entry is last, list.get throws, the catch swallows it and nothing is
                    // added for that entry.
                    if (homePageInfo.getContentType() == 7) {
                      // 两条相邻的类型7数据合并为一条
                      try {
                        HomePageInfo newsinfo = new HomePageInfo();
                        newsinfo.setContentType(7);
                        List<String> stringList = new ArrayList<String>();
                        stringList.add(homePageInfo.getContent());
                        j++;
                        stringList.add(list.get(j).getContent());
                        newsinfo.setTags(stringList);
                        data_hot.add(newsinfo);
                      } catch (Exception e) {

                      }
                    } else {
                      data_hot.add(homePageInfo);
                    }
                  }

                  homeWatefallListLayout.setDate(data_hot);

                }
              }

            }

          }

          @Override
          public void onFailure(int i, Header[] header, String s, Throwable throwable) {
          }
        });
  }
}
