/*
 * Orders Indexable items by the String order of getItemForIndex. A null key sorts before every
 * non-null key, and two null keys compare equal.
 */
package app.device.home;

import java.util.Comparator;

/**
 * 索引比较器
 */
public class ItemComparator implements Comparator<Indexable> {

    /**
     * 实现按照getItemForIndex方法的返回值排序
     * @param o1 排序对象1
     * @param o2 排序对象2
     * @return 比较结果，索引字符串为null的排在前面
     */
    @Override
    public int compare(Indexable o1, Indexable o2) {
        if (o1.getItemForIndex() != null && o2.getItemForIndex() != null) {
            return o1.getItemForIndex().compareTo(o2.getItemForIndex());
        } else if (o1.getItemForIndex() == null) {
            return o2.getItemForIndex() == null ? 0 : -1;
        } else {
            // Reached only when o1's key is non-null and o2's key is null.
            return 1;
        }
    }
}
