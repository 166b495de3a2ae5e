// Stand-in for the Play billing helper's Base64DecoderException: Base64.decode was given text
// that is not Base64.
package com.hg.i18n.core.pay.google.util;

public class Base64DecoderException extends Exception {
    Base64DecoderException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
