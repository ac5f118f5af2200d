package com.vanniktech.emoji.ios;

import com.vanniktech.emoji.EmojiProvider;
import com.vanniktech.emoji.emoji.EmojiCategory;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

/**
 * Stand-in for com.vanniktech:emoji-ios's IosEmojiProvider. Maven Central serves emoji-ios only at
 * 0.6.0, which is built on the com.android.support libraries and on emoji 0.6.0's Emoji
 * constructors; the app uses the androidx emoji 0.7.0. This provider hands EmojiManager the
 * categories of emoji-google 0.7.0 (served, same version), so the emoji keyboard and the emoji
 * images in texts work.
 */
public final class IosEmojiProvider implements EmojiProvider {

    private final EmojiProvider categories = new GoogleEmojiProvider();

    @Override
    public EmojiCategory[] getCategories() {
        return categories.getCategories();
    }
}
