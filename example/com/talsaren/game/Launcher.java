// Example start: runs the game under Robolectric as the Android host. It starts the stand-in
// server, launches the SDK's splash as Android's launcher would, agrees to the privacy dialog,
// lets the splash run into the game activity, logs in through the channel plug-in, prints each
// screen reached and writes a PNG of the last screen.
package com.talsaren.game;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.talsaren.sdk.ZenroVo;
import com.talsaren.sdk.activity.SplashActivity;
import com.talsaren.stub.HostRedirect;
import com.talsaren.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs as a JUnit test on Robolectric's simulated Android with native graphics, so drawing the
 * decor view into a bitmap at the end produces real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void run() throws Exception {
        // The server, the host redirect, the SDK URL and the channel config are all set before any
        // activity is built. GameActivity's onCreate hands channelConfig to Channel.load, so the
        // map must be filled first.
        StandInServer server = StandInServer.start();
        HostRedirect.install();
        ZenroVo.infoBean.sdkUrl = server.baseUrl();
        GameActivity.channelConfig.put("anyBaseUrl", "http://127.0.0.1:" + server.port());
        GameActivity.channelConfig.put("isDebug", "true");

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() drives the splash through create, start, resume and visible in one call.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        System.out.println("[start] screen: " + splash.getClass().getName());
        // Robolectric's paused main looper does not advance by itself. Idling for 2.1 seconds runs
        // anything the splash posted with a delay up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

        // Looked up by tag. If the dialog did not appear, this is null and the click below throws.
        Fragment privacy = splash.getFragmentManager().findFragmentByTag("zenrovo_privacy_fragment");
        System.out.println("[start] screen: privacy dialog " + (privacy != null));
        // findButton must find a button whose label matches exactly; if it returns null, the click
        // throws.
        findButton(privacy.getView(), "同意").performClick();

        // Robolectric records started activities instead of launching them, so the test waits for
        // the splash's intent and builds GameActivity from it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Building from the recorded intent runs GameActivity's onCreate, which loads and
        // initialises the channel with the config set above.
        GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        System.out.println("[start] screen: " + game.getClass().getName() + ", sdk id " + ZenroVo.id);

        // Login goes straight through the static channel with an empty parameter map. The account
        // dialog it shows is then taken as the newest AlertDialog.
        GameActivity.channel.login(game, new HashMap<>(), GameActivity.listener);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The dialog must contain a view with android.R.id.edit, which receives the account name
        // before the positive button confirms.
        AlertDialog account = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("[start] screen: channel account dialog");
        ((EditText) account.findViewById(android.R.id.edit)).setText("player1");
        account.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // lastResult is overwritten by every success, so the wait checks for a token key rather
        // than only for a non-null value.
        waitFor(() -> GameActivity.lastResult != null && GameActivity.lastResult.containsKey("token"));
        // ZenroVo.userInfo is printed too, showing whether the SDK's own login also stored a user.
        System.out.println("[start] login: uid " + GameActivity.lastResult.get("uid") + ", token "
                + GameActivity.lastResult.get("token") + ", game user " + ZenroVo.userInfo.getUid());

        View screen = game.getWindow().getDecorView();
        // Both sides are clamped to at least 1, because createBitmap throws on a zero size, which
        // a view that was never laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist or opening
        // the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/last-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] wrote target/last-screen.png");
    }

    /**
     * Polls on the test thread for up to 15 seconds and then fails with an AssertionError.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not get there in time");
            }
            // Each round runs everything due on the main looper, then sleeps 5 ms so work on other
            // threads can post its result. For example, a condition that becomes true after 40 ms
            // returns after about eight rounds.
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    /** The button showing the text, searched through the view tree. */
    public static Button findButton(View view, String text) {
        // contentEquals compares the label with any CharSequence character by character, so a
        // styled label still matches its plain text.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched depth-first in layout order, so the first matching button
            // found wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means no button in this subtree carries the text.
        return null;
    }
}
