/*
 * A TextView that shows the current time as HH:mm. It sets the time when built and when attached,
 * then refreshes it on each minute-tick broadcast while attached to a window. The receiver is
 * registered in onAttachedToWindow and unregistered in onDetachedFromWindow, and updates are
 * posted to the hosting activity's UI thread.
 */
package com.meldatia.game.imarblefree;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyDigitalClock extends TextView {
    BroadcastReceiver receiver;
    private Activity activity;
    private TextView timeView;
    private SimpleDateFormat dateFormat;
    private Context context;

    public MyDigitalClock(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        timeView = this;
        // The context must be an Activity; any other context makes this cast throw when the view
        // is inflated.
        activity = (Activity)context;
        updateTime();
    }

    public void updateTime()
    {
        // The tick receiver and onAttachedToWindow reuse this formatter, so it must exist before
        // they run, which the constructor's call ensures.
        dateFormat = new SimpleDateFormat("HH:mm");
        Date date = new Date();
        timeView.setText(dateFormat.format(date));
    }

    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Refresh the shown time on every minute tick
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // ACTION_TIME_TICK is sent once a minute and reaches only receivers registered at
                // runtime, as done below.
                if(action.compareTo(Intent.ACTION_TIME_TICK) == 0)
                {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Date date = new Date();
                            timeView.setText(dateFormat.format(date));
                        }
                    });
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        // A new receiver is created on each attach, and detach unregisters the latest one.
        context.registerReceiver(receiver, intentFilter);
        Date date = new Date();
        // Sets the time immediately, so the display is current without waiting up to a minute for
        // the first tick.
        timeView.setText(dateFormat.format(date));
    }

    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // receiver is null only if the view was never attached, so this skips unregistering
        // something that was never registered.
        if(receiver != null)
        {
            context.unregisterReceiver(receiver);
        }
    }
}
