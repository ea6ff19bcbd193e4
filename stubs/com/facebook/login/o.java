// Stand-in for com.facebook.login.LoginResult (Facebook Android SDK 4.x, shrunk name o).
package com.facebook.login;

public class o {
}
