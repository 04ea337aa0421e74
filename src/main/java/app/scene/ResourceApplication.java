package app.scene;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import junit.framework.Assert;

/**
 * Application subclass with static helpers: decode a drawable by name at its stored pixel size,
 * hex-encode an MD5 digest, and read a raw text resource. For that resource, both the file name
 * and the key come from MD5 hashes, and the text is then passed through XorCodec. Resources and
 * the package name come from GlUtils.
 */
public class ResourceApplication extends Application {
    public ResourceApplication() {
    }

    public static Bitmap loadBitmap(String name, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inScaled = false;
        // inScaled false with equal densities of 120 keeps the bitmap at its stored pixel size.
        // The assertions throw if decoding returned null.
        options.inDensity = 120;
        options.inTargetDensity = 120;
        options.inDither = false;
        int resourceId = GlUtils.getResources().getIdentifier(name, "drawable", GlUtils.getContext().getPackageName());
        Bitmap bitmap = BitmapFactory.decodeResource(GlUtils.getResources(), resourceId, options);
        Assert.assertFalse(bitmap == null);
        Assert.assertFalse(bitmap == null);
        return bitmap;
    }

    public static String md5(String text) {
        String digestHex = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform's default charset. Each digest byte is masked with 255
            // and printed as two lowercase hex digits, giving 32 characters. If MD5 is not
            // available, the initial empty string is returned.
            digest.update(text.getBytes());
            byte[] bytes = digest.digest();
            StringBuffer hex = new StringBuffer();
            int index = 0;
            while(index < bytes.length) {
                hex.append(String.format("%02x", new Object[]{bytes[index] & 255}));
                ++index;
            }

            digestHex = hex.toString();
        }
        catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return digestHex;
    }

    // The raw resource name and the decoding key are both derived from an MD5 of the name plus prefs_name.
    public static String readResourceText(String name) {
        Context context = GlUtils.getContext();
        Resources resources = context.getResources();
        String key = ResourceApplication.md5(new StringBuilder(String.valueOf(name)).append(context.getString(resources.getIdentifier("prefs_name", "string", context.getPackageName()))).toString());
        // The raw resource is named "dat" plus the first 8 hex digits of an MD5 of the key, so it
        // is a hash of a hash.
        InputStream stream = resources.openRawResource(resources.getIdentifier("dat" + ResourceApplication.md5(key).substring(0, 8), "raw", context.getPackageName()));
        InputStreamReader streamReader;
        try {
            streamReader = new InputStreamReader(stream, "UTF-8");
        }
        catch(UnsupportedEncodingException e) {
            e.printStackTrace();
            streamReader = null;
        }

        BufferedReader reader = new BufferedReader(streamReader);
        StringBuilder builder = new StringBuilder();
        try {
            String line;
            // readLine strips line endings and each line gets '\n' back. Input with "\r\n"
            // therefore comes out with "\n" only, and non-empty text always ends in a newline.
            while((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }
        }
        catch(IOException e) {
            // A read failure returns null instead of partial text.
            return null;
        }

        // The same key that named the resource also decodes its text.
        return XorCodec.xorDecode(builder.toString(), key);
    }
}
