package com.zenlanor.fsfd.gpcbt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import standin.StandInServer;

/**
 * Starts the game as Unity would: the stand-in server, then UnityPlayerActivityExtend under
 * Robolectric, then the activity's public methods named in -Dcalls (space separated, an argument
 * after a colon: "Login GetBindInfo CYSDKEventLog:level_up"). Prints what comes back to Unity
 * ("[Unity] ...") and the texts of the dialog that shows. Run only by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() throws Exception {
        StandInServer.start();
        UnityPlayerActivityExtend game = Robolectric.buildActivity(UnityPlayerActivityExtend.class).setup().get();
        settle();
        for (String call : System.getProperty("calls", "Login GetBindInfo").trim().split("\\s+")) {
            String name = call.contains(":") ? call.substring(0, call.indexOf(':')) : call;
            String arg = call.contains(":") ? call.substring(call.indexOf(':') + 1) : null;
            System.out.println("> " + call);
            for (Method method : UnityPlayerActivityExtend.class.getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == (arg == null ? 0 : 1)) {
                    Object[] args = arg == null ? new Object[0]
                            : new Object[]{method.getParameterTypes()[0] == int.class ? Integer.parseInt(arg) : arg};
                    Object result = method.invoke(game, args);
                    if (result != null) {
                        System.out.println("  returns " + result);
                    }
                }
            }
            settle();
        }
    }

    /** Lets the SDK's threads and the main looper finish, then prints the dialog that shows. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder texts = new StringBuilder();
            collect(dialog.getWindow().getDecorView(), texts);
            System.out.println("  dialog showing:" + texts);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
