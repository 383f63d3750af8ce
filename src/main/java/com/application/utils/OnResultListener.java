/*
 * Single-method callback: onResult receives the finished work's value wrapped in an AsyncResult.
 */
package com.application.utils;

public interface OnResultListener<T> {

	void onResult(AsyncResult<T> result);
}
