/*
 * Converts between compact quantity strings and numbers, and maps numeric instrument type codes
 * onto grouped codes. The string parsers read a letter at index 1 as a count of trailing zeros and
 * ignore the character at index 0. The long-to-string method strips trailing zeros into that
 * letter but writes nothing at index 0. The type-code methods are plain switch tables that share
 * no state and touch no fields.
 */
package com.pelrivo.intl.common;

public class Transaction {

    // The second character 'a'..'i' scales the remaining digits by 10^1..10^9;
    // otherwise the digits after the first character are taken as they are.
    public static int getQuantity(String sQty) {
        // A null argument throws here, before the try block, so the caller gets the
        // NullPointerException rather than 0.
        byte[] data = sQty.getBytes();
        int qty = 0;
        try {
            // Example "Xc25": index 1 is 'c', so "25" is parsed and multiplied by 1000, giving
            // 25000. Example "X42": index 1 is a digit, so the default parses "42" as it is,
            // giving 42.
            switch (data[1]) {
                case (byte) 'a':
                    qty = Integer.parseInt(sQty.substring(2)) * 10;
                    break;
                case (byte) 'b':
                    qty = Integer.parseInt(sQty.substring(2)) * 100;
                    break;
                case (byte) 'c':
                    qty = Integer.parseInt(sQty.substring(2)) * 1000;
                    break;
                case (byte) 'd':
                    qty = Integer.parseInt(sQty.substring(2)) * 10000;
                    break;
                case (byte) 'e':
                    qty = Integer.parseInt(sQty.substring(2)) * 100000;
                    break;
                case (byte) 'f':
                    qty = Integer.parseInt(sQty.substring(2)) * 1000000;
                    break;
                case (byte) 'g':
                    qty = Integer.parseInt(sQty.substring(2)) * 10000000;
                    break;
                case (byte) 'h':
                    qty = Integer.parseInt(sQty.substring(2)) * 100000000;
                    break;
                case (byte) 'i':
                    qty = Integer.parseInt(sQty.substring(2)) * 1000000000;
                    break;
                default:
                    qty = Integer.parseInt(sQty.substring(1));
                    break;
            }
        } catch (Exception e) {
            // This catches a string shorter than two characters (data[1] is out of range) and any
            // non-numeric digits, returning 0. Overflow in the int multiplication raises no
            // exception, so "Xi3" wraps instead of reaching this line.
            qty = 0;
        }
        data = null;
        return qty;
    }

    /**
     * This uses the same decoding as getQuantity(String) with long arithmetic, so "Xi3" gives
     * 3000000000, which the int version cannot hold. Short or non-numeric input also returns 0
     * here, and null throws before the try.
     */
    public static long getVolume(String sQty) {
        byte[] data = sQty.getBytes();
        long qty = 0;
        try {
            switch (data[1]) {
                case (byte) 'a':
                    qty = Long.parseLong(sQty.substring(2)) * 10;
                    break;
                case (byte) 'b':
                    qty = Long.parseLong(sQty.substring(2)) * 100;
                    break;
                case (byte) 'c':
                    qty = Long.parseLong(sQty.substring(2)) * 1000;
                    break;
                case (byte) 'd':
                    qty = Long.parseLong(sQty.substring(2)) * 10000;
                    break;
                case (byte) 'e':
                    qty = Long.parseLong(sQty.substring(2)) * 100000;
                    break;
                case (byte) 'f':
                    qty = Long.parseLong(sQty.substring(2)) * 1000000;
                    break;
                case (byte) 'g':
                    qty = Long.parseLong(sQty.substring(2)) * 10000000;
                    break;
                case (byte) 'h':
                    qty = Long.parseLong(sQty.substring(2)) * 100000000;
                    break;
                case (byte) 'i':
                    qty = Long.parseLong(sQty.substring(2)) * 1000000000;
                    break;
                default:
                    qty = Long.parseLong(sQty.substring(1));
                    break;
            }
        } catch (Exception e) {
            qty = 0;
        }
        data = null;
        return qty;
    }

    /**
     * Counts and removes trailing zeros, then prefixes 'a'..'i' for 1..9 of them. Example 25000:
     * three divisions leave 25, so it returns "c25". With ten or more zeros the default adds no
     * letter, so 10000000000 becomes "1". A negative value keeps its sign after the letter, for
     * example -300 becomes "b-3".
     */
    public static String getQuantity(long qty) {
        int count = 0;
        String sQty = "";
        // This early return is required: 0 % 10 is always 0, so without it the loop below would
        // divide forever.
        if (qty == 0) {
            return "0";
        }
        // The loop stops at the first value whose last digit is nonzero, and count is then the
        // number of zeros removed.
        while (true) {
            if (qty % 10 != 0) {
                switch (count) {
                    case 0:
                        sQty = "" + qty;
                        break;
                    case 1:
                        sQty = "a" + qty;
                        break;
                    case 2:
                        sQty = "b" + qty;
                        break;
                    case 3:
                        sQty = "c" + qty;
                        break;
                    case 4:
                        sQty = "d" + qty;
                        break;
                    case 5:
                        sQty = "e" + qty;
                        break;
                    case 6:
                        sQty = "f" + qty;
                        break;
                    case 7:
                        sQty = "g" + qty;
                        break;
                    case 8:
                        sQty = "h" + qty;
                        break;
                    case 9:
                        sQty = "i" + qty;
                        break;
                    default:
                        sQty = "" + qty;
                }
                break;
            } else {
                qty = qty / 10;
                count++;
            }
        }
        return sQty;
    }


    // Maps instrument sub-types to their base type.
    public static byte getSymbolType(byte type) {
        // Codes in each listed group collapse onto the group's first code (0, 2, 10 or 14). Any
        // code not listed is returned unchanged.
        switch (type) {
            case 0:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 86:
                return 0;
                
            case 2:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
                return 2;
                
            case 10:
            case 50:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
                return 10;
                
            case 14:
            case 88:
            case 89:
            case 90:
            case 91:
                return 14;

        }

        return type;
    }

    /**
     * This method groups codes the same way as getSymbolType, except that 50 goes to 26 instead of
     * 10. It also maps 30..49 and 52 to 26, which getSymbolType returns unchanged.
     */
    public static byte getSearchType(byte type) {
        switch (type) {
            case 0:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 86:
                return 0;

            case 2:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
                return 2;

            case 10:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
                return 10;

            case 14:
            case 88:
            case 89:
            case 90:
            case 91:
                return 14;

            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 52:
                return 26;

        }
        return type;
    }

    /**
     * The argument is an int, unlike the byte used by the two methods above. Codes in the 0, 2, 10
     * and 14 groups give 1. The codes 30..49 give 0, except 32 and 41, which give 8. The codes 50
     * and 52 give 16.
     */
    public static byte getAuthenticationType(int type) {

        switch (type) {
            case 0:
            case 2:
            case 10:
            case 14:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 86:
            case 88:
            case 89:
            case 90:
            case 91:
                return 1;

            case 30:
            case 31:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
                return 0;

            case 32:
            case 41:
                return 8;

            case 50:
            case 52:
                return 16;

        }
        // Any code not listed gets 0, the same result as most of the 30..49 range.
        return 0;

    }

}
