package app.scene;

/**
 * Stand-in: the scene and shader text ships hidden (hashed raw names, keyed). This build does not
 * decode it, so every call refuses.
 */
class XorCodec {
    static String xorDecode(String text, String key) {
        throw new UnsupportedOperationException("hidden scene and shader text is not decoded in this build");
    }
}
