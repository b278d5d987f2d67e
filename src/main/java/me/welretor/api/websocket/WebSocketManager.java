/*
 * Keeps one WebSocket connection to a fixed server URI and turns it into subscriptions and app
 * events. While the socket is not open, requests passed to subscribe are stacked, and a new client
 * is built, given a TLS socket and connected. On open, the manager marks the state open, posts an
 * opened event, sends the user token and then replays the stacked requests. Incoming JSON with
 * both UserId and RoomId is passed as a room id to a main-looper handler, while close and error
 * callbacks update the state and post matching EventBus events.
 */
package me.welretor.api.websocket;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Stack;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import me.welretor.StateManager;
import me.welretor.events.WebSocketEvent;
import me.welretor.util.DDLog;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.enums.ReadyState;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketManager {

    public enum WebSocketSubscriptionType {CHAT, USER, NONE}

    /**
     * Single shared instance; getInstance builds it once, so the URI and context passed on later
     * calls are ignored.
     */
    private static WebSocketManager mInstance;
    private WebSocketClient mWebSocket;
    /**
     * Set only by the client callbacks for open, close and error; it is null until the first
     * callback, which subscribe treats as not open.
     */
    private WebSocketState mSocketState;
    private static String WEB_SOCKET_MANAGER_TAG = "WebSocketManager";
    private ChannelSyncHandler mChannelSyncHandler;
    private URI mServerConnectUri;
    /**
     * Requests waiting for an open socket. Being a stack, they are replayed newest first: requests
     * A then B are sent as B then A.
     */
    private Stack<WebSocketRequest> mSubscriptionQueue = new Stack<>();
    /**
     * True between closeSocket and the close callback it causes, so that one close posts no closed
     * event.
     */
    private boolean mInitiatedByClient;
    private Context mContext;

    public enum WebSocketEvents{
        WEB_SOCKET_OPENED,
        WEB_SOCKET_CLOSED,
        WEB_SOCKET_ERROR,
        WEB_SOCKET_NEW_EVENT
    }

    private static enum WebSocketState {
        WEB_SOCKET_OPEN,
        WEB_SOCKET_CLOSE,
        WEB_SOCKET_ERROR
    }

    private WebSocketManager(URI connectUri, Context context) {
        mServerConnectUri = connectUri;
        mContext = context;
        mChannelSyncHandler = new ChannelSyncHandler(Looper.getMainLooper());
    }

    public static WebSocketManager getInstance(URI connectURI, Context context) {
        if(mInstance == null) {
            mInstance = new WebSocketManager(connectURI, context);
        }
        return mInstance;
    }

    public void subscribe(final WebSocketRequest subscribe) {
        if (subscribe == null) {
            DDLog.e("subscribe received a null subscribe element");
            return;
        }

        // While not open, the request waits on the stack and handleOnOpen later replays it. A
        // fresh client is built and connected unless one is still connecting.
        if(mWebSocket == null || mSocketState != WebSocketState.WEB_SOCKET_OPEN) {
            mSubscriptionQueue.push(subscribe);
            // A client still in NOT_YET_CONNECTED is mid-connect and will replay the stack when it
            // opens; any other ready state causes a new client to be built and connected.
            if (mWebSocket == null || mWebSocket.getReadyState() != ReadyState.NOT_YET_CONNECTED) {
                setUpWebSocket();
                mWebSocket.connect();
            }
        }else {
            sendData(subscribe);
        }
    }

    public void closeSocket() {
        if (mWebSocket != null ) {
            mInitiatedByClient = true;
            mSubscriptionQueue.clear();  /// Clears out subscribers so next session they do not auto subscribe
            mWebSocket.close();
            // Drops any room messages still waiting on the main-looper handler.
            mChannelSyncHandler.removeCallbacksAndMessages(null);
        }
    }

    private void handleSocketConnect() {
        // Subscribe the user first, then flush the subscriptions queued while connecting
        WebSocketRequest sub = new WebSocketRequest();
        sub.mType = WebSocketSubscriptionType.USER;
        sendData(sub);
        // Each popped request goes back through subscribe; with the state now open it is sent at
        // once rather than pushed again.
        while(!mSubscriptionQueue.isEmpty()) {
            subscribe(mSubscriptionQueue.pop());
        }
    }

    /**
     * Needs a created client; both callers reach it only after one exists. A request of type NONE
     * sends nothing.
     */
    private void sendData(WebSocketRequest subscribe) {
        if (subscribe.mType == WebSocketSubscriptionType.CHAT) {
            mWebSocket.send("{\"Listen\":" + (int) subscribe.args + "}");
        } else if(subscribe.mType == WebSocketSubscriptionType.USER) {
            mWebSocket.send("{\"Token\":" + StateManager.getUserId(mContext) + "}");
        }
    }

    /**
     * Replaces any previous client; its callbacks only forward to the handle methods below, so all
     * state changes happen there.
     */
    private void setUpWebSocket() {
        mWebSocket = new WebSocketClient(mServerConnectUri, new Draft_6455()) {
            @Override
            public void onOpen(final ServerHandshake handshakedata) {
                handleOnOpen();
            }

            @Override
            public void onMessage(String message) {
                handleOnMessage(message);
            }


            @Override
            public void onClose(int code, String reason, boolean remote) {
                handleOnClose();
            }

            @Override
            public void onError(Exception ex) {
                DDLog.e(WEB_SOCKET_MANAGER_TAG, ex.toString(), ex);
                handleOnError();
            }
        };

        // The socket is set here, before subscribe calls connect.
        setUpSSLFactory();
    }

    /**
     * Only messages naming both a user and a room are acted on; all others are dropped after the
     * new-event post.
     */
    private void socketMessageRouter(JSONObject message) {
        if (message.has("UserId") && message.has("RoomId")) {
            String roomId = "";
            try {
                roomId = message.getString("RoomId");
            } catch (Exception e) {
                DDLog.e(WEB_SOCKET_MANAGER_TAG, e.toString(), e);
            }
            // The room id goes to the main-looper handler as CHANNEL_NEWS; on a parse failure an
            // empty string is still sent.
            final Message msg = new Message();
            msg.what = ChannelSyncHandler.CHANNEL_NEWS;
            msg.obj = roomId;
            mChannelSyncHandler.sendMessage(msg);
        }
    }

    private void handleOnMessage(String message) {
        // Every text frame posts a new-event notice first, even one that is not valid JSON.
        EventBus.getDefault().post(new WebSocketEvent(WebSocketEvents.WEB_SOCKET_NEW_EVENT));
        try {
            final JSONObject messageObj = new JSONObject(message);
            socketMessageRouter(messageObj);
        } catch (JSONException e){
            DDLog.e(WEB_SOCKET_MANAGER_TAG, e.toString(), e);
        }
    }

    private void handleOnClose() {
        mSocketState = WebSocketState.WEB_SOCKET_CLOSE;
        // A close requested through closeSocket consumes the flag and stays silent; any other
        // close is announced.
        if(!mInitiatedByClient) {
            EventBus.getDefault().post(new WebSocketEvent(WebSocketEvents.WEB_SOCKET_CLOSED));
        }else {
            mInitiatedByClient = false;
        }
    }

    private void handleOnError() {
        mSocketState = WebSocketState.WEB_SOCKET_ERROR;
        EventBus.getDefault().post(new WebSocketEvent(WebSocketEvents.WEB_SOCKET_ERROR));
    }

    private void setUpSSLFactory(){
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make the context use the
            // platform defaults.
            sslContext.init(null, null, null);

            SSLSocketFactory factory = sslContext.getSocketFactory();

            mWebSocket.setSocket(factory.createSocket());
        } catch (NoSuchAlgorithmException| KeyManagementException | IOException e) {
            DDLog.e(WEB_SOCKET_MANAGER_TAG, e.toString(), e);
        }
    }

    /**
     * Order matters: the state must read open before the replay, or each replayed subscribe would
     * stack itself again and build another client.
     */
    private void handleOnOpen() {
        mSocketState = WebSocketState.WEB_SOCKET_OPEN;
        EventBus.getDefault().post(new WebSocketEvent(WebSocketEvents.WEB_SOCKET_OPENED));
        handleSocketConnect();
    }
}
