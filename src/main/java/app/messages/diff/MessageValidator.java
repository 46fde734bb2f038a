package app.messages.diff;

import app.util.StringUtils;

import emoji.EmojiParser;
import emoji.EmojiSupport;

public abstract class MessageValidator
{
	/**
	 * Check if a single text message is valid: it must not be empty, it cannot contain more than 3 emoji
	 * and its emoji, with variation selectors stripped, must be sendable.
	 */
	public static boolean isValid( String message )
	{
		//at least one
		boolean valid = ! StringUtils.isEmpty( message );

		//make sure there are no more than 3 emoji
		valid = valid && EmojiParser.extractEmojis( message.toString() ).size() <= 3;

		//make sure we can send that emoji
		valid = valid && EmojiSupport.isSupported( stripVariationSelectors( message ) );

		return valid;
	}

	/**
	 * Drops code points in the VARIATION_SELECTORS block; for example U+2764 U+FE0F becomes
	 * U+2764.
	 */
	private static String stripVariationSelectors(String string) {
		StringBuilder s = new StringBuilder(string.length());
		int i = 0;
		while (i < string.length()) {
			int c = string.codePointAt(i);

			Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
			if (!Character.UnicodeBlock.VARIATION_SELECTORS.equals(block))
				s.appendCodePoint(c);

			// advance by one or two chars, depending on the code point
			i += Character.charCount(c);
		}
		return s.toString();
	}
}
