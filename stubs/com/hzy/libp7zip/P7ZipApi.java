package com.hzy.libp7zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the native p7zip library, which no registry serves and the JVM can't load.
 * It runs the one command the app gives, {@code 7z x '<archive>' '-o<dir>' -aoa}, for real on
 * zip archives with the JDK, and returns 7-Zip's exit codes: 0 done, 2 fatal error, 7 bad command.
 */
public final class P7ZipApi {
    private static final Pattern ARG = Pattern.compile("'([^']*)'|(\\S+)");

    private P7ZipApi() {
    }

    public static int executeCommand(String command) {
        List<String> args = new ArrayList<>();
        Matcher m = ARG.matcher(command);
        while (m.find()) {
            args.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        // Any other command or switch gives 7 here, whereas the library runs 7-Zip's full command
        // set, such as listing or adding to archives.
        if (args.size() != 5 || !args.get(0).equals("7z") || !args.get(1).equals("x")
                || !args.get(3).startsWith("-o") || !args.get(4).equals("-aoa")) {
            return 7;
        }
        File outDir = new File(args.get(3).substring(2));
        // Only zip archives open here; 7z and other formats that 7-Zip reads give 2.
        try (ZipFile zip = new ZipFile(args.get(2))) {
            String root = outDir.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(outDir, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    return 2;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            return 0;
        } catch (IOException e) {
            return 2;
        }
    }
}
