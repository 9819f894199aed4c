/*
 * Callback contract that receives the int position of a selected emoji.
 */
package com.eldetor.pro.emoji;

interface OnEmojiSelectedListener {

    public abstract void onEmojiSelected(int position);
}
