package videodownload.player.free.view;

/**
 * Marks the page that a WebViewFragment.CustomChromeClient reports to.
 */
public interface WebPageView {
}
