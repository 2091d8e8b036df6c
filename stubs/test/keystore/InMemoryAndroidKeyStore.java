// Stand-in for Android's device keystore, which Robolectric lacks: a JCA provider named
// "AndroidKeyStore" over an in-memory map, with just what SecureCredentialStore calls. The tests
// install it; the app's code never does.
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class InMemoryAndroidKeyStore extends Provider {
  private static final String NAME = "AndroidKeyStore";
  /**
   * Static and in memory, so keys vanish with the class loader, where Android's keystore keeps
   * them across process restarts.
   */
  private static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

  public InMemoryAndroidKeyStore() {
    super(NAME, "1.0", "In-memory stand-in for the device keystore");
    put("KeyStore." + NAME, Store.class.getName());
    put("KeyGenerator.AES", AesGenerator.class.getName());
  }

  /**
   * Providers are JVM-wide, while each Robolectric sandbox loads its own classes: this replaces a
   * provider of that name that another class loader installed.
   */
  public static void install() {
    Security.removeProvider(NAME);
    Security.addProvider(new InMemoryAndroidKeyStore());
  }

  /** The keys by alias: load(null) and getKey are all that the store calls; the rest refuse. */
  public static final class Store extends KeyStoreSpi {
    @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
    /**
     * Ignores the stream, where Android's keystore rejects a non-null one.
     */
    @Override public void engineLoad(InputStream stream, char[] password) { }

    private static UnsupportedOperationException notCalled() {
      return new UnsupportedOperationException("not called by the store");
    }
    /**
     * Android's keystore answers these; here each throws UnsupportedOperationException.
     */
    @Override public boolean engineContainsAlias(String alias) { throw notCalled(); }
    @Override public boolean engineIsKeyEntry(String alias) { throw notCalled(); }
    @Override public Enumeration<String> engineAliases() { throw notCalled(); }
    @Override public int engineSize() { throw notCalled(); }
    @Override public void engineDeleteEntry(String alias) { throw notCalled(); }
    @Override public Certificate[] engineGetCertificateChain(String alias) { throw notCalled(); }
    @Override public Certificate engineGetCertificate(String alias) { throw notCalled(); }
    @Override public Date engineGetCreationDate(String alias) { throw notCalled(); }
    @Override public boolean engineIsCertificateEntry(String alias) { throw notCalled(); }
    @Override public String engineGetCertificateAlias(Certificate cert) { throw notCalled(); }
    @Override public void engineSetKeyEntry(String alias, Key key, char[] pw, Certificate[] chain) {
      throw notCalled();
    }
    @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
      throw notCalled();
    }
    @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw notCalled(); }
    @Override public void engineStore(OutputStream stream, char[] password) { throw notCalled(); }
  }

  /** Makes an AES key of the spec's size and keeps it under the spec's alias. */
  public static final class AesGenerator extends KeyGeneratorSpi {
    private KeyGenParameterSpec spec;

    @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
        throws InvalidAlgorithmParameterException {
      if (!(params instanceof KeyGenParameterSpec)) {
        throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
      }
      spec = (KeyGenParameterSpec) params;
    }

    @Override protected void engineInit(SecureRandom random) {
      throw new UnsupportedOperationException("KeyGenParameterSpec required");
    }

    @Override protected void engineInit(int keySize, SecureRandom random) {
      throw new UnsupportedOperationException("KeyGenParameterSpec required");
    }

    @Override protected SecretKey engineGenerateKey() {
      byte[] bytes = new byte[spec.getKeySize() / 8];
      new SecureRandom().nextBytes(bytes);
      // A plain SecretKeySpec with readable bytes and no limits from the spec's purposes or modes,
      // unlike a device keystore key, which exposes no key material and enforces them.
      SecretKey key = new SecretKeySpec(bytes, "AES");
      KEYS.put(spec.getKeystoreAlias(), key);
      return key;
    }
  }
}
