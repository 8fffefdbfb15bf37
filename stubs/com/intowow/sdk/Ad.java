package com.intowow.sdk;

/** Stand-in for Intowow's Ad. */
public interface Ad {
}
