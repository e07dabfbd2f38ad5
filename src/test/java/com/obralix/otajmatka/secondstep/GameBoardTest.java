/*
 * Robolectric tests of GameBoard, the signed-in home screen, run against the fake backend held by
 * TestApplication. setUp pins the default time zone so the local clock reads 12:30 and signs in
 * user 1. tearDown restores the zone, tears down Glide and switches real draw traversals back off.
 * DrawerTest shares the static helpers signIn, open and text.
 */
package com.obralix.otajmatka.secondstep;

import static android.os.Looper.getMainLooper;
import static com.obralix.otajmatka.TestApplication.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkDispatcher;
import com.bumptech.glide.Glide;
import com.obralix.otajmatka.R;
import com.obralix.otajmatka.TestApplication;
import com.obralix.otajmatka.Waits;
import com.obralix.otajmatka.firststep.PreLogin;
import com.obralix.otajmatka.thirdstep.activity.GameType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.TimeZone;
import textdrawable.TextDrawable;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class GameBoardTest {

    /**
     * Captured when the test instance is made, before setUp changes it, so tearDown can put the
     * original zone back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * Whatever id is given, the backend reset is applied to user 1: balance 1000, empty photo,
     * suspend 0 and trash null.
     */
    static void signIn(String id) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("teraSession", 0).edit().putString("uId", id)
                .putString("uFullName", "Demo User").putString("uUserName", "demo").putString("uMobile", "9876543210").apply();
        backend.user("1").put("balance", 1000).put("photo", "").put("suspend", "0").put("trash", JSONObject.NULL);
    }

    /**
     * Runs setup, lets a second of main-looper time pass, then waits until the list holds four
     * games and the WhatsApp number is filled in. The fake backend must therefore hold four games.
     */
    static GameBoard open(ActivityController<GameBoard> c) {
        GameBoard board = c.setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = board.findViewById(R.id.game_list);
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4 && text(board, R.id.tv_whatsapp).length() > 0);
        return board;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(GameBoard b, int id) {
        return text(b.getWindow().getDecorView(), id);
    }

    /**
     * Picks a GMT offset that makes local time hour:30 right now. For hour 12 at 20:00 UTC (1200
     * minutes): 750 - 1200 = -450; -450 % 1440 = -450; adding 2160 gives 1710; 1710 % 1440 = 270;
     * subtracting 720 gives -450, so GMT-07:30 and a local 12:30. Adding 2160 lifts Java's
     * possibly negative remainder above zero. The final shift keeps the offset between -12:00 and
     * +11:59.
     */
    private static void at(int hour) {
        int m = ((hour * 60 + 30 - (int) (System.currentTimeMillis() / 60000 % 1440)) % 1440 + 2160) % 1440 - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", m < 0 ? "-" : "+", Math.abs(m) / 60, Math.abs(m) % 60)));
    }

    @Before
    public void setUp() throws Exception {
        at(12);
        signIn("1");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Glide.tearDown();
        // Real draw traversals are switched on only in the native-graphics test, so they are
        // switched off only when real graphics are in use.
        if (ShadowView.useRealGraphics()) {
            ShadowView.setUseRealDrawTraversals(false);
        }
    }

    @Test
    public void boardShowsUserWalletOrganisationGamesAndReportsDevice() throws Exception {
        JSONObject before = backend.device("1");
        GameBoard board = open(Robolectric.buildActivity(GameBoard.class));
        TextView badge = ((Toolbar) board.findViewById(R.id.toolbar)).getMenu().findItem(R.id.wallet).getActionView().findViewById(R.id.wallet_badge);
        // The comparison is by identity. The wait ends when the device report has produced a new
        // record and the badge has been made visible.
        Waits.until(() -> backend.device("1") != before && badge.getVisibility() == View.VISIBLE);
        assertTrue(backend.device("1").getString("version_no").startsWith("App Version : 1.0.1 Device : "));
        assertEquals("1.0k", badge.getText().toString());
        assertEquals("Demo User", text(board, R.id.user_name));
        assertEquals("9876543210", text(board, R.id.user_emailId));
        assertEquals("Welcome! Results are declared on time.", text(board, R.id.tv_title_2));
        assertEquals("+91 98765 00000", text(board, R.id.tv_contactnum));
        assertEquals("+91 98765 00001", text(board, R.id.tv_whatsapp));
        assertEquals("support@service.example", board.getSharedPreferences("orgDetails", 0).getString("email", ""));
        // The first back press only shows the exit toast. The second finishes the activity.
        board.onBackPressed();
        assertEquals("Press Back Again to Exit from Otaj Matka", ShadowToast.getTextOfLatestToast());
        board.onBackPressed();
        assertTrue(board.isFinishing());
    }

    @Test
    public void gameRowsShowResultsAndStatusAndTapByStatus() throws Exception {
        // With local time at 12:30, the first two close times have passed and the last two are
        // still ahead. rows gives each row's expected result, status and refusal toast.
        String[] to = {"10:30:00", "12:00:00", "15:00:00", "23:59:00"};
        for (int i = 0; i < 4; i++) {
            backend.games.getJSONObject(i).put("to_time", to[i]);
        }
        RecyclerView list = open(Robolectric.buildActivity(GameBoard.class)).findViewById(R.id.game_list);
        // Laying the list out 8000 pixels tall lets it bind a view holder for all four rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        String[][] rows = {{"128-14-347", "closed for today", "closed."}, {"***-**-***", "declared holiday", "declared holiday"},
                {"235-0*-***", "running for today", null}, {"***-**-***", "running for today", null}};
        for (int i = 0; i < 4; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(rows[i][0], text(row, R.id.tv_result));
            assertEquals(rows[i][1], text(row, R.id.tv_status));
            row.findViewById(R.id.rl_play).performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // A toast text means the tap is refused and nothing starts. Null means the tap opens
            // GameType with the game's name, position plus one as id, and the open and close
            // times.
            if (rows[i][2] != null) {
                assertEquals(rows[i][2], text(ShadowToast.getLatestToast().getView(), R.id.text));
                assertNull(next);
            } else {
                assertEquals(GameType.class.getName(), next.getComponent().getClassName());
                assertEquals(backend.games.getJSONObject(i).getString("name1"), next.getStringExtra("gameTitle"));
                assertEquals(String.valueOf(i + 1), next.getStringExtra("gameId"));
                assertEquals(backend.games.getJSONObject(i).getString("from_time"), next.getStringExtra("gameOpen"));
                assertEquals(to[i], next.getStringExtra("gameClose"));
            }
        }
    }

    @Test
    public void suspendedTrashedOrUnknownUserIsLoggedOutToPreLogin() throws Exception {
        // Each case is the session id, a field to set on user 1, and its value: suspended,
        // trashed, then a session for id 9 while user 1 keeps trash null.
        String[][] cases = {{"1", "suspend", "1"}, {"1", "trash", "1"}, {"9", "trash", null}};
        for (String[] c : cases) {
            // signIn resets user 1 each round, so a flag set in the previous case does not carry
            // over.
            signIn(c[0]);
            backend.user("1").put(c[1], c[2] == null ? JSONObject.NULL : c[2]);
            GameBoard board = Robolectric.buildActivity(GameBoard.class).setup().get();
            // Built without the open helper, since the board is expected to finish rather than
            // show games.
            Waits.until(board::isFinishing);
            assertEquals(PreLogin.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
            assertTrue(board.getSharedPreferences("teraSession", 0).getAll().isEmpty());
        }
        signIn("1");
    }

    @Test
    public void headerShowsInitialsUntilUserHasPhoto() throws Exception {
        GameBoard board = open(Robolectric.buildActivity(GameBoard.class));
        assertTrue(((android.widget.ImageView) board.findViewById(R.id.user_iv_image)).getDrawable() instanceof TextDrawable);
        assertEquals(View.GONE, board.findViewById(R.id.user_ci_image).getVisibility());
        // Initials take the first letter of each word. Dots, commas and doubled spaces add
        // nothing.
        assertEquals("DU", GameBoard.getInitials("DEMO USER"));
        assertEquals("JKD", GameBoard.getInitials("J. K.  DOE,"));
        backend.user("1").put("photo", "1");
        // Pulls the private refresh listener out of the SwipeRefreshLayout and calls it, as a
        // swipe would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(board.findViewById(R.id.s_rlayout), "mListener").onRefresh();
        Waits.until(() -> board.findViewById(R.id.user_ci_image).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, board.findViewById(R.id.user_iv_image).getVisibility());
        backend.user("1").put("photo", "");
    }

    @Test
    public void failingGamesAnswerEndsRefreshWithNoFound() {
        // The fake backend answers the games endpoint with 401 until the finally block removes the
        // entry.
        backend.failing.put("/api/game_name.php", 401);
        try {
            GameBoard board = Robolectric.buildActivity(GameBoard.class).setup().get();
            Waits.until(() -> ShadowToast.showedCustomToast("No Found.", R.id.text));
            assertFalse(((SwipeRefreshLayout) board.findViewById(R.id.s_rlayout)).isRefreshing());
        } finally {
            backend.failing.remove("/api/game_name.php");
        }
    }

    @Test
    public void reloadsAddNoRequestQueueThreads() {
        ActivityController<GameBoard> c = Robolectric.buildActivity(GameBoard.class);
        open(c);
        // Counts Volley network dispatcher threads once the board has loaded. Three pause and
        // resume cycles must leave the count unchanged.
        long threads = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        for (int i = 0; i < 3; i++) {
            c.pause().resume();
        }
        assertEquals(threads, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
    }

    @Test
    public void walletBadgeFormatsCompact() {
        // Values up to 999 stay as they are. Thousands and millions get one decimal and a k or M
        // suffix, so 12345 gives 12.3k.
        assertEquals("999", GameBoard.formatCompact(999));
        assertEquals("12.3k", GameBoard.formatCompact(12345));
        assertEquals("2.5M", GameBoard.formatCompact(2500000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void offlineShowsBannerAndPullOrReturnReloadsGamesOnce() throws Exception {
        ShadowView.setUseRealDrawTraversals(true);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the board start offline with the no-internet banner shown.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<GameBoard> c = Robolectric.buildActivity(GameBoard.class).setup();
        GameBoard board = c.get();
        RecyclerView list = board.findViewById(R.id.game_list);
        assertEquals(View.VISIBLE, board.findViewById(R.id.internet_not).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        View pulled = board.findViewById(R.id.s_rlayout);
        long t = SystemClock.uptimeMillis();
        // Sends 21 events: DOWN at y 10, MOVE every 20 pixels up to 390, and UP at 410, each timed
        // y milliseconds after t, making a 400-pixel pull.
        for (int y = 10; y <= 410; y += 20) {
            int action = y == 10 ? MotionEvent.ACTION_DOWN : y < 410 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            pulled.dispatchTouchEvent(MotionEvent.obtain(t, t + y, action, 100, y, 0));
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, board.findViewById(R.id.internet_not).getVisibility());
        Waits.until(() -> list.getAdapter().getItemCount() == 4);
        RecyclerView.Adapter<?> first = list.getAdapter();
        // A full stop and restart must reload the games into a new adapter. A second later the
        // list must still hold four rows, not a doubled set.
        c.pause().stop().restart().start().resume();
        Waits.until(() -> list.getAdapter() != first);
        long settled = System.currentTimeMillis() + 1000;
        Waits.until(() -> System.currentTimeMillis() > settled);
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void midnightHourShowsAlertInsteadOfGames() {
        // At 00:30 local time the board shows the alert and hides the game list.
        at(0);
        GameBoard board = Robolectric.buildActivity(GameBoard.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, board.findViewById(R.id.ll_alert).getVisibility());
        assertEquals(View.GONE, board.findViewById(R.id.game_list).getVisibility());
    }
}
