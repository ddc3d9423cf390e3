// Stand-in for Mojang's com.mojang.patchy.BlockedServers: a block list of SHA-1 hashes (hex, lower case) of server
// addresses. An address is blocked when the hash of its lower-cased text, or of one of its wildcard forms, is in the
// list: "*.example.com" and "*.com" for a host name, "1.2.3.*", "1.2.*" and "1.*" for an IPv4 address.
package com.mojang.patchy;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

public class BlockedServers implements Predicate<String> {
    public static final Charset HASH_CHARSET = StandardCharsets.ISO_8859_1;

    private final Set<String> hashes;

    public BlockedServers(Set<String> hashes) {
        this.hashes = hashes;
    }

    @Override
    public boolean test(String address) {
        if (address == null || address.isEmpty()) return false;
        String text = address.toLowerCase(Locale.ROOT);
        if (isBlocked(text)) return true;
        String[] parts = text.split("\\.");
        boolean ipv4 = parts.length == 4 && text.chars().allMatch(c -> c == '.' || Character.isDigit(c));
        if (ipv4) {
            for (int keep = 3; keep >= 1; keep--) {
                if (isBlocked(String.join(".", java.util.Arrays.copyOf(parts, keep)) + ".*")) return true;
            }
            return false;
        }
        for (int i = 1; i < parts.length; i++) {
            if (isBlocked("*." + String.join(".", java.util.Arrays.copyOfRange(parts, i, parts.length)))) return true;
        }
        return false;
    }

    private boolean isBlocked(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(HASH_CHARSET));
            return this.hashes.contains(HexFormat.of().formatHex(digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
