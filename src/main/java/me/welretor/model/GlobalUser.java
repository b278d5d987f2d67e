package me.welretor.model;

/**
 * The signed-in account as the identity service returns it: the user and the name it signs in with.
 */
public class GlobalUser extends User {

    private static final long serialVersionUID = 1L;

    /**
     * Filled in from JSON; the User fields come with it by inheritance.
     */
    private String username;

    public String getUsername() {
        return username;
    }
}
