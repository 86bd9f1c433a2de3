/*
 * Declares an empty HttpUtils class with no fields or methods.
 */
package com.mivelio.qianshiye.http;

public class HttpUtils {
}
