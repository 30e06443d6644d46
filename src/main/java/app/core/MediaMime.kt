package app.core

import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageOnly
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.VisualMediaType

object MediaMime {
    /**
     * Images only give the image MIME pattern; any other type (images and videos) gives null.
     */
    fun mimeTypeOf(input: VisualMediaType): String? = when (input) {
        is ImageOnly -> "image/*"
        else -> null
    }
}
