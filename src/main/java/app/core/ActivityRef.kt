package app.core

import androidx.appcompat.app.AppCompatActivity

/** A screen passed to the stores and helpers that need an activity's context. */
typealias ActivityRef = AppCompatActivity
