/*
 * Operations every hologram supports for the manager: identity and location, a list of text lines
 * addressed by zero-based index, show and hide, deletion, a source tag, and isValid paired with
 * refresh for rebuilding display entities. Style is optional.
 */
package pers.tany.yukinoaapi.hologram;

import java.util.List;

import org.bukkit.Location;

/**
 * 全息图接口
 * 
 * 定义全息图的基本操作
 */
public interface IHologram {
    
    /**
     * 获取全息图 ID
     * @return 全息图 ID
     */
    String getId();
    
    /**
     * 获取全息图位置
     * @return 位置
     */
    Location getLocation();
    
    /**
     * 传送全息图到指定位置
     * @param location 目标位置
     */
    void teleport(Location location);
    
    /**
     * 获取所有文字行
     * @return 文字行列表
     */
    List<String> getLines();
    
    /**
     * 设置指定行的文字
     * @param index 行索引（从 0 开始）
     * @param text 文字内容
     */
    void setLine(int index, String text);
    
    /**
     * 在末尾添加一行文字
     * @param text 文字内容
     */
    void appendLine(String text);
    
    /**
     * 在指定位置插入一行文字
     * @param index 插入位置
     * @param text 文字内容
     */
    void insertLine(int index, String text);
    
    /**
     * 删除指定行
     * @param index 行索引
     */
    void removeLine(int index);
    
    /**
     * 清空所有行
     */
    void clearLines();
    
    /**
     * 获取行数
     * @return 行数
     */
    int size();
    
    /**
     * 显示全息图
     */
    void show();
    
    /**
     * 隐藏全息图
     */
    void hide();
    
    /**
     * 是否可见
     * @return 是否可见
     */
    boolean isShown();
    
    /**
     * 删除全息图
     */
    void delete();
    
    /**
     * 是否已删除
     * @return 是否已删除
     */
    boolean isDeleted();
    
    /**
     * 获取全息图来源
     * @return 来源名（如 "plugin"）
     */
    String getSource();
    
    /**
     * 设置全息图来源
     * @param source 来源名
     */
    void setSource(String source);
    
    /**
     * 验证全息图是否有效
     * @return 是否有效
     */
    boolean isValid();
    
    /**
     * 刷新全息图（重新创建显示实体，不影响数据）
     */
    void refresh();
    
    // ==================== 样式（可选能力） ====================
    
    /**
     * 获取全息图整体样式
     * 默认返回 {@link HologramStyle#DEFAULT}，支持样式的实现应覆盖此方法
     * @return 样式配置
     */
    default HologramStyle getStyle() {
        // An implementation that does not override these reports DEFAULT and ignores setStyle, so
        // a style loaded for it is dropped.
        return HologramStyle.DEFAULT;
    }
    
    /**
     * 设置全息图整体样式
     * 默认空实现，支持样式的实现应覆盖此方法
     * @param style 样式配置
     */
    default void setStyle(HologramStyle style) {
        // no-op
    }
}
