/*
 * Copies a list of strings with one literal text replacement applied to every line, leaving the
 * given list unchanged.
 */
package pers.tany.yukinoaapi.interfacepart.other;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表相关
 */
public interface IList {

    /** 替换列表每一行中的文本（按字面替换），返回新列表 */
    static List<String> listReplace(List<String> list, String from, String to) {
        List<String> result = new ArrayList<>(list.size());
        for (String line : list) {
            // Null lines are kept as null instead of being passed to replace.
            result.add(line == null ? null : line.replace(from, to));
        }
        return result;
    }
}
