/*
 * Holds one POS button shortcut key row: class code, element type, enabled mark, function name,
 * role authorize flag, key value, key code and key id. Every field is public and tagged with
 * TableColumn naming a column spelled like the field, with isShow true.
 */
package Model.Entity;

public class PosButtonShortKeyView {
    // 快速键类型编码
    @TableColumn(column_name =  "F_ClassCode", isShow = true)
    public   String  F_ClassCode   ;

    // 控件类型
    @TableColumn(column_name =  "F_ElementType", isShow = true)
    public   String  F_ElementType ;

    // 启用标识
    @TableColumn(column_name =  "F_EnabledMark", isShow = true)
    public   int  F_EnabledMark  ;

    // 功能名称
    @TableColumn(column_name =  "F_FuncName", isShow = true)
    public   String  F_FuncName  ;

    // 角色权限
    @TableColumn(column_name =  "F_IsRoleAuthorize", isShow = true)
    public   int  F_IsRoleAuthorize ;

    // 按键值
    @TableColumn(column_name =  "F_Key", isShow = true)
    public   String  F_Key  ;

    // 按键码
    @TableColumn(column_name =  "F_KeyCode", isShow = true)
    public   int F_KeyCode   ;

    // 按键id
    @TableColumn(column_name =  "F_keyId", isShow = true)
    public   String   F_keyId   ;


}
