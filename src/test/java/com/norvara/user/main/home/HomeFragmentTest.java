/*
 * Drives the home feed inside MainActivity. The setup finds the HomeFragment's RecyclerView and
 * waits for its adapter, and the tests then lay the list out in one tall pass so that any row can
 * be read or tapped. A tap is checked through the next started intent: its target class, its url
 * or its booking extras. The feed order is an optional carousel, the consult panel, an optional
 * banner, an expert header with one row per doctor, a recommendation header with a goods row, and
 * an article header with one row per article.
 */
package com.norvara.user.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norvara.user.AppTestBase;
import com.norvara.user.R;
import com.norvara.user.common.CommonH5Activity;
import com.norvara.user.main.MainActivity;
import com.norvara.user.main.home.appoint.AppointDetailActivity;
import com.norvara.user.main.home.appoint.HomeAppointActivity;
import com.norvara.user.main.home.chat.ChatActivity;
import com.norvara.user.model.response.HomeResModel;
import com.norvara.user.model.response.ResModel;
import com.norvara.user.network.ApiClient2;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HomeFragmentTest extends AppTestBase {
    private MainActivity activity;
    private RecyclerView feed;

    @Before
    public void openHome() {
        login();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) feed = f.getView().findViewById(R.id.rcView);
        }
        // The adapter may still be unset right after setup, so every test starts only once it is
        // attached.
        waitFor(() -> feed.getAdapter() != null);
    }

    /** Lays the whole feed out at once, so every row has a view. */
    private View row(int position) {
        // Measuring and laying out again on each call picks up adapter swaps made by the tests,
        // such as the new HomeAdapter set in rowsFollowTheOptionalCarouselAndBanner.
        feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 1080, 40000);
        return feed.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Each call takes one intent off the shadow's started-activity queue, so it must come straight
     * after the click that started it.
     */
    private String clickAndGetUrl(View view, Class<?> expected) {
        view.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next.getStringExtra("url");
    }

    @Test
    public void feedShowsEveryRowAndTapsOpenTheirPages() {
        int count = feed.getAdapter().getItemCount();
        // With both the carousel and the banner present there are 15 rows: carousel, panel,
        // banner, expert header, three doctors, recommendation header, goods row, article header
        // and five articles.
        assertEquals(3 + 5 + 7, count);
        row(0);
        String all = String.join("|", texts(feed));
        for (String s : new String[]{"在线问诊", "预约挂号", "专家推荐", "王雅琴", "赵欣然", "为您推荐", "婴儿有机米粉（标准装）", "¥68.00", "最新内容",
                "0-6个月宝宝的辅食添加要点"}) {
            assertTrue(s + " in " + all, all.contains(s));
        }
        // the last row is the fifth article, not a blank title
        assertTrue(texts(row(count - 1)).contains("0-6个月宝宝的睡眠习惯要点"));
        assertTrue(clickAndGetUrl(row(count - 1), CommonH5Activity.class).endsWith("/h5/article/5"));

        Banner carousel = row(0).findViewById(R.id.banner);
        assertTrue(clickAndGetUrl(carousel.getViewPager().getChildAt(0), CommonH5Activity.class).endsWith("/h5/activity/1"));
        assertTrue(clickAndGetUrl(row(2).findViewById(R.id.image), CommonH5Activity.class).endsWith("/h5/vaccine"));
        // Position 8 is the goods row: the three top rows, three doctor rows and two headers
        // (expert and recommendation) come before it.
        RecyclerView goods = row(3 + 3 + 2).findViewById(R.id.rcView);
        assertTrue(clickAndGetUrl(goods.findViewHolderForAdapterPosition(0).itemView, CommonH5Activity.class).endsWith("/h5/goods/1"));

        row(1).findViewById(R.id.bg2).performClick();
        assertEquals(HomeAppointActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Row 5 is the second doctor. Its click opens booking with doctor id 2, clinic 1 and
        // today's date.
        View doctor = row(5);
        assertTrue(texts(doctor).contains("刘志远"));
        doctor.performClick();
        Intent booking = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppointDetailActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("2", booking.getStringExtra("doctorid"));
        assertEquals("1", booking.getStringExtra("clinicid"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), booking.getStringExtra("date"));
    }

    @Test
    public void rowsFollowTheOptionalCarouselAndBanner() {
        // shown is a two-bit mask: bit 0 keeps the carousel and bit 1 keeps the banner, so the
        // four passes cover every combination.
        for (int shown = 0; shown < 4; shown++) {
            ResModel[] res = new ResModel[1];
            // Each pass starts from a new server response before trimming it, so the cuts from the
            // previous pass don't carry over.
            new ApiClient2(activity).getHomeData(m -> res[0] = m);
            waitFor(() -> res[0] != null);
            HomeResModel.HomeModel data = ((HomeResModel) res[0]).data;
            if ((shown & 1) == 0) data.swiper_list = new ArrayList<>();
            if ((shown & 2) == 0) data.banner = null;
            feed.setAdapter(new HomeAdapter(data));
            // optional counts the kept top rows. For example, shown 3 gives 1 + 1 = 2 and 13 + 2 =
            // 15 rows, the full feed, while shown 0 gives 13.
            int optional = (shown & 1) + (shown >> 1);
            int count = feed.getAdapter().getItemCount();
            assertEquals(13 + optional, count);
            assertTrue(texts(row(shown & 1)).contains("在线问诊"));
            // The expert header comes after the panel and any banner, at optional + 1. For shown 2
            // that is 1 + 1 = 2: panel at row 0, banner at row 1, header at row 2.
            assertTrue(texts(row(optional + 1)).contains("专家推荐"));
            assertTrue(texts(row(optional + 2)).contains("王雅琴"));
            // Counted from the end, the recommendation header is 8 rows back, followed by the
            // goods row, the article header and five articles.
            assertTrue(texts(row(count - 8)).contains("为您推荐"));
            assertTrue(texts(row(count - 6)).contains("最新内容"));
            assertTrue(texts(row(count - 5)).contains("0-6个月宝宝的辅食添加要点"));
            assertTrue(shown + ": " + texts(row(count - 1)), texts(row(count - 1)).contains("0-6个月宝宝的睡眠习惯要点"));

            // No doctors and one article: the article is still the last row, in every layout.
            data.doctor_list = new ArrayList<>();
            data.article_list = data.article_list.subList(0, 1);
            feed.setAdapter(new HomeAdapter(data));
            count = feed.getAdapter().getItemCount();
            // Dropping three doctor rows and four articles removes 7 rows, and 13 − 7 = 6 base
            // rows remain. The expert header is still among them even with no doctors.
            assertEquals(6 + optional, count);
            assertTrue(texts(row(count - 2)).contains("最新内容"));
            assertTrue(shown + ": " + texts(row(count - 1)), texts(row(count - 1)).contains("0-6个月宝宝的辅食添加要点"));
        }
    }

    @Test
    public void consultPanelOpensChatWithOnlineDoctor() {
        // bg1 on the panel row starts the consult flow. The chat intent is started asynchronously,
        // so the test polls getNextStartedActivity until one appears.
        row(1).findViewById(R.id.bg1).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ChatActivity.class.getName(), next[0].getComponent().getClassName());
        ChatInfo info = (ChatInfo) next[0].getSerializableExtra("chatInfo");
        assertEquals("doctor_1", info.getId());

        // Building ChatActivity from the captured intent checks that the chat name carried in
        // ChatInfo reaches the screen.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next[0]).setup().get();
        assertTrue(screen(chat).contains("在线问诊"));
    }
}
