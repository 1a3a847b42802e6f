/*
 * Maps plain model classes onto SQLite tables by reflection: a table is named after the class's
 * lowercased simple name and has an autoincrement id column plus one column per declared field.
 * createDatabase must run first; it fills the static db that BaseData and the static helpers call
 * through. The constructor opens the database, drops the measurement tables when the stored
 * version string differs from DBVERSION, then creates any missing tables with makeSQL. save,
 * delete and query_ read and write fields by name, so field names must match column names.
 * Failures inside save, delete, clear_, query_ and drop are printed and swallowed rather than
 * thrown.
 */
package com.pelberen.band.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库操作
 * @desc 存储支持的数据类型：int String boolean float long
 * @desc 数据类型与数据库类型对应：long = integer
 */
public class DataBase {
    /**
     * database对象
     */
    public SQLiteDatabase database;
    /**
     * 唯一的Database静态对象
     */
    public static DataBase db;
    /**
     * 新版本时修改这里的值，使得所有表数据在第一次打开时清空
     */
    public static final String DBVERSION = "1.0";

    /**
     * 根据context，和dbname创建数据库
     * @param context context对象，数据库是在运行context的app数据区创建的
     * @param dbname 数据库名称
     */
    public static void createDatabase(Context context, String dbname) {
        // Replaces any earlier instance; the static helpers and BaseData go through whichever
        // instance was set last.
        db = new DataBase(context, dbname);
    }

    /**
     * 清空class对应的表数据
     * @param modelClass 对应的表类class
     */
    public static void clear(Class<?> modelClass) {
        // Throws NullPointerException if createDatabase has not run, as do the static query
        // helpers.
        db.clear_(modelClass);
    }

    /**
     * 保存
     * @param object 对应的对象，object的所有字段都被保存
     */
    public void save(Object object) {
        try {
            // The table name is the lowercased simple class name, so BPModel goes to bpmodel,
            // matching makeSQL.
            String sql = "insert into " + object.getClass().getSimpleName().toLowerCase() + "(";
            String values = "values(";
            List<Object> args = new ArrayList<>();
            // Column names and values are built in one loop over the same array, so their order
            // always matches. Only fields declared on the class itself are written, none inherited
            // from BaseData.
            Field[] fields = object.getClass().getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                String fieldType = fields[i].getType().toString();
                fields[i].setAccessible(true);
                Object value = fields[i].get(object);
                String split = i == 0 ? "" : ",";
                // The type test matches a substring of the type's text, which is for example class
                // java.lang.String or int.
                if (fieldType.contains("String")) {
                    // 字符串通过参数绑定写入，避免引号破坏SQL语句
                    values += split + "?";
                    // A null String field is bound as the text null, because value is typed
                    // Object.
                    args.add(String.valueOf(value));
                } else if (fieldType.contains("boolean")) {
                    // Booleans are stored as 1 or 0, which query_ turns back into a boolean with
                    // != 0.
                    values += split + "" + ((Boolean) value ? 1 : 0);
                } else {
                    // Numbers are inlined as their toString text; for example, a float 36.5
                    // becomes 36.5 in the values list.
                    values += split + value.toString();
                }
                sql += split + fields[i].getName();
            }
            values += ")";
            sql += ") " + values;
            // The bind arguments fill the ? marks in the order in which the String fields were
            // met.
            database.execSQL(sql, args.toArray());
        } catch (Exception e) {
            // On any failure the row is not inserted and the caller is not told.
            e.printStackTrace();
        }
    }

    /**
     * 在数据库中根据字段删除对应的数据，对应的对象是object，字段名是keyField
     * @param object 对应的对象
     * @param keyField 字段名称
     */
    public void delete(Object object, String keyField) {
        // keyField must name a field declared on the object's class. That field's current value selects
        // the rows to delete.
        String sql = "delete from " + object.getClass().getSimpleName().toLowerCase() + " where " + keyField;
        // For example, keyField "mac" on a BPModel gives delete from bpmodel where mac =? with the
        // mac value bound.
        Field field;
        try {
            field = object.getClass().getDeclaredField(keyField);
            String fieldType = field.getType().toString();
            field.setAccessible(true);
            Object[] args = new Object[0];
            // A float or boolean key makes Long.parseLong throw, so nothing is deleted and the
            // error is only printed.
            if (fieldType.contains("String")) {
                sql += " =?";
                args = new Object[]{String.valueOf(field.get(object))};
            } else {
                // Non-string keys go through Long.parseLong, so a millisecond recvTime fits.
                sql += " =" + Long.parseLong(field.get(object).toString());
            }
            database.execSQL(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在数据库中查询所有对应的对象数据
     * @param modelClass 对应的对象
     * @param <T> 查询到的数据
     * @return 所有数据
     */
    public static <T> List<T>  query(Class<T> modelClass) {
        return db.query_(modelClass);
    }

    /**
     * 在数据库中查询所有对应的对象数据，并附加额外的where限制
     * @param modelClass 对应的对象
     * @param where 额外的限制语句
     * @param <T> 查询到的数据
     * @return 所有数据
     */
    public static <T> List<T> query(Class<T> modelClass, String where) {
        return db.query_(modelClass, where);
    }

    /**
     * 清空对象对应数据库中的数据
     * @param modelClass 对应的对象
     */
    public void clear_(Class<?> modelClass) {
        try {
            // Removes all rows but keeps the table; SQLite table names are case-insensitive, so
            // the unlowercased name still matches.
            String sql = "delete from " + modelClass.getSimpleName();
            database.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在数据库中查询所有对应的对象数据
     * @param modelClass 对应的对象
     * @param <T> 查询到的数据
     * @return 所有数据
     */
    public <T> List<T> query_(Class<T> modelClass) {
        return query_(modelClass, null);
    }

    /**
     * 在数据库中查询所有对应的对象数据，并附加额外的where限制
     * @param modelClass 对应的对象
     * @param where 额外的限制语句
     * @param <T> 查询到的数据
     * @return 所有数据
     */
    public <T> List<T> query_(Class<T> modelClass, String where) {//第二个参数是子句
        List<T> list = new ArrayList<>();
        // The caller's where text is appended after a space unchanged, so it has to start with its
        // own where or order by keyword.
        String sql = "select * from " + modelClass.getSimpleName().toLowerCase();
        if (where != null) {
            sql = sql + " " + where;
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Needs a no-argument constructor; each row becomes a fresh instance.
                T obj = modelClass.newInstance();
                Field[] fields = modelClass.getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    fields[i].setAccessible(true);
                    // Columns are found by field name, so the id column is read only into classes
                    // that declare an id field, such as TmpModel.
                    int column = cursor.getColumnIndex(fields[i].getName());
                    String fieldType = fields[i].getType().toString();
                    // float is tested before int, and int before long; a field whose type matches
                    // none of the branches keeps its default value.
                    if (fieldType.contains("String")) {
                        fields[i].set(obj, cursor.getString(column));
                    } else if (fieldType.contains("float")) {
                        fields[i].set(obj, cursor.getFloat(column));
                    } else if (fieldType.contains("int")) {
                        fields[i].set(obj, cursor.getInt(column));
                    } else if (fieldType.contains("long")) {
                        fields[i].set(obj, cursor.getLong(column));
                    } else if (fieldType.contains("boolean")) {
                        fields[i].set(obj, cursor.getInt(column) != 0);
                    }
                }
                list.add(obj);
            }
        } catch (Exception e) {
            // Rows read before an error stay in the returned list, and the list is never null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 构造函数
     * @param context 数据库是在运行context的app数据区创建的
     * @param dbname 数据库名称
     */
    public DataBase(Context context, String dbname) {
        // MODE_PRIVATE keeps the file in this app's own data area.
        database = context.openOrCreateDatabase(dbname, Context.MODE_PRIVATE, null);
        SharedPreferences sharedPreferences = context.getSharedPreferences("dbversion", Context.MODE_PRIVATE);
        String oldDBVersion = sharedPreferences.getString("dbversion", "");
        if (!DBVERSION.equals(oldDBVersion)) {//如果本地保存的数据库版本号和当前版本不一致，删除旧表
            // Drop errors, such as a missing table on first start, are caught inside drop.
            // PhoneBookModel is not in this list, so its rows survive a version change.
            drop(StepsModel.class);
            drop(HeartRateModel.class);
            drop(SPO2Model.class);
            drop(BPModel.class);
            drop(TmpModel.class);
            // Written only after the drops, so one version change triggers them once.
            sharedPreferences.edit().putString("dbversion", DBVERSION).apply();
        }
        // Runs on every open; create table if not exists leaves existing tables and rows alone.
        initTable();
    }

    private void drop(Class<?> table) {
        try {
            String sql = "drop table " + table.getSimpleName();
            database.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在创建/打开数据库时，初始化所有表
     */
    private void initTable() {
        // Not wrapped in a try, so a failing create statement propagates out of the constructor.
        database.execSQL(makeSQL(StepsModel.class));
        database.execSQL(makeSQL(HeartRateModel.class));
        database.execSQL(makeSQL(SPO2Model.class));
        database.execSQL(makeSQL(BPModel.class));
        database.execSQL(makeSQL(TmpModel.class));
        database.execSQL(makeSQL(PhoneBookModel.class));
    }

    /**
     * 产生表的构建语句
     * @param clazz class
     * @return 表的构建语句
     */
    private String makeSQL(Class<?> clazz) {
        // 主键自增
        String sql = "create table  if not exists " + clazz.getSimpleName().toLowerCase() + "(" + "id INTEGER primary key AUTOINCREMENT";
        // For BPModel, with fields in declared order, the result is create table  if not exists
        // bpmodel(id INTEGER primary key AUTOINCREMENT,mac varchar(30),recvTime integer,systolic
        // int,diastolic int).
        Field[] fields = clazz.getDeclaredFields();
        try {
            for (int i = 0; i < fields.length; i++) {
                String fieldType = fields[i].getType().toString();
                String name = fields[i].getName();
                // A declared id field reuses the autoincrement column, which is how TmpModel's
                // explicit id is stored there.
                if (name.equals("id")) {
                    // 过滤主键
                    continue;
                }

                if (fieldType.contains("String")) {
                    // SQLite does not enforce the 30 in varchar(30), so longer strings are still
                    // stored whole.
                    sql += "," + name + " varchar(30)";
                } else if (fieldType.contains("float")) {
                    sql += "," + name + " float";
                } else if (fieldType.contains("integer")) {
                    sql += "," + name + " int";
                } else if (fieldType.contains("int")) {
                    sql += "," + name + " int";
                } else if (fieldType.contains("long")) {
                    // long maps to integer, which SQLite stores in up to 8 bytes, so millisecond
                    // times fit.
                    sql += "," + name + " integer";
                } else if (fieldType.contains("boolean")) {
                    sql += "," + name + " int";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sql += ")";
        return sql;
    }
}
