// Replacement for the HTTP part of xUtils 2, written for this project; not the real library.
package com.lidroid.xutils.exception;

/**
 * xUtils 2 also has constructors taking a message alone, a code alone or a code with a cause. Only
 * these two exist here.
 */
public class HttpException extends Exception {

    private final int exceptionCode;

    /** An HTTP error: code is the response status. */
    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    /** A transport error (no HTTP status): the code is 0. */
    public HttpException(Throwable cause) {
        super(cause);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
