package me.welretor.views;

/**
 * Tells a list adapter what its rows show.
 */
public interface AdapterConfig {

    /**
     * The implementing adapter decides what its rows change for this flag.
     */
    void setIsUser(boolean isUser);
}
