/*
 * Checks that ServerListManager fetches the game's server list from StandInServer for the current
 * app key. Before any server is published the call fails with error code 1. Once two servers are
 * published under the app key and one under another key, only the app's two come back, in the
 * order they were published. The recorded request also carries the uid from the extra Bundle.
 */
package com.ixraro.cyisdk.account.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ServerListManagerTest {

    /**
     * Blocks up to 20 seconds and returns either the data string or the ISDKException, so one
     * helper serves both outcomes.
     */
    private Object serverList(Application context) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        Bundle extra = new Bundle();
        extra.putString("uid", "cy-1");
        ServerListManager.getInstance().getServerList(context, extra, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String data) {
                result.complete(data);
            }

            @Override
            public void onError(ISDKException exception) {
                result.complete(exception);
            }
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void theGamesServerListComesBack() throws Exception {
        StandInServer server = StandInServer.start();
        Application context = RuntimeEnvironment.getApplication();
        // AppInfoUtil must be initialised before getAppKey below can give the key the server
        // filters on.
        AppInfoUtil.init(context);
        assertEquals(1, ((ISDKException) serverList(context)).getErrCode());

        server.push.publishServer(AppInfoUtil.getAppKey(), "s1", "Sakura");
        server.push.publishServer(AppInfoUtil.getAppKey(), "s2", "Momiji");
        // This server belongs to another app key, and the length of 2 below shows that it was left
        // out.
        server.push.publishServer("other-app", "s9", "Elsewhere");
        JSONArray list = new JSONArray((String) serverList(context));
        assertEquals(2, list.length());
        assertEquals("Sakura", list.getJSONObject(0).getString("name"));
        assertEquals("s2", list.getJSONObject(1).getString("id"));
        assertEquals("cy-1", server.receivedAt("/user/V3/get/serverlist").get(0).form().get("uid"));
    }
}
