/*
 * Declares an empty utility class with no fields or methods.
 */
package com.elnovo.bijie.common.utils;

public class HttpUtils {

}
