// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** One file of a pack: its pack's name and a way to open it. */
public class Resource {
    public interface IoSupplier { InputStream get() throws IOException; }

    private final String packId;
    private final IoSupplier opener;

    public Resource(String packId, IoSupplier opener) {
        this.packId = packId;
        this.opener = opener;
    }

    /** open */
    public InputStream m_215507_() throws IOException { return opener.get(); }

    /** openAsReader */
    public BufferedReader m_215508_() throws IOException {
        return new BufferedReader(new InputStreamReader(m_215507_(), StandardCharsets.UTF_8));
    }
}
