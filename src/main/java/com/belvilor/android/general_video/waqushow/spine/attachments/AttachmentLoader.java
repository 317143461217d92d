package com.belvilor.android.general_video.waqushow.spine.attachments;

import com.belvilor.android.general_video.waqushow.spine.Skin;

/** The interface to implement for setting the attachments that are part of a {@link Skin}. */
public interface AttachmentLoader {
	/**
	 * Returning null for an attachment is how WaquShowAsset's empty loader skips every attachment
	 * type.
	 */
	public RegionAttachment newRegionAttachment (Skin skin, String name, String path);

	public MeshAttachment newMeshAttachment (Skin skin, String name, String path);

	public BoundingBoxAttachment newBoundingBoxAttachment (Skin skin, String name);

	public PathAttachment newPathAttachment (Skin skin, String name);
}
