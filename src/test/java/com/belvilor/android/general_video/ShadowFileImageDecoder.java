package com.belvilor.android.general_video;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/** Robolectric's legacy decoder has no SDK 35 form of the file decoder (it got a length): it decodes the file's bytes. */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ShadowFileImageDecoder extends ShadowImageDecoder {
	@Implementation
	protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) throws IOException {
		byte[] bytes = new FileInputStream(fd).readAllBytes();
		return nCreate(bytes, 0, bytes.length, preferAnimation, src);
	}
}
