package me.welretor.api.websocket;

/**
 * One subscription sent over the chat socket: its type and, for CHAT, the room id (an Integer).
 */
public class WebSocketRequest {

    /**
     * NONE until a type is set; args is then read according to the type.
     */
    public WebSocketManager.WebSocketSubscriptionType mType = WebSocketManager.WebSocketSubscriptionType.NONE;
    public Object args;
}
