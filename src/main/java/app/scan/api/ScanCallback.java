package app.scan.api;

/**
 * Empty callback type; it declares no methods, so implementing it adds no obligations.
 */
public interface ScanCallback {
}
