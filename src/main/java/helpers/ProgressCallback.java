/*
 * Callback receiving integer progress updates through one method.
 */
package helpers;

public interface ProgressCallback {
    void onProgressChanged(int value);
}
