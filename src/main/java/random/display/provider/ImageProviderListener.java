/*
 * Callback for failed listings; AbstractImageProvider's default implementation only logs the
 * failure.
 */
package random.display.provider;

public interface ImageProviderListener {
	/** A listing failed or came back empty. */
	void onNetworkError();
}
