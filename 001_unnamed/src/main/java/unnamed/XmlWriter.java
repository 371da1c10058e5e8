/*
 * Streaming XML writer over the character stream chosen by setOutput. startTag writes '<name' and
 * leaves the tag open for attributes. The next startTag, text or writeInt closes it with '>',
 * while endTag closes it as '/>'. Open tag names sit on a growable stack indexed by depth, which
 * endTag uses for the matching close tag. Special characters become entities, and non-ASCII
 * characters stay literal only for encodings starting with utf.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public final class XmlWriter {

	/**
	 * True only when the encoding passed to setOutput starts with utf, ignoring case; otherwise
	 * characters from 127 up become numeric references.
	 */
	private boolean utf8;

	public Writer out;

	private String encoding;

	/**
	 * Set from startTag until something writes its closing '>'; the attribute methods throw unless
	 * it is set.
	 */
	private boolean tagOpen;

	public int depth;

	private String[] tagStack = new String[16];

	/* This is used to convert integers to text without "new" */
	private StringBuffer numberBuffer = new StringBuffer(11);

	/*
	 * This is used to store the conversion without the need of an additional
	 * allocation
	 */
	private char[] numberChars = new char[11];

	/*
	 * Closes a pending start tag, as an empty element when requested
	 */
	private final void closeStartTag(boolean paramBoolean)
			throws IOException {
		if (!tagOpen) {
			return;
		}

		tagOpen = false;
		if (paramBoolean) {
			out.write(47); /* '/' */
		}
		out.write(62); /* '>' */
	}

	/**
	 * paramInt is the quote that encloses an attribute value, or -1 for element text, and only
	 * that quote is escaped. Tab, newline and carriage return stay literal in text but become
	 * numeric references inside attributes.
	 */
	private final void writeEscaped(String paramString,
			int paramInt) throws IOException {
		for (int i = 0; i < paramString.length(); i++) {
			char c = paramString.charAt(i);
			switch (c) {
			case 38:
				out.write("&amp;");
				break;
			case 60:
				out.write("&lt;");
				break;
			case 62:
				out.write("&gt;");
				break;
			case 34:
			case 39:
				// A quote that differs from the enclosing one falls through to the default branch
				// and is written as is.
				if (c == paramInt) {
					out.write(c == '"' ? "&quot;" : "&apos;");
					break;
				}
			default:
				// Characters below space, '@', and, when utf8 is false, anything from 127 up
				// become decimal references; for example, 'é' (233) becomes &#233;.
				if ((c < ' ') || (c == '@') || ((c >= '\u007f') && (!utf8))) {
					out.write("&#");
					out.write(String.valueOf((int) c));
					out.write(';');

					break;
				}
				out.write(c);
				break;
			case 9:
			case 10:
			case 13:
				if (paramInt == -1) {
					out.write(c);
				} else {
					out.write(new StringBuffer().append("&#").append((int) c)
							.append(';').toString());
				}
			}

		}
	}

	public final void setOutput(OutputStream paramOutputStream, String paramString)
			throws UnsupportedEncodingException {
		if (paramOutputStream == null) {
			throw new IllegalArgumentException();
		}

		// A null encoding uses the platform default for the writer and leaves encoding null, so
		// writeDeclaration leaves it out.
		Writer localWriter = paramString == null ? new OutputStreamWriter(
				paramOutputStream) : new OutputStreamWriter(paramOutputStream,
				paramString);

		XmlWriter localXmlWriter = this;

		localXmlWriter.out = localWriter;
		localXmlWriter.tagOpen = false;
		localXmlWriter.depth = 0;

		localXmlWriter.utf8 = false;
		encoding = paramString;
		// Example: 'UTF-8' or 'utf-16' set utf8 to true, while 'ISO-8859-1' leaves it false.
		if ((paramString == null)
				|| (!paramString.toLowerCase().startsWith("utf"))) {
			return;
		}

		localXmlWriter.utf8 = true;
	}

	/**
	 * Writes the version and, when setOutput was given an encoding, that encoding, both in single
	 * quotes.
	 */
	public final void writeDeclaration(String paramString,
			Boolean paramBoolean) throws IOException {
		out.write("<?xml version='1.0' ");

		if (encoding != null) {
			out.write("encoding='");
			out.write(encoding);
			out.write("' ");
		}

		out.write("?>");
	}

	public final void startTag(String paramString) throws IOException {
		closeStartTag(false);

		// A full stack doubles, so the seventeenth open tag grows it from 16 to 32 slots.
		if (depth == tagStack.length) {
			String[] grown = new String[depth * 2];
			System.arraycopy(tagStack, 0, grown, 0, depth);
			tagStack = grown;
		}
		tagStack[(depth++)] = paramString;

		out.write(60); /* '<' */
		out.write(paramString);

		tagOpen = true;
	}

	public final void attribute(String paramString1, String paramString2)
			throws IOException {
		if (!tagOpen) {
			throw new IllegalArgumentException();
		}

		out.write(32); /* ' ' */

		out.write(paramString1);
		out.write(61); /* '=' */

		/*
		 * Determines whether to enclose the value in quotes or in apostrophes
		 */
		int i = paramString2.indexOf(34) == -1 ? 34 : 39;
		// Double quotes are used unless the value contains one, in which case apostrophes are
		// used. For example, say "hi" is written as 'say "hi"', and any apostrophe inside becomes
		// &apos;.
		out.write(i);

		writeEscaped(paramString2, i);

		out.write(i);
	}

	public final void attribute(String paramString, int paramInt)
			throws IOException {
		attributeInt(paramString, paramInt);
	}

	/**
	 * Digits need no escaping, so the value goes straight into double quotes through the shared
	 * digit buffer.
	 */
	public final void attributeInt(String paramString,
			int paramInt) throws IOException {
		if (!tagOpen) {
			throw new IllegalArgumentException();
		}

		out.write(32); /* ' ' */

		out.write(paramString);
		out.write(61); /* '=' */

		out.write(34); /* '"' */
		writeIntDigits(paramInt);

		out.write(34); /* '"' */
	}

	public final void attributeBool(String paramString,
			boolean paramBoolean) throws IOException {
		if (!tagOpen) {
			throw new IllegalArgumentException();
		}

		out.write(32); /* ' ' */

		out.write(paramString);
		out.write(61); /* '=' */

		out.write(34); /* '"' */
		out.write(String.valueOf(paramBoolean));
		out.write(34); /* '"' */
	}

	public final void endTag() throws IOException {
		// depth is decremented first so tagStack[depth] names the tag being closed; calling this
		// with no open tag makes the index -1. A start tag that is still open closes as '<name/>'.
		depth -= 1;
		if (tagOpen) {
			closeStartTag(true);
			return;
		}

		out.write("</");
		out.write(tagStack[depth]);
		out.write(62); /* '>' */
	}

	public final void endNamedTag(String paramString)
			throws IOException {
		// The name must match the innermost open tag. A mismatch throws IllegalArgumentException
		// and leaves depth unchanged.
		if (!tagStack[(depth - 1)].equals(paramString)) {
			throw new IllegalArgumentException();
		}

		endTag();
	}

	public final void text(String paramString) throws IOException {
		closeStartTag(false);
		writeEscaped(paramString, -1);
	}

	public final void writeInt(int paramInt) throws IOException {
		closeStartTag(false);
		writeIntDigits(paramInt);
	}

	/**
	 * append(int) produces the decimal text, and copying it into the fixed char array avoids
	 * creating a String. Eleven chars fit the longest int, -2147483648.
	 */
	private void writeIntDigits(int paramInt) throws IOException {
		numberBuffer.setLength(0);

		numberBuffer.append(paramInt);

		int i = numberBuffer.length();
		numberBuffer.getChars(0, i, numberChars, 0);

		out.write(numberChars, 0, i);
	}

}
