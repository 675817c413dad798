/*
 * Declares a single method that takes a library name, plus a private helper that rebuilds a string
 * one character at a time, choosing the transform by position.
 */
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
  void loadLibrary(String libName);
  // Reverses a per-position XOR/complement encoding cycling over four keys
  private static String decodeString(String encoded) {
    StringBuilder decoded = new StringBuilder();
    char chars[] = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      // The key repeats every four characters, so position 5 takes the case 1 branch.
      switch (i % 4) {
        case 0:
          // The char cast keeps only the low 16 bits, so only those bits of each key affect the
          // result.
          decoded.append((char) (chars[i] ^ 0x3523a));
          break;
        case 1:
          decoded.append((char) (chars[i] ^ 0x581ea081));
          break;
        case 2:
          decoded.append((char) (chars[i] ^ 0x1f2aaf1f));
          break;
        default:
          decoded.append((char) (~chars[i]));
          break;
      }
    }
    return decoded.toString();
  } 
}
