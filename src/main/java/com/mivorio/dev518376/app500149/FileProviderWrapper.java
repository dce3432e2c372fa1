/*
 * Reuses the support FileProvider unchanged under a class of its own.
 */
package com.mivorio.dev518376.app500149;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
	// Intentionally left blank
}
