package app.device.home;

/**
 * 可建立索引进行排序的接口
 */
public interface Indexable {

    /**
     * 获得用于生产索引的字符串
     * @return 用于生产索引的字符串
     */
    String getItemForIndex();
}
