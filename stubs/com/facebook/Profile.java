package com.facebook;

/**
 * Stand-in for the Facebook SDK's profile of the signed-in account: its id and name.
 */
public class Profile {

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
