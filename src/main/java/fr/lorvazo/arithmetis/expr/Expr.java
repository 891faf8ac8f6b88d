package fr.lorvazo.arithmetis.expr;

/**
 * A node of a parsed formula side: a signed number, a sum or a difference.
 */
public interface Expr {
    long value();
}
