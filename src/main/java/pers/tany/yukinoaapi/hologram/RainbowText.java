/*
 * Converts &-prefixed codes to section-sign codes and expands the &u marker into cycling
 * per-character colors. Each instance keeps a colorIndex that applyRainbow advances once per
 * colored character and tick advances once per call, so repeated calls shift the color sequence.
 */
package pers.tany.yukinoaapi.hologram;

import org.bukkit.ChatColor;

/**
 * 彩虹文字处理器
 * 处理 &u 标记的彩虹效果
 * 
 * 使用方法：
 * 在文字中使用 &u 标记开始彩虹效果
 * 例如：&u铳棍大吼 → 每个字交替显示不同颜色
 */
public class RainbowText {
    
    /**
     * 彩虹颜色序列（7 色）
     */
    private static final ChatColor[] RAINBOW_COLORS = {
        ChatColor.RED,          // 红
        ChatColor.GOLD,         // 橙
        ChatColor.YELLOW,       // 黄
        ChatColor.GREEN,        // 绿
        ChatColor.AQUA,         // 青
        ChatColor.BLUE,         // 蓝
        ChatColor.LIGHT_PURPLE  // 紫
    };
    
    /**
     * 当前颜色索引（用于动画效果）
     */
    private int colorIndex = 0;
    
    /**
     * 检查文本是否包含彩虹标记
     * @param text 文本
     * @return 是否包含彩虹标记
     */
    public static boolean hasRainbow(String text) {
        return text != null && text.contains("&u");
    }
    
    /**
     * 处理彩虹文字
     * @param text 原始文字（包含 &u 标记）
     * @return 处理后的文字（用颜色代码替换每个彩虹字符）
     */
    public String applyRainbow(String text) {
        if (text == null || !text.contains("&u")) {
            // Text without &u only gets the standard translation.
            return ChatColor.translateAlternateColorCodes('&', text);
        }
        
        StringBuilder result = new StringBuilder();
        boolean inRainbow = false;
        ChatColor currentFormat = null;  // 当前的格式代码（粗体、斜体等）
        
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            
            // 检查 &u 标记
            if (c == '&' && i + 1 < text.length()) {
                char next = text.charAt(i + 1);
                
                // &u turns rainbow mode on until the next recognized color or format code. The
                // marker itself is not output.
                if (next == 'u') {
                    // 开始彩虹模式
                    inRainbow = true;
                    i++; // 跳过 'u'
                    continue;
                } else if ("0123456789abcdefklmnor".indexOf(next) >= 0) {
                    // 普通颜色代码或格式代码
                    inRainbow = false;
                    currentFormat = null;
                    
                    // Any recognized code ends rainbow mode. Format codes other than r are
                    // remembered and written again after each rainbow color, because a color code
                    // resets formatting.
                    if ("klmnor".indexOf(next) >= 0) {
                        // 格式代码（粗体/斜体等）
                        result.append('§').append(next);
                        if (next != 'r') {
                            currentFormat = ChatColor.getByChar(next);
                        }
                    } else {
                        // 颜色代码，直接传递
                        result.append('§').append(next);
                    }
                    i++; // 跳过下一个字符
                    continue;
                }
            }
            
            // Spaces are copied without using up a color. For example, "&uab c" with colorIndex 0
            // gives RED a, GOLD b, a space, then YELLOW c.
            if (inRainbow && c != ' ') {
                // 彩虹模式：每个非空格字符使用不同颜色
                ChatColor color = RAINBOW_COLORS[colorIndex % RAINBOW_COLORS.length];
                result.append(color);
                
                // 重新应用格式代码（如果有）
                if (currentFormat != null) {
                    result.append(currentFormat);
                }
                
                colorIndex++;
            }
            
            // Unrecognized &x pairs and a trailing & reach this line and are copied literally.
            result.append(c);
        }
        
        return result.toString();
    }
    
    /**
     * 推进颜色索引（用于动画循环）
     */
    public void tick() {
        colorIndex++;
        // Wraps at 700 (7 colors × 100), a multiple of 7, so the color sequence continues without
        // a jump.
        if (colorIndex >= RAINBOW_COLORS.length * 100) { // 循环防止溢出
            colorIndex = 0;
        }
    }
    
    /**
     * 重置颜色索引
     */
    public void reset() {
        colorIndex = 0;
    }
}
