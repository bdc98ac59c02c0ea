// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/** A GUI screen: its widgets, input routed to them (the clicked one gets the focus), Escape to close. */
public abstract class Screen implements ContainerEventHandler, Renderable {
    public static final int KEY_ESCAPE = 256;

    /** title */
    protected final Component f_96539_;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;
    /** font */
    protected Font f_96547_;
    @Nullable protected Minecraft minecraft;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    @Nullable private GuiEventListener focused;

    protected Screen(Component title) { this.f_96539_ = title; }

    public Component getTitle() { return f_96539_; }

    /** Called by Minecraft.setScreen: takes the game's font and the GUI size, then builds the widgets. */
    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        clearWidgets();
        m_7856_();
    }

    /** init: the subclass adds its widgets here. */
    protected void m_7856_() {}

    /** rebuildWidgets */
    protected void m_232761_() {
        clearWidgets();
        m_7856_();
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
        setFocused(null);
    }

    /** addRenderableWidget */
    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** render: draws the widgets. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : renderables) r.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** renderBackground: darkens the world behind the screen (a plain dark fill without a world). */
    public void m_280273_(GuiGraphics graphics) {
        boolean inWorld = minecraft != null && minecraft.f_91073_ != null;
        graphics.m_280509_(0, 0, f_96543_, f_96544_, inWorld ? 0xC0101010 : 0xFF2E241C);
    }

    /** tick */
    public void m_86600_() {}

    /** isPauseScreen */
    public boolean m_7043_() { return true; }

    /** onClose */
    public void m_7379_() {
        if (minecraft != null) minecraft.m_91152_(null);
    }

    /** Called when another screen replaces this one. */
    public void removed() {}

    public boolean shouldCloseOnEsc() { return true; }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == KEY_ESCAPE && shouldCloseOnEsc()) {
            m_7379_();
            return true;
        }
        return ContainerEventHandler.super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override public List<? extends GuiEventListener> children() { return children; }

    @Override @Nullable public GuiEventListener getFocused() { return focused; }

    @Override
    public void setFocused(@Nullable GuiEventListener listener) {
        if (focused != null && focused != listener) focused.setFocused(false);
        if (listener != null) listener.setFocused(true);
        focused = listener;
    }

    @Override public void setFocused(boolean focused) {}

    @Override public boolean isFocused() { return true; }
}
