package me.welretor.model;

/**
 * Something a check-in is tied to, such as a session or a person.
 */
public class CheckInAssociation extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * Filled in only by deserialization; no setters are declared.
     */
    private String type;
    private String name;
}
