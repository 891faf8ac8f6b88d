/*
 * Maps token strings to ints and back: numbers keep their own value, while "+", "-" and "=" take
 * codes from 1000 up. It also draws random operators and numbers from two separate generators.
 */
package fr.lorvazo.arithmetis;

import java.util.Random;

public class Token {
    public static final int OP_PLUS = 1000;
    public static final int OP_MINUS = 1001;
    public static final int OP_EQ = 1002;

    private static Random randOps = new Random();
    private static Random randNumbers = new Random();

    public static Boolean isOperation(String val) {
        return "+".equals(val) || "-".equals(val);
    }

    public static int strToTokenValue(String value) {
        int res;
        if("+".equals(value)) {
            res = OP_PLUS;
        } else if("-".equals(value)) {
            res = OP_MINUS;
        } else if("=".equals(value)) {
            res = OP_EQ;
        } else {
            // Any other string is parsed as a number, so text that is not a decimal integer throws
            // NumberFormatException.
            res = Integer.parseInt(value);
        }
        return res;
    }
    public static String tokenValueToStr(int val) {
        String result;
        // -1 means no token and yields null. Other values below 1000, negatives included, print as
        // plain numbers.
        if(val == -1) {
            result = null;
        } else if(val < OP_PLUS) {
            result = ""+val;
        } else {
            if(val == OP_PLUS) {
                result = "+";
            } else if(val == OP_MINUS) {
                result = "-";
            } else if(val == OP_EQ) {
                result = "=";
            } else {
                result = "?";
            }
        }
        return result;
    }

    public static String newOperation() {
        int nombreAleatoire = randOps.nextInt(2);
        return nombreAleatoire == 0 ? "+":"-";
    }

    public static String newNumber(int maxNumber) {
        // The nextInt bound is exclusive, so the result runs from 0 to maxNumber inclusive; for
        // example, 4 gives 0 to 4.
        int nombreAleatoire = randNumbers.nextInt(maxNumber+1);
        return ""+nombreAleatoire;
    }

    public static int newNumberAsInt(int maxNumber) {
        return randNumbers.nextInt(maxNumber+1);
    }
}
