/*
 * Checks the banner dialog against banners published on the server for the app key.
 * BannerManager.show fetches them and shows one at a time. Each published image carries a given
 * colour, and shownColour reads one pixel to tell which banner is on screen. Clicking an image
 * hands a payload to the game callback or opens a link, and the "not today" checkbox keeps
 * unforced banners away for the rest of the day. The second test builds a BannerDialog straight
 * from a JSON list to check image loading when a fetch fails or is delayed.
 */
package com.ixraro.cyisdk.banner.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.ixraro.cyisdk.banner.R;
import com.ixraro.cyisdk.banner.entity.Banner;
import com.ixraro.cyisdk.banner.entity.BannerDialog;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BannerManagerTest {

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 seconds; the final assertion fails if the condition
        // still does not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static int shownColour(Dialog dialog) {
        ImageView image = dialog.findViewById(R.id.imgview);
        Bitmap shown = image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Masking with 0xFFFFFF drops alpha, so a pixel 0xFF3366CC compares equal to 0x3366CC; 0
        // stands for no image yet.
        return shown == null ? 0 : shown.getPixel(5, 5) & 0xFFFFFF;
    }

    @Test
    public void theDialogShowsTheServersBannersAndHidesTheUnforcedOnesForTheDay() throws Exception {
        StandInServer server = StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppInfoUtil.init(activity);
        // The unforced banner carries a game payload and the forced one a link; the first wait
        // shows that the unforced one appears first.
        server.push.publishBanner(AppInfoUtil.getAppKey(), 3, false, "{\"gift\":1}", "", 0x3366CC);
        server.push.publishBanner(AppInfoUtil.getAppKey(), 2, true, "", "https://example.org/event", 0xCC3333);
        List<String> toGame = new ArrayList<>();
        BannerManager.getInstance().show(activity, toGame::add);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && shownColour(ShadowDialog.getLatestDialog()) == 0x3366CC);
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox notToday = dialog.findViewById(R.id.checkbox);
        assertEquals(View.VISIBLE, notToday.getVisibility());
        dialog.findViewById(R.id.imgview).performClick();
        assertEquals(List.of("{\"gift\":1}"), toGame);

        // Ticking the checkbox and closing moves on to the forced banner, whose checkbox is
        // hidden.
        notToday.performClick();
        dialog.findViewById(R.id.buttonclose).performClick();
        waitFor(() -> shownColour(dialog) == 0xCC3333);
        assertEquals(View.GONE, notToday.getVisibility());
        dialog.findViewById(R.id.imgview).performClick();
        // A banner with a link starts an activity whose data is that URL.
        assertEquals("https://example.org/event", shadowOf(activity).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.buttonclose).performClick();
        assertFalse(dialog.isShowing());

        // Every later show that day has only the forced banner.
        for (int show = 0; show < 2; show++) {
            Dialog before = ShadowDialog.getLatestDialog();
            BannerManager.getInstance().show(activity, toGame::add);
            waitFor(() -> ShadowDialog.getLatestDialog() != before && shownColour(ShadowDialog.getLatestDialog()) == 0xCC3333);
            ShadowDialog.getLatestDialog().findViewById(R.id.buttonclose).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void eachBannerShowsItsOwnImageWhenItComesLateOrCannotBeFetched() throws Exception {
        StandInServer server = StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The first URL has no scheme and cannot be fetched. The other two point at images the
        // server serves for banners published under another app key, which does not matter because
        // the dialog is given the list directly.
        JSONArray banners = new JSONArray().put(new JSONObject().put("id", 1).put("url", "127.0.0.1/no-scheme.png"));
        String[] urls = new String[3];
        for (int i = 1; i < 3; i++) {
            int id = server.push.publishBanner("another-game", 1, false, "", "", i == 1 ? 0x33AA33 : 0xCC3333);
            urls[i] = "http://127.0.0.1:" + StandInServer.PORT + "/user/banner/image/" + id + ".png";
            banners.put(new JSONObject().put("id", id).put("url", urls[i]));
        }
        // The second banner's image is held back until the player has closed the first banner.
        byte[] late;
        // Reads the image once before rerouting its path, so the delayed handler can return the
        // same bytes.
        try (InputStream in = new URL(urls[1]).openStream()) {
            late = in.readAllBytes();
        }
        CountDownLatch release = new CountDownLatch(1);
        server.route(new URL(urls[1]).getPath(), request -> {
            // Blocks the fetch for up to 20 seconds until the latch is released.
            release.await(20, TimeUnit.SECONDS);
            return late;
        });
        new BannerDialog(activity, new Gson().fromJson(banners.toString(), Banner[].class), null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        try {
            // A URL that cannot be read leaves the first banner without an image but with its checkbox.
            waitFor(() -> dialog.findViewById(R.id.checkbox).getVisibility() == View.VISIBLE);
            dialog.findViewById(R.id.buttonclose).performClick();
            // Released only after the first banner is closed, so the second banner is already on
            // screen when its image arrives, and the wait checks that it gets its own colour.
            release.countDown();
            waitFor(() -> shownColour(dialog) == 0x33AA33);
            dialog.findViewById(R.id.buttonclose).performClick();
            waitFor(() -> shownColour(dialog) == 0xCC3333);
        } finally {
            // Releasing again in finally keeps a failed assertion from leaving the server handler
            // blocked.
            release.countDown();
        }
    }
}
