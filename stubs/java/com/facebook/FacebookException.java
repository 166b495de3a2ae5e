// Stand-in for the Facebook SDK's FacebookException: the error type FacebookCallback.onError gets.
package com.facebook;

public class FacebookException extends RuntimeException {
}
