/*
 * Holds one item class record as public fields, each tagged with TableColumn naming a column
 * spelled exactly like the field and with isShow set to true.
 */
package Model.Entity;

public class Ba_ItemClassEntityView {
    // 分类编码
    @TableColumn(column_name = "F_ClassCode", isShow = true)
    public   String  F_ClassCode;

    // 分类名称
    @TableColumn(column_name = "F_ClassName", isShow = true)
    public   String F_ClassName;
    /**
     * Held as text, unlike the hierarchy number below, which is an Integer and so can be null when
     * unset.
     */
    @TableColumn(column_name = "F_HierarchyCode", isShow = true)
    // 层级号
    public   String F_HierarchyCode ;

    // 层级号
    @TableColumn(column_name = "F_HierarchyNumber", isShow = true)
    public   Integer F_HierarchyNumber ;

    @TableColumn(column_name = "F_ParentId", isShow = true)
    // 父类
    public   String F_ParentId ;

    @TableColumn(column_name = "F_SubClassId", isShow = true)
    // 子类Id
    public   String F_SubClassId ;

    @TableColumn(column_name =  "F_SyncTime", isShow = true)
    // 同步时间
    public   String F_SyncTime;
}
