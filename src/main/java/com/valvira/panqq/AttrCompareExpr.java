package com.valvira.panqq;

/** Predicate comparing an attribute with a string, [@name<op>'value']. */
public abstract class AttrCompareExpr extends AttrExpr {
	private final String value;

	AttrCompareExpr(String name, String value) {
		super(name);
		this.value = value;
	}

	protected String describe(String op) {
		return new StringBuffer().append("[").append(super.toString()).append(op).append("'").append(value).append("']").toString();
	}
}
