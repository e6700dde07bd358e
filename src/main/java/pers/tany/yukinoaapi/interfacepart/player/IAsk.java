/*
 * Declares the handle for a question put to a player: callers read the answer and the reason, both
 * possibly null, and choose whether closing cancels the event, blocks commands or ends on quit;
 * each setter returns an IAsk, so calls can be chained.
 */
package pers.tany.yukinoaapi.interfacepart.player;

import javax.annotation.Nullable;

import org.bukkit.entity.Player;

import pers.tany.yukinoaapi.realizationpart.player.Ask;

public interface IAsk {

    /**
     * 获取玩家回答的提问答案
     *
     * @return 提问答案
     */
    @Nullable
    String getAnswer();

    @Nullable
    Ask.Reason getReason();

    /**
     * 获取提问玩家
     *
     * @return 提问玩家
     */
    Player getPlayer();

    /**
     * 设置关闭时是否撤销事件
     *
     * @param cancel 撤销事件
     * @return 对象
     */
    IAsk setCancel(boolean cancel);

    /**
     * 设置关闭时是否取消命令
     *
     * @param banCommand 取消命令
     * @return 对象
     */
    IAsk setBanCommand(boolean banCommand);

    /**
     * 设置当玩家退出时是否关闭提问
     *
     * @param quitClose 是否关闭提问
     * @return 对象
     */
    IAsk setQuitClose(boolean quitClose);

    /**
     * 关闭提问
     */
    void close();
}
