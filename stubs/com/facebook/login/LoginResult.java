// Stand-in for com.facebook.login.LoginResult (Facebook Android SDK 4.x).
package com.facebook.login;

public class LoginResult {
}
