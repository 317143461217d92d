/*
 * Deletes one album photo on the server with a POST keyed by its id, showing a progress dialog on
 * the given activity while the request runs. Reply, network error and auth failure all end in one
 * handler that dismisses the dialog. On success the handler edits the adapter's own list in place
 * and refreshes the grid; on failure it shows a toast.
 */
package com.belvilor.android.general_video.live.selfmedia.task;

import android.app.ProgressDialog;
import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.dialog.MProgressDialog;
import com.belvilor.android.general_video.live.selfmedia.adapter.PersonalPhotoAdapter;
import com.belvilor.android.general_video.live.selfmedia.model.PhotoAlbum;
import com.belvilor.android.general_video.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册: deletes one photo on the server, then takes it out of the grid.
 */
public class PhotoAlbumTask {

    public void deletePhoto(final BaseActivity activity, final PhotoAlbum photoAlbum, final PersonalPhotoAdapter adapter, final String refer) {
        final ProgressDialog pd = MProgressDialog.dialog(activity, "正在删除...");
        new StringRequestWrapper() {

            @Override
            protected void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // A missing "success" key reads as false, so such a reply counts as a failure,
                    // as does a reply that fails to parse.
                    dismissDialog(obj.optBoolean("success"), obj.optString("msg"));
                } catch (JSONException e) {
                    LogUtil.e(e);
                    dismissDialog(false, "");
                }
            }

            @Override
            protected void onError(int errorCode, VolleyError error) {
                dismissDialog(false, "");
            }

            @Override
            protected void onAuthFailure(int errorCode) {
                dismissDialog(false, "");
            }

            private void dismissDialog(boolean success, String err) {
                // Once the activity is finishing, the dialog is left alone.
                if (pd != null && !activity.isFinishing()) {
                    pd.dismiss();
                }
                if (success) {
                    // PhotoAlbum does not override equals, so this removes that very instance from
                    // the list; a different object with the same id would not match.
                    adapter.getList().remove(photoAlbum);
                    // 满了的相册没有添加格: 删掉一张就又能添加
                    if (!"add".equals(adapter.getList().get(adapter.getList().size() - 1).type)) {
                        // Example: a full grid [p1, p2, p3] loses p2 and becomes [p1, p3]; its
                        // last cell is a photo, so an "add" cell is appended. When the list
                        // already ends with "add", nothing is added.
                        adapter.getList().add(new PhotoAlbum("add"));
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    CommonUtil.showToast(StringUtil.isNotNull(err) ? err : "删除失败,请重试");
                }
            }

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().DELETE_PHOTO;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = new ArrayMap<>();
                // The server gets only the photo id, the refer and the shared public parameters.
                params.put("photoId", photoAlbum.id);
                params.put("refer", refer);
                PostParams.generalPubParams(params);
                return params;
            }
        }.start(1);
    }
}
