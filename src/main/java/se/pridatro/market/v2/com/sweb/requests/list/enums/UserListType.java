package se.pridatro.market.v2.com.sweb.requests.list.enums;

/**
 * Which users a user list holds: CONNECTED = the user's friends.
 */
public enum UserListType {
    CONNECTED
}
