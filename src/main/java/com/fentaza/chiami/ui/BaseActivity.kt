package com.fentaza.chiami.ui

import androidx.appcompat.app.AppCompatActivity

/** The base of every Chiami screen. */
open class BaseActivity : AppCompatActivity()
