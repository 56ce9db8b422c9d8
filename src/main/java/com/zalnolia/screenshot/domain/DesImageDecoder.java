/*
 * Decrypts DES-encrypted image streams into Bitmaps. getInstance builds one shared instance; its
 * constructor sets the key first and then builds the encrypt and decrypt ciphers from it.
 * decodeBitmap wraps the input in a CipherInputStream so bytes are decrypted as BitmapFactory
 * reads them.
 */
package com.zalnolia.screenshot.domain;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import app.bitmap.effect.Logger;

public class DesImageDecoder {
    private Key key;
    private Cipher encryptCipher;
    private Cipher decryptCipher;
    /**
     * Stays null if construction throws; after the first success, later keys passed to getInstance
     * are ignored.
     */
    public static DesImageDecoder instance;

    private DesImageDecoder(String key)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        // setKey must come before initCiphers, which initialises both ciphers with this key.
        setKey(key);
        initCiphers();

    }

    public static DesImageDecoder getInstance(String key) {
        if (instance == null) {
            try {
                instance = (new DesImageDecoder(key));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    private void initCiphers()
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        encryptCipher = Cipher.getInstance("DES");
        encryptCipher.init(Cipher.ENCRYPT_MODE, key);
        decryptCipher = Cipher.getInstance("DES");
        decryptCipher.init(Cipher.DECRYPT_MODE, key);
    }

    
    /**
     * Returns null for null input or when decoding fails; closing the cipher stream also closes
     * the given stream.
     */
    public Bitmap decodeBitmap(InputStream in) {
        if (in == null) return null;
        Bitmap tempBitmap = null;
        CipherInputStream cipherInputStream = null;
        try {
            cipherInputStream = new CipherInputStream(in, decryptCipher);
            tempBitmap = BitmapFactory.decodeStream(cipherInputStream);
        } catch (Exception ex) {
            Logger.logLine("===des" + ex);
        } finally {
            try {
                cipherInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return tempBitmap;
    }

    // DES uses the first 8 bytes of the string, zero-padded when shorter.
    public void setKey(String key) {
        // Example: a 12-byte string keeps bytes 0 to 7 only. Calling this after construction
        // replaces the key field, but the ciphers built in initCiphers keep their original key.
        byte[] temp = key.getBytes();
        byte[] bkey = new byte[8];
        for (int i = 0; i < bkey.length && i < temp.length; i++) {
            bkey[i] = temp[i];
        }
        
        this.key = new SecretKeySpec(bkey, "DES");
    }

}
