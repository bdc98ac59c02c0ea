// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package net.minecraft.client.gui.components.events;

/** Something on a screen that takes mouse and keyboard input. */
public interface GuiEventListener {
    /** mouseClicked */
    default boolean m_6375_(double mouseX, double mouseY, int button) { return false; }

    /** mouseScrolled */
    default boolean m_6050_(double mouseX, double mouseY, double delta) { return false; }

    default boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }

    default boolean charTyped(char c, int modifiers) { return false; }

    default boolean isMouseOver(double mouseX, double mouseY) { return false; }

    void setFocused(boolean focused);

    boolean isFocused();
}
