package me.jessyan.autosize.unit;

/** Stand-in for AndroidAutoSize's Subunits: the extra unit adapted besides dp and sp. */
public enum Subunits {
    NONE, PT, IN, MM
}
