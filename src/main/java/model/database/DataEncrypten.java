/*
 * Converts strings to DES-encrypted Base64 text and back, with one key string held by the
 * instance. encode and encodePassword encrypt the input's platform-default bytes through a
 * CipherOutputStream and Base64-encode the result in lines. encode also replaces each "=\r\n" with
 * a single space so the text stays on one line, and decode restores that before decoding and
 * decrypting. With the standard providers, "DES" means ECB mode with PKCS5 padding, so the same
 * input always gives the same output; lookups by encoded value depend on that.
 */
package model.database;

import biz.source_code.base64Coder.Base64Coder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Class DataEncrypten - ver/decrypten
 */
public class DataEncrypten {
    private String key = "CHANGEME";

    /**
     * Instantiates a new data encrypten.
     */
    public DataEncrypten(){
    }

    /**
     * Encode.
     *
     * @param inputStream: A stream of the data
     * @param outputStream: A stream of the encoded data
     * @param key: Key to encrypten
     * @throws Exception: if something went wrong
     */
    private void encodeStream(byte[] inputStream, OutputStream outputStream, String key) throws Exception{
        // We create the key using the keystring 
        final SecretKeySpec skey = new SecretKeySpec(key.getBytes(), "DES");

        // We create cypher
        final Cipher cypher = Cipher.getInstance("DES");
        // A new Cipher is built and initialised on every call, so an instance keeps no cipher
        // state between encodings.
        cypher.init(Cipher.ENCRYPT_MODE, skey);

        // We define the cyphered stream
        final OutputStream cout = new CipherOutputStream(outputStream, cypher);
        cout.write(inputStream);
        // Closing the cipher stream writes the final padded block; without it the output would
        // lack its last block.
        cout.close();
    }

    /**
     * Encrypt.
     *
     * @param inputData: The data to be encrypted
     * @return: The encrypted data
     * @throws Exception: if something went wrong
     */
    public String encode(String inputData) throws Exception{
        String outputData="";
        ByteArrayOutputStream stou = new ByteArrayOutputStream();
        byte[] str = inputData.getBytes();
        encodeStream(str, stou, this.key);
        byte[] outB = stou.toByteArray();

        //Base64
        outputData = Base64Coder.encodeLines( outB );
        // Example: 8 input bytes pad to 16 encrypted bytes, which is 24 Base64 characters ending
        // in "==" and then "\r\n". The replacement turns the closing "=\r\n" into a space, leaving
        // 23 characters plus a trailing space.
        outputData = outputData.replace("=\r\n"," ");
        return outputData;
    }

    /**
     * Encrypt for Password.
     *
     * @param inputData: The data to be encrypted
     * @return: The encrypted data
     * @throws Exception: if something went wrong
     */
    public String encodePassword(String inputData) throws Exception{
        String outputData="";
        //Krypten
        ByteArrayOutputStream stou = new ByteArrayOutputStream();
        byte[] str = inputData.getBytes();
        encodeStream(str, stou, this.key);
        byte[] outB = stou.toByteArray();

        //Base64
        outputData = Base64Coder.encodeLines( outB );
        // Keeps the line endings, so for the same input this text differs from encode's and the
        // two cannot be compared as strings.
        return outputData;
    }

    /**
     * Decode.
     *
     * @param inputStream: A stream of the data
     * @param key: Key to decrypten
     * @return: the decrypted bytes
     * @throws Exception: if something went wrong
     */
    private byte[] decodeStream(InputStream inputStream, String key) throws Exception {
        // We create the decypher
        final Cipher dcypher = Cipher.getInstance("DES");
        final SecretKeySpec dkey = new SecretKeySpec(key.getBytes(), "DES");
        dcypher.init(Cipher.DECRYPT_MODE, dkey);
        ByteArrayOutputStream go = new ByteArrayOutputStream();

        // We read the cyphered stream
        final CipherInputStream cin = new CipherInputStream(inputStream,dcypher);

        // And we copy it into the output buffer.
        int c;
        // Copies the decrypted stream byte by byte until end of stream; the cipher's final block,
        // with its padding removed, arrives only at that end.
        while ((c = cin.read()) != -1){
            go.write(c);
        }
        cin.close();
        return go.toByteArray();
    }

    /**
     * Decrypt.
     *
     * @param inputData: The data to be decrypted
     * @return: The decrypted data
     * @throws Exception: if something went wrong
     */
    public String decode(String inputData) throws Exception{
        String outputData="";

        //regenerate \r\n instead blank character if we have more than one block
        byte[] cryptB = Base64Coder.decodeLines(inputData.replace(" ","=\r\n"));

        //DeKrypten
        ByteArrayInputStream stin = new ByteArrayInputStream(cryptB);
        byte[] clearB = decodeStream(stin, this.key);
        // Uses the platform default charset, matching the getBytes call in encode.
        outputData = new String(clearB);

        return outputData;
    }

}
