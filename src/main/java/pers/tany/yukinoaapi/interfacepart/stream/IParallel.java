/*
 * Turns a collection or stream into a parallel stream only when there is more than one element,
 * and leaves empty or single-element sources sequential.
 */
package pers.tany.yukinoaapi.interfacepart.stream;

import java.util.Collection;
import java.util.stream.Stream;

/**
 * List转换串并行流接口
 */
public interface IParallel {

    /**
     * List转换串并行流
     *
     * @param list List
     * @param <T>  元素类型
     * @return 串并行流
     */
    static <T> Stream<T> parallel(final Collection<T> list) {
        final Stream<T> stream = list.stream();
        if (list.size() > 1)
            return stream.parallel();
        return stream;
    }

    /**
     * 流转换串并行流
     *
     * @param length 长度
     * @param stream 流
     * @param <T>    元素类型
     * @return 串并行流
     */
    static <T> Stream<T> parallel(final int length, final Stream<T> stream) {
        // The length is supplied by the caller and is not checked against the stream's actual
        // size.
        if (length > 1)
            return stream.parallel();
        return stream;
    }

}
