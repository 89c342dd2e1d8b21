// Stand-in for the com.tencent.could.component.common.ai library: answers of ClipPhotoHolder.
package com.tencent.could.component.common.ai.clipphoto;

import android.net.Uri;

public interface ClipPhotoEventListener {
    void onGetBase64Image(String imageBase64);

    void onGetImageUri(Uri imageUri);

    void onError(String errorMsg);
}
