/*
 * Converts a string property between its in-memory text and a stored hex form. On write, the text
 * is space-padded to whole 16-byte blocks, encrypted with AES in CBC mode using the key and IV
 * fields, and emitted as uppercase hex. On read, the hex is parsed, decrypted with the same key
 * and IV, and trimmed. Null or empty input maps to an empty string both ways.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableString;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang.StringUtils;

public class AESEncryptedString extends LoadableString {

    /**
     * getBytes() uses the platform default charset; AES needs a key of 16, 24 or 32 bytes and an
     * IV of exactly 16, or cipher init throws.
     */
    private String privateKey = "KEY_PLACEHOLDER_";
    private String initVector = "IV_PLACEHOLDER__";
    
    public AESEncryptedString(Context context, String path) {
        super(context, path);
    }

    public AESEncryptedString(Context context, String path, WeakChangeSupport changeSupport, String propertyName) {
        super(context, path, changeSupport, propertyName);
    }

    @Override
    public String buildDbValue(String modelValue) {
        if( null == modelValue || 0 == modelValue.length() )
            return "";
        
        SecretKeySpec keySpec = new SecretKeySpec(privateKey.getBytes(), "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(initVector.getBytes());
        byte [] encryptedContent = new byte[0];
        String encryptedValue = "";
        try {
            // NoPadding needs whole 16-byte blocks, so pad with spaces up to the next block
            if( modelValue.getBytes().length % 16 != 0 )
                modelValue = StringUtils.rightPad(modelValue, modelValue.length() + (16 - modelValue.getBytes().length % 16), ' ');
            
            Cipher cipher = Cipher.getInstance("AES/CBC/NOPADDING");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            encryptedContent = cipher.doFinal(modelValue.getBytes());
            
            // %02X on a byte yields two uppercase hex digits, with negative bytes taken as
            // unsigned, so 32 ciphertext bytes become 64 characters.
            for( int i = 0; i < encryptedContent.length; i++){
                encryptedValue += String.format("%02X", encryptedContent[i]);
            }
            
        } catch (NoSuchAlgorithmException e) {
            // Each checked crypto exception is rethrown unchecked, so callers need no throws
            // clause.
            throw new IllegalStateException("Could not encrypt the value", e);
        } catch (NoSuchPaddingException e) {
            throw new IllegalStateException("Could not encrypt the value", e);
        } catch (InvalidKeyException e) {
            throw new IllegalStateException("Could not encrypt the value", e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new IllegalStateException("Could not encrypt the value", e);
        } catch (IllegalBlockSizeException e) {
            throw new IllegalStateException("Could not encrypt the value", e);
        } catch (BadPaddingException e) {
            throw new IllegalStateException("Could not encrypt the value", e);
        }
        
        return encryptedValue;
    }

    @Override
    public String parseModelValue(String dbValue) {
        if( null == dbValue || 0 == dbValue.length() )
            return "";
        
        SecretKeySpec keySpec = new SecretKeySpec(privateKey.getBytes(), "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(initVector.getBytes());
        byte [] decryptedContent = new byte[0];
        // Runs outside the try, so an odd-length or non-hex value throws IllegalArgumentException
        // to the caller.
        byte[] originalBytes = DatatypeConverter.parseHexBinary(dbValue);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NOPADDING");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            decryptedContent = cipher.doFinal(originalBytes);
        } catch (NoSuchAlgorithmException e) {
            // Each failure here only prints a stack trace, leaving decryptedContent empty, so the
            // method returns "".
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        // trim() strips the space padding added on write, and also any whitespace the original
        // value began or ended with.
        return new String(decryptedContent).trim();
    }

}
