package com.eldetor.pro.emoji;

/**
 * One catalogue entry: the asset file of the picture (under assets/emoji/) and the code the
 * catalogue gives it. The file name is the hex of the emoji's code points, joined by '-' for
 * flags, e.g. "1f604.png" or "1f1ef-1f1f5.png".
 */
final class EmojiItem {
	final String fileName;
	final int code;

	EmojiItem(String fileName, int code) {
		this.fileName = fileName;
		this.code = code;
	}
}
