package com.androidnetworking.common;

// Stand-in for Fast Android Networking's request priority (ignored by the stand-in).
public enum Priority { LOW, MEDIUM, HIGH, IMMEDIATE }
