/*
 * Static entry points for object appending, string replacement and single-character replacement.
 * Each method forwards its arguments unchanged to the matching helper class and returns that
 * helper's result, adding no logic of its own.
 */
package app.text;

import java.io.IOException;

import t5.l_2;

public abstract class TextUtils2 extends TextBase {

	/** Delegates to {@link ObjectAppender#appendTo}. */
	public static void appendTo(Appendable buff, Object obj, l_2 m) throws IOException {
		ObjectAppender.appendTo(buff, obj, m);
	}

	/** Delegates to {@link StringReplacer#replace}. */
	public static String replace(String str, String source, String target, boolean all, int rule, Object context) {
		return StringReplacer.replace(str, source, target, all, rule, context);
	}

	/** Delegates to {@link CharReplacer#replaceChar}. */
	public static String replaceChar(String str, char ch, String replacement, int rule, Object context) {
		return CharReplacer.replaceChar(str, ch, replacement, rule, context);
	}
}
