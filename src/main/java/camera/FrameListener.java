/*
 * Empty interface; FrameAnalyzer's nested DefaultListener implements it.
 */
package camera;

public interface FrameListener {
}
