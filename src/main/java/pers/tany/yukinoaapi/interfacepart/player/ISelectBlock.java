/*
 * Declares the handle for a pending block pick by a player: it exposes the chosen block and the
 * click source, both possibly null, setters for cancelling, banning commands and closing on quit,
 * and a close call.
 */
package pers.tany.yukinoaapi.interfacepart.player;

import javax.annotation.Nullable;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

import pers.tany.yukinoaapi.realizationpart.player.SelectBlock;

public interface ISelectBlock {

    @Nullable
    Block getSelect();

    /**
     * 获取选择方块的点击来源。
     *
     * @return 点击来源，可能为空
     */
    @Nullable
    SelectBlock.ClickSource getClickSource();

    Player getPlayer();

    ISelectBlock setCancel(boolean cancel);

    ISelectBlock setBanCommand(boolean banCommand);

    ISelectBlock setQuitClose(boolean quitClose);

    void close();
}
