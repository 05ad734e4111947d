package tw.com.ralvotra.utility;

import android.util.Log;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Holds one shared pair of PBE ciphers. createCiphers builds them once and they are reused,
 * because deriving the key is the slow step.
 */
public class DES {

    /** defines the expensive algorithm used to protect your password */
    private static final String KEY_FACTORY = "PBEWITHSHA-256AND256BITAES-CBC-BC";

    /** for normal release, set to false */
    private static boolean DEBUG = false;

    /** 
     * Define the iteration. This should be set as high as possible as long as it still gives
     * reasonable speeds for your application.
     *  
     */
    private static final int KEY_ITERATION_COUNT = 100;

    private static Cipher encryptCipher;

    private static Cipher decryptCipher;

    /**
     * The same salt and iteration count go into both the key spec and the cipher parameters.
     * Changing either one stops earlier output from decrypting.
     */
    private static final byte[] salt = { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 };

    /** a default identifier for our logs. */
    public static final String LOG_TAG = "Secrets";

    /**
     * Null until createCiphers has run.
     */
    public static Cipher getEncryptionCipher()
    {
        return encryptCipher;
    }

    public static Cipher getDecryptionCipher()
    {
        return decryptCipher;
    }

    /**
     * Creates the encryption and decryption ciphers from a password.
     * 
     * @param pass
     *            The password used to derive the key.
     * @return true if both ciphers were created.
     */
    public static boolean createCiphers(String pass)
    {
        boolean ret = false;
        ExecutionTimer timer = new ExecutionTimer();

        try
        {
            PBEKeySpec keyspec = new PBEKeySpec(pass.toCharArray(), salt, KEY_ITERATION_COUNT, 32);
            // Get the SecretKeyFactory
            SecretKeyFactory skf = SecretKeyFactory.getInstance(KEY_FACTORY);

            // Create a  SecretKey using PBEKeySpec
            SecretKey key = skf.generateSecret(keyspec);
            // This is the expensive call
            // this is why we're going to store the instances of the ciphers.
            AlgorithmParameterSpec aps = new PBEParameterSpec(salt, KEY_ITERATION_COUNT);
            // create our real ciphers and init.
            // the same pbe ks & salt&iteration are used for thes objects.
            encryptCipher = Cipher.getInstance(KEY_FACTORY);
            // Both ciphers use the same key and parameters, so decryptCipher reverses what
            // encryptCipher produces.
            encryptCipher.init(Cipher.ENCRYPT_MODE, key, aps);
            decryptCipher = Cipher.getInstance(KEY_FACTORY);
            decryptCipher.init(Cipher.DECRYPT_MODE, key, aps);
            ret = true;
        }
        catch (Exception e)
        {
            // On any failure the method returns false, and the error is logged only when DEBUG is
            // set.
            if (DEBUG)
                Log.d(LOG_TAG, "createCiphers", e);
        }
        timer.logElapsed("Time to create cihpers: ");
        return ret;
    }


    /**
     * Wall-clock timer that starts at construction. logElapsed writes only when DEBUG is set.
     */
    public static class ExecutionTimer
    {
        private long start;
        public ExecutionTimer()
        {
            start = System.currentTimeMillis();
        }
        public long getElapsed()
        {
            long cur = System.currentTimeMillis();
            return cur - start;
        }
        public void logElapsed(String tag)
        {
            if (DEBUG)
                Log.d(LOG_TAG, tag + getElapsed());
        }
    }
}
