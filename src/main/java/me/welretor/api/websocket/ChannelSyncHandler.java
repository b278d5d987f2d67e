package me.welretor.api.websocket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import de.greenrobot.event.EventBus;

import me.welretor.events.ChannelSyncEvent;

/**
 * Hands the room id of a channel with news (message what 0) on to the app as a ChannelSyncEvent.
 */
public class ChannelSyncHandler extends Handler {

    public static final int CHANNEL_NEWS = 0;

    public ChannelSyncHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages with any other what value are ignored.
        if (msg.what == CHANNEL_NEWS) {
            // msg.obj must be a String or null; any other type makes this cast throw.
            EventBus.getDefault().post(new ChannelSyncEvent((String) msg.obj));
        }
    }
}
