package com.valvira.panqq;

import java.io.IOException;

/** One step of an XPath: a node test (name or @attribute) and an optional [predicate]. */
public class Step {
	private static final int WORD = -3;
	private static final int NUMBER = -2;

	private final boolean descendant;
	private final NodeTest nodeTest;
	private final BooleanExpr predicate;

	/** Parses the step starting at the current token; leaves the token after the step current. */
	Step(XPath xpath, boolean descendant, SimpleStreamTokenizer tok) throws XPathException, IOException {
		this.descendant = descendant;
		if (tok.tokenType == '@') {
			nodeTest = new AttrTest(nextWord(xpath, tok, "after @ in node test"));
		} else if (tok.tokenType == WORD) {
			nodeTest = new ElementTest(tok.stringValue);
		} else {
			throw new XPathException(xpath, "at beginning of step", tok, "'@' or name");
		}
		if (tok.nextToken() == '[') {
			tok.nextToken();
			predicate = parsePredicate(xpath, tok);
			if (tok.tokenType != ']') {
				throw new XPathException(xpath, "after predicate expression", tok, "]");
			}
			tok.nextToken();
		} else {
			predicate = null;
		}
	}

	public boolean isDescendant() {
		return descendant;
	}

	public boolean isAttribute() {
		return nodeTest.isStringValue();
	}

	@Override
	public String toString() {
		return predicate == null ? nodeTest.toString() : nodeTest.toString() + predicate;
	}

	// [n], [@name!='v'], [@name<n], [text()], [text()='v'], [text()!='v']
	private static BooleanExpr parsePredicate(XPath xpath, SimpleStreamTokenizer tok) throws XPathException, IOException {
		if (tok.tokenType == NUMBER) {
			int position = tok.numberValue;
			tok.nextToken();
			return new PositionEqualsExpr(position);
		}
		if (tok.tokenType == '@') {
			String name = nextWord(xpath, tok, "after @");
			switch (tok.nextToken()) {
				case '!':
					return new AttrNotEqualsExpr(name, notEqualsValue(xpath, tok));
				case '<':
					return new AttrLessExpr(name, lessThanValue(xpath, tok));
				default:
					throw new XPathException(xpath, "after @" + name, tok, "!= or <");
			}
		}
		if (tok.tokenType != WORD || !tok.stringValue.equals("text")) {
			throw new XPathException(xpath, "at beginning of expression", tok, "@, number, or text()");
		}
		if (tok.nextToken() != '(' || tok.nextToken() != ')') {
			throw new XPathException(xpath, "after text", tok, "()");
		}
		switch (tok.nextToken()) {
			case '=':
				return new TextEqualsExpr(quoted(xpath, tok, "right hand side of equals"));
			case '!':
				return new TextNotEqualsExpr(notEqualsValue(xpath, tok));
			default:
				return TextExistsExpr.INSTANCE;
		}
	}

	private static String nextWord(XPath xpath, SimpleStreamTokenizer tok, String where) throws XPathException, IOException {
		if (tok.nextToken() != WORD) {
			throw new XPathException(xpath, where, tok, "name");
		}
		return tok.stringValue;
	}

	// the current token is '!': reads "='value'" and moves past it
	private static String notEqualsValue(XPath xpath, SimpleStreamTokenizer tok) throws XPathException, IOException {
		if (tok.nextToken() != '=') {
			throw new XPathException(xpath, "after !", tok, "=");
		}
		return quoted(xpath, tok, "right hand side of !=");
	}

	private static String quoted(XPath xpath, SimpleStreamTokenizer tok, String where) throws XPathException, IOException {
		int type = tok.nextToken();
		if (type != '"' && type != '\'') {
			throw new XPathException(xpath, where, tok, "quoted string");
		}
		String value = tok.stringValue;
		tok.nextToken();
		return value;
	}

	private static int lessThanValue(XPath xpath, SimpleStreamTokenizer tok) throws XPathException, IOException {
		int type = tok.nextToken();
		int value;
		if (type == '"' || type == '\'') {
			value = Integer.parseInt(tok.stringValue);
		} else if (type == NUMBER) {
			value = tok.numberValue;
		} else {
			throw new XPathException(xpath, "right hand side of less-than", tok, "quoted string or number");
		}
		tok.nextToken();
		return value;
	}
}
