/*
 * Keeps an NPC's appearance and quest set as two compound tags in synced entity data, both given
 * defaults before anything reads them. Setters replace the whole tag instead of editing it in
 * place, which lets getQuestList reuse its parsed copy until the tag object changes. The
 * appearance scale feeds the body size. Both tags are copied into the entity's saved tag and
 * restored from it, and a server-side main-hand interaction chooses between the scroll, the admin
 * editor and the quest screen.
 */
package com.selvolin.entity;

import com.selvolin.data.NpcAppearance;
import com.selvolin.data.NpcQuestList;
import com.selvolin.item.QuestScrollItem;
import com.selvolin.server.QuestAdmin;
import com.selvolin.server.QuestManager;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * 任务 NPC 实体：不游荡、不会被清理，右键打开任务界面。
 * 外观与任务组通过同步数据下发到客户端。
 */
public class QuestNpc extends PathfinderMob {

    private static final EntityDataAccessor<CompoundTag> DATA_APPEARANCE =
            SynchedEntityData.m_135353_(QuestNpc.class, EntityDataSerializers.f_135042_);
    private static final EntityDataAccessor<CompoundTag> DATA_QUESTS =
            SynchedEntityData.m_135353_(QuestNpc.class, EntityDataSerializers.f_135042_);

    /**
     * Cache pair for getQuestList: the tag object last parsed and the list parsed from it. Neither
     * is saved, and both start null.
     */
    private CompoundTag questListRaw;
    private NpcQuestList questListCache;

    public QuestNpc(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.m_20331_(true);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // The defaults are the serialized forms of freshly built appearance and quest list
        // objects, so the getters have a value before any load or setter runs.
        this.f_19804_.m_135372_(DATA_APPEARANCE, new NpcAppearance().toNbt());
        this.f_19804_.m_135372_(DATA_QUESTS, new NpcQuestList().toNbt());
    }

    public NpcQuestList getQuestList() {
        CompoundTag raw = this.f_19804_.m_135370_(DATA_QUESTS);
        // 同步数据对象未变时复用已解析的任务组
        if (questListCache == null || raw != questListRaw) {
            // The comparison is by reference. Changes made to the returned list stay local until
            // the list is passed to setQuestList, which stores a new tag and so forces a fresh
            // parse here.
            questListCache = NpcQuestList.fromNbt(raw);
            questListRaw = raw;
        }
        return questListCache;
    }

    public void setQuestList(NpcQuestList list) {
        this.f_19804_.m_135381_(DATA_QUESTS, list.toNbt());
    }

    public CompoundTag getAppearanceTag() {
        return this.f_19804_.m_135370_(DATA_APPEARANCE);
    }

    /**
     * Parses on every call; there is no cache here, unlike the quest list.
     */
    public NpcAppearance getAppearance() {
        return NpcAppearance.fromNbt(getAppearanceTag());
    }

    public void setAppearance(NpcAppearance a) {
        this.f_19804_.m_135381_(DATA_APPEARANCE, a.toNbt());
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // 捏脸参数一变就刷新尺寸
        if (DATA_APPEARANCE.equals(key)) this.m_6210_();
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // 体型缩放一并作用到碰撞箱
        EntityDimensions base = super.m_6972_(pose);
        // The scale comes straight from the synced tag, so each side sizes the NPC from the tag it
        // currently holds. The base size for the pose is passed through m_20388_ with that factor.
        float s = NpcAppearance.scaleOf(this.f_19804_.m_135370_(DATA_APPEARANCE));
        return base.m_20388_(s);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Both tags go under the keys that m_7378_ reads back, so renaming a key means changing
        // both methods.
        tag.m_128365_("Appearance", getAppearanceTag().m_6426_());
        tag.m_128365_("QuestList", this.f_19804_.m_135370_(DATA_QUESTS).m_6426_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing key, or one that is not a compound, keeps the defaults set in m_8097_.
        if (tag.m_128425_("Appearance", Tag.TAG_COMPOUND)) {
            // Loading goes through the setters, which reserialize the parsed data into a new
            // synced tag; for the quest list, this makes the next getQuestList parse again.
            setAppearance(NpcAppearance.fromNbt(tag.m_128469_("Appearance")));
        }
        if (tag.m_128425_("QuestList", Tag.TAG_COMPOUND)) {
            setQuestList(NpcQuestList.fromNbt(tag.m_128469_("QuestList")));
        }
    }

    @Override
    protected void m_8099_() {
        // 只发呆，不巡逻、不游荡
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8f));
        // Both goals share priority 8, and no movement goal is added.
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Acts only on the server and only for the main hand, so one click does not act once per
        // hand. Every other call goes straight to the return below.
        if (!this.m_9236_().f_46443_ && hand == InteractionHand.MAIN_HAND
                && player instanceof ServerPlayer sp) {
            ItemStack held = sp.m_21120_(hand);
            // A held scroll comes before sneaking, so an admin sneaking with a scroll copies into
            // it instead of opening the editor.
            if (held.m_41720_() instanceof QuestScrollItem) {
                // 手持任务卷轴：拷贝 / 粘贴此 NPC 的任务组（管理员）
                QuestScrollItem.useOnNpc(sp, this, held);
            } else if (sp.m_6144_() && QuestAdmin.isAdmin(sp)) {
                // Reached only by a sneaking admin whose main hand holds no scroll; everyone else
                // gets the quest screen.
                QuestManager.openNpcEditor(sp, this);
            } else {
                QuestManager.openFor(sp, this);
            }
        }
        // 客户端返回 SUCCESS，服务端返回 CONSUME。
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    // 远离玩家时不被清理
    @Override
    public boolean m_6785_(double distanceToClosestPlayer) { return false; }

    // 不会被推动
    @Override
    public boolean m_6094_() { return false; }

    // 始终无敌
    @Override
    public boolean m_20147_() { return true; }

    // 只有带该标签的伤害才生效，其余一律忽略
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (source.m_269533_(DamageTypeTags.f_268738_)) return super.m_6469_(source, amount);
        return false;
    }
}
