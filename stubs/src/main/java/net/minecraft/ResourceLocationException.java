// Stand-in for Minecraft 1.20.1: own small working code, written from the mod's calls.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) { super(message); }
}
