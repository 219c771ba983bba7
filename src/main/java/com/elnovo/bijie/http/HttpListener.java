/*
 * Request callbacks: an optional onStart hook, then the body on success or a code and message on
 * failure.
 */
package com.elnovo.bijie.http;

public abstract class HttpListener {

	public void onStart() {
	}

	public abstract void onSuccess(String body);

	public abstract void onFailture(int error_no, String message);
}
