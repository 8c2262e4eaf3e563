/*
 * Builds a scrolling screen view for the given activity: a top banner with matching background
 * layers, shortcut entries that start other activities, and a content area that shows either a hot
 * or new song list (ListView) or a hot or new two-column grid (RecyclerView). The constructor
 * looks up every view, then starts five network loads: two song pages, two grid feeds and the
 * banner. Their callbacks fill shared lists and adapters. myModeType is set by the tab and display
 * toggles and picks both the visible content view and the page counter that load-more advances.
 * myHandler finishes a pull-to-refresh once all five is_load flags are true, and song refreshes
 * can also finish it directly.
 */
package com.velravo.lrls.activity5.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.AlbumDetailActivity;
import com.velravo.lrls.activity5.CRBTListActivity;
import com.velravo.lrls.activity5.MusicArticleDetaiActivity;
import com.velravo.lrls.activity5.RingCompilationActivity;
import com.velravo.lrls.activity5.RingLibraryActivity;
import com.velravo.lrls.activity5.VideoRingLibraryActivity;
import com.velravo.lrls.activity5.adapter.HomeWaterfallAdapter;
import com.velravo.lrls.activity5.adapter.MusicAdapter;
import com.velravo.lrls.adapter.SpaceItemDecoration;
import com.velravo.lrls.interfaces.AdapterItemClickListener;
import com.velravo.lrls.interfaces.ListBtnClickListener;
import com.velravo.lrls.model.GetRingResultInfo;
import com.velravo.lrls.model.HomePageInfo;
import com.velravo.lrls.model.HomePageResultInfo;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.model.TopViewInfo;
import com.velravo.lrls.model.TopViewResultInfo;
import com.velravo.lrls.util.AppManager;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.DimenUtil;
import com.velravo.lrls.util.DisplayUtil;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.StatusBarUtil;
import com.velravo.lrls.util.URLUtils;
import com.velravo.lrls.view.BannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Has no lifecycle of its own: it receives the Activity and the shared MusicFloatWindow, and the
 * view returned by getView() must be attached by the caller to appear.
 */
public class MainLayout
{
	private View mian_layout;
	private BannerView main_layout_top;
	private ImageView main_layout_qh;
	private LinearLayout main_layout_lyk;
	private LinearLayout main_layout_jxly;
	private LinearLayout main_layout_tssp;
	private LinearLayout main_layout_clk;
	private RelativeLayout main_layout_banner_bg;

	private LinearLayout main_layout_zx_ll;
	private LinearLayout main_layout_zr_ll;
	private RelativeLayout main_layout_qh_rl;
	private ListView main_layout_list_hot;
	private ListView main_layout_list_new;
	private RecyclerView main_video_recommend_hot;
	private RecyclerView main_video_recommend_new;
	private SmartRefreshLayout main_video_recommend_refresh;
	private Activity activity;
	/**
	 * 1 selects grid display and any other value selects list display; it starts at 2, matching
	 * the initial hot_list mode.
	 */
	private int mode_type;
	private HttpUtils httpUtils = new HttpUtils();
	private MusicAdapter musicAdapter_hot;
	private MusicAdapter musicAdapter_new;
	private List<RingInfo> hotSongInfos = new ArrayList<>();
	private List<RingInfo> newSongInfos = new ArrayList<>();
	/**
	 * Page counters start at 1 for the two grid feeds and the two song lists; load-more raises
	 * only the current mode's counter, and a song refresh resets its counter to 1.
	 */
	private int mPageNum_hot;
	private int mPageNum_new;
	private int musicPageNum_hot;
	private int musicPageNum_new;
	private MusicFloatWindow musicFloatWindow;
	private HomeWaterfallAdapter homeWaterfallAdapter_hot;
	private HomeWaterfallAdapter homeWaterfallAdapter_new;
	private List<HomePageInfo> data_hot = new ArrayList<>();
	private List<HomePageInfo> data_new = new ArrayList<>();
	private List<TopViewInfo> topViewInfos = new ArrayList<>();
	private RequestQueue mRequestQueue;
	private SmartScrollView main_layout_sv;
	/**
	 * Each flag turns true once its load has answered, on success or failure; a refresh clears a
	 * flag only when it reissues that load, and myHandler checks all five together.
	 */
	private boolean is_load_hot_list = false;
	private boolean is_load_new_list = false;
	private boolean is_load_hot_page = false;
	private boolean is_load_new_page = false;
	private boolean is_load_top = false;
	private ModeType myModeType;
	/**
	 * Bound to the looper of the thread that constructs MainLayout; every message, whatever its
	 * what value, only re-checks the five flags, so the 1 sent everywhere is just a wake-up.
	 */
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (is_load_hot_list && is_load_new_list && is_load_hot_page && is_load_new_page && is_load_top)
			{
				main_video_recommend_refresh.finishRefresh();
			}
		}
	};
	private ImageView mian_layout_to_top;
	private RelativeLayout main_top_rl_bg;
	private RelativeLayout main_layout_list_rl;
	private StaggeredGridLayoutManager mGridLayoutManager;
	/**
	 * Set by the back-to-top button so that the following scroll callback skips re-showing the top
	 * bar once.
	 */
	private boolean is_top = false;
	private TopChangeListener topChangeListener;

	public MainLayout(Activity activity, MusicFloatWindow musicFloatWindow)
	{
		this.activity = activity;
		this.musicFloatWindow = musicFloatWindow;
		// REFRESH_FOOTER_FINISH is static, so blanking it changes the finished text of every
		// ClassicsFooter in the process, not only this layout's.
		ClassicsFooter.REFRESH_FOOTER_FINISH = "";
		mRequestQueue = MyApplication.getRequestQueue();
		mode_type = 2;
		mPageNum_hot = 1;
		mPageNum_new = 1;
		musicPageNum_hot = 1;
		musicPageNum_new = 1;
		myModeType = ModeType.hot_list;
		mian_layout = View.inflate(activity, R.layout.main_layout, null);
		main_layout_list_hot = mian_layout.findViewById(R.id.main_layout_list_hot);
		main_layout_list_new = mian_layout.findViewById(R.id.main_layout_list_new);
		main_video_recommend_hot = (RecyclerView) mian_layout.findViewById(R.id.main_video_recommend_hot);
		main_video_recommend_new = (RecyclerView) mian_layout.findViewById(R.id.main_video_recommend_new);
		main_video_recommend_refresh = (SmartRefreshLayout) mian_layout.findViewById(R.id.main_video_recommend_refresh);
		int mStatusBarHeight1 = StatusBarUtil.getStatusBarHeight(activity);
		RelativeLayout.LayoutParams video_layout_re_lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// The refresh area and the top background bar both use 38dp plus the status-bar height, so
		// content starts just under the bar; with a 24px status bar and dp2px(38) giving 114, the
		// margin is 138px.
		video_layout_re_lp.topMargin = DisplayUtil.dp2px(activity, 38) + mStatusBarHeight1;
		main_video_recommend_refresh.setLayoutParams(video_layout_re_lp);
		main_layout_top = mian_layout.findViewById(R.id.main_layout_top);
		main_layout_qh = mian_layout.findViewById(R.id.main_layout_qh);
		main_layout_lyk = mian_layout.findViewById(R.id.main_layout_lyk);
		main_layout_jxly = mian_layout.findViewById(R.id.main_layout_jxly);
		main_layout_tssp = mian_layout.findViewById(R.id.main_layout_tssp);
		main_layout_clk = mian_layout.findViewById(R.id.main_layout_clk);
		main_layout_banner_bg = mian_layout.findViewById(R.id.main_layout_banner_bg);
		main_layout_zx_ll = mian_layout.findViewById(R.id.main_layout_zx_ll);
		main_layout_zr_ll = mian_layout.findViewById(R.id.main_layout_zr_ll);
		main_layout_qh_rl = mian_layout.findViewById(R.id.main_layout_qh_rl);
		main_layout_sv = mian_layout.findViewById(R.id.main_layout_sv);
		mian_layout_to_top = mian_layout.findViewById(R.id.mian_layout_to_top);
		main_top_rl_bg = mian_layout.findViewById(R.id.main_top_rl_bg);
		main_layout_list_rl = mian_layout.findViewById(R.id.main_layout_list_rl);
		main_top_rl_bg.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtil.dp2px(activity, 38) + mStatusBarHeight1));
		// The adapters wrap the same list objects that the callbacks later fill, so hotSongInfos
		// and newSongInfos must be changed in place and never reassigned.
		musicAdapter_hot = new MusicAdapter(activity, hotSongInfos, musicFloatWindow);
		main_layout_list_hot.setAdapter(musicAdapter_hot);
		musicAdapter_new = new MusicAdapter(activity, newSongInfos, musicFloatWindow);
		main_layout_list_new.setAdapter(musicAdapter_new);
		mGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		mGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
		// Both grids report that they cannot scroll vertically, so vertical gestures are not
		// consumed by the grids themselves.
		StaggeredGridLayoutManager mGridLayoutManager_new = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
		{
			@Override
			public boolean canScrollVertically()
			{
				return false;
			}
		};
		StaggeredGridLayoutManager mGridLayoutManager_hot = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
		{
			@Override
			public boolean canScrollVertically()
			{
				return false;
			}
		};
		main_video_recommend_hot.addItemDecoration(new SpaceItemDecoration(activity, 4));
		main_video_recommend_hot.setLayoutManager(mGridLayoutManager_hot);
		main_video_recommend_new.addItemDecoration(new SpaceItemDecoration(activity, 4));
		main_video_recommend_new.setLayoutManager(mGridLayoutManager_new);
		homeWaterfallAdapter_hot = new HomeWaterfallAdapter(activity);
		main_video_recommend_hot.setAdapter(homeWaterfallAdapter_hot);
		homeWaterfallAdapter_new = new HomeWaterfallAdapter(activity);
		main_video_recommend_new.setAdapter(homeWaterfallAdapter_new);
		// Loads start only after every adapter exists, because their callbacks write into those
		// adapters; initMode then shows the hot list to match mode_type 2 and ModeType.hot_list.
		getSong(1, musicPageNum_new, false);
		getSong(2, musicPageNum_hot, false);
		getHomePageInfo(1, mPageNum_new, data_new, homeWaterfallAdapter_new);
		getHomePageInfo(2, mPageNum_hot, data_hot, homeWaterfallAdapter_hot);
		initList();
		getTopView();
		setListener();
		initMode();
	}

	/**
	 * Shows the hot view of the current display: mode_type 1 shows the hot grid and any other
	 * value the hot list. The tab row is not touched, so the result only agrees with the hot tab.
	 */
	private void initMode()
	{
		if (mode_type == 1)
		{
			main_layout_qh.setBackgroundResource(R.drawable.v5_grid_mode_icon);
			main_layout_list_hot.setVisibility(View.GONE);
			main_layout_list_new.setVisibility(View.GONE);
			main_video_recommend_hot.setVisibility(View.VISIBLE);
			main_video_recommend_new.setVisibility(View.GONE);
		}
		else
		{
			main_layout_qh.setBackgroundResource(R.drawable.v5_list_mode_icon);
			main_layout_list_hot.setVisibility(View.VISIBLE);
			main_layout_list_hot.setAlpha(1f);
			main_layout_list_new.setVisibility(View.GONE);
			main_video_recommend_hot.setVisibility(View.GONE);
			main_video_recommend_new.setVisibility(View.GONE);
		}
	}

	/**
	 * Attaches all click and scroll handlers; the tab and display handlers only set myModeType and
	 * then call updateList, which does the actual visibility switching.
	 */
	private void setListener()
	{
		mian_layout_to_top.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Hides the button and bar and reports false before scrolling, then sets is_top so
				// that the next onScrolledToMid1 only clears it instead of showing the bar again.
				mian_layout_to_top.setVisibility(View.GONE);
				main_top_rl_bg.setVisibility(View.GONE);
				if (topChangeListener != null)
				{
					topChangeListener.change(false);
				}
				main_layout_sv.fullScroll(View.FOCUS_UP);
				is_top = true;
			}
		});
		main_layout_sv.setScanScrollChangedListener(new SmartScrollView.ISmartScrollChangedListener()
		{
			@Override
			public void onScrolledToTop()
			{
				main_top_rl_bg.setVisibility(View.GONE);
				if (topChangeListener != null)
				{
					topChangeListener.change(false);
				}
			}

			@Override
			public void onScrolledToMid1()
			{
				// The listener first gets false, and then, unless is_top was set by the button, it
				// gets true and the bar appears, so after normal scrolling the bar is shown.
				mian_layout_to_top.setVisibility(View.GONE);
				if (topChangeListener != null)
				{
					topChangeListener.change(false);
				}
				if (is_top)
				{
					is_top = false;
				}
				else
				{
					if (topChangeListener != null)
					{
						topChangeListener.change(true);
					}
					main_top_rl_bg.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onScrolledToMid2()
			{
				mian_layout_to_top.setVisibility(View.VISIBLE);
			}

			@Override
			public void onScrolledToBottom()
			{
			}
		});
		homeWaterfallAdapter_hot.setAdapterItemClickListener(new AdapterItemClickListener()
		{
			@Override
			public void onItemClick(String type, Object data, int postion)
			{
				// A grid item click only pauses the float window; nothing else happens here.
				musicFloatWindow.pause();
			}
		});
		homeWaterfallAdapter_new.setAdapterItemClickListener(new AdapterItemClickListener()
		{
			@Override
			public void onItemClick(String type, Object data, int postion)
			{
				musicFloatWindow.pause();
			}
		});
		main_layout_zx_ll.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				main_layout_zx_ll.setVisibility(View.GONE);
				main_layout_zr_ll.setVisibility(View.VISIBLE);
				// Tapping zx swaps it for zr and selects the hot tab in the current display:
				// hot_waterfall for grid, hot_list otherwise.
				if (mode_type == 1)
				{
					myModeType = ModeType.hot_waterfall;
				}
				else
				{
					myModeType = ModeType.hot_list;
				}
				updateList();
			}
		});
		main_layout_zr_ll.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				main_layout_zx_ll.setVisibility(View.VISIBLE);
				main_layout_zr_ll.setVisibility(View.GONE);
				// Tapping zr brings zx back and selects the new tab in the current display, so a
				// visible zx row means the new tab is active.
				if (mode_type == 1)
				{
					myModeType = ModeType.new_waterfall;
				}
				else
				{
					myModeType = ModeType.new_list;
				}
				updateList();
			}
		});
		main_layout_top.setOnBannerItemClickListener(new BannerView.OnBannerItemClickListener()
		{
			@Override
			public void onClick(int index)
			{
				MobclickAgent.onEvent(activity, "20002");
				// index goes straight into topViewInfos, so it must stay in step with the picture
				// list given to the banner in getTopView. Type "1" opens album detail by
				// contentId, "3" opens externalLink with a VIEW intent, and any other type opens
				// article detail with newsId.
				TopViewInfo topViewInfo = topViewInfos.get(index);
				if (topViewInfo.getType().equals("1"))
				{
					Intent intent = new Intent(activity, AlbumDetailActivity.class);
					intent.putExtra("albumId", topViewInfo.getContentId());
					activity.startActivity(intent);
				}
				else if (topViewInfo.getType().equals("3"))
				{
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(topViewInfo.getExternalLink());
					intent.setData(content_url);
					activity.startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(activity, MusicArticleDetaiActivity.class);
					intent.putExtra("newsId", topViewInfo.getContentId());
					activity.startActivity(intent);
				}
			}
		});
		main_layout_qh_rl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MobclickAgent.onEvent(activity, "80002");
				// Flips mode_type between 1 and 2 and keeps the current tab, read from whether zx
				// is shown. isShown() also requires every ancestor to be visible, so a hidden
				// parent would read as the hot tab.
				if (mode_type == 1)
				{
					mode_type = 2;
					main_layout_qh.setBackgroundResource(R.drawable.v5_list_mode_icon);
					if (main_layout_zx_ll.isShown())
					{
						myModeType = ModeType.new_list;
					}
					else
					{
						myModeType = ModeType.hot_list;
					}
				}
				else
				{
					mode_type = 1;
					main_layout_qh.setBackgroundResource(R.drawable.v5_grid_mode_icon);
					if (main_layout_zx_ll.isShown())
					{
						myModeType = ModeType.new_waterfall;
					}
					else
					{
						myModeType = ModeType.hot_waterfall;
					}
				}
				updateList();
			}
		});
		main_layout_lyk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(activity, RingLibraryActivity.class);
				intent.putExtra("title_name", "铃音库");
				activity.startActivity(intent);
			}
		});
		main_layout_jxly.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(activity, RingCompilationActivity.class);
				activity.startActivity(intent);
			}
		});
		main_layout_tssp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The video entry is the only shortcut that pauses the float window before
				// starting its activity.
				musicFloatWindow.pause();
				Intent intent = new Intent(activity, VideoRingLibraryActivity.class);
				activity.startActivity(intent);
			}
		});
		main_layout_clk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(activity, CRBTListActivity.class);
				activity.startActivity(intent);
			}
		});

		musicAdapter_hot.setListBtnClickListener(new ListBtnClickListener()
		{
			@Override
			public void onButtonClicked(View view, int position)
			{
				// Passes is_add true, so the list whose button was tapped grows by 58dp from its
				// current height.
				updateMusicListH(DisplayUtil.dp2px(activity, 58), true, main_layout_list_hot);
			}
		});
		musicAdapter_new.setListBtnClickListener(new ListBtnClickListener()
		{
			@Override
			public void onButtonClicked(View view, int position)
			{
				updateMusicListH(DisplayUtil.dp2px(activity, 58), true, main_layout_list_new);
			}
		});
	}

	/**
	 * Sets up pull-to-refresh and automatic load-more on the refresh layout; load-more does not
	 * fire while the content is shorter than the layout.
	 */
	private void initList()
	{
		main_video_recommend_refresh.setEnableRefresh(true);
		main_video_recommend_refresh.setEnableLoadMore(true);
		main_video_recommend_refresh.setEnableAutoLoadMore(true);
		main_video_recommend_refresh.setEnablePureScrollMode(false);
		main_video_recommend_refresh.setEnableNestedScroll(false);
		main_video_recommend_refresh.setEnableOverScrollBounce(true);
		main_video_recommend_refresh.setEnableScrollContentWhenLoaded(false);
		main_video_recommend_refresh.setEnableHeaderTranslationContent(true);
		main_video_recommend_refresh.setEnableFooterTranslationContent(true);
		main_video_recommend_refresh.setEnableLoadMoreWhenContentNotFull(false);
		main_video_recommend_refresh.setEnableFooterFollowWhenLoadFinished(false);
		main_video_recommend_refresh.setEnableOverScrollDrag(true);
		main_video_recommend_refresh.setOnRefreshListener(new OnRefreshListener()
		{
			@Override
			public void onRefresh(RefreshLayout refreshLayout)
			{
				// An empty song list is reloaded at its current page only if its last load has
				// already answered, and its flag is cleared so that the handler waits for the
				// reload.
				if (hotSongInfos.size() == 0)
				{
					if (is_load_hot_list)
					{
						is_load_hot_list = false;
						getSong(2, musicPageNum_hot, false);
					}
				}
				//刷新
				if (is_load_hot_list)
				{
					if (myModeType == ModeType.hot_list)
					{
						musicPageNum_hot = 1;
						getSong(2, musicPageNum_hot, true);
					}
				}
				if (newSongInfos.size() == 0)
				{
					if (is_load_new_list)
					{
						is_load_new_list = false;
						getSong(1, musicPageNum_new, false);
					}
				}
				if (is_load_new_list)
				{
					if (myModeType == ModeType.new_list)
					{
						musicPageNum_new = 1;
						getSong(1, musicPageNum_new, true);
					}
				}
				// A grid feed is reloaded only when its adapter is empty and its last load has
				// answered.
				if (homeWaterfallAdapter_hot.getData().size() == 0)
				{
					if (is_load_hot_page)
					{
						is_load_hot_page = false;
						getHomePageInfo(2, mPageNum_hot, data_hot, homeWaterfallAdapter_hot);
					}
				}
				if (homeWaterfallAdapter_new.getData().size() == 0)
				{
					if (is_load_new_page)
					{
						is_load_new_page = false;
						getHomePageInfo(1, mPageNum_new, data_new, homeWaterfallAdapter_new);
					}
				}
				// The banner is reissued on every refresh once its previous load has answered.
				if (is_load_top)
				{
					is_load_top = false;
					getTopView();
				}
				// When all five data sets already hold items, every flag is forced true and the
				// handler ends the refresh at once; otherwise ending waits until the reissued
				// loads set their flags.
				if (!(hotSongInfos.size() > 0 && newSongInfos.size() > 0 && data_hot.size() > 0 && data_new.size() > 0 && main_layout_top.getDataList().size() > 0))
				{
				}
				else
				{
					is_load_hot_list = true;
					is_load_new_list = true;
					is_load_hot_page = true;
					is_load_new_page = true;
					is_load_top = true;
					myHandler.sendEmptyMessage(1);
				}
			}
		});
		main_video_recommend_refresh.setOnLoadMoreListener(new OnLoadMoreListener()
		{
			@Override
			public void onLoadMore(RefreshLayout refreshLayout)
			{
				// Only the visible view's counter advances, so each of the four views keeps its
				// own paging position across switches.
				if (myModeType == ModeType.hot_waterfall)
				{
					mPageNum_hot++;
					getHomePageInfo(2, mPageNum_hot, data_hot, homeWaterfallAdapter_hot);
				}
				else if (myModeType == ModeType.new_waterfall)
				{
					mPageNum_new++;
					getHomePageInfo(1, mPageNum_new, data_new, homeWaterfallAdapter_new);
				}
				else if (myModeType == ModeType.hot_list)
				{
					musicPageNum_hot++;
					getSong(2, musicPageNum_hot, false);
				}
				else if (myModeType == ModeType.new_list)
				{
					musicPageNum_new++;
					getSong(1, musicPageNum_new, false);
				}
			}
		});
	}

	/**
	 * Combines tab (hot or new) with display (grid or list); the single current value chooses both
	 * the visible view and the load-more target.
	 */
	private enum ModeType
	{
		hot_waterfall, new_waterfall, hot_list, new_list
	}

	public View getView()
	{
		return mian_layout;
	}

	/**
	 * Posts a request for one page of 12 songs: newOrHot 2 feeds the hot list and 1 the new list,
	 * and isRefresh replaces the list instead of appending. The sign is computed while the map
	 * holds only timestamp and appKey, so userId and the paging values are added afterwards and
	 * are not part of it.
	 */
	public void getSong(final int newOrHot, final int pageNum, final boolean isRefresh)//1最新 2热门
	{
		Map<String, String> params = new HashMap<>();
		params.put("timestamp", MyApplication.getTime() + "");
		params.put("appKey", Comment.appkey);
		params.put("sign", Md5Util.sign(params, Comment.secret));
		params.put("userId", AppManager.getAppManager().getUserInfo().getId());
		params.put("pageSize", "12");
		params.put("pageNum", pageNum + "");
		params.put("newOrHot", newOrHot + "");
		String url = URLUtils.getHotSongList();
		RequestParams requestParams = new RequestParams(params);
		// Sets a 60-second timeout on the shared httpUtils, the same instance that getTopView sets
		// to 10 seconds.
		httpUtils.setTimeOut(60 * 1000);
		httpUtils.post(activity, url, requestParams, new TextHttpResponseHandler()
		{
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				Toast.makeText(activity, "服务器开小差了", Toast.LENGTH_SHORT).show();
				// A failed load-more gives its page back, so the next load asks for it again.
				if (!isRefresh && pageNum > 1)
				{
					if (newOrHot == 2 && musicPageNum_hot == pageNum)
					{
						musicPageNum_hot--;
					}
					else if (newOrHot == 1 && musicPageNum_new == pageNum)
					{
						musicPageNum_new--;
					}
				}
				// A failed load still sets its flag and wakes the handler, so a pending refresh is
				// not left waiting for a success.
				if (newOrHot == 2)
				{
					if (!is_load_hot_list)
					{
						is_load_hot_list = true;
						myHandler.sendEmptyMessage(1);
					}
				}
				if (newOrHot == 1)
				{
					if (!is_load_new_list)
					{
						is_load_new_list = true;
						myHandler.sendEmptyMessage(1);
					}
				}
				if (isRefresh)
				{
					main_video_recommend_refresh.finishRefresh();
				}
				main_video_recommend_refresh.finishLoadMore();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString)
			{
				final GetRingResultInfo getRingResultInfo = new Gson().fromJson(responseString, GetRingResultInfo.class);
				// A code other than "200" or an empty page leaves the list unchanged, but the flag
				// is still set and load-more still ends.
				if (getRingResultInfo.getCode().equals("200"))
				{
					if (getRingResultInfo.getData() != null && getRingResultInfo.getData().size() != 0)
					{
						// Each row counts as 52dp plus one pixel; with dp2px(52) giving 156 and 12
						// rows, the list grows by (156 + 1) × 12 = 1884px.
						int add_height = (DisplayUtil.dp2px(activity, 52) + 1) * getRingResultInfo.getData().size();
						if (newOrHot == 2)
						{
							if (isRefresh)
							{
								// On refresh the list is emptied in place and its height set to
								// this page alone, because the adapter holds this same list
								// object.
								hotSongInfos.removeAll(hotSongInfos);
								musicAdapter_hot.setClickedId(-1);
								updateMusicListH(add_height, false, main_layout_list_hot);
								main_video_recommend_refresh.finishRefresh();
							}
							else
							{
								updateMusicListH(add_height, true, main_layout_list_hot);
							}
							hotSongInfos.addAll(getRingResultInfo.getData());
							musicAdapter_hot.setData(hotSongInfos);
						}
						else
						{
							if (isRefresh)
							{
								newSongInfos.removeAll(newSongInfos);
								musicAdapter_new.setClickedId(-1);
								main_video_recommend_refresh.finishRefresh();
								updateMusicListH(add_height, false, main_layout_list_new);
							}
							else
							{
								updateMusicListH(add_height, true, main_layout_list_new);
							}
							newSongInfos.addAll(getRingResultInfo.getData());
							musicAdapter_new.setData(newSongInfos);
						}
					}
				}
				if (newOrHot == 2)
				{
					if (!is_load_hot_list)
					{
						is_load_hot_list = true;
						myHandler.sendEmptyMessage(1);
					}
				}
				if (newOrHot == 1)
				{
					if (!is_load_new_list)
					{
						is_load_new_list = true;
						myHandler.sendEmptyMessage(1);
					}
				}
				main_video_recommend_refresh.finishLoadMore();
			}
		});
	}

	/**
	 * Sets an explicit pixel height on a list view: with is_add false the height becomes
	 * add_height, and with is_add true it grows from the current layout height. Fresh
	 * RelativeLayout params replace the old ones, so the 4dp top margin is applied again each time
	 * and the parent must accept RelativeLayout params.
	 */
	private void updateMusicListH(int add_height, boolean is_add, View list_view)
	{
		int start_height = 0;
		if (is_add)
		{
			start_height = list_view.getLayoutParams().height;
		}
		RelativeLayout.LayoutParams re_lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, start_height + add_height);
		re_lp.topMargin = DisplayUtil.dp2px(activity, 4);
		list_view.setLayoutParams(re_lp);
	}

	/**
	 * Requests the banner entries for a fixed channel code with a 10-second timeout, signing only
	 * timestamp and appKey as getSong does.
	 */
	private void getTopView()
	{
		Map<String, String> params = new HashMap<>();
		params.put("timestamp", MyApplication.getTime() + "");
		params.put("appKey", Comment.appkey);
		params.put("sign", Md5Util.sign(params, Comment.secret));
		params.put("channelCode", "100023");
		String url = URLUtils.getTopView();
		RequestParams requestParams = new RequestParams(params);
		httpUtils.setTimeOut(10 * 1000);
		httpUtils.post(activity, url, requestParams, new TextHttpResponseHandler()
		{
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				if (!is_load_top)
				{
					is_load_top = true;
					myHandler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString)
			{
				TopViewResultInfo topViewResultInfo = new Gson().fromJson(responseString, TopViewResultInfo.class);
				if (topViewResultInfo.getCode().equals("200"))
				{
					// topViewInfos is replaced by the server list here, and banner clicks index
					// into it.
					topViewInfos = topViewResultInfo.getData();
					if (topViewInfos != null && topViewInfos.size() > 0)
					{
						List<String> data = new ArrayList<>();
						for (int i = 0; i < topViewInfos.size(); i++)
						{
							data.add(topViewInfos.get(i).getPicture());
						}
						// The banner's own list is cleared in place before setData, and the
						// background layers are rebuilt in picture order, so banner page i and
						// layer i match.
						main_layout_top.getDataList().removeAll(main_layout_top.getDataList());
						main_layout_top.setData(data);
						main_layout_banner_bg.removeAllViews();
						addBannerBg(data);
						addBannerListener();
					}
				}
				if (!is_load_top)
				{
					is_load_top = true;
					myHandler.sendEmptyMessage(1);
				}
			}
		});
	}

	/**
	 * Adds one background layer per picture URL and requests each bitmap at screen width by 175dp
	 * in RGB_565 through the shared Volley queue. A null or empty URL still gets a layer but no
	 * request, and a failed request is ignored, leaving that layer without a bitmap. Only layer 0
	 * starts opaque.
	 */
	private void addBannerBg(List<String> data)//data : pic
	{
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics display = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(display);
		final int width = display.widthPixels;
		final int height = DimenUtil.dp2px(activity, 175);
		for (int i = 0; i < data.size(); i++)
		{
			View view1 = View.inflate(activity, R.layout.banner_bg_item, null);
			main_layout_banner_bg.addView(view1);
			final MyBannerBgView banner_bg_item_view = view1.findViewById(R.id.banner_bg_item_view);
			String url = data.get(i);
			if (url != null && !TextUtils.isEmpty(url))
			{
				ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>()
				{
					@Override
					public void onResponse(Bitmap bitmap)
					{
						banner_bg_item_view.initBitmap(bitmap);
					}
				}, width, height, Bitmap.Config.RGB_565, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
					}
				});
				mRequestQueue.add(imageRequest);
			}
			if (i == 0)
			{
				view1.setAlpha(1f);
			}
			else
			{
				view1.setAlpha(0f);
			}
		}
	}

	private void addBannerListener()
	{
		main_layout_top.vpBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				// The banner position is reduced modulo the layer count: with 3 layers, position 7
				// maps to layer 1, which becomes opaque while the others turn transparent.
				int real = position % main_layout_banner_bg.getChildCount();
				for (int i = 0; i < main_layout_banner_bg.getChildCount(); i++)
				{
					if (real == i)
					{
						main_layout_banner_bg.getChildAt(i).setAlpha(1f);
					}
					else
					{
						main_layout_banner_bg.getChildAt(i).setAlpha(0f);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
	}

	/**
	 * Fetches a grid feed into the given list and adapter: newOrHot 2 is the hot feed and 1 the
	 * new feed. When the list already holds items, it hands that list to the adapter with 20 and
	 * ends load-more without sending any request.
	 */
	private void getHomePageInfo(final int newOrHot, int pageNum, final List<HomePageInfo> data_hot_new, final HomeWaterfallAdapter homeWaterfallAdapter_hot_new)
	{
		if (data_hot_new.size() > 0)
		{
			homeWaterfallAdapter_hot_new.setData(data_hot_new, 20);
			main_video_recommend_refresh.finishLoadMore();
			return;
		}
		Map<String, String> params = new HashMap<>();
		params.put("timestamp", MyApplication.getTime() + "");
		params.put("appKey", Comment.appkey);
		params.put("sign", Md5Util.sign(params, Comment.secret));
		String url = URLUtils.getHomePage();
		RequestParams requestParams = new RequestParams(params);
		requestParams.put("newOrHot", newOrHot);
		requestParams.put("pageNum", pageNum);
		requestParams.put("userId", AppManager.getAppManager().getUserInfo().getId());
		// Uses its own HttpUtils, so its 10-second timeout leaves the shared instance used by
		// getSong and getTopView untouched.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.setTimeOut(10 * 1000);
		httpUtils.post(activity, url, requestParams, new TextHttpResponseHandler()
		{
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				Toast.makeText(activity, "服务器开小差了", Toast.LENGTH_SHORT).show();
				if (newOrHot == 2)
				{
					if (!is_load_hot_page)
					{
						is_load_hot_page = true;
						myHandler.sendEmptyMessage(1);
					}
				}
				if (newOrHot == 1)
				{
					if (!is_load_new_page)
					{
						is_load_new_page = true;
						myHandler.sendEmptyMessage(1);
					}
				}
				main_video_recommend_refresh.finishLoadMore();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString)
			{
				// Parsing runs on a new thread and only the adapter update is posted back to the
				// UI thread; the flags below are set straight away without waiting for that
				// thread.
				if (!TextUtils.isEmpty(responseString))
				{
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							HomePageResultInfo homePageResultInfo = new Gson().fromJson(responseString, HomePageResultInfo.class);
							if (homePageResultInfo != null && homePageResultInfo.getCode() == 200)
							{
								List<HomePageInfo> data = homePageResultInfo.getData();
								if (data != null && data.size() > 0)
								{
									for (int i = 0; i < data.size(); i++)
									{
										HomePageInfo homePageInfo = data.get(i);
										// Two consecutive type-7 entries are merged into one tag item
										if (homePageInfo.getContentType() == 7)
										{
											// ++i consumes the following entry whatever its type.
											// If the type-7 entry is last, get throws, the catch
											// drops it, and the loop ends. For types 7, 7, 3 the
											// list receives one tag item holding both contents,
											// followed by the type-3 entry.
											try
											{
												HomePageInfo homePageInfo_1 = new HomePageInfo();
												homePageInfo_1.setContentType(7);
												List<String> tags = new ArrayList<>();
												tags.add(homePageInfo.getContent());
												tags.add(data.get(++i).getContent());
												homePageInfo_1.setTags(tags);
												data_hot_new.add(homePageInfo_1);
											}
											catch (Exception e)
											{
											}
										}
										else
										{
											data_hot_new.add(homePageInfo);
										}
									}
									activity.runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											homeWaterfallAdapter_hot_new.setData(data_hot_new, 15);
										}
									});
								}
							}
						}
					}).start();
				}
				if (newOrHot == 2)
				{
					if (!is_load_hot_page)
					{
						is_load_hot_page = true;
						myHandler.sendEmptyMessage(1);
					}
				}
				if (newOrHot == 1)
				{
					if (!is_load_new_page)
					{
						is_load_new_page = true;
						myHandler.sendEmptyMessage(1);
					}
				}
				main_video_recommend_refresh.finishLoadMore();
			}
		});
	}

	/**
	 * Optional, since every call site checks for null; the listener gets true when the top bar is
	 * shown and false when it is hidden.
	 */
	public void setTopChangeListener(TopChangeListener topChangeListener)
	{
		this.topChangeListener = topChangeListener;
	}

	public interface TopChangeListener
	{
		void change(boolean is_show);
	}

	/**
	 * Hides all four content views, then shows only the one named by myModeType and restores full
	 * alpha on a list, so exactly one view is visible after any tab or display change.
	 */
	private void updateList()
	{
		main_layout_list_hot.setVisibility(View.GONE);
		main_layout_list_new.setVisibility(View.GONE);
		main_video_recommend_hot.setVisibility(View.GONE);
		main_video_recommend_new.setVisibility(View.GONE);
		if (myModeType == ModeType.hot_waterfall)
		{
			main_video_recommend_hot.setVisibility(View.VISIBLE);
		}
		else if (myModeType == ModeType.new_waterfall)
		{
			main_video_recommend_new.setVisibility(View.VISIBLE);
		}
		else if (myModeType == ModeType.hot_list)
		{
			main_layout_list_hot.setVisibility(View.VISIBLE);
			main_layout_list_hot.setAlpha(1f);
		}
		else if (myModeType == ModeType.new_list)
		{
			main_layout_list_new.setVisibility(View.VISIBLE);
			main_layout_list_new.setAlpha(1f);
		}
	}
}
