package me.welretor.events;

/**
 * Posted when the chat socket reports news in a room.
 */
public class ChannelSyncEvent {

    private final String mRoomId;

    /**
     * Immutable: the room id is fixed at construction.
     */
    public ChannelSyncEvent(String roomId) {
        mRoomId = roomId;
    }

    public String getRoomId() {
        return mRoomId;
    }
}
