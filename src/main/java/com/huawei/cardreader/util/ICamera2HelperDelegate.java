/*
 * Callbacks through which a Camera2Helper hands its owner image bytes, a refused camera permission
 * or an unmatched preview size.
 */
package com.huawei.cardreader.util;

import android.util.Size;

public interface ICamera2HelperDelegate {
    void onAsyncImageDetected(byte[] imageData, Camera2Helper camera2Helper);

    void onCameraPermissionNotAccepted(Camera2Helper camera2Helper);

    void onImageAvailable(byte[] imageData, Camera2Helper camera2Helper);

    void onTablePreviewSizeUnMatch(Size size);
}
