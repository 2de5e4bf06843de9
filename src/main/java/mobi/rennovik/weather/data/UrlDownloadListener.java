/*
 * Callbacks that report a download's body or its failure.
 */
package mobi.rennovik.weather.data;

public interface UrlDownloadListener {
    void onComplete(String data);
    void onError();
}
