/*
 * Locates and loads the show's Spine files under FileHelper's show directory, laid out as
 * action/<actionId>/, role/<roleId>/ and dress/<dressId>/. Static checks test whether the needed
 * files exist; the instance loaders read skeleton JSON scaled by the screen density given to the
 * constructor, using a texture atlas when one is present and an attachment loader that creates
 * nothing otherwise. Static parsers read config.json for an action's animation name or a role's
 * seven default dress ids, and Character uses them before skinning and playing. Helpers also set
 * animation mixes and load single textures.
 */
package com.belvilor.android.general_video.waqushow.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.Skin;
import com.belvilor.android.general_video.waqushow.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.PathAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaquShowAsset {

	/**
	 * Screen density; every skeleton loader scales by this times 2/5.
	 */
	private float mDensity = 1f;

	public WaquShowAsset(float density) {
		mDensity = density;
	}

	// ============ ASSETS LOADING ============
	final class EmptyAttachmentLoader implements AttachmentLoader {
		/**
		 * Each factory returns null, so skeleton JSON read with this loader yields bones, slots
		 * and animations but no images; roles and actions without an installed atlas load this
		 * way.
		 */
		@Override
		public RegionAttachment newRegionAttachment(Skin skin, String name, String path) {
			return null;
		}

		@Override
		public MeshAttachment newMeshAttachment(Skin skin, String name, String path) {
			return null;
		}

		@Override
		public BoundingBoxAttachment newBoundingBoxAttachment(Skin skin, String name) {
			return null;
		}

        @Override
        public PathAttachment newPathAttachment(Skin skin, String name) {
            return null;
        }
    }

    /**
     * Checks the action's config.json and the sub-action's action.json, the files needed to read
     * the animation, but not its images.
     */
    public static boolean isActionExist(String subAction, String actionId) {
        String dirPath = FileHelper.getWaquShowDir() + "action" + File.separator + actionId + File.separator;
        File jsonFile = new File(dirPath + "config.json");
        File jsonAtlasFile = new File(dirPath + subAction + File.separator + "action.json");
        return jsonFile.exists() && jsonAtlasFile.exists();
    }

    /**
     * Checks the sub-action's atlas and png; when either is missing, loadActionAssets falls back
     * to the empty loader.
     */
    public static boolean isActionResExist(String subAction, String actionId) {
        String dirPath = FileHelper.getWaquShowDir() + "action" + File.separator + actionId + File.separator;
        File atlasFile = new File(dirPath + subAction + File.separator + "action.atlas");
        File pngFile = new File(dirPath + subAction + File.separator + "action.png");
        return atlasFile.exists() && pngFile.exists();
    }

    /**
     * A role needs both role.json for its skeleton and config.json for its default dress ids.
     */
    public static boolean isRoleExist(String roleId) {
        String dirPath = FileHelper.getWaquShowDir() + "role" + File.separator + roleId + File.separator;
        File jsonFile = new File(dirPath + "role.json");
        File configFile = new File(dirPath + "config.json");
        return jsonFile.exists() && configFile.exists();
    }

    /**
     * A dress counts as installed only when its json, atlas and png are all present; Character
     * checks this before loadDressAssets.
     */
    public static boolean isDressExist(String dressId) {
        String dirPath = FileHelper.getWaquShowDir() + "dress" + File.separator + dressId + File.separator;
        File jsonFile = new File(dirPath + "dress.json");
        File atlasFile = new File(dirPath + "dress.atlas");
        File pngFile = new File(dirPath + "dress.png");
        return jsonFile.exists() && atlasFile.exists() && pngFile.exists();
    }

	public SkeletonData loadActionAssets(String actionId, String subAction) {
        SkeletonData skeletonData = null;
        String dirPath = FileHelper.getWaquShowDir() + "action" + File.separator + actionId + File.separator;
        SkeletonJson skeletonJson;
        // Textured actions read their attachments from the atlas; otherwise the skeleton loads
        // without images.
        if (isActionResExist(subAction, actionId)) {
            TextureAtlas atlas = new TextureAtlas(Gdx.files.absolute(dirPath + subAction + File.separator + "action.atlas"));
            skeletonJson = new SkeletonJson(atlas);
        } else {
            skeletonJson = new SkeletonJson(new EmptyAttachmentLoader());
        }

        // 按屏幕密度缩放骨骼
        skeletonJson.setScale(mDensity * 2f / 5f);
		// Reads action.json directly, so an action whose json is absent fails here rather than
		// returning null.
		skeletonData = skeletonJson.readSkeletonData(Gdx.files.absolute(dirPath + subAction + File.separator + "action.json"));
		return skeletonData;
	}

	/**
	 * Expects dress.atlas and dress.json to exist, so callers check isDressExist first.
	 */
	public SkeletonData loadDressAssets(String dressId) {
		SkeletonData skeletonData;
		String dirPath = FileHelper.getWaquShowDir() + "dress" + File.separator + dressId + File.separator + "dress";

		TextureAtlas atlas = new TextureAtlas(Gdx.files.absolute(dirPath + ".atlas"));
		SkeletonJson skeletonJson = new SkeletonJson(atlas);
        // 按屏幕密度缩放骨骼
        skeletonJson.setScale(mDensity * 2f / 5f);
		skeletonData = null == Gdx.files.absolute(dirPath + ".json") ? null : skeletonJson.readSkeletonData(Gdx.files.absolute(dirPath + ".json"));

		return skeletonData;
	}

    /**
     * @param roleId 角色配置ID
     */
    public SkeletonData loadRoleAssets(String roleId) {
        SkeletonJson sj = new SkeletonJson(new EmptyAttachmentLoader());
        // Density 3 gives scale 1.2, density 2.5 gives 1.0 and density 2 gives 0.8.
        sj.setScale(mDensity * 2f / 5f);
        SkeletonData skeletonData = sj.readSkeletonData(Gdx.files.absolute(FileHelper.getWaquShowDir() + "role" + File.separator + roleId + File.separator + "role.json"));
        return skeletonData;
    }

    /**
     * Joins the lines of <type>/<srcId>/config.json with no separators; the JSON parsers below
     * tolerate the dropped newlines.
     */
    private static String parseConfig(String type, String srcId) {
        String content = null;
        File file = new File(FileHelper.getWaquShowDir() + type + File.separator + srcId + File.separator + "config.json");
        if (file.exists()) {
            StringBuilder result = new StringBuilder();
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                String s;
                while ((s = br.readLine()) != null) {
                    result.append(s);
                }
                return result.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Null when the file is missing or reading it fails.
        return content;
    }

    /**
     * 读取动作名称
     */
    public static String parseAnimationName(String actionId) {
        String name;
        String content = parseConfig("action", actionId);
        if (StringUtil.isNull(content)) {
            return null;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {
            return null;
        }
        // optString returns an empty string when "name" is absent.
        name = json.optString("name");
        return name;
    }

    /**
     * 读取角色穿戴DressId
     */
    public static int[] parseRoleDressIds(String roleId) {
        int[] ids = null;
        String content = parseConfig("role", roleId);
        if (StringUtil.isNull(content)) {
            return ids;
        }
        try {
            JSONObject json = new JSONObject(content);
            JSONArray array = json.optJSONArray("dressIds");
            // Anything other than exactly seven entries yields null, matching the seven dress
            // slots Character expects.
            if (array == null || array.length() != 7) {
                return ids;
            }
            ids = new int[7];
            for (int i = 0; i < 7; ++i) {
                // A non-numeric entry throws JSONException, and the whole result becomes null.
                ids[i] = array.getInt(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ids = null;
        }
        return ids;
    }

    /**
     * 读取动作名称
     */
    public static String parseAnimNameFromAsset(String fileName) {
        // Reads a JSON file bundled in the app's assets rather than the download directory and
        // returns its "name" field, or null on any read or parse error.
        String name = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (InputStream inputStream = WaquApplication.getInstance().getAssets().open(fileName);
                 BufferedInputStream bis = new BufferedInputStream(inputStream)) {
                byte[] array = new byte[512];
                int length;
                while ((length = bis.read(array)) != -1) {
                    bos.write(array, 0, length);
                }
            }
            // The bytes are decoded with the platform's default charset.
            JSONObject json = new JSONObject(bos.toString());
            name = json.optString("name");
        } catch (IOException | JSONException e) {
            LogUtil.e(e);
            name = null;
        }
        return name;
    }

	/**
	 * Looks both animations up by name; a name missing from the skeleton data makes the call do
	 * nothing.
	 */
	public static void setMix(AnimationStateData animationStateData, String from, String to, float duration) {
		Animation fromAnimation = animationStateData.getSkeletonData().findAnimation(from);
		Animation toAnimation = animationStateData.getSkeletonData().findAnimation(to);
		setMix(animationStateData, fromAnimation, toAnimation, duration);
	}

	public static void setMix(AnimationStateData animationStateData, Animation from, Animation to, float duration) {
		if (from == null || to == null)
			return;
		animationStateData.setMix(from, to, duration);
	}

	public static TextureRegion loadRegion(String imagePath) {
		// A path-only Texture resolves through libGDX's internal files; Nearest applies when
		// shrinking, Linear when enlarging.
		Texture texture = new Texture(imagePath);
		texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);
		return new TextureRegion(texture);
	}
}
