package app.security.biometric.callback;

import java.util.Map;

/**
 * Receives the result maps of biometric operations.
 */
public interface ResultCallback {
  /**
   * Maps come from ResultMaps: the status under "authorizationStatus", optional text under
   * "payLoad".
   */
  void onSuccess(Map<String, String> result);

  void onError(Map<String, String> result);

  void onCancel(Map<String, String> result);
}
