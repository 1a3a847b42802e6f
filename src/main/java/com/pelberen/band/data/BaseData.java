/*
 * Gives every model save and delete through the shared DataBase.db, which createDatabase must set
 * first.
 */
package com.pelberen.band.data;

/**
 * 各个数据模型的父类，可以共有保存删除
 */
public class BaseData {
    /**
     * 保存对象数据
     */
    public void save() {
        DataBase.db.save(this);
    }

    /**
     * 在数据库中根据字段删除对应的数据
     * @param keyField 字段名称
     */
    public void delete(String keyField) {
        DataBase.db.delete(this, keyField);
    }
}
