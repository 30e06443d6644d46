package app.core

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

/** The photo picker request the app uses: images only. */
object MediaPickRequest {
    fun build(): PickVisualMediaRequest =
        PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly).build()
}
