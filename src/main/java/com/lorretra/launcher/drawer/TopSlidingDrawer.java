/*
 * A launcher panel that slides down from the top of the screen when its handle is pulled, showing
 * a weather title bar, a banner header with two topic images and a paged grid of recommended apps
 * fetched over the network. onFinishInflate resolves the handle and content children, builds the
 * list views, keeps the handle hidden and starts the weather, banner and recommendation requests;
 * the handle appears once banners or the first recommendation page arrive. Handle touches are
 * tracked in onTouchEvent, and release or a click hands off to animateTo, which sets velocity and
 * acceleration and posts MSG_ANIMATE frames that stepAnimation runs until finishOpen or
 * finishClose. The flags tracking, animating, opened and closing are shared by layout, drawing and
 * touch code: while tracking or animating, onLayout does nothing and dispatchDraw paints the
 * content's cached bitmap just above the handle.
 */
package com.lorretra.launcher.drawer;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.bumptech.glide.Glide;
import com.lorretra.launcher.LauncherApplication;
import com.lorretra.launcher.R;
import com.lorretra.launcher.ads.ArchiveUtil;
import com.lorretra.launcher.ads.AdClickHandler;
import com.lorretra.launcher.api.MarketRequests;
import com.lorretra.launcher.bean.BannerEntity;
import com.lorretra.launcher.bean.RecomBean;
import com.lorretra.launcher.bean.WeatherBean;
import com.lorretra.launcher.boot.BootConfig;
import com.lorretra.launcher.drawer.shapeImage.FunnyButton;
import com.lorretra.launcher.floating.SystemUtils;
import com.lorretra.launcher.floating.rollviewpager.RollPagerView;
import com.lorretra.launcher.floating.rollviewpager.adapter.BannerPagerAdapter;
import com.lorretra.launcher.floating.rollviewpager.hint.PointHintView;
import com.lorretra.launcher.point.PointEventUtils;
import com.lorretra.launcher.utils.LauncherUtils;
import com.lorretra.launcher.utils.NetworkChangeReceiver;
import com.lorretra.launcher.utils.NetworkListener;
import com.lorretra.launcher.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class TopSlidingDrawer extends ViewGroup implements View.OnClickListener, DrawerAdapter.OnAdClickListener, BannerPagerAdapter.OnBannerClickListener, NetworkListener {
    /**
     * Integer division gives 16 ms per frame; animateTo and stepAnimation add this to
     * nextFrameTime for each MSG_ANIMATE message they post.
     */
    private static final int ANIMATION_FRAME_DURATION = 1000 / 60;

    /**
     * Message code for animHandler; each message runs one stepAnimation frame, and animateTo
     * removes pending ones before posting so only one chain of frames runs.
     */
    private static final int MSG_ANIMATE = 1000;

    /**
     * Message code weatherHandler acts on; the message object is read as a WeatherBean.
     */
    private static final int MSG_UPDATE_WEATHER = 4;

    private static final int TAP_THRESHOLD = 6;

    private static final float MAXIMUM_MINOR_VELOCITY = 150.0f;

    private static final float MAXIMUM_MAJOR_VELOCITY = 200.0f;

    private static final float MAXIMUM_ACCELERATION = 1600.0f;

    /**
     * After density scaling this is the unit passed to VelocityTracker.computeCurrentVelocity, so
     * release velocities are pixels per that many milliseconds rather than per second.
     */
    private static final int VELOCITY_UNITS = 1000;

    private final int mHandleId;
    private final int mContentId;
    /**
     * Reused by both touch methods to hold the handle's hit rectangle, so no Rect is allocated per
     * event.
     */
    private final Rect mHitFrame = new Rect();

    private Rect tempRect = new Rect();
    /**
     * Last laid-out left and bottom of the handle, handed on to handleIcon in onLayout.
     */
    private int mHandleLeft = 0;
    private int mHandleBottom = 0;
    private RelativeLayout handleLayout;

    private FunnyButton handleIcon;
    private View contentView;

    private View headerView;

    /**
     * Backing list shared with DrawerAdapter; loadRecommendations clears and appends to it, and
     * its size is the offset for the next page request.
     */
    private List<RecomBean.ApkBean> apkList;
    private DrawerAdapter adapter;

    private GridLayoutManager gridLayoutManager;

    private RecyclerView adList;

    private RollPagerView bannerPager;
    private BannerPagerAdapter bannerAdapter;

    private ImageView topicImage1, topicImage2;
    private LinearLayout rightAdContainer;
    /**
     * Backing list shared with BannerPagerAdapter; setBanner moves the non-main entries out of it,
     * so afterwards it holds only pager banners.
     */
    private List<BannerEntity.BannersBean> banners;

    private ImageView lineImage;

    /**
     * allLoaded stops further paging once a short page arrives; loading blocks a second request
     * while one is in flight.
     */
    private boolean allLoaded = false;
    private boolean loading = false;

    private RelativeLayout titleBar;
    private TextView locationText;
    private TextView tempText;
    private ImageView weatherPic;
    @SuppressLint("HandlerLeak")
    private Handler weatherHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_UPDATE_WEATHER:
                    WeatherBean weatherBean = (WeatherBean) msg.obj;
                    if(weatherBean != null){
                        Glide.with(LauncherApplication.getInstance()).load(weatherBean.getUrl()).into(weatherPic);
                        String loc = weatherBean.getCity();
                        // Only city names made of letters, commas and spaces are capitalized; any
                        // other name is shown as received.
                        if(loc != null && loc.matches("[a-zA-Z, ]+"))
                            loc = capitalizeWords(loc);
                        locationText.setText(loc);
                        // Shown as the weather text, then low~high, for example "Sunny 12~20℃".
                        tempText.setText(weatherBean.getWeather() + " " + weatherBean.getTempLow() + "~" + weatherBean.getTempHigh() + "℃");
                    }
                    break;
            }
        }
    };

    /**
     * closing latches once the handle has passed 1.5 handle heights above the top; savedTopOffset
     * then counts up by 5 per frame to pace the handle's return to 0.
     */
    private boolean closing = false;
    private float savedTopOffset = 0;
    /**
     * Last handle top used to place the content bitmap while an opened drawer animates;
     * dispatchDraw uses it to keep the content from following the handle back down.
     */
    private int savedHandleTop;

    private boolean opened;
    private boolean tracking;

    private final Handler animHandler;
    private float lastTouchY;
    /**
     * Cached in onLayout; animateTo uses it to judge whether an opened handle is more than one
     * handle height above the bottom edge.
     */
    private int handleHeight;
    private final int flingThreshold;
    private final int tapThreshold;

    private int minSpeed;
    private int slideSpeed;
    private int maxAcceleration;
    private final int velocityUnit;

    private VelocityTracker velocityTracker;
    private boolean animating;
    private long nextFrameTime;
    private long lastFrameTime;
    /**
     * Motion state stepped by updatePosition with time in seconds; position is the handle top the
     * next frame moves to.
     */
    private float position;
    private float velocity;
    private float acceleration;

    /**
     * Reads the required handle and content ids from styled attributes, throwing when either is
     * missing or both name the same child, then scales the motion constants by screen density.
     */
    public TopSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer, defStyle, 0);
        int handleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
        if (handleId == 0) {
            throw new IllegalArgumentException(
                    "The handle attribute is required and must refer to a valid child.");
        }
        int contentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
        if (contentId == 0) {
            throw new IllegalArgumentException(
                    "The content attribute is required and must refer to a valid child.");
        }
        if (handleId == contentId) {
            throw new IllegalArgumentException(
                    "The content and handle attributes must refer to different children.");
        }
        mHandleId = handleId;
        mContentId = contentId;
        final float density = getResources().getDisplayMetrics().density;
        // Pixel values rounded to nearest; at density 2 this gives tap 12, fling 200, minSpeed
        // 300, slideSpeed 400, maxAcceleration 3200 and velocityUnit 2000.
        tapThreshold = (int) (TAP_THRESHOLD * density + 0.5f);
        flingThreshold = (int) (100 * density + 0.5f);
        minSpeed = (int) (MAXIMUM_MINOR_VELOCITY * density + 0.5f);
        slideSpeed = (int) (MAXIMUM_MAJOR_VELOCITY * density + 0.5f);
        maxAcceleration = (int) (MAXIMUM_ACCELERATION * density + 0.5f);

        velocityUnit = (int) (VELOCITY_UNITS * density + 0.5f);
        // The drawer slides upwards, so speeds are stored as negatives
        maxAcceleration = -maxAcceleration;
        slideSpeed = -slideSpeed;
        minSpeed = -minSpeed;
        // The TypedArray goes back to its pool here, so it must not be read after this line.
        a.recycle();
        setAlwaysDrawnWithCacheEnabled(false);
        // Created in the constructor so animation messages run on the looper of the thread that
        // builds the view.
        animHandler = new AnimationHandler();
    }

    /**
     * Wired to the two back buttons in the content; it only closes, so a click while closed does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        if (isOpened()) {
            close();
        }
    }

    public TopSlidingDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only once inflation is done, so the ids read in the constructor are
        // resolved here.
        super.onFinishInflate();
        // Registers for connectivity changes so onNetworkConnected can retry loading after an
        // offline start.
        NetworkChangeReceiver.getInstance().addObserver(this);
        handleLayout = (RelativeLayout) findViewById(mHandleId);
        if (handleLayout == null) {
            throw new IllegalArgumentException(
                    "The handle attribute is must refer to an existing child.");
        }
        lineImage = (ImageView) handleLayout.findViewById(R.id.lineImageView);
        handleIcon = (FunnyButton) handleLayout.findViewById(R.id.contentImageView);
        handleIcon.setIcon(R.drawable.gift);

        handleLayout.setOnClickListener(new HandleClickListener());

        drawerContent = findViewById(mContentId);
        if (drawerContent == null) {
            throw new IllegalArgumentException(
                    "The content attribute is must refer to an existing child.");
        }
        drawerContent.findViewById(R.id.xy_back_arrow).setOnClickListener(this);
        drawerContent.findViewById(R.id.xyl_drawer_back2).setOnClickListener(this);

        initViews();

        // Both stay hidden until banner or recommendation data shows the handle; the content is
        // made visible only by finishOpen.
        handleLayout.setVisibility(View.GONE);
        drawerContent.setVisibility(View.GONE);
        loadData();
    }

    /**
     * Delegates to FunnyButton's own animation; handleIcon is set in onFinishInflate, so this must
     * not be called earlier.
     */
    public void startIconAnimation(){
        handleIcon.startAnimation();
    }

    /**
     * Binds the title bar, the recommendation grid and the banner header; the pager, right-hand
     * ads and topic images live in a separately inflated header row, not in the content layout.
     */
    private void initViews(){
        TextView date = (TextView) drawerContent.findViewById(R.id.xyl_date);
        date.setText(ArchiveUtil.getDateText());

        titleBar = (RelativeLayout) drawerContent.findViewById(R.id.xy_title_bar);

        locationText = (TextView) drawerContent.findViewById(R.id.xyl_location);
        tempText = (TextView) drawerContent.findViewById(R.id.xyl_temp);
        weatherPic = (ImageView) drawerContent.findViewById(R.id.xyl_weather_pic);

        apkList = new ArrayList<>();
        // getContent returns drawerContent, which onFinishInflate sets before calling this method.
        contentView = getContent();

        adList = (RecyclerView) contentView.findViewById(R.id.xyl_ad_rv);
        adList.addItemDecoration(new SpacingItemDecoration(getContext()));
        adList.setHasFixedSize(true);

        // The starting span count of 6 is replaced at once: 4 columns in portrait, 7 in landscape.
        gridLayoutManager = new GridLayoutManager(getContext(), 6);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            gridLayoutManager.setSpanCount(4);
        else
            gridLayoutManager.setSpanCount(7);

        adList.setLayoutManager(gridLayoutManager);

        adapter = new DrawerAdapter(getContext(), apkList);
        adapter.setOnAdClickListener(this);

        // Inflated against adList for its layout params but not attached; the adapter adds it as
        // the grid's header row.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.drawer_header_hor, adList, false);
        View footer = LayoutInflater.from(getContext()).inflate(R.layout.drawer_footer, adList, false);
        rightAdContainer = (LinearLayout) headerView.findViewById(R.id.xyl_right_ad);
        bannerPager = (RollPagerView) headerView.findViewById(R.id.xyl_roll_pager);

        adapter.setHeaderView(headerView);
        adapter.setFooterView(footer);

        adList.setAdapter(adapter);

        // Header and footer span the whole row
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 4 columns the header and footer return 4, so each fills a whole row while
                // app items take one cell each.
                if (adapter.isHeaderPosition(position) || adapter.isFooterPosition(position))
                    return gridLayoutManager.getSpanCount();
                else
                    return 1;
            }
        });

        adList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pages in more apps once the grid cannot scroll further down, except while
                // position 0 (the header row) is still the first visible item. With 40 apps loaded
                // and the bottom reached, the next request starts at offset 40.
                if (!adList.canScrollVertically(1) && !loading && !allLoaded && gridLayoutManager.findFirstVisibleItemPosition() != 0) {
                    loadRecommendations(apkList.size());
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Portrait hides the right-hand ads and sizes the pager to full width at width/3.25, so a
        // 1080 px screen gives 332 px; landscape shows them and sets the height to
        // width*3.53/14.7225, so 1920 px gives 460.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            rightAdContainer.setVisibility(View.GONE);
            bannerPager.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(getContext()), (int) (ScreenUtils.getScreenWidth(getContext()) / 3.25)));
        } else {
            rightAdContainer.setVisibility(View.VISIBLE);
            bannerPager.getLayoutParams().height = (int) (ScreenUtils.getScreenWidth(getContext()) * 3.53 / 14.7225);
        }

        banners = new ArrayList<>();

        // Pages advance every 3000 ms with 500 ms transitions.
        bannerPager.setPlayDelay(3000);
        bannerPager.setAnimationDuration(500);
        bannerAdapter = new BannerPagerAdapter(bannerPager, banners);
        bannerAdapter.setOnBannerClickListener(this);
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.setHintView(new PointHintView(getContext(), R.drawable.point_focus, R.drawable.point_normal, ScreenUtils.dpToPx(12.0F, getContext())));

        topicImage1 = (ImageView) headerView.findViewById(R.id.xyl_topic_1);
        topicImage2 = (ImageView) headerView.findViewById(R.id.xyl_topic_2);
    }

    /**
     * Fills a topic image only while the right-hand container is showing, which initViews limits
     * to landscape; in portrait the banner is neither shown in a topic image nor kept in the
     * pager. A click fetches app details with position -1, and a show event is reported when
     * BootConfig.isEnabled(0) holds.
     */
    private void bindBanner(final ImageView iv_ad, final BannerEntity.BannersBean bean) {
        if (rightAdContainer.getVisibility() == View.VISIBLE && bean != null && bean.getImageUrl() != null) {
            Glide.with(LauncherApplication.getInstance()).load(bean.getImageUrl()).placeholder(R.drawable.xy_loading_re).into(iv_ad);
            iv_ad.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    openRecommendedApp(getContext(), bean.getAppId(), bean.getAppFrom(), -1, "launcher-drawer_banner_right");
                }
            });
            if (BootConfig.isEnabled(0)) {
                MarketRequests.reportHeader(PointEventUtils.getShowHeader("launcher-drawer_banner_right", bean));
            }
        }
    }

    /**
     * Skipped entirely without network or when BootConfig.isEnabled(1) is false;
     * onNetworkConnected calls it again later.
     */
    private void loadData() {
        if (LauncherUtils.isNetworkConnected(getContext()) && BootConfig.isEnabled(1)) {
            getWeatherData();
            getHeaderData();
            // Offset 0 clears apkList on success, so a repeated call does not duplicate entries.
            loadRecommendations(0);
        }
    }

    private void getWeatherData() {
        SystemUtils.loadWeather(weatherHandler);
    }

    /**
     * Shows the handle when at least one banner arrived and the drawer is enabled app-wide, then
     * splits the banners between the pager and the two topic images.
     */
    private void setBanner(List<BannerEntity.BannersBean> datas) {
        if (datas.size() > 0 && LauncherApplication.drawerEnabled) {
            handleLayout.setVisibility(View.VISIBLE);
            handleIcon.setVisibility(View.VISIBLE);
            lineImage.setVisibility(View.VISIBLE);
        }

        banners.clear();
        banners.addAll(datas);

        // Non-main banners go to the two topic images instead of the pager
        int j = 0;
        // Removing at i shifts later items down, so i-- revisits the same index. For [A main, B
        // non-main, C non-main, D main], B goes to topicImage1, C to topicImage2 and the pager
        // keeps [A, D]; a third non-main entry would rebind topicImage2.
        for (int i = 0; i < banners.size(); i++) {
            if (banners.get(i).getMainBanner().equals("0")) {
                if (j == 0)
                    bindBanner(topicImage1, banners.remove(i));
                else
                    bindBanner(topicImage2, banners.remove(i));
                i--;
                j++;
            }
        }

        // With no pager banners the header row is removed; otherwise it is restored if an earlier
        // call removed it and the pager is refreshed.
        if (banners.size() == 0 && adapter.getHeaderView() != null) {
            adapter.setHeaderView(null);
        } else if (banners.size() > 0) {
            if (adapter.getHeaderView() == null)
                adapter.setHeaderView(headerView);

            bannerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An unsuccessful response or a failure removes the header row so the grid starts with apps.
     */
    private void getHeaderData() {
        MarketRequests.loadDrawerBanner(new Callback<BannerEntity>() {
            @Override
            public void onResponse(Call<BannerEntity> call, Response<BannerEntity> response) {
                if (response.isSuccessful()) {
                    List<BannerEntity.BannersBean> datas = response.body().getBanners();
                    setBanner(datas);
                } else {
                    adapter.setHeaderView(null);
                }
            }

            @Override
            public void onFailure(Call<BannerEntity> call, Throwable t) {
                adapter.setHeaderView(null);
            }
        });
    }

    /**
     * Requests a page starting at pos. loading is set before the call and cleared on every
     * response and failure, which keeps onScrolled from issuing overlapping requests.
     */
    private void loadRecommendations(final int pos) {
        loading = true;
        MarketRequests.loadDrawerRecommend(pos, new Callback<RecomBean>() {
            @Override
            public void onResponse(Call<RecomBean> call, Response<RecomBean> response) {
                if (response.isSuccessful()) {
                    List<RecomBean.ApkBean> datas = response.body().getApk();
                    // Only the first page resets the list and reveals the handle.
                    if (pos == 0) {
                        apkList.clear();

                        if (datas.size() > 0 && LauncherApplication.drawerEnabled) {
                            handleLayout.setVisibility(View.VISIBLE);
                            handleIcon.setVisibility(View.VISIBLE);
                            lineImage.setVisibility(View.VISIBLE);
                        }
                    }
                    apkList.addAll(datas);
                    // A page shorter than 40 marks the end: 25 items sets allLoaded and turns the
                    // adapter's loading-more state off, so onScrolled stops paging. A failure
                    // leaves allLoaded false, so scrolling to the bottom again retries.
                    if (datas.size() < 40) {
                        allLoaded = true;
                        adapter.setLoadingMore(false);
                    }
                    adapter.notifyDataSetChanged();
                }

                loading = false;
            }

            @Override
            public void onFailure(Call<RecomBean> call, Throwable t) {
                loading = false;
            }
        });
    }

    /**
     * Callback from DrawerAdapter's listener; it closes the drawer.
     */
    @Override
    public void onAdClick() {
        close();
    }

    @Override
    public void onNetworkConnected() {
        // Reloads everything when either list is still empty; setBanner and the first
        // recommendation page both clear their lists before filling them, so a full reload does
        // not duplicate entries.
        if (apkList.size() == 0 || banners.size() == 0) {
            loadData();
        }
    }

    @Override
    public void onNetworkDisconnected() {

    }

    /**
     * Pager clicks carry their own position and module string; a null bean is ignored.
     */
    @Override
    public void onBannerClick(BannerEntity.BannersBean bean, int pos, String module) {
        if (bean != null) {
            openRecommendedApp(getContext(), bean.getAppId(), bean.getAppFrom(), pos, module);
        }
    }

    /**
     * Fetches full details for the app id and source, then launches the first result; an empty or
     * unsuccessful response only closes the drawer, and a network failure does nothing.
     */
    private void openRecommendedApp(final Context context, String id, String appFrom, final int pos, final String module) {
        MarketRequests.loadAppDetail(id, appFrom, new Callback<RecomBean>() {
            @Override
            public void onResponse(Call<RecomBean> call, Response<RecomBean> response) {
                if (response.isSuccessful() && response.body().getApk().size() > 0) {
                    RecomBean.ApkBean bean = response.body().getApk().get(0);
                    launchApk(context, bean, pos, module);
                } else
                    close();
            }

            @Override
            public void onFailure(Call<RecomBean> call, Throwable t) {

            }
        });
    }

    /**
     * Hands the app to AdClickHandler with the click position and module, then closes the drawer;
     * a null bean does neither.
     */
    private void launchApk(Context context, RecomBean.ApkBean bean, int pos, String module) {
        if (bean != null) {
            AdClickHandler.handleApkClick(context, bean, pos, module, false);
            close();
        }
    }

    /**
     * Splits on single spaces, skips the empty pieces left by repeated spaces, uppercases each
     * word's first character and joins with one space: "new  york" becomes "New York" and "san
     * jose, ca" becomes "San Jose, Ca".
     */
    private String capitalizeWords(String loc) {
        String result = "";
        String[] words = loc.split(" ");
        for(int i = 0; i < words.length; i++){
            if(words[i].length() > 0){
                String word = words[i];
                word = word.substring(0,1).toUpperCase() + word.substring(1);
                words[i] = word;
                result = result + word + " ";
            }
        }
        return result.trim();
    }


    /**
     * The content child, resolved in onFinishInflate; it is laid out at 0,0 but drawn by
     * dispatchDraw at an offset tied to the handle.
     */
    private View drawerContent;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthSpecMode == MeasureSpec.UNSPECIFIED
                || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("SlidingDrawer cannot have UNSPECIFIED dimensions");
        }
        final RelativeLayout handle = handleLayout;
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);
        drawerContent.measure(MeasureSpec.makeMeasureSpec(widthSpecSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSpecSize, MeasureSpec.EXACTLY));
        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final long drawingTime = getDrawingTime();
        final RelativeLayout handle = handleLayout;
        drawChild(canvas, handle, drawingTime);

        if (tracking || animating) {
            final Bitmap cache = drawerContent.getDrawingCache();
            if (cache != null) {
                if (opened) {
                    // For an opened drawer the content follows the handle only while the handle
                    // moves up; once the handle turns back down during the closing return, the
                    // content keeps rising 20 px per frame from savedHandleTop instead.
                    if (handle.getTop() <= savedHandleTop) {
                        canvas.drawBitmap(cache, 0, handle.getTop()-(getBottom()-getTop()), null);
                        savedHandleTop = handle.getTop();
                    } else {
                        savedHandleTop -= 20;
                        canvas.drawBitmap(cache, 0, savedHandleTop-(getBottom()-getTop()), null);
                    }
                } else
                    canvas.drawBitmap(cache, 0, handle.getTop()-(getBottom()-getTop()), null);
            } else {
                // Without a cache the content is drawn live under the same translation.
                canvas.save();
                canvas.translate(0, handle.getTop()-(getBottom()-getTop()));
                drawChild(canvas, drawerContent, drawingTime);
                canvas.restore();
            }
            // Requesting another draw keeps frames coming for as long as either flag is set.
            invalidate();
        } else if (opened) {
            drawChild(canvas, drawerContent, drawingTime);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A layout pass during a drag or animation would move the handle back to its resting
        // place, so it is skipped until both flags clear.
        if (tracking || animating) {
            return;
        }
        final int width = r - l;
        final int height = b - t;
        final RelativeLayout handle = handleLayout;
        final int handleWidth = handle.getMeasuredWidth();
        final int handleHeight = handle.getMeasuredHeight();
        int handleLeft;
        int handleTop;
        View content = drawerContent;
        // The handle sits its own width plus 90 pixels in from the right edge, at top 0 when
        // closed and with its top on the bottom edge (top = height) when opened.
        handleLeft = width - handleWidth - 90;
        handleTop = opened ? height : 0;
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        handle.layout(handleLeft,handleTop,handleLeft + handleWidth,handleTop + handleHeight);
        mHandleLeft = handleLeft;
        mHandleBottom = handleTop + handleHeight;

        // The handle's left and bottom are passed to handleIcon through setXLocation and
        // setYLocation.
        handleIcon.setXLocation(mHandleLeft);
        handleIcon.setYLocation(mHandleBottom);

        this.handleHeight = handle.getHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        final Rect frame = mHitFrame;
        final RelativeLayout handle = handleLayout;
        handle.getHitRect(frame);
        if (!tracking && !frame.contains((int)x, (int)y) && !opened) {
            return false;
        }
        if (handle.getVisibility() != View.VISIBLE) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        final Rect frame = mHitFrame;
        final RelativeLayout handle = handleLayout;
        handle.getHitRect(frame);
        if (!tracking && !frame.contains((int)x, (int)y)) {
            return false;
        }
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            tracking = true;
            lastTouchY = event.getY();
            handle.setPressed(true);
            measureContent();
            beginDrag();
            velocityTracker.addMovement(event);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tracking) {
            velocityTracker.addMovement(event);
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // Moves the handle by the finger's delta but keeps its top within 0 and the
                    // view height. With height 1000, top 950 and delta 80, the handle moves 50 to
                    // 1000 and lastTouchY is pinned to 1000.
                    final float nowY = event.getY();
                    int deltaY = (int)(nowY - lastTouchY);
                    RelativeLayout handle = handleLayout;
                    if (handle.getTop() + deltaY > getBottom() - getTop()) {
                        offsetHandle(getBottom() - getTop() - handle.getTop());
                        lastTouchY = getBottom() - getTop();
                    } else if ((handle.getTop() + deltaY) < 0) {
                        // After this offset the handle's top is 0, so lastTouchY becomes 0.
                        offsetHandle(-handle.getTop());
                        lastTouchY = -handle.getTop();
                    } else {
                        lastTouchY = nowY;
                        offsetHandle(deltaY);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // The horizontal component is made non-negative and combined with the vertical
                    // one, and the result takes the vertical sign: y = -400 with x = 300 gives
                    // -500.
                    velocityTracker.computeCurrentVelocity(velocityUnit);
                    float yVelocity = velocityTracker.getYVelocity();
                    float xVelocity = velocityTracker.getXVelocity();
                    boolean negative;
                    negative = yVelocity < 0;
                    if (xVelocity < 0) {
                        xVelocity = -xVelocity;
                    }
                    if (xVelocity < minSpeed) {
                        xVelocity =minSpeed;
                    }
                    float velocity = (float)Math.hypot(xVelocity, yVelocity);
                    if (negative) {
                        velocity = -velocity;
                    }
                    handle = handleLayout;
                    final int handleTop = handle.getTop();
                    // Slow releases of a closed drawer with the handle within tapThreshold pixels
                    // of the top open it outright; other slow releases and all flings let
                    // animateTo choose a direction from position and velocity.
                    if (Math.abs(velocity) < flingThreshold) {
                        if (!opened && handleTop < tapThreshold) {
                            animateOpen(handleTop);
                        } else {
                            animateTo(handleTop, velocity, false);
                        }
                    } else {
                        animateTo(handleTop, velocity, false);
                    }
            }
        }
        return tracking || animating || super.onTouchEvent(event);
    }

    /**
     * Passes maxAcceleration, made negative in the constructor, as the start velocity; for an
     * opened drawer always = true forces acceleration by maxAcceleration as well.
     */
    private void animateClose(int position) {
        beginDrag();
        animateTo(position, maxAcceleration, true);
    }

    /**
     * Passes the positive -maxAcceleration as the start velocity; for a closed drawer always =
     * true selects the positive acceleration in animateTo.
     */
    private void animateOpen(int position) {
        beginDrag();
        animateTo(position, -maxAcceleration, true);
    }

    /**
     * Sets the start position and velocity, picks the sign of acceleration, zeroes any start
     * velocity pointing against it, then posts the first frame 16 ms out.
     */
    private void animateTo(int position, float velocity, boolean always) {
        this.position = position;
        this.velocity = velocity;

        if (opened) {
            final boolean negative = velocity < slideSpeed;
            final boolean toDown = getBottom() - (position + handleHeight) > handleHeight;
            final boolean fling = velocity < -slideSpeed;
            // Opened: accelerate with maxAcceleration when forced, when moving up faster than slideSpeed,
            // or when the handle is more than one handle height above the bottom and velocity is
            // below -slideSpeed.
            if (always || (negative || (toDown && fling))) {
                acceleration = maxAcceleration;
                if (velocity > 0) {
                    this.velocity = 0;
                }
            } else {
                acceleration = -maxAcceleration;
                if (velocity < 0) {
                    this.velocity = 0;
                }
            }
        } else {
            // Closed case at density 2 (slideSpeed -400) with height 1000: released at 300 with
            // velocity 100, toInside and fling hold, so acceleration is maxAcceleration and the
            // positive velocity is zeroed; released at 700 with the same velocity, acceleration is
            // -maxAcceleration and 100 is kept.
            final boolean negative = velocity < slideSpeed;
            final boolean toInside = getHeight() / 2 > position;
            final boolean fling = velocity < -slideSpeed;
            if (!always && (negative || (toInside && fling))) {
                acceleration = maxAcceleration;
                if (velocity > 0) {
                    this.velocity = 0;
                }
            } else {
                acceleration = -maxAcceleration;
                if (velocity < 0) {
                    this.velocity = 0;
                }
            }
        }

        long now = SystemClock.uptimeMillis();
        lastFrameTime = now;
        nextFrameTime = now + ANIMATION_FRAME_DURATION;
        // animating is set before endDrag clears tracking, so the two flags are never both false
        // mid-motion and onLayout stays idle.
        animating = true;
        animHandler.removeMessages(MSG_ANIMATE);
        animHandler.sendMessageAtTime(animHandler.obtainMessage(MSG_ANIMATE), nextFrameTime);
        endDrag();
    }

    /**
     * Starts a gesture with a fresh VelocityTracker. For a closed drawer it presets a start state
     * and sets animating without posting a frame; for an opened drawer it stops any running
     * animation so the finger takes over.
     */
    private void beginDrag() {
        tracking = true;
        velocityTracker = VelocityTracker.obtain();
        if (!opened) {
            acceleration = maxAcceleration;
            velocity = slideSpeed;
            position = 0;
            animating = true;
            animHandler.removeMessages(MSG_ANIMATE);
            long now = SystemClock.uptimeMillis();
            lastFrameTime = now;
            nextFrameTime = now + ANIMATION_FRAME_DURATION;
            animating = true;
        } else if (animating) {
            animating = false;
            animHandler.removeMessages(MSG_ANIMATE);
        }
    }

    /**
     * Moves the handle by pos pixels without a layout pass and redraws; the content follows
     * through dispatchDraw.
     */
    private void offsetHandle(int pos) {
        final View handle = handleLayout;
        handle.offsetTopAndBottom(pos);
        invalidate();
    }

    /**
     * Lays out the content at the full view size and builds its drawing cache for dispatchDraw;
     * skipped while animating so a running slide keeps its bitmap. Pre-draw listeners are
     * dispatched first, as a normal draw pass would do before drawing.
     */
    private void measureContent() {
        if (!animating) {
            View content = drawerContent;
            content.measure(MeasureSpec.makeMeasureSpec(getRight() - getLeft(),
                    MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getBottom() - getTop(),
                            MeasureSpec.EXACTLY));
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
            ViewTreeObserver vto = content.getViewTreeObserver();
            vto.dispatchOnPreDraw();
            content.buildDrawingCache();
        }
    }

    /**
     * Clears the pressed state and tracking and releases the VelocityTracker; the null check makes
     * repeated calls harmless.
     */
    private void endDrag() {
        handleLayout.setPressed(false);
        tracking = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * One frame: advance the motion, then run the closing return, finish opening, or move the
     * handle to the new position and post the next frame.
     */
    private void stepAnimation() {
        if (animating) {
            float prevTop = handleLayout.getTop();
            updatePosition();
            // Once position is 1.5 handle heights above the top, closing latches and the computed
            // position no longer moves the handle; it is stepped back toward top 0 with the
            // content hidden.
            if (position <= -handleLayout.getHeight()*1.5 || closing) {
                if (!closing) {
                    savedTopOffset = handleLayout.getTop();
                    closing = true;
                }
                drawerContent.setVisibility(View.INVISIBLE);
                if (handleLayout.getTop() >= 0) {
                    animating = false;
                    closing = false;
                    position = 0;
                    savedTopOffset = 0;
                    // Reset so the next opened animation starts placing the content from the
                    // bottom edge.
                    savedHandleTop=  getHeight();
                    finishClose(-handleLayout.getTop());
                } else {
                    // savedTopOffset rises by 5 each frame and the handle moves 5 while it is at
                    // most 0, then 1. From a top of -92, 18 frames bring both to -2; the next
                    // makes savedTopOffset 3 and moves the handle 1 to -1, another reaches 0, and
                    // the following frame finishes the close.
                    savedTopOffset += 5f;
                    if (savedTopOffset > 0)
                        offsetHandle(1);
                    else
                        offsetHandle(5);
                    nextFrameTime += ANIMATION_FRAME_DURATION;
                    animHandler.sendMessageAtTime(animHandler.obtainMessage(MSG_ANIMATE),
                            nextFrameTime);
                }
            } else  if (position >= getHeight()) {
                animating = false;
                position = getHeight();
                finishOpen((int) (position - prevTop));
                savedHandleTop = getHeight();
            } else {
                // position - prevTop is truncated to whole pixels each frame.
                offsetHandle((int) (position - prevTop));
                nextFrameTime += ANIMATION_FRAME_DURATION;
                animHandler.sendMessageAtTime(animHandler.obtainMessage(MSG_ANIMATE), nextFrameTime);
            }
        }
    }

    /**
     * Advances by the real time since the last frame, not a fixed step, so late frames catch up:
     * with velocity 3200, acceleration 3200 and 16 ms, position moves 51.2 - 0.41, about 50.8, and
     * velocity becomes 3251.2.
     */
    private void updatePosition() {
        long now = SystemClock.uptimeMillis();
        float t = (now - lastFrameTime) / 1000.0f;

        float position = this.position;
        float velocity = this.velocity;
        float acceleration = this.acceleration;
        this.position = position + (velocity * t) - (0.5f * acceleration * t * t);
        this.velocity = velocity + (acceleration * t);
        lastFrameTime = now;
    }

    private void toggle() {
        if (!opened) {
            open();
        } else {
            close();
        }
    }

    /**
     * Opens only when banner or app data has made the handle visible and the drawer is closed.
     */
    public void openIfClosed() {
        RelativeLayout handle = handleLayout;
        if (handle.getVisibility() == View.VISIBLE && !opened) {
            open();
        }
    }

    /**
     * measureContent runs before the animate call because, for a closed drawer, beginDrag sets
     * animating and measureContent would then skip building the cache.
     */
    public void close() {
        measureContent();
        animateClose(handleLayout.getTop());
    }

    public void open() {
        measureContent();
        animateOpen(handleLayout.getTop());
        sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    }

    private class HandleClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            toggle();
        }
    }

    /**
     * Runs stepAnimation for each MSG_ANIMATE, so frames run one at a time in posted order on this
     * handler's thread.
     */
    private class AnimationHandler extends Handler {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case MSG_ANIMATE:
                    stepAnimation();
                    break;
            }
        }
    }

    /**
     * Moves the handle by toBottom, drops the content cache and hides the content. Only a change
     * from opened clears the flag and requests layout, and because stepAnimation has already
     * cleared animating, it then starts the handle's shake and icon flip.
     */
    private void finishClose(int toBottom) {
        offsetHandle(toBottom);
        drawerContent.destroyDrawingCache();
        drawerContent.setVisibility(View.GONE);
        if (opened) {
            opened = false;
            requestLayout();
            if (!animating) {
                startAnimations();
            }
        }
    }

    /**
     * Taken from ShakeAnimation.getInstance and reconfigured on each close.
     */
    ShakeAnimation handleAnimation;

    /**
     * Shakes the handle for 1500 ms with one repeat and a rotate degree of 10, puts the line and
     * icon on software layers, then starts the icon flip.
     */
    private void startAnimations() {
        handleAnimation = ShakeAnimation.getInstance();
        handleAnimation.setDuration(1500);
        handleAnimation.setRepeatCount(1);
        handleAnimation.setInterpolator(new LinearInterpolator());
        handleAnimation.setRotateDegree(10);
        handleLayout.startAnimation(handleAnimation);

        enableSoftwareLayer(lineImage);
        enableSoftwareLayer(handleIcon);

        startIconRotation();
    }

    ValueAnimator iconRotator;

    /**
     * Turns the icon 540 degrees about its vertical axis in 2000 ms; the seven keyframes are
     * spaced evenly in time, so each segment takes about 333 ms. The swaps near 90, 270 and 450
     * degrees leave ballet as the icon showing when it stops at 540.
     */
    private void startIconRotation() {
        iconRotator = ValueAnimator.ofFloat(0f, 91f, 180f, 271f, 360f, 451f, 540f);
        iconRotator.setDuration(2000);
        iconRotator.setTarget(handleIcon);
        iconRotator.setInterpolator(new LinearInterpolator());
        iconRotator.setRepeatCount(0);

        // Swap the icon whenever the button is edge-on
        iconRotator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (Float) animation.getAnimatedValue();
                // The int cast of the animated value is compared with the window 90 to 92, so the
                // swap fires only on frames that land inside it.
                if ((int) animatedValue >= 90 && (int) animatedValue <= 92) {
                    handleIcon.setIcon(R.drawable.ballet);
                }
                if ((int) animatedValue >= 270 && (int) animatedValue <= 272) {
                    handleIcon.setIcon(R.drawable.gift);
                }
                if ((int) animatedValue >= 450 && (int) animatedValue <= 452) {
                    handleIcon.setIcon(R.drawable.ballet);
                }
                handleIcon.setRotationY(animatedValue);
            }
        });

        iconRotator.start();
    }

    /**
     * Puts both the view and its parent on software layers with antialiasing, bitmap filtering and
     * dithering; the parent is cast to View.
     */
    private void enableSoftwareLayer(View view) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG
                | Paint.DITHER_FLAG);

        view.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
        ((View) view.getParent()).setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
    }

    /**
     * Moves the handle the last pixels to the bottom edge and shows the content; only a change
     * from closed sets opened and requests layout, so onLayout places the handle at top = height.
     */
    private void finishOpen(int topOffset) {
        offsetHandle(topOffset);
        drawerContent.setVisibility(View.VISIBLE);
        if (!opened) {
            opened = true;
            requestLayout();
        }
    }

    public View getHandle() {
        return handleLayout;
    }

    public View getContent() {
        return drawerContent;
    }

    public boolean isOpened() {
        return opened;
    }


}
