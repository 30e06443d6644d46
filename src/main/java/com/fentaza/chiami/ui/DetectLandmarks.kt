package com.fentaza.chiami.ui

import android.graphics.Bitmap
import app.contacts.AppHelpers

// Looks for face landmarks on the already decoded contact picture.
suspend fun detectLandmarks(real: Bitmap) = AppHelpers.detectFaceLandmarks(real)
