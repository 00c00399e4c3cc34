package com.zenlanor.fsfd.gpcbt;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * The activity Unity's player runs in. The Unity engine itself is not part of this project: this
 * stand-in only gives the game's activity its Activity life and a plain view where the engine
 * would draw.
 */
public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new View(this));
    }
}
