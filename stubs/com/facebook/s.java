// Stand-in for com.facebook.GraphResponse (Facebook Android SDK 4.x, shrunk name s).
package com.facebook;

public class s {
}
