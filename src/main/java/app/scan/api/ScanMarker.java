/*
 * Declares no members, so implementing it only tags a type.
 */
package app.scan.api;

public interface ScanMarker {
}
