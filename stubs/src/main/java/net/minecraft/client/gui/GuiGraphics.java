// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.registries.ForgeRegistries;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Draws the GUI into an image, in GUI coordinates (the image is scale times the GUI size): fills
 * with alpha blending, text in a plain monospaced AWT font on the Font's 6 px grid, items as
 * labelled squares, textures read through the texture manager (magenta when unreadable), scissor
 * clipping, tooltips. The pose stack's transform applies to everything drawn.
 */
public class GuiGraphics {
    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9);
    private static final int MISSING = 0xFFF800F8;

    private final Minecraft minecraft;
    private final Graphics2D g;
    private final AffineTransform base;
    private final int guiWidth, guiHeight;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    public GuiGraphics(Minecraft minecraft, BufferedImage image, int scale) {
        this.minecraft = minecraft;
        this.g = image.createGraphics();
        this.base = AffineTransform.getScaleInstance(scale, scale);
        this.guiWidth = image.getWidth() / scale;
        this.guiHeight = image.getHeight() / scale;
        g.setComposite(AlphaComposite.SrcOver);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.setFont(AWT_FONT);
        g.setTransform(base);
    }

    public PoseStack pose() { return pose; }

    /** Ends drawing; the image holds the result. */
    public void flush() { g.dispose(); }

    private void applyPose() {
        Matrix4f m = pose.m_85850_().m_252922_();
        AffineTransform t = new AffineTransform(base);
        t.concatenate(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        g.setTransform(t);
    }

    /** fill: the rectangle between the corners, in an ARGB colour blended over what is there. */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        if (x1 > x2) { int t = x1; x1 = x2; x2 = t; }
        if (y1 > y2) { int t = y1; y1 = y2; y2 = t; }
        if ((color >>> 24) == 0) return;
        applyPose();
        g.setColor(new Color(color, true));
        g.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    // ---- text ----

    /** drawString with shadow; returns the x after the text. */
    public int m_280488_(Font font, @Nullable String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    /** drawString of a line from Font.split, with shadow */
    public int m_280648_(Font font, FormattedCharSequence line, int x, int y, int color) {
        return m_280649_(font, line, x, y, color, true);
    }

    /** drawString of a line from Font.split; the line's own colour wins over the given one. */
    public int m_280649_(Font font, FormattedCharSequence line, int x, int y, int color, boolean shadow) {
        return drawString(font, line.text(), x, y, line.color() != null ? line.color() : color, shadow);
    }

    /** drawCenteredString, with shadow */
    public void m_280137_(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.m_92895_(text) / 2, y, color, true);
    }

    /** Text at x, y (the top of the 9 px line); a colour with no alpha counts as opaque. */
    public int drawString(Font font, @Nullable String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (shadow) drawText(text, x + 1, y + 1, color, true);
        int end = drawText(text, x, y, color, false);
        return shadow ? end + 1 : end;
    }

    private int drawText(String text, int x, int y, int color, boolean shadow) {
        applyPose();
        int cx = x;
        int current = color;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                char code = Character.toLowerCase(text.charAt(++i));
                int digit = Character.digit(code, 16);
                // The colour codes 0-f name the ChatFormatting colours in their order; r resets.
                if (digit >= 0) current = (color & 0xFF000000) | ChatFormatting.values()[digit].getColor();
                else if (code == 'r') current = color;
                continue;
            }
            int drawn = shadow ? (current & 0xFF000000) | (current & 0xFCFCFC) >> 2 : current;
            g.setColor(new Color(drawn, true));
            g.drawString(String.valueOf(c), cx, y + 8);
            cx += Font.CHAR_WIDTH;
        }
        return cx;
    }

    // ---- items ----

    /** renderItem: a 16 px square coloured from the item's id, labelled with its first letters. */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) return;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        String path = id == null ? "?" : id.m_135815_();
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xFFFF) / 65536f, 0.45f, 0.6f);
        m_280509_(x, y, x + 16, y + 16, stack.isFoil() ? 0xFFC060FF : 0xFF202020);
        m_280509_(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | rgb);
        drawString(minecraft.f_91062_, label(path), x + 2, y + 4, 0xFFFFFFFF, true);
    }

    /** The first letters of the id's words (oak_log: OL), or the first two letters of a one-word id. */
    private static String label(String path) {
        String[] words = path.substring(path.lastIndexOf('/') + 1).split("_");
        String s = words.length > 1 ? "" + words[0].charAt(0) + words[1].charAt(0)
                : words[0].substring(0, Math.min(2, words[0].length()));
        return s.toUpperCase();
    }

    /** renderItemDecorations: the count, when it is not 1. */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        if (stack.m_41619_() || stack.m_41613_() == 1) return;
        String count = String.valueOf(stack.m_41613_());
        drawString(font, count, x + 17 - font.m_92895_(count), y + 9, 0xFFFFFF, true);
    }

    // ---- textures ----

    /** blit: the (u, v, uWidth, vHeight) part of a texWidth x texHeight texture, stretched over the rectangle. */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int uWidth, int vHeight, int texWidth, int texHeight) {
        BufferedImage img = minecraft.m_91097_().getImage(texture);
        if (img == null) {
            m_280509_(x, y, x + width, y + height, MISSING);
            return;
        }
        double sx = img.getWidth() / (double) texWidth, sy = img.getHeight() / (double) texHeight;
        applyPose();
        g.drawImage(img, x, y, x + width, y + height,
                (int) Math.round(u * sx), (int) Math.round(v * sy),
                (int) Math.round((u + uWidth) * sx), (int) Math.round((v + vHeight) * sy), null);
    }

    // ---- scissor ----

    /** enableScissor: later drawing is clipped to the rectangle (inside any scissor already on). */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        if (!scissors.isEmpty()) r = r.intersection(scissors.peek());
        if (r.isEmpty()) r = new Rectangle(x1, y1, 0, 0);
        scissors.push(r);
        applyScissor();
    }

    /** disableScissor: back to the scissor before the last enableScissor. */
    public void m_280618_() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
        applyScissor();
    }

    private void applyScissor() {
        g.setTransform(base);
        g.setClip(scissors.isEmpty() ? null : scissors.peek());
    }

    // ---- tooltips ----

    /** renderTooltip: the stack's name and the lines its item adds. */
    public void m_280153_(Font font, ItemStack stack, int x, int y) {
        List<Component> lines = new ArrayList<>();
        lines.add(stack.m_41786_());
        stack.m_41720_().m_7373_(stack, minecraft.f_91073_, lines, TooltipFlag.NORMAL);
        m_280666_(font, lines, x, y);
    }

    /** renderComponentTooltip: a dark box right of the mouse (left of it near the edge) with one line per component. */
    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        if (lines.isEmpty()) return;
        int w = 0;
        for (Component c : lines) w = Math.max(w, font.m_92895_(c.getString()));
        int h = lines.size() == 1 ? 8 : 10 + (lines.size() - 1) * 10;
        int tx = x + 12, ty = y - 12;
        if (tx + w + 4 > guiWidth) tx = Math.max(4, x - 16 - w);
        if (ty + h + 6 > guiHeight) ty = guiHeight - h - 6;
        if (ty < 4) ty = 4;
        Deque<Rectangle> saved = new ArrayDeque<>(scissors);
        scissors.clear();
        applyScissor();
        m_280509_(tx - 3, ty - 4, tx + w + 3, ty + h + 4, 0xF0100010);
        m_280509_(tx - 3, ty - 3, tx + w + 3, ty - 2, 0xFF5000FF);
        m_280509_(tx - 3, ty + h + 2, tx + w + 3, ty + h + 3, 0xFF28007F);
        int ly = ty;
        for (int i = 0; i < lines.size(); i++) {
            Component c = lines.get(i);
            Integer color = c.getColor();
            drawString(font, c.getString(), tx, ly, color != null ? color : 0xFFFFFF, true);
            ly += i == 0 ? 12 : 10;
        }
        scissors.addAll(saved);
        applyScissor();
    }
}
