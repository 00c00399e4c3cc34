package com.zenlanor.fsfd.gpcbt;

import android.app.Activity;

/** The launcher activity the push tests register, until the game's own activity is compiled. */
public class TestLauncherActivity extends Activity {
}
