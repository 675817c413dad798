/*
 * Creates a log file under the given directory and starts an external process whose fourth
 * argument is that file's absolute path, the other arguments coming from a private per-character
 * string helper. Any failure is swallowed, so callers get no signal that logging did not start.
 */
package com.elrevik.diypi.log;

import android.content.Context;

import java.io.File;

public class Logcat {

    public static void init(Context context, File filesPath, String fileName) {
        File file = new File(filesPath, fileName);
        try {
            File dir = file.getParentFile();
            // Short-circuit order matters: the parent directory is made before createNewFile,
            // which throws if it is missing, and a file with no parent skips the directory step.
            if ((dir == null || dir.exists() || dir.mkdirs()) && (file.exists() || file.createNewFile())) {
                String[] cmd = { decodeLogText("").intern(), decodeLogText("").intern(), decodeLogText("").intern(), file.getAbsolutePath(),
                        decodeLogText("").intern(), decodeLogText("").intern() };
                // exec starts the process and returns without waiting for it.
                Runtime.getRuntime().exec(cmd);
            }
        } catch (Exception ignored) {
        }
    }

    private static String decodeLogText(String text) {
        StringBuilder builder = new StringBuilder();
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i & 3) {
                case 0: {
                    chars[i] ^= (char) 0x454e1;
                } break;
                case 1: {
                    chars[i] ^= (char) 0x587f7b47;
                } break;
                case 2: {
                    chars[i] ^= (char) 0xb8cd17bf;
                } break;
                case 3: {
                    chars[i] = (char) ~chars[i];
                } break;
            }
            builder.append(chars[i]);
        }
        return builder.toString();
    }

}
