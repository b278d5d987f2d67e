package me.welretor.reactsdk;

/**
 * Implemented by the host application: injects the members of an object from its object graph.
 */
public interface GraphInjector {

    /**
     * The host decides what gets injected; the object's members are filled in place.
     */
    void inject(Object object);
}
