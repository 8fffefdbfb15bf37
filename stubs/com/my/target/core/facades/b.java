package com.my.target.core.facades;

/** Stand-in for myTarget's ad facade base (scrambled name as in this project's build of the SDK). */
public abstract class b {
}
