package se.pridatro.market.v2.com.sweb.requests.list.enums;

/**
 * What an app runs on: an installed Android package, or an HTML5 game opened from a URL.
 */
public enum ClientPlatform {
    ANDROID,
    HTML5
}
