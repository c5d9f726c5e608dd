package com.torbevex.utils

/** A link inside a text: the words [text] shown in [color]; a tap runs [onClick] (ApiResultHandler.setClickableSpans). */
class ClickableSpanItem(val text: String, val color: Int, val onClick: () -> Unit)
