package com.ixraro.cyisdk.mbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.SystemUtils;
import com.ixraro.cyisdk.mbi.constant.MBIConstant;
import com.ixraro.cyisdk.mbi.manager.MBILogManager;
import com.ixraro.cyisdk.mbi.manager.MBIServiceManager;
import com.ixraro.cyisdk.mbi.util.LogUtils;
import com.ixraro.cyisdk.mbi.util.SDCardUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import standin.MbiEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MBILogTest {

    private static final String SERVER = "http://127.0.0.1:" + StandInServer.PORT;
    private Activity activity;
    private MBIServiceManager mbi = MBIServiceManager.getInstance();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppInfoUtil.init(activity);
    }

    private static File logFile(String name) {
        return new File(SDCardUtils.isAvailable() ? MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR
                : MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, name);
    }

    private static String[] lastRecord(String text) {
        String[] lines = text.split("\n");
        return lines[lines.length - 1].split("\u0001", -1);
    }

    @Test
    public void gameEventAndBindRecordsFillTheBuildersColumns() throws Exception {
        mbi.init(activity, "gpcbt", false, AppInfoUtil.getBIAppKey(), AppInfoUtil.getMBIUrl(), null);
        MBILogManager.printGameEventLog(activity, "2001");
        MBILogManager.printBindLog(activity, "facebook", "cy1", "1", "oid1", "Ann", "a@b.c", "female", "21");

        String[] event = lastRecord(new String(Files.readAllBytes(logFile(MBIConstant.LOGNAME.GAME).toPath()), "UTF-8"));
        assertEquals(16, event.length);
        assertEquals(Arrays.asList("gpcbt-mbi", SystemUtils.getMBIDeviceId(activity)), Arrays.asList(event).subList(1, 3));
        assertEquals(Arrays.asList("2001", "v1.84"), Arrays.asList(event).subList(11, 13));
        assertEquals(Locale.getDefault().getLanguage(), event[15]);

        List<String> bind = Arrays.asList(lastRecord(new String(Files.readAllBytes(logFile(MBIConstant.LOGNAME.BIND).toPath()), "UTF-8")));
        assertEquals(23, bind.size());
        assertEquals(Arrays.asList("1008", "v1.84"), bind.subList(11, 13));
        assertEquals(Arrays.asList("cy1", "1", "facebook", "-1", "Ann"), bind.subList(14, 19));
        assertEquals(Arrays.asList("-1", "-1", "oid1"), bind.subList(20, 23));

        // A header is written once, at the top of a new file, and names every column of the record.
        logFile(MBIConstant.LOGNAME.RECHANGEBUT).delete();
        MBILogManager.printRechargeButLog(activity, 1, 4.99f, "cy1");
        MBILogManager.printRechargeButLog(activity, 0, 0, "cy1");
        List<String> lines = Files.readAllLines(logFile(MBIConstant.LOGNAME.RECHANGEBUT).toPath());
        assertEquals(3, lines.size());
        assertEquals(LogUtils.getRechargeButFirstLine(), lines.get(0));
        String[] header = lines.get(0).split("\u0001");
        String[] record = lines.get(1).split("\u0001");
        assertEquals(header.length, record.length);
        assertEquals("4.99", record[Arrays.asList(header).indexOf("payamount")]);
        assertEquals("gpcbt-mbi", record[Arrays.asList(header).indexOf("appkey")]);
    }

    @Test
    public void adwordsAndBannerClickRecordsKeepTheValuesTheyAreGiven() throws Exception {
        // A query part with no "=" is passed over.
        List<String> adwords = Arrays.asList(LogUtils.getAdwordsContent(activity, "net=src&cid=42&gclid").split("\u0001", -1));
        assertEquals(Arrays.asList("1000", "v1.84"), adwords.subList(11, 13));
        assertEquals(Arrays.asList("search", "42", "-1"), adwords.subList(14, 17));

        mbi.init(activity, "gpcbt", false, AppInfoUtil.getBIAppKey(), AppInfoUtil.getMBIUrl(), null);
        MBILogManager.printBannerClickLog(activity, "2", "cy1", "7");
        List<String> click = Arrays.asList(lastRecord(new String(Files.readAllBytes(logFile(MBIConstant.LOGNAME.CLICKBANNER).toPath()), "UTF-8")));
        assertEquals(Arrays.asList("1012", "v1.84"), click.subList(11, 13));
        assertEquals(Arrays.asList("2", "cy1", "7"), click.subList(14, 17));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private static MbiEndpoints.Upload uploadWith(StandInServer server, String text) {
        synchronized (server.mbi.uploads) {
            for (MbiEndpoints.Upload upload : server.mbi.uploads) {
                if (String.valueOf(upload.logs.get(MBIConstant.LOGNAME.GAME)).contains(text)) {
                    return upload;
                }
            }
        }
        return null;
    }

    @Test
    public void aFailedUploadIsSentAgainAtTheNextStart() throws Exception {
        StandInServer server = StandInServer.start();
        String eventId = "ev" + System.nanoTime();
        mbi.init(activity, "gpcbt", true, AppInfoUtil.getBIAppKey(), SERVER + "/mbi/missing", null);
        MBILogManager.printGameEventLog(activity, eventId);
        mbi.onDestroy();
        await(() -> server.receivedAt("/mbi/missing").size() >= 2);
        assertEquals(null, uploadWith(server, eventId));

        mbi.init(activity, "gpcbt", true, AppInfoUtil.getBIAppKey(), AppInfoUtil.getMBIUrl(), null);
        await(() -> uploadWith(server, eventId) != null);
        MbiEndpoints.Upload upload = uploadWith(server, eventId);
        assertTrue(upload.fileName, upload.fileName.matches("MBI001_gpcbt-mbi_\\d{17}\\.zip"));
        assertEquals(eventId, lastRecord(upload.logs.get(MBIConstant.LOGNAME.GAME))[11]);
        assertFalse(logFile(MBIConstant.LOGNAME.GAME).exists());
    }
}
