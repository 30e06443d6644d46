package app.contacts

/** The shelf a built-in sticker is shown on: face stickers, animals or icons. */
enum class StickerKind { STICKER, ANIMAL, ICON }
