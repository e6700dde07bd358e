/*
 * Text helpers for Bukkit chat. One does a literal first-occurrence replace; the others translate
 * or strip color codes and let null pass through.
 */
package pers.tany.yukinoaapi.interfacepart.other;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.bukkit.ChatColor;

/**
 * 字符串接口
 */
public interface IString {

    /**
     * 特殊替换首个
     */
    static String replaceFirst(String string,String oldString,String newString){
        // '[', ']', '+', '-' and '$' are swapped for placeholder tokens in all three strings and
        // restored afterwards. oldString is quoted as a regex and newString as a replacement, so
        // every other character is taken literally too.
        string=string.replace("[","%前括号%");
        oldString=oldString.replace("[","%前括号%");
        newString=newString.replace("[","%前括号%");

        string=string.replace("]","%后括号%");
        oldString=oldString.replace("]","%后括号%");
        newString=newString.replace("]","%后括号%");

        string=string.replace("+","%加号%");
        oldString=oldString.replace("+","%加号%");
        newString=newString.replace("+","%加号%");

        string=string.replace("-","%减号%");
        oldString=oldString.replace("-","%减号%");
        newString=newString.replace("-","%减号%");

        string=string.replace("$","%钱号%");
        oldString=oldString.replace("$","%钱号%");
        newString=newString.replace("$","%钱号%");

        return string.replaceFirst(Pattern.quote(oldString),Matcher.quoteReplacement(newString)).replace("%前括号%","[")
                .replace("%后括号%","]").replace("%加号%","+").replace("%减号%","-")
                .replace("%钱号%","$");
    }

    /**
     * 转换颜色代码
     */
    static String color(@Nullable String message){
        // Converts '&'-prefixed codes into Bukkit color codes; null returns null.
        return message == null ? null : ChatColor.translateAlternateColorCodes('&', message);
    }

    /**
     * 剪除颜色代码
     */
    static String strip(@Nullable String message) {
        return message == null ? null : ChatColor.stripColor(message);
    }
}
