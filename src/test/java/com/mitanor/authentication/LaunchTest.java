package com.mitanor.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the age gate that AuthApplication registers, one second after an activity is created. */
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
        assertEquals(0, dialogCount());
    }
}
