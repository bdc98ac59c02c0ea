// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * What the stand-in's renderers were asked to draw, one line per thing: bodies with texture, model
 * and scale, entities, items, name tags, shadows, and the buffers taken with the vertices put in them.
 */
public final class RenderLog {
    private static final List<Object> LINES = new ArrayList<>();

    private RenderLog() {}

    public static void clear() { LINES.clear(); }

    public static void add(String line) { LINES.add(line); }

    public static List<String> lines() {
        List<String> out = new ArrayList<>();
        for (Object o : LINES) out.add(o.toString());
        return out;
    }

    public static String scale(float scale) { return String.format(Locale.ROOT, "%.2f", scale); }

    /** A buffer source that records every buffer taken from it, counting the vertices ended in it. */
    public static MultiBufferSource buffers() {
        return type -> {
            Buffer b = new Buffer(type);
            LINES.add(b);
            return b;
        };
    }

    private static final class Buffer implements VertexConsumer {
        private final RenderType type;
        private int vertices;

        Buffer(RenderType type) { this.type = type; }

        @Override public VertexConsumer vertex(double x, double y, double z) { return this; }
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer m_7421_(float u, float v) { return this; }
        @Override public VertexConsumer overlayCoords(int u, int v) { return this; }
        @Override public VertexConsumer uv2(int u, int v) { return this; }
        @Override public VertexConsumer normal(float x, float y, float z) { return this; }
        @Override public void m_5752_() { vertices++; }

        @Override public String toString() { return "buffer " + type + ": " + vertices + " vertices"; }
    }
}
