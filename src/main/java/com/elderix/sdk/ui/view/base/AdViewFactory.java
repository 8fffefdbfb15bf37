/*
 * Declares how an ad view is created from a context, format, model and event callback. It also
 * declares the callback through which a view reports playback, tracking, sizing and display events
 * to its owner. Every ViewCallback method has an empty default body, so an owner that overrides
 * nothing ignores all events without error.
 */
package com.elderix.sdk.ui.view.base;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdModel;

import java.util.List;

public interface AdViewFactory {
    /**
     * Implementations may return null, and the default factory does so for creative types it does
     * not handle.
     */
    AdViewControl create(Context context, AdFormat adFormat, AdModel adModel, ViewCallback callback);

    /**
     * Events an ad view reports back to its owner. All are optional: an owner overrides the ones it
     * wants.
     */
    interface ViewCallback {
        default void onClick(String id) {
        }

        default void onDismissed() {
        }

        default void onVideoViewed() {
        }

        default void onVideoStart() {
        }

        default void onPause() {
        }

        default void onMute() {
        }

        default void onVideoComplete() {
        }

        default void onResume() {
        }

        default void onCtaClicked() {
        }

        default void onSkip() {
        }

        default void onStalled() {
        }

        default void onUnmute() {
        }

        default void onReplay() {
        }

        default void onExitFullScreen() {
        }

        default void onLoaded() {
        }

        default void onExpand() {
        }

        default void onCollapse() {
        }

        default void onEnterFullScreen() {
        }

        default void onImpression(String id) {
        }

        default void onUrlOpened(String s) {
        }

        default void onEvent(String s) {
        }

        default void onOpenLink(String s) {
        }

        default void onStateChange(String s) {
        }

        default void onError(String s) {
        }

        default void onMessage(String s) {
        }

        /**
         * Unlike ViewStateListener.onProgress, this reports both a position and a duration.
         */
        default void onProgress(int position, int duration) {
        }

        default void onEventSent(String s) {
        }

        default void onUrls(List<String> ls) {
        }

        default void onSizeChanged(int width, int height) {
        }

        default void onShow() {
        }

        default void onHide() {
        }

        default void onTrackingError(String s) {
        }

        default void onCustomEventError(String s) {
        }

        default void onCustomEventStart() {
        }

        default void onCustomEventEnd() {
        }

        /**
         * The three quartile callbacks carry no arguments, so the receiver learns which point was
         * reached only from the method called.
         */
        default void onFirstQuartile() {
        }

        default void onMidpoint() {
        }

        default void onThirdQuartile() {
        }

        /**
         * Failure reasons arrive as a list, while onTrackingError and onCustomEventError each
         * carry a single string.
         */
        default void onTrackingFailed(List<String> reasons) {
        }

        default void onTimelineFinished() {
        }

        default void onEndCardRequested() {
        }

        default void onViewAttached() {
        }
    }
}
