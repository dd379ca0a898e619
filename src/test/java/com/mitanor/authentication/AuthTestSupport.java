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
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the stand-in server on the port that authentication.base_url names, launches a plain
 * Activity under AuthApplication and reads the dialogs (PopupWindows) that the SDK shows.
 */
public abstract class AuthTestSupport {
    private HttpServer server;

    protected void startServer(String region, String... holidays) throws Exception {
        // Only the port of the authentication.base_url property is used; the host is not read.
        server = AuthServer.start(URI.create(System.getProperty("authentication.base_url")).getPort(), region, holidays);
    }

    @After
    public void stopServer() {
        if (server != null) {
            // Stops with no grace delay so the next test can bind the same port at once.
            server.stop(0);
        }
    }

    /**
     * Opens an activity and runs the one-second delayed check until the server's answer is handled:
     * HttpUtils' worker (a new "Thread-N") posts the answer back before it ends.
     */
    protected Activity launch() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Threads alive before the delayed check fires; any new "Thread-" thread after this is
        // taken as the request's worker.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Runs the main-looper tasks due within one second, which includes the delayed check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        workersEnd(before);
        // Runs what the worker posted back before it ended.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits for the HttpUtils workers started since before; true when all of them have ended. */
    protected static boolean workersEnd(Set<Thread> before) throws InterruptedException {
        boolean ended = true;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                // At most five seconds per worker; one still alive after that makes the result
                // false.
                thread.join(5000);
                ended &= !thread.isAlive();
            }
        }
        return ended;
    }

    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            // Fails after five seconds. Each pass runs posted main-looper tasks, then sleeps 10 ms
            // so worker threads can progress.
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
            // A match in a later root replaces one found in an earlier root.
            found = view != null ? view : found;
        }
        return found;
    }

    protected static String textOf(String idName) {
        View view = findView(idName);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    protected static int dialogCount() {
        // Minus one for the activity's own window, so 0 means no dialog is showing.
        return WindowManagerGlobal.getInstance().getViewRootNames().length - 1;
    }

    /** Midnight in China, in Unix seconds, of the birth date of someone this many years old, 30 days past. */
    protected static long birthday(int yearsAgo) {
        // UTC+8 midnight. Going 30 days further back keeps this year's birthday already past, so
        // the age is exactly yearsAgo on any run day; 18 gives 18, not 17.
        return birthDate(yearsAgo).atStartOfDay(ZoneOffset.ofHours(8)).toEpochSecond();
    }

    private static LocalDate birthDate(int yearsAgo) {
        return LocalDate.now().minusYears(yearsAgo).minusDays(30);
    }

    /** A resident ID number (no check digit rule) with that birth date. */
    protected static String idNumber(int yearsAgo) {
        // Six fixed digits, the birth date as yyyyMMdd, then four fixed digits: 18 characters in
        // all.
        return "110101" + birthDate(yearsAgo).format(DateTimeFormatter.BASIC_ISO_DATE) + "1234";
    }

    protected static void enter(String name, String idNumber) {
        ((TextView) findView("idUserName")).setText(name);
        ((TextView) findView("idCertificateCode")).setText(idNumber);
        // The result of confirm arrives later, so callers follow this with waitFor.
        findView("confirm").performClick();
    }
}
