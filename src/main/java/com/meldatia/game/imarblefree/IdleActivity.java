/*
 * Keeps the screen on while the user interacts and lets it turn off after three minutes idle,
 * polling every ten seconds on the content view's message queue. startIdleTimer must run before
 * onResume, onClick or onUserInteraction, since all of them use contentView. Each interaction
 * resets the clock and turns keep-screen-on back on.
 */
package com.meldatia.game.imarblefree;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;

public abstract class IdleActivity extends Activity implements Runnable {
    private static int checkIntervalMs = 10000;
    private static int idleTimeoutMs = 180000;
    private View contentView = null;
    private long lastInteractionTime = SystemClock.uptimeMillis();

    public void startIdleTimer()
    {
        contentView = findViewById(android.R.id.content);
        contentView.setKeepScreenOn(true);
        // The first check runs at once; after that, run reposts itself, so the loop continues as
        // long as the view's queue runs it.
        run();
    }

    public void onClick(View v)
    {
        contentView.setKeepScreenOn(true);
        lastInteractionTime = SystemClock.uptimeMillis();
    }

    @Override
    protected void onResume() {
        contentView.setKeepScreenOn(true);
        lastInteractionTime = SystemClock.uptimeMillis();
        super.onResume();
    }

    @Override
    public void onUserInteraction() {
        contentView.setKeepScreenOn(true);
        lastInteractionTime = SystemClock.uptimeMillis();
        super.onUserInteraction();
    }

    // Lets the screen turn off after a period without interaction; re-checks periodically
    @Override
    public void run() {
        long currentTime = SystemClock.uptimeMillis();
        long delta = (currentTime - lastInteractionTime);

        // The check only turns the flag off; the interaction handlers turn it back on.
        if (delta > idleTimeoutMs) {
            contentView.setKeepScreenOn(false);
        }

        // Because checks come every 10 s, the screen may stay on up to 10 s past the 180 s
        // timeout.
        contentView.postDelayed(this, checkIntervalMs);
    }
}
