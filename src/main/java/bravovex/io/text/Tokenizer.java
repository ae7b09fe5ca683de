/*
 * Splits the characters supplied by a SourceReader into Prolog-style tokens. getToken skips
 * whitespace and comments, then peeks one or two codes ahead to choose a token kind. It consumes
 * that token's characters into a shared lexeme buffer and returns its TokenType; callers then read
 * the text with getLexeme and, for integers, the base with getLexemeRadix. Both results describe
 * only the most recent token, because the buffer is cleared at the start of every getToken call.
 * Private helpers read numbers and escape sequences from the same reader.
 */
package bravovex.io.text;

import bravovex.database.Savable;
import bravovex.messages.MessageFactory;
import bravovex.messages.Warnings;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;

/**
 * Represents a tokenizer.
 */
public final class Tokenizer implements Savable {
    /**
     * All lookahead goes through peekCode and peek2Code, so nothing is consumed until a token kind
     * has been chosen.
     */
    private SourceReader reader;
    /**
     * Reused across calls and emptied at the start of each getToken loop pass.
     */
    private StringBuffer lexeme;
    /**
     * Set only on the integer paths of extractNumber; after a REAL token it still holds the radix
     * of an earlier integer.
     */
    private int lexemeRadix;

    /**
     * @param reader The source reader used to provide text from which to
     *               extract tokens.
     */
    public Tokenizer(SourceReader reader) {
        this.lexeme = new StringBuffer();
        this.reader = reader;
    }

    /**
     * Extract and return the next token.
     */
    TokenType getToken() throws Ball {
        // The loop repeats only after an unrecognized character, which has been consumed and
        // reported; every other branch returns or throws.
        while (true) {
            lexeme.setLength(0);
            skipOverCommentsAndWhitespace();

            int code = reader.peekCode(true);

            // At end of input the returned EOF token has an empty lexeme.
            if (code == -1) {
                lexeme.setLength(0);
                reader.getCode(false);
                return TokenType.EOF;
            } else if (CharSyntax.isDigit((char) code)) {
                return extractNumber();
            } else if (CharSyntax.isOrdinaryAtomStarter((char) code)) {
                do {
                    lexeme.append((char) reader.getCode(true));
                } while (CharSyntax.isOrdinaryAtomConstituent((char) (code = reader.peekCode(true))));

                return TokenType.ATOM;
            } else if (CharSyntax.isOperatorAtomStarter((char) code) ||
                    code == '.' && CharSyntax.isOperatorAtomConstituent((char) reader.peek2Code(true))) {
                // The second test lets a '.' directly followed by an operator constituent begin an
                // operator atom; a '.' followed by anything else falls through to the switch below
                // and becomes PERIOD.
                do {
                    lexeme.append((char) reader.getCode(true));
                } while (CharSyntax.isOperatorAtomConstituent((char) (code = reader.peekCode(true))));

                return TokenType.ATOM;
            } else if (CharSyntax.isOneCharacterAtom((char) code)) {
                lexeme.append((char) reader.getCode(true));
                return TokenType.ATOM;
            } else if (code == '\'') {
                // The opening quote is discarded and is never part of the lexeme.
                reader.getCode(false);
                code = reader.peekCode(true);

                while (true) {
                    // A bare newline or end of input before the closing quote is an error; a
                    // backslash followed by a newline is consumed by getEscaped instead and
                    // continues the text on the next line.
                    if (code == -1 || code == '\n') {
                        throw new SyntaxError(Errors.CLOSE_QUOTE_MISSING_SYNTAX_ERROR, reader);
                    } else if (code != '\'' || reader.peek2Code(true) == '\'') {
                        // A doubled quote stands for one quote: the first is kept and the second
                        // discarded, so 'it''s' yields the lexeme it's.
                        if (code == '\'') {
                            lexeme.append((char) reader.getCode(false));
                            reader.getCode(false);
                        } else if (code == '\\') {
                            reader.getCode(false);
                            lexeme.append(getEscaped());
                        } else {
                            lexeme.append((char) reader.getCode(false));
                        }
                    } else {
                        break;
                    }

                    code = reader.peekCode(true);
                }

                // Consumes the closing quote, which the loop only peeked at before breaking.
                reader.getCode(false);
                return TokenType.ATOM;
            } else if (code == '"') {
                // Same rules as the quoted atom above, with the double quote as delimiter and
                // DOUBLE_QUOTED as the result.
                reader.getCode(false);
                code = reader.peekCode(true);

                while (true) {
                    if (code == -1 || code == '\n') {
                        throw new SyntaxError(Errors.CLOSE_QUOTE_MISSING_SYNTAX_ERROR, reader);
                    } else if (code != '"' || reader.peek2Code(true) == '"') {
                        if (code == '"') {
                            lexeme.append((char) reader.getCode(false));
                            reader.getCode(false);
                        } else if (code == '\\') {
                            reader.getCode(false);
                            lexeme.append(getEscaped());
                        } else {
                            lexeme.append((char) reader.getCode(false));
                        }
                    } else {
                        break;
                    }

                    code = reader.peekCode(true);
                }

                reader.getCode(false);
                return TokenType.DOUBLE_QUOTED;
            } else if (CharSyntax.isVarStarter((char) code)) {
                do {
                    lexeme.append((char) reader.getCode(true));
                } while (CharSyntax.isVarConstituent((char) (code = reader.peekCode(true))));

                return TokenType.VAR;
            } else {
                // The character is consumed before the switch, so an unrecognized one is skipped
                // rather than seen again on the next loop pass.
                lexeme.append((char) reader.getCode(true));

                switch (code) {
                    case '(':
                        return TokenType.LPAREN;

                    case ')':
                        return TokenType.RPAREN;

                    case ',':
                        return TokenType.COMMA;

                    case '[':
                        // Only an immediately adjacent ']' forms the atom [], so "[ ]" gives
                        // LBRACK followed by RBRACK.
                        if (reader.peekCode(true) == ']') {
                            lexeme.append((char) reader.getCode(true));
                            return TokenType.ATOM;
                        } else {
                            return TokenType.LBRACK;
                        }

                    case ']':
                        return TokenType.RBRACK;

                    case '{':
                        // As with brackets, only an immediately adjacent '}' forms the atom {}.
                        if (reader.peekCode(true) == '}') {
                            lexeme.append((char) reader.getCode(true));
                            return TokenType.ATOM;
                        } else {
                            return TokenType.LBRACE;
                        }

                    case '}':
                        return TokenType.RBRACE;

                    case '|':
                        return TokenType.LIST_TAIL_MARKER;

                    case '.':
                        return TokenType.PERIOD;

                    default:
                        // The warning shows the location when the reader has one, the character
                        // and its numeric code; break leaves only the switch, so the outer loop
                        // clears the lexeme and tries the next token.
                        String location = reader.getErrorInformation();
                        String message = (location != null ? location + "\n" : "");
                        message += MessageFactory.messageFor("WARNING_UNRECOGNIZED_CHARACTER") + ": " + (char) code +
                                " " + '(' + code + ')';
                        Warnings.warn(message);
                        break;
                }
            }
        }
    }

    /**
     * @return A copy of the recently extracted token's lexeme.
     */
    String getLexeme() {
        // Builds a new String each call, so the returned value is not changed by later tokens.
        return lexeme.toString();
    }

    /**
     * Used after an integer is returned.
     *
     * @return The radix of the recently returned integer.
     */
    int getLexemeRadix() {
        return lexemeRadix;
    }

    /**
     * Discards comments and whitespace, returning when some other character or
     * EOF is reached.
     */
    void skipOverCommentsAndWhitespace() throws Ball {
        while (true) {
            // Returns without consuming, so the peek in getToken sees the same code.
            int code = reader.peekCode(true);

            if (code == -1) {
                return;
            } else if (CharSyntax.isWhitespace((char) code)) {
                reader.getCode(false);
            } else if (code == '%') {
                while (true) {
                    // The first pass consumes the '%', later passes the comment text, stopping
                    // before the newline.
                    reader.getCode(false);
                    code = reader.peekCode(true);

                    if (code == -1 || code == '\n') {
                        break;
                    }
                }

                // A % comment that reaches end of input without a newline is reported as
                // unterminated.
                if (code == -1) {
                    throw new SyntaxError(Errors.UNTERMINATED_COMMENT_SYNTAX_ERROR, reader);
                }

                // Consumes the newline that ends the comment.
                reader.getCode(false);
            } else if (code == '/' && reader.peek2Code(true) == '*') {
                reader.getCode(false);

                while (true) {
                    reader.getCode(false);
                    code = reader.peekCode(true);

                    if (code == -1 || code == '*' && reader.peek2Code(true) == '/') {
                        break;
                    }
                }

                if (code == -1) {
                    throw new SyntaxError(Errors.UNTERMINATED_COMMENT_SYNTAX_ERROR, reader);
                }

                // Discards the closing '*' and '/'.
                reader.getCode(false);
                reader.getCode(false);
            } else {
                return;
            }
        }
    }

    /**
     * Extract a number (an integer or a real).
     */
    private TokenType extractNumber() throws Ball {
        // Only called when getToken has peeked a digit.
        int code = reader.peekCode(true);

        // Check for 0'c notation.
        if (code == '0' && reader.peek2Code(true) == '\'') {
            reader.getCode(false); // Consume the 0.
            reader.getCode(false); // Consume the '.

            int code2 = reader.getCode(true);

            // End of stream directly after 0' is not allowed.
            if (code2 == -1) {
                throw new SyntaxError(Errors.PREMATURE_EOF_SYNTAX_ERROR, reader);
            }

            // StringBuffer.append(int) writes the decimal code, so 0'a yields the lexeme "97" with
            // radix 10 rather than the character itself.
            lexeme.append(code2);
            lexemeRadix = 10;
            return TokenType.INTEGER;
        } // Check for 0b notation.
        else if (code == '0' && reader.peek2Code(true) == 'b') {
            // Consumes only the '0'; the 'b' is still next, so peek2Code checks the character
            // after it.
            reader.getCode(false);

            if (CharSyntax.isBinaryDigit((char) reader.peek2Code(true))) {
                reader.getCode(false);

                while (CharSyntax.isBinaryDigit((char) reader.peekCode(true))) {
                    lexeme.append((char) reader.getCode(true));
                }
            } else {
                // Without a binary digit after 'b', the token is just 0 and the 'b' stays unread
                // for the next token; "0b101" instead gives lexeme "101" with radix 2.
                lexeme.append('0');
            }

            lexemeRadix = 2;
            return TokenType.INTEGER;
        } // Check for 0o notation.
        else if (code == '0' && reader.peek2Code(true) == 'o') {
            reader.getCode(false);

            // Same scheme as binary: "0o17" gives lexeme "17" with radix 8.
            if (CharSyntax.isOctalDigit((char) reader.peek2Code(true))) {
                reader.getCode(false);

                while (CharSyntax.isOctalDigit((char) reader.peekCode(true))) {
                    lexeme.append((char) reader.getCode(true));
                }
            } else {
                lexeme.append('0');
            }

            lexemeRadix = 8;
            return TokenType.INTEGER;
        } // Check for 0x notation.
        else if (code == '0' && reader.peek2Code(true) == 'x') {
            reader.getCode(false);

            // Same scheme again: "0x1F" gives lexeme "1F" with radix 16.
            if (CharSyntax.isHexadecimalDigit((char) reader.peek2Code(true))) {
                reader.getCode(false);

                while (CharSyntax.isHexadecimalDigit((char) reader.peekCode(true))) {
                    lexeme.append((char) reader.getCode(true));
                }
            } else {
                lexeme.append('0');
            }

            lexemeRadix = 16;
            return TokenType.INTEGER;
        } // Extract the integer part.
        else {
            do {
                lexeme.append((char) reader.getCode(true));
            } while (CharSyntax.isDigit((char) (code = reader.peekCode(true))));

            // If next code is a '.' and the following character is a digit,
            // then we have a real number.
            if (code == '.' && CharSyntax.isDigit((char) reader.peek2Code(true))) {
                // Extract the rest of the digits.
                do {
                    // The first pass appends the '.', later passes the fraction digits.
                    lexeme.append((char) reader.getCode(true));
                } while (CharSyntax.isDigit((char) (code = reader.peekCode(true))));

                // If the next code is an exponent marker, then we have an
                // exponent.
                if (CharSyntax.isExponentMarker((char) code)) {
                    // Possible sign.
                    if (CharSyntax.isSign((char) reader.peek2Code(true))) {
                        // With a sign, this appends the marker and the do loop below appends the
                        // sign; without one the loop appends the marker itself, so "1.5e+3" and
                        // "1.5e3" are both copied whole.
                        lexeme.append((char) reader.getCode(true));
                    }

                    // Extract the exponent digits.
                    do {
                        lexeme.append((char) reader.getCode(true));
                    } while (CharSyntax.isDigit((char) (code = reader.peekCode(true))));
                }

                // lexemeRadix is not updated for reals.
                return TokenType.REAL;
            } else {
                // Also reached when the digits are followed by '.' and a non-digit, so in "X = 1."
                // the '.' stays unread and becomes the PERIOD token.
                lexemeRadix = 10;
                return TokenType.INTEGER;
            }
        }
    }

    /**
     * Extract an escaped character.
     */
    private String getEscaped() throws Ball {
        // Called after the backslash has been consumed; this reads the character after it.
        int code = reader.getCode(true);

        if (CharSyntax.isOctalDigit((char) code)) {
            StringBuffer code2 = new StringBuffer();
            code2.append((char) code);

            while (CharSyntax.isOctalDigit((char) reader.peekCode(true))) {
                code2.append((char) reader.getCode(true));
            }

            // An octal escape must end with a backslash: \101\ yields the character with code 65.
            // Without the closing backslash it is a syntax error.
            if (reader.peekCode(true) == '\\') {
                reader.getCode(false);

                try {
                    // Digit strings too long for an int fail to parse and fall through to the
                    // syntax error.
                    return String.valueOf((char) Integer.parseInt(code2.toString(), 8));
                } catch (NumberFormatException e) {
                }
            }

            throw new SyntaxError(Errors.INVALID_ESCAPE_SEQUENCE_SYNTAX_ERROR, reader);
        } else if (code == 'x') {
            StringBuffer code2 = new StringBuffer();

            // A hex escape is 'x', hex digits, then a backslash, as in \x41\. With no digits,
            // parsing the empty string throws NumberFormatException, which leads to the syntax
            // error below.
            while (CharSyntax.isHexadecimalDigit((char) reader.peekCode(true))) {
                code2.append((char) reader.getCode(true));
            }

            if (reader.peekCode(true) == '\\') {
                reader.getCode(false);

                try {
                    return String.valueOf((char) Integer.parseInt(code2.toString(), 16));
                } catch (NumberFormatException e) {
                }
            }

            throw new SyntaxError(Errors.INVALID_ESCAPE_SEQUENCE_SYNTAX_ERROR, reader);
        } else {
            switch (code) {
                case 'a':
                    return "\007";

                case 'b':
                    return "\b";

                case 'f':
                    return "\f";

                case 'n':
                    return "\n";

                case 'r':
                    return "\r";

                case 't':
                    return "\t";

                case 'v':
                    return "\013";

                case '"':
                case '\'':
                case '\\':
                    return "" + (char) code;

                // A backslash followed by a newline continues the quoted text and adds nothing to
                // the lexeme.
                case '\n':
                    return "";

                default:
                    throw new SyntaxError(Errors.INVALID_ESCAPE_SEQUENCE_SYNTAX_ERROR, reader);
            }
        }
    }

    /**
     * ATOM also covers [] and {}; PERIOD is a '.' that did not start an operator atom or a
     * fraction; EOF is returned at end of input.
     */
    enum TokenType {
        ATOM,
        INTEGER,
        REAL,
        DOUBLE_QUOTED,
        VAR,
        LPAREN,
        RPAREN,
        COMMA,
        LBRACK,
        RBRACK,
        LIST_TAIL_MARKER,
        LBRACE,
        RBRACE,
        PERIOD,
        EOF
    }

    static final long serialVersionUID = 2L;
}
