/*
 * Covers the quick authentication offered when the market package and its provider are present.
 * Confirming uses the provider's record, while a record that is not real-named, or cancel, falls
 * back to the manual form.
 */
package com.mitanor.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.mitanor.authentication.realname.FileUtils;
import com.mitanor.stubs.MarketProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Quick authentication through the market app, in China with nothing saved. */
@RunWith(RobolectricTestRunner.class)
public class MarketAuthTest extends AuthTestSupport {

    private Activity launchWithMarket(String record) throws Exception {
        startServer("CN");
        // Installed before launch so the market is present when the delayed check runs one second
        // after the activity starts.
        MarketProvider.install(RuntimeEnvironment.getApplication(), record);
        Activity activity = launch();
        assertEquals("快速实名认证", textOf("title"));
        return activity;
    }

    @Test
    public void confirmReadsTheMarketsRecord() throws Exception {
        Activity activity = launchWithMarket("{\"is_realname\":true,\"real_age\":30,\"real_birthday\":631152000}");
        findView("confirm").performClick();
        // Confirm hands over to the market's BfAuthActivity as well as saving its record.
        assertEquals(MarketProvider.PACKAGE + ".ui.activity.BfAuthActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // real_birthday is saved as given, in seconds, with no conversion.
        assertEquals("631152000", FileUtils.readFile(activity, FileUtils.AUTH_FILE_PATH));
        assertEquals("星河网快速实名认证成功，正在开始游戏", ShadowToast.getTextOfLatestToast());
        assertEquals(0, dialogCount());
    }

    @Test
    public void aRecordNotRealNamedLeadsToTheFormAndSavesNothing() throws Exception {
        Activity activity = launchWithMarket("{\"is_realname\":false}");
        findView("confirm").performClick();
        assertEquals("快速实名认证失败，请手动实名认证", ShadowToast.getTextOfLatestToast());
        assertNotNull(findView("idUserName"));
        assertNull(FileUtils.readFile(activity, FileUtils.AUTH_FILE_PATH));

        TextView content = (TextView) findView("dialog_content");
        // The content text carries clickable links, and this test needs at least two of them.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // Cleared so the next assertion proves the link click itself raised the failure toast, not
        // the earlier confirm.
        ShadowToast.reset();
        // With this record the second link leads to the same quick-authentication failure, so it
        // must not write the file either.
        links[1].onClick(content);
        assertEquals("快速实名认证失败，请手动实名认证", ShadowToast.getTextOfLatestToast());
        assertNull(FileUtils.readFile(activity, FileUtils.AUTH_FILE_PATH));
    }

    @Test
    public void cancelLeadsToTheForm() throws Exception {
        launchWithMarket("{\"is_realname\":true,\"real_age\":30,\"real_birthday\":631152000}");
        findView("cancel").performClick();
        assertEquals("实名认证", textOf("title"));
        assertNotNull(findView("idUserName"));
    }
}
