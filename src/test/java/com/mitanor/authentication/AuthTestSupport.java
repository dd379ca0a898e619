package com.mitanor.authentication;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.mitanor.stubs.AuthServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the stand-in server on the port that authentication.base_url names, launches a plain
 * Activity under AuthApplication and reads the dialogs (PopupWindows) that the SDK shows.
 */
public abstract class AuthTestSupport {
    private HttpServer server;

    protected void startServer(String region, String... holidays) throws Exception {
        server = AuthServer.start(URI.create(System.getProperty("authentication.base_url")).getPort(), region, holidays);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Opens an activity and runs the one-second delayed check until the server's answer is handled. */
    protected Activity launch() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> !shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The last view on screen in a dialog whose id has this name, or null. */
    protected static View findView(String idName) {
        View found = null;
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
            View view = id == 0 ? null : root.findViewById(id);
            found = view != null ? view : found;
        }
        return found;
    }

    protected static String textOf(String idName) {
        View view = findView(idName);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    protected static int dialogCount() {
        return WindowManagerGlobal.getInstance().getViewRootNames().length - 1;
    }

    /** A resident ID number (no check digit rule) of someone born this many years ago, 30 days back. */
    protected static String idNumber(int yearsAgo) {
        String birth = LocalDate.now().minusYears(yearsAgo).minusDays(30).format(DateTimeFormatter.BASIC_ISO_DATE);
        return "110101" + birth + "1234";
    }

    protected static void enter(String name, String idNumber) {
        ((TextView) findView("idUserName")).setText(name);
        ((TextView) findView("idCertificateCode")).setText(idNumber);
        findView("confirm").performClick();
    }
}
