/*
 * One column condition in a query: a column name and value, a predicate, and the operator joining
 * it to the previous part. Defaults are equality and AND; EQUALS and OP_AND share the value 1 but
 * are read from different fields.
 */
package com.belnovio.partnersdk.utilities.database;

public class QueryCriteriaPart {
    public static final int EQUALS = 1;

    public static final int OP_AND = 1;
    public static final int OP_OR = 2;

    private int predicate = EQUALS;
    private int operator = OP_AND;
    private NameValuePair nameValue;

    public int getPredicate() {
        return predicate;
    }

    public void setPredicate(int predicate) {
        this.predicate = predicate;
    }

    public int getOperator() {
        return operator;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public NameValuePair getNameValue() {
        return nameValue;
    }

    public void setNameValue(NameValuePair nameValue) {
        this.nameValue = nameValue;
    }
}
