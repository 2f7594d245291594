/*
 * Handles Flutter method-channel calls for key, cipher, hash and password operations. Each call is
 * wrapped in a task object and handed to CryptoService with a request id, and Dart is answered
 * when the service reports back. onMethodCall reads arguments from the call's map and dispatches
 * by method name to a private method. Each of those methods requires a current activity, draws an
 * id not already pending, and calls executeTask. executeTask stores the MethodChannel.Result in
 * pendingResults under that id before starting the service. onResult, reached through
 * CryptoResultReceiver, removes the entry and answers success or error, so pendingResults is the
 * only state linking outgoing requests to incoming results.
 */
package app.flutter.secure_keys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import app.task.ContextualTask;
import app.task.KeyAliasTask;
import app.task.NativeDecryptTask;
import app.task.RsaDecryptTask;
import app.task.ParameterizedCipherTask;
import app.task.RsaEncryptTask;
import app.task.KeyPairGenTask;
import app.task.RandomStringTask;
import app.task.HashTask;
import app.task.VerifyTask;
import app.task.TransformTask;
import app.task.TripleVerifyTask;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import pl.quarara.ibsfluttersecurekeyshandler.async.CryptoResultReceiver;
import pl.quarara.ibsfluttersecurekeyshandler.async.CryptoService;

public class SecureKeysPlugin implements MethodChannel.MethodCallHandler, CryptoResultReceiver.ResultCallback {

  private final PluginRegistry.Registrar registrar;
  /**
   * Maps each request id to the Flutter Result still waiting for an answer. An entry lives from
   * executeTask until onResult removes it, so each Dart call is answered at most once by this
   * code.
   */
  private Map<Long, MethodChannel.Result> pendingResults;
  private CryptoResultReceiver resultReceiver;

  private SecureKeysPlugin(PluginRegistry.Registrar registrar) {
    this.registrar = registrar;
    this.pendingResults = new HashMap<>();
    // The no-argument Handler binds to the looper of the thread that constructs the plugin, and
    // that Handler is what the receiver is given.
    this.resultReceiver = new CryptoResultReceiver(new Handler());
    // Without this, onResult would never be called and pending Results would stay in the map.
    this.resultReceiver.setCallback(this);
  }

  /**
   * Plugin registration.
   */
  public static void register(PluginRegistry.Registrar registrar) {
    // The channel name must match the one used on the Dart side, or calls never reach this
    // handler.
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "lib.quarara.pl/secure_keys_handler");
    channel.setMethodCallHandler(new SecureKeysPlugin(registrar));
  }

  /**
   * @return the "key" argument passed to the plugin's call from Dart's side
   */
  private String getKey(MethodCall call) {
    // Every getter assumes arguments is a Map; a missing key yields null, and a non-String value
    // throws ClassCastException.
    return (String) ((Map) call.arguments).get("key");
  }

  private String getKeyName(MethodCall call) {
    return (String) ((Map) call.arguments).get("keyName");
  }

  private String getDataToDecrypt(MethodCall call) {
    return (String) ((Map) call.arguments).get("dataToDecrypt");
  }

  private String getDataToEncrypt(MethodCall call) {
    return (String) ((Map) call.arguments).get("dataToEncrypt");
  }

  private String getDataToHash(MethodCall call) {
    return (String) ((Map) call.arguments).get("dataToHash");
  }

  private String getDataToSign(MethodCall call) {
    return (String) ((Map) call.arguments).get("dataToSign");
  }

  private int getIterationsNumber(MethodCall call) {
    // The (int) cast unboxes an Integer, so a missing entry throws NullPointerException and a
    // value of another type throws ClassCastException; getKeySize and getPasswordSize behave the
    // same way.
    return (int) ((Map) call.arguments).get("iterationsNumber");
  }

  private int getKeySize(MethodCall call) {
    return (int) ((Map) call.arguments).get("keySize");
  }

  private String getMessage(MethodCall call) {
    return (String) ((Map) call.arguments).get("message");
  }

  private String getPassword(MethodCall call) {
    return (String) ((Map) call.arguments).get("password");
  }

  private int getPasswordSize(MethodCall call) {
    return (int) ((Map) call.arguments).get("passwordSize");
  }

  private String getSignedData(MethodCall call) {
    return (String) ((Map) call.arguments).get("signedData");
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Arguments are read before dispatch, so a getter's exception propagates out of onMethodCall.
    // Unknown method names are answered with notImplemented.
    switch (call.method) {
      case "generateRSAKeyPair":
        generateRsaKeyPair(getKeySize(call), getKeyName(call), result);
        break;
      case "checkIfCertificateExists":
        checkCertificateExists(getKeyName(call), result);
        break;
      case "signDataWithRSAPrivateKey":
        signDataRsa(getKeyName(call), getDataToSign(call), result);
        break;
      case "verifySignedDataWithRSAPublicKey":
        verifySignedData(getKeyName(call), getMessage(call), getSignedData(call), result);
        break;
      case "saveCertificate":
        saveCertificate(getKeyName(call), getKey(call), result);
        break;
      case "encryptDataWithRSAPublicKey":
        encryptRsa(getKeyName(call), getDataToEncrypt(call), result);
        break;
      case "decryptDataWithRSAPrivateKey":
        decryptRsa(getKeyName(call), getDataToDecrypt(call), result);
        break;
      case "hashData":
        // isSupportedHash calls equals on the name, so a missing algorithmName throws
        // NullPointerException instead of reaching result.error. An unsupported name such as MD5
        // gets the error code hash_error.
        String algorithm = getAlgorithmName(call);
        if (isSupportedHash(algorithm)) {
          hashData(getDataToHash(call), algorithm, result);
        } else {
          result.error("hash_error", "invalid algorithm name (expected SHA-1, SHA-256 or SHA-512, got: " + algorithm, null);
        }
        break;
      case "generateSecurePassword":
        generateSecurePassword(getPasswordSize(call), result);
        break;
      case "encryptDataWithAES":
        encryptAes(getDataToEncrypt(call), getPassword(call), getIterationsNumber(call), result);
        break;
      case "decryptDataWithAES":
        decryptAes(getDataToDecrypt(call), getPassword(call), getIterationsNumber(call), result);
        break;
      default:
        result.notImplemented();
        break;
    }
  }

  private String getAlgorithmName(MethodCall call) {
    return (String) ((Map) call.arguments).get("algorithmName");
  }

  private void encryptRsa(String alias, String data, MethodChannel.Result result) {
    Activity activity = registrar.activity();

    if (activity == null) {
      // The exception leaves onMethodCall before executeTask runs, so the Result is neither stored
      // nor answered by this code; the same check appears in every dispatching method.
      throw new IllegalStateException("No activity created.");
    }

    // Ids are the high 64 bits of a random UUID and are redrawn while one is still pending, so two
    // in-flight calls never share an id; the same scheme repeats in each method below.
    long requestId = UUID.randomUUID().getMostSignificantBits();
    while (pendingResults.keySet().contains(requestId)) {
      requestId = UUID.randomUUID().getMostSignificantBits();
    }

    executeTask(new RsaEncryptTask(alias, data), requestId, activity, result);
  }

  private void hashData(String data, String algorithm, MethodChannel.Result result) {
    Activity activity = registrar.activity();

    if (activity == null) {
      throw new IllegalStateException("No activity created.");
    }

    long requestId = UUID.randomUUID().getMostSignificantBits();
    while (pendingResults.keySet().contains(requestId)) {
      requestId = UUID.randomUUID().getMostSignificantBits();
    }

    executeTask(new HashTask(data, algorithm), requestId, activity, result);
  }

  private void saveCertificate(String keyName, String key, MethodChannel.Result result) {
    Activity activity = registrar.activity();

    if (activity == null) {
      throw new IllegalStateException("No activity created.");
    }

    long requestId = UUID.randomUUID().getMostSignificantBits();
    while (pendingResults.keySet().contains(requestId)) {
      requestId = UUID.randomUUID().getMostSignificantBits();
    }

    // The key argument comes first and the keyName second in VerifyTask's constructor.
    executeTask(new VerifyTask(key, keyName), requestId, activity, result);
  }

  private void signDataRsa(String alias, String data, MethodChannel.Result result) {
    Activity activity = registrar.activity();

    if (activity == null) {
      throw new IllegalStateException("No activity created.");
    }

    long requestId = UUID.randomUUID().getMostSignificantBits();
    while (pendingResults.keySet().contains(requestId)) {
      requestId = UUID.randomUUID().getMostSignificantBits();
    }

    // Signing is handed to TransformTask with the alias and the data.
    executeTask(new TransformTask(alias, data), requestId, activity, result);
  }

  private void generateRsaKeyPair(int keySize, String alias, MethodChannel.Result result) {
    Activity activity = registrar.activity();

    if (activity == null) {
      throw new IllegalStateException("No activity created.");
    }

    long requestId = UUID.randomUUID().getMostSignificantBits();
    while (pendingResults.keySet().contains(requestId)) {
      requestId = UUID.randomUUID().getMostSignificantBits();
    }

    executeTask(new KeyPairGenTask(keySize, alias), requestId, activity, result);
  }

  private void encryptAes(String data, String password, int iterationsNumber, MethodChannel.Result result) {
    Activity activity = registrar.activity();

    if (activity == null) {
      throw new IllegalStateException("No activity created.");
    }

    long requestId = UUID.randomUUID().getMostSignificantBits();
    while (pendingResults.keySet().contains(requestId)) {
      requestId = UUID.randomUUID().getMostSignificantBits();
    }

    executeTask(new ParameterizedCipherTask(data, password, iterationsNumber), requestId, activity, result);
  }

  private void verifySignedData(String keyName, String message, String signedData, MethodChannel.Result result) {
    Activity activity = registrar.activity();

    if (activity == null) {
      throw new IllegalStateException("No activity created.");
    }

    long requestId = UUID.randomUUID().getMostSignificantBits();
    while (pendingResults.keySet().contains(requestId)) {
      requestId = UUID.randomUUID().getMostSignificantBits();
    }

    executeTask(new TripleVerifyTask(keyName, message, signedData), requestId, activity, result);
  }

  private void decryptRsa(String alias, String data, MethodChannel.Result result) {
    Activity activity = registrar.activity();

    if (activity == null) {
      throw new IllegalStateException("No activity created.");
    }

    long requestId = UUID.randomUUID().getMostSignificantBits();
    while (pendingResults.keySet().contains(requestId)) {
      requestId = UUID.randomUUID().getMostSignificantBits();
    }

    executeTask(new RsaDecryptTask(alias, data), requestId, activity, result);
  }

  private boolean isSupportedHash(String algorithmName) {
    // The match is exact and case-sensitive: "sha-256" is rejected.
    return algorithmName.equals("SHA-1") || algorithmName.equals("SHA-256") || algorithmName.equals("SHA-512");
  }

  private void generateSecurePassword(int size, MethodChannel.Result result) {
    // Checked before the activity, so a size of 0 or less throws even with an activity present; 1
    // is the smallest size accepted.
    if (size < 1) {
      throw new IllegalArgumentException("Invalid size. Must be more or equals to 1.");
    }

    Activity activity = registrar.activity();

    if (activity == null) {
      throw new IllegalStateException("No activity created.");
    }

    long requestId = UUID.randomUUID().getMostSignificantBits();
    while (pendingResults.keySet().contains(requestId)) {
      requestId = UUID.randomUUID().getMostSignificantBits();
    }

    executeTask(new RandomStringTask(size), requestId, activity, result);
  }

  private void checkCertificateExists(String alias, MethodChannel.Result result) {
    Activity activity = registrar.activity();

    if (activity == null) {
      throw new IllegalStateException("No activity created.");
    }

    long requestId = UUID.randomUUID().getMostSignificantBits();
    while (pendingResults.keySet().contains(requestId)) {
      requestId = UUID.randomUUID().getMostSignificantBits();
    }

    executeTask(new KeyAliasTask(alias), requestId, activity, result);
  }

  private void decryptAes(String data, String password, int iterationsNumber, MethodChannel.Result result) {
    Activity activity = registrar.activity();

    if (activity == null) {
      throw new IllegalStateException("No activity created.");
    }

    long requestId = UUID.randomUUID().getMostSignificantBits();
    while (pendingResults.keySet().contains(requestId)) {
      requestId = UUID.randomUUID().getMostSignificantBits();
    }

    executeTask(new NativeDecryptTask(data, password, iterationsNumber), requestId, activity, result);
  }

  /**
   * The Bundle carries the id, the receiver as a Parcelable and the task through putSerializable,
   * so every ContextualTask must be Serializable to reach the service.
   */
  private void executeTask(ContextualTask task, long requestId, Activity activity, MethodChannel.Result result) {
    Intent serviceIntent = new Intent();
    Bundle serviceBundle = new Bundle();

    serviceBundle.putLong("request_id", requestId);
    serviceBundle.putParcelable("crypto_task_service_callback", resultReceiver);
    serviceBundle.putSerializable("job", task);

    serviceIntent.putExtras(serviceBundle);

    // The Result is stored before the service starts, so it is already registered when any answer
    // for this id can arrive.
    pendingResults.put(requestId, result);
    CryptoService.start(activity, serviceIntent);
  }

  @Override
  public void onResult(int resultCode, Bundle resultData) {
    // CryptoService sends 1 with a result and -1 when the task failed; a failure goes back through
    // result.error with that code.
    long requestId = resultData.getLong("request_id");
    // resultData must contain request_id; a missing one reads as 0, which matches no drawn id only
    // by chance.
    Object res = resultData.getSerializable("result");
    // remove clears the entry, so a second or late answer for the same id finds null and is
    // ignored.
    MethodChannel.Result result = pendingResults.remove(requestId);
    if (result != null) {
      if (resultCode == 1) {
        // The serializable object is passed to Dart as it is, which requires a type the channel
        // codec can encode.
        result.success(res);
      } else {
        // The code is sent as its decimal string, for example "-1" for a failed task.
        result.error(String.valueOf(resultCode), "The task failed.", null);
      }
    }
  }
}
