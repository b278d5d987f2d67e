package me.welretor.ui.itemlists;

/**
 * Listed in NetworkModule's injects; no job of this build uses it.
 */
public class ConnectionsListFragmnet {
}
