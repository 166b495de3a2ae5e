// Stand-in for the Play billing helper's IabException: what queryInventory may throw (the
// stand-in IabHelper never does).
package com.hg.i18n.core.pay.google.util;

public class IabException extends Exception {
}
