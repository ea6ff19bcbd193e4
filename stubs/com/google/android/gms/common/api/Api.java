// Stand-in for com.google.android.gms.common.api.Api (Play services base): an API a client is built with.
package com.google.android.gms.common.api;

public final class Api {
}
