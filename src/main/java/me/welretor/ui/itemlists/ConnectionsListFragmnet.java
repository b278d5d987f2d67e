package me.welretor.ui.itemlists;

/**
 * Listed in NetworkModule's injects; nothing else in this build uses it.
 */
public class ConnectionsListFragmnet {
}
