/*
 * Spine attachment kinds; values caches the array once, avoiding repeated values() copies.
 */
package com.belvilor.android.general_video.waqushow.spine.attachments;

public enum AttachmentType {
	region, boundingbox, mesh, linkedmesh, path;

	public static AttachmentType[] values = values();
}
