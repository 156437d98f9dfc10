package com.valvira.panqq;

import java.io.IOException;
import java.io.Writer;

/** Node of a parsed XML document: caches its hash and escapes text for output. */
public abstract class Node {
	private int hash;

	protected abstract int computeHash();

	/** Writes the node as plain text. */
	abstract void toString(Writer writer) throws IOException;

	/** Writes the node as XML. */
	abstract void toXml(Writer writer) throws IOException;

	/** Called when the content changed: drops the cached hash. */
	void invalidate() {
		hash = 0;
	}

	@Override
	public int hashCode() {
		if (hash == 0) {
			hash = computeHash();
		}
		return hash;
	}

	/** Writes text with the XML special characters and non-ASCII characters as entities. */
	static void escape(Writer writer, String text) throws IOException {
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String entity;
			if (c >= 128) {
				entity = "&#" + (int) c + ";";
			} else {
				switch (c) {
					case '<':
						entity = "&lt;";
						break;
					case '>':
						entity = "&gt;";
						break;
					case '&':
						entity = "&amp;";
						break;
					case '"':
						entity = "&quot;";
						break;
					case '\'':
						entity = "&#39;";
						break;
					default:
						continue;
				}
			}
			writer.write(text, start, i - start);
			writer.write(entity);
			start = i + 1;
		}
		writer.write(text, start, text.length() - start);
	}
}
