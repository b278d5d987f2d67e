/*
 * Immutable holder of one web socket event value, set in the constructor and read back through
 * getEvent.
 */
package me.welretor.events;

import me.welretor.api.websocket.WebSocketManager;

public class WebSocketEvent {

    private final WebSocketManager.WebSocketEvents mEvent;

    public WebSocketEvent(WebSocketManager.WebSocketEvents event) {
        mEvent = event;
    }

    public WebSocketManager.WebSocketEvents getEvent() {
        return mEvent;
    }
}
