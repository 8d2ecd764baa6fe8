/*
 * Decrypts an upstream source with AES in CBC mode using the key and IV passed to the constructor.
 * B builds the cipher, wraps upstream and the data spec in a g0.j_2 input stream, and puts a
 * CipherInputStream over it. read then returns decrypted bytes from that stream, so B must come
 * first. The Uri, header map and listener calls go straight to upstream.
 */
package media;

import android.net.Uri;

import b0.k0_2;

import g0.w_2;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptedDataSource implements g0.h_2 {
    public final g0.h_2 upstream;
    public final byte[] key;
    public final byte[] iv;
    public CipherInputStream cipherStream;

    public EncryptedDataSource(g0.h_2 upstream, byte[] key, byte[] iv) {
        this.upstream = upstream;
        this.key      = key;
        this.iv       = iv;
    }

    @Override
    public final long B(g0.k_2 dataSpec) throws k0_2, g0.i_2, UnsupportedEncodingException {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException(e);
        }

        SecretKeySpec   keySpec    = new SecretKeySpec(key, "AES");
        IvParameterSpec ivSpec     = new IvParameterSpec(iv);

        // A key that is not 16, 24 or 32 bytes, or an IV that is not 16 bytes, is refused here and
        // surfaces as an unchecked RuntimeException.
        try {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        }

        g0.j_2 decryptSource = new g0.j_2(upstream, dataSpec);
        cipherStream = new CipherInputStream(decryptSource, cipher);

        // The guarded call runs during B rather than on first read; setting k keeps it from
        // running twice.
        if (!decryptSource.k) {
            decryptSource.h.B(decryptSource.i);
            decryptSource.k = true;
        }

        // The decrypted length is not known in advance.
        return -1L;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) {
        try {
            int read = cipherStream.read(buffer, offset, readLength);
            return read < 0 ? -1 : read;  // -1 indicates end of input
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    @Override
    public Uri v() {
        return upstream.v();
    }

    @Override
    public Map k() {
        return upstream.k();
    }

    @Override
    public void n(c1.f_2 transferListener) {
        upstream.n(Objects.requireNonNull(transferListener));
    }

    @Override
    public void close() throws g0.a_2, g0.d_2, g0.p_2, g0.s_2, w_2 {
        // Clearing cipherStream first makes a second close do nothing; upstream is closed only
        // once B has set the stream.
        if (cipherStream != null) {
            cipherStream = null;
            upstream.close();
        }
    }

    // Rethrows a checked exception from read without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
