package com.facebook.ads;

/** Stand-in for Facebook Audience Network's Ad (no network; see adstubs.StandIn). */
public interface Ad {
}
