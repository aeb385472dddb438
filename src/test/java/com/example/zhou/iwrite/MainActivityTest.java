/*
 * Robolectric tests that start MainActivity and check, for its home page, the views it shows, what
 * it stores in the "iwrite_config" preferences and the intents it starts. A MockWebServer on port
 * 18080 answers every request with the static reply, after waiting on replyGate. Each test begins
 * with an empty 200 reply and an open gate, so a test that needs other data sets reply, or a
 * closed gate, before it creates the activity. The list arrives off the main thread, so tests poll
 * with idleUntil, which sleeps and drains the main looper. Preferences written by the test, such
 * as grade, userid and netname, are read by the next activity that starts.
 */
package com.example.zhou.iwrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.TextViewCompat;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the home page does, run from MainActivity. The page loads its title list from
 * get_sharetitlelist_asp, where this test's own server answers with {@link #reply}.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final MockWebServer server = new MockWebServer();
    /**
     * Volatile because dispatch reads it on the server's thread while tests write it on the test
     * thread.
     */
    private static volatile MockResponse reply;
    /**
     * A latch with count 0 lets a reply go out at once, while count 1 holds it until the test
     * counts down.
     */
    private static volatile CountDownLatch replyGate;

    /**
     * Four records, each ended by <br>. The second has no <zan>, so its count reads as "" and row
     * 2 shows "赞：". Its username is admin. The fourth record goes past the three rows the page
     * fills.
     */
    private static final String SHARES =
            "<title>春天来了</title><filelink>share/1.html</filelink><zan>12</zan>"
                    + "<netname>小明</netname><username>ZWB1001</username><br>"
                    + "<title>我的妈妈</title><filelink>share/2.html</filelink>"
                    + "<netname>编辑部</netname><username>admin</username><br>"
                    + "<title>秋游</title><filelink>share/3.html</filelink><zan>3</zan>"
                    + "<netname>小红</netname><username>ZWB1003</username><br>"
                    + "<title>第四篇</title><filelink>share/4.html</filelink><zan>1</zan>"
                    + "<netname>小刚</netname><username>ZWB1004</username><br>";

    @BeforeClass
    public static void startServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Blocks only the server's thread, so a held reply delays the page's load without
                // stopping the test.
                replyGate.await();
                return reply;
            }
        });
        // A fixed port, since the page requests this address; if the port is taken, start throws
        // and every test in the class fails.
        server.start(18080);
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.shutdown();
    }

    @Before
    public void emptyReply() {
        reply = new MockResponse();
        // A new latch for each test, because a CountDownLatch cannot be reset once it has counted
        // down.
        replyGate = new CountDownLatch(0);
    }

    @Test
    public void opensWithStoredGradeAndHidesUnits7And8ForSixUnitGrades() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals("四年级上册▼", text(activity, R.id.btn_selgrade));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_unit7).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_unit8).getVisibility());
        assertEquals("正在加载中...", text(activity, R.id.tv_sharetitle3));
        TextView title = activity.findViewById(R.id.tv_sharetitle3);
        assertEquals(TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM, TextViewCompat.getAutoSizeTextType(title));
        assertEquals(20, TextViewCompat.getAutoSizeMaxTextSize(title));

        // 八年级下册 is expected to hide units 7 and 8; INVISIBLE keeps the space they take in the
        // layout.
        storeGrade("八年级下册");
        activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals("八年级下册▼", text(activity, R.id.btn_selgrade));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_unit7).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_unit8).getVisibility());
    }

    @Test
    public void fillsThreeRowsFromTheTitleList() throws InterruptedException {
        MainActivity activity = loadShares();

        assertEquals("春天来了", text(activity, R.id.tv_sharetitle1));
        assertEquals("小明", text(activity, R.id.tv_user1));
        assertEquals("赞：12", text(activity, R.id.tv_type1));
        // The second record has no zan field, so its row shows the label with an empty count.
        assertEquals("赞：", text(activity, R.id.tv_type2));
        assertEquals("秋游", text(activity, R.id.tv_sharetitle3));
        assertEquals("小红", text(activity, R.id.tv_user3));
        assertEquals("赞：3", text(activity, R.id.tv_type3));
    }

    @Test
    public void failedLoadToasts() throws InterruptedException {
        reply = new MockResponse().setResponseCode(500);
        Robolectric.setupActivity(MainActivity.class);

        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("数据读取失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingATitleOpensTheSharedComposition() throws InterruptedException {
        MainActivity activity = loadShares();

        activity.findViewById(R.id.tv_sharetitle3).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareContentActivity.class.getName(), intent.getComponent().getClassName());
        // The composition's filelink travels under the write_subtype extra.
        assertEquals("share/3.html", intent.getStringExtra("write_subtype"));
    }

    @Test
    public void tappingAUserOpensOnlyAnotherMembersProfile() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Before any list has loaded, a tap on a user row starts nothing.
        activity.findViewById(R.id.tv_user1).performClick();                // still empty
        assertNull(shadowOf(activity).getNextStartedActivity());

        // ZWB1003 is the username of the third record, so row 3 becomes the user's own share.
        activity.getSharedPreferences("iwrite_config", Context.MODE_PRIVATE).edit()
                .putString("userid", "ZWB1003").commit();
        activity = loadShares();

        activity.findViewById(R.id.tv_user1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopUserInfoActivity.class.getName(), intent.getComponent().getClassName());
        // The author id comes as a bundle under "userid" that holds the id again under "userid".
        assertEquals("ZWB1001", intent.getBundleExtra("userid").getString("userid"));

        activity.findViewById(R.id.tv_user2).performClick();
        assertEquals("本站录入，无作者信息", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.tv_user3).performClick();
        assertEquals("本人信息建议到 我的 用户中心去查看", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void choosingAGradeStoresItAndHighlightsItNextTime() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(R.id.btn_selgrade).performClick();
        // The picker marks the current grade with an amber GradientDrawable; at the default grade
        // that is btn_grand41.
        assertEquals(0xFFFFC107, background(activity, R.id.btn_grand41));
        activity.findViewById(R.id.btn_grand71).performClick();
        // Moves the main looper's clock on 5 s, so any work the choice posts with a delay has run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);

        assertEquals("七年级上册", activity.getSharedPreferences("iwrite_config", Context.MODE_PRIVATE)
                .getString("selgrade", null));
        assertEquals("七年级上册▼", text(activity, R.id.btn_selgrade));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_unit7).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_unit8).getVisibility());

        activity.findViewById(R.id.btn_selgrade).performClick();
        assertEquals(0xFFFFC107, background(activity, R.id.btn_grand71));
        // The old grade button loses its GradientDrawable instead of only changing colour.
        assertFalse(activity.findViewById(R.id.btn_grand41).getBackground() instanceof GradientDrawable);
    }

    @Test
    public void listButtonsOpenTheCompositionList() {
        storeGrade("五年级下册");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // Type buttons pass the type as the grade and "" as the sub type. Material buttons pass
        // their topic and "素材". A unit button passes the stored grade and the unit's name.
        assertWriteList(activity, R.id.btn_type2, "记事", "");
        assertWriteList(activity, R.id.btn_sucai16, "梦想", "素材");
        assertWriteList(activity, R.id.btn_unit8, "五年级下册", "第八单元");
        assertWriteList(activity, R.id.btn_manfen, "满分", "");
        assertWriteList(activity, R.id.ibtn_manfen, "满分", "");
    }

    @Test
    public void otherButtonsOpenTheirScreens() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        Intent search = click(activity, R.id.btn_main_search, SearchActivity.class);
        assertEquals("SEARCH_LOCAL", search.getStringExtra("SEARCH_TYPE"));
        click(activity, R.id.btn_refresh, ShareMerterialActivity.class);
        click(activity, R.id.btn_sharemore, ShareListActivity.class);

        // Each row holds a text button, its image button and the screen both are expected to open.
        Object[][] pairs = {
                {R.id.btn_qikan, R.id.ibtn_qikan, QikanActivity.class},
                {R.id.btn_nature, R.id.ibtn_nature, PushArticalActivity.class},
                {R.id.btn_shetuan, R.id.ibtn_shetuan, ShetuanActivity.class},
                {R.id.btn_chengyu, R.id.ibtn_chengyu, AllStoreListActivity.class},
                {R.id.btn_yuedu, R.id.ibtn_yuedu, LianzaiListActivity.class},
                {R.id.btn_zuji, R.id.ibtn_zuji, HisArticalListActivity.class},
        };
        for (Object[] pair : pairs) {
            for (int i = 0; i < 2; i++) {
                Intent intent = click(activity, (Integer) pair[i], (Class<?>) pair[2]);
                // Only the 原创 screen gets a TITLE extra.
                if (pair[2] == PushArticalActivity.class) {
                    assertEquals("原创", intent.getStringExtra("TITLE"));
                }
            }
        }
    }

    @Test
    public void contributingNeedsARegisteredNetName() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // With no netname stored, contributing shows a dialog instead of a screen, and its
        // negative button leads to registration.
        activity.findViewById(R.id.btn_fabiao).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the dialog's click posted, so the registration intent has been started
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RegUserActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.getSharedPreferences("iwrite_config", Context.MODE_PRIVATE).edit()
                .putString("netname", "小明").commit();
        click(activity, R.id.ibtn_fabiao, ContributeActivity.class);
    }

    @Test
    public void leavingThePageClearsThePushListAndDropsALateReply() throws InterruptedException {
        // Sets values that differ from -1 and null, so clearing them when the page is left can be
        // seen.
        ContentCycleHelp.Instance().setCurPushIndex(2);
        ContentCycleHelp.Instance().setPushListData(Arrays.asList("a", "b", "c"));
        reply = new MockResponse().setResponseCode(500);
        // The closed gate holds the 500 reply until the activity is destroyed.
        replyGate = new CountDownLatch(1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        controller.pause().stop().destroy();
        // Releases the reply, gives it time to reach the client, then drains the looper. No toast
        // shows that the late failure was dropped.
        replyGate.countDown();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(-1, ContentCycleHelp.Instance().mCurPushIndex);
        assertNull(ContentCycleHelp.Instance().mPushListData);
    }

    private static MainActivity loadShares() throws InterruptedException {
        reply = new MockResponse().setBody(SHARES);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Done once row 1 shows the first record's title.
        idleUntil(() -> text(activity, R.id.tv_sharetitle1).equals("春天来了"));
        return activity;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s. A timeout returns quietly, so the caller's next
        // assertion is what fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void storeGrade(String grade) {
        // commit writes at once, so the next setupActivity reads the new grade.
        RuntimeEnvironment.getApplication().getSharedPreferences("iwrite_config", Context.MODE_PRIVATE)
                .edit().putString("selgrade", grade).commit();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int background(MainActivity activity, int id) {
        // Throws ClassCastException if the view has no GradientDrawable background.
        return ((GradientDrawable) activity.findViewById(id).getBackground()).getColor().getDefaultColor();
    }

    private static Intent click(MainActivity activity, int id, Class<?> screen) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity takes the intent off the queue; if no activity was started it
        // gives null, and the next line throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void assertWriteList(MainActivity activity, int id, String grade, String subType) {
        Intent intent = click(activity, id, WriteListActivity.class);
        // The test expects these extra names, which UnitHelper.showWriteList takes from string
        // resources. Params 3 and 4 are "" for every list button here.
        assertEquals(grade, intent.getStringExtra("key_grade"));
        assertEquals(subType, intent.getStringExtra("write_subtype"));
        assertEquals("", intent.getStringExtra("write_param3"));
        assertEquals("", intent.getStringExtra("write_param4"));
    }
}
