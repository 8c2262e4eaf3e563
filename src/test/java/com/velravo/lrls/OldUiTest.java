package com.velravo.lrls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velravo.lrls.activity.BillboradActivity;
import com.velravo.lrls.activity.MainActivity;
import com.velravo.lrls.service.MyMusicService;
import com.velravo.lrls.util.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Issue 15: the old UI cluster (activity.MainActivity and its screens) and the first-run quiz. */
@RunWith(RobolectricTestRunner.class)
public class OldUiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MyMusicService music;

    @Before
    public void setUp() throws Exception {
        TestSupport.visitorLogin();
        // bindService from the old screens reaches this service instance
        music = Robolectric.setupService(MyMusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyMusicService.class), music.onBind(null));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    private static int count(View list) {
        return list instanceof ListView ? ((ListView) list).getAdapter().getCount() : ((RecyclerView) list).getAdapter().getItemCount();
    }

    /** Job 73: the old home lists the banner, guess/hot songs and albums and the charts the server holds; a chart opens its list. */
    @Test
    public void oldHomeListsServerContent() throws Exception {
        MainActivity main = open(MainActivity.class);
        final ListView guess = (ListView) main.findViewById(R.id.my_music_guess_song);
        final ListView hot = (ListView) main.findViewById(R.id.my_music_hot_song);
        final ListView charts = (ListView) main.findViewById(R.id.my_music_billboard);
        long t0 = System.currentTimeMillis();
        for (int i = 0; i < 30; i++) { idle(); Thread.sleep(100); }
        System.out.println("DBG " + (System.currentTimeMillis() - t0) + " guess=" + guess.getAdapter() + " hot=" + hot.getAdapter() + " charts=" + count(charts) + " rec=" + ((RecyclerView) main.findViewById(R.id.music_hot_album_recycler)).getAdapter() + " svc=" + AppManager.getAppManager().getMusicService() + " page=" + main.findViewById(R.id.my_page) + " " + ((android.support.v4.view.ViewPager) main.findViewById(R.id.my_page)).getChildCount());
        TestSupport.until("home lists", () -> guess.getAdapter() != null && count(guess) == 5 && hot.getAdapter() != null && count(hot) == 5 && count(charts) == 2
                && ((RecyclerView) main.findViewById(R.id.music_hot_album_recycler)).getAdapter() != null);
        idle();
        charts.performItemClick(charts.getChildAt(1), 1, 1);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(BillboradActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("a2", started.getStringExtra("albumId"));
    }
}
