/*
 * A Reader over one String that tracks a read position, supports mark and reset, and drops its
 * text reference when the end is reached, skipped to or the reader is closed.
 */
package unnamed;

import java.io.Reader;

public final class StringCharReader extends Reader {

		private String text;
		private final String source;
		private int pos;
		private int length;
		private int markPos;
	
		public StringCharReader(String text) {
			super();
			this.text = text;
			this.source = text;
			this.markPos = this.pos = 0;
			this.length = text.length();
		}
	
		public int read(char[] cbuf, int off, int len) {
			// Once the text is dropped, reads return -1 until reset restores it.
			if (text == null || pos >= length) return -1;
			int toRead = Math.min(len, length-pos);
			text.getChars(pos, pos + toRead, cbuf, off);
			pos += toRead;
			if (pos == length) text = null;
			return toRead;
		}
		
		public int read() {
			if (text == null || pos >= length) return -1;
			char c = text.charAt(pos);
			pos++;
			if (pos == length) {
				text = null;
			}
			return c;
		}
	
		public long skip(long n) {
			if (n < 0) throw new IllegalArgumentException();
			// Skips at most to the end; a larger n returns only the count actually skipped.
			long toRead = Math.min(n, length-pos);
			pos += toRead;
			if (pos == length) {
				close();
			}
			return toRead;
		}
	
		public void close() {
			this.text = null;
		}
	
		public boolean ready() {
			return true;
		}
	
		public boolean markSupported() {
			return true;
		}
	
		public void mark(int readAheadLimit) {
			markPos = pos;
		}
	
		/**
		 * Brings back the source text even after end or close, so reading resumes from the mark;
		 * the mark then returns to 0, so a second reset without a new mark rewinds to the start.
		 */
		public void reset() {
			pos = markPos;
			text = source;
			markPos = 0;
		}
	
	}
