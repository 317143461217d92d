/*
 * Spine attachment loader that redeclares the four factories for region, mesh, bounding-box and
 * path attachments, each given the skin and attachment name, plus an image path for regions and
 * meshes. WaquShowAsset's EmptyAttachmentLoader implements it by returning null from each.
 */
package com.belvilor.android.general_video.waqushow.spine.attachments;

import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.PathAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

/** The interface to implement for setting the attachments that are part of a {@link Skin}. */
public interface AttachmentLoader extends com.esotericsoftware.spine.attachments.AttachmentLoader {
	public RegionAttachment newRegionAttachment (Skin skin, String name, String path);

	public MeshAttachment newMeshAttachment (Skin skin, String name, String path);

	public BoundingBoxAttachment newBoundingBoxAttachment (Skin skin, String name);

	public PathAttachment newPathAttachment (Skin skin, String name);
}
