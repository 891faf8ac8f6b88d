/*
 * Turns one formula side into a tree of Expr nodes. parse reads a first term, then one operator
 * and one more term at a time, wrapping the tree built so far as the left child. Nothing is
 * computed until value() is called on the root.
 */
package fr.lorvazo.arithmetis.expr;

/**
 * Reads one side of a formula, such as "12+-3-4". Grammar:
 * expr := term (('+' | '-') term)*, term := ['+' | '-'] digit+.
 * Any other text, including "", throws IllegalArgumentException (NumberFormatException for a
 * missing or bad number).
 */
public class Parser {
    private final String text;
    /**
     * Index of the next unread character, shared by parse and term; term moves it past a sign and
     * digits.
     */
    private int pos;

    private Parser(String text) {
        this.text = text;
    }

    public static Expr parse(String text) {
        Parser p = new Parser(text);
        // Building left to right makes the operators left-associative: "5-3-1" becomes (5-3)-1,
        // which is 1, not 3.
        Expr e = p.term();
        while (p.pos < text.length()) {
            char op = text.charAt(p.pos++);
            final Expr l = e, r = p.term();
            if (op == '+') {
                e = new Expr() {
                    @Override
                    public long value() {
                        return l.value() + r.value();
                    }
                };
            } else if (op == '-') {
                e = new Expr() {
                    @Override
                    public long value() {
                        return l.value() - r.value();
                    }
                };
            } else {
                throw new IllegalArgumentException("unexpected '" + op + "' in " + text);
            }
        }
        return e;
    }

    private Expr term() {
        boolean neg = false;
        // A sign is read only where a term starts, so "2+-3" is 2 plus -3, giving -1.
        if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
            neg = text.charAt(pos++) == '-';
        }
        int start = pos;
        while (pos < text.length() && text.charAt(pos) >= '0' && text.charAt(pos) <= '9') {
            pos++;
        }
        // An empty number throws here.
        long n = Long.parseLong(text.substring(start, pos));
        final long signed = neg ? -n : n;
        return new Expr() {
            @Override
            public long value() {
                return signed;
            }
        };
    }
}
