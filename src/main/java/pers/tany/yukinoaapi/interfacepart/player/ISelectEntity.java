/*
 * Declares the handle for a pending entity pick by a player: it exposes the chosen entity and the
 * interact source, both possibly null, setters for cancelling, banning commands and closing on
 * quit, and a close call.
 */
package pers.tany.yukinoaapi.interfacepart.player;

import javax.annotation.Nullable;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

import pers.tany.yukinoaapi.realizationpart.player.SelectEntity;

public interface ISelectEntity {

    @Nullable
    Entity getSelect();

    /**
     * 获取选择实体的交互来源。
     *
     * @return 交互来源，可能为空
     */
    @Nullable
    SelectEntity.InteractSource getInteractSource();

    Player getPlayer();

    ISelectEntity setCancel(boolean cancel);

    ISelectEntity setBanCommand(boolean banCommand);

    ISelectEntity setQuitClose(boolean quitClose);

    void close();
}
