/*
 * Drives the age gate that AuthApplication registers against the local AuthServer. With a Chinese
 * region and nothing saved, the real-name form opens. With another region, nothing opens. A saved
 * birthday either passes or brings the minor restriction.
 */
package com.mitanor.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mitanor.authentication.realname.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The age gate that AuthApplication registers, one second after an activity is created. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AuthTestSupport {

    @Test
    public void inChinaWithNothingSavedTheFormShows() throws Exception {
        startServer("CN");
        launch();
        assertEquals("实名认证", textOf("title"));
        assertTrue(textOf("dialog_content").contains("《防止未成年人沉迷网络游戏的规定》"));
    }

    @Test
    public void abroadNoDialogShows() throws Exception {
        startServer("US");
        launch();
        // Zero means only the activity's own window is on screen.
        assertEquals(0, dialogCount());
    }

    @Test
    public void aSavedAdultPasses() throws Exception {
        startServer("CN");
        saveBirthday(30);
        launch();
        assertEquals(0, dialogCount());
    }

    @Test
    public void aSavedMinorIsRestricted() throws Exception {
        // The only holiday listed is 2000-01-01, which is never today.
        startServer("CN", "2000-01-01");
        saveBirthday(10);
        launch();
        // Polls because the restriction dialog can appear after launch returns.
        waitFor(() -> findView("cancel") != null);
        assertTrue(textOf("dialog_content").contains("未成年人(未满18周岁)"));
    }

    private static void saveBirthday(int yearsAgo) throws Exception {
        // Stores the birthday as Unix seconds in the file the SDK reads, before launch, so the
        // delayed check finds it.
        FileUtils.writeFile(RuntimeEnvironment.getApplication(), FileUtils.AUTH_FILE_PATH, String.valueOf(birthday(yearsAgo)));
    }
}
