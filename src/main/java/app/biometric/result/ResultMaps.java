/*
 * Builds the string maps that biometric callbacks receive. Each map holds authorizationStatus set
 * to cancel, error or success, plus a payLoad entry when there is one.
 */
package app.biometric.result;

import java.util.HashMap;
import java.util.Map;

public class ResultMaps {

  public static Map<String, String> cancelResult(String payLoad) {
    Map<String, String> result = new HashMap<>();
    result.put("authorizationStatus", "cancel");
    // Cancel and success maps leave out payLoad when it is null. errorResult always puts the key,
    // so an error map can hold payLoad mapped to null, which HashMap allows.
    if (payLoad != null) {
      result.put("payLoad", payLoad);
    }
    return result;
  }

  public static Map<String, String> errorResult(String errorPayload) {
    Map<String, String> errorResult = new HashMap<>();
    errorResult.put("authorizationStatus", "error");
    errorResult.put("payLoad", errorPayload);
    return errorResult;
  }

  public static Map<String, String> successResult(String payload) {
    Map<String, String> result = new HashMap<>();
    result.put("authorizationStatus", "success");
    if (payload != null) {
      result.put("payLoad", payload);
    }
    return result;
  }

}
