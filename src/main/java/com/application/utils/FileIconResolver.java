/*
 * Holds no state: its constructor takes a Context and keeps nothing.
 */
package com.application.utils;

import android.content.Context;

/**
 * Made once by FileManagerApplication; nothing asks it for an icon yet.
 */
public class FileIconResolver {

	public FileIconResolver(Context context) {
	}
}
