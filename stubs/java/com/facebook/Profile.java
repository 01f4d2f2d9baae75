package com.facebook;

/**
 * A stand-in for the Facebook SDK's Profile: the signed-in profile, kept in memory (none until a
 * sign-in).
 */
public class Profile {

    private static volatile Profile currentProfile;

    private final String id;
    private final String firstName;
    private final String lastName;

    public Profile(String id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return firstName + " " + lastName;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }
}
