// Stand-in for com.facebook.FacebookException (Facebook Android SDK 4.x, shrunk name i).
package com.facebook;

public class i extends RuntimeException {
}
