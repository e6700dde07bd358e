/*
 * Reads JVM heap figures from Runtime. Most results are converted from bytes to whole megabytes by
 * integer division, so anything under 1 MB truncates to 0. getMaxMemory returns raw bytes instead.
 */
package pers.tany.yukinoaapi.interfacepart.memory;

/**
 * 内存接口
 */
public interface IMemory {

    /**
     * 获取JVM中的空闲内存（MB）
     */
    static long getFreeMemory() {
        return Runtime.getRuntime().freeMemory()/(1024*1024);
    }

    /**
     * 获取JVM中的当前内存（MB）
     */
    static long getTotalMemory() {
        return Runtime.getRuntime().totalMemory()/(1024*1024);
    }

    /**
     * 获取JVM可供使用内存（MB）
     */
    static long getUnusedMemory() {
        return (Runtime.getRuntime().maxMemory()-Runtime.getRuntime().totalMemory())/(1024*1024);
    }

    /**
     * 获取虚拟机试图使用的最大内存数量（字节）
     */
    static long getMaxMemory() {
        return Runtime.getRuntime().maxMemory();
    }

    /**
     * 强制释放内存（MB）
     */
    static long gc() {
        long oldFreeMemory=Runtime.getRuntime().freeMemory();
        System.gc();
        // System.gc is only a request, so the difference in free memory before and after it can be
        // zero or negative.
        return (Runtime.getRuntime().freeMemory()-oldFreeMemory)/(1024*1024);
    }
}
