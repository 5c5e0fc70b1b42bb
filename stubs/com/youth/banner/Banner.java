// Stand-in for youth Banner 1.4 (not served by any registry here): a paging image strip. One
// page per image in list order, filled by the given ImageLoader; autoplay every delay ms while
// attached; centred circle dots; a tap reports the image's 0-based index.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> images = new ArrayList<>();
    private final List<ImageView> pages = new ArrayList<>();
    private ImageLoaderInterface imageLoader;
    private OnBannerListener bannerListener;
    private int bannerStyle = BannerConfig.CIRCLE_INDICATOR;
    private int indicatorGravity = BannerConfig.CENTER;
    private boolean autoPlay = true;
    private int delayTime = 2000;
    private boolean playing;

    private final Runnable autoTask = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            int count = pages.size();
            if (count > 1) {
                // Wraps from the last page back to page 0 with a jump instead of a smooth scroll,
                // whereas the library's banner pages on through extra copies at both ends so that
                // the loop looks seamless.
                int next = (viewPager.getCurrentItem() + 1) % count;
                viewPager.setCurrentItem(next, next != 0);
            }
            handler.postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });

        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dp(10);
        addView(indicator, lp);
        placeIndicator();
    }

    public Banner setBannerStyle(int style) {
        bannerStyle = style;
        return this;
    }

    public Banner setImageLoader(ImageLoaderInterface loader) {
        imageLoader = loader;
        return this;
    }

    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            viewPager.setPageTransformer(true, transformer.getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            viewPager.setPageTransformer(false, null);
        }
        return this;
    }

    public Banner isAutoPlay(boolean isAutoPlay) {
        autoPlay = isAutoPlay;
        if (!autoPlay) {
            stopAutoPlay();
        }
        return this;
    }

    public Banner setDelayTime(int delay) {
        delayTime = delay;
        return this;
    }

    public Banner setIndicatorGravity(int gravity) {
        indicatorGravity = gravity;
        placeIndicator();
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        bannerListener = listener;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        images.clear();
        if (imageUrls != null) {
            images.addAll(imageUrls);
        }
        return this;
    }

    /** Builds the pages from the current images; may run again with new images. */
    public Banner start() {
        stopAutoPlay();
        pages.clear();
        for (int i = 0; i < images.size(); i++) {
            final int index = i;
            ImageView page;
            if (imageLoader != null) {
                page = imageLoader.createImageView(getContext());
                imageLoader.displayImage(getContext(), images.get(i), page);
            } else {
                page = new ImageView(getContext());
            }
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerListener != null) {
                        bannerListener.OnBannerClick(index);
                    }
                }
            });
            pages.add(page);
        }
        viewPager.setAdapter(new PagesAdapter(new ArrayList<>(pages)));
        buildDots();
        startAutoPlay();
        return this;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    private void startAutoPlay() {
        if (autoPlay && !playing && pages.size() > 1 && isAttachedToWindow()) {
            playing = true;
            handler.postDelayed(autoTask, delayTime);
        }
    }

    private void stopAutoPlay() {
        playing = false;
        handler.removeCallbacks(autoTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Holds still while a finger is down.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stopAutoPlay();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startAutoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    private void placeIndicator() {
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        // Any gravity other than CENTER places the dots at the right, so a left gravity is not
        // honoured here as it is in the library.
        lp.gravity = Gravity.BOTTOM | (indicatorGravity == BannerConfig.CENTER
                ? Gravity.CENTER_HORIZONTAL : Gravity.END);
        indicator.setLayoutParams(lp);
    }

    private void buildDots() {
        indicator.removeAllViews();
        // Only CIRCLE_INDICATOR gets dots; every other style shows no indicator at all, where the
        // library shows a page number or titles for its other styles.
        boolean show = bannerStyle == BannerConfig.CIRCLE_INDICATOR && pages.size() > 1;
        indicator.setVisibility(show ? View.VISIBLE : View.GONE);
        for (int i = 0; i < pages.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
            lp.leftMargin = dp(4);
            lp.rightMargin = dp(4);
            indicator.addView(dot, lp);
        }
        selectDot(viewPager.getCurrentItem());
    }

    private void selectDot(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
            indicator.getChildAt(i).setBackground(circle);
        }
    }

    private int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    private static class PagesAdapter extends PagerAdapter {

        private final List<ImageView> views;

        PagesAdapter(List<ImageView> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
