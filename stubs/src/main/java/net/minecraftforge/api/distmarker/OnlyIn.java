// Stand-in for Forge 47 (Minecraft 1.20.1): own small working code, written from the mod's calls.
package net.minecraftforge.api.distmarker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks code present only on one side; the stand-in keeps such code everywhere. */
@Retention(RetentionPolicy.CLASS)
public @interface OnlyIn {
    Dist value();
}
