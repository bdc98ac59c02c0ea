// Stand-in game (host for Minecraft 1.20.1 with Forge 47): the console lines of ../shared/STANDIN.md,
// played as the acting player; what comes back is printed.
package standin;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Set;

public final class Console {
    private final Game game;

    public Console(Game game) { this.game = game; }

    /** Reads lines until quit or the end of input; a line that fails prints one error line. */
    public void run(BufferedReader in) throws IOException {
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) return;
            try {
                play(line);
            } catch (RuntimeException e) {
                System.out.println("error: " + (e.getMessage() == null ? e.toString() : e.getMessage()));
            }
        }
    }

    private ServerPlayer me() {
        if (game.acting == null) throw new IllegalStateException("no player: join first");
        return game.acting;
    }

    private static Item item(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (rl == null || !ForgeRegistries.ITEMS.containsKey(rl)) throw new IllegalArgumentException("unknown item " + id);
        return ForgeRegistries.ITEMS.getValue(rl);
    }

    private Entity entity(String id) {
        Entity e = game.server.m_129783_().m_6815_(Integer.parseInt(id));
        if (e == null) throw new IllegalArgumentException("no entity " + id);
        return e;
    }

    private static DamageSource playerAttack(ServerPlayer p) {
        return new DamageSource(new DamageType("player"), Set.of(), p);
    }

    public void play(String line) {
        if (line.startsWith("/")) {
            game.command(line, CommandSourceStack.of(me()));
            return;
        }
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "join" -> game.join(a[1], a.length > 3 && a[2].equals("op") ? Integer.parseInt(a[3]) : 0);
            case "as" -> {
                ServerPlayer p = game.server.m_6846_().getPlayerByName(a[1]);
                if (p == null) throw new IllegalArgumentException(a[1] + " is not online");
                game.acting = p;
            }
            case "leave" -> game.leave(a[1]);
            case "console" -> game.command(line.substring("console".length()).strip(), new CommandSourceStack(game.server, null, 4));
            case "give" -> {
                ItemStack s = new ItemStack(item(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1);
                if (a.length > 3) {
                    try {
                        s.m_41751_(TagParser.m_129359_(line.substring(line.indexOf('{'))));
                    } catch (CommandSyntaxException e) {
                        throw new IllegalArgumentException("bad SNBT: " + e.getMessage());
                    }
                }
                String what = s.toString();
                if (!me().m_150109_().m_36054_(s)) me().m_36176_(s, false);
                System.out.println("gave " + what);
            }
            case "hold" -> {
                Inventory inv = me().m_150109_();
                Item it = item(a[1]);
                for (int i = 0; i < 9; i++) {
                    if (inv.f_35974_.get(i).m_150930_(it)) { inv.selected = i; System.out.println("holding slot " + i + ": " + inv.getSelected()); return; }
                }
                for (int i = 9; i < inv.f_35974_.size(); i++) {
                    if (inv.f_35974_.get(i).m_150930_(it)) {
                        ItemStack hot = inv.f_35974_.get(inv.selected);
                        inv.f_35974_.set(inv.selected, inv.f_35974_.get(i));
                        inv.f_35974_.set(i, hot);
                        System.out.println("holding slot " + inv.selected + ": " + inv.getSelected());
                        return;
                    }
                }
                throw new IllegalArgumentException("no " + a[1] + " in the inventory");
            }
            case "sneak" -> me().setShiftKeyDown(a[1].equals("on"));
            case "spawn" -> {
                ResourceLocation rl = ResourceLocation.m_135820_(a[1]);
                if (rl == null || !ForgeRegistries.ENTITY_TYPES.containsKey(rl)) throw new IllegalArgumentException("unknown entity " + a[1]);
                Entity e = ForgeRegistries.ENTITY_TYPES.getValue(rl).m_20615_(game.server.m_129783_());
                if (e == null) throw new IllegalArgumentException("can't spawn " + a[1]);
                e.m_6034_(me().m_20185_() + 1, me().m_20186_(), me().m_20189_());
                game.server.m_129783_().addFreshEntity(e);
                System.out.println("spawned " + rl + " id " + e.m_19879_());
            }
            case "tp" -> me().m_6034_(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            case "use" -> {
                ItemStack held = me().m_21120_(InteractionHand.MAIN_HAND);
                int before = game.server.m_129783_().getAllEntities().size();
                // Item.use is called directly, so Forge's PlayerInteractEvent.RightClickItem,
                // which the game posts before an item is used, does not fire.
                InteractionResultHolder<ItemStack> r = held.m_41720_().m_7203_(me().m_9236_(), me(), InteractionHand.MAIN_HAND);
                System.out.println("use " + held.m_41720_() + ": " + r.getResult());
                var all = java.util.List.copyOf(game.server.m_129783_().getAllEntities());
                for (int i = before; i < all.size(); i++) System.out.println("spawned " + all.get(i).m_6095_() + " id " + all.get(i).m_19879_());
            }
            case "useon" -> System.out.println("useon " + a[1] + ": " + entity(a[1]).interact(me(), InteractionHand.MAIN_HAND));
            // Damage is a flat 1 through hurt, whereas a real player attack goes through
            // Player.attack, which posts AttackEntityEvent and takes its damage from attributes.
            case "attack" -> System.out.println("attack " + a[1] + ": " + (entity(a[1]).m_6469_(playerAttack(me()), 1.0f) ? "hurt" : "no damage"));
            case "kill" -> {
                ResourceLocation rl = ResourceLocation.m_135820_(a[1]);
                if (rl == null || !ForgeRegistries.ENTITY_TYPES.containsKey(rl)) throw new IllegalArgumentException("unknown entity " + a[1]);
                if (!(ForgeRegistries.ENTITY_TYPES.getValue(rl).m_20615_(game.server.m_129783_()) instanceof LivingEntity mob))
                    throw new IllegalArgumentException(a[1] + " is not a mob");
                mob.m_6034_(me().m_20185_() + 2, me().m_20186_(), me().m_20189_());
                game.server.m_129783_().addFreshEntity(mob);
                mob.m_6469_(playerAttack(me()), Float.MAX_VALUE);
                System.out.println("killed " + rl);
            }
            case "break" -> {
                ResourceLocation rl = ResourceLocation.m_135820_(a[1]);
                if (rl == null || !ForgeRegistries.BLOCKS.containsKey(rl)) throw new IllegalArgumentException("unknown block " + a[1]);
                Block b = ForgeRegistries.BLOCKS.getValue(rl);
                // Only the event is posted: no block in the level is removed and nothing drops,
                // unlike a real break.
                boolean cancelled = MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(me().m_9236_(), b.defaultBlockState(), me()));
                System.out.println(cancelled ? "break " + rl + ": cancelled" : "broke " + rl);
            }
            case "eat" -> {
                ItemStack s = new ItemStack(item(a[1]));
                if (!s.m_41614_() && s.m_41780_() != net.minecraft.world.item.UseAnim.DRINK) throw new IllegalArgumentException(a[1] + " can't be eaten or drunk");
                // The Finish event gets a duration of 32 and an empty result, and finishUsingItem
                // is never called, so the item's own effects, such as restoring hunger, are not
                // applied as in real eating.
                MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(me(), s, 32, ItemStack.f_41583_));
                System.out.println("ate " + a[1]);
            }
            case "craft", "smelt" -> {
                ItemStack s = new ItemStack(item(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1);
                // No recipe, ingredients or furnace stand behind these: the event fires and the
                // stack is given, where the game first takes the inputs.
                MinecraftForge.EVENT_BUS.post(a[0].equals("craft") ? new PlayerEvent.ItemCraftedEvent(me(), s.m_41777_())
                        : new PlayerEvent.ItemSmeltedEvent(me(), s.m_41777_()));
                String what = s.toString();
                if (!me().m_150109_().m_36054_(s)) me().m_36176_(s, false);
                System.out.println("took " + what);
            }
            case "tick" -> { for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) game.tick(); }
            case "reload" -> { game.reload(); if (game.client != null) game.client.reload(); }
            case "inv" -> {
                Inventory inv = me().m_150109_();
                for (int i = 0; i < inv.getContainerSize(); i++) if (!inv.m_8020_(i).m_41619_()) System.out.println("slot " + i + ": " + inv.m_8020_(i));
                System.out.println("xp " + me().totalExperience);
            }
            case "entities" -> {
                for (Entity e : game.server.m_129783_().getAllEntities())
                    System.out.printf("%d %s %s at %.1f %.1f %.1f%n", e.m_19879_(), e.m_6095_(),
                            e instanceof net.minecraft.world.entity.item.ItemEntity ie ? ie.getItem().toString() : e.m_5446_().getString(), e.m_20185_(), e.m_20186_(), e.m_20189_());
            }
            case "save" -> { game.save(); System.out.println("saved"); }
            case "restart" -> game.restart();
            default -> {
                if (game.client == null || !game.client.play(a, line)) throw new IllegalArgumentException("unknown line: " + a[0]);
            }
        }
    }
}
