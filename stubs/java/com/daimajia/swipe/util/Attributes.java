// Stand-in for the swipe library's Attributes (com.daimajia.swipe), which no registry here serves.
package com.daimajia.swipe.util;

public class Attributes {
    /** Single: one row open at a time; Multiple: any number. */
    public enum Mode { Single, Multiple }
}
