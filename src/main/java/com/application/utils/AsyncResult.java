/*
 * Wraps one value of any type so OnResultListener.onResult can receive it.
 */
package com.application.utils;

/**
 * The value a dialog or task hands back to its OnResultListener.
 */
public class AsyncResult<T> {

	private final T result;

	public AsyncResult(T result) {
		this.result = result;
	}

	public T getResult() {
		return result;
	}
}
