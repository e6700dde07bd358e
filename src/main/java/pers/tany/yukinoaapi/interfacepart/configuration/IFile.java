/*
 * Path text helpers for files of the server. formattedPath turns every '/' and '\' into the
 * system's separator and folds a run of separators into one, so paths joined with either kind
 * (Sqlite joins with "\\") work on every system.
 */
package pers.tany.yukinoaapi.interfacepart.configuration;

import java.io.File;
import java.util.regex.Matcher;

/**
 * 文件路径部分接口
 */
public interface IFile {

    /**
     * 把路径中的 / 和 \ 统一为系统分隔符，并合并连续的分隔符
     */
    static String formattedPath(String path) {
        return path.replaceAll("[/\\\\]+", Matcher.quoteReplacement(File.separator));
    }
}
