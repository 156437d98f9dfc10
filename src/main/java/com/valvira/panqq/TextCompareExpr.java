package com.valvira.panqq;

/** Predicate comparing the text of a node with a string, [text()<op>'value']. */
public abstract class TextCompareExpr extends BooleanExpr {
	private final String value;

	TextCompareExpr(String value) {
		this.value = value;
	}

	protected String buildXPath(String op) {
		return new StringBuffer().append("[text()").append(op).append("'").append(value).append("']").toString();
	}
}
