package standin.signin;

import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Part of the sign-in stand-ins (Facebook, Google): reads their settings file,
 * stubs/signin.properties from the working directory, or the file -Dstandin.signin names.
 */
public class SignInSettings {

    private static Properties properties;

    private static synchronized Properties properties() {
        if (properties == null) {
            properties = new Properties();
            String path = System.getProperty("standin.signin", "stubs/signin.properties");
            try (InputStream in = new FileInputStream(path)) {
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (Exception e) {
                System.out.println("[sign-in stand-in] no settings at " + path + ": nobody can sign in");
            }
        }
        return properties;
    }

    /** A setting, or "" when it is not set. */
    public static String get(String key) {
        return properties().getProperty(key, "").trim();
    }

    /** A list setting: its comma-separated entries, each split at ':' into at most parts fields. */
    public static List<String[]> list(String key, int parts) {
        List<String[]> entries = new ArrayList<>();
        for (String entry : get(key).split(",")) {
            if (!entry.trim().isEmpty()) {
                entries.add(entry.trim().split(":", parts));
            }
        }
        return entries;
    }

    /** Logs what a stand-in was asked to do, under the tag "standin." + service. */
    public static void log(String service, String what) {
        Log.i("standin." + service, what);
    }
}
