/*
 * Starts the server in China with one past holiday and launches, so every test begins with the
 * real-name form on screen. Entries are typed into its two fields and confirmed.
 */
package com.mitanor.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mitanor.authentication.realname.FileUtils;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The real-name form, and the minor restriction it leads to. */
@RunWith(RobolectricTestRunner.class)
public class RealNameFormTest extends AuthTestSupport {
    private Activity activity;

    @Before
    public void showForm() throws Exception {
        startServer("CN", "2000-01-01");
        activity = launch();
    }

    @Test
    public void emptyFieldsAreRefused() {
        // No waiting is needed here: the empty-field toasts appear within the click itself.
        enter("", idNumber(30));
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        enter("张三", "");
        assertEquals("请输入真实身份证号码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adultIsSavedAndTheFormCloses() throws Exception {
        enter("张三", idNumber(30));
        waitFor(() -> "实名认证成功，正在开始游戏".equals(ShadowToast.getTextOfLatestToast()));
        // The server derives the birthday from characters 7 to 14 of the ID at midnight UTC+8, as
        // birthday() does, so the two strings match.
        assertEquals(String.valueOf(birthday(30)), FileUtils.readFile(activity, FileUtils.AUTH_FILE_PATH));
        assertNull(findView("idUserName"));
    }

    @Test
    public void aRefusedIdNumberShowsTheServersMessage() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // The birth-date digits read 2000-02-30, which the server's strict date parse rejects, so
        // it answers code 1001 with its message.
        enter("张三", "110101200002301234");
        waitFor(() -> "身份证号码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Also proves the request's worker thread finished rather than hanging after the error.
        assertTrue(workersEnd(before));
    }

    @Test
    public void aMinorGetsTheRule() {
        enter("张三", idNumber(10));
        waitFor(() -> findView("cancel") != null);
        assertTrue(textOf("dialog_content").contains("未成年人(未满18周岁)仅可在周五、周六、周日和法定节假日每日20时至21时体验游戏"));
        assertNull(findView("idUserName"));
    }
}
