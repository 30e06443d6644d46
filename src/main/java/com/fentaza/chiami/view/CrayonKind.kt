package com.fentaza.chiami.view

/** The crayons of the funny-face studio: one plain colour, a rainbow pen or a glitter pen. */
enum class CrayonKind { COLOUR, RAINBOW, GLITTER }
